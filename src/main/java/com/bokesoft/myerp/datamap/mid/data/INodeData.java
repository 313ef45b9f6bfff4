package com.bokesoft.myerp.datamap.mid.data;

import java.util.ArrayList;

/** A node of a data tree: its ID and its children. */
public interface INodeData {
	ArrayList<INodeData> getChildNodes() throws Throwable;

	Object getId();
}
