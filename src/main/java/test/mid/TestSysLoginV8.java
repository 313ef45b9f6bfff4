/*
 * Logs in twice as Administrator with the encrypted empty password on a fresh test database. It
 * expects operator ID 1 back through optID and two distinct positive session IDs, and calls
 * setComplete after each login.
 */
package test.mid;

import com.bokesoft.myerp.common.RefParameter;
import com.bokesoft.myerp.common.io.CloseUtil;
import com.bokesoft.myerp.core.GO9;
import com.bokesoft.myerp.mid.BKMSysBase.SysLoginV8;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

import junit.framework.TestCase;

import test.UtilTest;

public class TestSysLoginV8 extends TestCase {

	public static void test() {
		MBillContext context = new MBillContext(UtilTest.getTestEnvNewDatabase());
		try {

			// test1
			RefParameter<Integer> optID = new RefParameter<Integer>(0);
			RefParameter<String> userName = new RefParameter<String>("");
			int sessionID = SysLoginV8.Login(context, "Administrator",
					GO9.encryptPWD("", context.getEnv()), optID, userName,
					context.getEnv().getDSNWithNoPrefix(), 1000,
					context.getRemoteAddr(), 0, context.getEnv().getDBType(),
					"localhost", 1, true, false);
			assertTrue(optID.refValue.equals(1));
			assertTrue(sessionID > 0);
			context.getDBM().setComplete();

			
			// test2
			int sessionID2 = SysLoginV8.Login(context, "Administrator",
					GO9.encryptPWD("", context.getEnv()), optID, userName,
					context.getEnv().getDSNWithNoPrefix(), 1000,
					"LocalHost", 0, context.getEnv().getDBType(),
					"", 1, true, false);
			assertTrue(optID.refValue.equals(1));
			assertTrue(sessionID2 > 0&&sessionID2 != sessionID);
			context.getDBM().setComplete();

		} catch (Throwable e) {
			fail(e.getMessage());
			e.printStackTrace();
		} finally {
			CloseUtil.close(context);
		}
	}
}
