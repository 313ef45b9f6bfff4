package com.bokesoft.myerp.common.intf;

import com.bokesoft.myerp.common.midproxy.Env;

/** Stored attachments (invoke bundle: intf.IAttachmentMgr; default: mid.AttachmentMgr). */
public interface IAttachmentMgr {
	/** The picture's bytes at the path (e.g. /DSN/dev/Images/a.png); null when there is none. */
	byte[] showPicture(Env env, String path);
}
