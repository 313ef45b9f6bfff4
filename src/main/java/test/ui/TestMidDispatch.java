/*
 * Runs a standalone client that logs in to the default data source and makes one remote call. main
 * attaches a MDIMainObjectDev, sets the server and service, and calls doCloneLogin. It then prints
 * the Operator meta table and the result of Test. Test sends a Request to the MidDispatchERA class
 * with a string and an int parameter and converts the reply to a boolean. The finally block always
 * calls System.exit(0), including after an exception.
 */
package test.ui;

import com.bokesoft.myerp.applite.MDIMainBat;
import com.bokesoft.myerp.applite.MDIMainObject;
import com.bokesoft.myerp.billui.BillUIHelp;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.datatype.VariantConvertor;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.core.App;

import javax.swing.JApplet;

public class TestMidDispatch extends MDIMainBat{
	
	public static void main(String[] args) {
		try {
			TestMidDispatch myerp = new TestMidDispatch();
			// Set before login, and init reuses it when it is present.
			myerp.mdiMainObj = myerp.new MDIMainObjectDev(myerp);
			//set properties
			myerp.setAPP_SERVER("localhost:8089");
			myerp.setAPP_SERVICE("yigo");
			String DataSourceName = EnvUtil.getDefaultDSN();
			int nDBType = EnvUtil.getDBTypeByDSN(DataSourceName);
			myerp.mdiMainObj.doCloneLogin(DataSourceName, nDBType, "TEST", "", 1, 1000);
			System.out.println(BillUIHelp.getMetaTable("Operator"));
			System.err.println("return:" + TestMidDispatch.Test());
		}catch (Throwable e) {
			e.printStackTrace();
			return;
		}finally{
			System.exit(0);
		}
	}
	
	/**
	 * Binds every request to the MidDispatchERA dispatcher class and the global Env, leaving only
	 * the target class and method name to the caller.
	 */
	private static class ERARequest extends Request {
		ERARequest(String className, String methodName){
			super(className, methodName, "com.bokesoft.myep.midera.MidDispatchERA",
					App.getGlobalEnv());
		}
	}
	
	public static boolean Test(){
		Request r = new ERARequest( "TestMidDispatch" ,"Test");
		// Parameters are added by position, 0 then 1, and the boolean return type is declared
		// before request() runs.
		r.addPara( 0 , "123" );
		r.addPara( 1 ,  456 );
		r.addReturnBoolean();
		r.request();
		return VariantConvertor.toBoolean(r.getReturnValue());
	}
	
	class MDIMainObjectDev extends MDIMainObject{

		public MDIMainObjectDev(JApplet applet) {
			super(applet);
		}
		/**
		 * Closing the main object ends the JVM.
		 */
		public void closeSelf(){
			System.exit(0);
		}
	}
	
	private static final long serialVersionUID = 1L;
	@Override
	public void init(){
		// A main object set in advance, as in main, is kept, and one is only created when none
		// exists before super.init runs.
		if(mdiMainObj==null){
			mdiMainObj = new MDIMainObjectDev(this);
		}
		super.init();
	}
}
