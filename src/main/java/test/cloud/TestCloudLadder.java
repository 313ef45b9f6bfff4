/*
 * Exercises the cloud provider returned by CloudLadder: testRunStorage round-trips a cache value,
 * a table row, a small file, a message task and an Env, and testRunFile uploads a local file
 * through the provider's ICloudRequest. testRun runs both methods in each of 300 pooled tasks at
 * once, tallying failures in errCount and barrier arrivals in connCount. When all 300 tasks reach
 * the shared CyclicBarrier, its action prints the counts and ends the JVM. TEST_HADOOP gates every
 * file operation, and main runs only testRunStorage.
 */
package test.cloud;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.soa.AbstractCloudProvider;
import com.bokesoft.myerp.soa.CloudLadder;
import com.bokesoft.myerp.soa.ICloudProvider;
import com.bokesoft.myerp.soa.ICloudRequest;
import com.bokesoft.myerp.soa.ed.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

@SuppressWarnings("deprecation")
public class TestCloudLadder {

	public static void main(String[] args) throws Throwable {
		TestCloudLadder t = new TestCloudLadder();
		t.testRunStorage();
	}

	/**
	 * Shared by all tasks of testRun; a task adds to errCount once per failed step, so it can add
	 * up to 2, and adds to connCount once just before it waits at the barrier.
	 */
	public static volatile AtomicInteger errCount = new AtomicInteger(0);
	public static volatile AtomicInteger connCount = new AtomicInteger(0);

	/**
	 * When false, testRunFile returns at once and testRunStorage skips its small-file save and
	 * load.
	 */
	private static boolean TEST_HADOOP = true;

	protected static ICloudProvider getProvider() {
		return CloudLadder.getProvider();
	}

