/*
 * Implements every provider operation inside this JVM: a concurrent map for the plain cache, an
 * IDataCache for caches keyed by ID, the C_ROWS table for rows and Envs, files under server.path,
 * and S_MESSAGES for messages. Every database step goes through db, which opens its own context,
 * marks it complete when the work returns or failed on any throwable, and always closes it. Row
 * writes are synchronized on the provider, and setEnv and getEnv reuse the row methods under the
 * column ENV.
 */
package com.bokesoft.myerp.soa;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.bokesoft.myerp.common.ByteUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.intf.Factories;
import com.bokesoft.myerp.common.intf.IDataCache;
import com.bokesoft.myerp.common.io.CloseUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.common.thread.ThreadPoolUtil;
import com.bokesoft.myerp.db.DBManager;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.soa.ed.Task;

/**
 * The provider of one server: the cache in memory, rows (table C_ROWS of the default DSN, one
 * record a column, values serialized), files under server.path, messages in S_MESSAGES of the
 * Env's database; a task that is not message-only is sent to the distribute dispatch
 * (cloud.CloudJob with the serialized task) in the background, and its row then holds STATUS 1
 * and the result, or STATUS 2 and the error.
 */
public class CloudProviderLocal extends AbstractCloudProvider {
	/**
	 * DISTRIBUTE is the dispatch name a task that is not message-only is sent to.
	 */
	public static final String MESSAGES = "S_MESSAGES", DISTRIBUTE = "yigo.soa.dis.DistributeSOADispatch";
	private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();
	private final IDataCache localCache = Factories.createDateCache(null);

	@Override
	public void setCache(String key, Object value) {
		// ConcurrentHashMap accepts no null values, so storing null removes the key; getCache then
		// gives null either way.
		if (value == null) {
			cache.remove(key);
		} else {
			cache.put(key, value);
		}
	}

	@Override
	public Object getCache(String key) {
		return cache.get(key);
	}

	@Override
	public void delCache(String key) {
		cache.remove(key);
	}

	@Override
	public void setLocalCache(String cacheID, String key, Env env) {
		localCache.setLocalData(cacheID, key, env);
	}

	@Override
	public Object getLocalCache(String cacheID, String key) {
		return localCache.getLocalData(cacheID, key);
	}

	@Override
	public void delLocalCache(String cacheID, String key) {
		localCache.delLocalData(cacheID, key);
	}

	/** Runs the work in a transaction of its own on the Env's database (null: the default DSN). */
	private static <T> T db(Env env, Function<DBManager, T> work) {
		// A null Env falls back to a new Env of the default DSN and database type.
		MBillContext c = new MBillContext(env != null ? env
				: EnvUtil.createEnv(EnvUtil.getDefaultDSN(), EnvUtil.getDefaultDBType()));
		try {
			T r = work.apply(c.getDBM());
			c.setComplete();
			return r;
		} catch (Throwable e) {
			c.setFail();
			// Rethrows the same throwable after the context is marked failed; the finally still
			// closes it.
			throw e;
		} finally {
			c.close();
		}
	}

	/**
	 * DEL_ROW without a COLNAME clause removes every column of the row.
	 */
	private static final String DEL_ROW = "delete from C_ROWS where TABLENAME = ? and ROWKEY = ?",
			INS_COL = "insert into C_ROWS (TABLENAME, ROWKEY, COLNAME, COLVALUE) values (?, ?, ?, ?)";

	/** Writes of this JVM go one at a time, so a row is never inserted twice. */
	@Override
	public synchronized void setOneRow(String tableName, String rowKey, Map<String, Object> data) {
		// Table names are stored upper case, so "cache" and "CACHE" name the same rows; row keys
		// are used as given.
		String t = tableName.toUpperCase();
		db(null, dbm -> {
			// The old row is deleted first, so columns missing from the new map are gone; an empty
			// map leaves no row, and getOneRow then gives null.
			dbm.executePrepareUpdate(DEL_ROW, new Object[] { t, rowKey });
			for (Map.Entry<String, Object> e : data.entrySet()) {
				// Each value is serialized by ByteUtil; a value that fails there marks the whole
				// write failed.
				dbm.executePrepareUpdate(INS_COL, new Object[] { t, rowKey, e.getKey(), ByteUtil.toBytes(e.getValue()) });
			}
			return null;
		});
	}

	@Override
	public synchronized void setData(String tableName, String rowKey, String family, String qualifier, Object value) {
		// One column named family:qualifier, e.g. "info" and "age" give "info:age"; the row's
		// other columns stay.
		String t = tableName.toUpperCase(), col = family + ":" + qualifier;
		db(null, dbm -> {
			dbm.executePrepareUpdate(DEL_ROW + " and COLNAME = ?", new Object[] { t, rowKey, col });
			return dbm.executePrepareUpdate(INS_COL, new Object[] { t, rowKey, col, ByteUtil.toBytes(value) });
		});
	}

	@Override
	public synchronized void delOneRow(String tableName, String rowKey) {
		db(null, dbm -> dbm.executePrepareUpdate(DEL_ROW, new Object[] { tableName.toUpperCase(), rowKey }));
	}

