/*
 * Starts a desktop program on a thread of its own and drives its Swing windows from the main
 * thread with steps given as arguments, copying everything printed into a shared buffer that the
 * out: step searches. fork launches this class in a separate JVM and returns its merged output.
 * main starts the target, then runs the steps strictly in order. Each step polls find, which walks
 * the showing windows, until it finds a matching component, the output line or a logged-in
 * database, or 90 s pass. The first step that fails ends the JVM with TIMEOUT and the stack
 * traces.
 */
package test.ui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.bokesoft.myerp.applite.MDIMain;
import com.bokesoft.myerp.applite.MDIMainObject;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.core.BKMSysBase;
import com.bokesoft.myerp.common.rowset.BKRowSet;

import test.UtilTest;

/**
 * Drives a desktop program in a JVM of its own, as a user would: main(target, steps...) starts the
 * target (main:Class, applet:Class for runAsApplication(), junit:Class, stress for StressTest.doTest(1, 10, 1)
 * after loginRun, or loginRun for
 * MDIMain4Test's loginRun with a modal test controller), then runs each step once its component
 * shows: click:TEXT, menu:KEY, set:LABEL=VALUE (the field after the label; Enter), type:LABEL=VALUE
 * (no Enter: typed, then left with Tab), wide:LABEL= (the field shows its full width), list:VALUE,
 * wait:TEXT (a label), out:TEXT (printed so far), query:SQL (prints "QUERY value"), close:TITLE
 * (closes the window; the program is to end within 10 s). Prints DONE, or TIMEOUT and the step.
 */
public class DesktopDriver {
	/**
	 * Holds every complete line printed since main replaced System.out. The tee appends to it and
	 * the main thread reads it, so it is a StringBuffer.
	 */
	private static final StringBuffer printed = new StringBuffer();

