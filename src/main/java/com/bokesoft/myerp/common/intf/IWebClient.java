package com.bokesoft.myerp.common.intf;

import com.bokesoft.myerp.common.ui.IBillViewer;

/** A web client's viewers: by view ID, and the active one of each of its contexts (pages). */
public interface IWebClient {
	IBillViewer findViewer(String viewID);

	IBillViewer getActiveViewer(String contextID);
}
