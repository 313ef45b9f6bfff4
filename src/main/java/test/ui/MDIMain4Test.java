/*
 * Provides a test entry point to the desktop ERP shell, where login is automated and modal child
 * forms are shown and then handed to a test callback. The env constructor starts an embedded
 * Tomcat and can rebuild the test database; loginRun then installs the test viewer manager,
 * presses OK on the login screen with the env's DSN, and opens the main window. getController
 * opens bill viewers on demand and caches them, clearing the cache once it grows past twenty. A
 * callback set with setTestModalController runs against every modal form that showModalChildForm
 * displays.
 */
package test.ui;

import com.bokesoft.myerp.applite.MDIMain;
import com.bokesoft.myerp.applite.MDIMainObject;
import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billui.BillUIForm;
import com.bokesoft.myerp.billui.BillUIHelp;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.DataConstant;
import com.bokesoft.myerp.common.HashMapKeyIgnoreCase;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.RequestType;
import com.bokesoft.myerp.common.ui.IChildForm;
import com.bokesoft.myerp.common.ui.JCentererDialog;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.core.Login;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.web.util.WebFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JApplet;
import javax.swing.JFrame;

import test.UtilTest;

public class MDIMain4Test extends MDIMain {
    private static final long serialVersionUID = 1L;

    public static void main(String[] args) {
        // The request type, web filter, dialog viewer manager and debug/session flags are static
        // settings, so they are set before the shell object is built.
        Request.TYPE=RequestType.DEFAULT;
        WebFilter.init();
         JCentererDialog.setViewerMgr(null);
         DataConstant.USESESSION=false;
         DataConstant.ISDEBUG=true;
        MDIMain4Test myerp = new MDIMain4Test();
        myerp.mdiMainObj = new MDIMainObjectTest(myerp);
        App.setViewerMgr(myerp.mdiMainObj);
        myerp.runAsApplication("TEST-1.6");
    }
    
    private MDIMain4Test() {

    }
    
    private Env env=null;
    
    /**
     * Any startup failure prints its trace and ends the JVM with status 0, so callers never get a
     * half-built instance.
     */
    public MDIMain4Test(Env env,boolean clearDatabase){
        this.env=env;
        try {
			UtilTest.initEmbededTomcat();
			if(clearDatabase){//是否重新初始化数据库
				UtilTest.getTestEnvNewDatabase(env);
				
			}
		} catch (Throwable e) {
			e.printStackTrace();
			System.exit(0);
		}
        
    }
    public void loginRun() {
    	 mdiMainObj = new MDIMainObject4Test(this);
         // The anonymous Login shows itself in a plain frame and calls actionBtnOK itself, so
         // login finishes with no user input before the frame is disposed.
         Login login = new Login(mdiMainObj,true) {
            private static final long serialVersionUID = 1L;

            public void runAsApplication() {
                JFrame dialog = new JFrame("My-ERP");
                dialog.getContentPane().add(this);
                dialog.setSize(500, 400);
                this.init();
                this.start();
                dialog.setVisible(true);
                this.actionBtnOK();
                dialog.dispose();
            }
            
            @Override
            public void pLoadParameter(){
            	super.pLoadParameter();
            	// This runs after super.pLoadParameter so that the env's DSN replaces whatever DSN
            	// the loaded parameters set.
            	m_strParaDSN=MDIMain4Test.this.env.getDSN(); 
            }
        };
        login.runAsApplication();
        // The main MDI window opens only after the simulated login has returned.
        runAsApplication();
    }

    class MDIMainObject4Test extends MDIMainObject {

        public MDIMainObject4Test(JApplet applet) {
            super(applet);
        }

        public String getService() {
            return "myerp";
        }

        /**
         * The form is shown in an ordinary centred JFrame, the test callback runs, and the frame
         * is disposed before the method returns, so the call does not wait for the user.
         */
        protected Component showModalChildForm(IChildForm m_ChildForm) {
            Frame frame = null;
            JFrame popup = new JFrame(m_ChildForm.getCaption());
            popup.getContentPane().add(m_ChildForm.getPanel());
            // content pane
            popup.setLayout(new BorderLayout());
            popup.add(m_ChildForm.getPanel(), BorderLayout.CENTER);
            Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
            popup.pack();
            int width = popup.getWidth();
            int height = popup.getHeight();
            // Centring example: on a 1920x1080 screen a 400x300 frame is placed at x = 960 - 200 =
            // 760 and y = 540 - 150 = 390.
            popup.setBounds(screensize.width / 2 - width / 2, screensize.height / 2 - height / 2, width, height);
            popup.setVisible(true);
            
            if(testModalController!=null){
            	// When a callback is set, the child form must be a BillUIForm or this cast fails;
            	// if the callback throws, the frame is disposed first and the error is rethrown
            	// through BKException.dealEx.
            	BillUIForm uiForm=(BillUIForm)m_ChildForm;
            	BillViewer controller=uiForm.getBillViewer();
            	try {
					testModalController.test(controller);
				} catch (Throwable e) {
					popup.dispose();
					throw BKException.dealEx(e);
				}
            }
            popup.dispose();
            return popup;
        }
    }
    
    private ITestModalController testModalController=null;
    public void setTestModalController(ITestModalController testModalController){
    	this.testModalController=testModalController;
    }
	@Override
	public void init() {
		// The env constructor leaves mdiMainObj unset, so it is created here before super.init
		// needs it.
		if (mdiMainObj == null) {
			mdiMainObj = new MDIMainObject4Test(this);
		}
		super.init();
	}
	
	private HashMapKeyIgnoreCase<BillViewer> controllers=null;
	/**
	 * A key not yet cached gets a new viewer built from its meta table, which runs its entry
	 * operation and is stored. A cached key only has its existing form brought to the front again.
	 */
	public BillViewer getController(String key) throws Throwable{
		if(controllers==null){
			controllers=new HashMapKeyIgnoreCase<BillViewer>();
		}
		if(controllers.exists(key)==false){
			// The check happens before insertion: with 21 viewers cached, a new key closes them
			// all and leaves a cache of one.
			if(controllers.size()>20){
				clearContoller();
			}
			BillMetaLinkedTable table = BillUIHelp.getMetaTable(key);
            BillDocument doc = new BillDocument(App.getGlobalEnv(),table);
            BillViewer controller = new BillViewer(mdiMainObj,doc);
            controller.doEntryUIOperation();
            controllers.put(key, controller);
            
		}else{
			((MDIMainObject)App.getStartUp()).activeChildForm(controllers.get(key).getBillUIForm());
		}
		return controllers.get(key);
	}
	
	/**
	 * Every cached viewer's form is closed, the map is replaced, and then a GC request and a
	 * two-second pause follow before the next viewer is built.
	 */
	private void clearContoller() throws Throwable{
		for(BillViewer controller:controllers.values()){
			((MDIMainObject)App.getStartUp()).closeChildForm(controller.getBillUIForm());
		}
		controllers=new HashMapKeyIgnoreCase<BillViewer>();
		System.gc();
		Thread.sleep(2000);
	}
}
