/*
 * Checks SysAutoNumber.requestID against a fresh test database for two counter names, asserting
 * both the returned ID and the numberValue stored under the upper-cased name.
 */
package test.mid;

import com.bokesoft.myerp.mid.BKMSysBase.SysAutoNumber;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

import junit.framework.TestCase;

import test.UtilTest;

public class TestSysAutoNumber extends TestCase {

	public static void test() {
		MBillContext context = new MBillContext(UtilTest.getTestEnvNewDatabase());
		try {
			// Expected trace: the first request returns 10000 and stores 10100; the second returns
			// 10002 and leaves the stored value unchanged; a request for 101 returns 10100 and
			// stores 10201.
			int i = SysAutoNumber.requestID(context, "hihi", 2);
			assertTrue(i == 10000);
			assertTrue(UtilTest.compareDBFieldValue(context,"select numberValue from s_autonumber where name = 'HIHI'", 10100));
			
			i = SysAutoNumber.requestID(context, "hihi", 9);
			assertTrue("二次取数", i == 10002);
			assertTrue(UtilTest.compareDBFieldValue(context,"select numberValue from s_autonumber where name = 'HIHI'", 10100));

			i = SysAutoNumber.requestID(context, "hihi", 101);
			assertTrue(i == 10100);
			assertTrue(UtilTest.compareDBFieldValue(context,"select numberValue from s_autonumber where name = 'HIHI'", 10201));
			
			i = SysAutoNumber.requestID(context, "hehe", 2);
			assertTrue(i == 10000);
			assertTrue(UtilTest.compareDBFieldValue(context,"select numberValue from s_autonumber where name = 'HEHE'", 10100));
			
			// Upper-case HEHE continues the counter that was started as hehe, so names are
			// expected to match regardless of case.
			i = SysAutoNumber.requestID(context, "HEHE", 9);
			assertTrue("二次取数", i == 10002);
			assertTrue(UtilTest.compareDBFieldValue(context,"select numberValue from s_autonumber where name = 'HEHE'", 10100));

			i = SysAutoNumber.requestID(context, "hehe", 101);
			assertTrue(i == 10100);
			assertTrue(UtilTest.compareDBFieldValue(context,"select numberValue from s_autonumber where name = 'HEHE'", 10201));
			
		
		} catch (Throwable e) {
			// Assertion errors are Throwables too, so a failed check is caught here and reported
			// again through fail.
			fail(e.getMessage());
			e.printStackTrace();
		} finally {
			context.close();
		}
	}

}
