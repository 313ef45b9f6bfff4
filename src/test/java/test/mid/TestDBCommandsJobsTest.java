package test.mid;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import test.ui.Fork;

/**
 * TestDBCommands' two jobs end in System.exit, so each runs in a JVM of its own (in a folder of
 * its own, so with a database of its own) with the SQL log on.
 */
public class TestDBCommandsJobsTest {
	/** Runs the private static method of TestDBCommands that args[0] names. */
	public static void main(String[] args) throws Throwable {
		Method m = TestDBCommands.class.getDeclaredMethod(args[0]);
		m.setAccessible(true);
		m.invoke(null);
	}

	private static String[] fork(String method) throws Exception {
		Path dir = Files.createTempDirectory("dbcmd");
		Path log = dir.resolve("log4j.properties");
		Files.write(log, ("log4j.rootLogger=DEBUG, o\nlog4j.appender.o=org.apache.log4j.ConsoleAppender\n"
				+ "log4j.appender.o.layout=org.apache.log4j.PatternLayout\nlog4j.appender.o.layout.ConversionPattern=%m%n\n")
						.getBytes(StandardCharsets.UTF_8));
		Process p = Fork.java(dir.toFile(), Fork.CP, "-Dlog4j.configuration=" + log.toUri(), TestDBCommandsJobsTest.class.getName(),
				method).redirectError(dir.resolve("err").toFile()).redirectOutput(dir.resolve("out").toFile()).start();
		assertEquals(0, p.waitFor());
		return new String[] { new String(Files.readAllBytes(dir.resolve("out")), StandardCharsets.UTF_8),
				new String(Files.readAllBytes(dir.resolve("err")), StandardCharsets.UTF_8) };
	}

	@Test
	public void dbCmdInsertsFiveRowsThenRollsBack() throws Exception {
		String[] r = fork("testDBCMD");
		assertFalse(r[1], r[1].contains("Exception"));
		for (int i = 1; i <= 5; i++) {
			assertTrue(r[0], r[0].contains("insert into GP_OPERATOR (ID,CreateTime,Code) values (?,?,?) [1000" + i));
		}
		assertFalse(r[0], r[0].contains("update GP_OPERATOR"));
	}

	@Test
	public void dbCmd2WritesNothingForAnEmptyRowSet() throws Exception {
		String[] r = fork("testDBCMD2");
		assertFalse(r[1], r[1].contains("Exception"));
		assertTrue(r[0], r[0].contains("\n\n\n\n") && !r[0].contains("insert into"));
	}
}
