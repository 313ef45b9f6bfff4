/*
 * Drives dictionary viewers through named UI operations and resolves item IDs through the
 * dictionary service. addItem runs DicNew, sets the field values, then runs DicSave and
 * DicStartUse, validating the Swing panel after each step. The edit, delete and recover helpers
 * first turn an item code into its ID, expand that node in the viewer, then run DicModify plus
 * DicSave, DicDelete or DicRecover. getRandomID picks one child of the root node, or -1 when there
 * is none.
 */
package test.ui;

import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.billui.mod.ModDictionary;
import com.bokesoft.myerp.common.EnumItemMatchMask;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.itemservice.BKDictionarys;
import com.bokesoft.myerp.itemservice.IDictionary;

import java.util.Map;

import test.api.GenRandomData;

public class TestItemUtil {
	public static void addItem(MDIMain4Test mdi, String itemKey,
			Map<String, Object> value) throws Throwable {
		BillViewer controller = mdi.getController(itemKey);
		controller.UIOperation("DicNew");
		controller.getBillUIForm().getPanel().validate();
		UtilUI.setValue(controller, value);
		controller.UIOperation("DicSave");
		controller.getBillUIForm().getPanel().validate();
		controller.UIOperation("DicStartUse");
		controller.getBillUIForm().getPanel().validate();
	}

	public static void editItemByCode(MDIMain4Test mdi, String itemKey,
			String itemCode, Map<String, Object> value) throws Throwable {
		BillViewer controller = mdi.getController(itemKey);
		// The node is expanded by the ID found from its code before DicModify runs, which places
		// the item in the viewer.
		ModDictionary.expandNode(controller, getItemIDByCode(itemKey, itemCode));
		controller.UIOperation("DicModify");
		UtilUI.setValue(controller, value);
		controller.UIOperation("DicSave");
	}

	public static void deleteItemByCode(MDIMain4Test mdi, String itemKey,
			String code) throws Throwable {
		BillViewer controller = mdi.getController(itemKey);
		ModDictionary.expandNode(controller, getItemIDByCode(itemKey, code));
		controller.UIOperation("DicDelete");
	}
	
	public static void recoverItemByCode(MDIMain4Test mdi, String itemKey,
			String code) throws Throwable {
		BillViewer controller = mdi.getController(itemKey);
		ModDictionary.expandNode(controller, getItemIDByCode(itemKey, code));
		controller.UIOperation("DicRecover");
	}

	public static int getItemIDByCode(String itemKey, String code)
			throws Throwable {
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(
				App.getEnv(null), itemKey);
		// Looks up the code in the "code" column with the eimmNormalSelect mask. The value from
		// locate is returned without any check.
		int id = dic.locate(code,
				"code", null,
				EnumItemMatchMask.eimmNormalSelect);
		return id;
	}

	public static int getRandomID(String itemKey) {
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(
				App.getEnv(null), itemKey);
		// children of the root node
		Integer[] ids = dic.getChildren(0, null,
				EnumItemMatchMask.eimmAll);

		// The ID at index GenRandomData.newInt(ids.length) among the root's children is returned.
		// -1 is returned when the dictionary gives null or no children.
		if (ids != null && ids.length > 0) {
			return ids[GenRandomData.newInt(ids.length)];
		} else {
			return -1;
		}
	}
}
