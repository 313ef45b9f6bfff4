package test.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Each desktop client logs in, saves a Test bill and reads it back through its server (BIO, RMI, HTTP), each
 * in a JVM and folder of its own, so every call crosses the process (the client opens no database); TestMidDispatch
 * reaches the ERA stand-in through the BIO server.
 */
public class RemoteClientsTest {
	private static Process server(String name, String main, int port) throws Exception {
		File dir = new File(name).getAbsoluteFile(), out = new File(dir, "out.txt");
		Process p = Fork.java(dir, Fork.CP, "-Dserver.web.port=" + port, "test.start." + main, "" + port)
				.redirectErrorStream(true).redirectOutput(out).start();
		for (int i = 0; i < 600 && !(out.exists() && Files.readString(out.toPath()).contains("on port")); i++) {
			Thread.sleep(100);
		}
		return p;
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void remoteClients() throws Exception {
		int rmi = freePort(), web = freePort();
		String[][] runs = { { "BIO", "StartBIOServer", "8089", "localhost:8089" },
				{ "RMI", "StartRMIServer", "" + rmi, "rmi://localhost:" + rmi },
				{ "Http", "StartWebServer", "" + web, "http://localhost:" + web + "/yigo" } };
		for (String[] r : runs) {
			Process p = server("remote-server-" + r[0], r[1], Integer.parseInt(r[2]));
			try {
				String out = DesktopDriver.fork("remote-client-" + r[0], "-Ddesktop.args=" + r[3] + ",yigo", "main:test.ui.MDIMain4" + r[0],
						"click:登录", "menu:Test", "click:New", "set:BillNo=F-" + r[0], "click:Save", "wait:Save: OK",
						"query:select count(*) from SCM_TESTHEAD where BILLNO = 'F-" + r[0] + "'");
				assertTrue(out, out.contains("QUERY 1\nDONE"));
				assertFalse(new File("remote-client-" + r[0], "db").exists());
				if (r[0].equals("BIO")) {
					String[] md = Fork.run("middispatch", TestMidDispatch.class);
					assertTrue(md[0] + md[1], md[0].contains("Operator 操作员") && md[1].contains("return:true"));
				}
			} finally {
				p.destroy();
				p.waitFor();
			}
		}
	}
}
