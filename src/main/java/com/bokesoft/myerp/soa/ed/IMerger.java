package com.bokesoft.myerp.soa.ed;

import java.util.List;

/** A job's merge step: one result of the tasks' results, in task order. */
public interface IMerger {
	Object merge(List<Object> results);
}
