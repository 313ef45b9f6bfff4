/*
 * Loads one bill into a DevBillViewer and prints its HTML rendering. It then prints the display
 * value of every cell of grid 0 that is not fixed, using the JSON converter. Any error is printed,
 * and in every case the process exits after three seconds.
 */
package test.search;

import com.bokesoft.myerp.billform.grid2.BillFormGrid2;
import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.core.BillMidLib;
import com.bokesoft.myerp.mid.web.billui.BillViewer2HTML;
import com.bokesoft.myerp.mid.web.billui.BillViewer2Json;
import com.bokesoft.myerp.mid.web.billui.DevBillViewer;
import com.bokesoft.myerp.mid.web.billui.IBillViewer2JsonImpl;

import java.util.ArrayList;

import test.TestContext;

public class TestVAO2JSON {
	public static void main(String[] args) throws Throwable {

		IContext context = TestContext.login();
		Env env = context.getEnv();
		env.setContextID("12345");
		env.setCorpID(999);
		TestVAO2JSON t = new TestVAO2JSON();
		t.test(context);

	}
	
	/**
	 * The bill ID and meta key used to build and filter the document below.
	 */
	public static int billid = 17108;
	public static String metaTableKey = "TEST";
	private void test(IContext context) throws Throwable{
		try{
			Env env = context.getEnv();
			BillDocument dao = new BillDocument(env, context.getMetaTable(metaTableKey));
			// DevBillViewer is built from the document alone, with no global viewer manager.
			BillViewer vao = new DevBillViewer(dao);
			dao.setTableFilter(0, "BillID=" + billid);
			dao.setBillID(billid);
			// The document is filled here, before the form is loaded and shown, so the viewer
			// displays this bill.
			BillMidLib.MBillContext_MidSubOperation(dao, "LoadObject", env);

			
			// 载入模板
			vao.loadForm(false, false);
			// 显示
			vao.show(false, false);
			// 刷新
			vao.gridRefresh(true, true);
		
			System.err.println("BillViewer2HTML输出结果：");
			System.err.println(BillViewer2HTML.billViewer2HTML(vao,true));

			ArrayList list = new ArrayList();
			// The factory result is cast to IBillViewer2JsonImpl to reach getCellDisplayValue.
			IBillViewer2JsonImpl vao2json = (IBillViewer2JsonImpl) BillViewer2Json.createImpl(context);
			int gridIndex = 0;
			BillFormGrid2 grid2 = vao.getBillForm().getGrid(gridIndex);
			int rowCount = grid2.getRowCount();
			int colCount = grid2.getColumnCount();
			int rowIndex = 0, colIndex = 0;
			// Row and column counts include the fixed ones, so starting at the fixed counts skips
			// them. With 1 fixed row and 5 rows, rows 1 to 4 are printed.
			for (rowIndex = grid2.getFixedRowCount(); rowIndex < rowCount; rowIndex++) {
				for (colIndex = grid2.getFixedColumnCount(); colIndex < colCount; colIndex++) {
					System.out.println(vao2json.getCellDisplayValue(vao, gridIndex, rowIndex, colIndex, list));
				}
			}
			
		}catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// 退出
			Thread.sleep(3000);
			// Called from finally, so the process ends even when loading or rendering failed.
			System.exit(0);
		}
		
	}


}
