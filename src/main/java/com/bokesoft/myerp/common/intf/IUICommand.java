package com.bokesoft.myerp.common.intf;

import com.bokesoft.myerp.common.ui.IBillViewer;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** Answers the web client's JSON UI commands (invoke bundle: intf.IUICommand, else UICommand). */
public interface IUICommand {
	/** Runs the command json ("cmd" and its values) on the viewer. */
	void doUICommandJSON(IBillViewer viewer, JSONObject json) throws Throwable;

	/** The commands that bring the client from oldUI to curUI (bfIsNull: it has no form yet; is2HTML: with its HTML). */
	JSONArray createClientJSON(IContext context, IBillViewer oldUI, IBillViewer curUI, boolean bfIsNull, boolean is2HTML,
			String contextID) throws Throwable;

	JSONArray createClientJSON(IContext context, IBillViewer oldUI, IBillViewer curUI, boolean bfIsNull, boolean is2HTML)
			throws Throwable;
}
