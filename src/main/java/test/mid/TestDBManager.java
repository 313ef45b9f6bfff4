/*
 * Exercises the DBManager of a shared test context. test3 reads s_login, writes a random
 * COMPUTERNAME to session 22000, reads again and calls setComplete. test2 groups a stock view and
 * filters the row set in memory. Each test closes the context in finally.
 */
package test.mid;

import com.bokesoft.myerp.common.io.CloseUtil;
import com.bokesoft.myerp.common.midproxy.RequestImplFactory;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.db.DBManager;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

import org.junit.Test;

import test.TestContext;

public class TestDBManager {
	public static void main(String[] args) {
		try {

			// The URL handler is set up before the test runs, and exit follows in finally whether
			// or not the test throws.
			RequestImplFactory.initURLHandler();

			TestDBManager t = new TestDBManager();
			t.test3();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

	@Test
	public void test3() throws Throwable {

		BKRowSet rst = null;

		MBillContext context = TestContext.getContext();
		try {
			rst = context.getDBM().getResultSet(
					"select sessionID, COMPUTERNAME from s_login");
			System.out.println(rst);

			// Math.random makes the written value differ from run to run.
			context.getDBM().executeUpdate(
					"update s_login set COMPUTERNAME='" + Math.random()
							+ "' where sessionID=22000");
			rst = context.getDBM().getResultSet(
					"select sessionID, COMPUTERNAME from s_login");
			System.out.println(rst);

			context.getDBM().setComplete();

			System.out.println(context.getDBM().getLabel());
		} finally {
			CloseUtil.close(context);
		}
	}

	@Test
	public void test2() throws Throwable {
		BKRowSet rst2 = null;
		String filter = null;

		MBillContext context = TestContext.getContext();
		try {

			DBManager dbm = context.getDBM();
			// Every column is aliased, and the later filter uses these alias names rather than the
			// view's column names.
			rst2 = dbm
					.getResultSet("select "
							+ "MaterialID as MTLID,"
							+ "MTLUNIT1 as UNIT1,"
							+ "WHSID as WHID,"
							+ "MTLMODEL1 as MODEL,"
							+ "MPROP as MTLSTATUS,"
							+ "STRIPECODE as stripecode,"
							+ "BATCHNO as BATCHNO,"
							+ "BATCHCODE as BATCHCODE,"
							+ "RKNO as INNO,"
							+ "RKID as RKDTLID,"
							+ "SUPPLIER as SUPPLIER,"
							+ "COUNTRY as COUNTRY,"
							+ "PACKING as PACKING,"
							+ "PONO as PONO,"
							+ "sum(Amount) as AMOUNT1 "
							+ "from V_CheckMtl6Stock group by "
							+ "MaterialID,"
							+ "MTLUNIT1,"
							+ "WHSID,"
							+ "MTLMODEL1,"
							+ "MPROP,"
							+ "STRIPECODE,"
							+ "BATCHNO,"
							+ "BATCHCODE,"
							+ "RKNO,"
							+ "RKID,"
							+ "SUPPLIER,"
							+ "COUNTRY,"
							+ "PACKING,"
							+ "PONO "
							+ "order by RKNO,RKID ");

			System.out.println(rst2.bkSize());

			// stripecode, BATCHNO, SUPPLIER and PONO are compared with empty strings; setFilter
			// then narrows the row set, and the second bkSize gives the filtered count.
			filter = "MTLID=30592 and UNIT1=30492 and WHID=15211 "
					+ " and MODEL='EEE1CA100SR  用于家用电器' and BATCHCODE='.' "
					+ " and MTLSTATUS=10000 and stripecode='' " + " and BATCHNO='' "
					+ " and INNO='200905070418' and RKDTLID='34649' "
					+ " and SUPPLIER='' and COUNTRY=10800 and PONO='' ";

			rst2.setFilter(filter);
			System.out.println(">>" + rst2.bkSize());

			// Rewind first so that bkNext lands on the first filtered row; columns 1 to 3 are
			// MTLID, UNIT1 and WHID.
			rst2.bkBeforeFirst();
			while (rst2.bkNext()) {
				System.out.println(">>>" + rst2.bkGetString(1) + " "
						+ rst2.bkGetString(2) + " " + rst2.bkGetString(3));
			}
		} finally {
			CloseUtil.close(context);
		}
	}
}
