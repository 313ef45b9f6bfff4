/*
 * Feeds hand-built row sets into the DB manager's genSQLs for the GP_OPERATOR table and runs the
 * resulting prepared commands inside a logged-in context. Both paths set the web context, look up
 * the Operator linked table, and call setFail before closing. createRSMD defines the three-column
 * layout that createBKRowSet fills, and the other helpers print cursor state and rows.
 */
package test.mid;

import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.db.DBCommands;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.BillMidLib.MBillMetaData;
import com.bokesoft.myerp.mid.web.util.WebContext;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

import junit.framework.TestCase;

import test.TestContext;

public class TestDBCommands extends TestCase {

	/**
	 * Each test ends the JVM in its finally block, so testDBCMD2 is not reached after testDBCMD.
	 */
	public static void main(String[] args) throws Throwable {
		testDBCMD();
		testDBCMD2();
	}

	private static void testDBCMD2() throws Throwable {
		MBillContext context = TestContext.login();
		try {
			WebContext.setContext(context);
			String k = "Operator";
			MBillMetaData.getBillMetaData().getLinkedTable(k);
			BKRowSet rst = new BKRowSet();
			// Only metadata is set, so genSQLs sees the column definitions but no rows.
			rst.setMetaData(createRSMD());
			
			System.out.print("\n\n\n\n");
			DBCommands cmds = context.getDBM().genSQLs(rst, "GP_OPERATOR",
					true, true, false);
			cmds.executePrepare();
			context.setFail();
		} catch (Throwable e) {
			context.setFail();
			e.printStackTrace();
		} finally {
			context.close();
			System.exit(0);
		}
	}

	private static void testDBCMD() throws Throwable {
		MBillContext context = TestContext.login();
		try {
			WebContext.setContext(context);
			String k = "Operator";
			MBillMetaData.getBillMetaData().getLinkedTable(k);
			BKRowSet rst = createBKRowSet();
			// Rewinds and steps onto the first row; if there are no rows, nothing is generated.
			rst.bkBeforeFirst();
			if (rst.bkNext()) {
				System.out.print("\n\n\n\n");
				DBCommands cmds = context.getDBM().genSQLs(rst,
						"GP_OPERATOR", true, true, false);
				cmds.executePrepare();
				context.setFail();
			}
		} catch (Throwable e) {
			context.setFail();
			e.printStackTrace();
		} finally {
			context.close();
			System.exit(0);
		}
	}

	public static BKRowSet createBKRowSet() throws Throwable {
		BKRowSet rst = new BKRowSet();
		rst.setMetaData(createRSMD());

		// Inserts five rows with IDs 10001 to 10005 and one fixed date-time string. Each Code
		// value embeds a quote, a semicolon and a comment marker, plus the loop index.
		for (int i = 1; i <= 5; i++) {
			rst.bkInsertRow();
			rst.bkUpdateObject(1, 10000 + i);
			rst.bkUpdateObject(2, "2012-05-30 13:01:01");
			rst.bkUpdateObject(3, "';drop database;//" + i);
		}
		// Rows 1 and 2 are revisited with bkUpdateRow before Code is rewritten; for example, row 1
		// ends with Code '1--update aa 2 bb'.
		rst.bkAbsolute(1);
		rst.bkUpdateRow();
		rst.bkUpdateObject(3, "1--update aa 2 bb");
		rst.bkAbsolute(2);
		rst.bkUpdateRow();
		rst.bkUpdateObject(3, "2--update aa 2 bb");
		return rst;
	}

	public static RowSetMetaData createRSMD() throws SQLException {
		RowSetMetaData md = new RowSetMetaDataImpl();
		// Column indexes are 1-based: ID is 1, CreateTime is 2 and Code is 3, matching the
		// bkUpdateObject calls.
		md.setColumnCount(3);
		md.setColumnName(1, "ID");
		md.setColumnType(1, Types.INTEGER);
		md.setColumnTypeName(1, Integer.class.getName());
		md.setColumnName(2, "CreateTime");
		md.setColumnType(2, Types.DATE);
		md.setColumnTypeName(2, Date.class.getName());
		md.setColumnName(3, "Code");
		md.setColumnType(3, Types.VARCHAR);
		md.setColumnTypeName(3, String.class.getName());
		return md;
	}

	private static void debugRst(BKRowSet rst) throws SQLException {
		for (int i = 0; i < rst.bkSize(); i++) {
			rst.bkAbsolute(i + 1);
			// A getRow of 0 means there is no current row; columns 1 and 2 must be non-null
			// because toString is called on them.
			if (rst.getRow() != 0) {
				DebugUtil.debug("Row=" + rst.getBookMark() + ";"
						+ rst.bkGetObject(1).toString() + ";"
						+ rst.bkGetObject(2).toString());
			}
		}
	}

	private static void pPrintln(BKRowSet rst) throws SQLException {
		System.out.println("-------");
		System.out.println("bkIsBeforeFirst--" + rst.bkIsBeforeFirst());
		System.out.println("bkIsFirst--" + rst.bkIsFirst());
		// Values are read only when the cursor sits on a row; otherwise null placeholders are
		// printed.
		if (!rst.bkIsBeforeFirst() && !rst.bkIsAfterLast()) {
			System.out.println("getBookMark--" + rst.getBookMark());
			System.out.println("getObject(1)--" + rst.bkGetObject(1));
			System.out.println("getObject(2)--" + rst.bkGetObject(2));
		} else {
			System.out.println("getBookMark--null");
			System.out.println("getObject(1)--null");
			System.out.println("getObject(2)--null");
		}
		System.out.println("bkIsLast--" + rst.bkIsLast());
		System.out.println("bkIsAfterLast--" + rst.bkIsAfterLast());
	}
}
