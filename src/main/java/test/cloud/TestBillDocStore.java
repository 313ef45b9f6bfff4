/*
 * For bill views flagged for cloud search, loadObject answers the load from a full-text search
 * index instead of querying the view. It builds a query from search terms, the SEARCHVAR variable
 * and dictionary-based rights, sends it to an indexer, loads the matching bills' base rows by
 * billid and copies them into the view's rowset. The JDBC helpers share one connection per
 * transaction object, created lazily with auto-commit off and read-committed isolation. A static,
 * case-insensitive cache keeps column metadata per meta key, so empty view rowsets can be built
 * without repeating the schema query. Most other store hooks return null, and main runs a manual
 * load test against a logged-in context.
 */
package test.cloud;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaFieldCollection;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaTablePropItem;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.HashMapKeyIgnoreCase;
import com.bokesoft.myerp.common.ParaCollection;
import com.bokesoft.myerp.common.RefParameter;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.VariableFacade;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.intf.Factories;
import com.bokesoft.myerp.common.intf.IBillDocStore;
import com.bokesoft.myerp.common.intf.IBillViewerIndexerInvoker;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.IDBTransaction;
import com.bokesoft.myerp.common.intf.IntfType;
import com.bokesoft.myerp.common.io.CloseUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.common.thread.ThreadPoolUtil;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.db.DBUtil;
import com.bokesoft.myerp.itemservice.BKDictionarys;
import com.bokesoft.myerp.itemservice.IDictionary;
import com.bokesoft.myerp.mid.BillMidLib.ItemUtil;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.BillMidLib.MBillDoc;
import com.bokesoft.myerp.mid.proxy.Clear;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import javax.sql.RowSetMetaData;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import test.TestContext;

public class TestBillDocStore implements IBillDocStore {

	public final static String BILLDOC_KEY = "@__BILLDOC";

	/**
	 * Runs test2 and exits. Because test2 ends with System.exit(0) on success, the finally block's
	 * ten-second sleep and exit run only when test2 throws.
	 */
	public static void main(String[] args) throws Throwable {
		try {
			test2();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			Thread.sleep(10000);
			System.exit(0);
		}
	}
	
	private static void test1() throws Throwable {
		ThreadPoolUtil.POOL_MULTIPLE = 100;
		IContext context = TestContext.login();
		
		long t = System.currentTimeMillis();
		BillMetaLinkedTable table = context.getMetaTable("OutboundNoticeView");
		BillDocument doc = new BillDocument(context.getEnv(), table);
		TestBillDocStore s = new TestBillDocStore();
		RefParameter<Integer> lID = new RefParameter<Integer>();
		s.getPageCount(context, doc, 30, 2, "select * from WM_OUTBOUND_NOTICE_HEADER where STATUS=10", lID);
		System.out.println(">>>>>>>>" + lID.getValue());
		System.out.println("花费:" + (System.currentTimeMillis() - t) + "ms");
		CloseUtil.close(doc);
		CloseUtil.close(s);
		CloseUtil.close(context);
		System.exit(0);
	}
	
	/**
	 * Logs in, builds an empty document for OutboundNoticeView and loads it through
	 * MBillDoc.loadObject. It then prints the rowset at index 2 and the elapsed milliseconds.
	 */
	private static void test2() throws Throwable {
		ThreadPoolUtil.POOL_MULTIPLE = 100;
		IContext context = TestContext.login();
		
		long t = System.currentTimeMillis();
		BillMetaLinkedTable table = context.getMetaTable("OutboundNoticeView");
		BillDocument doc = new BillDocument(context.getEnv(), table);
		MBillDoc.loadObject((MBillContext) context, doc);
		System.out.println(">>>>>>>>" + doc.getRst(2));
		System.out.println("花费:" + (System.currentTimeMillis() - t) + "ms");
		CloseUtil.close(doc);
		CloseUtil.close(context);
		System.exit(0);
	}
	
	

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#closeConnection(com.bokesoft.myerp.common.intf.IDBTransaction)
	 */
	public void closeConnection(IDBTransaction trans) {
		// Asks the transaction for its current connection without creating one and closes it
		// through Clear. Any failure is printed and swallowed, so callers never get an exception
		// from here.
		try { 
			Connection connect = trans.getConnection(false);
			Clear.closeConnection(connect);			
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}
	}
	
