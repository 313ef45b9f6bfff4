package com.bokesoft.myerp.applite;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billui.BillUIForm;
import com.bokesoft.myerp.billui.BillUIHelp;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.billui.IBillViewerMgr;
import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.RequestFactory;
import com.bokesoft.myerp.common.midproxy.RequestImpl;
import com.bokesoft.myerp.common.midproxy.RequestImplFactory;
import com.bokesoft.myerp.common.midproxy.RequestType;
import com.bokesoft.myerp.common.ui.IChildForm;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.core.Login;
import com.bokesoft.myerp.exception.BKError;
import com.bokesoft.myerp.exception.BKException;

/**
 * The desktop inside its applet: the login, the menu of the role, a tool bar with the UI
 * operations of the active form, and the viewers' forms as internal frames of a desktop pane.
 */
public class MDIMainObject implements IBillViewerMgr {

	protected JApplet applet;
	/** The middle tier's address and service (empty: this JVM). */
	public String APP_SERVER, APP_SERVICE;
	/** LOADLOGINUI false: no login at all (the launcher set the Env); SHOWLOGINUI false: a login without its window. */
	public boolean LOADLOGINUI = true, SHOWLOGINUI = true;
	/** The form that opens after the menu: CURR_TMPKEY (else CURR_TBLKEY), as a new record when CURR_TMPISNEW. */
	public boolean CURR_TMPISNEW;
	public String CURR_TBLKEY, CURR_TMPKEY;
	/** The DSN to log in to (the login's parameters come first) and its database type. */
	public String CURR_DSN;
	public int CURR_DBTYPE;

	private final JDesktopPane desktop = new JDesktopPane();
	private final JMenuBar menuBar = new JMenuBar();
	private final JToolBar toolBar = new JToolBar();
	private final JLabel status = new JLabel(" ");
	private final HashMap<IChildForm, JInternalFrame> frames = new HashMap<IChildForm, JInternalFrame>();
	private final HashMap<IChildForm, JDialog> modals = new HashMap<IChildForm, JDialog>();
	private boolean logined;

	protected MDIMainObject(JApplet applet) {
		this.applet = applet;
	}

	/** Builds the desktop in the applet; it becomes the application's start-up object. */
	public void init() {
		App.setStartUp(this);
		toolBar.setFloatable(false);
		desktop.setPreferredSize(new Dimension(1000, 680));
		applet.getContentPane().setLayout(new BorderLayout());
		applet.getContentPane().add(toolBar, BorderLayout.NORTH);
		applet.getContentPane().add(desktop, BorderLayout.CENTER);
		applet.getContentPane().add(status, BorderLayout.SOUTH);
		applet.setJMenuBar(menuBar);
	}

	/** Logs in (unless logged in already or turned off), then loads the menu and opens the first form. */
	public void start() {
		applyServer();
		if (!logined && LOADLOGINUI) {
			Login login = new Login(this, true);
			if (SHOWLOGINUI) {
				login.runAsApplication();
			} else {
				login.runHidden();
			}
			if (!logined) {
				return;
			}
		}
		loadMenu();
		openTemplate();
	}

	/** Requests go to APP_SERVER when it is set and the launcher chose no transport. */
	protected void applyServer() {
		if (StringUtil.isBlankOrNull(APP_SERVER)) {
			return;
		}
		final String server = APP_SERVER;
		Env.setGServer(server);
		Env.setGService(getService());
		if (Request.FACTORY == null && Request.TYPE == RequestType.DEFAULT) {
			Request.FACTORY = new RequestFactory() {
				public RequestImpl createImpl() {
					return RequestImplFactory.createRequestImpl(server);
				}
			};
		}
	}

	/** The session of a login: the application's Env from now on. */
	public void setLoginEnv(Env env) {
		App.setGlobalEnv(env);
		CURR_DSN = env.getDSN();
		CURR_DBTYPE = env.getDBType();
		logined = true;
		setStatus("DSN: " + env.getDSN() + "    用户: " + env.getUserName());
	}

	public boolean isLogined() {
		return logined;
	}

	/** A login without a window (batch runs): the role and corporation given (0: the operator's own). */
	public void doCloneLogin(String dsn, int dbType, String userCode, String password, int roleID, int corpID) {
		applyServer();
		setLoginEnv(Login.login(dsn, dbType, userCode, password, roleID, corpID));
	}

	public String getService() {
		return !StringUtil.isBlankOrNull(APP_SERVICE) ? APP_SERVICE
				: !StringUtil.isBlankOrNull(Env.getGService()) ? Env.getGService() : SharedBundle.getAppService();
	}

	/** A parameter of the page or launcher that hosts the applet (null when it has none). */
	public String getAppletPara(String key) {
		try {
			return applet.getParameter(key);
		} catch (Throwable e) {
			return null;
		}
	}

	/** Closes the desktop's window. */
	public void closeSelf() {
		Window w = SwingUtilities.getWindowAncestor(applet);
		applet.stop();
		applet.destroy();
		if (w != null) {
			w.dispose();
		}
	}

	public void setStatus(String text) {
		status.setText(text);
	}

	// ---- menu

	/** The menu XML of the logged-in role, from the middle tier's configured IRfcMenuOptFactory. */
	protected String getMenuXml() {
		Request r = Request.create("com.bokesoft.myerp.mid.proxy.core.MidRfcMenuOpt", "getAllMenu", App.getGlobalEnv(), false);
		r.addReturnString();
		r.request();
		return (String) r.getReturnValue();
	}

