/*
 * Tests the bill document indexer against a logged-in context. test1 loads one bill, puts the text
 * of a downloaded web page into FIELD1 and indexes the document once. test2 reads the largest ID
 * returned by a query and splits the IDs from 0 up to that value into blocks. It runs one task per
 * block through a thread pool. Each task loads and indexes every bill in its block using its own
 * sub-context, then waits on a shared barrier until all tasks arrive. main runs only test1.
 */
package test.search;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.common.ByteUtil;
import com.bokesoft.myerp.common.intf.Factories;
import com.bokesoft.myerp.common.intf.IBillDocIndexerInvoker;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.common.thread.ThreadPoolUtil;
import com.bokesoft.myerp.db.DBManager;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.BillMidLib.MBillDoc;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import test.TestContext;

public class TestIndex {
	/**
	 * Width of one ID block in test2. Each block becomes one task and one barrier party, so a
	 * smaller value means more threads.
	 */
	private static final int DIVIDE_ROW = 2000000;
	public static void main(String[] args) throws Throwable {
		test1();
	}

	public static void test2() throws Throwable {
		final MBillContext ctx = TestContext.login();
		Env env = ctx.getEnv();
		env.setCorpID(1000);
		env.setContextID(UUID.randomUUID().toString());
		
		// nTableIndex picks the detail table whose ID field, if the table has one, decides the
		// column used for the ranges.
		BillMetaLinkedTable table = ctx.getMetaTable("TEST"); 
		// 如果要同步的表，不想全部同步。换成自己的权限过滤方式
		int nTableIndex = 2;
		final String sql = "select BILLID from SCM_TESTHEAD";
		final IBillDocIndexerInvoker invoker = Factories.createBillDocIndexerInvoker(null);

		
		// 获取唯一主键，分表的，获取 BillDtlIDFld ，否则获取 BillIDField
		{
			BillMetaField IDFld = table.getBillDtlIDField(nTableIndex);
			if (IDFld == null) {
				IDFld = table.getBillIDField();
			}
			// Picks the ID column: the detail table's ID column at index 2 if it exists, else the
			// bill ID column.
			String dbName = "*";
			BillMetaField dtlIDFld = table.getBillDtlIDField(nTableIndex);
			if (dtlIDFld != null) {
				dbName = dtlIDFld.DBColumnName;
			} else {
				BillMetaField billIDFld = table.getBillIDField();
				if (billIDFld != null) {
					dbName = billIDFld.DBColumnName;
				}
			}
			// A final copy, so the anonymous tasks below can capture the chosen column name.
			final String idDBName = dbName;
			{
				// Wraps the query as derived table Z, so any select that yields the ID column can
				// be used. maxID is read from the first column of the first row.
				BKRowSet oRst = ctx.getDBM().getResultSet("select max(" + idDBName + ") as N from (" + sql + ") Z");
				oRst.bkFirst();
				int maxID = oRst.bkGetInt(1);
				
				final ArrayList<int[]> range = new ArrayList<int[]>();
				// Split [0, maxID] into blocks of DIVIDE_ROW IDs. For maxID = 4500000 this gives
				// [0,2000000), [2000000,4000000) and [4000000,4500001); for 4000000 the last is
				// [4000000,4000001). The last block's +1 lets it include maxID itself.
				int pack = maxID / DIVIDE_ROW;
				int yushu = maxID % DIVIDE_ROW;
				for (int p = 0; p < pack; ++p) {
					int[] r = new int[] { p * DIVIDE_ROW, (p + 1) * DIVIDE_ROW };
					range.add(r);
				}
				if (yushu >= 0) {
					int start = pack * DIVIDE_ROW;
					int[] r = new int[] { start, start + yushu + 1 };
					range.add(r);
				}
				// The barrier needs exactly as many parties as there are tasks. Each task must
				// either await it or break it, or the others block for good.
				final  int allThread=range.size();
				final CyclicBarrier cb  = new CyclicBarrier(allThread);
				ArrayList<Callable<Integer>> listCall = new ArrayList<Callable<Integer>>();
				for (int i = 0; i < allThread; i++) {
					final int n = i;
					Callable<Integer> call = new Callable<Integer>() {
						public Integer call() {
							// Each task uses its own MBillContext built from ctx, and the finally
							// block closes it whether the loop succeeds or fails.
							MBillContext subCtx = new MBillContext(ctx);
							try {
								int[] r = range.get(n);
				                // Half-open range r[0] <= id < r[1]. For the block
				                // [2000000,4000000), ID 4000000 falls into the next block.
				                String sqlCount = "Select BILLID from (" + sql + ") Z  where " + r[0]
				                        + "<=" + idDBName + " and " + idDBName + "<" + r[1];
				                DBManager dbm = subCtx.getDBM();
				                BKRowSet rst = dbm.getResultSet(sqlCount);
				                while (rst.bkNext()) {
				                    int id = rst.bkGetInt(1);
				                    // A fresh document for each ID, filtered to that bill on table
				                    // 0, is set as the context's current document before
				                    // loadObject and the index call.
				                    BillDocument billDoc = new BillDocument(env, table);
				                    billDoc.setTableFilter(0, "BillID=" + id);
				                    subCtx.setBillDoc(billDoc);
				                    MBillDoc.loadObject(subCtx, billDoc);
				                    invoker.invokeAddIndex(subCtx, billDoc);
				                }
			                }
							catch (Throwable e) {
								e.printStackTrace();
								// A wait of no time breaks the barrier, so the other tasks stop waiting.
								try {
									cb.await(0, TimeUnit.NANOSECONDS);
								} catch (Exception broken) {
								}
								// Rethrown through BKException.dealEx only after the barrier has
								// been broken.
								throw BKException.dealEx(e);
							} finally {
								try {
									subCtx.close();
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
								
							try {
								// t is read before await, so two tasks that finish together can
								// print the same count. With 3 tasks and one already waiting, the
								// next prints 2/3.
								int t = cb.getNumberWaiting();
								System.out.print(Thread.currentThread().getName() + "现在共有" + ((t + 1) + "/" + allThread) + "个线程完成");
								if ((t + 1) == allThread) {
									System.out.println("，全部到齐，继续运算");
								} else {
									System.out.println("，正在等待");
								}
								// Blocks until all allThread tasks arrive. If another task broke
								// the barrier, this throws and the error is rethrown.
								cb.await();
							} catch (Throwable e) {
								e.printStackTrace();
								throw BKException.dealEx(e);
							}
							return 0;
						}
					};
					listCall.add(call);
				}
				ThreadPoolUtil.invokeAll(listCall);
			}
		}
	}

	public static void test1() throws Throwable {
		MBillContext ctx = TestContext.login();
		Env env = ctx.getEnv();
		env.setCorpID(1000);
		env.setContextID(UUID.randomUUID().toString());
		String metaKey = "TEST";
		BillMetaLinkedTable tbl = ctx.getMetaTable(metaKey);
		
		// Loads bill 11501: it is filtered on table 0, its bill ID is set, and it becomes the
		// context's current document before loadObject.
		BillDocument billDoc = new BillDocument(ctx.getEnv(), tbl);
		billDoc.setTableFilter(0, "BillID=11501");
		billDoc.setBillID(11501);
		ctx.setBillDoc(billDoc);
		MBillDoc.loadObject(ctx, billDoc);
		URL url = new URL("http://news.sina.com.cn/c/2012-12-31/105525934257.shtml");
		String html;
		// try-with-resources closes the stream. The bytes are decoded as GB2312.
		try (InputStream is = url.openStream()) {
			html = new String(ByteUtil.getBytes(is), "GB2312");
		}
		// Replaces FIELD1 in the loaded document with the page text before it is indexed.
		billDoc.SetFieldValueByKey("FIELD1", html);
		IBillDocIndexerInvoker invoker = Factories.createBillDocIndexerInvoker(null);
		
		int i = 0;
		invoker.invokeAddIndex(ctx, billDoc);
		System.out.println("invokeAddIndex:" + i);
	}
}
