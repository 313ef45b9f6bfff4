/*
 * Checks three server-side features without a window. Menu XML is filtered by the role set on the
 * Env. A file written under server.path is served by an embedded Tomcat's image URL.
 * WebLoadMetaTest writes JSON metadata for TEST_PUTAWAY.
 */
package test.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.proxy.core.MidRfcMenuOpt;

import net.sf.json.JSONObject;
import test.UtilTest;

/** The menu by role (TestRfcMenuOptFactory/Adapter), TestImageFilter over HTTP, WebLoadMetaTest. */
public class MenuImageMetaTest {
	/** Role 2 has rights on Test, TESTVIEW and yifu only; role 1 has none set, so it sees the whole menu. */
	@Test
	public void menuOfTheRole() throws Throwable {
		Env env = UtilTest.getTestEnvNewDatabase();
		MBillContext context = new MBillContext(env);
		try {
			// The context was built on env, so changing the role on env changes the menu that the
			// next getAllMenu returns.
			env.setRoleID(2);
			String xml = MidRfcMenuOpt.getAllMenu(context);
			assertTrue(xml, xml.contains("key=\"Test\"") && xml.contains("key=\"TESTVIEW\"") && xml.contains("key=\"yifu\""));
			// No 报表 entry may appear at all for role 2, and neither may the Operator key.
			assertFalse(xml, xml.contains("key=\"Operator\"") || xml.contains("报表"));
			env.setRoleID(1);
			xml = MidRfcMenuOpt.getAllMenu(context);
			assertTrue(xml, xml.contains("key=\"Operator\"") && xml.contains("key=\"modelReport_two\""));
		} finally {
			// The context is closed even when an assertion fails.
			context.close();
		}
	}

	/** The image under server.path/DSN/dev/Images comes back through the web app's TestImageFilter. */
	@Test
	public void imageFilter() throws Exception {
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 };
		File f = new File(SharedBundle.getProperties("server.path"), "DSN/dev/Images/image.png");
		f.getParentFile().mkdirs();
		// The image file is written before Tomcat starts, and the request then names it only by
		// the path below Images.
		Files.write(f.toPath(), png);
		// Port 0 lets a free port be chosen. initEmbededTomcat returns the port used.
		System.setProperty("server.web.port", "0");
		int port = UtilTest.initEmbededTomcat();
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port
				+ SharedBundle.getProperties("server.web.context") + "/image?__path=image.png").openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("image/png", c.getContentType());
		// The body must equal the written bytes exactly, and the content type must be image/png.
		assertArrayEquals(png, c.getInputStream().readAllBytes());
	}

	@Test
	public void webLoadMeta() throws Throwable {
		WebLoadMetaTest.main(new String[0]);
		File f = new File(SharedBundle.getProperties("server.path"), "web/modal/TEST_PUTAWAY.json");
		JSONObject o = JSONObject.fromObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		assertEquals("上架单", o.getString("caption"));
		// Entry 1 of tables must be the detail table SCM_PUTAWAYDTL.
		assertEquals("SCM_PUTAWAYDTL", o.getJSONArray("tables").getJSONObject(1).getString("name"));
		assertTrue(o.getJSONArray("fields").toString().contains("\"key\":\"Qty\""));
	}
}
