/*
 * Sends one "addindex" call for a sample record to the search dispatcher. main builds an
 * environment, a JSON object of custom attributes and ten positional string parameters. It sends
 * them through a Request aimed at the server address read from the shared bundle, then prints the
 * return value. createRequest overrides createImpl so that the request implementation is created
 * for that server.
 */
package test.search;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.RequestImpl;
import com.bokesoft.myerp.common.midproxy.RequestImplFactory;
import com.bokesoft.myerp.mid.web.util.WebFilter;

import net.sf.json.JSONObject;

public class TestSearchRequest {
	public static void main(String[] args) {
		WebFilter.init();
		
		Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
		env.setCorpID(1000);
		
		JSONObject json = new JSONObject();
		json.put("@__BILLDOC", "测试doc");
		json.put("ID", "1");
		json.put("NO", "NO_1");
		
		TestSearchRequest t = new TestSearchRequest();
		Request request = t.createRequest("se", "addindex", "yigo.soa.se.SearchSOADispatch", env, false);
		// Order matters: each array index becomes the parameter position in the loop below. "#"
		// comes just before the JSON attribute string.
		Object[] datas = new Object[] { "false",// 是否分页
				"false",// 是否分析HTML文件
				"1=1",// SQL语句
				"测试key",// 关键字
				"测试caption",
				"1",// BillID
				"NO_1",// BillNo
				"测试conent",// 自定义内容
				"#", json.toString()// 自定义属性
		};
		for (int i = 0; i < datas.length; i++) {
			request.addPara(i, VarUtil.toString(datas[i]));
		}
		request.addReturnObject();

		request.request();
		System.out.println("distribute results: " + request.getReturnValue());
	}
	
	/**
	 * The server is resolved once, before construction, and captured by the anonymous subclass.
	 */
	public Request createRequest(String midClassName, String midMethodName, String dispatchName, Env env, boolean b){
		final String server = getSEServer();
		Request request = new Request(midClassName, midMethodName, dispatchName, env, b){
			@Override
			protected void createImpl() {
				// Creates an implementation only when none exists. Locking on RequestImpl.class
				// serializes creation across all such requests.
				if(requestImpl == null)
					synchronized(RequestImpl.class){
						this.requestImpl = RequestImplFactory.createRequestImpl(server);
					}
			}
		};
		return request;
	}
	
	private String SEServer = null;
	public void setSEServer(String s){
		SEServer = s;
	}
	
	/**
	 * Reads server.soa.seservers lazily on first use unless setSEServer supplied a value first.
	 * The second null check under the lock stops two threads from both loading it.
	 */
	public String getSEServer(){
		if(SEServer == null){
			synchronized(this){
				if(SEServer == null)
					SEServer = SharedBundle.getProperties("server.soa.seservers", false);
			}
		}
		return SEServer;
	}
}
