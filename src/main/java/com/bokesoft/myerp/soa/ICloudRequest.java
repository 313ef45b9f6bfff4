package com.bokesoft.myerp.soa;

import java.io.InputStream;

import com.bokesoft.myerp.common.midproxy.Env;

/** Stores large files from streams; each stream is read for its length and closed. */
public interface ICloudRequest {
	void saveLargeFile(Env env, String key, InputStream is, long length);

	void saveLargeFile(Env env, String[] keys, InputStream[] iss, long[] lengths);
}
