package test.exp;

/** Runs TestUIExp.test() alone in a JVM of its own, as a test runner does: the test returns, and the runner goes on. */
public class UIExpMain {
	public static void main(String[] args) {
		new TestUIExp().test();
		System.out.println("test returned");
		System.exit(0);
	}
}
