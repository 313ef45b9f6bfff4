/*
 * Exercises middle-tier formulas in two ways. testMidExpJob forks a JVM that runs TestMidExp
 * through MidExpMain and checks the captured standard output and error output. The remaining tests
 * evaluate formulas through MBillContext directly. They cover unknown functions, the order in
 * which context and global functions are looked up, bare names read from the Env, and DBSQLPre
 * with bound parameters on a fresh test database.
 */
package test.exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.IMidFunction;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.BillMidLib.MBillFormula;

import test.UtilTest;
import test.ui.Fork;

/** TestMidExp's job, and the rules of middle-tier formulas. */
public class MidExpTest {
	/** A function that answers its name with a fixed value. */
	private static IMidFunction function(String name, Object value) {
		// getNames ties the function to one name, and eval ignores the context, name and arguments
		// and returns the captured value.
		return new IMidFunction() {
			private static final long serialVersionUID = 1L;

			public String[] getNames() {
				return new String[] { name };
			}

			public Object eval(MBillContext context, String n, Object[] paras) {
				return value;
			}
		};
	}

	/** TestMidExp runs in a JVM of its own, in a folder of its own (Derby allows one JVM a database); its test returns. */
	@Test
	public void testMidExpJob() throws Exception {
		// The two streams go to separate files because some expected lines are printed to standard
		// output and others, such as the TestMidAction trace, to the error output.
		File dir = new File("midexp").getAbsoluteFile(), out = new File(dir, "out.txt"), err = new File(dir, "err.txt");
		Process p = Fork.java(dir, Fork.CP, MidExpMain.class.getName()).redirectOutput(out).redirectError(err).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		String o = Files.readString(out.toPath(), StandardCharsets.UTF_8), e = Files.readString(err.toPath(), StandardCharsets.UTF_8);
		String all = o + e;
		// Both outputs are the assertion message, so a failing run shows everything the child
		// printed.
		assertEquals(all, 0, p.exitValue());
		// Carriage returns are stripped so the newline-separated text matches on any platform.
		assertTrue(all, o.replace("\r", "").startsWith("1\n测试,TEST\n"));
		assertTrue(all, o.contains("formula test2 failed") && o.contains("unknown function test2"));
		assertTrue(all, o.contains("formula test1 failed") && o.contains("unknown function test1"));
		assertTrue(all, e.replace("\r", "").contains("TestMidAction say:hello world\n3\nnull\n11\n15\nnull\n23\n"));
		assertTrue(all, o.contains("test returned"));
	}

	@Test
	public void unknownFunctionIsAnErrorAndEvaluateGivesNull() {
		MBillContext mc = new MBillContext(EnvUtil.createEnv("dev"));
		// functionEval throws for a name nobody registered, while evaluate on the same name gives
		// null instead, as the next assertion shows.
		BKException e = assertThrows(BKException.class, () -> mc.getMidExp().functionEval("midNone", new Object[0]));
		assertEquals("unknown function midNone", e.getMessage());
		assertNull(mc.evaluate("midNone(1)", "midNone"));
	}

	@Test
	public void contextFunctionsComeBeforeGlobalOnesAndNullDropsThem() {
		MBillContext mc = new MBillContext(EnvUtil.createEnv("dev")), other = new MBillContext(mc);
		MBillFormula.registerFunction(function("midOrder", "global"));
		mc.registerMidFunction(function("midOrder", "context"));
		assertEquals("context", mc.evaluate("MIDORDER()", "order"));
		// other is built from mc, yet it sees only the global registration, so a context
		// registration stays with mc.
		assertEquals("global", other.evaluate("midOrder()", "order"));
		// Registering null drops mc's context function, so the global one answers again.
		mc.registerMidFunction(null);
		assertEquals("global", mc.evaluate("midOrder()", "order"));
	}

	@Test
	public void bareNamesReadTheEnv() {
		Env env = EnvUtil.createEnv("dev");
		env.setUserName("guest");
		env.setEnvValue("SEARCHVAR", "s");
		// SEARCHVAR and UserName are read from env, {|} is a text literal and & joins the three,
		// giving "s|guest".
		assertEquals("s|guest", new MBillContext(env).evaluate("SEARCHVAR & {|} & UserName", "vars"));
	}

	@Test
	public void dbSQLPreRunsWithItsParameters() {
		MBillContext mc = new MBillContext(UtilTest.getTestEnvNewDatabase());
		try {
			// Inserts operator ID 3 with three bound values; the value read back is 1 for the one
			// inserted row.
			assertEquals(1, mc.evaluate("DBSQLPreGetValue(DBSQLPre({insert into GP_OPERATOR (ID, CODE, NAME) values (?,?,?)},3,{u2},{User 2}))", "ins"));
			assertEquals("u2", mc.evaluate("DBSQLPreGetValue(DBSQLPre({select CODE from GP_OPERATOR where ID=?},3))", "one"));
			String sql = "DBSQLPre({select * from GP_OPERATOR where ID>? order by ID},0)";
			// With the column list {CODE, NAME}, true and the separator {;}, columns are joined by
			// "," and rows by ";"; ID>0 selects three operators in ID order, including u2 inserted
			// above.
			assertEquals("ADMINISTRATOR,系统管理员;TEST,测试;u2,User 2", mc.evaluate("DBSQLPreGetValue(" + sql + ",{CODE, NAME},true,{;})", "all"));
			// With false, only the first row's CODE comes back.
			assertEquals("ADMINISTRATOR", mc.evaluate("DBSQLPreGetValue(" + sql + ",{CODE},false)", "first"));
		} finally {
			// The context is closed even when an assertion fails.
			mc.close();
		}
	}
}
