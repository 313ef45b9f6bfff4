package com.bokesoft.myerp.soa.ed;

/** A job's map step: the result of one task (run where the job's dispatch sends it). */
public interface IMap {
	Object map(Task task);
}
