package com.bokesoft.myerp.mid.web.billui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.ContextUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.RttiUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.IUICommand;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.ui.IBillViewer;
import com.bokesoft.myerp.exception.BKError;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.web.util.Java2Json;
import com.bokesoft.myerp.mid.web.util.SessionOverError;
import com.bokesoft.myerp.mid.web.util.WebContext;
import com.bokesoft.myerp.mid.web.util.WebRequestContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

/**
 * The web client's UI commands (the configured IUICommand: intf.IUICommand, else this class): a
 * request to PATH carries {contextID, viewID, cmd, ...} as its "json" parameter and gets the
 * client's commands (a JSON array) back.
 */
public class UICommand implements IUICommand {
	public static final String PATH = "/ui";
	private static IUICommand instance;

	protected UICommand() {
	}

	/** Ends the request: the client's session is over (errCode -1: taken by another session). */
	public static void overSession(int errCode) {
		throw new SessionOverError(errCode);
	}

	static synchronized IUICommand instance() {
		if (instance == null) {
			String cls = SharedBundle.getInvoke().getProperty("intf.IUICommand");
			instance = cls == null ? new UICommand() : (IUICommand) RttiUtil.instance(cls.trim());
		}
		return instance;
	}

	/** The viewer becomes the active one of its Env's context (made when none) and its form's JSON is written to the context. */
	public static void billViewer2Json(MBillContext context, BillViewer viewer) {
		String contextID = viewer.getEnv().getContextID(true);
		WebBillViewerContainer.add(viewer, true);
		write(context, null, viewer, true, false, contextID);
	}

	private static void write(IContext context, IBillViewer old, IBillViewer cur, boolean bfIsNull, boolean is2HTML, String contextID) {
		try {
			context.write(instance().createClientJSON(context, old, cur, bfIsNull, is2HTML, contextID).toString());
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * A command in the context's request: open {key[, billID]} makes a viewer of a bill (a new one
	 * without a bill ID), another runs on the active viewer of the context if it is viewID's. The
	 * answer brings the client to the context's active viewer then (html: with its HTML).
	 */
	public static void answer(IContext context) throws Throwable {
		JSONObject json = JSONObject.fromObject(context.getParameter("json"));
		Env env = context.getEnv();
		String contextID = json.optString("contextID", env.getContextID(true)), client = env.getClientID();
		env.setContextID(contextID);
		IBillViewer old = WebBillViewerContainer.checkoutActiveBillViewer(client, contextID, null);
		if ("open".equals(json.optString("cmd"))) {
			BillViewer v = new BillViewer(WebBillViewerMgr.instance(), new BillDocument(env, context.getMetaTable(json.getString("key"))));
			v.getBillDocument().setBillID(json.optInt("billID"));
			if (json.optInt("billID") == 0) {
				v.doEntryUIOperation();
			} else {
				v.showBill(true, false);
			}
		} else {
			IBillViewer v = WebBillViewerContainer.checkoutActiveBillViewer(client, contextID, json.optString("viewID"));
			if (v == null) {
				throw new BKError("view " + json.optString("viewID") + " is not open in context " + contextID);
			}
			instance().doUICommandJSON(v, json);
		}
		IBillViewer cur = WebBillViewerContainer.checkoutActiveBillViewer(client, contextID, null);
		write(context, old, cur, old != cur, json.optBoolean("html"), contextID);
	}

	/** A command outside a login center: the client's guest Env (its cookie's DSN session ID). */
	public static void answer(HttpServletRequest req, HttpServletResponse res) throws java.io.IOException {
		req.setCharacterEncoding("UTF-8");
		WebRequestContext ctx = new WebRequestContext(EnvUtil.createEnv(EnvUtil.getDefaultDSN()), req, res);
		IContext prev = ContextUtil.get();
		ContextUtil.set(ctx);
		try {
			WebContext.initGuestEnv(ctx, ContextUtil.getDSNSessionID(ctx));
			ctx.setCookie(ContextUtil.SID_COOKIE, ctx.getEnv().getDSNSessionID());
			answer(ctx);
			ctx.setComplete();
		} catch (Throwable e) {
			ctx.setFail();
			res.resetBuffer();
			res.setStatus(e instanceof BKError ? HttpServletResponse.SC_FORBIDDEN : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			res.getWriter().write(String.valueOf(e.getMessage()));
		} finally {
			ctx.close();
			ContextUtil.set(prev);
		}
	}

	@Override
	public void doUICommandJSON(IBillViewer viewer, JSONObject json) throws Throwable {
		pDoUICommandJSON((BillViewer) viewer, json, json.getString("cmd"));
	}

	@Override
	public JSONArray createClientJSON(IContext context, IBillViewer oldUI, IBillViewer curUI, boolean bfIsNull, boolean is2HTML,
			String contextID) throws Throwable {
		return pCreateClientJSON(context, oldUI, curUI, bfIsNull, is2HTML, contextID);
	}

	@Override
	public JSONArray createClientJSON(IContext context, IBillViewer oldUI, IBillViewer curUI, boolean bfIsNull, boolean is2HTML)
			throws Throwable {
		return pCreateClientJSON(context, oldUI, curUI, bfIsNull, is2HTML, null);
	}

	/** setValue {key, value[, row]}, opt {key}: a UI operation, exp {exp}: a formula, row {grid, row}: the active row, close. */
	protected void pDoUICommandJSON(BillViewer viewer, JSONObject json, String cmd) {
		switch (cmd) {
		case "setValue":
			if (json.has("row")) {
				viewer.setActiveRow(json.getInt("row"));
			}
			Object v = json.get("value");
			viewer.setValue(json.getString("key"), JSONUtils.isNull(v) ? null : v);
			break;
		case "opt":
			viewer.UIOperation(json.getString("key"));
			break;
		case "exp":
			viewer.evaluateUIExp(json.getString("exp"));
			break;
		case "row":
			viewer.setActiveGrid(json.optInt("grid"));
			viewer.setActiveRow(json.getInt("row"));
			break;
		case "close":
			viewer.close();
			break;
		default:
			throw new BKError("unknown UI command " + cmd);
		}
	}

	/**
	 * The client's commands: hide (or close, when it is closed) the old viewer's form when another
	 * is current; then the current one's form (bfIsNull: with its metadata; is2HTML: its HTML) or values.
	 */
	protected JSONArray pCreateClientJSON(IContext context, IBillViewer oldUI, IBillViewer curUI, boolean bfIsNull, boolean is2HTML,
			String contextID) {
		JSONArray cmds = new JSONArray();
		if (oldUI != null && oldUI != curUI) {
			JSONObject c = new JSONObject();
			c.put("cmd", WebBillViewerContainer.findViewer(oldUI.getEnv().getClientID(), oldUI.getViewID()) == null ? "close" : "hide");
			c.put("viewID", oldUI.getViewID());
			cmds.add(c);
		}
		if (curUI != null) {
			BillViewer v = (BillViewer) curUI;
			JSONObject o = new JSONObject();
			o.put("cmd", bfIsNull ? "form" : "values");
			o.put("viewID", v.getViewID());
			o.put("contextID", contextID);
			o.putAll(((BillViewer2Json) BillViewer2Json.createImpl(context)).toJson(v));
			o.put("error", v.getFirstError(-1));
			if (bfIsNull) {
				o.put("meta", Java2Json.metaTable2Json(v.getMetaTable()));
			}
			if (is2HTML) {
				o.put("html", BillViewer2HTML.billViewer2HTML(v, false));
			}
			cmds.add(o);
		}
		return cmds;
	}
}
