package test.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** TestUI.main: the entry operation of Desktop gives a viewer of the login's session. */
public class TestUIJobTest {
	@Test
	public void entryOperationOfDesktop() throws Exception {
		String[] r = Fork.run("testui", TestUI.class);
		// DSN session ID (client|dev|0), client ID, session ID, view ID
		assertTrue(r[0] + r[1], r[0].matches("(?s)([^|\n]*)\\|dev\\|0\n\\1\n0\nview\\d+\n"));
	}
}
