package com.bokesoft.myerp.applite;

/**
 * The desktop's objects without a window, for batch runs: a login (doCloneLogin) and requests to
 * the server that setAPP_SERVER names.
 */
public class MDIMainBat extends MDIMain {
	private static final long serialVersionUID = 1L;

	protected MDIMainBat() {
	}

	/** Makes the desktop object only; nothing is shown. */
	@Override
	public void init() {
		if (mdiMainObj == null) {
			mdiMainObj = new MDIMainObject(this);
		}
	}

	protected void setAPP_SERVER(String server) {
		if (mdiMainObj == null) {
			init();
		}
		mdiMainObj.APP_SERVER = server;
	}

	protected void setAPP_SERVICE(String service) {
		if (mdiMainObj == null) {
			init();
		}
		mdiMainObj.APP_SERVICE = service;
	}
}
