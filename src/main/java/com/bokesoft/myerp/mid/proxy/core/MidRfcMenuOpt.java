package com.bokesoft.myerp.mid.proxy.core;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.bokesoft.myerp.billmeta.BillMetaAllMenuData;
import com.bokesoft.myerp.common.intf.Factories;
import com.bokesoft.myerp.common.intf.IRfcMenuOpt;
import com.bokesoft.myerp.common.intf.IRfcMenuOptFactory;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

/** The menu of a context's role, from the menu data file trimmed by the role's rights (S_ROLERIGHTS). */
public abstract class MidRfcMenuOpt implements IRfcMenuOpt {
	protected MBillContext context;
	/** The metadata keys of the items the menu kept. */
	protected List<String> menuTblKeys = new ArrayList<String>();
	/** The commands (items with cmd=, which need no right) the menu kept. */
	protected List<String> menuNRCmdKeys = new ArrayList<String>();

	protected MidRfcMenuOpt(MBillContext context) {
		this.context = context;
	}

	/**
	 * The menu XML of the context's role through the configured IRfcMenuOptFactory (invoke bundle:
	 * intf.IRfcMenuOptFactory); the clients' middle-tier call (core dispatch, no parameters).
	 */
	public static String getAllMenu(MBillContext context) throws Throwable {
		IRfcMenuOptFactory f = Factories.createRfcMenuOptFactory(null);
		if (f == null) {
			throw new BKException("intf.IRfcMenuOptFactory is not set");
		}
		return f.createRfcMenuOpt(context).getAllMenuByOperator();
	}

	@Override
	public abstract String getAllMenuByOperator() throws Throwable;

	protected BillMetaAllMenuData initAllMenuData() {
		return BillMetaAllMenuData.load();
	}

	/**
	 * Trims the menu under the node to what roleID may open: an <item key=..> stays when
	 * noSetMetaRight or metaRight holds that METAKEY (ignoring case) for roleID; an <item cmd=..>
	 * always stays. Only the <menu>s of subsystem subSysCode are kept ("": all). A <menu> left without
	 * items goes unless complete is true.
	 */
	protected void pLoadAllMenu(Node menuRoot, BKRowSet metaRight, boolean noSetMetaRight, int roleID, String subSysCode,
			Object complete) {
		for (Node n = menuRoot.getFirstChild(), next; n != null; n = next) {
			next = n.getNextSibling();
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			boolean keep;
			if ("menu".equals(e.getNodeName())) {
				keep = subSysCode.isEmpty() || subSysCode.equalsIgnoreCase(e.getAttribute("subsyscode"));
				if (keep) {
					pLoadAllMenu(e, metaRight, noSetMetaRight, roleID, "", complete);
					keep = Boolean.TRUE.equals(complete) || e.getElementsByTagName("item").getLength() > 0;
				}
			} else if (e.hasAttribute("cmd")) {
				keep = menuNRCmdKeys.add(e.getAttribute("cmd"));
			} else {
				String key = e.getAttribute("key");
				keep = noSetMetaRight || hasRight(metaRight, roleID, key);
				if (keep) {
					menuTblKeys.add(key);
				}
			}
			if (!keep) {
				menuRoot.removeChild(e);
			}
		}
	}

	private static boolean hasRight(BKRowSet metaRight, int roleID, String key) {
		for (metaRight.bkBeforeFirst(); metaRight.bkNext();) {
			if (metaRight.bkGetInt("ROLEID") == roleID && key.equalsIgnoreCase(metaRight.bkGetString("METAKEY"))) {
				return true;
			}
		}
		return false;
	}
}
