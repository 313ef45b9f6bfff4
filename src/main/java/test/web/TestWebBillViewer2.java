/*
 * Builds a guest web environment by hand and drives a BillViewer held by the global viewer
 * manager. init creates an Env and a request context, makes that context current and turns off
 * session use, debugging and monitoring. test must follow init: it runs the New UI operation on an
 * empty bill and rewrites field TEST through a UI expression. It then finds the viewer again
 * through WebBillViewerContainer by client and view ID, prints the field from there and closes
 * both viewer references before exiting.
 */
package test.web;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.billui.IBillViewerMgr;
import com.bokesoft.myerp.common.DataConstant;
import com.bokesoft.myerp.common.DateUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.ui.IBillViewer;
import com.bokesoft.myerp.common.ui.JCentererDialog;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.web.billui.WebBillViewerContainer;
import com.bokesoft.myerp.mid.web.util.WebContext;

/**
 * 以非GUI的形式测试Web版的BillViewer环境是否正常
 * 
 */
@Deprecated
public class TestWebBillViewer2 {
	public static void main(String[] args) throws Throwable {
		TestWebBillViewer2 t = new TestWebBillViewer2();
		t.init();
		t.test();
	}

	static String metaKey = "Test";
	static String sUIOptKey = "New";

	private void init() throws Throwable {
		Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
		env.setOperatorID(1);
		env.setRoleID(1);
		env.setCorpID(999);
		// A second-resolution timestamp is used as the context ID, so runs started within the same
		// second share it.
		env.setContextID(DateUtil.getCurrTimeStr("yyMMddHHmmss"));

		WebContext.init();

		JCentererDialog.setViewerMgr(null);

		IContext context = null;
		try {
			context = WebContext.getRequestContext(env);
			context.setAttribute("noAlert", true);
		} catch (Throwable ex) {
			// Any failure getting the request context is passed through BKException.dealEx and
			// rethrown before the context is made current.
			throw BKException.dealEx(ex);
		}
		WebContext.setContext(context);
		WebContext.initGuestEnv(context, null);

		DataConstant.USESESSION = false;
		DataConstant.ISDEBUG = false;
		DataConstant.SHOWMONITOR = false;//直接停止这个功能
	}

	private void test() throws Throwable {
		try {
			Env env = App.getGlobalEnv();

			BillDocument dao = new BillDocument(env, App.getMetaTable(metaKey));
			IBillViewerMgr vaoMgr = App.getGlobalViewerMgr();
			// The global viewer manager is passed in here; findViewer below looks the viewer up by
			// the global Env's client ID and this viewer's view ID.
			IBillViewer vao = new BillViewer(vaoMgr, dao);

			// 1=2 matches no rows, so the New operation starts from an empty bill.
			dao.setTableFilter(0, "1=2");
			vao.doUIOpteration(sUIOptKey);

			vao.setValue("TEST", Math.random());
			// The expression writes TEST back from its own value combined with {ABCDE}; the value
			// printed below is read through the found viewer.
			vao.evaluateUIExp("SetValue(TEST,Value(TEST)&{ABCDE})");

			//通过WebBillViewerContainer可取到活动的ui
			IBillViewer newVao = WebBillViewerContainer.findViewer(env.getClientID(), vao.getViewID());
			System.out.println(newVao.getValue("TEST"));
			newVao.close();

			vao.close();
		} finally {
			// Exits whether or not the steps above threw.
			System.exit(0);
		}
	}
}
