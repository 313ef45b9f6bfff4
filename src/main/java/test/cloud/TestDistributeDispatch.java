/*
 * Serves remote dispatch calls picked by class and method name, compared ignoring case. It offers
 * a "test" echo, four "cloud" operations that evaluate expressions on bill documents, and two
 * "register" lookups that read configuration from dictionaries. The caller's context is the local
 * web context for the duration of the call. The two asynchronous cloud operations give their work
 * to the thread pool and return true at once; the rest answer synchronously. Register keys are
 * routed by prefix to three readers, each mapping dictionary fields to "server.*" property names.
 */
package test.cloud;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillDocumentArray;
import com.bokesoft.myerp.billmeta.Opt;
import com.bokesoft.myerp.billui.BillUIMap;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.ByteUtil;
import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.IDispatchImpl;
import com.bokesoft.myerp.common.io.CloseUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.thread.ThreadPoolUtil;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.exception.BKError;
import com.bokesoft.myerp.itemservice.BKDictionarys;
import com.bokesoft.myerp.itemservice.IDictionary;
import com.bokesoft.myerp.mid.web.util.WebContext;
import com.bokesoft.myerp.soa.CloudLadder;
import com.bokesoft.myerp.soa.ICloudProvider;
import com.bokesoft.myerp.soa.ed.Task;

import java.util.Properties;
import java.util.UUID;

public class TestDistributeDispatch implements IDispatchImpl {
    
    public TestDistributeDispatch(){
        
    }
    
