/*
 * test builds an MBillContext over a fresh test database and discards it; load prints each child
 * node's id depth-first, recursing before moving to the next sibling.
 */
package test.mid;

import com.bokesoft.myerp.datamap.mid.data.INodeData;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

import java.util.ArrayList;

import test.UtilTest;

public class TestLayer {

	public static void test() {

		new MBillContext(UtilTest.getTestEnvNewDatabase());
	}
	private static void load(INodeData node) throws Throwable{
		ArrayList<INodeData>list = node.getChildNodes();
		for(INodeData nodechild : list){
			System.out.println(nodechild.getId());
			load(nodechild);
		}
	}

	public static void main(String[] args) {
		test();
	}

}
