package com.bokesoft.myerp.billform.grid2;

import java.util.ArrayList;

import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.EBillTableType;
import com.bokesoft.myerp.billui.BillViewer;

/**
 * A grid of a form: row 0 holds the captions and column 0 the row numbers (the fixed ones), then a
 * row per table row and a column per field of the grid; a bill's grid ends with an empty row where
 * the next row is typed.
 */
public class BillFormGrid2 {
	private final BillViewer viewer;
	private final int gridIndex;
	private final ArrayList<BillMetaField> fields;

	public BillFormGrid2(BillViewer viewer, int gridIndex) {
		this.viewer = viewer;
		this.gridIndex = gridIndex;
		fields = new ArrayList<BillMetaField>(viewer.getMetaTable().getDtlFields(gridIndex).values());
	}

	public int getRowCount() {
		return viewer.getLastDataRow(gridIndex) + (viewer.getMetaTable().TableType == EBillTableType.ebttBill ? 1 : 0);
	}

	public int getColumnCount() {
		return getFixedColumnCount() + fields.size();
	}

	public int getFixedRowCount() {
		return viewer.getFirstDataRow();
	}

	public int getFixedColumnCount() {
		return 1;
	}

	/** The field of a column; null for the row-number column. */
	public BillMetaField getField(int col) {
		return col < getFixedColumnCount() ? null : fields.get(col - getFixedColumnCount());
	}

	/** A cell: a caption, a row number or the field's value on that row. */
	public Object getValueAt(int row, int col) {
		BillMetaField f = getField(col);
		if (row < getFixedRowCount()) {
			return f == null ? "" : f.Caption == null ? f.Key : f.Caption;
		}
		return f == null ? Integer.valueOf(row) : viewer.getValue(gridIndex, row, f);
	}
}
