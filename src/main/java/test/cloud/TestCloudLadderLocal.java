/*
 * Tests a provider created by class name from CloudProviderLocal instead of through CloudLadder.
 * testRun2 uploads E:/test.dmp singly and as a two-path batch under the fixed id "ABA", and
 * testRun posts a message task, round-trips a cache value and a small file, and stores and reads
 * back an Env. A failed provider load leaves the static CP null, which testRun and testRun2 each
 * detect. main runs testRun and then testRun2 and exits.
 */
package test.cloud;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.RttiUtil;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.soa.AbstractCloudProvider;
import com.bokesoft.myerp.soa.ICloudProvider;
import com.bokesoft.myerp.soa.ICloudRequest;
import com.bokesoft.myerp.soa.ed.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assume;
import org.junit.Test;

@SuppressWarnings("deprecation")
public class TestCloudLadderLocal {

	/**
	 * Set once by the static initializer and shared by every instance and test method.
	 */
	private static ICloudProvider CP;

	static {
		// The provider is loaded by class name. On failure only the trace is printed and CP stays
		// null, so testRun is skipped and testRun2 returns at its instanceof check.
		try {
			CP = (ICloudProvider) RttiUtil.instance("com.bokesoft.myerp.soa.CloudProviderLocal");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	protected static ICloudProvider getProvider() {
		return CP;
	}

	public static void main(String[] args) throws Throwable {
		TestCloudLadderLocal t = new TestCloudLadderLocal();
		t.testRun();
		t.testRun2();
		System.exit(0);
	}

	@Test
	public void testRun2() throws Throwable {
		ICloudProvider cp = getProvider();
		if (!(cp instanceof AbstractCloudProvider)) {
			return;
		}
		System.out.println("begin..........");
		Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
		// A fixed id, so each run writes the same three paths again.
		String id = "ABA";
		File f1 = new File("E:/test.dmp");
		ICloudRequest req = ((AbstractCloudProvider) cp).getCloudRequest();
		req.saveLargeFile(env, "DSN/TEST/TestLargeFile_S_" + id, new FileInputStream(f1), f1.length());
		System.out.println("save largeSigle:" + id);

		req = ((AbstractCloudProvider) cp).getCloudRequest();
		// Both batch entries read the same local file through separate streams, matched by array
		// index to their paths and lengths.
		req.saveLargeFile(env, new String[] { "DSN/TEST/TestLargeFile_B1_" + id, "DSN/TEST/TestLargeFile_B2_" + id }, new InputStream[] { new FileInputStream(f1), new FileInputStream(f1) }, new long[] { f1.length(), f1.length() });
		System.out.println("save largeBatch:" + id);
		System.out.println("end..........\n\n\n");
	}

	@Test
	public void testRun() throws Throwable {
		System.out.println("begin..........");
		String rowID = "AAASIMPLE";
		String action = "test";
		String subject = "test";
		String s = "simple测试ED框架标识:" + rowID + "," + subject + "," + action;
		String DSN = EnvUtil.getDefaultDSN();
		int dbType = EnvUtil.getDBTypeByDSN(DSN);
		Env env = EnvUtil.createEnv(DSN, dbType);
		ICloudProvider cp = getProvider();
		// Without the provider (it failed to load) the test is skipped.
		Assume.assumeNotNull(cp);

		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("file", "DSN\\TEST\\TestClient");
		datas.put("content", "请保存一个大小为200M以上的文件到云存储设备上，文件名为{你们的名字+.file}，同时告诉我要多久才保存完。");
		String msgID = Math.random() + "-" + "TEST";
		Task task = new Task();
		task.setMsgID(msgID);
		task.setSubject(subject);
		task.setAction(action);
		// Unlike TestCloudLadder, the task is sent with msgonly true and no table name, and is not
		// read back.
		task.setMsgonly(true);
		task.setParameter(datas);
		task.setMsgType("task");
		System.out.println();
		System.out.println("SetMessage...");
		try {
			// A failed post is only printed, so the cache, file and Env steps still run.
			cp.setMessage(env, s, task);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		System.out.println();
		System.out.println("SetCache...");
		cp.setCache("CACHE" + rowID, Math.random());
		System.out.println("GetCache:" + cp.getCache("CACHE" + rowID));
		System.out.println();
		System.out.println();
		// Fixed path, rewritten on every run.
		String path = "DSN/TEST/test.txt";
		System.out.println("SaveFile:" + path);
		cp.saveFile(env, path, s.getBytes());
		System.out.println("LoadFile:" + new String(cp.loadFile(env, path)));
		System.out.println();
		String DSNSessionID = env.getDSNSessionID();
		// Falls back to rowID when the Env has no session ID, giving S_LOGIN a usable key.
		if (StringUtil.isBlankOrNull(DSNSessionID)) {
			DSNSessionID = rowID;
		}
		System.out.println("SetEnv:" + DSNSessionID);
		cp.setEnv("S_LOGIN", DSNSessionID, env);
		// env is replaced by the copy read back under the same S_LOGIN key.
		env = cp.getEnv("S_LOGIN", DSNSessionID);
		System.out.println("GetEnv:" + env);
		System.out.println("end..........\n\n\n");
	}
}