	/** A message's row is read from S_MESSAGES (its TASK deserialized), other rows from C_ROWS. */
	@Override
	public Object getOneRow(String tableName, String rowKey) {
		// Matched ignoring case, so "s_messages" also reads the message table.
		boolean msg = MESSAGES.equalsIgnoreCase(tableName);
		BKRowSet rst = db(null, dbm -> msg
				? dbm.getPrepareResultSet("select * from S_MESSAGES where MSGID = ?", new Object[] { rowKey })
				: dbm.getPrepareResultSet("select COLNAME, COLVALUE from C_ROWS where TABLENAME = ? and ROWKEY = ?",
						new Object[] { tableName.toUpperCase(), rowKey }));
		// No records gives null rather than an empty map.
		if (rst.bkSize() == 0) {
			return null;
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (rst.bkFirst(); !rst.bkIsAfterLast(); rst.bkNext()) {
			if (msg) {
				// A message row copies every column by its name, deserializing each byte-array
				// column such as TASK.
				for (int i = 1; i <= rst.getColumnCount(); i++) {
					Object v = rst.bkGetObject(i);
					row.put(rst.getColumnName(i), v instanceof byte[] ? ByteUtil.toObject((byte[]) v) : v);
				}
			} else {
				// Each C_ROWS record is one column; COLVALUE is deserialized back to the stored
				// object.
				row.put(rst.bkGetString(1), ByteUtil.toObject((byte[]) rst.bkGetObject(2)));
			}
		}
		return row;
	}

	@Override
	public Object dbPrepareSQL(String sql, Object[] paras) {
		return db(null, dbm -> dbm.getPrepareResultSet(sql, paras));
	}

	private static File file(String path) {
		// Every path is resolved under the directory named by server.path.
		return new File(SharedBundle.getProperties("server.path", true), path);
	}

	@Override
	public void saveFile(Env env, String path, byte[] bytes) {
		try {
			File f = file(path);
			// Creates missing parent directories; Files.write then creates or truncates the file.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), bytes);
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}

	@Override
	public byte[] loadFile(Env env, String path) {
		try {
			// A missing file throws an IOException, which dealEx turns into the framework's
			// exception.
			return Files.readAllBytes(file(path).toPath());
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}

	@Override
	public ICloudRequest getCloudRequest() {
		return new ICloudRequest() {
			@Override
			public void saveLargeFile(Env env, String key, InputStream is, long length) {
				File f = file(key);
				f.getParentFile().mkdirs();
				try (OutputStream os = Files.newOutputStream(f.toPath())) {
					byte[] buf = new byte[65536];
					// Reads exactly length bytes in chunks of at most 65,536, e.g. 100,000 bytes
					// take at least two reads, 65,536 then 34,464; bytes past length stay unread.
					for (long left = length; left > 0;) {
						int n = is.read(buf, 0, (int) Math.min(buf.length, left));
						if (n < 0) {
							throw new BKException(key + ": the stream ended " + left + " bytes short");
						}
						os.write(buf, 0, n);
						left -= n;
					}
				} catch (IOException e) {
					throw BKException.dealEx(e);
				} finally {
					// The stream is closed on every path, so callers cannot reuse it.
					CloseUtil.close(is);
				}
			}

			@Override
			public void saveLargeFile(Env env, String[] keys, InputStream[] iss, long[] lengths) {
				// The loop runs over the keys, so the streams and lengths need at least as many
				// entries; a failure stops it with earlier files already saved.
				for (int i = 0; i < keys.length; i++) {
					saveLargeFile(env, keys[i], iss[i], lengths[i]);
				}
			}
		};
	}

	@Override
	public void setMessage(Env env, String message, Task task) {
		// The ID is set before the task is serialized, so the stored TASK and the row's MSGID
		// agree.
		if (task.getMsgID() == null) {
			task.setMsgID(UUID.randomUUID().toString());
		}
		// The row starts with STATUS 0 and an empty RESULT; null texts are stored as empty
		// strings, and with no Env the operator is 0.
		db(env, dbm -> dbm.executePrepareUpdate("insert into S_MESSAGES (MSGID, SUBJECT, ACTION, MSGTYPE, MSGONLY, MESSAGE, "
				+ "TASK, STATUS, RESULT, OPERATORID, CREATETIME) values (?, ?, ?, ?, ?, ?, ?, 0, '', ?, ?)",
				new Object[] { task.getMsgID(), str(task.getSubject()), str(task.getAction()), str(task.getMsgType()),
						task.isMsgonly() ? 1 : 0, str(message), ByteUtil.toBytes(task), env == null ? 0 : env.getOperatorID(),
						new Timestamp(System.currentTimeMillis()) }));
		if (!task.isMsgonly()) {
			// The job runs on the pool after setMessage returns, so its outcome reaches only the
			// message row.
			ThreadPoolUtil.execute(() -> {
				int status = 1;
				String result;
				try {
					// Any answer, null included, is stored as its String.valueOf text.
					result = String.valueOf(SOARequest.call("cloud", "CloudJob", DISTRIBUTE, env, null, ByteUtil.toBytes(task)));
				} catch (Throwable e) {
					status = 2;
					result = String.valueOf(e);
				}
				// RESULT keeps at most 4000 characters, e.g. a 5000-character error is cut to its
				// first 4000.
				String r = result.length() > 4000 ? result.substring(0, 4000) : result;
				// The lambda below needs effectively final copies.
				int s = status;
				db(env, dbm -> dbm.executePrepareUpdate("update S_MESSAGES set STATUS = ?, RESULT = ? where MSGID = ?",
						new Object[] { s, r, task.getMsgID() }));
			});
		}
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	@Override
	public void setEnv(String cacheID, String sid, Env env) {
		// The Env becomes a one-column row in the table named by cacheID and replaces any earlier
		// Env under the same sid.
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("ENV", env);
		setOneRow(cacheID, sid, row);
	}

	@Override
	public Env getEnv(String cacheID, String sid) {
		@SuppressWarnings("unchecked")
		Map<String, Object> row = (Map<String, Object>) getOneRow(cacheID, sid);
		// No row gives null, and so does a row without ENV.
		return row == null ? null : (Env) row.get("ENV");
	}
}
