package com.bokesoft.myerp.common.ui;

import com.bokesoft.myerp.common.midproxy.Env;

/** A viewer of one bill form, with or without a window. */
public interface IBillViewer {
	Env getEnv();

	void loadForm(boolean refresh, boolean show);

	void show(boolean activate, boolean keepActive);

	void showBill(boolean load, boolean keepActive);

	Object evaluateUIExp(String exp);

	void setValue(String key, Object value);

	Object getValue(String key);

	String getFirstError(int index);

	void doUIOpteration(String optKey);

	String getViewID();

	void close();
}
