/*
 * Merges a job's task results by adding them into one long sum.
 */
package com.bokesoft.myerp.soa.ed;

import java.util.List;

import com.bokesoft.myerp.common.datatype.VarUtil;

/** The sum of the tasks' sums. */
public class MyMerger implements IMerger {
	@Override
	public Object merge(List<Object> results) {
		long sum = 0;
		for (Object o : results) {
			// Each result is read as a double, then cast, so any fractional part is dropped: 2.7
			// adds 2.
			sum += (long) VarUtil.toDouble(o);
		}
		return sum;
	}
}
