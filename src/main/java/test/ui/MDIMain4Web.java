/*
 * Starts the desktop shell in web mode, reading bill metadata in-process rather than through a
 * remote service. main initializes the context listener (a failure is logged and startup
 * continues), sets the same static flags as the test shell, and registers a metadata manager. That
 * manager takes metadata and linked tables from MBillMetaData and cache IDs and files from App.
 * The viewer manager is then installed and the application window is opened.
 */
package test.ui;

import com.bokesoft.myerp.applite.MDIMain;
import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaUtil;
import com.bokesoft.myerp.common.DataConstant;
import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.IFileResolver;
import com.bokesoft.myerp.common.Ref;
import com.bokesoft.myerp.common.intf.IBillMetaMgr;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.RequestType;
import com.bokesoft.myerp.common.ui.JCentererDialog;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.core.BillMetaLocalResolver;
import com.bokesoft.myerp.mid.BillMidLib.MBillMetaData;
import com.bokesoft.myerp.mid.contextlistener.MapContextListener;

import java.io.File;

public class MDIMain4Web extends MDIMain {

    private static final long serialVersionUID = 1L;

    public static void main(String[] args) {
        Request.TYPE = RequestType.DEFAULT;
        try {
            MapContextListener.contextInitialized();
        } catch (Throwable e) {
            DebugUtil.error(e);
        }
        JCentererDialog.setViewerMgr(null);
        DataConstant.USESESSION = false;
        DataConstant.ISDEBUG = true;
        MDIMain myerp = new MDIMain4Web();
        myerp.mdiMainObj = new MDIMainObjectTest(myerp);
        // The registered manager must be in place before runAsApplication, since the shell loads
        // its metadata through it.
        BillMetaUtil.register(new IBillMetaMgr() {

            // The save hooks and deployConfig do nothing here, so saving or deploying metadata
            // through this manager has no side effects.
            public void saveSourceBefore(String tag) throws Throwable {
            }

            public void saveSourceAfter(String tag) throws Throwable {
            }

            public void deployConfig() throws Throwable {
            }

            public BillMetaData getBillMetaData() throws Throwable {
            	return MBillMetaData.getBillMetaData();
            }

            public BillMetaLinkedTable getMetaTable(String metaKey) throws Throwable {
            	return MBillMetaData.getBillMetaData().getLinkedTable(metaKey, false);
            }

            // The resolver is not used; the table is loaded by key alone and returned through the
            // Ref holder.
            public void loadLinkedTable(Ref<BillMetaLinkedTable> r, String sKey, IFileResolver resolver)
                    throws Throwable {
            	r.setValue(MBillMetaData.loadMetaTable(sKey));
            }

            // Both cache-ID variants map the linked-table file to its module path and ask App for
            // the ID under the local global env, with or without a config name.
            public String getCacheMD5(String configName, String linkedTableFile) throws Throwable {
                return App.getCacheFileID(App.getLocalGlobalEnv(), BillMetaLocalResolver.getModulePath_S(linkedTableFile),
                        configName);
            }

            public String getCacheMD5(String linkedTableFile) throws Throwable {
                return App.getCacheFileID(App.getLocalGlobalEnv(), BillMetaLocalResolver.getModulePath_S(linkedTableFile));
            }

            public File getBMCacheFile(String filePath) throws Throwable {
                File f = App.getBMCacheFile(filePath);
                return f;
            }
        });
        App.setViewerMgr(myerp.mdiMainObj);
        myerp.runAsApplication("WEB-1.6");
    }

    private MDIMain4Web() {

    }
}
