/*
 * Creates the test menu adapter for a context. The context must be an MBillContext, or the cast
 * throws ClassCastException.
 */
package test.web;

import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.IRfcMenuOpt;
import com.bokesoft.myerp.common.intf.IRfcMenuOptFactory;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

public class TestRfcMenuOptFactory implements IRfcMenuOptFactory {

	@Override
	public IRfcMenuOpt createRfcMenuOpt(IContext context) {
		return new TestRfcMenuOptAdapter((MBillContext)context);
	}

}
