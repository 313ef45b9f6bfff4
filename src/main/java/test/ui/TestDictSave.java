/*
 * Drives dictionary, bill and report screens end to end against the Oracle test environment
 * through MDIMain4Test. addItems builds the colour, size and garment dictionaries with
 * TestItemUtil, comparing table rows with compareDBResult after each step. The garment items 0001
 * and 0002 it creates are then looked up by code as detail rows in a master-detail bill and in a
 * single-table bill. Before each view or report that opens a condition form, setCondition installs
 * a modal callback that fills the form and presses OK. The run ends by waiting for console input
 * so the UI stays open.
 */
package test.ui;

import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.UtilSQL;
import com.bokesoft.myerp.core.App;

import java.util.Map;

import junit.framework.TestCase;

import test.UtilMap;
import test.UtilTest;

public class TestDictSave extends TestCase {

	public static void main(String[] args) throws Throwable {
		test();
	}

	public static void test() throws Throwable {
		MDIMain4Test mdi = new MDIMain4Test(UtilTest.getTestEnv_oracle(),
				true);
		mdi.loginRun();
		
		// Must run before the bills below, because their detail rows use the IDs of garment items
		// 0001 and 0002 that it creates.
		addItems(mdi);
		BillViewer bv = null;
		// 主从单据
		bv = mdi.getController("model_wuxushibo");
		bv.UIOperation("New");
		bv.setValue("Billdate", true, true, "2008-10-15");
		// Grid 1 is the detail grid of this master-detail bill. The single-table bill below uses
		// grid 0.
		bv.setActiveGrid(1);
		bv.setActiveRow(bv.getFirstDataRow());
		UtilUI.setValue(
				bv,
				UtilMap.toMap("yifu",
						TestItemUtil.getItemIDByCode("yifu", "0001"),
						"yifushuliang", 12));
		// Moves one row down to fill a second detail line: 0001 with quantity 12, then 0002 with
		// 13.
		bv.setActiveRow(bv.getActiveRow() + 1);
		UtilUI.setValue(
				bv,
				UtilMap.toMap("yifu",
						TestItemUtil.getItemIDByCode("yifu", "0002"),
						"yifushuliang", 13));
		bv.UIOperation("TreeSave");
		
		// The saved head and detail rows are only fetched here, not compared with expected rows.
		UtilTest.getDBResult("select * from SCM_model_wuxushiboHead");
		UtilTest.getDBResult("select * from SCM_model_wuxushibo3");

		// 单表单据
		setCondition(mdi, UtilMap.toMap("Sequence@Two", 10, "BillDate@One", "2008-10-15"));
		bv = mdi.getController("modelBill_xushiboView");
		// UIOperation returns a viewer, and the variable switches to it so the entry below works
		// on the viewer that ViewAddNew produced.
		bv = bv.UIOperation("ViewAddNew");

		bv.UIOperation("New");
		bv.setValue("Billdate", true, true, "2008-10-15");
		bv.setActiveGrid(0);
		bv.setActiveRow(bv.getFirstDataRow());
		UtilUI.setValue(
				bv,
				UtilMap.toMap("yifu", TestItemUtil.getItemIDByCode("yifu", "0001"),
						"yifushuliang", 12,"yifuzhiliang",1,"yifudanjia",12));
		bv.setActiveRow(bv.getActiveRow() + 1);
		UtilUI.setValue(
				bv,
				UtilMap.toMap("yifu", TestItemUtil.getItemIDByCode("yifu", "0002"),
						"yifushuliang", 13,"yifuzhiliang",3,"yifudanjia",13));
		bv.UIOperation("Save");

		// 报表
		setCondition(mdi, UtilMap.toMap("riqi@One", "2008-10-15"));
		bv = mdi.getController("modelReport_one");

		setCondition(mdi, UtilMap.toMap("riqi@One", "2008-10-15"));
		bv = mdi.getController("modelReport_two");

		// After a 5-second pause the process blocks on one byte of console input.
		Thread.sleep(5000);
		System.in.read();
	}

