/*
 * Starts the BIO dispatch server after web filter setup and context listener initialisation, run
 * in that order.
 */
package test.start;

import com.bokesoft.myerp.mid.contextlistener.MapContextListener;
import com.bokesoft.myerp.mid.dispatch.BIODispatchServer;
import com.bokesoft.myerp.mid.web.util.WebFilter;

public class StartBIOServer {
  public static void main(String[] args) {
    WebFilter.init();
    MapContextListener.contextInitialized();
    BIODispatchServer.main(args);
  }
}
