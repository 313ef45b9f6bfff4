/*
 * Cuts start..end into consecutive ranges, e.g. start 1, end 10, qualityPerTask 4 give 1..4, 5..8
 * and 9..10.
 */
package com.bokesoft.myerp.soa.ed;

import java.util.ArrayList;
import java.util.List;

import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.intf.IContext;

/** Splits start..end (context attributes) into ranges of qualityPerTask numbers. */
public class MySplit implements ISplit {
	@Override
	public List<Task> split(IContext context) {
		int start = VarUtil.toInt(context.getAttribute("start")), end = VarUtil.toInt(context.getAttribute("end"));
		// A size of zero or less becomes 1, so the loop always advances.
		int per = Math.max(1, VarUtil.toInt(context.getAttribute("qualityPerTask")));
		List<Task> tasks = new ArrayList<Task>();
		// A start greater than end gives no tasks.
		for (int s = start; s <= end; s += per) {
			Task t = new Task();
			t.put("start", s);
			t.put("end", Math.min(end, s + per - 1));
			tasks.add(t);
		}
		return tasks;
	}
}
