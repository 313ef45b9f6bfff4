/*
 * Converts objects to and from Java serialization bytes and drains streams. Every checked failure
 * is turned into the framework's unchecked exception through BKException.dealEx, so callers need
 * no try block.
 */
package com.bokesoft.myerp.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.bokesoft.myerp.exception.BKException;

/** Java serialization to and from bytes, and reading streams. */
public class ByteUtil {
	public static byte[] toBytes(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			// Closing the object stream flushes its buffered block data into bos; reading the
			// array before this could miss the tail.
			oos.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}

	public static Object toObject(byte[] bytes) {
		try {
			return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}

	/** Reads only the classes that the filter pattern (ObjectInputFilter.Config.createFilter) allows. */
	public static Object toObject(byte[] bytes, String filter) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			// The filter must be set before readObject; a class the pattern rejects makes
			// readObject throw InvalidClassException, which dealEx wraps.
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(filter));
			return in.readObject();
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}

	public static byte[] getBytes(InputStream is) {
		try {
			// This reads to the end of the stream but leaves it open, so closing it is left to the
			// caller.
			return is.readAllBytes();
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}
}
