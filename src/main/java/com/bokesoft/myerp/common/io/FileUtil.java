package com.bokesoft.myerp.common.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.bokesoft.myerp.exception.BKException;

public class FileUtil {
	/** Writes the text to the file in the charset, making its folder. */
	public static void String2File(String s, File file, String charset) {
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			Files.write(file.toPath(), s.getBytes(charset));
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}
}
