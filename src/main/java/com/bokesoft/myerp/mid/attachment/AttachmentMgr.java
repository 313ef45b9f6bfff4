package com.bokesoft.myerp.mid.attachment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.intf.IAttachmentMgr;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.exception.BKException;

/** The default IAttachmentMgr: files under server.path (e.g. server.path/DSN/dev/Images/a.png). */
public class AttachmentMgr implements IAttachmentMgr {
	/** The file's bytes; null when it is missing or the path leads out of server.path. */
	@Override
	public byte[] showPicture(Env env, String path) {
		Path root = Paths.get(SharedBundle.getProperties("server.path", true)).toAbsolutePath().normalize();
		Path file = root.resolve(path.replaceFirst("^[/\\\\]+", "")).normalize();
		if (!file.startsWith(root) || !Files.isRegularFile(file)) {
			return null;
		}
		try {
			return Files.readAllBytes(file);
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}
}
