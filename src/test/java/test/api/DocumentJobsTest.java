/*
 * Checks the document layer: the XML string form of BillDocument and BillDocumentArray, loading
 * through MBillContext_MidOperation and MBillContext_MidSubOperation, and a save, submit and audit
 * chain. For the whole class, the DBCP URL of the default DSN is pointed at the new test database
 * and put back afterwards. Jobs such as TestBillDocument that open the default DSN therefore work
 * on that database. Tests that change rows put them back, so the other jobs still read the
 * original names.
 */
package test.api;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillDocumentArray;
import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.core.BillMidLib;
import com.bokesoft.myerp.db.DBManager;
import com.bokesoft.myerp.db.DBUtil;
import com.bokesoft.myerp.exception.BKException;

import test.Out;
import test.TestBillMeta;
import test.UtilTest;

/** The jobs of documents: their string form, loading and saving through the middle tier. */
public class DocumentJobsTest {
	/**
	 * This is the exact string that a five-slot array gives when only slot 0 holds a fresh
	 * BegOrderView document. Empty slots are written with vartype "nothing" and unloaded rowsets
	 * as Nothing.
	 */
	private static final String ORIGINAL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PropertyBag><BillDocumentArray><Count>5</Count><BillDocument Filter0=\"\" Filter1=\"\" Filter2=\"h.CorpID=10000 and BillDate='2007-03-26'\"><m_sObjectKey>BegOrderView</m_sObjectKey><LockNum>0</LockNum><UnUpdateDBHasSerialed>False</UnUpdateDBHasSerialed><rstData1Filter>0</rstData1Filter><rstData1>Nothing</rstData1><rstData2Filter>0</rstData2Filter><rstData2>Nothing</rstData2><rstSubData0Filter>0</rstSubData0Filter><rstSubData0>Nothing</rstSubData0><ToUpdateStatus>False</ToUpdateStatus><Log></Log><ResultCode>0</ResultCode><GroupSortFldKeys></GroupSortFldKeys><Sorts></Sorts><m_dHeadValue></m_dHeadValue><TableIndex>0</TableIndex><GridIndex>0</GridIndex><m_bHookBaseBill>False</m_bHookBaseBill><m_sLeftBillKeys></m_sLeftBillKeys><m_sRightBillKeys></m_sRightBillKeys><m_sLeftBillKeysFilters></m_sLeftBillKeysFilters><m_sRightBillKeysFilters></m_sRightBillKeysFilters></BillDocument><BillDocument vartype=\"nothing\"/><BillDocument vartype=\"nothing\"/><BillDocument vartype=\"nothing\"/><BillDocument vartype=\"nothing\"/></BillDocumentArray></PropertyBag>";

	/**
	 * Holds the default DSN's URL from before the class, so oldDev can restore it.
	 */
	private static String devURL;

	/** The default DSN (that TestContext.login uses) works on a new database during these tests. */
	@BeforeClass
	public static void freshDev() {
		String fresh = DBUtil.getDBProperty(UtilTest.getTestEnvNewDatabase().getDSN(), "url");
		// The old URL must be read before the next line overwrites the property; after that, the
		// default DSN resolves to the fresh database.
		devURL = DBUtil.getDBProperty(EnvUtil.getDefaultDSN(), "url");
		SharedBundle.getDBCP().setProperty("server.db." + EnvUtil.getDefaultDSN() + ".url", fresh);
	}

	@AfterClass
	public static void oldDev() {
		SharedBundle.getDBCP().setProperty("server.db." + EnvUtil.getDefaultDSN() + ".url", devURL);
	}

	@Test
	public void billDocumentLoadsAndRenames() throws Throwable {
		Env dev = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
		// bill 2 gets bill 1's number: the save keys the head's rows on BILLID, not BILLNO
		try (DBManager dbm = new DBManager(dev)) {
			dbm.executePrepareUpdate("update SCM_TESTHEAD set BILLNO = ? where BILLID = ?", new Object[] { "T0001", 2 });
		}
		// testRun must print the name first, then a document whose object key is Test and whose
		// first rowset holds data instead of Nothing.
		String s = Out.of(() -> new TestBillDocument().testRun());
		assertTrue(s, s.startsWith("测试一"));
		assertTrue(s, s.contains("<m_sObjectKey>Test</m_sObjectKey>") && !s.contains("<rstData1>Nothing"));
		// the context was closed without setFail, so the new name stands; the other jobs read the old one
		try (DBManager dbm = new DBManager(dev)) {
			BKRowSet r = dbm.getResultSet("select NAME from SCM_TESTHEAD where BILLID < 3 order by BILLID");
			assertTrue(r.bkFirst());
			// Bill 1 now has the name "222" from TestBillDocument's rename, while bill 2 is
			// unchanged.
			assertEquals("222", r.bkGetString(1));
			r.bkNext();
			assertEquals("测试二", r.bkGetString(1));
			// Bill 1's name is put back for the other tests.
			dbm.executePrepareUpdate("update SCM_TESTHEAD set NAME = ? where BILLID = ?", new Object[] { "测试一", 1 });
		}
	}

	@Test
	public void daoPrintsName() throws Throwable {
		String s = Out.of(() -> new TestDAO().testRun());
		assertTrue(s, s.startsWith("测试一"));
	}

	@Test
	public void documentArrayOfOperators() throws Throwable {
		// The nested run sits inside Out.of so its printed array can be checked: two documents for
		// GP_OPERATOR.
		String s = Out.of(() -> assertTrue(org.junit.runner.JUnitCore.runClasses(TestBillDocumentArray.class).wasSuccessful()));
		assertTrue(s, s.contains("<Count>2</Count>") && s.contains("<m_sObjectKey>GP_OPERATOR</m_sObjectKey>"));
	}

