package com.bokesoft.myerp.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.exception.BKException;

public class GO9 {
	/** The stored form of a password: the hex SHA-256 of its UTF-8 bytes. */
	public static String encryptPWD(String password, Env env) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}
}
