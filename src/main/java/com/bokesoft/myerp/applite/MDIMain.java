package com.bokesoft.myerp.applite;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The desktop client as an applet; runAsApplication hosts it in a window of its own, its
 * parameters then being the system properties.
 */
public class MDIMain extends JApplet {
	private static final long serialVersionUID = 1L;
	public MDIMainObject mdiMainObj;

	/** Builds the desktop (an MDIMainObject unless the launcher set one). */
	@Override
	public void init() {
		if (mdiMainObj == null) {
			mdiMainObj = new MDIMainObject(this);
		}
		mdiMainObj.init();
	}

	/** The login, the menu and the first form. */
	@Override
	public void start() {
		mdiMainObj.start();
	}

	public void runAsApplication() {
		runAsApplication(null);
	}

	/**
	 * Shows the applet in a window titled My-ERP (and the version), then init() and start(). The
	 * program ends when the window is closed (by the user, 系统/退出 or the login's Cancel).
	 */
	public void runAsApplication(String version) {
		setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return null;
			}

			public URL getCodeBase() {
				return null;
			}

			public String getParameter(String name) {
				return System.getProperty(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		JFrame frame = new JFrame(version == null ? "My-ERP" : "My-ERP " + version);
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.getContentPane().add(this);
		init();
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				mdiMainObj.closeSelf();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		start();
	}
}