	public void testRun() throws Throwable {
		// The barrier's party count, the number of tasks and the pool size must all be equal: each
		// waiting task holds a pool thread, so with fewer threads the tasks still queued could
		// never reach the barrier and none would be released.
		int allThread = 300; // 总任务数
		// 所有任务完成后调用Runnable接口的线程
		final CyclicBarrier cb = new CyclicBarrier(allThread, new Runnable() {
			// Run once, by the last task to arrive; System.exit ends the process, so invokeAll
			// below never returns normally once all tasks arrive.
			public void run() {
				System.err.print("errCount:" + errCount);
				System.err.print("connCount:" + connCount);
				System.err.print("所有任务完成:" + allThread);
				System.exit(0);
			}
		});

		ArrayList<Callable<Boolean>> listCall = new ArrayList<Callable<Boolean>>();
		for (int i = 0; i < allThread; i++) {
			listCall.add(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// A storage failure is counted and printed but does not stop the file step of
					// the same task.
					try {
						testRunStorage();
					} catch (Throwable ex) {
						errCount.getAndIncrement();
						ex.printStackTrace();
					}
					try {
						testRunFile();
					} catch (Throwable ex) {
						errCount.getAndIncrement();
						// The failure is counted and rethrown through BKException.dealEx, but the
						// finally block still runs first, so the task reaches the barrier either
						// way.
						throw BKException.dealEx(ex);
					} finally {
						try {
							connCount.getAndIncrement();
							// Called in finally so every task arrives even on failure; otherwise
							// the barrier would stay short of 300 parties.
							cb.await();
						} catch (Throwable ex) {
							ex.printStackTrace();
						}

					}
					return true;
				}
			});
		}
		ExecutorService executor = Executors.newFixedThreadPool(allThread);
		try {
			// invokeAll blocks until every task finishes; the pool is shut down only on this
			// exception path before the error is rethrown.
			executor.invokeAll(listCall);
		} catch (Throwable e) {
			executor.shutdown();
			throw e;
		}
	}

	@Test
	public void testRunFile() throws Throwable {
		ICloudProvider cp = getProvider();
		if (!TEST_HADOOP) {
			return;
		}
		// getCloudRequest exists only on AbstractCloudProvider, so other providers skip the
		// large-file uploads.
		if (!(cp instanceof AbstractCloudProvider)) {
			return;
		}
		System.out.println("begin..........");
		Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
		// A fresh UUID per call keeps the paths distinct between the concurrent tasks of testRun.
		String id = UUID.randomUUID().toString();
		File f1 = new File("E:/test.dmp");
		ICloudRequest req = ((AbstractCloudProvider) cp).getCloudRequest();
		req.saveLargeFile(env, "DSN/TEST/LargeFile/TestLargeFile_S0_" + id, new FileInputStream(f1), f1.length());
		System.out.println("save largeSigle:" + id);

		req = ((AbstractCloudProvider) cp).getCloudRequest();
		// The batch form takes parallel arrays where index k pairs a path, a stream and a length;
		// both entries read the same local file, each through its own stream.
		req.saveLargeFile(env, new String[] { "DSN/TEST/LargeFile/TestLargeFile_B1_" + id, "DSN/TEST/LargeFile/TestLargeFile_B2_" + id }, new InputStream[] { new FileInputStream(f1), new FileInputStream(f1) }, new long[] { f1.length(), f1.length() });
		System.out.println("save largeBatch:" + id);
		System.out.println("end..........\n\n\n");
	}

	@Test
	public void testRunStorage() throws Throwable {
		System.out.println("begin..........");
		// The fixed row ID means concurrent tasks in testRun write the same cache key and table
		// row.
		String rowID = "AAASIMPLE11";
		String action = "test";
		String subject = "test";
		String DSN = EnvUtil.getDefaultDSN();
		int dbType = EnvUtil.getDBTypeByDSN(DSN);
		Env env = EnvUtil.createEnv(DSN, dbType);
		ICloudProvider cp = getProvider();
		String s = "simple测试ED框架标识:" + rowID + "," + subject + "," + action;
		System.out.println("SetCache...");
		// A random value makes the printed GetCache result differ from run to run.
		cp.setCache("CACHE" + rowID, Math.random());
		System.out.println("GetCache:" + cp.getCache("CACHE" + rowID));
		System.out.println();

		System.out.println("SetData...");
		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("ID", rowID);
		datas.put("LOG", s.getBytes("UTF-8"));
		cp.setOneRow("TABLETEST", rowID, datas);
		Object data = cp.getOneRow("TABLETEST", rowID);
		if (data == null) {
			System.out.println("GetData:" + null);
		} else {
			System.out.println("GetData:" + data);
		}
		System.out.println();

		if (TEST_HADOOP) {
			try {
				System.out.println();
				System.out.println("SaveFile...");
				String id = UUID.randomUUID().toString();
				String path = "DSN/TEST/LittleFile/" + "TestLittleFile_" + id + "+.txt";
				cp.saveFile(env, path, s.getBytes());
				System.out.println("LoadFile:" + new String(cp.loadFile(env, path)));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		datas = new HashMap<String, Object>();
		datas.put("file", "DSN\\TEST\\TestClient");
		datas.put("content", "请保存一个大小为200M以上的文件到云存储设备上，文件名为{你们的名字+.file}，同时告诉我要多久才保存完。");
		// Gives an ID such as "0.4271-TEST"; the same value is the row key used to look the
		// message up in S_MESSAGES below.
		String msgID = Math.random() + "-" + "TEST";
		Task task = new Task();
		task.setMsgID(msgID);
		task.setSubject(subject);
		task.setAction(action);
		task.setMsgonly(false);
		task.setParameter(datas);
		task.setMsgType("task");
		task.setTablename("S_MESSAGES");

		System.out.println();
		System.out.println("SetMessage...");
		cp.setMessage(env, s, task);
		try {
			// Pauses 3000 ms between posting the task and reading its row back.
			Thread.sleep(3000);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		System.out.println("GetMessageEntry...");
		Object o4 = cp.getOneRow("S_MESSAGES", msgID);
		System.out.println(o4);
		System.out.println();

		String DSNSessionID = env.getDSNSessionID();
		// Falls back to rowID when the Env has no session ID, so the S_LOGIN key is not empty.
		if (StringUtil.isEmpty(DSNSessionID)) {
			DSNSessionID = rowID;
		}
		System.out.println("SetEnv:" + DSNSessionID);
		cp.setEnv("S_LOGIN", DSNSessionID, env);
		System.out.println("GetEnv...");
		// env is replaced by the copy read back from the provider under the same key.
		env = cp.getEnv("S_LOGIN", DSNSessionID);
		System.out.println(env);
		System.out.println("end..........\n\n\n");
	}

}
