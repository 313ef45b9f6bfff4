/*
 * Drives a bill through a DevBillViewer without a login. It builds an Env with a fixed session ID
 * and installs a new MBillContext as the current context. It then loads the Test table for BillID
 * -1, shows the form, evaluates an expression, sets the TEST field and saves. In finally the
 * current context is cleared and the context and viewer are closed.
 */
package test.api;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaTable;
import com.bokesoft.myerp.common.ContextUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.intf.Factories;
import com.bokesoft.myerp.common.intf.IBillDocument;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.io.CloseUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.ui.IBillViewer;
import com.bokesoft.myerp.core.BillMidLib;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.web.billui.DevBillViewer;
import com.bokesoft.myerp.mid.web.util.WebContext;

import org.junit.Test;

@Deprecated
public class TestDevVAO {
	/**
	 * Exits with status 1 after printing any failure, otherwise with 0.
	 */
	public static void main(String[] args) throws Throwable {
		try {
			TestDevVAO t = new TestDevVAO();
			t.testRun();
		} catch (Throwable e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}
	
	/**
	 * 测试所操作的表元素的key。
	 */
	static String metaKey = "Test";
	
	@Test
	public void testRun() throws Throwable {
		IContext context = null;
		IBillViewer vao = null;
		try {
			// 程序-业务调用:start
			WebContext.init(); 
			Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
			// The session ID joins three parts with '|': 12345, the DSN and 1; for DSN "erp" that
			// is 12345|erp|1.
			env.setDSNSessionID("12345" + "|" + env.getDSN() + "|" + "1");
			// Assigns context and makes it current in one step; finally resets the current context
			// to null before closing it.
			ContextUtil.set(context = new MBillContext(env)); 
			
			// 获取元模型
			BillMetaData metaData = context.getBillMetaData();
			
			BillMetaTable mTable1 = metaData.MetaTables.Item(metaKey);
			BillMetaLinkedTable metaTable = mTable1.getLinkedTable();
			
			IBillDocument dao = Factories.createBillDocument(new Object[] {
					new Class<?>[] { Env.class, BillMetaLinkedTable.class },
					new Object[] { env, metaTable } 
			});
			
			vao = new DevBillViewer((BillDocument) dao);
			
			// 使用BillViewer界面程序来加载模版、数据、监听事件以及对模似事件的响应
			int nID = -1;	
			dao.setTableFilter(0, "BillID=" + nID);
			
			// Load and save run with the viewer's Env, not the local env variable.
			BillMidLib.MBillContext_MidSubOperation(
					(BillDocument) dao,
					"LoadObject",
					vao.getEnv()
			);
			
			// The form is loaded and shown before any value is set or error read from it.
			vao.loadForm(false,false);
			vao.show(false, false);
			
			System.out.println(vao.evaluateUIExp("1+1"));
			
			vao.setValue("TEST", "123456");
			// Prints the viewer's first error, passing -1, after TEST has been set.
			System.err.println("errortip:" + vao.getFirstError(-1));
			BillMidLib.MBillContext_MidSubOperation(
					(BillDocument) dao,
					"SaveObject",
					vao.getEnv()
			);
			
			// 程序-业务调用:end
			
			context.setComplete();
			
		} finally {
			ContextUtil.set(null); 
			CloseUtil.close(context);
			CloseUtil.close(vao);
		}
	}

}
