/*
 * Runs each desktop program through DesktopDriver.fork in a new working folder and checks the
 * combined output for expected substrings. A run passes only if every step was found in time,
 * because a failing step prints TIMEOUT instead of DONE. Query steps print "QUERY value", so the
 * expected strings also check what was saved.
 */
package test.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The desktop programs, each driven in a JVM of its own under the display (Xvfb): login
 * as Administrator, a bill and a dictionary opened from the menu, New and Save.
 */
public class DesktopTest {
	/**
	 * Each expected string only has to appear somewhere in the output. On failure the whole output
	 * is shown.
	 */
	private static void check(String out, String... expected) {
		for (String e : expected) {
			assertTrue("missing " + e + " in:\n" + out, out.contains(e));
		}
	}

	@Test
	public void mdiMain4Test() throws Exception {
		// The expected text requires both query lines back to back, followed directly by DONE, so
		// nothing may be printed between them.
		check(DesktopDriver.fork("desktop-mdimain4test", "main:test.ui.MDIMain4Test", "click:登录", "menu:Test", "click:New",
				"type:BillNo=E-B1", "click:Save", "wait:Save: OK", "menu:yanse", "click:DicNew", "set:Code=BLUE",
				"set:Name=蓝", "click:DicSave", "wait:DicSave: OK",
				"query:select count(*) from SCM_TESTHEAD where BILLNO = 'E-B1'",
				"query:select NAME from CP_YANSE where CODE = 'BLUE'"), "QUERY 1\nQUERY 蓝\nDONE");
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// The password is entered with Enter after the 密码 label. The run passes once a label shows
		// the failure text and the 用户 field is at its preferred width.
		check(DesktopDriver.fork("desktop-wrongpwd", "main:test.ui.MDIMain4Test", "set:密码=wrong", "wait:登录失败: wrong password",
				"wide:用户="),
				"DONE");
	}

	/** With assertions on, as under a test runner. */
	@Test
	public void loginRunAndModalController() throws Exception {
		// "-ea" is moved before the driver class, and "loginRun" has no colon, so the driver's own
		// loginRun runs.
		check(DesktopDriver.fork("desktop-loginrun", "-ea", "loginRun", "out:ACTIVE", "query:select count(*) from CP_YANSE where CODE = 'RED'"),
				"QUERY 1", "ACTIVE true", "DONE");
	}

	@Test
	public void mdiMain4Web() throws Exception {
		check(DesktopDriver.fork("desktop-mdimain4web", "main:test.ui.MDIMain4Web", "click:登录", "menu:modelBill_xushiboView",
				"click:OK", "click:ViewAddNew", "set:BillNo=E-W1", "click:Save", "wait:Save: OK",
				"query:select count(*) from SCM_modelBill_xushiboHead where BILLNO = 'E-W1'"), "QUERY 1\nDONE");
	}

	@Test
	public void appLocal() throws Exception {
		// The program argument applocal comes from desktop.args, and the output must show it taken
		// as the bundle name.
		check(DesktopDriver.fork("desktop-applocal", "-Ddesktop.args=applocal", "main:test.start.AppLocal", "click:登录",
				"menu:yifuleixing", "click:DicNew", "set:Code=XL", "set:Name=特大号", "click:DicSave", "wait:DicSave: OK",
				"query:select count(*) from CP_YIFULEIXING where CODE = 'XL'"),
				"SharedBundle.CONFIG_BUNDLE_NAME:applocal", "QUERY 1\nDONE");
	}

	@Test
	public void mdiMain4Print() throws Exception {
		// Opens on a new bill of the TESTVIEW template without showing the login.
		check(DesktopDriver.fork("desktop-mdimain4print", "main:test.ui.MDIMain4Print", "set:BillNo=E-P1", "click:Save",
				"wait:Save: OK", "query:select count(*) from SCM_TESTHEAD where BILLNO = 'E-P1'"), "QUERY 1\nDONE");
	}

	@Test
	public void testDesigner() throws Exception {
		// list:yifu selects yifu in the first showing list. The run then waits for labels
		// containing 个字段 and then 已发布.
		check(DesktopDriver.fork("desktop-designer", "main:test.ui.TestDesigner", "list:yifu", "wait:个字段", "click:发布",
				"wait:已发布"), "deployConfig", "DONE");
	}

	@Test
	public void testDeliverMidOperation() throws Exception {
		// A junit target still runs its steps. Its runner output must end in OK (1 test).
		check(DesktopDriver.fork("desktop-deliver", "junit:test.ui.TestDeliverMidOperation", "click:登录"), "\ntrue\n",
				"Finished", "OK (1 test)");
	}

	@Test
	public void testDictSave() throws Exception {
		// With no steps, the driver waits up to 120 s for the junit run before printing DONE.
		check(DesktopDriver.fork("desktop-dictsave", "junit:test.ui.TestDictSave"), "OK (1 test)", "DONE");
	}

	@Test
	public void randomTest() throws Exception {
		String out = DesktopDriver.fork("desktop-random", "junit:test.ui.RandomTest");
		check(out, "DU_PREPAYKILLB 预付款核销 成功", "modelBill_xushibo 服装单 成功", "TEST_PUTAWAY 上架单 成功", "OK (1 test)");
		assertFalse(out, out.contains("错误"));
	}

	@Test
	public void stressTest() throws Exception {
		check(DesktopDriver.fork("desktop-stresstest", "stress", "out:Audit DU_PREPAYKILLB"), "SaveObject DU_SO_SapSend", "DONE");
	}

	@Test
	public void stressTestApplet() throws Exception {
		// Closing the main window ends the program (no TIMEOUT at close:).
		String out = DesktopDriver.fork("desktop-stress", "applet:test.ui.StressTestApplet", "set:请输入测试线程数:=1",
				"set:请输入流程重复次数:=1", "click:开始压力测试", "click:登录", "out:Audit DU_PREPAYKILLB", "close:My-ERP");
		check(out, "SaveObject DU_SO_SapSend");
		// close: prints TIMEOUT if the JVM is still alive 10 s after the window is closed.
		assertFalse(out, out.contains("TIMEOUT"));
	}
}
