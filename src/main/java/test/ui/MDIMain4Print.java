/*
 * Runs the MDI client locally with the default request type instead of a remote transport. It
 * initialises the web filter, turns on debug mode without sessions, and fills the global Env with
 * the default DSN, the database type and fixed role, operator and session ids. A MDIMainObjectTest
 * subclass answers the id-related parameters from that Env and leaves the rest to the applet. It
 * is set to load a login UI without showing it and to open the TESTVIEW template before it is
 * registered and run.
 */
package test.ui;

import com.bokesoft.myerp.applite.MDIMain;
import com.bokesoft.myerp.common.DataConstant;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.RequestType;
import com.bokesoft.myerp.common.ui.JCentererDialog;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.mid.web.util.WebFilter;

public class MDIMain4Print extends MDIMain {
	private static final long serialVersionUID = 1L;
	public static void main(String[] args) {
		Request.TYPE = RequestType.DEFAULT;
	  WebFilter.init();
	  JCentererDialog.setViewerMgr(null);
		DataConstant.STARTWITHAPP = true;
		DataConstant.USESESSION = false;
		DataConstant.ISDEBUG = true;
		Env devEnv = App.getGlobalEnv();
		devEnv.setDSN(EnvUtil.getDefaultDSN());
		devEnv.setDBType(EnvUtil.getDefaultDBType());
		devEnv.setEnvValue("RoleID", 1);
		devEnv.setEnvValue("OperatorID", 1);
		devEnv.setEnvValue("SessionID", 1);
		// The value joins a fixed prefix, the DSN and the session id with "|".
		devEnv.setEnvValue("DSNSessionID", "123456|" + devEnv.getDSN() + "|" + devEnv.getSessionID());
		MDIMain4Print myerp = new MDIMain4Print();
		myerp.mdiMainObj = new MDIMainObjectTest(myerp) {
			// Keys are matched without regard to case, and only the five ids are served from the
			// Env.
			public String getAppletPara(String key) {
				try {
					if ("CORPID".equalsIgnoreCase(key)) return String.valueOf(devEnv.getCorpID());
          if ("ROLEID".equalsIgnoreCase(key)) return String.valueOf(devEnv.getRoleID());
          if ("OPERATORID".equalsIgnoreCase(key)) return String.valueOf(devEnv.getOperatorID());
          if ("SESSIONID".equalsIgnoreCase(key)) return String.valueOf(devEnv.getSessionID());
          if ("DSNSESSIONID".equalsIgnoreCase(key)) return String.valueOf(devEnv.getDSNSessionID());
          // Any other key falls through to the applet's own parameters.
          return applet.getParameter(key);
				}catch (Throwable ex) {
					// Any failure, including one from the applet lookup, returns null instead of
					// propagating.
					return null;
				}
			}
    };
  	// The login UI is loaded but not shown, because the Env above already supplies the ids.
  	myerp.mdiMainObj.LOADLOGINUI = true;
		myerp.mdiMainObj.SHOWLOGINUI = false;
    myerp.mdiMainObj.CURR_TMPISNEW = true;
    myerp.mdiMainObj.CURR_TBLKEY = "TESTVIEW";
    myerp.mdiMainObj.CURR_TMPKEY = "TESTVIEW";
    // DSN and database type are copied from the Env set up above, so the main object and the Env
    // stay consistent.
    myerp.mdiMainObj.CURR_DSN = devEnv.getDSN();
    myerp.mdiMainObj.CURR_DBTYPE = devEnv.getDBType();
    App.setViewerMgr(myerp.mdiMainObj);
    myerp.runAsApplication("WEB-1.6");
	}
	private MDIMain4Print() {
	}
}
