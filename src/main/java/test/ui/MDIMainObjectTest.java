package test.ui;

import com.bokesoft.myerp.applite.MDIMainObject;

import javax.swing.JApplet;

/** The test launchers' desktop: a program of its own, so closing it ends the JVM. */
public class MDIMainObjectTest extends MDIMainObject {
	public MDIMainObjectTest(JApplet applet) {
		super(applet);
	}

	@Override
	public void closeSelf() {
		super.closeSelf();
		System.exit(0);
	}
}