	/** Builds the menu bar: 系统 (exit), then each <menu> of the XML with its <item key=...> entries. */
	public void loadMenu() {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(getMenuXml().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
		menuBar.removeAll();
		JMenu sys = new JMenu("系统");
		JMenuItem exit = new JMenuItem("退出");
		exit.addActionListener(e -> closeSelf());
		sys.add(exit);
		menuBar.add(sys);
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "menu".equals(n.getNodeName())) {
				menuBar.add((JMenu) menuItem((Element) n));
			}
		}
		menuBar.revalidate();
		menuBar.repaint();
	}

	private JMenuItem menuItem(Element e) {
		if ("item".equals(e.getNodeName())) {
			String key = e.getAttribute("key");
			JMenuItem item = new JMenuItem(e.getAttribute("text"));
			item.setActionCommand(key);
			item.addActionListener(a -> run(key, () -> openEntry(key)));
			return item;
		}
		JMenu menu = new JMenu(e.getAttribute("text"));
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				menu.add(menuItem((Element) n));
			}
		}
		return menu;
	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	/** Opens a bill, dictionary, view or report by its metadata key (its entry operation). */
	public BillViewer openEntry(String key) {
		BillMetaLinkedTable mt = BillUIHelp.getMetaTable(key);
		if (mt == null) {
			throw new BKError("no metadata " + key);
		}
		BillViewer viewer = new BillViewer(this, new BillDocument(App.getGlobalEnv(), mt));
		viewer.doEntryUIOperation();
		return viewer;
	}

	/** The launcher's first form, as a new record (New, ViewAddNew or DicNew) when CURR_TMPISNEW. */
	protected void openTemplate() {
		String key = !StringUtil.isBlankOrNull(CURR_TMPKEY) && BillUIHelp.getBillMetaData().MetaTables.exists(CURR_TMPKEY)
				? CURR_TMPKEY : CURR_TBLKEY;
		if (StringUtil.isBlankOrNull(key)) {
			return;
		}
		BillViewer viewer = openEntry(key);
		if (CURR_TMPISNEW) {
			for (String opt : viewer.getMetaTable().getUIOptKeys()) {
				if (opt.equalsIgnoreCase("New") || opt.equalsIgnoreCase("ViewAddNew") || opt.equalsIgnoreCase("DicNew")) {
					viewer.UIOperation(opt);
					break;
				}
			}
		}
	}

	/** Runs a user's action; a failure is shown in the status line. */
	private void run(String what, Runnable action) {
		try {
			action.run();
			setStatus(what + ": OK");
		} catch (Throwable e) {
			DebugUtil.error(e);
			setStatus(what + " 失败: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
		}
	}

	/** The tool bar: the UI operations of the form's viewer. */
	private void showOperations(IChildForm form) {
		toolBar.removeAll();
		if (form instanceof BillUIForm) {
			BillViewer viewer = ((BillUIForm) form).getBillViewer();
			for (String opt : viewer.getMetaTable().getUIOptKeys()) {
				JButton b = new JButton(opt);
				b.addActionListener(e -> run(opt, () -> viewer.UIOperation(opt)));
				toolBar.add(b);
			}
		}
		toolBar.revalidate();
		toolBar.repaint();
	}

	// ---- child forms

	private static void onEDT(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				throw BKException.dealEx(e);
			}
		}
	}

	/** Shows a form in an internal frame; closing the frame closes the form's viewer. */
	@Override
	public void showChildForm(IChildForm form) {
		onEDT(() -> {
			JInternalFrame f = new JInternalFrame(form.getCaption(), true, true, true, true);
			f.getContentPane().add(form.getPanel());
			f.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			f.addInternalFrameListener(new InternalFrameAdapter() {
				@Override
				public void internalFrameClosing(InternalFrameEvent e) {
					if (form instanceof BillUIForm) {
						((BillUIForm) form).getBillViewer().close();
					}
					closeChildForm(form);
				}

				@Override
				public void internalFrameActivated(InternalFrameEvent e) {
					showOperations(form);
				}
			});
			f.pack();
			int n = frames.size() % 8;
			f.setBounds(20 + 30 * n, 20 + 30 * n, Math.max(f.getWidth(), 640), Math.max(f.getHeight(), 420));
			frames.put(form, f);
			desktop.add(f);
			f.setVisible(true);
			select(f);
		});
	}

	private static void select(JInternalFrame f) {
		try {
			f.setIcon(false);
			f.setSelected(true);
		} catch (java.beans.PropertyVetoException e) {
			// the frame keeps its state
		}
		f.toFront();
	}

	@Override
	public void showModalForm(IChildForm form) {
		showModalChildForm(form);
	}

	/** Shows a form in a modal window; returns when it is closed (closeChildForm or by the user). */
	protected Component showModalChildForm(IChildForm form) {
		Window owner = SwingUtilities.getWindowAncestor(applet);
		JDialog d = new JDialog(owner, form.getCaption(), java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		d.getContentPane().add(form.getPanel());
		d.pack();
		d.setLocationRelativeTo(owner);
		modals.put(form, d);
		try {
			d.setVisible(true);
		} finally {
			modals.remove(form);
		}
		return d;
	}

	public void activeChildForm(IChildForm form) {
		JInternalFrame f = frames.get(form);
		if (f != null) {
			onEDT(() -> select(f));
		}
	}

	public void closeChildForm(IChildForm form) {
		JInternalFrame f = frames.remove(form);
		JDialog d = modals.get(form);
		onEDT(() -> {
			if (f != null) {
				f.dispose();
				if (frames.isEmpty()) {
					showOperations(null);
				}
			}
			if (d != null) {
				d.dispose();
			}
		});
	}

	public JDesktopPane getDesktop() {
		return desktop;
	}
}
