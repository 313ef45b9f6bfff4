/*
 * Tests synchronous indexing and search of one bill through a bill viewer. test loads the bill
 * into a document and renders it in the viewer. It prints the viewer as HTML, then prints the
 * display value of every cell of grid 0 that is not fixed. Next it indexes the viewer and queries
 * the index by meta key with TestBillViewerIndexerInvoker2. In every case the process sleeps three
 * seconds and exits.
 */
package test.search;

import com.bokesoft.myerp.billform.grid2.BillFormGrid2;
import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.intf.IBillViewerIndexerInvoker;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.core.BillMidLib;
import com.bokesoft.myerp.mid.web.billui.BillViewer2HTML;
import com.bokesoft.myerp.mid.web.billui.BillViewer2Json;
import com.bokesoft.myerp.mid.web.billui.IBillViewer2JsonImpl;

import java.util.ArrayList;

import test.TestContext;

public class TestSearchSOASyn {
	public static void main(String[] args) throws Throwable {

		IContext context = TestContext.login();
		Env env = context.getEnv();
		env.setContextID("12345");
		env.setCorpID(999);
		TestSearchSOASyn t = new TestSearchSOASyn();
		t.test(context);

	}
	
	
	/**
	 * The bill ID and meta key drive both the load filter and the later search query.
	 */
	public static int billid = 17108;
	public static String metaTableKey = "TEST";
	
	private void test(IContext context) throws Throwable{
		try{
			Env env = context.getEnv();
			BillDocument dao = new BillDocument(env, context.getMetaTable(metaTableKey));
			BillViewer vao = new BillViewer(App.getGlobalViewerMgr(), dao);
			dao.setTableFilter(0, "BillID=" + billid);
			dao.setBillID(billid);
			// Fills dao through the mid-tier "LoadObject" sub operation before the viewer shows
			// it.
			BillMidLib.MBillContext_MidSubOperation(dao, "LoadObject", env);

		
			
			// The grid is read only after showBill, show and gridRefresh, so its row and column
			// counts come from the displayed bill.
			vao.showBill(false, false);
			vao.show(false, false);
			vao.getBillUIForm().gridRefresh(true, true);
			System.err.println("BillViewer2HTML输出结果：");
			System.err.println(BillViewer2HTML.billViewer2HTML(vao,true));

			ArrayList list = new ArrayList();
			IBillViewer2JsonImpl vao2json = (IBillViewer2JsonImpl) BillViewer2Json.createImpl(context);
			int gridIndex = 0;
			BillFormGrid2 grid2 = vao.getBillForm().getGrid(gridIndex);
			int rowCount = grid2.getRowCount();
			int colCount = grid2.getColumnCount();
			int rowIndex = 0, colIndex = 0;
			// Starts after the fixed rows and columns, so only the remaining cells are printed.
			for (rowIndex = grid2.getFixedRowCount(); rowIndex < rowCount; rowIndex++) {
				for (colIndex = grid2.getFixedColumnCount(); colIndex < colCount; colIndex++) {
					System.out.println(vao2json.getCellDisplayValue(vao, gridIndex, rowIndex, colIndex, list));
				}
			}
			
			
			IBillViewerIndexerInvoker tbvii = new  TestBillViewerIndexerInvoker2();
			// 创建索引，这些调用是同步的
			
			System.out.println("billviewer 创建同步索引...");
			tbvii.invokeAddIndex(vao, true);
			
			Object[] paras = new Object[2];
			// Builds the query JSON {"q":"metaKey:TEST"} from metaTableKey. "#" is passed as the
			// second parameter.
			paras[0] = "{\"q\":\"metaKey:" + metaTableKey + "\"}";
			paras[1] = "#";			
			// 同步查询索引
			System.out.println("billviewer 同步索引查询..." + paras[0]);
			
			String results = tbvii.invokeSearchIndex(env, paras, true);

			System.out.println(results);
		}catch (Throwable e) {
			e.printStackTrace();
		} finally {
			
			
			// 退出
			Thread.sleep(3000);
			// Exit runs in finally, so the JVM ends after a success or after a failure printed by
			// the catch.
			System.exit(0);
		}
		
	}


}
