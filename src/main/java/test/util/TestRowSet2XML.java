/*
 * Checks that a row set comes through serialization unchanged. It creates a table and inserts two
 * rows. For three queries it renders the result to XML, writes and reads the row set back through
 * SerializeUtil, renders it again and compares the two texts.
 */
package test.util;

import com.bokesoft.myerp.billmeta.SerializeUtil;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.common.rowset.RowSet2XML;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

import junit.framework.TestCase;

import test.UtilTest;

public class TestRowSet2XML extends TestCase {
	
	public static void test() throws Throwable {
		MBillContext context = new MBillContext(UtilTest.getTestEnvNewDatabase());
		// Neither insert names column b, so the blob column stays at its default and select *
		// carries it unfilled.
		String sql = "create table a(i integer, v varchar(100), d decimal(20, 6), da date, t timestamp, b blob(1K))";
		context.getDBM().executeUpdate(sql);
		
		sql = "insert into a (i, v, d, da, t) values (1, '1', 1.1, current date, current timestamp)";
		context.getDBM().executeUpdate(sql);
		sql = "insert into a (i, v, d, da, t) values (2, '1', 1.1, current date, current timestamp)";
		context.getDBM().executeUpdate(sql);
		
		sql = "select i, v, d, da, t from a";
		BKRowSet rs = context.getDBM().getResultSet(sql);
		assertRowSet(rs);
		
		// Both columns carry the label i here, so the round trip is also checked with duplicate
		// column names.
		sql = "select i, v as i from a";
		rs = context.getDBM().getResultSet(sql);
		assertRowSet(rs);
		
		sql = "select * from a";
		rs = context.getDBM().getResultSet(sql);
		assertRowSet(rs);
	}
	
	/**
	 * Prints both XML forms; breakPoint is passed true only when the text after the write/read
	 * round trip differs from the text before it.
	 */
	private static void assertRowSet(BKRowSet rs) throws Throwable {
		String s1 = new RowSet2XML().BKRowSet2XML(rs);
		System.out.println(s1);
		
		byte[] bs = SerializeUtil.writeObject(rs);
		rs = SerializeUtil.readRowSet(bs);
		
		String s2 = new RowSet2XML().BKRowSet2XML(rs);
		System.out.println(s2);
		
		UtilTest.breakPoint(!(s1.equals(s2)));
	}
	
}
