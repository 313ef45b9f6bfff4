/*
 * Runs bill, dictionary and report operations on BillViewer objects built straight from metadata.
 * Each test uses a fresh database from UtilTest.getTestEnvNewDatabase and checks the results in
 * the viewer, in a Swing table or by SQL. open builds a viewer and runs its entry operation.
 * addItem uses one to create, save and start a dictionary item and returns its ID. query and first
 * read rows back. Mgr records shown and closed forms and fills modal condition forms from its
 * conditions, so a test sets conditions and ok before it opens a view or report.
 */
package test.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.bokesoft.myerp.billform.grid2.BillFormGrid2;
import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billui.BillUIForm;
import com.bokesoft.myerp.billui.BillUIHelp;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.billui.IBillViewerMgr;
import com.bokesoft.myerp.billui.mod.ModDictionary;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.common.ui.IChildForm;
import com.bokesoft.myerp.core.BKMSysBase;
import com.bokesoft.myerp.exception.BKError;

import test.UtilMap;
import test.UtilTest;

/**
 * The UI operations that TestDictSave, RandomTest and StressTest run, on viewers without the
 * desktop (a manager of the test's own drives the condition forms as MDIMain4Test's does).
 */
public class BillViewerTest {
	/** Shows nothing; a modal condition form gets the conditions and, if ok, OK set to "ok". */
	private static class Mgr implements IBillViewerMgr {
		/**
		 * The tests check membership in shown to tell whether a view or report got past its
		 * condition form.
		 */
		final ArrayList<IChildForm> shown = new ArrayList<IChildForm>(), closed = new ArrayList<IChildForm>();
		Map<String, Object> conditions;
		/**
		 * True by default, so condition forms are confirmed unless a test clears it.
		 */
		boolean ok = true;

		public void showChildForm(IChildForm form) {
			shown.add(form);
		}

		public void showModalForm(IChildForm form) {
			form.getPanel();
			BillViewer v = ((BillUIForm) form).getBillViewer();
			// Condition keys such as "BillDate@One" are written into the condition form's fields
			// through UtilUI.
			UtilUI.setValue(v, conditions);
			if (ok) {
				// When ok is false, OK stays unset, and as billsViewsAndReports shows, the report
				// is then never shown.
				v.setValue("OK", true, true, "ok");
			}
		}

		public void activeChildForm(IChildForm form) {
		}

		public void closeChildForm(IChildForm form) {
			closed.add(form);
		}
	}

	/**
	 * mgr may be null; for a view or report, the entry operation brings up the condition form
	 * through mgr.
	 */
	private static BillViewer open(IBillViewerMgr mgr, Env env, String key) {
		BillViewer v = new BillViewer(mgr, new BillDocument(env, BillUIHelp.getMetaTable(key)));
		v.doEntryUIOperation();
		return v;
	}

	private static int addItem(Env env, String key, Map<String, Object> values) {
		BillViewer v = open(null, env, key);
		// The item is created, filled, saved and started; its ID is what later items use as a
		// reference, such as yifuyanse.
		v.UIOperation("DicNew");
		UtilUI.setValue(v, values);
		v.UIOperation("DicSave");
		v.UIOperation("DicStartUse");
		return VarUtil.toInt(v.getValue("ID"));
	}

	private static BKRowSet query(Env env, String sql) {
		return BKMSysBase.SysDBQuery_DBQuery(sql, true, env);
	}

	private static Object first(Env env, String sql) {
		BKRowSet rst = query(env, sql);
		// bkFirst is false for an empty result, which fails the test with the SQL as the message
		// instead of reading a missing row.
		assertTrue(sql, rst.bkFirst());
		// Column 1 is the single selected value.
		return rst.bkGetObject(1);
	}

