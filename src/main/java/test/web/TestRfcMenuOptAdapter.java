/*
 * Overrides MidRfcMenuOpt's menu lookup to build the whole menu tree for the current role as an
 * XML string. Menus still load when the role has no meta rights configured. Any failure yields a
 * fixed one-entry error menu instead of an exception.
 */
package test.web;

import com.bokesoft.myerp.billmeta.BillMetaAllMenuData;
import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billui.rights.CRights;
import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.UtilXml;
import com.bokesoft.myerp.common.intf.IRfcMenuOpt;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.proxy.core.MidRfcMenuOpt;

class TestRfcMenuOptAdapter extends MidRfcMenuOpt implements IRfcMenuOpt {

	public TestRfcMenuOptAdapter(MBillContext context) {
		super(context);
	}
	
	@Override
	public String getAllMenuByOperator() throws Throwable {
		String content;
		try {
			// The inherited key collections are emptied first, so entries from an earlier call do
			// not carry over into this one.
			menuTblKeys.clear();
			menuNRCmdKeys.clear();
			
			int roleID = context.getEnv().getRoleID();
			
			BillMetaAllMenuData oAllMenu = initAllMenuData();
			BillMetaData metaData = context.getBillMetaData();
			BKRowSet oMetaRight = CRights.getMetaRightByRole(context.getEnv(), metaData.MergeRoleRights, roleID);
			//刷菜单的时候，没有配置权限的情况也要刷出菜单
			if (oAllMenu.menuRoot != null) {
				// The filter is cleared so that bkSize counts every rights row; a count of 0 marks
				// the role as having no rights set.
				oMetaRight.setFilter("");
				boolean noSetMetaRight = oMetaRight.bkSize() == 0;
				pLoadAllMenu(oAllMenu.menuRoot, oMetaRight, noSetMetaRight, roleID, "",oAllMenu.complete);
			}
			content = UtilXml.node2str(oAllMenu.menuRoot);
		} catch (Throwable ex) {
			DebugUtil.error(ex);
			// The fallback XML holds one PUBLIC menu whose text says that reading the menu
			// configuration failed.
			content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><all><menu subsyscode=\"PUBLIC\" text=\"菜单配置读取错误\"/></all>";
		}

		return content;
	}

}
