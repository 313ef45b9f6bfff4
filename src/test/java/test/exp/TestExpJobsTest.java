/*
 * Runs TestExp and TestExp2 in the test's own JVM and captures System.out and System.err in byte
 * buffers, then checks the exact text that their main methods and static helpers print. capture
 * and restore swap the global streams around each test.
 */
package test.exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The jobs of TestExp and TestExp2: their JUnit 3 methods, then their printing paths without error output. */
public class TestExpJobsTest {
	/**
	 * JUnit makes a new instance for each test method, so each test starts with empty buffers.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
	private PrintStream oldOut, oldErr;

	@Before
	public void capture() {
		oldOut = System.out;
		oldErr = System.err;
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
	}

	@After
	public void restore() {
		System.setOut(oldOut);
		System.setErr(oldErr);
	}

	private static String text(ByteArrayOutputStream b) {
		return b.toString(StandardCharsets.UTF_8).replace("\r", "");
	}

	@Test
	public void testExpJob() {
		TestExp t = new TestExp();
		t.testParse();
		t.testEval();
		t.testConvert();
		// The output of the JUnit 3 methods is dropped so that the exact comparison below sees
		// only the two lines printed by main.
		out.reset();
		err.reset();
		TestExp.main(new String[0]);
		assertEquals(">evalExp.return:3.0\n>evalExp.return:1\n", text(out));
		TestExp.test0();
		TestExp.test2();
		assertEquals("", text(err));
		assertTrue(text(out).contains(">evalExp.return:false\n>evalExp.return:true\n"));
		assertTrue(text(out).contains("\n12,345,678\n>evalExp.return:13,235.20\n"));
	}

	@Test
	public void testExp2Job() {
		TestExp2 t = new TestExp2();
		t.testParse();
		t.testEval();
		t.testConvert();
		err.reset();
		TestExp2.main(new String[0]);
		assertEquals("", text(err));
		assertTrue(text(out).contains("\nNo090086\n"));
	}
}
