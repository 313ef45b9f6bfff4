package com.bokesoft.myerp.soa.ed;

import com.bokesoft.myerp.common.datatype.VarUtil;

/** The sum of the task's range start..end. */
public class MyMap implements IMap {
	@Override
	public Object map(Task task) {
		long sum = 0;
		for (long i = VarUtil.toInt(task.get("start")), end = VarUtil.toInt(task.get("end")); i <= end; i++) {
			sum += i;
		}
		return sum;
	}
}
