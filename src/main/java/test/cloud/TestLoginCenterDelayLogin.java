/*
 * Validates a login against the operator dictionary, opens a session for it, and later tears
 * sessions down on logout or when they time out. login runs pLoginValidateUser, then
 * pLoginCreateSession, then doAfterLogin. Validation writes the operator ID, name and role back
 * into loginInfo, and session creation reads them from there. logout and clearDeadSession both
 * drop entries from the shared LOGININFOMGR map and delete cloud cache entries. Those entries map
 * a session ID to an operator ID, and an operator ID to that operator's SID. The static block
 * starts LoginTimedTask once, when the class loads.
 */
package test.cloud;

import com.bokesoft.myerp.cloud.LoginTimedTask;
import com.bokesoft.myerp.common.DataConstant;
import com.bokesoft.myerp.common.DateUtil;
import com.bokesoft.myerp.common.EnumItemMatchMask;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.ILoginCenter;
import com.bokesoft.myerp.common.intf.ILoginInfo;
import com.bokesoft.myerp.common.intf.IntfType;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.exception.BKError;
import com.bokesoft.myerp.itemservice.BKDictionarys;
import com.bokesoft.myerp.itemservice.IDictionary;
import com.bokesoft.myerp.mid.BKMSysBase.SysAutoNumber;
import com.bokesoft.myerp.mid.dispatch.IniUtil;
import com.bokesoft.myerp.mid.proxy.core.MidSrvRFC;
import com.bokesoft.myerp.soa.ed.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Login center that keeps each session's loginInfo in LOGININFOMGR, keyed by session ID, from
 * login until logout, or the clearing of dead sessions, removes it.
 */
public class TestLoginCenterDelayLogin extends TestLoginCenterCloud implements ILoginCenter {

	static {
		// A failure in LoginTimedTask.init is only printed, so the class still loads and can be
		// used.
		try {
			LoginTimedTask.init();
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}
	}

	public void deleteLoginInUI(Env sendingEnv, int sessionID) throws Throwable {
		super.deleteLoginInUI(sendingEnv, sessionID);
	}
	
	public IntfType logout(IContext context, Integer[] sessionIDs) throws Throwable {
		String serverID = getSession(context).getId();

		String cacheid = getCachePrefix(EnvUtil.getDefaultDSN());
		for (Integer sessionID : sessionIDs) {
			LOGININFOMGR.remove(sessionID);
			// Two cache lookups: session ID to operator ID, then operator ID to the SID whose
			// cached Env delCacheEnv removes.
			Integer oprID = (Integer) getCloudProvider().getCache(cacheid + ".SESSIONID:" + sessionID);
			String SID = (String) getCloudProvider().getCache(cacheid + ".OPERATORID:" + oprID);
			this.delCacheEnv(serverID, SID);
			getCloudProvider().delCache(cacheid + ".OPERATORID:" + oprID);
		}
		return null;
	}

	static String LOGININFO = "loginInfo";
	/**
	 * Filled by pLoginCreateSession and emptied by logout and clearDeadSession; each Task holds
	 * the loginInfo under the key LOGININFO.
	 */
	static Map<Integer, Task> LOGININFOMGR = new ConcurrentHashMap<Integer, Task>();

	public IntfType login(IContext context, ILoginInfo loginInfo) throws Throwable {
		// Must run first: it fills operatorID, userName and roleID on loginInfo, and
		// pLoginCreateSession reads them.
		pLoginValidateUser(context, loginInfo);
		// A null session ID here makes pLoginCreateSession draw a new one from the S_LOGIN
		// auto-number.
		Integer sessionID = loginInfo.getSessionID();
		try {
			sessionID = pLoginCreateSession(context, loginInfo, sessionID);
		} catch (Throwable e) {
			throw e;
		}
		// sessionID is -1 when no client ID could stand in for the computer name.
		doAfterLogin(context, sessionID);
		return IntfType.INTERCEPT;
	}

