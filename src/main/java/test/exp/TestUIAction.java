/*
 * Custom viewer action whose method a joins a fixed prefix with both arguments.
 */
package test.exp;

import com.bokesoft.myerp.dev.ui.AbstractCustomViewerAction;

public class TestUIAction extends AbstractCustomViewerAction {

	public String a(String name, String age) {
		return "TestUIAction say:" + name + age;
	}
}
