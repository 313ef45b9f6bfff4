package com.bokesoft.myerp.mid.BKMSysBase;

import java.util.HashMap;

import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.db.DBManager;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

/**
 * Numbers by name (S_AUTONUMBER, names upper case). Each DSN and name keeps a block in memory:
 * the next number and the block's end, which is what the table stores. A request that doesn't
 * fit starts a new block at the stored end, of at least BLOCK numbers; the stored end is read and
 * moved in a transaction of its own, committed before the block is used, so that no rollback of
 * the caller's work gives the block's numbers out again.
 */
public class SysAutoNumber {
	private static final int FIRST = 10000, BLOCK = 100;
	private static final HashMap<String, int[]> BLOCKS = new HashMap<String, int[]>();

	public static synchronized int requestID(MBillContext context, String name, int count) {
		name = name.toUpperCase();
		String key = context.getEnv().getDSN() + "|" + name;
		int[] block = BLOCKS.get(key);
		if (block == null || block[0] + count > block[1]) {
			try (DBManager dbm = new DBManager(context.getEnv())) {
				BKRowSet rst = dbm.getPrepareResultSet(
						"select numberValue from s_autonumber where name = ?", new Object[] { name });
				boolean exists = rst.bkFirst();
				int start = exists ? rst.bkGetInt(1) : FIRST;
				block = new int[] { start, start + Math.max(count, BLOCK) };
				if (exists) {
					dbm.executePrepareUpdate("update s_autonumber set numberValue = ? where name = ?",
							new Object[] { block[1], name });
				} else {
					dbm.executePrepareUpdate("insert into s_autonumber (name, numberValue) values (?, ?)",
							new Object[] { name, block[1] });
				}
			}
			BLOCKS.put(key, block);
		}
		int id = block[0];
		block[0] += count;
		return id;
	}

	/** As above, in a transaction of its own that is committed. */
	public static int requestID(Env env, String name, int count) {
		MBillContext context = new MBillContext(env);
		try {
			int id = requestID(context, name, count);
			context.setComplete();
			return id;
		} finally {
			context.close();
		}
	}
}