    @Override
    public Object dispatch(final IContext context, String className, String methodName, Object[] p) throws Throwable {
        try {
            // The finally at the end clears this setting on every exit, including returns and the
            // final throw. Work given to the thread pool uses the captured context object itself,
            // since it may run after this call has returned.
            WebContext.setLocalContext(context);
            if ("test".equalsIgnoreCase(className)) {
                if ("test".equalsIgnoreCase(methodName)) {
                    // For p = {"test", 12345} the concatenation gives "hello:test12345".
                    return "hello:"+p[0]+p[1];
                }
            }else
              if ("cloud".equalsIgnoreCase(className)) {
                  if ("CloudJob".equalsIgnoreCase(methodName)) {
                      // p[0] is a serialized Task, rebuilt with Task.FILTER. The true below is
                      // returned before the job runs, so failures inside it are only logged and
                      // never reach the caller.
                      final Task task = (Task) ByteUtil.toObject((byte[]) p[0], Task.FILTER);
                      
                      ThreadPoolUtil.execute(new Runnable() {
                          public void run() {
                            BillDocument doc=null;
                            BillViewer v = null;
                            try {
                                // The task carries the meta table key under "metaKey", and its
                                // action is the expression to evaluate.
                                String k = (String)task.get("metaKey");
                                String e = task.getAction();
                                doc = new BillDocument(context.getEnv(), App.getMetaTable(k));
                                v = new BillViewer(App.getGlobalViewerMgr(), doc);
                                // The expression can reach the task through the UI variable
                                // "__taskcloud".
                                v.getUIVariable().put("__taskcloud", task);
                                Object o2 = v.getUIExp().evaluate(e, "CloudJob");
                                
                                ICloudProvider cp = CloudLadder.getProvider();
                                // The expression's value goes to the cloud provider together with
                                // the task ID, which links the stored result to the task that
                                // asked for it.
                                cp.setData("DIS_RESULTS", task.getTaskID(), "DATA", "RESULT", o2);
                                
                                System.out.println("############"+"CloudJob.setData:DIS_RESULTS,"+o2);
                            } catch (Throwable e) {
                                DebugUtil.debug(e);
                            } finally {
                                CloseUtil.close(v);
                            }
                          }
                      });
                      
                      return true;
                      
                  }else
                    if ("CloudExp".equalsIgnoreCase(methodName)) {
                        // p[0] is the expression and p[1] a JSON string that the expression can
                        // read through "__jsoncloud". The document is always built on meta table
                        // "Test", and the value of the evaluation is discarded.
                        final String expDeal = VarUtil.toString(p[0]);
                        final String jsonStr = VarUtil.toString(p[1]);
                        ThreadPoolUtil.execute(new Runnable() {
                            public void run() {
                              BillDocument doc=null;
                              BillViewer v = null;
                              try {
                                  doc = new BillDocument(context.getEnv(), App.getMetaTable("Test"));
                                  v = new BillViewer(App.getGlobalViewerMgr(), doc);
                                  v.getUIVariable().put("__jsoncloud", jsonStr);
                                  v.getUIExp().evaluate(expDeal, "CloudExp");
                              } catch (Throwable e) {
                                  DebugUtil.debug(e);
                              } finally {
                                  CloseUtil.close(v);
                              }
                            }
                        });
                        
                        return true;
                        
                    }else{
                        // Synchronous case: p[1] is a bill document in string form, loaded with
                        // the context's bill metadata, and p[0] is evaluated on it. saveToStr runs
                        // before the finally closes the viewer, so the returned string carries the
                        // evaluation's changes.
                        if("CloudExpTest".equalsIgnoreCase(methodName)) {
                            String exp = VarUtil.toString(p[0]);
                            String xml = VarUtil.toString(p[1]);
                            BillDocument doc= new BillDocument(context.getEnv());
                            doc.loadFromStr(context.getBillMetaData(), xml);
                            BillViewer v = new BillViewer(App.getGlobalViewerMgr(), doc);
                            try {
                                v.getUIExp().evaluate(exp, "CloudExp");
                                String s = doc.saveToStr();
                                return s;
                            } finally {
                                v.close();
                            }
                        }else
                            if("CloudMapTest".equalsIgnoreCase(methodName)) {
                                // p[1] holds a serialized document array, p[2] the index of the
                                // document to process, and p[3] the text parsed into the Opt that
                                // drives the sub-operation.
                                BillDocumentArray docArr = new BillDocumentArray(context.getEnv());
                                docArr.loadFromStr(VarUtil.toString(p[1]));
                                int docIndex = VarUtil.toInt(p[2]);
                                BillDocument doc = docArr.getDocument(docIndex);
                                BillViewer v = new BillViewer(App.getGlobalViewerMgr(), doc);
                                try {
                                    v.getEnv().setContextID(UUID.randomUUID().toString());
                                    v.showBill(false, false);
                                    v.setActiveGrid(0);
                                    // Each row i of grid 0 with getFirstDataRow() <= i <
                                    // getLastDataRow(0) gets Select set to 1 before the operation
                                    // runs; with first 0 and last 3, rows 0, 1 and 2 are set.
                                    for (int i = v.getFirstDataRow(); i < v.getLastDataRow(0); i++) {
                                        v.setActiveRow(i);
                                        v.setValue("Select", 1);
                                    }
                                    
                                    Opt opt = new Opt(VarUtil.toString(p[3]));
                                    // The operation is given the whole array and the index, but
                                    // only the document at that index is serialized and returned.
                                    BillUIMap.IUISubOperation_Operation(v, opt, docArr, docIndex);
                                    String s = doc.saveToStr();
                                    return s;
                                } finally {
                                    v.close();
                                }
                            }
                    }
            }else
                if ("register".equalsIgnoreCase(className)) {
                    if ("GetProperty".equalsIgnoreCase(methodName)) {
                        // p[0] is the data source code to look up and p[1] the property key.
                        String DSN = VarUtil.toString(p[0]);
                        String key = VarUtil.toString(p[1]);
                        Env oldEnv = context.getEnv();
                        try {
                            // Lookups run under a fresh env for the default data source. The
                            // finally puts the caller's env back, even when a value is returned
                            // from inside the try.
                            Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
                            context.setEnv(env);
                            Properties props;
                            // Routing by prefix, with DSN "ERP": "server.db.ERP.url" reads the DSN
                            // dictionary, "server.soa.distributes" the SERVER dictionary, and
                            // "server.pageRowCount" the SERVERPARAM dictionary.
                            if (key.startsWith("server.db.")) {
                                props = getDBProperty(env, DSN, key);
                                if (props.containsKey(key)) {
                                    return props.get(key);
                                }
                            }else
                                if(key.startsWith("server.soa") || key.startsWith("server.cloud") || key.startsWith("server.resource")|| key.startsWith("server.download")) {
                                    props = getSOAServerProperty(env, DSN, key);
                                    if (props.containsKey(key)) {
                                        return props.get(key);
                                    }
                                }else{
                                    props =  getServerParamProperty(env, DSN, key);
                                    if (props.containsKey(key)) {
                                        return props.get(key);
                                    }
                                }
                        } finally {
                            context.setEnv(oldEnv);
                        }
                        // A key that is absent from the chosen reader's result yields the empty
                        // string rather than null.
                        return "";
                    }else
                        if ("GetAllProperty".equalsIgnoreCase(methodName)) {
                            String DSN = VarUtil.toString(p[0]);
                            Properties props = new Properties();
                            Env oldEnv = context.getEnv();
                            try {
                                Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
                                context.setEnv(env);
                                // The readers' key sets ("server.db.", "server.soa." and the other
                                // "server.*" names) do not overlap, so these putAll calls never
                                // overwrite one another.
                                props.putAll(getDBProperty(env, DSN, null));
                                props.putAll(getServerParamProperty(env, DSN, null));
                                props.putAll(getSOAServerProperty(env, DSN, null));
                            } finally {
                                context.setEnv(oldEnv);
                            }
                            // The merged properties travel back as the bytes from
                            // ByteUtil.toBytes.
                            return ByteUtil.toBytes(props);
                        }
                }
        } finally {
            WebContext.setLocalContext(null);
        }
        // Reached when the class name is unknown, or when the class is known but no method branch
        // matches. The finally has already cleared the local context by then.
        throw new BKError("没有找到实现类");
    }
    
