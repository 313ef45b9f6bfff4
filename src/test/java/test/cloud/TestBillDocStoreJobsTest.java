package test.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.intf.Factories;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.BillMidLib.MBillDoc;

import test.TestContext;
import test.ui.Fork;

/** TestBillDocStore as the configured document store, and TestCloudSearchFilter's rights. */
public class TestBillDocStoreJobsTest {
	/**
	 * test2 in a JVM of its own (main ends in System.exit), in target/run/billdocstore, with an
	 * invoke bundle of its own: the project's plus intf.IBillDocStore; closing the document logs nothing.
	 */
	@Test
	public void testMain() throws Exception {
		File dir = new File("billdocstore").getAbsoluteFile(), conf = new File(dir, "conf");
		conf.mkdirs();
		Properties p = new Properties();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("invoke.properties")) {
			p.load(in);
		}
		p.setProperty("intf.IBillDocStore", TestBillDocStore.class.getName());
		try (java.io.Writer w = Files.newBufferedWriter(new File(conf, "invoke-store.properties").toPath())) {
			p.store(w, "the project's invoke bundle with a document store");
		}
		File out = new File(dir, "out.txt");
		Process proc = Fork.java(dir, conf + File.pathSeparator + Fork.CP, "-DYIGO.INVOKE_BUNDLE_NAME=invoke-store",
				TestBillDocStore.class.getName()).redirectErrorStream(true).redirectOutput(out).start();
		assertTrue(proc.waitFor(300, TimeUnit.SECONDS));
		String s = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(s, 0, proc.exitValue());
		// the view's detail table: the notices of status 10 (bill 1: M001)
		assertTrue(s, s.contains(">>>>>>>>") && s.contains("M001") && !s.contains("M002") && s.contains("花费:")
				&& !s.contains("NoSuchMethodException"));
	}

	/**
	 * TestSearchView (CloudSearch) goes to the search index and the store answers INTERCEPT: its rows
	 * are the index's hits (bill 2 too), and the SQL of its default filter (bill 1 only) is skipped.
	 * OutboundNoticeView (no CloudSearch) gets no INTERCEPT: the store sees each table's SQL, which runs.
	 */
	@Test
	public void testIntercept() throws Throwable {
		MBillContext ctx = TestContext.login();
		Env env = ctx.getEnv();
		Properties invoke = SharedBundle.getInvoke();
		try {
			for (int id : new int[] { 1, 2 }) {
				BillDocument bill = new BillDocument(env, ctx.getMetaTable("Test"));
				bill.setBillID(id);
				MBillDoc.loadObject(ctx, bill);
				Factories.createBillDocIndexerInvoker(null).invokeAddIndex(ctx, bill);
			}
			invoke.setProperty("intf.IBillDocStore", TestBillDocStore.class.getName());
			BillDocument view = new BillDocument(env, ctx.getMetaTable("TestSearchView"));
			MBillDoc.loadObject(ctx, view);
			HashSet<Integer> ids = new HashSet<Integer>();
			BKRowSet r = view.getRst(1);
			for (r.bkBeforeFirst(); r.bkNext();) {
				ids.add(r.bkGetInt("BILLID"));
			}
			assertTrue(ids.toString(), ids.containsAll(Arrays.asList(1, 2)));
			assertFalse(view.paraDictionary.keySet().contains("SQL_1"));

			BillDocument notice = new BillDocument(env, ctx.getMetaTable("OutboundNoticeView"));
			MBillDoc.loadObject(ctx, notice);
			assertTrue(notice.paraDictionary.get("SQL_2").contains("WM_OUTBOUND_NOTICE_DETAIL"));
			assertEquals(1, notice.getRst(2).bkSize());
		} finally {
			invoke.remove("intf.IBillDocStore");
			ctx.close();
		}
	}

	/**
	 * Rights rows of the role (rolled back after): a whole grant (-1, 1) and a dictionary that
	 * RightSetConfig names give true; an item with value 1 gives it and its descendants; a key
	 * without metadata gives nothing.
	 */
	@Test
	public void testCloudSearchFilter() {
		MBillContext ctx = TestContext.login();
		int role = ctx.getEnv().getRoleID();
		try {
			for (Object[] row : new Object[][] { { "Operator", -1, 1 }, { "SERVERPARAM", 1, 0 }, { "DSN", 0, 1 },
					{ "NoSuchDict", 5, 0 } }) {
				ctx.getDBM().executePrepareUpdate("insert into SCM_DBRIGHTS (USERID, ITEMKEY, ITEMID, RIGHTSVALUE) values (?, ?, ?, ?)",
						new Object[] { role, row[0], row[1], row[2] });
			}
			Map<String, Object> m = TestCloudSearchFilter.getFilter(ctx);
			assertEquals(Boolean.TRUE, m.get("Operator"));
			assertEquals(Boolean.TRUE, m.get("SERVERPARAM"));
			assertTrue(String.valueOf(m.get("DSN")), ((java.util.Set<?>) m.get("DSN")).containsAll(Arrays.asList("0", "1")));
			assertFalse(m.containsKey("NoSuchDict"));
		} finally {
			ctx.setFail();
			ctx.close();
		}
	}
}
