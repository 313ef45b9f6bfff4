/*
 * Builds a per-dictionary filter for the current role from the scm_dbrights table. getFilter reads
 * every rights row for the role ID and maps each itemkey either to true, meaning no detail
 * restriction, or to a set of item IDs as strings produced by getDicRightsSet. Keys that need
 * detail rights but are not in the bill metadata tables get no entry. getDicRightsSet rescans the
 * same row set for the rows of one key and expands parent items through the dictionary's children.
 */
package test.cloud;

import com.bokesoft.myerp.billui.BillUIHelp;
import com.bokesoft.myerp.billui.rights.RightSetConfig;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.itemservice.BKDictionarys;
import com.bokesoft.myerp.itemservice.IDictionary;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TestCloudSearchFilter {

	public static Map<String, Object> getFilter(IContext context) {
		RightSetConfig rightSetConfig = RightSetConfig.getInstance();
		Env env = context.getEnv();
		int roleID = env.getRoleID();

		Map<String, Object> reMap = new HashMap<String, Object>();
		Set<String> set = new HashSet<String>();
		// The role ID is matched against the userid column.
		String sql = "select itemid,rightsvalue, itemkey from scm_dbrights where userid = " + roleID;
		try {

			BKRowSet rst = context.getDBM().getPrepareResultSet(sql, null);
			// Rows are addressed 1-based by bkAbsolute, so count is size + 1 and the loop visits
			// rows 1 to size; an empty result gives count 1, no iterations and an empty map.
			int count = rst.bkSize() + 1;
			Set<String> itemKeySet = new HashSet<String>();
			for (int i = 1; i < count; i++) {
				rst.bkAbsolute(i);
				String itemKey = rst.bkGetString("itemkey");

				// A dictionary needs detail rights only if RightSetConfig does not know it and the
				// row is not the itemid -1 / rightsvalue 1 pair. A key marked true by one row but
				// collected by another ends up with the set built below.
				if (!rightSetConfig.existsDict(itemKey)
						&& (rst.bkGetInt("itemid") != -1 || rst.bkGetInt("rightsvalue") != 1)) {
					if (!itemKeySet.contains(itemKey)) {
						itemKeySet.add(itemKey); // 收集需按明细计算权限的字典
					}
				} else {
					reMap.put(itemKey, true); // 该字典不做明细限制
				}

			}
			for (String itemKey : itemKeySet) {
				// A key missing from MetaTables is skipped here, so it stays out of the map unless
				// another row already marked it true.
				if (!(BillUIHelp.getBillMetaData().MetaTables).exists(itemKey)) {
					continue; // 权限类型无效
				}
				// Reuses the row set already read; getDicRightsSet moves its cursor, which is
				// harmless because the first loop has finished.
				set = getDicRightsSet(env, rst, itemKey);
				reMap.put(itemKey, set);
			}
			return reMap;
		} catch (Throwable e) {
			throw BKException.dealBKEx(e);
		}
	}

	/**
	 * Collects, for rows whose itemkey equals itemKey ignoring case, a leaf item's own ID, or for
	 * a parent with rightsvalue 1 every ID from getAllChildren (for example row itemid 5 adds all
	 * of getAllChildren(5)), or otherwise just the parent's own ID.
	 */
	private static Set<String> getDicRightsSet(Env env, BKRowSet rst, String itemKey)
			throws SQLException {
		IDictionary dic = BKDictionarys.getDictInstance(env, itemKey);
		Set<String> set = new HashSet<String>();
		int count = rst.bkSize() + 1;
		for (int i1 = 1; i1 < count; i1++) {
			rst.bkAbsolute(i1);
			if (!rst.bkGetString("itemkey").equalsIgnoreCase(itemKey)) {
				continue;
			}
			int itemid = rst.bkGetInt("itemid");
			// An item with no children counts as a leaf.
			if (dic.getChildSize(itemid) == 0) {
				// 叶节点
				set.add(VarUtil.toString(itemid));
			} else {
				// 非叶节点
				int rightsvalue = rst.bkGetInt("rightsvalue");
				switch (rightsvalue) {
				case 1:
					Integer[] ids;
					if (itemid > 0) {
						ids = dic.getAllChildren(itemid);
					} else {
						// For itemid 0 or below, such as -1, the whole dictionary's IDs come from
						// the no-argument getAllChildren and itemid itself is added as well.
						ids = dic.getAllChildren();
						set.add(VarUtil.toString(itemid));
					}
					for (Integer id : ids) {
						set.add(VarUtil.toString(id));
					}
					break;
				default:
					set.add(VarUtil.toString(itemid));
					break;
				}
			}
		}
		return set;
	}

}
