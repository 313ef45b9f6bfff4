package com.bokesoft.myerp.billui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import com.bokesoft.myerp.billform.grid2.BillFormGrid2;
import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.EBillTableType;
import com.bokesoft.myerp.common.EControlType;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.ui.IChildForm;
import com.bokesoft.myerp.exception.BKException;

/**
 * A viewer's form as a child form (Swing): the head fields (a text field each, Enter or leaving
 * the field with a changed text sets the value; a button sets its field to "ok") and a table per
 * grid. A view's or report's condition form shows its condition fields and buttons only, its main
 * form the rest. The panel is built when first asked for, so a viewer that no window shows builds
 * none.
 */
public class BillUIForm implements IChildForm {
	private final BillViewer viewer;
	private final boolean condition;
	private final Map<BillMetaField, JTextField> fields = new LinkedHashMap<BillMetaField, JTextField>();
	private final ArrayList<GridModel> grids = new ArrayList<GridModel>();
	private JPanel panel;

	BillUIForm(BillViewer viewer, boolean condition) {
		this.viewer = viewer;
		this.condition = condition;
	}

	public BillViewer getBillViewer() {
		return viewer;
	}

	@Override
	public String getCaption() {
		BillMetaLinkedTable mt = viewer.getMetaTable();
		String caption = mt.Caption == null ? mt.Key : mt.Caption;
		return condition ? caption + " - 条件" : caption;
	}

	public void gridRefresh(boolean all, boolean keepActive) {
		viewer.gridRefresh(all, keepActive);
	}

	@Override
	public synchronized Component getPanel() {
		if (panel == null) {
			build();
		}
		return panel;
	}

	private static String caption(BillMetaField f) {
		return f.Caption == null ? f.Key : f.Caption;
	}

	private void build() {
		BillMetaLinkedTable mt = viewer.getMetaTable();
		boolean query = mt.TableType == EBillTableType.ebttView || mt.TableType == EBillTableType.ebttReport;
		panel = new JPanel(new BorderLayout());
		JPanel head = new JPanel(new GridLayout(0, 2, 4, 4));
		for (BillMetaField f : mt.HeadFields.values()) {
			if (condition != (query && f.getDBLocation() == 0)) {
				continue;
			}
			if (f.ControlType == EControlType.etBUTTON) {
				JButton b = new JButton(caption(f));
				b.addActionListener(e -> viewer.setValue(f.Key, true, true, "ok"));
				head.add(new JLabel());
				head.add(b);
			} else {
				JTextField t = new JTextField(20);
				t.addActionListener(e -> viewer.setValue(f.Key, true, true, t.getText()));
				t.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						if (t.isEditable() && !t.getText().equals(VarUtil.toString(viewer.getValue(f)))) {
							viewer.setValue(f.Key, true, true, t.getText());
						}
					}
				});
				head.add(new JLabel(caption(f)));
				head.add(t);
				fields.put(f, t);
			}
		}
		panel.add(head, BorderLayout.NORTH);
		if (!condition && mt.GetGridCount() > 0) {
			JPanel tables = new JPanel(new GridLayout(0, 1));
			for (int g = 0; g < mt.GetGridCount(); g++) {
				GridModel m = new GridModel(viewer.getBillForm().getGrid(g));
				grids.add(m);
				tables.add(new JScrollPane(new JTable(m)));
			}
			panel.add(tables, BorderLayout.CENTER);
		}
		refresh();
	}

	/** Shows the document's values again (on the event thread). */
	void refresh() {
		if (panel == null) {
			return;
		}
		if (!SwingUtilities.isEventDispatchThread()) {
			onEDT(this::refresh);
			return;
		}
		for (Map.Entry<BillMetaField, JTextField> e : fields.entrySet()) {
			e.getValue().setText(VarUtil.toString(viewer.getValue(e.getKey())));
			e.getValue().setEditable(viewer.isEditable(e.getKey()));
		}
		refreshGrids(-1);
	}

	/** Shows a grid's rows again (-1: every grid). */
	void refreshGrids(int gridIndex) {
		if (panel == null) {
			return;
		}
		if (!SwingUtilities.isEventDispatchThread()) {
			onEDT(() -> refreshGrids(gridIndex));
			return;
		}
		for (int g = 0; g < grids.size(); g++) {
			if (gridIndex < 0 || g == gridIndex) {
				grids.get(g).fireTableDataChanged();
			}
		}
	}

	/** Waits for r on the event thread (which takes no viewer lock: the grids read cells without a cursor). */
	private static void onEDT(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}

	/** A grid's rows and columns below and right of its fixed ones; edits set the viewer's values. */
	private class GridModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final BillFormGrid2 grid;
		private final int gridIndex;

		GridModel(BillFormGrid2 grid) {
			this.grid = grid;
			gridIndex = grids.size();
		}

		@Override
		public int getRowCount() {
			return grid.getRowCount() - grid.getFixedRowCount();
		}

		@Override
		public int getColumnCount() {
			return grid.getColumnCount();
		}

		@Override
		public String getColumnName(int col) {
			return VarUtil.toString(grid.getValueAt(0, col));
		}

		@Override
		public Object getValueAt(int row, int col) {
			return grid.getValueAt(row + grid.getFixedRowCount(), col);
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return grid.getField(col) != null && viewer.isEditable(grid.getField(col));
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			viewer.setValue(gridIndex, row + grid.getFixedRowCount(), grid.getField(col), true, true, true, value);
		}
	}
}
