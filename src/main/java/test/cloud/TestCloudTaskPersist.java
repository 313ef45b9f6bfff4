/*
 * Builds one throwaway Task message against the default data source and hands it to the cloud
 * provider, either as a JUnit test or from main.
 */
package test.cloud;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.soa.CloudLadder;
import com.bokesoft.myerp.soa.ICloudProvider;
import com.bokesoft.myerp.soa.ed.Task;

import java.util.UUID;

import org.junit.Test;

public class TestCloudTaskPersist {
    
    public TestCloudTaskPersist(){
        
    }
    
    /**
     * System.exit(0) ends the JVM once the message has been handed over, whatever other threads
     * are still alive.
     */
    public static void main(String args[]) throws Throwable {
        new TestCloudTaskPersist().testRun();
        
        System.exit(0);
    }
    
    protected static ICloudProvider getProvider() {
        return CloudLadder.getProvider();
    }
    
    @Test
    public void testRun() throws Throwable {
        Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
        ICloudProvider cp = getProvider();
        
        Task task = new Task();
        task.setEnv(env);
        // A random UUID plus "_test" gives each run its own message ID.
        task.setMsgID(UUID.randomUUID().toString()+"_test");
        task.setSubject("TestCloudTaskPersist");
        task.setAction("testRun");
        task.setParameter("lalalilihaha");
        task.setMsgonly(true);
        task.setMsgType("task");
        cp.setMessage(env, "TestCloudTaskPersist.testRun", task);
    }
    
}
