package test.web;

import java.lang.management.ManagementFactory;

/** Runs TestLargerMemory.main, waits for its creator to end, then prints the JVM's peak count of threads. */
public class LargerMemoryMain {
	public static void main(String[] args) throws Throwable {
		TestLargerMemory.main(args);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof BillViewerCreator) {
				t.join();
			}
		}
		System.out.println("PEAK " + ManagementFactory.getThreadMXBean().getPeakThreadCount());
	}
}
