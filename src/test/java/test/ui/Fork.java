package test.ui;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * JVMs of their own for first-commit code (an embedded Derby database is opened by one JVM only,
 * and such code may end in System.exit).
 */
public class Fork {
	public static final String CP = System.getProperty("java.class.path");

	/** java -cp classPath args (JVM options, the main class, its arguments), in dir (made if missing). */
	public static ProcessBuilder java(File dir, String classPath, String... args) {
		dir.mkdirs();
		List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", classPath));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(dir);
	}

	/** Runs the main class in the folder name of the working directory; gives {stdout, stderr}. */
	public static String[] run(String name, Class<?> main) throws Exception {
		return run(new File(name).getAbsoluteFile(), 180, main.getName());
	}

	/** Runs args (as for java) in dir, waiting at most the seconds given; gives {stdout, stderr}. */
	public static String[] run(File dir, int seconds, String... args) throws Exception {
		File out = new File(dir, "out.txt"), err = new File(dir, "err.txt");
		Process p = java(dir, CP, args).redirectOutput(out).redirectError(err).start();
		assertTrue(dir.getName() + " did not end", p.waitFor(seconds, TimeUnit.SECONDS));
		return new String[] { Files.readString(out.toPath(), StandardCharsets.UTF_8).replace("\r", ""),
				Files.readString(err.toPath(), StandardCharsets.UTF_8).replace("\r", "") };
	}
}
