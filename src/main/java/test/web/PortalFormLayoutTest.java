/*
 * Logs in and loads bill 495400 of the TEST meta table into a document. It renders that document
 * through PortalFormLayout, prints the markup and then closes the context.
 */
package test.web;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillDocumentArray;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaUtil;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.web.util.PortalFormLayout;

import test.TestContext;

public class PortalFormLayoutTest {

	public static void main(String[] args) throws Throwable {
		MBillContext context = TestContext.login();
		
		String key = "TEST", billID = "495400";

		BillDocumentArray docArr = new BillDocumentArray(context.getEnv());
		BillMetaLinkedTable table = BillMetaUtil.getMetaTable(key);
		BillDocument doc = new BillDocument(context.getEnv(), table);
		docArr.setDocument(0, doc);
		
		// Filters the first table on the meta table's bill ID column; e.g. a column named BillID
		// gives the filter BillID=495400, with the number unquoted.
		doc.setTableFilter(0, table.getBillIDField().DBColumnName + "=" + billID);
		// The document is registered on the same context that doRender is given below.
		context.setBillDoc(doc);
		
		PortalFormLayout layout = new PortalFormLayout(doc);
		System.out.print(layout.doRender(context));
		
		context.close();
	}
}
