/*
 * Runs the middle-tier expression sequence through a BillViewer instead. The document comes from
 * BillUIHelp's Login meta table, the viewer evaluates two prepared-SQL expressions, and a custom
 * UI action is registered. Extra functions are then added on this viewer and through the static
 * BillUIExp registry, with test1 and test2 evaluated after each step. The viewer is closed before
 * the context in finally.
 */
package test.exp;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billui.BillUIExp;
import com.bokesoft.myerp.billui.BillUIHelp;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.billui.function.IUIFunction;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.io.CloseUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.dev.ui.AbstractCustomViewerAction;
import com.bokesoft.myerp.dev.ui.Viewer;
import com.bokesoft.myerp.exception.BKException;

import org.junit.Test;

import test.TestContext;

public class TestUIExp {
	@SuppressWarnings("deprecation")
	public static void main(String[] args) {

		TestUIExp t = new TestUIExp();
		t.test();
		System.exit(0);
	}

	@Test
	public void test() {

		IContext ctx = TestContext.login();
		// Declared outside try so finally can close it; it is still null if the document or viewer
		// constructor throws.
		BillViewer vao = null;
		try {
			Env env = ctx.getEnv();
			BillDocument doc = new BillDocument(env, BillUIHelp.getMetaTable("Login"));
			vao = new BillViewer(App.getGlobalViewerMgr(), doc);

			Object o = null;
			o = vao.evaluate("DBSQLPreGetValue(DBSQLPre({update GP_OPERATOR set ID=? where ID=?},1,1))", "DBSQLPreGetValue");
			System.out.println(o);

			
			// Unlike the first query, this one lists only the NAME column.
			o = vao.evaluate("DBSQLPreGetValue(DBSQLPre({select * from GP_OPERATOR where ID>?},1),{NAME},true,{;})", "DBSQLPreGetValue");
			System.out.println(o);
			
			AbstractCustomViewerAction action = new TestUIAction();
			action.setViewer(new Viewer(vao));

			// Registered under the action's qualified class name, which matches the name inside
			// the evaluated expression.
			vao.getUIDynamicClsInstance().put("test.exp.TestUIAction", action);
			System.err.println(vao.getUIExp().evaluate("test.exp.TestUIAction.a({hello},{ world})","test.exp.TestAction.a"));
			vao.registerUIFunction(new IUIFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public String[] getNames() {
					return new String[] { "test1" };
				}

				@Override
				public Object eval(BillViewer ui, String name, Object[] paras)
						throws Throwable {
					// test1(1,2) yields 3, and any other name routed to this function yields true.
					if ("test1".equalsIgnoreCase(name)) {
						return VarUtil.toInt(paras[0]) + VarUtil.toInt(paras[1]);
					}
					return true;
				}
			});
			System.err.println(vao.getUIExp().evaluate("test1(1,2)", "test1"));
			System.err.println(vao.getUIExp().evaluate("test2(3,4)", "test2"));

			
			// This is a static registration, unlike registerUIFunction, which is called on this
			// viewer instance.
			BillUIExp.registerExFunction(new IUIFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public String[] getNames() {
					return new String[] { "test2" };
				}

				@Override
				public Object eval(BillViewer ui, String name, Object[] paras)
						throws Throwable {
					if ("test2".equalsIgnoreCase(name)) {
						return VarUtil.toInt(paras[0]) + VarUtil.toInt(paras[1]);
					}
					return true;
				}
			});
			System.err.println(vao.getUIExp().evaluate("test1(5,6)", "test1"));
			System.err.println(vao.getUIExp().evaluate("test2(7,8)", "test2"));
			
			// After null is passed, both names are evaluated again so the output shows how each
			// resolves.
			vao.registerUIFunction( null);
			System.err.println(vao.getUIExp().evaluate("test1(9,10)", "test1"));
			System.err.println(vao.getUIExp().evaluate("test2(11,12)", "test2"));
			
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		} finally {
			CloseUtil.close(vao);
			CloseUtil.close(ctx);
		}
	}
}
