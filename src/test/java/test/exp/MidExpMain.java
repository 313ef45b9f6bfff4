package test.exp;

/** Runs TestMidExp.test() alone in a JVM of its own (it ends in System.exit). */
public class MidExpMain {
	public static void main(String[] args) {
		new TestMidExp().test();
	}
}
