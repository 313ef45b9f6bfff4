package com.bokesoft.myerp.core;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.bokesoft.myerp.applite.LoginUIIni;
import com.bokesoft.myerp.applite.MDIMainObject;
import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;

/**
 * The login form: DSN, user and password, filled from the desktop's parameters; OK logs in on the
 * middle tier and hands the session's Env to the desktop.
 */
public class Login extends javax.swing.JApplet {
	private static final long serialVersionUID = 1L;
	/** The middle tier's login (a core dispatch call that fills the Env it is sent with). */
	private static final String MID_LOGIN = "com.bokesoft.myerp.mid.BKMSysBase.MidLogin";

	protected final MDIMainObject mainObject;
	/** Cancel (or closing the window) ends the desktop, as a program's login does. */
	private final boolean closeOnCancel;
	protected String m_strParaDSN, m_strParaUser;
	protected final JTextField txtDSN = new JTextField(20), txtUser = new JTextField(20);
	protected final JPasswordField txtPassword = new JPasswordField(20);
	protected final JButton btnOK = new JButton("登录"), btnCancel = new JButton("取消");
	private final JLabel lblMessage = new JLabel(" ");
	private JDialog dialog;
	private boolean logined;

	public Login(MDIMainObject mainObject, boolean closeOnCancel) {
		this.mainObject = mainObject;
		this.closeOnCancel = closeOnCancel;
	}

	/**
	 * Logs in on the middle tier (the password as typed; it is encrypted here) and returns the
	 * session's Env. dbType: below 0 to ask the middle tier; roleID, corpID: 0 for the operator's own.
	 */
	public static Env login(String dsn, int dbType, String userCode, String password, int roleID, int corpID) {
		Env env = dbType < 0 ? EnvUtil.createEnv(dsn) : EnvUtil.createEnv(dsn, dbType);
		String computer;
		try {
			computer = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			computer = "localhost";
		}
		Request r = Request.create(MID_LOGIN, "login", env, true);
		r.addPara(0, userCode);
		r.addPara(1, GO9.encryptPWD(password == null ? "" : password, env));
		r.addPara(2, roleID);
		r.addPara(3, corpID);
		r.addPara(4, computer);
		r.addReturnInt();
		r.request();
		return env;
	}

	@Override
	public void init() {
		JPanel p = new JPanel(new GridBagLayout());
		String title = LoginUIIni.getValue("Login", "Title");
		JLabel head = new JLabel(StringUtil.isBlankOrNull(title) ? "My-ERP" : title);
		head.setFont(head.getFont().deriveFont(18f));
		add(p, head, 0, 0, 2);
		JComponent[][] rows = { { new JLabel("数据源"), txtDSN }, { new JLabel("用户"), txtUser },
				{ new JLabel("密码"), txtPassword } };
		for (int i = 0; i < rows.length; i++) {
			add(p, rows[i][0], 0, i + 1, 1);
			add(p, rows[i][1], 1, i + 1, 1);
		}
		lblMessage.setForeground(Color.RED);
		add(p, lblMessage, 0, 4, 2);
		JPanel buttons = new JPanel();
		buttons.add(btnOK);
		buttons.add(btnCancel);
		add(p, buttons, 0, 5, 2);
		btnOK.addActionListener(e -> actionBtnOK());
		txtPassword.addActionListener(e -> actionBtnOK());
		btnCancel.addActionListener(e -> actionBtnCancel());
		getContentPane().add(p);
	}

	private static void add(JPanel p, JComponent c, int x, int y, int w) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = x;
		gc.gridy = y;
		gc.gridwidth = w;
		gc.insets = new Insets(4, 6, 4, 6);
		gc.anchor = x == 0 && w == 1 ? GridBagConstraints.EAST : GridBagConstraints.WEST;
		p.add(c, gc);
	}

	/** Loads the parameters and shows them. */
	@Override
	public void start() {
		pLoadParameter();
		txtDSN.setText(m_strParaDSN);
		txtUser.setText(m_strParaUser);
		getRootPane().setDefaultButton(btnOK);
	}

	/** DSN: the DSN parameter, else the desktop's CURR_DSN, else the default; user: USERCODE, else the ini's. */
	protected void pLoadParameter() {
		m_strParaDSN = first(mainObject.getAppletPara("DSN"), mainObject.CURR_DSN, EnvUtil.getDefaultDSN());
		m_strParaUser = first(mainObject.getAppletPara("USERCODE"), LoginUIIni.getValue("Login", "DefaultUser"), "");
	}

	private static String first(String... values) {
		for (String v : values) {
			if (!StringUtil.isBlankOrNull(v)) {
				return v;
			}
		}
		return null;
	}

	/** Logs in with the fields; a refused login leaves the form open with the reason shown. */
	protected void actionBtnOK() {
		try {
			Env env = login(txtDSN.getText().trim(), -1, txtUser.getText().trim(), new String(txtPassword.getPassword()), 0, 0);
			logined = true;
			lblMessage.setText(" ");
			mainObject.setLoginEnv(env);
			if (dialog != null) {
				dialog.dispose();
			}
		} catch (Throwable e) {
			DebugUtil.error(e);
			lblMessage.setText("登录失败: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
			if (dialog != null) {
				dialog.pack();
			}
		}
	}

	protected void actionBtnCancel() {
		if (dialog != null) {
			dialog.dispose();
		}
	}

	public boolean isLogined() {
		return logined;
	}

	public String getMessage() {
		return lblMessage.getText().trim();
	}

	/**
	 * The login without its window: the session that the parameters carry (DSNSESSIONID, with
	 * OPERATORID, ROLEID, CORPID: a page that logged in already) is taken as it is; else OK is
	 * pressed with the loaded parameters.
	 */
	public void runHidden() {
		init();
		start();
		String sid = mainObject.getAppletPara("DSNSESSIONID");
		if (StringUtil.isBlankOrNull(sid)) {
			actionBtnOK();
			return;
		}
		Env env = mainObject.CURR_DBTYPE > 0 ? EnvUtil.createEnv(m_strParaDSN, mainObject.CURR_DBTYPE)
				: EnvUtil.createEnv(m_strParaDSN);
		env.setDSNSessionID(sid);
		env.setOperatorID(intPara("OPERATORID"));
		env.setRoleID(intPara("ROLEID"));
		env.setCorpID(intPara("CORPID"));
		env.setUserName(m_strParaUser);
		logined = true;
		mainObject.setLoginEnv(env);
	}

	private int intPara(String key) {
		String v = mainObject.getAppletPara(key);
		return StringUtil.isNumeric(v) ? (int) Double.parseDouble(v.trim()) : 0;
	}

	/** Shows the form in a modal window and returns when it is closed: logged in, or cancelled. */
	public void runAsApplication() {
		dialog = new JDialog((java.awt.Frame) null, "My-ERP", true);
		dialog.getContentPane().add(this);
		init();
		start();
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
		if (!logined && closeOnCancel) {
			mainObject.closeSelf();
		}
	}
}
