/*
 * Checks CloudProviderLocal on the new test database. Messages are stored in S_MESSAGES, and only
 * those that are not message-only are sent to the distribute dispatch. Formulas bind SQL
 * parameters and reject unknown functions, and a large-file save fails on a stream shorter than
 * the declared length. The dispatch test puts Recorder in the intf.DistributeDispatch setting and
 * restores the old value in finally.
 */
package test.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.bokesoft.myerp.common.ByteUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.IDispatchImpl;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.soa.CloudProviderLocal;
import com.bokesoft.myerp.soa.ed.Task;

import test.UtilTest;

/** Rules of the local cloud provider. */
public class CloudRulesTest {
	/**
	 * A copy-on-write list, so the dispatching side can add entries while the test reads them.
	 */
	static final List<String> RAN = new CopyOnWriteArrayList<String>();

	/** Stands for the distribute dispatch's plug-in class: records the tasks it is sent. */
	public static class Recorder implements IDispatchImpl {
		@Override
		public Object dispatch(IContext context, String className, String methodName, Object[] p) {
			// p[0] carries the task as serialized bytes. The return value, such as
			// "cloud.CloudJob:am2", is what ends up in the message's RESULT.
			Task task = (Task) ByteUtil.toObject((byte[]) p[0]);
			RAN.add(task.getTaskID());
			return className + "." + methodName + ":" + task.getAction();
		}
	}

	private static Task task(String id, boolean msgOnly) {
		Task t = new Task();
		t.setMsgID(id);
		// The action is "a" followed by the id, so task m2 has the action "am2".
		t.setAction("a" + id);
		t.setMsgonly(msgOnly);
		return t;
	}

	private static BKRowSet message(Env env, String id) {
		MBillContext c = new MBillContext(env);
		try {
			// The rowset is returned after its context closes, and the test reads it afterwards.
			return c.getPrepareResultSet("select STATUS, RESULT from S_MESSAGES where MSGID = ?", new Object[] { id });
		} finally {
			c.close();
		}
	}

	@Test
	public void messagesAreKeptAndRunUnlessMessageOnly() throws Exception {
		Env env = UtilTest.getTestEnvNewDatabase();
		String old = SharedBundle.getInvoke().getProperty("intf.DistributeDispatch");
		SharedBundle.getInvoke().setProperty("intf.DistributeDispatch", Recorder.class.getName());
		try {
			CloudProviderLocal cp = new CloudProviderLocal();
			cp.setMessage(env, "kept", task("m1", true));
			cp.setMessage(env, "run", task("m2", false));
			BKRowSet r = message(env, "m2");
			// Polls up to 100 times, 100 ms apart (about 10 s), while m2's row still shows STATUS
			// 0.
			for (int i = 0; i < 100 && r.bkFirst() && r.bkGetInt(1) == 0; i++) {
				Thread.sleep(100);
				r = message(env, "m2");
			}
			assertEquals(1, r.bkGetInt(1));
			assertEquals("cloud.CloudJob:am2", r.bkGetString(2));
			r = message(env, "m1");
			assertTrue(r.bkFirst());
			// The message-only m1 is stored but stays at STATUS 0 and never reaches Recorder, so
			// RAN holds only m2.
			assertEquals(0, r.bkGetInt(1));
			assertEquals(List.of("m2"), RAN);
		} finally {
			SharedBundle.getInvoke().setProperty("intf.DistributeDispatch", old);
		}
	}

	@Test
	public void formulasBindSQLParametersAndRejectUnknownFunctions() {
		CloudProviderLocal cp = new CloudProviderLocal();
		// Para(c) takes "ADMINISTRATOR" from the map and binds it to the ? in the SQL in braces.
		// The operator found has ID 1.
		BKRowSet r = (BKRowSet) cp.evaluateExp("DBPrepareSQL({select ID from GP_OPERATOR where CODE = ?}, Para(c))",
				Map.of("c", "ADMINISTRATOR"));
		assertTrue(r.bkFirst());
		assertEquals(1, r.bkGetInt(1));
		BKException e = assertThrows(BKException.class, () -> cp.evaluateExp("Nope(1)", Map.of()));
		assertTrue(e.getMessage(), e.getMessage().contains("unknown cloud function Nope"));
	}

	@Test
	public void aLargeFileShorterThanItsLengthFails() {
		BKException e = assertThrows(BKException.class, () -> new CloudProviderLocal().getCloudRequest()
				.saveLargeFile(null, "DSN/TEST/short", new ByteArrayInputStream(new byte[3]), 5));
		assertTrue(e.getMessage(), e.getMessage().contains("2 bytes short"));
	}
}