	/** TestDictSave's and TestItemUtil's dictionary operations keep the tree and the statuses. */
	@Test
	public void dictionaryOperations() {
		Env env = UtilTest.getTestEnvNewDatabase();
		int red = addItem(env, "yanse", UtilMap.toMap("Code", "RED", "name", "红", "ForeignName", "Red"));
		int green = addItem(env, "yanse", UtilMap.toMap("Code", "GREEN", "name", "绿", "ForeignName", "Green"));
		int g = addItem(env, "yanse", UtilMap.toMap("Code", "G", "name", "G", "NodeType", "1"));
		addItem(env, "yanse", UtilMap.toMap("Code", "G1", "name", "G1"));
		BillViewer v = open(null, env, "yanse");
		// Expanding G selects it, so DicModify and DicSave rename it to G3.
		ModDictionary.expandNode(v, g);
		v.UIOperation("DicModify");
		UtilUI.setValue(v, UtilMap.toMap("Code", "G3"));
		v.UIOperation("DicSave");
		// Ordered by tleft, the rows are G1 (3,4), G3 (5,6), GREEN (7,8) and RED (9,10); each node
		// spans two consecutive values, all with parent 0 and status 0.
		assertTrue(UtilTest.compareDBResult("select code, tleft, tright, parentid, status from cp_yanse where id > 0 order by tleft",
				"<rs:data><z:row CODE=\"G1\" PARENTID=\"0\" STATUS=\"0\" TLEFT=\"3\" TRIGHT=\"4\"/>"
						+ "<z:row CODE=\"G3\" PARENTID=\"0\" STATUS=\"0\" TLEFT=\"5\" TRIGHT=\"6\"/>"
						+ "<z:row CODE=\"GREEN\" PARENTID=\"0\" STATUS=\"0\" TLEFT=\"7\" TRIGHT=\"8\"/>"
						+ "<z:row CODE=\"RED\" PARENTID=\"0\" STATUS=\"0\" TLEFT=\"9\" TRIGHT=\"10\"/></rs:data>"));
		// This yifu item refers to RED, so RED is in use when it is deleted below.
		addItem(env, "yifu", UtilMap.toMap("Code", "0001", "name", "大号红色", "yifuyanse", red));
		ModDictionary.expandNode(v, red);
		v.UIOperation("DicDelete");
		ModDictionary.expandNode(v, green);
		v.UIOperation("DicDelete");
		// GREEN matches 'G%' yet is absent, so the unreferenced item is removed; the referenced
		// RED stays with status 2.
		assertTrue(UtilTest.compareDBResult("select code, status from cp_yanse where id > 0 and code like 'G%' or code = 'RED' order by tleft",
				"<rs:data><z:row CODE=\"G1\" STATUS=\"0\"/><z:row CODE=\"G3\" STATUS=\"0\"/><z:row CODE=\"RED\" STATUS=\"2\"/></rs:data>"));
		ModDictionary.expandNode(v, red);
		// DicRecover moves RED from status 2 to 1.
		v.UIOperation("DicRecover");
		assertEquals(1, VarUtil.toInt(v.getValue("STATUS")));
	}

