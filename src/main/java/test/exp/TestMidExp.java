/*
 * Drives the middle-tier expression engine through a logged-in context. It binds a document built
 * from the Login meta table, evaluates two prepared-SQL expressions, registers a custom action,
 * and then adds one function on this context and one through the static MBillFormula entry. The
 * names test1 and test2 are evaluated before and after each registration and again after a null
 * registration. The context is closed in finally.
 */
package test.exp;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.io.CloseUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.dev.mid.AbstractCustomContextAction;
import com.bokesoft.myerp.dev.mid.MidContext;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.BillMidLib.MBillFormula;
import com.bokesoft.myerp.mid.IMidFunction;

import org.junit.Test;

import test.TestContext;

public class TestMidExp {
	@SuppressWarnings("deprecation")
	public static void main(String[] args) {

		TestMidExp t = new TestMidExp();
		t.test();
		System.exit(0);
	}

	@Test
	public void test() {

		IContext ctx = TestContext.login();
		try {
			Env env = ctx.getEnv();
			BillDocument doc = new BillDocument(env, ctx
					.getMetaTable("Login"));

			// The cast requires login to return an MBillContext, and the document is set before
			// any evaluate call.
			MBillContext mc = (MBillContext) ctx;
			mc.setBillDoc(doc);

			Object o = null;
			o = ctx.evaluate("DBSQLPreGetValue(DBSQLPre({update GP_OPERATOR set ID=? where ID=?},1,1))", "DBSQLPreGetValue");
			System.out.println(o);

			o = ctx.evaluate("DBSQLPreGetValue(DBSQLPre({select * from GP_OPERATOR where ID>?},1),{NAME,CODE},true,{;})", "DBSQLPreGetValue");
			System.out.println(o);

			AbstractCustomContextAction action = new TestMidAction();
			action.setMidContext(new MidContext(mc));

			// Keyed by the same fully qualified name that the next expression calls; with
			// arguments hello and ' world', the method returns 'TestMidAction say:hello world'.
			mc.getMidDynamicClsInstance().put("test.exp.TestMidAction", action);
			System.err.println(mc.getMidExp().evaluate("test.exp.TestMidAction.a({hello},{ world})","test.exp.TestMidAction.a"));
			mc.registerMidFunction(new IMidFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public String[] getNames() {
					return new String[] { "test1" };
				}

				@Override
				public Object eval(MBillContext mc, String name, Object[] paras)
						throws Throwable {
					// The name is matched ignoring case; test1(1,2) yields 1+2 = 3, and any other
					// name routed here yields true.
					if ("test1".equalsIgnoreCase(name)) {
						return VarUtil.toInt(paras[0]) + VarUtil.toInt(paras[1]);
					}
					return true;
				}
			});
			System.err.println(mc.getMidExp().evaluate("test1(1,2)", "test1"));
			// Evaluated before test2 is registered anywhere, so it can be compared with the later
			// calls.
			System.err.println(mc.getMidExp().evaluate("test2(3,4)", "test2"));

			
			MBillFormula.registerFunction(new IMidFunction() {
				private static final long serialVersionUID = 1L;

				@Override
				public String[] getNames() {
					return new String[] { "test2" };
				}

				@Override
				public Object eval(MBillContext mc, String name, Object[] paras)
						throws Throwable {
					if ("test2".equalsIgnoreCase(name)) {
						return VarUtil.toInt(paras[0]) + VarUtil.toInt(paras[1]);
					}
					return true;
				}
			});
			System.err.println(mc.getMidExp().evaluate("test1(5,6)", "test1"));
			System.err.println(mc.getMidExp().evaluate("test2(7,8)", "test2"));
			
			// After null is passed to the per-context registration, both names are evaluated again
			// to show how each now resolves.
			mc.registerMidFunction( null);
			System.err.println(mc.getMidExp().evaluate("test1(9,10)", "test1"));
			System.err.println(mc.getMidExp().evaluate("test2(11,12)", "test2"));
			
		} catch (Throwable ex) {
			// dealEx's result is thrown from a method with no throws clause, so it must be an
			// unchecked type.
			throw BKException.dealEx(ex);
		} finally {
			CloseUtil.close(ctx);
		}
	}
}
