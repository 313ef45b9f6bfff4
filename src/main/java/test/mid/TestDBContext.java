/*
 * Opens a database context from the default DSN, gets its DBManager, and runs a parameterized
 * lookup of operator ID 1, printing that row's NAME if a row is found. The manager is closed
 * before the context, in finally.
 */
package test.mid;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.io.CloseUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.db.DBManager;
import com.bokesoft.myerp.mid.db.DBManagerFactory;
import com.bokesoft.myerp.mid.proxy.DBContextAdapter;

import org.junit.Test;

public class TestDBContext {

	public static void main(String[] args) {
		try {
			TestDBContext t = new TestDBContext();
			t.test1();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Test
	public void test1() throws Throwable {

		Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
		IContext ctx = new DBContextAdapter(env);

		DBManager dbm = DBManagerFactory.getDBManager(ctx);

		try {
			BKRowSet rst = dbm.getPrepareResultSet(
					"select * from GP_OPERATOR where ID=?", new Object[] { 1 });
			// bkFirst returns false on an empty result, so nothing is printed.
			if (rst.bkFirst()) {
				System.out.println(rst.bkGetString("NAME"));
			}
		} finally {
			CloseUtil.close(dbm);
			CloseUtil.close(ctx);
		}
	}

}
