/*
 * Starts the designer entry point with DataConstant.isMidDevClassLoader set first, passing args
 * unchanged.
 */
package test.ui;

import com.bokesoft.myerp.common.DataConstant;
import com.bokesoft.myerp.uicontroldesign.DesignerEntry;

public class TestDesigner {
	public static void main(String[] args) {
		DataConstant.isMidDevClassLoader = true;
		DesignerEntry.main(args);
	}
}
