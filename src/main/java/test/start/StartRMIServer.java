/*
 * Starts the RMI dispatch server after web filter setup and context listener initialisation, run
 * in that order.
 */
package test.start;

import com.bokesoft.myerp.mid.contextlistener.MapContextListener;
import com.bokesoft.myerp.mid.dispatch.RMIDispatchServer;
import com.bokesoft.myerp.mid.web.util.WebFilter;

public class StartRMIServer {
  public static void main(String[] args) {
    WebFilter.init();
    MapContextListener.contextInitialized();
    RMIDispatchServer.main(args);
  }
}