	/** TestDictSave's bills: a bill saved by TreeSave, a view's conditions, ViewAddNew and Save, a cancelled report. */
	@Test
	public void billsViewsAndReports() {
		Env env = UtilTest.getTestEnvNewDatabase();
		int red = addItem(env, "yanse", UtilMap.toMap("Code", "RED"));
		int yifu = addItem(env, "yifu", UtilMap.toMap("Code", "0001", "yifuyanse", red));
		Mgr mgr = new Mgr();
		BillViewer bv = open(mgr, env, "model_wuxushibo");
		bv.UIOperation("New");
		bv.setValue("Billdate", true, true, "2008-10-15");
		bv.setActiveRow(bv.getFirstDataRow());
		// Choosing yifu on a row fills yifuyanse from the item's colour, which the assertion after
		// the second row checks against red.
		UtilUI.setValue(bv, UtilMap.toMap("yifu", yifu, "yifushuliang", 12));
		bv.setActiveRow(bv.getActiveRow() + 1);
		UtilUI.setValue(bv, UtilMap.toMap("yifu", yifu, "yifushuliang", 13));
		assertEquals(red, VarUtil.toInt(bv.getValue("yifuyanse")));
		bv.UIOperation("TreeSave");
		// TreeSave stores both detail rows with YIFUYANSE set to red.
		assertEquals(2, query(env, "select * from SCM_model_wuxushibo3 where YIFUYANSE = " + red).bkSize());
		BillFormGrid2 grid = bv.getBillForm().getGrid(0);
		assertEquals(4, grid.getRowCount()); // captions, two rows, the input row
		// Grid row 1 is the first data row after the caption row, and its column 5 holds the
		// quantity 12.
		assertEquals(12, VarUtil.toInt(grid.getValueAt(1, 5)));

		BillDocument old = new BillDocument(env, BillUIHelp.getMetaTable("modelBill_xushibo"));
		// A viewer with no manager saves a bill dated 2001-01-01, outside the view's conditions.
		BillViewer ob = new BillViewer(null, old);
		ob.UIOperation("New");
		ob.setValue("Billdate", "2001-01-01");
		ob.UIOperation("Save");
		// Mgr writes these into the view's condition form when open runs the entry operation.
		mgr.conditions = UtilMap.toMap("Sequence@Two", 10, "BillDate@One", "2008-10-15");
		BillViewer view = open(mgr, env, "modelBill_xushiboView");
		assertEquals(view.getFirstDataRow(), view.getLastDataRow(0)); // the 2001 bill is not shown
		// ViewAddNew returns the viewer of the new bill, whose Save adds a row to the open view.
		bv = view.UIOperation("ViewAddNew");
		bv.UIOperation("New");
		bv.setValue("Billdate", true, true, "2008-10-15");
		bv.setActiveRow(bv.getFirstDataRow());
		UtilUI.setValue(bv, UtilMap.toMap("yifu", yifu, "yifushuliang", 12, "yifuzhiliang", 1, "yifudanjia", 12));
		bv.UIOperation("Save");
		assertEquals(view.getFirstDataRow() + 1, view.getLastDataRow(0));
		// yifudanjia 12 comes back as a BigDecimal of scale 2, and BigDecimal equality compares
		// scale, so the expected value is "12.00".
		assertEquals(new BigDecimal("12.00"), first(env, "select YIFUDANJIA from SCM_modelBill_xushibo"));
		assertTrue(mgr.shown.contains(view.getBillUIForm()) && mgr.shown.contains(bv.getBillUIForm()));

		mgr.ok = false;
		mgr.conditions = UtilMap.toMap("riqi@One", "2008-10-15");
		BillViewer report = open(mgr, env, "modelReport_two");
		// With the condition form left unconfirmed, the report never reaches showChildForm.
		assertFalse(mgr.shown.contains(report.getBillUIForm()));
	}

	/** RandomTest's audit: each work-flow operation moves the status; an audited bill is locked. */
	@Test
	public void workFlowStep() {
		Env env = UtilTest.getTestEnvNewDatabase();
		BillViewer v = open(null, env, "DU_SALEORDER_H");
		v.UIOperation("New");
		v.setValue("Customer", "C1");
		v.UIOperation("Save");
		// A newly saved bill has status 0, and Customer is still editable.
		assertEquals(0, VarUtil.toInt(v.getValue("Status")));
		assertTrue(UtilUI.isEditable(v, v.getMetaTable().MetaFields.Item("Customer")));
		v.UIOperation("Submit");
		v.UIOperation("Audit");
		// After Submit and Audit the stored status is 10, read by SQL rather than from the viewer.
		assertEquals(10, VarUtil.toInt(first(env, "select STATUS from DU_SALEORDER_H")));
		assertFalse(UtilUI.isEditable(v, v.getMetaTable().MetaFields.Item("Customer")));
		assertFalse(UtilUI.isEditable(v, v.getMetaTable().MetaFields.Item("BillID")));
	}