    /**
     * Entries come only from a DSN dictionary record found by CODE; a locate result of zero or
     * less gives empty Properties. The key argument plays no part: all seven settings are read,
     * and GetProperty picks the one it needs.
     */
    private Properties getDBProperty(Env env, String DSN, String key) throws Throwable {
        Properties props = new Properties();
        IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(env, "DSN");
        int id = dict.locate(DSN, "CODE");
        if (id > 0) {
            String k[] = new String[] {"server","dbtype","driver","url","conntype","user","pass"};
            for (String key2 : k) {
                // Each suffix maps to an upper-case field and a property name, e.g. "url" reads
                // DB_URL into "server.db.<DSN>.url". Unlike the other two readers, this one makes
                // no blank check.
                String v = VarUtil.toString(dict.getFieldValue(id, "DB_"+key2.toUpperCase()));
                props.put("server.db."+DSN+"."+key2, v);
            }
            return props;
        }else{
            return props;
        }
    }
    
    private Properties getServerParamProperty(Env env, String DSN, String key) throws Throwable {
        Properties props = new Properties();
        IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(env, "SERVERPARAM");
        // A record whose CODE equals the DSN wins, and only when none exists is the "DEFAULT"
        // record used. The choice is made per record, not per field, so blank fields in a found
        // record are not filled from DEFAULT.
        int id = dict.locate(DSN, "CODE");
        if (id > 0) {
            //找到配置
            copyServerParamProperty(props, dict, id, key);
        }else{
            //没找到配置，找默认配置
            dict = BKDictionarys.INSTANCE.getDictionaryInstance(env, "SERVERPARAM");
            id = dict.locate("DEFAULT", "CODE");
            if (id > 0) {
                copyServerParamProperty(props, dict, id, key);
            }
        }
        return props;
    }
    
