package test.exp;

/** Runs TestMidExp.test() alone in a JVM of its own, as a test runner does: the test returns, and the runner goes on. */
public class MidExpMain {
	public static void main(String[] args) {
		new TestMidExp().test();
		System.out.println("test returned");
		System.exit(0);
	}
}
