/*
 * Switches the request layer to local calls by setting its static type and factory, then creates
 * an Env on the default DSN and prints it.
 */
package test.api;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.RequestFactory;
import com.bokesoft.myerp.common.midproxy.RequestImpl;
import com.bokesoft.myerp.common.midproxy.RequestImplFactory;
import com.bokesoft.myerp.common.midproxy.RequestType;

import org.junit.Test;

public class TestLocal {

	public static void main(String[] args) {
		TestLocal t = new TestLocal();
		t.test();
	}
	
	@Test
	public void test() {
		Request.TYPE = RequestType.DEFAULT; // 设置为本地调用
		// These are static fields, so this factory serves every Request made later in the JVM; it
		// delegates to the no-argument createRequestImpl.
		Request.FACTORY = new RequestFactory() { // 使用默认的RequstImpl工厂
			@Override
			public RequestImpl createImpl() {
				return RequestImplFactory.createRequestImpl();
			}
		};
		
		Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());

		System.out.println(env);
	}

}