    private Properties getSOAServerProperty(Env env, String DSN, String key) throws Throwable {
        Properties props = new Properties();
        IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(env, "SERVER");
        // Same record fallback as the server parameters, applied to the SERVER dictionary.
        int id = dict.locate(DSN, "CODE");
        if (id > 0) {
            copySOAServerProperty(props, dict, id, key);
        }else{
            dict= BKDictionarys.INSTANCE.getDictionaryInstance(env, "SERVER");
            id = dict.locate("DEFAULT", "CODE");
            if (id > 0) {
                copySOAServerProperty(props, dict, id, key);
            }
        }
        return props;
    }
    
    /**
     * Five SERVER fields map to "server.soa.*" names, e.g. CLOUDDISTRIBUTE to
     * "server.soa.distributes". Blank fields are left out, so GetProperty returns "" for them.
     */
    private void copySOAServerProperty(Properties props, IDictionary dict, int id, String key) {
        String v = VarUtil.toString(dict.getFieldValue(id, "CLOUDLADDER"));
        if(!StringUtil.isBlankOrNull(v)) {
            props.put("server.soa.cloudladders", v);
        }
        v = VarUtil.toString(dict.getFieldValue(id, "CLOUDLADDERLPORT"));
        if(!StringUtil.isBlankOrNull(v)) {
            props.put("server.soa.cloudladderlport", v);
        }
        v = VarUtil.toString(dict.getFieldValue(id, "CLOUDDISTRIBUTE"));
        if(!StringUtil.isBlankOrNull(v)) {
            props.put("server.soa.distributes", v);
        }
        v = VarUtil.toString(dict.getFieldValue(id, "CLOUDRESOURCE"));
        if(!StringUtil.isBlankOrNull(v)) {
            props.put("server.soa.resources", v);
        }
        v = VarUtil.toString(dict.getFieldValue(id, "CLOUDDOWNLOAD"));
        if(!StringUtil.isBlankOrNull(v)) {
            props.put("server.soa.downloads", v);
        }
    }
    
    /**
     * Eight SERVERPARAM fields are each copied under a "server.*" name only when non-blank, e.g.
     * BILLOVERTIME becomes "server.overTime" and WEBDEBUG becomes "server.debug".
     */
    private void copyServerParamProperty(Properties props, IDictionary dict, int id, String key) {
        String v = VarUtil.toString(dict.getFieldValue(id, "ACCESSORYTYPE"));
        if(!StringUtil.isBlankOrNull(v)) {
            props.put("server.accessory.type", v);
        }
        v = VarUtil.toString(dict.getFieldValue(id, "DISKOVERTIME"));
        if(!StringUtil.isBlankOrNull(v)) {
            props.put("server.diskCache.overTime", v);
        }
        v = VarUtil.toString(dict.getFieldValue(id, "GUESTOVERTIME"));
        if(!StringUtil.isBlankOrNull(v)) {
            props.put("server.guest.overTime", v);
        }
        v = VarUtil.toString(dict.getFieldValue(id, "BILLOVERTIME"));
        if(!StringUtil.isBlankOrNull(v)) {
            props.put("server.overTime", v);
        }
        v = VarUtil.toString(dict.getFieldValue(id, "CHECKTIME"));
        if(!StringUtil.isBlankOrNull(v)) {
            props.put("server.checkTime", v);
        }
        v = VarUtil.toString(dict.getFieldValue(id, "PAGEROWCOUNT"));
        if(!StringUtil.isBlankOrNull(v)) {
            props.put("server.pageRowCount", v);
        }
        v = VarUtil.toString(dict.getFieldValue(id, "WEBDEBUG"));
        if(!StringUtil.isBlankOrNull(v)) {
            props.put("server.debug", v);
        }
        v = VarUtil.toString(dict.getFieldValue(id, "IGNOREERRSTACK"));
        if(!StringUtil.isBlankOrNull(v)) {
            props.put("server.ignoreerrstack", v);
        }
    }
    
}
