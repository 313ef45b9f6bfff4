/*
 * Runs the start-up jobs for settings, the database, rowsets and contexts, then checks what they
 * print or return. Most tests capture standard output through Out.of and search it for fragments.
 * The others open an MBillContext on the new test database and close it when they are done.
 */
package test;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.RequestImplFactory;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.exception.BKError;
import com.bokesoft.myerp.mid.BKMSysBase.SysAutoNumber;
import com.bokesoft.myerp.mid.BKMSysBase.SysLoginV8;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.common.RefParameter;

import test.mid.TestDBContext;
import test.mid.TestDBManager;

/** The jobs of settings, the database, rowsets and contexts, each from its start. */
public class DatabaseAndContextsTest {
	@Test
	public void testFile() throws Throwable {
		// Only the fragment "http:" is looked for in what TestFile.main prints.
		assertTrue(Out.of(() -> TestFile.main(null)).contains("http:"));
	}

	@Test
	public void contextLogin() {
		// Both login paths must give the same guest environment on the default DSN, with session
		// id "|dev|0".
		for (MBillContext c : new MBillContext[] { TestContext.login(), TestContext.login2() }) {
			assertEquals(EnvUtil.getDefaultDSN(), c.getEnv().getDSN());
			assertEquals("|dev|0", c.getEnv().getDSNSessionID());
			assertEquals("guest", c.getEnv().getUserName());
			c.close();
		}
	}

	/** main, then the class under the JUnit 4 runner. */
	@Test
	public void dbContextPrintsOperatorOne() throws Throwable {
		// trim drops the line end that println adds. The same class must then pass when it runs as
		// a JUnit test.
		assertEquals("系统管理员", Out.of(() -> TestDBContext.main(null)).trim());
		assertTrue(org.junit.runner.JUnitCore.runClasses(TestDBContext.class).wasSuccessful());
	}

	@Test
	public void dbManagerUpdatesLoginAndFilters() throws Throwable {
		RequestImplFactory.initURLHandler();
		String s = Out.of(() -> new TestDBManager().test3());
		// The whole output is the assertion message, so a failure shows what test3 printed.
		assertTrue(s, s.contains("22000") && s.contains("commits=1"));
		s = Out.of(() -> new TestDBManager().test2());
		assertTrue(s, s.startsWith("2") && s.contains(">>1") && s.contains(">>>30592 30492 15211"));
	}

	@Test
	public void rowSet2XMLSurvivesSerialization() throws Throwable {
		String s = Out.of(test.util.TestRowSet2XML::test);
		// The serialized rowset must still hold its first row's D value 1.1 in the rs:data and
		// z:row form.
		assertTrue(s, s.contains("<rs:data><z:row D=\"1.1\""));
	}

	@Test
	public void autoNumberAndLogin() throws Throwable {
		test.mid.TestSysAutoNumber.test();
		test.mid.TestSysLoginV8.test();
		// the counter moves in a transaction of its own: the caller's rollback leaves it moved
		MBillContext c = new MBillContext(UtilTest.getTestEnvNewDatabase());
		// A name with no counter row yet gives 10000 for a request of one id.
		assertEquals(10000, SysAutoNumber.requestID(c, "rolled", 1));
		c.setFail();
		// The row is looked up as "ROLLED", though "rolled" was requested, so the stored name is
		// in capitals.
		BKRowSet r = c.getPrepareResultSet("select numberValue from s_autonumber where name = ?", new Object[] { "ROLLED" });
		assertTrue(r.bkFirst());
		// After one request of one id, the stored value reads 10100.
		assertEquals(10100, r.bkGetInt(1));
		c.close();
	}

	@Test
	public void wrongPasswordIsRefused() {
		MBillContext c = new MBillContext(UtilTest.getTestEnvNewDatabase());
		try {
			// The password "x" must be refused with a BKError whose message mentions "password".
			// fail() catches the case where no error is thrown. finally closes the context even
			// when an assertion fails.
			SysLoginV8.Login(c, "administrator", "x", new RefParameter<Integer>(0), new RefParameter<String>(""), "dev",
					1, "", 0, 0, "", 0, true, false);
			fail();
		} catch (BKError e) {
			assertTrue(e.getMessage().contains("password"));
		} finally {
			c.close();
		}
	}

	@Test
	public void layerLocalAndWebData() throws Throwable {
		test.mid.TestLayer.main(null);
		assertTrue(Out.of(() -> test.api.TestLocal.main(null)).contains("DBType=4"));
		// Each entry follows the form "SID_<index>|dev|0", checked here at index 5.
		assertEquals("SID_5|dev|0", test.web.WebTestData.sids[5]);
		for (int i = 0; i < test.web.WebTestData.THREAD_COUNT; i++) {
			// Each slot gets a thread with an empty body, so startAllThreads only starts and joins
			// no real web work.
			test.web.WebTestData.threads[i] = new Thread(() -> {});
		}
		test.web.WebTestData.startAllThreads();
	}
}
