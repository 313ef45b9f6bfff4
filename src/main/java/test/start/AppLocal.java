/*
 * Starts the client through MDIMain4Web, passing along all arguments; a non-empty first argument
 * is set as the configuration bundle name system property before the bundle name is printed.
 */
package test.start;

import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.StringUtil;

import test.ui.MDIMain4Web;

public class AppLocal {
  public static void main(String args[]) throws Throwable {
    try {
      //解析参数
      if (args.length > 0 && !StringUtil.isEmpty(args[0])) System.setProperty("YIGO.CONFIG_BUNDLE_NAME", args[0]);
      System.out.println(">>>>>>>SharedBundle.CONFIG_BUNDLE_NAME:" + SharedBundle.CONFIG_BUNDLE_NAME);
      MDIMain4Web.main(args);
    } catch (Throwable e) {
      // The error is logged and then rethrown, so the launch still fails visibly.
      DebugUtil.error(e);
      throw e;
    }
  }
}
