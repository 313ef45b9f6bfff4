/*
 * Sends one GetProperty request to a remote server to read the database URL setting of the default
 * DSN, then prints the key and value.
 */
package test.api;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.RequestImpl;
import com.bokesoft.myerp.common.midproxy.RequestImplFactory;

import org.junit.Test;

public class TestRequest {
	
	public static void main(String[] args) {
		TestRequest t = new TestRequest();
		t.testRun();
	}
	
	private Request createRequest(
			String midClassName, 
			String midMethodName,
			String dispatchName,
			Env env,
			boolean returnEnv) {
		String server = "http://192.168.1.16:8080/yigo";
		return new Request(
				midClassName, 
				midMethodName, 
				dispatchName, 
				env, 
				returnEnv) {
			// Creates the implementation lazily against the fixed server. The second null check
			// inside the lock keeps two threads from both creating one, and every instance shares
			// the lock.
			@Override
			protected void createImpl() {
				if (requestImpl == null) {
					synchronized (RequestImpl.class) {
						if (requestImpl == null) {
							this.requestImpl = RequestImplFactory.createRequestImpl(server);
						}
					}
				}
			}
		};
	}
	
	@Test
	public void testRun() {
		String DSN = EnvUtil.getDefaultDSN();
		Env env = EnvUtil.createEnv(DSN);
		
		Request r = createRequest(
				"register", 
				"GetProperty", 
				"yigo.soa.mc.MaintenanceSOADispatch", 
				env,
				false);
		// Parameter 0 is the DSN and parameter 1 the property key, e.g. server.db.X.url for DSN X;
		// addReturnString declares a string result before request runs.
		r.addPara(0,DSN);
		r.addPara(1,"server.db." + DSN + ".url");
		r.addReturnString();
		r.request();
		System.out.println("server.db." + DSN + ".url=" + 
			VarUtil.toString(r.getReturnValue()));
	}
	
}
