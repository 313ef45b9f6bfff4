package test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs a job and returns what it printed (also echoed). */
public class Out {
	public interface Job {
		void run() throws Throwable;
	}

	public static String of(Job job) throws Throwable {
		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bos, true, "UTF-8"));
		try {
			job.run();
		} finally {
			System.setOut(old);
		}
		String s = bos.toString("UTF-8");
		old.print(s);
		return s;
	}
}
