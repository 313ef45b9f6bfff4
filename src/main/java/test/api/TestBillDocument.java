/*
 * Logs in and loads rows of the Test table whose BillID is positive, then reads column index 2 of
 * the first row as a BillID. That ID loads a second document on table index 1, whose NAME is set
 * to 222 and saved. The first document is then serialized and printed, and the context is closed
 * in finally.
 */
package test.api;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaTable;
import com.bokesoft.myerp.billmeta.BillMetaUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.io.CloseUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.core.BillMidLib;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.BillMidLib.MBillDoc;

import org.junit.Test;

import test.TestContext;

public class TestBillDocument {
	public static void main(String[] args) throws Throwable {
		TestBillDocument t = new TestBillDocument();
		t.testRun();
		System.exit(0);
	}

	@Test
	public void testRun() throws Throwable {
		IContext context = TestContext.login();
		Env env = context.getEnv();
		try {
			BillMetaData MetaData = BillMetaUtil.getBillMetaData();

			BillMetaTable mTable = MetaData.MetaTables
					.Item("Test");

			BillMetaLinkedTable MetaTable = mTable.getLinkedTable();

			BillDocument doc = new BillDocument(env, MetaTable);

			// This filter applies to table index 0 of the linked table.
			doc.setTableFilter(0, "BillID" + ">0");

			BillMidLib.MBillContext_MidSubOperation(doc, "loadObject", env);

			MBillDoc.loadObject((MBillContext) context,doc);

			BKRowSet rst = doc.getRst(0);
			if (rst.bkFirst()) {

				// If the first load returns no rows, the second lookup and save are skipped.
				int refid = rst.bkGetInt(2);

				// New BillDocument
				BillMetaTable mTable2 = MetaData.MetaTables
						.Item("Test");

				BillMetaLinkedTable metaTable2 = mTable2.getLinkedTable();

				BillDocument doc2 = new BillDocument(env, metaTable2);

				// Here the filter targets table index 1 and quotes the ID as a string literal,
				// e.g. BillID='42'.
				doc2.setTableFilter(1, "BillID" + "='"
						+ refid + "'");
				MBillDoc.loadObject((MBillContext) context,doc2);

				BKRowSet rst2 = doc2.getRst(1);
				if (rst2.bkFirst()) {
					System.out.println(rst2.bkGetString("NAME"));
					rst2.bkUpdateString("NAME", "222");
					// The row change is batched into the row set before saveObject persists doc2.
					rst2.bkUpdateBatch();
					MBillDoc.saveObject((MBillContext) context,doc2);
				}
			}

			String content = doc.saveToStr();
			System.out.println(content);

		} finally {
			// Runs even when loading throws, so the login context is released.
			CloseUtil.close(context);

		}

	}

}