	@Test
	public void freshViewArrayIsTheOriginalAndViewBillLoadsIt() {
		// Loads the metadata that getLinkedTable needs to find BegOrderView.
		TestBillMeta.initBillMetaData();
		BillMetaData md = BillMetaUtil.getBillMetaData();
		// The array has no environment and five slots, of which only slot 0 is filled.
		BillDocumentArray array = new BillDocumentArray(null);
		array.init(5);
		array.setDocument(0, new BillDocument(App.getGlobalEnv(), md.getLinkedTable("BegOrderView")));
		assertEquals(ORIGINAL, array.saveToStr());
		// ViewBill works on the array's string and answers with an array string, which is read
		// back against the same metadata.
		String result = BillMidLib.MBillContext_MidOperation("ViewBill", 2, array.saveToStr(), App.getGlobalEnv());
		BillDocumentArray back = new BillDocumentArray(null, md, result);
		// Rowset 2 of slot 0 comes back with exactly one row, BILLNO BO0001. Rowset 1 stays null,
		// and the empty slot 4 reads back as null.
		BKRowSet rst = back.getDocument(0).getRst(2);
		assertTrue(rst.bkFirst());
		assertEquals("BO0001", rst.bkGetString("BILLNO"));
		assertEquals(1, rst.bkSize());
		assertNull(back.getDocument(0).getRst(1));
		assertNull(back.getDocument(4));
	}

	@Test
	public void newBillSavedThenAuditedStepByStep() {
		Env env = UtilTest.getTestEnvNewDatabase();
		BillMetaData md = BillMetaUtil.getBillMetaData();
		BillDocument doc = new BillDocument(env, md.getLinkedTable("DU_SO_SapSend"));
		doc.reset();
		doc.SetFieldValueByKey("BillNo", "SO1");
		BKRowSet dtl = doc.getRst(2);
		for (int i = 1; i <= 2; i++) {
			dtl.bkInsertRow();
			dtl.bkUpdateObject("QTY", i * 82 * 0.3); // 2 x 82 x 0.3 = 49.199999999999996: stored rounded to the column's scale
		}
		// The key is asked for the current row, which is the last one inserted (i = 2, QTY 49.2).
		// That row keeps the key, and the row with QTY 24.6 gets oid + 1 on save.
		int oid = doc.getPrimaryID(2, dtl.getBookMark());
		// The parameter travels in the string form and is read back after the save.
		doc.paraDictionary.put("AuditNotes", "ok");
		// the string form carries rows with their states, head values and parameters
		String saved = BillMidLib.MBillContext_MidSubOperation(doc.saveToStr(), "saveobject", env);
		doc.loadFromStr(md, saved);
		assertEquals("ok", doc.paraDictionary.get("AuditNotes"));
		// The save assigns BillID (at least 10000), and the new bill starts at Status 0.
		int billID = VarUtil.toInt(doc.GetFieldValueByKey("BillID"));
		assertTrue(billID >= 10000);
		assertEquals(0, VarUtil.toInt(doc.GetFieldValueByKey("Status")));

		BillDocument h = new BillDocument(env, md.getLinkedTable("DU_SALEORDER_H"));
		// The filter loads only the rows of the bill just saved.
		h.setTableFilter(0, "BillID=" + billID);
		BillMidLib.MBillContext_MidSubOperation(h, "LoadObject", env);
		BKRowSet rows = h.getRst(2);
		assertEquals(2, rows.bkSize());
		// Sorting by OID fixes the order as oid, then oid + 1, so the rows can be checked by
		// position.
		rows.bkSort("OID");
		rows.bkFirst();
		// the row that asked for its key first keeps it; the other got the next one on save
		assertEquals(oid, rows.bkGetInt("OID"));
		// The value comes back as a BigDecimal with four decimal places: 49.199999999999996 is
		// stored as 49.2000.
		assertEquals(new BigDecimal("49.2000"), rows.bkGetObject("QTY"));
		assertEquals(billID, rows.bkGetInt("BILLID"));
		rows.bkNext();
		assertEquals(oid + 1, rows.bkGetInt("OID"));
		// Submit and then Audit each run on a fresh eight-slot array holding h, and the answer is
		// loaded back into that array. After both steps, h reads Status 10.
		for (String opt : new String[] { "Submit", "Audit" }) {
			BillDocumentArray a = new BillDocumentArray(env);
			a.init(8);
			a.setDocument(0, h);
			a.loadFromStr(BillMidLib.MBillContext_MidOperation(opt, 2, a.saveToStr(), env));
		}
		assertEquals(10, VarUtil.toInt(h.GetFieldValueByKey("Status")));

		BillDocument audit = new BillDocument(env, md.getLinkedTable("DU_SALE_AUDIT"));
		// This view is loaded by BillID rather than a filter and sees the same Status 10.
		audit.setBillID(billID);
		BillMidLib.MBillContext_MidSubOperation(audit, "LoadObject", env);
		assertEquals(10, VarUtil.toInt(audit.GetFieldValueByKey("Status")));
		BillDocumentArray a = new BillDocumentArray(env);
		a.Add(audit);
		try {
			// Auditing again is refused, because Status 10 is not Submitted.
			BillMidLib.MBillContext_MidOperation("Audit", 2, a.saveToStr(), env);
			fail();
		} catch (BKException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not in status Submitted"));
		}
		try {
			// An operation name the middle tier does not know is refused with its name in the
			// message.
			BillMidLib.MBillContext_MidOperation("Close", 2, a.saveToStr(), env);
			fail();
		} catch (BKException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("unknown operation Close"));
		}
	}
}
