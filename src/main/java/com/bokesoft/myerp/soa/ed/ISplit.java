package com.bokesoft.myerp.soa.ed;

import java.util.List;

import com.bokesoft.myerp.common.intf.IContext;

/** A job's split step: the tasks of the work that the job's context describes. */
public interface ISplit {
	List<Task> split(IContext context);
}
