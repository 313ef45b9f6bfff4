/*
 * Sends an unauthenticated web request to a login page by writing a script that sets the top
 * window's location. A configured PC or mobile page from LoginUIIni wins. Failing that, mobile
 * requests with ContextUtil.isWX true go to bind.jsp with their openid, and the rest go to the
 * web2 or web_src2 login.jsp, chosen by the request URI. Outside web mid nothing is written.
 */
package test.cloud;

import com.bokesoft.myerp.applite.LoginUIIni;
import com.bokesoft.myerp.common.ContextUtil;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.ILoginCenter;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.exception.BKException;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class TestLoginCenterForward extends TestLoginCenterLocal implements ILoginCenter {

	protected boolean toLoginPage(IContext context, int errCode) {
		// Not web mid: returns true without writing a redirect.
		if (!App.isWebMid())
			return true;
		try {
			String requestURI = ((HttpServletRequest) context.getRequest()).getRequestURI();
			// Starts with '&', so after "login.jsp?" the URL reads "login.jsp?&forward=…"; it is
			// empty when no UI URL is defined.
			String forwardParam = "";
			String forward = ContextUtil.getUIURL(context);
			if (!StringUtil.isUndefined(forward))
				forwardParam += "&forward=" + URLEncoder.encode(forward,"UTF-8");
			String redirect = null;
			boolean isMobile = ContextUtil.isMobile(context);
			if (!isMobile) {
				String pcLoginPage = LoginUIIni.getValue("Login", "PCLoginPage");
				if (!StringUtil.isEmpty(pcLoginPage))
					redirect = pcLoginPage + forwardParam;
				else {
					// A URI containing "_src.jsp" or "_src2/", e.g. ".../web_src2/main.jsp", leads
					// to web_src2; any other leads to web2.
					if (requestURI.indexOf("_src.jsp") < 0 && requestURI.indexOf("_src2/") < 0)
						redirect = context.getContextName() + "/web2/login.jsp?" + forwardParam;
					else
						redirect = context.getContextName() + "/web_src2/login.jsp?" + forwardParam;
				}
			} else {
				String mobileLoginPage = LoginUIIni.getValue("Login", "MobileLoginPage");
				if (!StringUtil.isEmpty(mobileLoginPage)) {
					redirect = mobileLoginPage + forwardParam;
				} else if (ContextUtil.isWX(context)) {
					// String.valueOf turns a missing openid into the text "null" before encoding.
					redirect = "bind.jsp?openid=" + URLEncoder.encode(String.valueOf(context.getParameter("openid")), "UTF-8") + forwardParam;
				} else {
					if (requestURI.indexOf("_src.jsp") < 0 && requestURI.indexOf("_src2/") < 0)
						redirect = context.getContextName() + "/web2/login.jsp?" + forwardParam;
					else
						redirect = context.getContextName() + "/web_src2/login.jsp?" + forwardParam;
				}
			}
			// forwardSet runs before the script is written to the response.
			forwardSet(context);
			String url = "<script>window.top.location.href='" + redirect + "';</script>";
			context.write(url);
			return true;
		} catch (Throwable ex) {
			// Any failure, including encoding, is rethrown through BKException.dealEx.
			throw BKException.dealEx(ex);
		}
	}

	

}
