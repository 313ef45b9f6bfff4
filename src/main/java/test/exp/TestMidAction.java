/*
 * Custom context action whose method a joins a fixed prefix with both arguments.
 */
package test.exp;

import com.bokesoft.myerp.dev.mid.AbstractCustomContextAction;

public class TestMidAction extends AbstractCustomContextAction {

	public String a(String name, String age) {
		return "TestMidAction say:" + name + age;
	}
}