	/**
	 * The map is captured by the anonymous callback. Each time a modal controller appears, the
	 * values are set, there is a one-second wait, and the OK field is set to "ok".
	 */
	private static void setCondition(MDIMain4Test mdi, final Map map) {
		mdi.setTestModalController(new ITestModalController() {
			@Override
			public void test(BillViewer controller) throws Throwable {
				UtilUI.setValue(controller, map);
				Thread.sleep(1000);
				controller.setValue("OK", true, true, "ok");
			}
		});
	}

	/**
	 * Each assertion compares the rows ordered by tleft with an expected rs:data snapshot, so the
	 * tleft/tright intervals, LEVEL and PARENTID of every item are checked after each step.
	 */
	private static void addItems(MDIMain4Test mdi) throws Throwable {
		TestItemUtil.addItem(mdi, "yanse", UtilMap.toMap("Code", "RED", "name",
				"红", "ForeignName", "Red"));
		TestItemUtil.addItem(mdi, "yanse", UtilMap.toMap("Code", "GREEN", "name",
				"绿", "ForeignName", "Green"));

		// RED is added before GREEN, yet GREEN is expected at tleft 3–4 and RED at 5–6, both at
		// level 1 under parent 0 with status 0.
		assertTrue(UtilTest
				.compareDBResult(
						"select code, name, foreignName, tleft, tright, "
								+ UtilSQL.SQLFormatName(App.getGlobalEnv(),
										"LEVEL")
								+ ", parentid, corpid, status from cp_yanse where id > 0 order by tleft",
						"<rs:data><z:row CODE=\"GREEN\" CORPID=\"999\" FOREIGNNAME=\"Green\" LEVEL=\"1\" NAME=\"绿\" PARENTID=\"0\" STATUS=\"0\" TLEFT=\"3\" TRIGHT=\"4\"/><z:row CODE=\"RED\" CORPID=\"999\" FOREIGNNAME=\"Red\" LEVEL=\"1\" NAME=\"红\" PARENTID=\"0\" STATUS=\"0\" TLEFT=\"5\" TRIGHT=\"6\"/></rs:data>"));

		// G is added with NodeType "1", then G1.
		TestItemUtil.addItem(mdi, "yanse",
				UtilMap.toMap("Code", "G", "name", "G", "NodeType", "1"));
		TestItemUtil.addItem(mdi, "yanse", UtilMap.toMap("Code", "G1", "name",
				"G1"));

		// In the expected rows G spans 3–8 and encloses G1 (4–5) and GREEN (6–7) as level-2 rows
		// with parentid 10002, while RED moves to 9–10.
		assertTrue(UtilTest
				.compareDBResult(
						"select code, name, tleft, tright, "
								+ UtilSQL.SQLFormatName(App.getGlobalEnv(),
										"LEVEL")
								+ ", parentid, corpid from cp_yanse where id > 0 order by tleft",
						"<rs:data><z:row CODE=\"G\" CORPID=\"999\" LEVEL=\"1\" NAME=\"G\" PARENTID=\"0\" TLEFT=\"3\" TRIGHT=\"8\"/><z:row CODE=\"G1\" CORPID=\"999\" LEVEL=\"2\" NAME=\"G1\" PARENTID=\"10002\" TLEFT=\"4\" TRIGHT=\"5\"/><z:row CODE=\"GREEN\" CORPID=\"999\" LEVEL=\"2\" NAME=\"绿\" PARENTID=\"10002\" TLEFT=\"6\" TRIGHT=\"7\"/><z:row CODE=\"RED\" CORPID=\"999\" LEVEL=\"1\" NAME=\"红\" PARENTID=\"0\" TLEFT=\"9\" TRIGHT=\"10\"/></rs:data>"));

		// G1 becomes G2, and G is renamed to G3 and back to G. The expected rows therefore differ
		// from the previous snapshot only in the code G2.
		TestItemUtil.editItemByCode(mdi, "yanse", "G1", UtilMap.toMap("Code",
				"G2", "name", "G2"));
		TestItemUtil.editItemByCode(mdi, "yanse", "G", UtilMap.toMap("Code",
				"G3", "name", "G3"));
		TestItemUtil.editItemByCode(mdi, "yanse", "G3", UtilMap.toMap("Code",
				"G", "name", "G"));

		assertTrue(UtilTest
				.compareDBResult(
						"select code, name, tleft, tright, "
								+ UtilSQL.SQLFormatName(App.getGlobalEnv(),
										"LEVEL")
								+ ", parentid, corpid from cp_yanse where id > 0 order by tleft",
						"<rs:data><z:row CODE=\"G\" CORPID=\"999\" LEVEL=\"1\" NAME=\"G\" PARENTID=\"0\" TLEFT=\"3\" TRIGHT=\"8\"/><z:row CODE=\"G2\" CORPID=\"999\" LEVEL=\"2\" NAME=\"G2\" PARENTID=\"10002\" TLEFT=\"4\" TRIGHT=\"5\"/><z:row CODE=\"GREEN\" CORPID=\"999\" LEVEL=\"2\" NAME=\"绿\" PARENTID=\"10002\" TLEFT=\"6\" TRIGHT=\"7\"/><z:row CODE=\"RED\" CORPID=\"999\" LEVEL=\"1\" NAME=\"红\" PARENTID=\"0\" TLEFT=\"9\" TRIGHT=\"10\"/></rs:data>"));

		// After G and G2 are deleted, GREEN is expected back at level 1 under parent 0 with tleft
		// 3–4, and RED at 5–6, as in the first snapshot.
		TestItemUtil.deleteItemByCode(mdi, "yanse", "G");
		TestItemUtil.deleteItemByCode(mdi, "yanse", "G2");

		assertTrue(UtilTest
				.compareDBResult(
						"select code, name, foreignName, tleft, tright, "
								+ UtilSQL.SQLFormatName(App.getGlobalEnv(),
										"LEVEL")
								+ ", parentid, corpid from cp_yanse where id > 0 order by tleft",
						"<rs:data><z:row CODE=\"GREEN\" CORPID=\"999\" FOREIGNNAME=\"Green\" LEVEL=\"1\" NAME=\"绿\" PARENTID=\"0\" TLEFT=\"3\" TRIGHT=\"4\"/><z:row CODE=\"RED\" CORPID=\"999\" FOREIGNNAME=\"Red\" LEVEL=\"1\" NAME=\"红\" PARENTID=\"0\" TLEFT=\"5\" TRIGHT=\"6\"/></rs:data>"));

		// M, S and L are added in that order. By tleft they are expected as L 3–4, M 5–6, S 7–8.
		TestItemUtil.addItem(mdi, "yifuleixing", UtilMap.toMap("Code", "M",
				"name", "中号", "ForeignName", "Middle"));
		TestItemUtil.addItem(mdi, "yifuleixing", UtilMap.toMap("Code", "S",
				"name", "小号", "ForeignName", "Small"));
		TestItemUtil.addItem(mdi, "yifuleixing", UtilMap.toMap("Code", "L",
				"name", "大号", "ForeignName", "Large"));

		assertTrue(UtilTest
				.compareDBResult(
						"select code, name, foreignName, tleft, tright, "
								+ UtilSQL.SQLFormatName(App.getGlobalEnv(),
										"LEVEL")
								+ ", parentid, corpid from CP_yifuleixing where id > 0 order by tleft",
						"<rs:data><z:row CODE=\"L\" CORPID=\"999\" FOREIGNNAME=\"Large\" LEVEL=\"1\" NAME=\"大号\" PARENTID=\"0\" TLEFT=\"3\" TRIGHT=\"4\"/><z:row CODE=\"M\" CORPID=\"999\" FOREIGNNAME=\"Middle\" LEVEL=\"1\" NAME=\"中号\" PARENTID=\"0\" TLEFT=\"5\" TRIGHT=\"6\"/><z:row CODE=\"S\" CORPID=\"999\" FOREIGNNAME=\"Small\" LEVEL=\"1\" NAME=\"小号\" PARENTID=\"0\" TLEFT=\"7\" TRIGHT=\"8\"/></rs:data>"));

		// Each garment item links to a colour and a size by ID looked up from its code. The join
		// query checks these links by code and name. The ampersand in ForeignName appears as &amp;
		// in the expected XML.
		TestItemUtil.addItem(mdi, "yifu", UtilMap.toMap("Code", "0001", "name",
				"大号红色", "ForeignName", "Large&Red", "yifuyanse",
				TestItemUtil.getItemIDByCode("yanse", "RED"), "yifuleixing",
				TestItemUtil.getItemIDByCode("yifuleixing", "L")));
		TestItemUtil.addItem(mdi, "yifu", UtilMap.toMap("Code", "0002", "name",
				"小号绿色", "ForeignName", "Small&Green", "yifuyanse",
				TestItemUtil.getItemIDByCode("yanse", "Green"), "yifuleixing",
				TestItemUtil.getItemIDByCode("yifuleixing", "S")));

		assertTrue(UtilTest
				.compareDBResult(
						"select a.Code, a.name, a.foreignName, a.tleft, a.tright, a."
								+ UtilSQL.SQLFormatName(App.getGlobalEnv(),
										"LEVEL")
								+ ", a.parentid, a.corpid, b.code BCode, b.name BName, c.code CCode, c.name CName from CP_yifu a, cp_yanse b, CP_yifuleixing c where a.yifuyanse = b.id and a.yifuleixing = c.id and a.id > 0 order by a.tleft",
						"<rs:data><z:row BCODE=\"RED\" BNAME=\"红\" CCODE=\"L\" CNAME=\"大号\" CODE=\"0001\" CORPID=\"999\" FOREIGNNAME=\"Large&amp;Red\" LEVEL=\"1\" NAME=\"大号红色\" PARENTID=\"0\" TLEFT=\"3\" TRIGHT=\"4\"/>"
								+ "<z:row BCODE=\"GREEN\" BNAME=\"绿\" CCODE=\"S\" CNAME=\"小号\" CODE=\"0002\" CORPID=\"999\" FOREIGNNAME=\"Small&amp;Green\" LEVEL=\"1\" NAME=\"小号绿色\" PARENTID=\"0\" TLEFT=\"5\" TRIGHT=\"6\"/></rs:data>"));

		// The expected rows still include GREEN after its delete, with STATUS 2 and an unchanged
		// interval, while RED shows STATUS 1.
		TestItemUtil.deleteItemByCode(mdi, "yanse", "GREEN");

		assertTrue(UtilTest.compareDBResult(
				"select code, name, foreignName, tleft, tright, "
						+ UtilSQL.SQLFormatName(App.getGlobalEnv(), "LEVEL")
						+ ", parentid, corpid, status from cp_yanse where id > 0 order by tleft",
				"<rs:data><z:row CODE=\"GREEN\" CORPID=\"999\" FOREIGNNAME=\"Green\" LEVEL=\"1\" NAME=\"绿\" PARENTID=\"0\" STATUS=\"2\" TLEFT=\"3\" TRIGHT=\"4\"/><z:row CODE=\"RED\" CORPID=\"999\" FOREIGNNAME=\"Red\" LEVEL=\"1\" NAME=\"红\" PARENTID=\"0\" STATUS=\"1\" TLEFT=\"5\" TRIGHT=\"6\"/></rs:data>"));

		// After recovery GREEN is expected with STATUS 1 again, and the rest is the same.
		TestItemUtil.recoverItemByCode(mdi, "yanse", "GREEN");

		assertTrue(UtilTest.compareDBResult(
				"select code, name, foreignName, tleft, tright, "
						+ UtilSQL.SQLFormatName(App.getGlobalEnv(), "LEVEL")
						+ ", parentid, corpid, status from cp_yanse where id > 0 order by tleft",
				"<rs:data><z:row CODE=\"GREEN\" CORPID=\"999\" FOREIGNNAME=\"Green\" LEVEL=\"1\" NAME=\"绿\" PARENTID=\"0\" STATUS=\"1\" TLEFT=\"3\" TRIGHT=\"4\"/><z:row CODE=\"RED\" CORPID=\"999\" FOREIGNNAME=\"Red\" LEVEL=\"1\" NAME=\"红\" PARENTID=\"0\" STATUS=\"1\" TLEFT=\"5\" TRIGHT=\"6\"/></rs:data>"));
	}

}