	/**
	 * Finds the operator by code, or by ID when the code is empty, and copies ID, name, code and
	 * role into loginInfo. It throws BKError for an unknown operator, a wrong password (ignored
	 * when DataConstant.isNewDesigner), or a role not granted to the operator.
	 */
	private void pLoginValidateUser(IContext context, ILoginInfo loginInfo) throws Throwable {
		String userCode = loginInfo.getUserCode();
		String password = loginInfo.getPassword();
		Integer roleID = loginInfo.getRoleID();
		Boolean needPwd = loginInfo.getNeedPwd();

		Env adminEnv = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
		adminEnv.setOperatorID(1);
		adminEnv.setRoleID(1);
		// 以管理员身份读取操作员字典，验证当前用户
		IDictionary dict = BKDictionarys.getDevDictInstance(adminEnv, "operator", "", "", true, true);
		// Stays -1 unless locate finds the operator; any result of 0 or below counts as not found.
		int oprID = -1;
		if (userCode.length() > 0)
			oprID = dict.locate(userCode, "Code", null, EnumItemMatchMask.eimmNormalSelect);
		else
			oprID = dict.locate(VarUtil.toString(loginInfo.getOperatorID()), "id", null, EnumItemMatchMask.eimmNormalSelect);

		if (oprID > 0) {
			loginInfo.setOperatorID(oprID);
			loginInfo.setUserName(dict.getFieldValue(oprID, "name").toString());
			loginInfo.setUserCode(userCode);
			loginInfo.setRoleID(roleID);
			if (needPwd) {
				// Plain string equality with the stored password field.
				if (!dict.getFieldValue(oprID, "password").toString().equals(password)) {
					if (!DataConstant.isNewDesigner) {
						throw new BKError(context.T("wrong password"));
					}
				}
			}
			// Roles of 0 or below skip the check; otherwise gp_optRole must have a row, e.g. optID
			// 7 with roleID 3.
			if (roleID > 0) {
				String SQL = "SELECT roleID FROM gp_optRole where optID=? and roleID=?";
				BKRowSet rst = context.getDBM().getPrepareResultSet(SQL, new Object[] {oprID, roleID});
				if (rst.bkSize() == 0)
					throw new BKError(context.T("this user doesn't have this role"));
			}
		} else {
			throw new BKError(context.T("this user doesn't exist"));
		}
	}

	/**
	 * Picks a computer name, evicts the operator's older session when sessionMode is positive, and
	 * assigns the session ID. It then builds the DSN session ID, records loginInfo in LOGININFOMGR
	 * and fills the Env. Returns the session ID, or -1 when no session is created.
	 */
	private int pLoginCreateSession(IContext context, ILoginInfo loginInfo, Integer sessionID) throws Throwable {
		String computerName = loginInfo.getComputerName();
		Integer operatorID = loginInfo.getOperatorID();
		Integer sessionMode = loginInfo.getSessionMode();
		Boolean killOld = loginInfo.getKillOld();
		Boolean isWebInMid = loginInfo.isWebInMid();
		String userName = loginInfo.getUserName();

		Env env = context.getEnv();
		if ("NVL".equalsIgnoreCase(computerName) && isWebInMid) {
			// 未指定计算机名时以clientID代替，没有clientID则不创建会话
			String clientID = env.getClientID();
			if (StringUtil.isBlankOrNull(clientID))
				return -1;
			computerName = clientID;
		}
		// SID is the DSN session ID cached for this operator's earlier login, if any.
		String SID = (String) getCloudProvider().getCache(getCachePrefix(EnvUtil.getDefaultDSN()) + ".OPERATORID:" + operatorID);
		// With sessionMode 0 several logins per operator coexist; otherwise a cached SID that
		// differs from this Env's gets its Env deleted.
		if (sessionMode > 0 && !StringUtil.isEmpty(SID)) {
			if (!SID.equalsIgnoreCase(env.getDSNSessionID())) {
				killOld = true;
				if (!killOld && !DataConstant.isNewDesigner) {
					throw new BKError(10000001, null, context.T("the user has login at computer:") + SID);
				} else {
					// 踢掉该用户原先登录的session
					String serverID = getSession(context).getId();
					delCacheEnv(serverID, SID);
				}
			}
		}

		// -------------------生成sessionID与SID--------------------
		if (sessionID == null) {
			sessionID = SysAutoNumber.requestID(context.getEnv(), "S_LOGIN", 1);
		}
		// Combines client ID, DSN and session ID; this is the SID used as the Env cache key.
		String DSNSessionID = EnvUtil.createDSNSessionID(env.getClientID(), env.getDSNWithNoPrefix(), sessionID);
		if (MidSrvRFC.RFC_LISTENER != null) { // 通知登录监听器
			MidSrvRFC.RFC_LISTENER.login(context, DSNSessionID);
		}
		Task task = new Task();
		task.put(LOGININFO, loginInfo); // 将loginInfo按sessionID暂存到LOGININFOMGR
		LOGININFOMGR.put(sessionID, task);

		// Written back so the caller and login see the assigned ID.
		loginInfo.setSessionID(sessionID);
		env.setDSNSessionID(DSNSessionID, isWebInMid);
		env.setSessionID(sessionID);
		env.setOperatorID(operatorID);
		env.setUserName(userName);
		env.setCorpID(loginInfo.getCorpID());
		env.setRoleID(loginInfo.getRoleID());//记下本次登录选择的角色
		env.setEnvValue("ActiveLastTime", DateUtil.format(DateUtil.getCurrTime(), "yyyy-MM-dd.HH:mm:ss"));
	
		return sessionID;
	}