	/** StressTest's push: the edge makes and saves the target bill, a row and a map row per source row (stored once). */
	@Test
	public void pushMakesTheTargetBill() {
		Env env = UtilTest.getTestEnvNewDatabase();
		BillViewer v = open(null, env, "DU_SALE_AUDIT");
		// Both source rows have Select 1, so the edge carries both.
		v.setActiveRow(v.getFirstDataRow());
		UtilUI.setValue(v, UtilMap.toMap("Material", "M1", "Qty", 10, "Select", 1));
		v.setActiveRow(v.getFirstDataRow() + 1);
		UtilUI.setValue(v, UtilMap.toMap("Material", "M2", "Qty", 2, "Select", 1));
		v.UIOperation("Save");
		// An edge key given to UIOperation returns the target viewer, here for DU_PREPAYKILLB.
		BillViewer t = v.UIOperation("DU_SALE_AUDIT_DC_PrePayKillB_Edge");
		assertEquals("DU_PREPAYKILLB", t.getMetaTable().Key);
		assertEquals(2, query(env, "select * from DU_PREPAYKILLB_D where MATERIAL in ('M1', 'M2')").bkSize());
		BKRowSet map = t.getBillDocument().rstMapData;
		// rstMapData holds one map row per source row, 2 here, and the first links to the source
		// bill's BillID.
		assertEquals(2, map.bkSize());
		map.bkFirst();
		assertEquals(VarUtil.toInt(v.getValue("BillID")), map.bkGetInt("BillID"));
		t.UIOperation("Submit");
		assertEquals(5, VarUtil.toInt(t.getValue("Status")));
		// S_BILLMAP holds one row per source row, and its largest TGTBILLID is the target bill's
		// ID.
		assertEquals(2, query(env, "select * from S_BILLMAP").bkSize());
		assertEquals(VarUtil.toInt(t.getValue("BillID")), VarUtil.toInt(first(env, "select max(TGTBILLID) from S_BILLMAP")));
	}

	/** The form as the desktop shows it: a table per grid, whose edits set the rows (an input row adds one). */
	@Test
	public void formTableEditsTheRows() throws Exception {
		BillViewer v = open(null, UtilTest.getTestEnvNewDatabase(), "Test");
		JTable table = table((Container) v.getBillUIForm().getPanel());
		assertEquals(1, table.getRowCount());
		// The edit runs on the event thread through invokeAndWait; column 3 holds Memo, as the
		// next assertion shows.
		SwingUtilities.invokeAndWait(() -> table.setValueAt("m1", 0, 3));
		assertEquals("m1", v.getValue(0, v.getFirstDataRow(), v.getMetaTable().MetaFields.Item("Memo")));
		assertFalse(table.isCellEditable(0, 1)); // the row key
		// The row count is read on the event thread after the edit, when the table has grown to
		// two rows.
		SwingUtilities.invokeAndWait(() -> assertEquals(2, table.getRowCount()));
	}

	private static JTable table(Container c) {
		for (Component k : c.getComponents()) {
			// Depth-first: a JTable is returned at once, any other container is searched before
			// its later siblings, and null means none was found.
			JTable t = k instanceof JTable ? (JTable) k : k instanceof Container ? table((Container) k) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void operationsOutsideTheMetadataAndMissingValuesAreErrors() {
		Env env = UtilTest.getTestEnvNewDatabase();
		BillViewer bill = open(null, env, "Test");
		// DicNew is a dictionary operation, so on the bill Test it fails with a BKError that names
		// the operation and the bill.
		assertEquals("UI operation DicNew is not offered by Test",
				assertThrows(BKError.class, () -> bill.UIOperation("DicNew")).getMessage());
		BillViewer dict = open(null, env, "yanse");
		dict.UIOperation("DicNew");
		// Saving a new item whose Code is unset fails with a BKError naming the field.
		assertEquals("Code is required", assertThrows(BKError.class, () -> dict.UIOperation("DicSave")).getMessage());
	}

	/** The formulas that web viewers run: bare field names are keys, UI variables and Env values are values. */
	@Test
	public void formulasSetAndReadFields() {
		Env env = UtilTest.getTestEnvNewDatabase();
		BillViewer v = new BillViewer(null, new BillDocument(env, BillUIHelp.getMetaTable("Test")));
		v.doUIOpteration("New");
		v.setValue("TEST", 0.5);
		// Value(TEST) reads 0.5, & appends ABCDE giving the text "0.5ABCDE", and SetValue takes
		// the bare name TEST as the field key.
		v.evaluateUIExp("SetValue(TEST,Value(TEST)&{ABCDE})");
		assertEquals("0.5ABCDE", v.getValue("TEST"));
		v.getUIVariable().put("__n", 2);
		// __n is a UI variable holding 2, and __n+1 comes back as the double 3.0.
		assertEquals(3.0, v.evaluateUIExp("__n+1"));
		// The Desktop viewer's DataSource field reads the Env's DSN.
		assertEquals(env.getDSN(), open(null, env, "Desktop").getValue("DataSource"));
		// An unknown function makes evaluateUIExp return null rather than throw.
		assertNull(v.evaluateUIExp("nothing(1)"));
	}
}
