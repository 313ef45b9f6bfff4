/*
 * Turns objects into bytes with Java serialization and reads a rowset back from such bytes.
 */
package com.bokesoft.myerp.billmeta;

import com.bokesoft.myerp.common.rowset.BKRowSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

/** Java serialization of objects (rowsets, documents) to and from bytes. */
public class SerializeUtil {

	public static byte[] writeObject(Object obj) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream is closed before toByteArray runs, so its buffered data has been flushed into
		// the bytes.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	public static BKRowSet readRowSet(byte[] bytes) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			// Bytes holding any other type fail with ClassCastException; an I/O error becomes
			// UncheckedIOException and a missing class becomes IllegalStateException.
			return (BKRowSet) in.readObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