	/** Runs the driver in folder name (a Derby database of its own); gives stdout + stderr. Args -... (-D..., -ea) go to the JVM. */
	public static String fork(String name, String... args) throws Exception {
		File dir = new File(name).getAbsoluteFile(), out = new File(dir, "out.txt");
		new File(dir, "d:/temp").mkdirs();
		List<String> cmd = new ArrayList<String>(List.of("-Dserver.web.port=0", DesktopDriver.class.getName()));
		for (String a : args) {
			// JVM options are put at index 0 and so come before the main class, while other
			// arguments are appended in order. For ("-ea", "loginRun", "out:ACTIVE") the command
			// is -ea -Dserver.web.port=0 test.ui.DesktopDriver loginRun out:ACTIVE. Several
			// options end up in reverse order.
			cmd.add(a.startsWith("-") ? 0 : cmd.size(), a); // -...: an option of the JVM
		}
		// stderr is merged into the same out.txt, so stack traces appear among the printed lines
		// in the string that is returned.
		Process p = Fork.java(dir, Fork.CP, cmd.toArray(new String[0])).redirectErrorStream(true).redirectOutput(out).start();
		assertTrue(name + " did not end", p.waitFor(240, TimeUnit.SECONDS));
		return Files.readString(out.toPath(), StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws Exception {
		java.io.PrintStream console = System.out;
		// Each byte goes to the real console and into a line buffer. Only lines ended by '\n'
		// reach printed, so an out: step never matches a partial line. write is synchronized
		// because the target thread, the AWT thread and main all print.
		System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
			private final java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();

			@Override
			public synchronized void write(int b) {
				console.write(b);
				line.write(b);
				if (b == '\n') {
					printed.append(line.toString(StandardCharsets.UTF_8));
					line.reset();
				}
			}
		}, true, "UTF-8"));
		System.setIn(new java.io.ByteArrayInputStream(new byte[] { '\n' })); // the programs' "press a key"
		// The limit of 2 keeps colons inside the class part. "loginRun" and "stress" contain no
		// colon, so target has a single element, and "loginRun" falls through to the last branch.
		String[] target = args[0].split(":", 2);
		// desktop.args is split on commas, so "localhost:8089,yigo" becomes two program arguments.
		// If the property is unset or empty, the target gets an empty array.
		String[] progArgs = System.getProperty("desktop.args", "").isEmpty() ? new String[0]
				: System.getProperty("desktop.args").split(",");
		Thread t = new Thread(() -> {
			try {
				if (target[0].equals("main")) {
					Class.forName(target[1]).getMethod("main", String[].class).invoke(null, (Object) progArgs);
				} else if (target[0].equals("applet")) {
					((MDIMain) Class.forName(target[1]).getConstructor().newInstance()).runAsApplication();
				} else if (target[0].equals("stress")) {
					new MDIMain4Test(UtilTest.getTestEnv_oracle(), false).loginRun();
					StressTest.doTest(1, 10, 1);
				} else if (target[0].equals("junit")) {
					junit.textui.TestRunner.run(Class.forName(target[1]).asSubclass(junit.framework.TestCase.class));
				} else {
					loginRun();
				}
			} catch (Throwable e) {
				// Failures of the target are printed to System.out so that they reach printed and
				// the output file. The steps keep running until they time out.
				e.printStackTrace(System.out);
			}
		});
		t.start();
		// Argument 0 names the target, so the steps start at index 1.
		for (int i = 1; i < args.length; i++) {
			if (!step(args[i])) {
				System.out.println("TIMEOUT " + args[i]);
				for (Thread x : Thread.getAllStackTraces().keySet()) {
					if (x == t || x.getName().startsWith("AWT-EventQueue")) {
						System.out.println(x.getName());
						for (StackTraceElement e : x.getStackTrace()) {
							System.out.println("\tat " + e);
						}
					}
				}
				System.exit(1);
			}
		}
		// A junit target may run for up to 120 s before DONE is printed. Other targets get 1 ms,
		// and System.exit then ends whatever is still running.
		t.join(target[0].equals("junit") ? 120000 : 1);
		System.out.println("DONE");
		System.exit(0);
	}

	/** TestDictSave's desktop part: loginRun, a dictionary item, a report through its condition form. */
	private static void loginRun() throws Throwable {
		MDIMain4Test mdi = new MDIMain4Test(UtilTest.getTestEnvNewDatabase(), false);
		mdi.loginRun();
		com.bokesoft.myerp.billui.BillViewer v = mdi.getController("yanse");
		v.UIOperation("DicNew");
		v.setValue("Code", true, true, "RED");
		v.setValue("Name", true, true, "红");
		v.UIOperation("DicSave");
		// The modal controller is set before modelReport_one is opened, so the report's condition
		// form receives the date and OK as soon as it shows.
		mdi.setTestModalController(c -> {
			c.setValue("riqi@One", true, true, "2008-10-15");
			c.setValue("OK", true, true, "ok");
		});
		mdi.getController("modelReport_one");
		// This prints ACTIVE true only if asking for "YANSE" returns the same viewer as "yanse"
		// did. The out:ACTIVE step waits for this line.
		System.out.println("ACTIVE " + (mdi.getController("YANSE") == v));
	}

	private static boolean step(String s) throws Exception {
		// The kind is the text before the first colon, so "wait:Save: OK" gives kind wait and arg
		// "Save: OK". A step without a colon makes substring throw.
		String kind = s.substring(0, s.indexOf(':')), arg = s.substring(s.indexOf(':') + 1);
		for (long end = System.currentTimeMillis() + 90000; System.currentTimeMillis() < end; Thread.sleep(300)) {
			if (kind.equals("out")) {
				// The whole output so far is searched, including lines printed before this step
				// began.
				if (printed.indexOf(arg) >= 0) {
					return true;
				}
				continue;
			}
			if (kind.equals("query")) {
				// A query waits until the program reports that it is logged in. It then prints
				// only column 1 of the first row.
				if (App.getStartUp() != null && ((MDIMainObject) App.getStartUp()).isLogined()) {
					BKRowSet rst = BKMSysBase.SysDBQuery_DBQuery(arg, false, App.getGlobalEnv());
					rst.bkFirst();
					System.out.println("QUERY " + rst.bkGetObject(1));
					return true;
				}
				continue;
			}
			Component c = find(kind, arg);
			if (c == null) {
				continue;
			}
			// Order matters here. JMenuItem is an AbstractButton, so both click and menu end in
			// doClick. A wide or wait match reaches none of these branches and succeeds as found.
			if (c instanceof Window) {
				SwingUtilities.invokeLater(() -> c.dispatchEvent(new WindowEvent((Window) c, WindowEvent.WINDOW_CLOSING)));
				// After closing, the step waits 10 s and fails. If the target calls System.exit
				// during that time, TIMEOUT is never printed.
				Thread.sleep(10000);
				return false;
			} else if (c instanceof AbstractButton) {
				SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
			} else if (kind.equals("type")) {
				JTextField f = (JTextField) c;
				// Focus is moved into the field and the call waits for it, before the text is set.
				// transferFocus then triggers the focus-lost handling with the new text, with no
				// action event. "BillNo=E-B1" sets "E-B1".
				SwingUtilities.invokeAndWait(f::requestFocusInWindow);
				Thread.sleep(300);
				SwingUtilities.invokeLater(() -> {
					f.setText(arg.substring(arg.indexOf('=') + 1));
					f.transferFocus();
				});
			} else if (kind.equals("set")) {
				JTextField f = (JTextField) c;
				SwingUtilities.invokeLater(() -> {
					f.setText(arg.substring(arg.indexOf('=') + 1));
					// postActionEvent fires the field's ActionListeners, as pressing Enter would.
					f.postActionEvent();
				});
			} else if (c instanceof JList) {
				SwingUtilities.invokeAndWait(() -> ((JList<?>) c).setSelectedValue(arg, true));
			}
			// Actions queued with invokeLater get 300 ms to run before the next step looks for its
			// component.
			Thread.sleep(300);
			return true;
		}
		return false;
	}

	private static Component find(String kind, String arg) throws Exception {
		List<Component> l = new ArrayList<Component>();
		// The component tree is read on the event thread. Only windows that are showing are
		// searched.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					collect(w, l);
				}
			}
		});
		for (int i = 0; i < l.size(); i++) {
			Component c = l.get(i);
			// click compares the button text exactly and skips menu items. menu compares the
			// action command and does not require the item to be showing. wait accepts a label
			// whose text contains arg, and a null text compares as "null". list takes the first
			// showing JList whatever arg says.
			if (kind.equals("click") && c instanceof AbstractButton && !(c instanceof JMenuItem) && c.isShowing()
					&& arg.equals(((AbstractButton) c).getText())
					|| kind.equals("menu") && c instanceof JMenuItem && arg.equals(((JMenuItem) c).getActionCommand())
					|| kind.equals("wait") && c instanceof JLabel && String.valueOf(((JLabel) c).getText()).contains(arg)
					|| kind.equals("list") && c instanceof JList && c.isShowing()
					|| kind.equals("close") && c instanceof Frame && arg.equals(((Frame) c).getTitle())) {
				return c;
			}
			// The part of arg before '=' must equal a showing label's text. The match is the first
			// editable JTextField collected after that label. For "set:密码=wrong" the label is 密码.
			if ((kind.equals("set") || kind.equals("type") || kind.equals("wide")) && c instanceof JLabel && c.isShowing()
					&& arg.substring(0, arg.indexOf('=')).equals(((JLabel) c).getText())) {
				for (int j = i + 1; j < l.size(); j++) {
					if (l.get(j) instanceof JTextField && ((JTextField) l.get(j)).isEditable()) {
						// For wide, a field narrower than its preferred width gives null, so the
						// step keeps polling until the layout widens it.
						return kind.equals("wide") && l.get(j).getWidth() < l.get(j).getPreferredSize().width ? null : l.get(j);
					}
				}
			}
		}
		return null;
	}

	/**
	 * The traversal is depth-first in pre-order, so a field placed after its label in the layout
	 * follows it in the list. A JMenu's popup items are added, and then its own children are added
	 * as well.
	 */
	private static void collect(Component c, List<Component> l) {
		l.add(c);
		if (c instanceof JMenu) {
			for (Component x : ((JMenu) c).getMenuComponents()) {
				collect(x, l);
			}
		}
		if (c instanceof Container) {
			for (Component x : ((Container) c).getComponents()) {
				collect(x, l);
			}
		}
	}
}
