/*
 * Portal login center: requests without an Env get a guest Env instead of a redirect, and
 * over-session errors are only logged. login just copies the corp ID into the current Env and
 * returns null.
 */
package test.cloud;

import com.bokesoft.myerp.common.ContextUtil;
import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.ILoginCenter;
import com.bokesoft.myerp.common.intf.ILoginInfo;
import com.bokesoft.myerp.common.intf.IntfType;
import com.bokesoft.myerp.common.midproxy.DevEnv;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.mid.web.util.WebContext;

/**
 * 门户登录，未登录时以游客身份初始化Env
 */
public class TestLoginCenterPortal extends TestLoginCenterLocal implements ILoginCenter {

	protected boolean toLoginPage(IContext context, int errCode) {
		if (context != null) {
			Env env = context.getEnv();
			// Only when no Env exists: a blank DevEnv is set first, then WebContext.initGuestEnv
			// fills it from the SID and default DSN.
			if (env == null) {
				String SID = ContextUtil.getDSNSessionID(context);
				String DSN = EnvUtil.getDefaultDSN();
				context.setEnv(new DevEnv());
				WebContext.initGuestEnv(context, SID, DSN);
				env = context.getEnv();
			}
		}
		// Returns true in every case, including a null context.
		return true;
	}

	protected void throwOverSessionError(IContext context, int errCode) {
		if (context != null) {
			// Logs the current Env instead of throwing.
			DebugUtil.error("游客登录:" + context.getEnv());
		}
	}
	
	@Override
	public IntfType login(IContext context, ILoginInfo loginInfo) throws Throwable {
		Env env = context.getEnv();
		// Only the corp ID is taken from loginInfo; no operator check is made.
		env.setCorpID(loginInfo.getCorpID());
		return null;
	}

}
