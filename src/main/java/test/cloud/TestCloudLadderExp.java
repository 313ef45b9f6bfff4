/*
 * Drives the cloud provider through expression strings passed to evaluateExp together with a
 * parameter map that Para(name) references. testRun1 sets, reads and deletes one table row;
 * testRun2 sets cache entries and posts a message in one compound expression, reads the cache
 * back, then builds a BatchExp that deletes login cache entries. testRun3 runs a prepared SQL
 * statement with one bound parameter. Each test gets its provider from the overridable
 * getProvider, and main runs all three and exits.
 */
package test.cloud;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.soa.CloudLadder;
import com.bokesoft.myerp.soa.ICloudProvider;
import com.bokesoft.myerp.soa.ed.Task;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TestCloudLadderExp {

	public static void main(String[] args)  throws  Throwable{
		TestCloudLadderExp t = new TestCloudLadderExp();
		t.testRun1();
		t.testRun2();
		t.testRun3();
		System.exit(0);
	}
	
	/**
	 * Instance method so subclasses can supply another provider; TestCloudLadderExp2 overrides it.
	 */
	protected ICloudProvider getProvider() throws Throwable {
		return CloudLadder.getProvider();
	}
	
	@Test
	public void testRun3() throws Throwable {
		ICloudProvider cp = getProvider();
		Map<String, Object> expParas = new HashMap<String, Object>();
		// The single array element binds the one ? placeholder in the SQL text.
		expParas.put("SQLParams", new Object[] { "ADMINISTRATOR" });
		Object o1 = cp.evaluateExp("DBPrepareSQL({select ID from GP_OPERATOR where CODE like ?},Para(SQLParams))", expParas);
		System.out.println(o1);
	}

	@Test
	public void testRun1() throws Throwable {
		ICloudProvider cp = getProvider();
		Map<String, Object> expParas = new HashMap<String, Object>();
		expParas.put("tableName", "tabletest");
		expParas.put("rowkey", "1002");
		Map<String, Object> record = new HashMap<String, Object>();
		record.put("id", "1002");
		record.put("name", "testname");
		record.put("national", "中華人民共和國");
		expParas.put("record", record);
		// All three expressions share expParas, so they address the same table "tabletest" and row
		// key "1002"; the final DelOneRow removes the row written here.
		cp.evaluateExp("SetOneRow(Para(tableName),Para(rowkey),Para(record))", expParas);
		Object result = cp.evaluateExp("GetOneRow(Para(tableName),Para(rowkey))", expParas);
		System.out.println(result);
		cp.evaluateExp("DelOneRow(Para(tableName),Para(rowkey))", expParas);
	}

	@Test
	public void testRun2() throws Throwable {
		ICloudProvider cp = getProvider();
		Map<String, Object> expParas = new HashMap();
		expParas.put("0", "testuser");
		expParas.put("1", "lalala-haha");
		expParas.put("env", EnvUtil.createEnv(EnvUtil.getDefaultDSN()));

		Task task = new Task();
		String msgID = Math.random() + "-" + "TEST";
		task.setMsgID(msgID);
		task.setSubject("test");
		task.setAction("test");
		task.setMsgonly(true);
		task.setParameter(123456);
		task.setMsgType("task");
		expParas.put("task", task);
		// Para(0) is "testuser", so the first term caches "lalala-haha" under testuser, and the
		// second builds hello's value from Para(0), a colon and GetCache(testuser); if terms run
		// left to right, hello holds "testuser:lalala-haha".
		cp.evaluateExp("SetCache(Para(0),Para(1))+SetCache(hello, Para(0)&{:}&GetCache(Para(0)))+SetCache(env, Para(env))+SetMessage(Para(env),{caption:expjms},Para(task))", expParas);

		// Reads back the literal keys testuser, env and hello written by the compound expression
		// above.
		Object obj = cp.evaluateExp("GetCache(testuser)", expParas);
		System.out.println("GetCache(testuser):" + obj);
		obj = cp.evaluateExp("GetCache(env)", expParas);
		System.out.println("GetCache(env):" + obj);
		obj = cp.evaluateExp("GetCache(hello)", expParas);
		System.out.println("GetCache(hello):" + obj);

		// 按客户端参数批量删除登录缓存
		String CACHEID = "S_LOGIN";
		Map<String, Object> clientParas = new HashMap<>();
		clientParas.put("0", 11111);
		clientParas.put("1", 22222);
		if (clientParas.size() > 0) {
			// With the two entries here this builds
			// BatchExp({DelCache({S_LOGIN.OPERATORID:}&GetCache({S_LOGIN.SESSIONID:}&Para(N))) &
			// DelCache({S_LOGIN.SESSIONID:}&Para(N))}, 2); the operator entry is deleted using the
			// session entry's value before the session entry itself is deleted.
			StringBuilder exp = new StringBuilder("BatchExp({");
			exp.append("DelCache({").append(CACHEID).append(".OPERATORID:}&GetCache({").append(CACHEID).append(".SESSIONID:}&Para(N)))");
			exp.append(" & ");
			exp.append("DelCache({").append(CACHEID).append(".SESSIONID:}&Para(N))").append("}, ").append(clientParas.size()).append(")");
			obj = cp.evaluateExp(exp.toString(), clientParas);
		}
		// If clientParas were empty, obj would still hold the GetCache(hello) result.
		System.out.println("success:" + obj);
	}

}
