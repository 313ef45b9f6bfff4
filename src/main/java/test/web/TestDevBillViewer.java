/*
 * Builds a guest web environment by hand and drives a DevBillViewer without a GUI. init creates an
 * Env and a request context, makes that context current and turns off session use, debugging,
 * monitoring and two designer/startup flags. test must run after init: it opens an empty bill,
 * rewrites field TEST through a UI expression, prints the field and exits.
 */
package test.web;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.common.DataConstant;
import com.bokesoft.myerp.common.DateUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.ui.IBillViewer;
import com.bokesoft.myerp.common.ui.JCentererDialog;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.web.billui.DevBillViewer;
import com.bokesoft.myerp.mid.web.util.WebContext;

/**
 * 以非GUI的形式测试Web版的BillViewer环境是否正常
 * 
 */
@Deprecated
public class TestDevBillViewer {
	public static void main(String[] args) throws Throwable {
		TestDevBillViewer t = new TestDevBillViewer();
		t.init();
		t.test();
	}

	static String metaKey = "Test";

	private void init() throws Throwable {
		Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
		env.setOperatorID(1);
		env.setRoleID(1);
		env.setCorpID(999);
		// The context ID is the current time to the second, so two runs started within the same
		// second get the same ID.
		env.setContextID(DateUtil.getCurrTimeStr("yyMMddHHmmss"));

		WebContext.init();

		JCentererDialog.setViewerMgr(null);

		IContext context = null;
		try {
			context = WebContext.getRequestContext(env);
			context.setAttribute("noAlert", true);
		} catch (Throwable ex) {
			// Any failure getting the request context is passed through BKException.dealEx and
			// rethrown, which stops init before the context is made current.
			throw BKException.dealEx(ex);
		}
		WebContext.setContext(context);
		WebContext.initGuestEnv(context, null);

		DataConstant.USESESSION = false;
		DataConstant.ISDEBUG = false;
		DataConstant.SHOWMONITOR = false;//直接停止这个功能
		DataConstant.isNewDesigner = false; // 临时设置
		DataConstant.STARTWITHAPP = false; //临时设置
	}

	private void test() throws Throwable {
		try {
			Env env = App.getGlobalEnv();

			BillDocument dao = new BillDocument(env, App.getMetaTable(metaKey));
			IBillViewer vao = new DevBillViewer(dao);

			// 1=2 matches no rows, so showBill opens an empty bill instead of loading data.
			dao.setTableFilter(0, "1=2");
			vao.showBill(false, false);

			vao.setValue("TEST", Math.random());
			// The expression writes TEST back from its own value combined with {ABCDE}; the
			// println shows what the expression produced from the random number stored above.
			vao.evaluateUIExp("SetValue(TEST,Value(TEST)&{ABCDE})");

			System.out.println(vao.getValue("TEST"));
			vao.close();
		} finally {
			// System.exit runs whether or not the steps above threw, so the JVM ends even if other
			// threads are still alive.
			System.exit(0);
		}
	}
}
