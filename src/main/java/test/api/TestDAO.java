/*
 * Repeats the TestBillDocument flow but builds both documents through Factories.createBillDocument
 * and casts them back to BillDocument for MBillDoc. It loads Test rows with a positive BillID and
 * reads column index 2 of the first row as an ID. That ID is loaded into table index 1 of a second
 * document, whose NAME is written back with its own value before saving. The first document is
 * then serialized and printed.
 */
package test.api;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaTable;
import com.bokesoft.myerp.billmeta.BillMetaUtil;
import com.bokesoft.myerp.common.intf.Factories;
import com.bokesoft.myerp.common.intf.IBillDocument;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.io.CloseUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.BillMidLib.MBillDoc;

import org.junit.Test;

import test.TestContext;

@Deprecated
public class TestDAO extends TestBillDocument {
	public static void main(String[] args) throws Throwable {
		TestDAO t = new TestDAO();
		t.testRun();
		System.exit(0);
	}

	@Override
	@Test
	public void testRun() throws Throwable {
		// Declared outside the try so the finally block can reach it; it stays null if login
		// throws.
		IContext context = null;
		try {
			// 程序-业务调用:start
			context = TestContext.login();
			Env env = context.getEnv();
			BillMetaData metaData = BillMetaUtil.getBillMetaData();

			// New BillDocument
			BillMetaTable mTable1 = metaData.MetaTables
					.Item("Test");
			BillMetaLinkedTable metaTable = mTable1.getLinkedTable();

			// The factory takes a pair: an array of parameter types and an array of matching
			// arguments, here Env and the linked table.
			IBillDocument dao1 = Factories.createBillDocument(new Object[] {
					new Class<?>[] { Env.class, BillMetaLinkedTable.class },
					new Object[] { env, metaTable } });

			String filter = "BillID" + ">0";
			dao1.setTableFilter(0, filter);
			// MBillDoc works on the concrete type, so the interface reference is cast; a factory
			// result of another class would throw ClassCastException.
			MBillDoc.loadObject((MBillContext) context, (BillDocument) dao1);
			BKRowSet rst1 = dao1.getRst(0);
			if (rst1.bkFirst()) {

				int refid = rst1.bkGetInt(2);

				// New BillDocument
				BillMetaTable mTable2 = metaData.MetaTables
						.Item("Test");

				BillMetaLinkedTable metaTable2 = mTable2.getLinkedTable();

				IBillDocument dao2 = Factories
						.createBillDocument(new Object[] {
								new Class<?>[] { Env.class,
										BillMetaLinkedTable.class },
								new Object[] { env, metaTable2 } });

				String filter2 = "BillID" + "='" + refid + "'";
				dao2.setTableFilter(1, filter2);
				MBillDoc.loadObject((MBillContext) context, (BillDocument) dao2);
				BKRowSet rst2 = dao2.getRst(1);
				if (rst2.bkFirst()) {
					String oldName = rst2.bkGetString("NAME");
					System.out.println(oldName);
					// NAME is rewritten with its old value, so the save path runs with the value
					// unchanged.
					rst2.bkUpdateString("NAME", oldName);
					rst2.bkUpdateBatch();
					MBillDoc.saveObject((MBillContext) context,
							(BillDocument) dao2);
				}
			}
			// 程序-业务调用:end

			String content = dao1.saveToStr();
			System.out.println(content);

		} finally {
			CloseUtil.close(context);

		}

	}
}
