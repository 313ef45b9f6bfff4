/*
 * Creates jobs with random UUID IDs and keeps their definitions in the S_JOBS table through a bill
 * context on the given Env. doSaveJob deletes and then inserts in one context, marking it complete
 * or failed. doLoadJob rebuilds Job objects from the current operator's rows, resolving the three
 * class names and deserializing the attribute map. The context is closed on every path.
 */
package com.bokesoft.myerp.soa.ed;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.bokesoft.myerp.common.ByteUtil;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

/** Makes jobs, and keeps them (table S_JOBS of the Env's database, by operator). */
public class JobManager {
	/**
	 * The manager has no state of its own, so this one instance serves every caller.
	 */
	private static final JobManager INSTANCE = new JobManager();

	public static JobManager getInstance() {
		return INSTANCE;
	}

	public Job createJob(Class<?> splitClass, Class<?> mapClass, Class<?> mergerClass) {
		// A fresh random ID means a new job never overwrites a saved one. Its dispatch, class and
		// method names start null, and it is sync until the setters change these.
		return new Job(UUID.randomUUID().toString(), splitClass, mapClass, mergerClass);
	}

	/** Saves the job under the Env's operator, replacing a saved job of the same ID. */
	public void doSaveJob(Job job, Env env) {
		MBillContext c = new MBillContext(env);
		try {
			// Deleting first makes a save act as an upsert. Saving the same job twice leaves one
			// row with the newer CREATETIME, so in doLoadJob's order it moves behind jobs saved in
			// between.
			c.getDBM().executePrepareUpdate("delete from S_JOBS where JOBID = ?", new Object[] { job.id });
			// Null names go through VarUtil.toString, sync is stored as 1 or 0, and the attribute
			// map as bytes that doLoadJob reads back with ByteUtil.toObject.
			c.getDBM().executePrepareUpdate("insert into S_JOBS (JOBID, SPLITCLASS, MAPCLASS, MERGERCLASS, DISPATCHNAME, "
					+ "CLASSNAME, METHODNAME, SYNC, ATTRIBUTES, OPERATORID, CREATETIME) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { job.id, job.splitClass.getName(), job.mapClass.getName(), job.mergerClass.getName(),
							VarUtil.toString(job.dispatchName), VarUtil.toString(job.className),
							VarUtil.toString(job.methodName), job.sync ? 1 : 0, ByteUtil.toBytes(job.attributes),
							env.getOperatorID(), new Timestamp(System.currentTimeMillis()) });
			// Reached only when both statements succeed; any error marks the context failed and is
			// rethrown, and close runs either way.
			c.setComplete();
		} catch (Throwable e) {
			c.setFail();
			throw e;
		} finally {
			c.close();
		}
	}

	/** The jobs saved under the Env's operator, oldest first. */
	@SuppressWarnings("unchecked")
	public List<Job> doLoadJob(Env env) {
		MBillContext c = new MBillContext(env);
		try {
			// Only rows of the Env's operator are read, oldest CREATETIME first.
			BKRowSet rst = c.getPrepareResultSet("select * from S_JOBS where OPERATORID = ? order by CREATETIME",
					new Object[] { env.getOperatorID() });
			List<Job> jobs = new ArrayList<Job>();
			for (rst.bkFirst(); !rst.bkIsAfterLast(); rst.bkNext()) {
				// Each stored class name must resolve on this classpath; one missing class ends
				// the whole load through BKException.dealEx.
				Job job = new Job(rst.bkGetString("JOBID"), Class.forName(rst.bkGetString("SPLITCLASS")),
						Class.forName(rst.bkGetString("MAPCLASS")), Class.forName(rst.bkGetString("MERGERCLASS")));
				job.dispatchName = rst.bkGetString("DISPATCHNAME");
				job.className = rst.bkGetString("CLASSNAME");
				job.methodName = rst.bkGetString("METHODNAME");
				// Any SYNC value other than 1 loads as a background job.
				job.sync = rst.bkGetInt("SYNC") == 1;
				// The saved attributes are copied into the job's own map, which is what its
				// context's getAttribute reads.
				job.attributes.putAll((Map<String, Object>) ByteUtil.toObject((byte[]) rst.bkGetObject("ATTRIBUTES")));
				jobs.add(job);
			}
			return jobs;
		} catch (ClassNotFoundException e) {
			throw BKException.dealEx(e);
		} finally {
			c.close();
		}
	}
}
