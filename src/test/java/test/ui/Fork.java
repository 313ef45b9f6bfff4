package test.ui;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class in a JVM of its own, in a folder <name> of the working directory (an embedded Derby database is
 * opened by one JVM only, and first-commit code may end in System.exit). Gives {stdout, stderr}.
 */
public class Fork {
	public static String[] run(String name, Class<?> main) throws Exception {
		File dir = new File(name).getAbsoluteFile(), out = new File(dir, "out.txt"), err = new File(dir, "err.txt");
		dir.mkdirs();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), main.getName()).directory(dir).redirectOutput(out)
				.redirectError(err).start();
		assertTrue(name + " did not end", p.waitFor(180, TimeUnit.SECONDS));
		return new String[] { Files.readString(out.toPath(), StandardCharsets.UTF_8).replace("\r", ""),
				Files.readString(err.toPath(), StandardCharsets.UTF_8).replace("\r", "") };
	}
}
