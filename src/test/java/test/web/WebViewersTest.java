package test.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.junit.Test;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import test.Out;
import test.UtilTest;
import test.search.TestSearchSOASyn;
import test.search.TestVAO2JSON;
import test.ui.Fork;

/** The web viewers: DevBillViewer, WebBillViewerMgr's viewers, their JSON and HTML, the UI commands. */
public class WebViewersTest {
	private static Object sql(String sql, Object... paras) {
		MBillContext c = new MBillContext(EnvUtil.createEnv(EnvUtil.getDefaultDSN()));
		try {
			if (sql.startsWith("select")) {
				BKRowSet r = c.getPrepareResultSet(sql, paras);
				r.bkFirst();
				return r.bkGetInt(1);
			}
			c.getDBM().executePrepareUpdate(sql, paras);
			c.setComplete();
			return null;
		} finally {
			c.close();
		}
	}

	/** TestDevVAO and TestVAO (Factories' viewer of WebBillViewerMgr) each save a new Test bill with TEST=123456. */
	@Test
	public void vaoSaves() throws Throwable {
		String count = "select count(*) from SCM_TESTHEAD where TEST=?";
		int before = (Integer) sql(count, "123456");
		assertTrue(Out.of(() -> {
			new test.api.TestDevVAO().testRun();
			new test.api.TestVAO().testRun();
		}).startsWith("2.0\n2.0"));
		assertEquals(before + 2, sql(count, "123456"));
	}

	/** TestDevBillViewer and TestWebBillViewer2 (the viewer is found in WebBillViewerContainer) end in System.exit. */
	@Test
	public void windowlessViewers() throws Exception {
		assertTrue(Fork.run("devbillviewer", TestDevBillViewer.class)[0].matches("0\\.\\d+ABCDE\n"));
		assertTrue(Fork.run("webbillviewer2", TestWebBillViewer2.class)[0].matches("0\\.\\d+ABCDE\n"));
	}

	@Test
	public void vao2Json() throws Exception {
		String[] s = Fork.run("vao2json", TestVAO2JSON.class);
		assertTrue(s[0], s[0].startsWith("1710801\n17108\n检索明细\n\n"));
		assertTrue(s[1], s[1].contains("<td id=\"Name\">同步检索</td>") && s[1].contains("<td>1</td><td>1710801</td>"));
	}

	@Test
	public void searchThroughTheViewer() throws Exception {
		String s = Fork.run("searchsoasyn", TestSearchSOASyn.class)[0];
		assertTrue(s, s.contains("检索明细") && s.contains("\"totalHit\":1") && s.contains("\"billid\":17108"));
	}

	/**
	 * The creator's threads make 4000 distinct viewers (their JSON written, each active in its context), then stop;
	 * on a new database each run, whose first users start at once. Only a few of the threads run at once.
	 */
	@Test
	public void largerMemory() throws Exception {
		String s = Fork.run(Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "largermemory").toFile(), 180, LargerMemoryMain.class.getName())[0];
		assertTrue(s.contains("+3999\n") && !s.contains("+4000"));
		assertTrue(s, Integer.parseInt(s.substring(s.indexOf("PEAK ") + 5).trim()) < 50 + 2 * Runtime.getRuntime().availableProcessors());
	}

	@Test
	public void portalFormLayout() throws Throwable {
		sql("insert into SCM_TESTHEAD (BILLNO, BILLID, NAME) values (?, ?, ?)", "P495400", 495400, "门户");
		try {
			String s = Out.of(() -> PortalFormLayoutTest.main(new String[0]));
			assertTrue(s, s.startsWith("<div class=\"portal\">") && s.contains("<td id=\"BillNo\">P495400</td>"));
		} finally {
			sql("delete from SCM_TESTHEAD where BILLID=?", 495400);
		}
	}

	private static HttpURLConnection ui(String base, String json, String cookies) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + URLEncoder.encode(json, "UTF-8")).openConnection();
		if (cookies != null) {
			c.setRequestProperty("Cookie", cookies);
		}
		return c;
	}

	/**
	 * Through WebFilter, TestUICommand opens bill 17108 and sets its Name; the client lives in the
	 * HTTP session (TestWebBillViewerProvider): with the client's SID cookie alone it is not found.
	 */
	@Test
	public void uiCommandsInTheSession() throws Exception {
		System.setProperty("server.web.port", "0");
		String base = "http://127.0.0.1:" + UtilTest.initEmbededTomcat() + SharedBundle.getProperties("server.web.context") + "/ui?json=";
		HttpURLConnection c = ui(base, "{cmd:'open',key:'Test',billID:17108,html:true}", null);
		String cookies = c.getHeaderFields().get("Set-Cookie").stream().map(x -> x.split(";")[0]).collect(Collectors.joining("; "));
		JSONObject form = JSONArray.fromObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(0);
		assertEquals("form", form.getString("cmd"));
		assertEquals("同步检索", form.getJSONObject("values").getString("Name"));
		assertTrue(form.getString("html").contains("检索明细") && form.getJSONObject("meta").getString("key").equals("Test"));
		String set = "{cmd:'setValue',key:'Name',value:'改名',viewID:'" + form.getString("viewID") + "',contextID:'"
				+ form.getString("contextID") + "'}";
		c = ui(base, set, cookies);
		JSONObject values = JSONArray.fromObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(0);
		assertEquals("values", values.getString("cmd"));
		assertEquals("改名", values.getJSONObject("values").getString("Name"));
		assertEquals(403, ui(base, set, cookies.replaceAll("JSESSIONID=[^;]*;? ?", "")).getResponseCode());
	}
}
