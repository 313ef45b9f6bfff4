/*
 * Runs main in a forked JVM and checks the lines it prints. main points the HTTP proxy at an
 * embedded Tomcat and runs the request and distribute jobs. It then calls register and cloud
 * methods through the maintenance dispatch and prints their results. main ends in System.exit(0).
 */
package test.cloud;

import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillDocumentArray;
import com.bokesoft.myerp.billui.BillUIHelp;
import com.bokesoft.myerp.common.ByteUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.core.BKMSysBase;

import test.UtilTest;
import test.api.TestRequest;
import test.ui.Fork;

/**
 * TestRequest and TestDistribute over HTTP to the web server (port 8080, the configured distribute server; the proxy
 * stands in for 192.168.1.16), and TestDistributeDispatch's cloud and register methods through the maintenance
 * dispatch (CloudMapTest pushes a DU_SALE_AUDIT's selected rows to a saved DU_PREPAYKILLB), in a JVM of its own.
 */
public class DistributeTest {
	/**
	 * Sends one request to the maintenance dispatch and returns its value. Each parameter goes in
	 * at its own index, and a return object is asked for before sending.
	 */
	private static Object call(Env env, String cls, String method, Object... paras) {
		Request r = new Request(cls, method, "yigo.soa.mc.MaintenanceSOADispatch", env, false) {
		};
		for (int i = 0; i < paras.length; i++) {
			r.addPara(i, paras[i]);
		}
		r.addReturnObject();
		r.request();
		return r.getReturnValue();
	}

	public static void main(String[] args) throws Throwable {
		System.setProperty("server.web.port", "8080");
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The proxy port is the one the embedded Tomcat returns, so HTTP requests go through it.
		System.setProperty("http.proxyPort", "" + UtilTest.initEmbededTomcat());
		new TestRequest().testRun();
		new TestDistribute().testRun();
		Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
		System.out.println(call(env, "register", "GetProperty", "dev", "server.diskCache.overTime"));
		// GetAllProperty answers with serialized Properties bytes. A TreeMap sorts the keys so
		// they print in a stable order.
		System.out.println(new java.util.TreeMap<Object, Object>((Properties) ByteUtil.toObject((byte[]) call(env, "register", "GetAllProperty", "dev"))));
		String xml = new BillDocument(env, App.getMetaTable("Test")).saveToStr();
		BillDocument back = new BillDocument(env);
		// CloudExpTest applies the formula to the Test document's XML and answers with XML, which
		// gives BillNo C-1 here.
		back.loadFromStr(BillUIHelp.getBillMetaData(), (String) call(env, "cloud", "CloudExpTest", "SetValue({BillNo},{C-1})", xml));
		System.out.println("BillNo " + back.GetFieldValueByKey("BillNo"));
		String pushed = "select * from DU_PREPAYKILLB_D where MATERIAL in ('P1', 'P2')";
		// Matching rows are counted before and after the push; two materials should give "pushed
		// 2".
		int before = BKMSysBase.SysDBQuery_DBQuery(pushed, true, env).bkSize();
		BillDocument audit = new BillDocument(env, App.getMetaTable("DU_SALE_AUDIT"));
		audit.reset();
		// The head row is inserted before the detail rows that are pushed.
		audit.getRst(1).bkInsertRow();
		for (String m : new String[] { "P1", "P2" }) {
			audit.getRst(2).bkInsertRow();
			audit.getRst(2).bkUpdateObject("MATERIAL", m);
			audit.getRst(2).bkUpdateObject("QTY", 2);
		}
		BillDocumentArray docs = new BillDocumentArray(env);
		docs.Add(audit);
		call(env, "cloud", "CloudMapTest", "", docs.saveToStr(), 0, "DU_SALE_AUDIT_DC_PrePayKillB_Edge");
		System.out.println("pushed " + (BKMSysBase.SysDBQuery_DBQuery(pushed, true, env).bkSize() - before));
		System.exit(0);
	}

	@Test
	public void distribute() throws Exception {
		// r[0] is the text searched, and the failure message joins both entries.
		String[] r = Fork.run("distribute", DistributeTest.class);
		assertTrue(r[0] + r[1], r[0].contains("server.db.dev.url=jdbc:derby:db/dev;create=true\nhello:test12345\n60\n")
				&& r[0].contains("server.db.dev.driver=org.apache.derby.jdbc.EmbeddedDriver")
				&& r[0].contains("server.diskCache.overTime=60") && r[0].contains("BillNo C-1\npushed 2\n"));
	}
}
