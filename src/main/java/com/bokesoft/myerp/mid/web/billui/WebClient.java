package com.bokesoft.myerp.mid.web.billui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.bokesoft.myerp.common.intf.IWebClient;
import com.bokesoft.myerp.common.ui.IBillViewer;

/** A web client's viewers, by view ID, and the active one of each context ID. */
public class WebClient implements IWebClient {
	private final Map<String, IBillViewer> viewers = new ConcurrentHashMap<String, IBillViewer>(),
			active = new ConcurrentHashMap<String, IBillViewer>();

	@Override
	public IBillViewer findViewer(String viewID) {
		return viewID == null ? null : viewers.get(viewID);
	}

	@Override
	public IBillViewer getActiveViewer(String contextID) {
		return active.get(String.valueOf(contextID));
	}

	void add(IBillViewer viewer, String contextID, boolean activate) {
		viewers.put(viewer.getViewID(), viewer);
		if (activate) {
			active.put(String.valueOf(contextID), viewer);
		}
	}

	/** Drops the viewer; whether the client holds none any more. */
	boolean remove(IBillViewer viewer) {
		viewers.remove(viewer.getViewID());
		active.values().removeIf(v -> v == viewer);
		return viewers.isEmpty();
	}
}
