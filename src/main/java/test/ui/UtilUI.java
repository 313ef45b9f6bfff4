package test.ui;

import java.util.Map;

import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billui.BillViewer;

/** Test helper: fills a viewer's form as a user would. */
public class UtilUI {
	/** Sets each field (a head field, or a detail field on the active row); an item field takes an item ID. */
	public static void setValue(BillViewer viewer, Map<String, Object> values) {
		for (Map.Entry<String, Object> e : values.entrySet()) {
			viewer.setValue(e.getKey(), true, true, e.getValue());
		}
	}

	public static boolean isEditable(BillViewer viewer, BillMetaField field) {
		return viewer.isEditable(field);
	}
}
