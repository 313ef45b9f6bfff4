/*
 * Forks UIExpMain in the folder uiexp through Fork.run and checks the viewer's formula trace in
 * the two texts it returns.
 */
package test.exp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import test.ui.Fork;

/** TestUIExp.test: the viewer's formulas, as TestMidExp's through the middle tier. */
public class UIExpJobTest {
	@Test
	public void testUIExpJob() throws Exception {
		String[] r = Fork.run("uiexp", UIExpMain.class);
		String all = r[0] + r[1];
		assertTrue(all, r[0].startsWith("1\n测试\n"));
		assertTrue(all, r[0].contains("formula test2 failed") && r[0].contains("unknown function test2"));
		assertTrue(all, r[1].contains("TestUIAction say:hello world\n3\nnull\n11\n15\nnull\n23\n"));
		assertTrue(all, r[0].contains("test returned"));
	}
}
