/*
 * Routes UI command handling through UICommand's own pDoUICommandJSON and pCreateClientJSON. The
 * overrides add only the casts and the mapping of arguments shown here.
 */
package test.web;

import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.IUICommand;
import com.bokesoft.myerp.common.ui.IBillViewer;
import com.bokesoft.myerp.mid.web.billui.UICommand;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class TestUICommand extends UICommand implements IUICommand {

	
	@Override
	public void doUICommandJSON(IBillViewer viewer, JSONObject json) throws Throwable {
		// The viewer must be a BillViewer for this cast, and json must hold a cmd string that is
		// passed on as the command name.
		BillViewer ui = (BillViewer)viewer;
		String cmd = json.getString("cmd");
		
		pDoUICommandJSON(ui, json, cmd);
	}

	@Override
	public JSONArray createClientJSON(IContext context, IBillViewer oldUI, IBillViewer curUI, boolean bfIsNull, boolean is2HTML,
			String contextID) throws Throwable {
		JSONArray cmds = pCreateClientJSON(context, oldUI, curUI, bfIsNull, is2HTML, contextID);
		
		return cmds;
	}
	
	@Override
	public JSONArray createClientJSON(IContext context, IBillViewer oldUI, IBillViewer curUI, boolean bfIsNull, boolean is2HTML)
			throws Throwable {
		// The overload without a context ID passes null in its place.
		JSONArray cmds = pCreateClientJSON(context, oldUI, curUI, bfIsNull, is2HTML, null);
		
		return cmds;
	}
}
