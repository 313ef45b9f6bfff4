/*
 * Runs each cloud-ladder program in a JVM of its own through fork, then checks its combined stdout
 * and stderr text and the files it leaves under serverdata. prepare runs once: it empties the
 * folder and writes SIZE pseudo-random bytes, which the file jobs read. Stored file sizes are then
 * compared with SIZE. fork is also used by other test classes, with their own folder and main
 * class.
 */
package test.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;
import test.ui.Fork;

/**
 * The cloud ladder's jobs, each in a JVM of its own (most end in System.exit), one after the
 * other in one folder with a fresh database and the input file E:/test.dmp (a relative folder "E:").
 */
public class CloudJobsTest {
	/**
	 * The path is absolute, so the child's working folder and size() resolve to the same place.
	 */
	static final File DIR = new File("cloudjobs").getAbsoluteFile();
	static final int SIZE = 20000;

	@BeforeClass
	public static void prepare() throws Exception {
		if (DIR.exists()) {
			try (Stream<Path> s = Files.walk(DIR.toPath())) {
				// Reverse order deletes children before their parents, so each folder is empty
				// when its turn comes.
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		byte[] b = new byte[SIZE];
		// Seed 1 gives the same bytes on every run.
		new Random(1).nextBytes(b);
		new File(DIR, "E:").mkdirs();
		Files.write(new File(DIR, "E:/test.dmp").toPath(), b);
	}

	/** Runs the class's main with the args in dir; gives stdout + "\n--stderr--\n" + stderr after checking the exit code 0. */
	public static String fork(File dir, Class<?> main, String... args) throws Exception {
		File out = new File(dir, "out.txt"), err = new File(dir, "err.txt");
		// cmd[0] is the main class name, and the args are copied after it.
		String[] cmd = new String[1 + args.length];
		cmd[0] = main.getName();
		System.arraycopy(args, 0, cmd, 1, args.length);
		// Each fork overwrites out.txt and err.txt in dir, so only the latest run's output is kept
		// there.
		Process p = Fork.java(dir, Fork.CP, cmd).redirectOutput(out).redirectError(err).start();
		// The wait is at most 300 seconds, and a run still going after that fails the test.
		assertTrue(p.waitFor(300, TimeUnit.SECONDS));
		String s = Files.readString(out.toPath(), StandardCharsets.UTF_8) + "\n--stderr--\n"
				+ Files.readString(err.toPath(), StandardCharsets.UTF_8);
		// On a non-zero exit, the message shows only the last 4000 characters of the combined
		// output.
		assertEquals(s.substring(Math.max(0, s.length() - 4000)), 0, p.exitValue());
		return s;
	}

	static long size(String path) {
		// length() gives 0 for a missing file, so a file that was never written fails the
		// comparison with SIZE.
		return new File(new File(DIR, "serverdata"), path).length();
	}

	@Test
	public void testCloudLadderStorage() throws Exception {
		String s = fork(DIR, TestCloudLadder.class);
		assertTrue(s, s.contains("GetData:{ID=AAASIMPLE11, LOG=[B@") && s.contains("LoadFile:simple测试ED框架标识:AAASIMPLE11,test,test"));
		// the message row, its task sent by then (STATUS 1 when the plug-in dispatch took it, 2 when it failed)
		assertTrue(s, s.contains("SUBJECT=test, ACTION=test, MSGTYPE=task, MSGONLY=0") && s.matches("(?s).*STATUS=[12], .*"));
		assertTrue(s, s.contains("SetEnv:AAASIMPLE11\nGetEnv...\nEnv[DSN=dev"));
	}

	@Test
	public void testCloudLadderRunAll() throws Exception {
		String s = fork(DIR, CloudJobMain.class, "run");
		// On failure, only the part from the stderr separator onward is shown.
		assertTrue(s.substring(s.indexOf("--stderr--")), s.contains("errCount:0connCount:300所有任务完成:300"));
	}

	@Test
	public void testCloudLadderFile() throws Exception {
		String s = fork(DIR, TestCloudLadderFile.class);
		// The id is the 36 characters that follow "save largeSigle:", which is 16 characters long.
		String id = s.substring(s.indexOf("save largeSigle:") + 16, s.indexOf("save largeSigle:") + 52);
		assertEquals(SIZE, size("DSN/TEST/LargeFile/TestLargeFile_S0_" + id));
		assertEquals(SIZE, size("DSN/TEST/LargeFile/TestLargeFile_B2_" + id));
		assertTrue(s, s.contains("save LittleFile:" + id + "\n8\nend"));
	}

	@Test
	public void testCloudLadderLocal() throws Exception {
		String s = fork(DIR, TestCloudLadderLocal.class);
		assertTrue(s, s.contains("LoadFile:simple测试ED框架标识:AAASIMPLE,test,test") && s.contains("GetEnv:Env[DSN=dev"));
		assertEquals(SIZE, size("DSN/TEST/TestLargeFile_B1_ABA"));
	}

	@Test
	public void testCloudLadderExp() throws Exception {
		String s = fork(DIR, TestCloudLadderExp.class);
		assertTrue(s, s.startsWith("{id=1002, name=testname, national=中華人民共和國}\nGetCache(testuser):lalala-haha\n"));
		assertTrue(s, s.contains("GetCache(env):Env[DSN=dev") && s.contains("GetCache(hello):testuser:lalala-haha\nsuccess:[, ]\nID\n1\n"));
	}

	@Test
	public void testCloudLadderExp2OverBIO() throws Exception {
		String s = fork(DIR, CloudJobMain.class, "bio");
		assertTrue(s, s.contains("{id=1002, name=testname, national=中華人民共和國}\nGetCache(testuser):lalala-haha\n"));
		assertTrue(s, s.contains("GetCache(hello):testuser:lalala-haha\nsuccess:[, ]\n"));
	}

	@Test
	public void testCloudTaskPersist() throws Exception {
		String s = fork(DIR, TestCloudTaskPersist.class);
		// The output must start with the separator, meaning the job printed nothing to stdout.
		assertTrue(s, s.startsWith("\n--stderr--\n"));
	}
}