	/**
	 * Lazily binds one JDBC connection to the transaction. Once trans holds a connection, every
	 * later call returns it unchanged, so all statements issued through the same trans share one
	 * unit of work.
	 */
	private Connection createConnection(IDBTransaction trans, String SQL) throws Throwable {
		//当前连接
		Connection connect = trans.getConnection(false);
		if(connect != null){
			return connect;
		}
		
		Env env = trans.getEnv();
		String s = (SQL == null ? null : SQL.trim().toLowerCase());
		if (s != null && (s.startsWith("update") || s.startsWith("insert") || s.startsWith("delete"))) {
			connect = DBUtil.getConnection(env);
		} else {
			connect = DBUtil.getConnection(env);
		}

		// Auto-commit is switched off only on a freshly obtained connection, so updates made
		// through this trans stay uncommitted until a commit is issued on the connection
		// elsewhere.
		if (connect.getAutoCommit()) { // 自动提交为true?
			connect.setAutoCommit(false); // 改成false
		}

		DebugUtil.debug(">db setAutoCommit false");

		connect.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		// Storing the connection on trans is what lets the early return above hand it back on the
		// next call; without it every statement would open a new connection.
		trans.setConnection(connect);
		return connect;
	}
	
	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#createConnection(com.bokesoft.myerp.common.intf.IDBTransaction)
	 */
	public Connection createConnection(IDBTransaction trans) throws Throwable {
		return createConnection(trans, null);
	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#executeUpdate(com.bokesoft.myerp.common.intf.IDBTransaction, java.lang.String)
	 */
	public int executeUpdate(IDBTransaction trans, String sql) throws Throwable {
		// The update, query and prepared-statement helpers all route through createConnection with
		// their SQL, so the first of them on a transaction opens the connection and the rest reuse
		// it.
		return DBUtil.executeUpdate(sql, createConnection(trans, sql));
	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#executePrepareUpdate(com.bokesoft.myerp.common.intf.IDBTransaction, java.lang.String, java.lang.Object[])
	 */
	public int executePrepareUpdate(IDBTransaction trans, String sql, Object[] vPara) throws Throwable {
		return DBUtil.executePrepareUpdate(sql, vPara, createConnection(trans, sql));
	}
	
	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#getResultSet(com.bokesoft.myerp.common.intf.IDBTransaction, java.lang.String)
	 */
	public ResultSet getResultSet(IDBTransaction trans, String sql) throws Throwable {
		return DBUtil.getResultSet(createConnection(trans, sql), sql);
	}
	
	public ResultSet getResultSet(IDBTransaction trans, String sql, int startNo, int maxCount) throws Throwable {
		return DBUtil.getResultSet(createConnection(trans, sql), sql, startNo, maxCount);
	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#getPrepareResultSet(com.bokesoft.myerp.common.intf.IDBTransaction, java.lang.String, java.lang.Object[])
	 */
	public ResultSet getPrepareResultSet(IDBTransaction trans, String sql, Object[] vPara) throws Throwable {
		return DBUtil.getPrepareResultSet(createConnection(trans, sql), sql, vPara);
	}

	/**
	 * Column metadata of each view table, keyed case-insensitively by bill meta key. It is filled
	 * once per key under a lock and read by loadObject to give an empty view rowset its columns.
	 * No shown code removes entries.
	 */
	private static HashMapKeyIgnoreCase<ResultSetMetaData> CACHE_RSMD = new HashMapKeyIgnoreCase<ResultSetMetaData>();
	
	/**
	 * Wraps a search term in parentheses so it combines as one unit with the AND clauses around
	 * it; for example, a OR b becomes (a OR b). An unbalanced term throws
	 * IllegalArgumentException, which in loadObject falls into the catch block and yields an empty
	 * result.
	 */
	private static String group(String term) {
		if (!hasBalancedGroups(term)) {
			throw new IllegalArgumentException("Invalid search term: " + term);
		}
		return "(" + term + ")";
	}
	
	/**
	 * Accepts a term only if parentheses outside quoted phrases balance, no phrase is left open
	 * and no escape dangles at the end. For example, a(b) ends at depth 0 and passes, a)b( drops
	 * below zero at the first ')' and fails, and x(y ends at depth 1 and fails.
	 */
	private static boolean hasBalancedGroups(String s) {
		int depth = 0;
		boolean phrase = false, escaped = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Any raw double quote rejects the whole term. The term is later placed inside the
			// quoted q value of the JSON request, where a raw quote would end that value early.
			if (c == '"') {
				return false;
			}
			// A backslash consumes the next character, and a trailing backslash fails. When the
			// next character is u, the four following characters are read as a hexadecimal code
			// unit and replace c, so the escaped character takes part in the checks below as the
			// character it encodes.
			if (c == '\\') {
				if (i + 1 >= s.length()) {
					return false;
				}
				c = s.charAt(++i);
				if (c == 'u') {
					// i points at the u here, so the four digits sit at i+1 to i+4, and i+4 must
					// be a valid index.
					if (i + 4 >= s.length()) {
						return false;
					}
					try {
						c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					} catch (NumberFormatException e) {
						return false;
					}
					i += 4;
				}
			}
			// Only characters produced by escapes can reach here as a backslash or quote. An
			// escaped backslash sets escaped so the character after it is ignored, and an escaped
			// quote toggles phrase mode, inside which parentheses are not counted.
			if (escaped) {
				escaped = false;
			} else if (c == '\\') {
				escaped = true;
			} else if (c == '"') {
				phrase = !phrase;
			} else if (!phrase) {
				if (c == '(') {
					depth++;
				} else if (c == ')' && --depth < 0) {
					return false;
				}
			}
		}
		return depth == 0 && !phrase && !escaped;
	}
	
	
	private String getCloudSearchRightsFilter(IContext context, BillDocument billdoc, int nTableIndex) throws Throwable{
		StringBuffer rightsFilter = new StringBuffer();
		BillMetaLinkedTable table = billdoc.getMetaTable();
		ArrayList<String> tableItemKeys = new ArrayList<String>();
		ArrayList<String> fieldItemKeys = new ArrayList<String>();
		ArrayList<String> dictFieldKeys = new ArrayList<String>();
		table.getUsedItemKey(nTableIndex, tableItemKeys,fieldItemKeys,dictFieldKeys);
		Env env = context.getEnv();
		for(String fldKey : dictFieldKeys){
			String whereClause = "";
			IDictionary dic = BKDictionarys.getDictInstance(env, table.MetaFields.Item(fldKey).getItemKey(), whereClause, "", false);
			Integer[] childIDs = dic.getAllChildren();
			
			String k = fldKey.toUpperCase();
			// The escaped -1 alternative is written for each field even when the dictionary has no
			// children, so the parenthesised group is never empty.
			rightsFilter.append(" AND ( " + "@" + k + " : \\\\-1");
			int length = childIDs.length;
			if(length != 0) 
				rightsFilter.append(" OR " + "@" + k + " : ");
			for (int i = 0; i < length; i++) {
				int childID = childIDs[i];
				// The last ID closes the OR chain without a trailing separator.
				if (i+1 == length) {
					rightsFilter.append(childID);
				} else {
					rightsFilter.append(childID + " OR " + "@" + k + " : ");
				}
			}
			rightsFilter.append(")");
		}
		String f = table.getCloudRightsFilter();
		if(!StringUtil.isBlankOrNull(f)){
			rightsFilter.append(" AND ( " + f + " )");
		}
		return rightsFilter.toString();
	}
	
	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#loadObject(com.bokesoft.myerp.common.intf.IContext, com.bokesoft.myerp.billmeta.BillDocument, java.lang.String)
	 */
	public IntfType loadObject(IContext context, BillDocument billdoc, String sPara) throws Throwable {
		// Returns null when the document has no meta key or its table is not marked for cloud
		// search. Past that point, every path returns INTERCEPT except a search response judged
		// unsuccessful, which returns null.
		String metaKey = billdoc.getMetaKey();
		if ( StringUtil.isBlankOrNull(metaKey)) {
			return null;
		}
		
		BillMetaLinkedTable table = billdoc.getMetaTable();
		if( !table.CloudSearch ) {
			return null;
		}
		
		try {
			ParaCollection ps = billdoc.paraDictionary;
			StringBuffer cloudFilter = new StringBuffer();
			String s = null;
			// Terms come from parameters Term__searchFilter_0 upward, reading indexes 0 to size-1
			// of the parameter collection. Blank ones are skipped, and the rest are each grouped
			// and joined with AND; for example, terms a and b|c give (a) AND (b|c).
			for(int i=0;i<ps.size();i++) {
				s = ps.get("Term__searchFilter_"+i);
				if(!StringUtil.isBlankOrNull(s)) {
					if(cloudFilter.length()>0) {
						cloudFilter.append(" AND ");						
					}
					cloudFilter.append(group(s));
				}
			}
			
			// Rights are built for table index 2 of the bill.
			String cloudSearchRightsFilter = getCloudSearchRightsFilter(context, billdoc, 2);
			if(!StringUtil.isBlankOrNull(cloudSearchRightsFilter)) {
				// the rights filter begins with " AND ", which only a term before it takes
				cloudFilter.append(cloudFilter.length() > 0 ? cloudSearchRightsFilter : cloudSearchRightsFilter.substring(" AND ".length())); //权限
			}
			
			// Falls back to the table's own key when no separate search key is configured; the
			// value becomes the metaKey clause of the query.
			String cloudSearchKey = table.CloudSearchKey;
			if(StringUtil.isBlankOrNull(cloudSearchKey)) {
				cloudSearchKey = table.MetaTableKey;
			}
			IBillViewerIndexerInvoker indexInvoker = Factories.createBillViewerIndexerInvoker(null);
			Env env = billdoc.getEnv();
			String taskID = UUID.randomUUID().toString();
			// *:* is the base query when SEARCHVAR is blank; a non-blank variable is grouped and
			// validated like the terms.
			String cloudSearchVar = "*:*";
			String var = VarUtil.toString(VariableFacade.getVariable(env, "SEARCHVAR")).trim();
			if (!"".equals(var)) {
				cloudSearchVar = group(var);
			}
			
			int nTableIndex = table.getBillIDTableIndex();
			
			int nGridIndex = table.GetGridIndexByTableIndex(nTableIndex);
	        // Page size is the visible row count of the grid bound to the bill-ID table.
	        int nPageRowCount = table.getUIGrid(nGridIndex).getShowRowCount();
	        int nCurPage = 0;
			// The current page is the third comma-separated field of sPara and counts from 0. A
			// shorter sPara throws and lands in the catch block, and a null sPara asks for the
			// first page.
			if(sPara!=null) {
			   String[] billParas = sPara.split(",");
			   nCurPage  = VarUtil.toInt(billParas[2]);// nCurPage从0计数 
			}
			// currpage carries a row offset, not a page number. Example: with SEARCHVAR blank, one
			// term a, no rights, key K, 20 rows per page and page 2, the request is {q:"*:* AND
			// (a) AND metaKey:K",pagesize:20,currpage:40}.
			Object[] paras = new Object[] { "{q:\"" + cloudSearchVar + (cloudFilter.length() > 0 ? " AND " + cloudFilter : "") + " AND metaKey:" + cloudSearchKey + "\",pagesize:"+nPageRowCount+",currpage:"+(nCurPage*nPageRowCount)+"}", taskID};
			
			System.out.println("loadObject 全文检索条件:" + paras[0]);
			System.out.println("loadObject 同索引查询...");
			String results = indexInvoker.invokeSearchIndex(env, paras, true);
			JSONObject json = JSONObject.fromObject(results);
			// A response counts as successful when it has docs and either no success flag or a
			// true one. Its pageCount and totalHit then become the document's page and row counts
			// for the bill-ID table.
			if(json.containsKey("docs") && (!json.containsKey("success") || json.getBoolean("success"))){
				billdoc.setPageCount(nTableIndex, json.getInt("pageCount"));
				billdoc.setRowCount(nTableIndex, json.getInt("totalHit"));
				
				JSONArray docs = json.getJSONArray("docs");
				// tv is the view's meta table, and tb is the base table named by its MetaTableKey.
				// Rows are loaded from tb and copied into the view rowset at tv's bill-ID index.
				BillMetaLinkedTable tv = context.getMetaTable(metaKey);
				BillMetaLinkedTable tb = context.getMetaTable(tv.MetaTableKey);
				
				int dbLocationV = tv.getBillIDTableIndex();
				int dbLocationB = tb.getBillIDTableIndex();
				
				
				BKRowSet rstTV = billdoc.getRst(dbLocationV);
				// An existing view rowset is emptied row by row and the deletions applied, so rows
				// from a previous page do not remain.
				if (rstTV != null) {
					rstTV.bkBeforeFirst();
					while(rstTV.bkNext()) {
						rstTV.bkDeleteRow();
					}
					rstTV.bkUpdateBatch();
				} else {
					// Double-checked lookup: the unlocked check skips the lock once the key is
					// cached, and the second check inside the lock stops two threads from both
					// running the schema query.
					if(!CACHE_RSMD.containsKey(metaKey)) {
						synchronized (CACHE_RSMD) {
							if(!CACHE_RSMD.containsKey(metaKey)) {
								String tblName = tv.getTableName(new Integer[0]);
								// A table name starting with = is an expression. It is evaluated
								// through a temporary BillViewer on this document, which is closed
								// right after.
								if (tblName.startsWith("=")) {
									BillViewer bv = new BillViewer(App.getGlobalViewerMgr(), billdoc);
									tblName = bv.getUIExp().evaluateString(tblName.substring(1));
									bv.close();
								}
								
								// The where 1=2 query returns no rows but still exposes the
								// table's columns, which is all the cache needs. The SQL first
								// passes through ItemUtil.convertDBRightsSQL.
								String sSQL = "select * from " + tblName + " where 1=2";
								sSQL = ItemUtil.convertDBRightsSQL((MBillContext) context, sSQL);
								BKRowSet r = context.getPrepareResultSet(sSQL, null);
								ResultSetMetaData rmd = r.getMetaData();
								CACHE_RSMD.put(metaKey, rmd);
								r.close();
							}
						}
					}
					rstTV = new BKRowSet();
					rstTV.setMetaData((RowSetMetaData) CACHE_RSMD.get(metaKey));
					billdoc.setRst(dbLocationV, rstTV);
				}
				String[] columnNames = null;
				StringBuffer buf = new StringBuffer();
				// Bill IDs are taken in the order of the search hits and joined with commas, and
				// the trailing comma is removed below; for example, docs with billid 12 and 15
				// give 12,15.
				for(int i=0;i<docs.size();i++) {
					JSONObject docj = docs.getJSONObject(i);
					System.out.println(docj);
					buf.append(docj.getInt("billid")).append(",");
					
				}
				String sBillIDs = buf.toString();
				if(sBillIDs.endsWith(",")) {
					sBillIDs = sBillIDs.substring(0, sBillIDs.length() - 1);
				}
				
				
				BillDocument docTB = new BillDocument(env,tb);
				// No hits give the filter 1=2, so the base load returns no rows instead of running
				// an empty IN list, which is not valid SQL.
				docTB.setTableFilter(dbLocationB, sBillIDs.isEmpty() ? "1=2" : "(billid in ("+sBillIDs+"))");
				// The base document is loaded with the same sPara as this call.
				MBillDoc.loadObject((MBillContext) context, docTB, sPara);
				BKRowSet rstTB = docTB.getRst(dbLocationB);
				if (columnNames == null) {
					// Column names come from the view rowset's semicolon-separated list. Only the
					// names the base rowset also has are copied, so view-only columns are left
					// unset on inserted rows.
					String columnNamestr = rstTV.getAllColumnName();
					columnNames = columnNamestr.split(";");
				}
				
				rstTB.bkBeforeFirst();
				while(rstTB.bkNext()) {
					rstTV.bkInsertRow();
					for(String c : columnNames) {
						if(rstTB.existColumn(c)) {
							rstTV.bkUpdateObject(c, rstTB.bkGetObject(c));
						}
					}
				}
				int size = rstTV.bkSize();
				
				System.out.println("loadObject 全文检索记录数:" + size);
				
				// Rows are applied to the rowset and then sorted by BILLNO, so the final order
				// follows bill number rather than the order of the search hits.
				if(size>0) {
					rstTV.bkUpdateBatch();
					//排序
					rstTV.bkSort("BILLNO");
				}

			} else {
				// 检索未成功时不拦截
				return null;
			}
			
			
			return IntfType.INTERCEPT;
		} catch (Throwable e ) {
			// Any failure above is logged rather than rethrown, including an invalid term, a short
			// sPara or an indexer error, and the call still returns INTERCEPT with a view rowset
			// in place.
			DebugUtil.error(e);
			
			BillMetaLinkedTable tv = context.getMetaTable(metaKey);
			BillMetaLinkedTable tb = context.getMetaTable(tv.MetaTableKey);
			
			int dbLocationV = tv.getBillIDTableIndex();
			
			tb.getBillIDTableIndex();
			
			// A rowset that already exists is kept as it is, which after a failure part-way
			// through can include rows already copied. Only a missing one is replaced by an empty
			// rowset built from the cached metadata, which is filled the same way as above.
			BKRowSet rstTV = billdoc.getRst(dbLocationV);
			if (rstTV == null) {
				if (!CACHE_RSMD.containsKey(billdoc.getMetaKey())) {
					synchronized (CACHE_RSMD) {
						if (!CACHE_RSMD.containsKey(billdoc.getMetaKey())) {
								String tblName = tv.getTableName(new Integer[0]);
								if (tblName.startsWith("=")) {
									BillViewer bv = new BillViewer(App.getGlobalViewerMgr(), billdoc);
									tblName = bv.getUIExp().evaluateString(tblName.substring(1));
									bv.close();
								}
								
								String sSQL = "select * from " + tblName + " where 1=2";
								sSQL = ItemUtil.convertDBRightsSQL((MBillContext) context, sSQL);
								BKRowSet r = context.getPrepareResultSet(sSQL, null);
								ResultSetMetaData rmd = r.getMetaData();
								CACHE_RSMD.put(metaKey, rmd);
								r.close();
							}
					
					}
				}
				
				rstTV = new BKRowSet();
				rstTV.setMetaData((RowSetMetaData) CACHE_RSMD.get(metaKey));
				billdoc.setRst(dbLocationV, rstTV);
			}
			
			return IntfType.INTERCEPT;
		}
	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#afterLoadObject(com.bokesoft.myerp.common.intf.IContext, com.bokesoft.myerp.billmeta.BillDocument, java.lang.String)
	 */
	public void afterLoadObject(IContext context, BillDocument billdoc, String sPara) {

	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#saveObject(com.bokesoft.myerp.common.intf.IContext, com.bokesoft.myerp.billmeta.BillDocument, boolean)
	 */
	public IntfType saveObject(IContext context, BillDocument billdoc, boolean b) {
		// This and the remaining IntfType hooks below return null and do nothing else.
		return null;
	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#afterSaveObject(com.bokesoft.myerp.common.intf.IContext, com.bokesoft.myerp.billmeta.BillDocument, boolean)
	 */
	public void afterSaveObject(IContext context, BillDocument billdoc, boolean b) {

	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#deleteObject(com.bokesoft.myerp.common.intf.IContext, com.bokesoft.myerp.billmeta.BillDocument)
	 */
	public IntfType deleteObject(IContext context, BillDocument billdoc) {
		return null;
	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#afterDeleteObject(com.bokesoft.myerp.common.intf.IContext, com.bokesoft.myerp.billmeta.BillDocument)
	 */
	public void afterDeleteObject(IContext context, BillDocument billdoc) {

	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#loadTableData(com.bokesoft.myerp.common.intf.IContext, com.bokesoft.myerp.billmeta.BillMetaData, com.bokesoft.myerp.billmeta.BillDocument, com.bokesoft.myerp.billmeta.BillMetaFieldCollection, int, int, com.bokesoft.myerp.billmeta.BillMetaTablePropItem, java.lang.String, boolean, int, int, int)
	 */
	public IntfType loadTableData(
			IContext context, 
			BillMetaData metaData, 
			BillDocument billdoc, 
			BillMetaFieldCollection oDicFlds, 
			int nGrid, 
			int nTableIndex,
			BillMetaTablePropItem tablePropItem, 
			String sDetailLbl, 
			boolean bAllData, 
			int nCurPage, 
			int nPageCount, 
			int nShowRowCount
			) throws Throwable {
		
		return null;
		
	}
	
	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#getResultSet(com.bokesoft.myerp.common.intf.IContext, com.bokesoft.myerp.billmeta.BillDocument, int, int, boolean, int, int, int, int, java.lang.String)
	 */
	public BKRowSet getResultSet(IContext context, BillDocument billdoc, int nGridIndex, int nTableIndex, boolean bAllData, int nCurPage, int nPageCount, int nShowRowCount, int nViewLineCount, String sSQL) {
		
		// Supplies no rows: it only records the SQL for the table under SQL_<index> in the
		// document parameters, then returns null. For example, table 2 stores its query under
		// SQL_2.
		if (billdoc != null) {
			//记录该表的查询SQL
			billdoc.paraDictionary.put("SQL_" + nTableIndex, sSQL);
		}
		
		return null;
	}
	
	private void cloneRow(BKRowSet src, BKRowSet dest) throws SQLException {
		dest.bkInsertRow();
		int columnCount = src.getMetaData().getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			dest.bkUpdateObject(i+1, src.bkGetObject(i+1));
		}
		dest.clearRowInsertFlag();
	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#getPageCount(com.bokesoft.myerp.common.intf.IContext, com.bokesoft.myerp.billmeta.BillDocument, int, int, java.lang.String, com.bokesoft.myerp.common.RefParameter)
	 */
	public IntfType getPageCount(IContext context, BillDocument billdoc, int nShowRowCount, int nTableIndex, String sSQL, RefParameter<Integer> lID)
			{
		
		return null;
	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#doInitialize(com.bokesoft.myerp.common.intf.IContext, java.lang.String)
	 */
	public IntfType doInitialize(IContext context, String sKey) {
		return null;
	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#doSaveByID(com.bokesoft.myerp.common.intf.IContext, java.lang.String, java.lang.String, java.lang.String, com.bokesoft.myerp.common.RefParameter, java.lang.String, com.bokesoft.myerp.common.RefParameter)
	 */
	public IntfType doSaveByID(
			IContext context, 
			String sKey, 
			String sFormula,
			String sErrDes, 
			RefParameter<BKRowSet[]> aRst, 
			String sDoc,
			RefParameter<Integer> lID
			)
			 {
		return null;
	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#doDeleteByID(com.bokesoft.myerp.common.intf.IContext, java.lang.String, java.lang.Integer, com.bokesoft.myerp.common.RefParameter, java.lang.String, java.lang.String, java.lang.String)
	 */
	public IntfType doDeleteByID(
			IContext context, 
			String sKey,
			Integer lID, 
			RefParameter<BKRowSet[]> aRst, 
			String sFormula,
			String sErrDes,
			String sDoc)
			{
		return null;
	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#doOpenByID(com.bokesoft.myerp.common.intf.IContext, java.lang.String, java.lang.Integer, com.bokesoft.myerp.common.RefParameter, boolean)
	 */
	public IntfType doOpenByID(
			IContext context, 
			String sKey, 
			Integer billID,
			RefParameter<BKRowSet[]> aRst, 
			boolean useDoc)
			{
		return null;
	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#doOpenForAllByID(com.bokesoft.myerp.common.intf.IContext, java.lang.String, java.lang.Integer, com.bokesoft.myerp.common.RefParameter)
	 */
	public IntfType doOpenForAllByID(
			IContext context,
			String sKey, 
			Integer lID,
			RefParameter<BKRowSet[]> aRst
			)
			{
		return null;
	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#doStartUseByID(com.bokesoft.myerp.common.intf.IContext, java.lang.String, java.lang.Integer)
	 */
	public IntfType doStartUseByID(IContext context, String sKey, Integer lID) {
		return null;
	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#doAssignByIDs(com.bokesoft.myerp.common.intf.IContext, java.lang.String, java.lang.String, java.lang.String, java.lang.String, com.bokesoft.myerp.common.RefParameter)
	 */
	public IntfType doAssignByIDs(
			IContext context,
			String sKey,
			String sIDs, 
			String sCorpIDs, 
			String sFieldNames,
			RefParameter<BKRowSet[]> aRet)
	{
		return null;
	}

	/**
	 * @see com.bokesoft.myerp.common.intf.IBillDocStore#doRecoverByID(com.bokesoft.myerp.common.intf.IContext, java.lang.String, java.lang.Integer, com.bokesoft.myerp.common.RefParameter)
	 */
	public IntfType doRecoverByID(IContext context, String sKey, Integer lID, RefParameter<BKRowSet[]> aRst){
		return null;
	}

	/**
	 * @see java.io.Closeable#close()
	 */
	@Override
	public void close() throws IOException {
		
	}

}
