/*
 * Launches the MDI client over HTTP transport. Server and service come from the shared bundle
 * unless the first two arguments override them, and arguments three to five set the config, invoke
 * and DBCP bundle property names. The values go into the global Env, Request is pointed at a
 * factory that makes HttpRequestImpl objects, and the window is built with a MDIMainObjectTest
 * that becomes App's viewer manager before the application runs. Any failure is printed and main
 * returns.
 */
package test.ui;

import com.bokesoft.myerp.applite.MDIMain;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.HttpRequestImpl;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.RequestFactory;
import com.bokesoft.myerp.common.midproxy.RequestImpl;
import com.bokesoft.myerp.common.midproxy.RequestType;
import com.bokesoft.myerp.core.App;

public class MDIMain4Http extends MDIMain {
	private static final long serialVersionUID = 1L;
	public static void main(String[] args) {
		try {
			String server = SharedBundle.getAppServer();
			// Missing or empty arguments keep the bundle defaults; for example, args {"", "svc"}
			// keeps the bundle server and uses "svc" as the service.
			if (args.length > 0 && !StringUtil.isEmpty(args[0])) server = args[0];
			String service = SharedBundle.getAppService();
			if (args.length > 1 && !StringUtil.isEmpty(args[1])) service = args[1];

      if (args.length > 2 && !StringUtil.isEmpty(args[2])) System.setProperty("YIGO.CONFIG_BUNDLE_NAME", args[2]);
      if (args.length > 3 && !StringUtil.isEmpty(args[3])) System.setProperty("YIGO.INVOKE_BUNDLE_NAME", args[3]);
      if (args.length > 4 && !StringUtil.isEmpty(args[4])) System.setProperty("YIGO.DBCP_BUNDLE_NAME", args[4]);

      Env.setGServer(server);
			Env.setGService(service);
			
			// Request type and factory are static, so they are set here before the client starts
			// making requests.
			Request.TYPE = RequestType.HTTP;
			Request.FACTORY = new RequestFactory(){
				public RequestImpl createImpl() {
					return new HttpRequestImpl();
				}
			};
			
			MDIMain4Http myerp = new MDIMain4Http();
			// The main object gets its server and service before App registers it as the viewer
			// manager.
			myerp.mdiMainObj = new MDIMainObjectTest(myerp);
			myerp.mdiMainObj.APP_SERVER = server;
			myerp.mdiMainObj.APP_SERVICE = service;
			App.setViewerMgr(myerp.mdiMainObj);
			myerp.runAsApplication("HTTP-1.6");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Private, so instances are only created by main.
	 */
	private MDIMain4Http() {
	}
}
