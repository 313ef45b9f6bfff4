/*
 * Sends one remote call through a distribution server and prints the reply. The server address
 * comes from the "server.soa.distributes" setting, which getDistributeServer loads lazily unless
 * setDistributeServer ran first. createRequest binds that address into a Request whose
 * implementation is built from it. testRun then adds two parameters and a return slot before
 * calling request().
 */
package test.cloud;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.RequestImpl;
import com.bokesoft.myerp.common.midproxy.RequestImplFactory;

import org.junit.Assume;
import org.junit.Test;

public class TestDistribute {
    
    
    
    public static void main(String args[]) throws Throwable {
        new TestDistribute().testRun();
    }
    
    @Test
    public void testRun() {
        Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
        // The call goes through a fresh instance, so the server address is cached in that
        // instance's own field.
        TestDistribute t = new TestDistribute();
        Request request = t.createRequest("test", "test", "yigo.soa.dis.DistributeSOADispatch", env, false);
        // No request without server.soa.distributes: the test is skipped.
        Assume.assumeNotNull(request);
        request.addPara(0, "test");
        request.addPara(1, 12345);
        request.addReturnObject();
        request.request();
        
        System.out.println(request.getReturnValue());
    }

    
    
    private String distributeServer = null;
    
    public void setDistributeServer(String server) {
        distributeServer = server;
    }
    
    public String getDistributeServer() {
        // Double-checked lazy load: once a non-null value is stored, whether set earlier or read
        // here, later calls return it without reading the setting again.
        if (distributeServer == null) {
            synchronized (this) {
                if (distributeServer == null) {
                    distributeServer = SharedBundle.getProperties("server.soa.distributes", false);
                }
            }
        }
        return distributeServer;
    }
    
    private Request createRequest(String midClassName, String midMethodName, String dispatchName, final Env env, boolean isTx) {
        final String server = getDistributeServer();
        if(StringUtil.isBlankOrNull(server)) {
            return null;
        }
        
        return new Request(midClassName, midMethodName, dispatchName, env, isTx) {
            // The implementation for the captured server is built only when none exists yet, and
            // the RequestImpl class lock keeps two threads on the same request from both creating
            // it.
            protected void createImpl() {
                if (requestImpl == null) {
                    synchronized (RequestImpl.class) {
                        if (requestImpl == null) {
                            requestImpl = RequestImplFactory.createRequestImpl(server);
                        }
                    }
                }
            } 
        };
    }
    

    
}
