/*
 * Drives the search index of the default DSN. Each test writes entries through TestIndex,
 * TestSearchRequest, a viewer indexer invoker or SearchIndex directly, then queries them back.
 * search sends a query through the bill-viewer indexer invoker from Factories and parses the JSON
 * reply, so most assertions read totalHit and the docs array.
 */
package test.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.intf.Factories;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.BillMidLib.MBillDoc;
import com.bokesoft.myerp.soa.se.SearchIndex;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import test.Out;
import test.TestContext;
import test.UtilTest;

/** The search jobs on the default DSN's index (server.path/index/dev under the working directory). */
public class SearchJobsTest {
	/**
	 * Built once for the class, so every test searches the same index.
	 */
	static final Env ENV = EnvUtil.createEnv(EnvUtil.getDefaultDSN());

	static JSONObject search(String query) {
		// The invoker's reply is JSON text, which is parsed here into an object holding totalHit
		// and docs.
		return JSONObject.fromObject(Factories.createBillViewerIndexerInvoker(null).invokeSearchIndex(ENV,
				new Object[] { query, "#" }, true));
	}

	/** The news page comes from the local web server's stand-in, through the proxy settings. */
	@Test
	public void testIndexTest1() throws Throwable {
		// Port 0 is set only when no port is given, so an explicit setting stays in place.
		if (System.getProperty("server.web.port") == null) {
			System.setProperty("server.web.port", "0");
		}
		// The proxy properties send test1's page request to the embedded Tomcat on the port it
		// returns; they are cleared in finally so later tests connect directly.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(UtilTest.initEmbededTomcat()));
		try {
			// Out.of captures what test1 prints, and "invokeAddIndex:0" must be among it.
			assertTrue(Out.of(TestIndex::test1).contains("invokeAddIndex:0"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// Three ANDed terms narrow the hits to one document: bill 11501 of metaKey TEST with the
		// given FIELD1 word.
		JSONObject a = search("{q:\"metaKey:TEST AND billid:11501 AND FIELD1:降雪\"}");
		assertEquals(a.toString(), 1, a.getInt("totalHit"));
		JSONObject doc = a.getJSONArray("docs").getJSONObject(0);
		assertEquals("T11501", doc.getString("BILLNO"));
		assertTrue(doc.getString("FIELD1").contains("交通部门提醒出行安全"));
	}

	@Test
	public void testIndexTest2() throws Throwable {
		TestIndex.test2();
		JSONArray docs = search("{q:\"metaKey:TEST\",pagesize:1000}").getJSONArray("docs");
		String s = docs.toString();
		// The trailing comma keeps "\"billid\":1," from matching 17108 or 11501; pagesize 1000
		// brings all TEST hits onto one page.
		assertTrue(s, s.contains("\"billid\":1,") && s.contains("\"billid\":2,") && s.contains("\"billid\":17108,"));
	}

	@Test
	public void testSearchRequest() throws Throwable {
		String s = Out.of(() -> TestSearchRequest.main(new String[0]));
		assertTrue(s, s.contains("distribute results: {\"success\":true,\"metaKey\":\"测试key\",\"billid\":1}"));
		JSONObject doc = search("{q:\"metaKey:测试key AND content:测试conent\"}").getJSONArray("docs").getJSONObject(0);
		assertEquals("测试doc", doc.getString("@__BILLDOC"));
		assertEquals("NO_1", doc.getString("billno"));
		assertEquals("1=1", doc.getString("sql"));
	}

	/** TestSearchSOASyn's invoker: a viewer's bill and a query through the search dispatch. */
	@Test
	public void testViewerIndexerInvoker2() {
		MBillContext ctx = TestContext.login();
		try {
			BillDocument doc = new BillDocument(ctx.getEnv(), ctx.getMetaTable("TEST"));
			doc.setBillID(17108);
			MBillDoc.loadObject(ctx, doc);
			TestBillViewerIndexerInvoker2 invoker = new TestBillViewerIndexerInvoker2();
			invoker.invokeAddIndex(new BillViewer(App.getGlobalViewerMgr(), doc), true);
			JSONObject a = JSONObject.fromObject(invoker.invokeSearchIndex(ctx.getEnv(),
					new Object[] { "{\"q\":\"metaKey:TEST AND billid:17108\"}", "#" }, true));
			JSONObject hit = a.getJSONArray("docs").getJSONObject(0);
			assertEquals("同步检索", hit.getString("NAME"));
			assertEquals("T17108", hit.getString("billno"));
		} finally {
			ctx.close();
		}
	}

	/** A page starts at the row currpage; a query that doesn't parse fails. */
	@Test
	public void testQueryRules() {
		SearchIndex index = SearchIndex.of(ENV);
		for (int i = 1; i <= 5; i++) {
			// Five entries with IDs 1 to 5 under metaKey PageTest; the query below keeps to this
			// metaKey so other tests' entries don't count.
			index.add("PageTest", i, Collections.singletonMap("NAME", "page " + i));
		}
		// Five hits at pagesize 2 give pageCount 3; currpage 4 skips four of the five hits, so one
		// doc is returned.
		JSONObject a = JSONObject.fromObject(index.search("{q:\"*:* AND metaKey:PageTest\",pagesize:2,currpage:4}"));
		assertEquals(5, a.getInt("totalHit"));
		assertEquals(3, a.getInt("pageCount"));
		assertEquals(1, a.getJSONArray("docs").size());
		// "NAME:(" is unbalanced; the reply reports success false and carries no docs instead of
		// throwing.
		a = JSONObject.fromObject(index.search("{q:\"NAME:(\"}"));
		assertFalse(a.getBoolean("success"));
		assertFalse(a.containsKey("docs"));
	}
}
