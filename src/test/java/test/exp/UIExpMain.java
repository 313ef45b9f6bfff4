package test.exp;

/** Runs TestUIExp.test() alone in a JVM of its own (it ends in System.exit). */
public class UIExpMain {
	public static void main(String[] args) {
		new TestUIExp().test();
	}
}
