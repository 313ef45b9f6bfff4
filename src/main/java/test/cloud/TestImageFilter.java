/*
 * Answers image requests itself as a servlet filter and never passes them down the chain. The
 * "__path" parameter is resolved under the default data source's Images folder, and the attachment
 * manager supplies the bytes. They are written back with an image content type; a missing picture
 * gives 404 and any thrown error 500.
 */
package test.cloud;

import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.intf.Factories;
import com.bokesoft.myerp.common.intf.IAttachmentMgr;
import com.bokesoft.myerp.common.midproxy.Env;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestImageFilter implements Filter {

    /**
     * Default constructor.
     */
    public TestImageFilter() {
    }



    public void destroy() {
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        try {
            HttpServletRequest request = (HttpServletRequest) servletRequest;
            HttpServletResponse response = (HttpServletResponse) servletResponse;
            Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
            String path = request.getParameter("__path");
            // For path "logo/a.png" and DSN name X, the lookup path is "/DSN/X/Images/logo/a.png".
            String absPath = "/DSN/"+env.getDSNWithNoPrefix()+"/Images/"+path;
            // a path that leaves the DSN's Images folder finds no picture
            boolean inImages = Paths.get(absPath).normalize().startsWith("/DSN/"+env.getDSNWithNoPrefix()+"/Images");

            // The type is the text after the last dot: "a/b.jpg" gives "image/jpg". ".png" or
            // "noext" keep the default "png", because a dot at index 0, or no dot at all, fails
            // the > 0 test.
            String type = "png";
            if (path.lastIndexOf(".") > 0) {
                type = path.substring(path.lastIndexOf(".") + 1);
            }
            IAttachmentMgr atg = Factories.createAttachmentMgr(null);
            byte[] bytes = inImages ? atg.showPicture(env, absPath) : null;
            // An empty array counts as not found, the same as null.
            if (bytes != null && bytes.length != 0) {
                response.setStatus(HttpServletResponse.SC_OK);
                response.setHeader("Content-Length", String.valueOf(bytes.length));
                response.setContentType("image/" + type);
                OutputStream os = response.getOutputStream();

                // response image
                os.write(bytes);
                os.flush();
            } else {
                DebugUtil.error("没有取到图片:" + path);
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            }

        } catch (Throwable ex) {
            // A request without "__path" also ends here, because path is null when the dot is
            // searched for, and the response gets status 500.
            DebugUtil.error(ex);
            ((HttpServletResponse) servletResponse).setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    public void init(FilterConfig filterConfig) throws ServletException {
    }

}
