/*
 * Gives each value the text the web client shows. cell reads a grid value and may record the raw
 * value in a list. It translates fixed header rows through the context and hands other rows to
 * display, which BillViewer2HTML also uses. display tries its cases in order: null, item ID, date,
 * number, anything else. toJson gathers the caption, the head values, every grid row including the
 * headers, and the active row.
 */
package com.bokesoft.myerp.mid.web.billui;

import java.math.BigDecimal;
import java.util.ArrayList;

import com.bokesoft.myerp.billform.grid2.BillFormGrid2;
import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.DateUtil;
import com.bokesoft.myerp.common.EBillFieldType;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.intf.IContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * A viewer's values as the web client shows them: an item by its name, a date as yyyy-MM-dd (a
 * time stamp with its time), a number without trailing zeros, nothing as "".
 */
public class BillViewer2Json implements IBillViewer2JsonImpl {
	/**
	 * Used only for T, which translates the caption and the header cells.
	 */
	private final IContext context;

	private BillViewer2Json(IContext context) {
		this.context = context;
	}

	public static Object createImpl(IContext context) {
		return new BillViewer2Json(context);
	}

	@Override
	public Object getCellDisplayValue(BillViewer viewer, int gridIndex, int rowIndex, int colIndex, ArrayList<Object> list) {
		return cell(viewer, viewer.getBillForm().getGrid(gridIndex), rowIndex, colIndex, list);
	}

	private String cell(BillViewer viewer, BillFormGrid2 grid, int row, int col, ArrayList<Object> list) {
		Object v = grid.getValueAt(row, col);
		if (list != null) {
			list.add(v);
		}
		// Fixed rows hold column captions, so they are translated; body rows are formatted by the
		// field of their column.
		return row < grid.getFixedRowCount() ? context.T(VarUtil.toString(v)) : display(viewer, grid.getField(col), v);
	}

	static String display(BillViewer viewer, BillMetaField f, Object v) {
		if (v == null) {
			return "";
		}
		// The item case comes first, so an item field holding 5 shows the Name of dictionary entry
		// 5 rather than "5"; a value of 0 or less is not looked up and falls to the cases below.
		if (f != null && f.getItemKey() != null && VarUtil.toInt(v) > 0) {
			return VarUtil.toString(viewer.getDictionary(f).getFieldValue(VarUtil.toInt(v), "Name"));
		}
		if (v instanceof java.util.Date) {
			return DateUtil.format(v, f != null && f.FieldType == EBillFieldType.ebftTimeStamp ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
		}
		// 12.500 shows as "12.5"; 100.00 strips to 1E+2, which toPlainString gives back as "100".
		return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v.toString();
	}

	/** {caption, values: {head field key: text}, grids: [rows of cell texts, captions first]}. */
	JSONObject toJson(BillViewer viewer) {
		BillMetaLinkedTable mt = viewer.getMetaTable();
		JSONObject o = new JSONObject(), values = new JSONObject();
		o.put("caption", context.T(mt.Caption == null ? mt.Key : mt.Caption));
		for (BillMetaField f : mt.HeadFields.values()) {
			values.put(f.Key, display(viewer, f, viewer.getValue(f)));
		}
		o.put("values", values);
		JSONArray grids = new JSONArray();
		for (int g = 0; g < mt.GetGridCount(); g++) {
			BillFormGrid2 grid = viewer.getBillForm().getGrid(g);
			JSONArray rows = new JSONArray();
			for (int r = 0; r < grid.getRowCount(); r++) {
				JSONArray row = new JSONArray();
				for (int c = 0; c < grid.getColumnCount(); c++) {
					// A null list, since the JSON keeps only the display texts.
					row.add(cell(viewer, grid, r, c, null));
				}
				rows.add(row);
			}
			grids.add(rows);
		}
		o.put("grids", grids);
		o.put("activeRow", viewer.getActiveRow());
		return o;
	}
}
