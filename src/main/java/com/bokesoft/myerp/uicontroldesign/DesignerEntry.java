/*
 * Opens a Swing window that lists every metadata table key, sorted ignoring case, and shows the
 * selected table's fields. The constructor resolves the metadata manager, loads the metadata once
 * and builds the list, toolbar, split pane and status line. Selecting a key calls showFields,
 * which refills the shared table model and status line. The Deploy button calls deploy.
 */
package com.bokesoft.myerp.uicontroldesign;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaTable;
import com.bokesoft.myerp.billmeta.BillMetaUtil;
import com.bokesoft.myerp.common.DataConstant;
import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.RttiUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.intf.IBillMetaMgr;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.exception.BKException;

/**
 * The designer: the bills, dictionaries, views and reports of the metadata manager (the one
 * registered with BillMetaUtil, else the invoke bundle's intf.IBillMetaMgr), the chosen one's
 * fields, and Deploy (the manager's deployConfig).
 */
public class DesignerEntry {
	/**
	 * Null when neither BillMetaUtil nor the invoke bundle supplies a manager; loadMetaData,
	 * showFields and deploy each handle that case.
	 */
	private final IBillMetaMgr mgr;
	private final BillMetaData metaData;
	final JFrame frame = new JFrame("My-ERP 设计器");
	final JList<String> keys = new JList<String>();
	/**
	 * The columns (field, caption, type, table, column, grid, dictionary) match the order of the
	 * values showFields adds to each row, so changing one means changing the other.
	 */
	final DefaultTableModel fields = new DefaultTableModel(
			new Object[] { "字段", "标题", "类型", "表", "列", "表格", "字典" }, 0);
	final JLabel status = new JLabel(" ");

	public static void main(String[] args) {
		new DesignerEntry().frame.setVisible(true);
	}

	DesignerEntry() {
		IBillMetaMgr m = BillMetaUtil.getBillMetaMgr();
		String cls = SharedBundle.getInvoke().getProperty("intf.IBillMetaMgr");
		// A manager built from intf.IBillMetaMgr is registered so that later BillMetaUtil lookups
		// get this same instance.
		if (m == null && cls != null) {
			m = (IBillMetaMgr) RttiUtil.instance(cls.trim());
			BillMetaUtil.register(m);
		}
		mgr = m;
		// The key list comes from this one load, while showFields asks the manager again for each
		// table.
		metaData = loadMetaData();
		ArrayList<String> list = new ArrayList<String>();
		for (BillMetaTable t : metaData.MetaTables.values()) {
			list.add(t.Key);
		}
		list.sort(String.CASE_INSENSITIVE_ORDER);
		keys.setListData(new Vector<String>(list));
		keys.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		keys.addListSelectionListener(e -> {
			// Skips the interim events of a selection in progress and the null value of a cleared
			// selection.
			if (!e.getValueIsAdjusting() && keys.getSelectedValue() != null) {
				showFields(keys.getSelectedValue());
			}
		});
		JButton deploy = new JButton("发布");
		deploy.addActionListener(e -> deploy());
		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		bar.add(deploy);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(keys),
				new JScrollPane(new JTable(fields)));
		split.setDividerLocation(220);
		frame.getContentPane().add(bar, BorderLayout.NORTH);
		frame.getContentPane().add(split, BorderLayout.CENTER);
		frame.getContentPane().add(status, BorderLayout.SOUTH);
		// Closing disposes only this window and does not exit the JVM.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setSize(900, 600);
		frame.setLocationRelativeTo(null);
		// E.g. a manager with 42 keys shows its class name, then ": 42 项".
		status.setText((mgr == null ? "" : mgr.getClass().getName() + ": ") + list.size() + " 项");
	}

	/**
	 * The manager's metadata; when it has none: the middle tier's (a core dispatch call) when the
	 * designer runs for the middle tier's development (DataConstant.isMidDevClassLoader), else the
	 * client's data file.
	 */
	private BillMetaData loadMetaData() {
		try {
			// A manager error is rethrown, so the designer does not open; only a null result falls
			// back below.
			BillMetaData md = mgr == null ? null : mgr.getBillMetaData();
			if (md != null) {
				return md;
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
		if (!DataConstant.isMidDevClassLoader) {
			return BillMetaData.load();
		}
		// Asks the middle tier's MBillMetaData.getBillMetaData under the global Env and casts the
		// returned value.
		Request r = Request.create("com.bokesoft.myerp.mid.BillMidLib.MBillMetaData", "getBillMetaData",
				App.getGlobalEnv(), false);
		r.addReturnObject();
		r.request();
		return (BillMetaData) r.getReturnValue();
	}

	/** The entry's fields (the manager's table first, else the metadata's). */
	void showFields(String key) {
		BillMetaLinkedTable mt = null;
		try {
			// Here a manager error is only logged, and the key is looked up in the loaded metadata
			// instead.
			mt = mgr == null ? null : mgr.getMetaTable(key);
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
		if (mt == null) {
			mt = metaData.getLinkedTable(key);
		}
		// Clears the previous table's rows before adding this one's.
		fields.setRowCount(0);
		for (BillMetaField f : mt.MetaFields.values()) {
			// Location 0 shows an empty table name; any other location is named by the table's
			// getTableName.
			int t = f.getDBLocation();
			fields.addRow(new Object[] { f.Key, f.Caption, f.FieldType, t == 0 ? "" : mt.getTableName(t),
					f.DBColumnName, f.GridIndex < 0 ? "" : f.GridIndex, f.getItemKey() });
		}
		// E.g. a table with 12 fields shows its key, caption and table type, then ": 12 个字段".
		status.setText(mt.Key + " " + (mt.Caption == null ? "" : mt.Caption) + " (" + mt.TableType + "): "
				+ mt.MetaFields.size() + " 个字段");
	}

	void deploy() {
		try {
			// Without a manager nothing is deployed. The exception goes to the catch below and
			// shows in the status line like any other deploy failure.
			if (mgr == null) {
				throw new BKException("no metadata manager to deploy with");
			}
			mgr.deployConfig();
			status.setText("已发布");
		} catch (Throwable e) {
			DebugUtil.error(e);
			status.setText("发布失败: " + e.getMessage());
		}
	}
}