	/**
	 * Default timeout in seconds, and the value used when the configured one is 5 or less.
	 * sOverTime is shared across calls and only ever grows.
	 */
	private static final int fOverTime = 60;// 超期数,s
	private static int sOverTime = fOverTime;

	@Override
	public IntfType clearDeadSession(IContext subCtx) throws Throwable {
		int tOverTime = 60;// 超期数.s
		// Blank or non-numeric config keeps 60; "3" becomes 60; "30" gives 30, but sOverTime stays
		// 60. "120" raises sOverTime to 120, and it stays there even if the config later drops.
		String strOverTime = IniUtil.getLoginUIIni("Login", "OverTime");
		if (!StringUtil.isBlankOrNull(strOverTime) && StringUtil.isNumeric(strOverTime)) {
			tOverTime = Double.valueOf(strOverTime).intValue();
			tOverTime = (tOverTime <= 5) ? fOverTime : tOverTime;
		}
		sOverTime = (tOverTime > sOverTime) ? tOverTime : sOverTime;
		String[] sql = subCtx.getDBM().getClearDeadSession(sOverTime);
		// sql[2] is the query for dead sessions, with the session ID in column 1; sql[0] and
		// sql[1] are updates run afterwards.
		BKRowSet rst = subCtx.getDBM().getPrepareResultSet(sql[2], null);
		rst.bkFirst();
		
		Map<String, Object> clientParas = new HashMap<String, Object>();
		int i = 0;
		while (!rst.bkIsAfterLast()) {
			// Keys "0", "1", … match the Para(N) indexes in the batch expression.
			clientParas.put(VarUtil.toString(i++), rst.bkGetInt(1));
			LOGININFOMGR.remove(rst.bkGetInt(1));
			rst.bkNext();
		}
		
		if (clientParas.size() > 0) {
			String cacheid = getCachePrefix(EnvUtil.getDefaultDSN());
			// Runs once per collected session. GetCache reads SESSIONID before that entry is
			// deleted, so the operator's OPERATORID entry is removed first.
			String exp = "BatchExp({"+
				"DelCache({"+cacheid+".OPERATORID:}&GetCache({"+cacheid+".SESSIONID:}&Para(N)))&"+
				"DelCache({"+cacheid+".SESSIONID:}&Para(N))"+
				"}, "+clientParas.size()+")";
			// Para(N)取clientParas中键为N的值，N从0开始
			getCloudProvider().evaluateExp(exp, clientParas);
		}
		// sql[0] runs only when the S_ModuleLogin table exists.
		if (subCtx.getDBM().isExistTable("S_ModuleLogin"))
			subCtx.getDBM().executePrepareUpdate(sql[0], null);

		subCtx.getDBM().executePrepareUpdate(sql[1], null);
		// Marks the context complete after both updates.
		subCtx.setComplete();
		
		return IntfType.INTERCEPT;
	}
}
