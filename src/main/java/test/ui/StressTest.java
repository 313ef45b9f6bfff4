/*
 * Drives a multi-threaded load run against the bill middle tier. Each worker thread repeatedly
 * sleeps a random interval, then runs one business flow. The flow creates a bill filled with
 * random data and saves it, reloads it under two other bill definitions and audits each through
 * its workflow, then pushes it along an edge into a target bill, which is saved and audited. Every
 * middle-tier call sends the document as a serialized string, reads the reply back into a
 * document, and records its elapsed time through the synchronized log, which also numbers entries
 * with a shared counter.
 */
package test.ui;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillDocumentArray;
import com.bokesoft.myerp.billmeta.BillMetaEdge;
import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.BillMetaFieldCollection;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaTablePropItem;
import com.bokesoft.myerp.billmeta.BillMetaUIGrid;
import com.bokesoft.myerp.billmeta.BillMetaWorkFlow;
import com.bokesoft.myerp.billmeta.BillMetaWorkFlowItem;
import com.bokesoft.myerp.billui.BillUIHelp;
import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.EBillFieldType;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.Utils;
import com.bokesoft.myerp.common.datatype.BKBookmark;
import com.bokesoft.myerp.common.datatype.VariantConvertor;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.core.BillMidLib;
import com.bokesoft.myerp.itemservice.BKDictionarys;
import com.bokesoft.myerp.itemservice.IDictionary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import test.UtilTest;
import test.api.GenRandomData;

public class StressTest {

	public static void main(String[] args) {
		test();
	}

	public static void test() {
		// Login has to finish before the test starts, because the documents built later take their
		// environment from App.getGlobalEnv().
		MDIMain4Test mdi = new MDIMain4Test(UtilTest.getTestEnv_oracle(), false);
		mdi.loginRun();

		// Runs 10 threads, each doing 100 iterations with a random pause computed from 1000 before
		// each one.
		doTest(10, 1000, 100);
	}

	/**
	 * The threads are started and never joined. The final System.in.read() keeps the caller
	 * blocked until input arrives, so main does not return while the workers run.
	 */
	public static void doTest(final int threadCount, final int waitTime, final int testCount) {
		for (int i = 0; i < threadCount; i++) {
			final int threadIndex = i;
			Thread thread = new Thread() {
				public void run() {
					for (int m = 0; m < testCount; m++) {
						try {
							sleep(GenRandomData.newIntNear(waitTime));
						}
						catch (InterruptedException e) {
							// An interrupted sleep is only printed, and the iteration still runs.
							e.printStackTrace();
						}
						oneTest(threadIndex);
					}
				}
			};
			thread.start();
		}
		try {
			System.in.read();
		}
		catch (IOException e1) {
		}
	}

	/**
	 * Shared by all threads. It is only incremented inside the synchronized log method, so every
	 * log line gets a distinct sequence number.
	 */
	private static int count = 0;

	/**
	 * nanoTime is reset before each step, so when a step throws, the error line reports the time
	 * spent in that failing step rather than in the whole flow.
	 */
	private static void oneTest(final int threadIndex) {
		long nanoTime = System.nanoTime();
		// Any Throwable ends only this iteration, and the thread continues with the next one.
		try {
			// 新增
			BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable("DU_SO_SapSend");
			BillDocument doc = newBillDoc(metaTable);
			nanoTime = System.nanoTime();
			doc = saveBillDoc(threadIndex, doc);
			// The saved document is reused by the following steps, so it must carry the IDs
			// returned by the server.
			doc.updateStatus();

			// 调整
			metaTable = BillUIHelp.getMetaTable("DU_SALEORDER_H");
			nanoTime = System.nanoTime();
			// Reloads the same bill from the database by its BillID under a different bill
			// definition before auditing it.
			doc = loadBill(threadIndex, doc, metaTable);
			nanoTime = System.nanoTime();
			auditBill(threadIndex, doc);

			metaTable = BillUIHelp.getMetaTable("DU_SALE_AUDIT");
			nanoTime = System.nanoTime();
			doc = loadBill(threadIndex, doc, metaTable);
			nanoTime = System.nanoTime();
			auditBill(threadIndex, doc);

			// 下推
			BillMetaEdge edge = BillUIHelp.getBillMetaData().MetaEdgeCollection
					.Item("DU_SALE_AUDIT_DC_PrePayKillB_Edge");
			// Builds the target document in memory only. It reaches the database through the
			// following save.
			doc = pushBill(doc, edge);
			nanoTime = System.nanoTime();
			doc = saveBillDoc(threadIndex, doc);
			doc.updateStatus();
			nanoTime = System.nanoTime();
			auditBill(threadIndex, doc);
		}
		catch (Throwable e) {
			String s = Utils.getErrHeadMessage(e);
			log(threadIndex, nanoTime, s);
		}
	}

	/**
	 * Creates the target bill of the edge and fills only tables flagged ForUpdateDB. For the
	 * edge's focus table, it makes one detail row per source focus row and one map row per detail.
	 * Other grid tables get a random row count. The first source and target field keys must be
	 * non-blank, otherwise a RuntimeException asks for an edge that has a focus field.
	 */
	private static BillDocument pushBill(BillDocument srcDoc, BillMetaEdge edge) throws Throwable {
		BillMetaLinkedTable oTgtMetaTable = edge.getParentMetaData().MetaTables.Item(edge.TgtBillKey).getLinkedTable();
		BillDocument oTgtDoc = new BillDocument(App.getGlobalEnv(), oTgtMetaTable);
		oTgtDoc.reset();

		ArrayList<String> asSrcFldKey = edge.getSrcFieldKeys();
		ArrayList<String> asTgtFldKey = edge.getTgtFieldKeys();
		if (StringUtil.isBlankOrNull(asSrcFldKey.get(0)) || StringUtil.isBlankOrNull(asTgtFldKey.get(0))) {
			throw new RuntimeException("请选择一个有关注字段的下推来测试,这样更有效果");
		}

		int lSrcFocusTableIndex = edge.getSrcTableIndex();
		int lTgtFocusTableIndex = edge.getTgtTableIndex();
		int lTableCount = oTgtMetaTable.GetTableCount();
		for (int lTableIndex = 1; lTableIndex <= lTableCount; lTableIndex++) {
			BillMetaTablePropItem oTablePropItem = oTgtMetaTable.PropItems.Item(lTableIndex);
			// 只复制数据库中的表数据
			if (!oTablePropItem.ForUpdateDB) {
				continue;
			}

			if (oTgtMetaTable.IsSingleTable(lTableIndex)) {
				fillBillDocByTableIndex(oTgtDoc, oTgtMetaTable, lTableIndex, 0);
				if (lTableIndex == lTgtFocusTableIndex) {
					// A single-record focus table is mapped once, as bookmark 1.
					addMap(edge, BKBookmark.valueOf(1), srcDoc, oTgtDoc, asSrcFldKey, asTgtFldKey);
				}
				continue;
			}

			BKRowSet rst = oTgtDoc.getRst(lTableIndex);
			// 对关注表,生成和源数据一样行数的明细记录
			int lBillDetailCount;
			if (lTableIndex == lTgtFocusTableIndex) {
				lBillDetailCount = srcDoc.getRst(lSrcFocusTableIndex).bkSize();
			}
			else {
				lBillDetailCount = GenRandomData.newIntNear(10);
			}
			for (int lDetailIndex = 1; lDetailIndex <= lBillDetailCount; lDetailIndex++) {
				rst.bkInsertRow();
				fillBillDocByTableIndex(oTgtDoc, oTgtMetaTable, lTableIndex, lDetailIndex);
				if (lTableIndex == lTgtFocusTableIndex) {
					// Positions the source focus rowset on the same bookmark so addMap reads the
					// matching source row. For example, 3 source rows give target rows 1 to 3,
					// each paired with source row 1 to 3.
					srcDoc.getRst(lSrcFocusTableIndex).setBookMark(BKBookmark.valueOf(lDetailIndex));
					addMap(edge, BKBookmark.valueOf(lDetailIndex), srcDoc, oTgtDoc, asSrcFldKey, asTgtFldKey);
				}
			}
		}

		return oTgtDoc;

	}

	/**
	 * Copies the focus value at index 0, scaled down when it is above 3 (5 becomes 1.5, while 2
	 * stays 2). Copies the remaining key pairs only when the source metadata has that field. Then
	 * appends a row to the target's rstMapData that links the source bill and detail IDs to the
	 * target detail's primary ID, with the focus value as Amount.
	 */
	private static void addMap(BillMetaEdge oEdge, BKBookmark vDtlBkmk, BillDocument oSrcDoc, BillDocument oTgtDoc,
			ArrayList<String> asSrcFldKey, ArrayList<String> asTgtFldKey) throws Throwable {
		int lFldCount = asSrcFldKey.size();
		double cFocusValue = VariantConvertor.toDouble(oSrcDoc.GetFieldValueByKey(asSrcFldKey.get(0)));
		if (cFocusValue > 3) {
			cFocusValue *= 0.3;
		}
		oTgtDoc.SetFieldValueByKey(asTgtFldKey.get(0), cFocusValue);
		BillMetaLinkedTable oSrcMetaTable = oSrcDoc.getMetaTable();
		BillMetaFieldCollection oMetaFields = oSrcMetaTable.MetaFields;
		for (int l = 1; l < lFldCount; l++) {
			if (oMetaFields.exists(asSrcFldKey.get(l))) {
				oTgtDoc.SetFieldValueByKey(asTgtFldKey.get(l), oSrcDoc.GetFieldValueByKey(asSrcFldKey.get(l)));
			}
		}

		// The table holding the focus field decides which BillID field and primary field give the
		// source IDs.
		BillMetaTablePropItem oTablePropItem = oSrcMetaTable.PropItems.Item(oSrcMetaTable.MetaFields
				.Item(asSrcFldKey.get(0)).getDBLocation());
		int lSrcBillID = VariantConvertor
				.toInt(oSrcDoc.GetFieldValueByObject(oTablePropItem.BillIDField));
		int lSrcBillDtlID = VariantConvertor.toInt(oSrcDoc.GetFieldValueByObject(oTablePropItem.GetPrimaryField()));

		BKRowSet rstMapData = oTgtDoc.rstMapData;
		rstMapData.bkInsertRow();

		rstMapData.bkUpdateString("EdgeKey", oEdge.Key);
		rstMapData.bkUpdateInt("BillType", oSrcMetaTable.Key2ID);
		rstMapData.bkUpdateInt("BillID", lSrcBillID);
		rstMapData.bkUpdateInt("BillDtlID", lSrcBillDtlID);
		int tableIndex = oEdge.getTgtTableIndex();
		int primaryID = oTgtDoc.getPrimaryID(tableIndex, vDtlBkmk);
		rstMapData.bkUpdateInt("TgtBillDtlID", primaryID);
		rstMapData.bkUpdateInt("TableIndex", tableIndex);
		rstMapData.bkUpdateDouble("Amount", cFocusValue);
	}

	/**
	 * Returns the input unchanged when it already uses this definition, comparing by reference.
	 * Otherwise it filters table 0 on the source BillID and lets the server load the document.
	 */
	private static BillDocument loadBill(int threadIndex, BillDocument srcDoc, BillMetaLinkedTable metaTable)
			throws Throwable {
		if (srcDoc.getMetaTable() == metaTable) {
			return srcDoc;
		}

		BillDocument doc = null;
		int billID = VariantConvertor.toInt(srcDoc.GetFieldValueByObject(srcDoc.getMetaTable().MetaFields
				.GetFieldByDBColumn("BillID")));

		// 直接去数据库中加载
		doc = new BillDocument(srcDoc.getEnv(), metaTable);
		doc.reset();
		doc.setTableFilter(0, "BillID=" + billID);
		String sDoc = doc.saveToStr();
		long nanoTime = System.nanoTime();
		sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "LoadObject", srcDoc.getEnv());
		log(threadIndex, nanoTime, "LoadObject " + metaTable.Key + " " + sDoc.length());
		doc.loadFromStr(BillUIHelp.getBillMetaData(), sDoc);

		return doc;
	}

	/**
	 * Repeatedly runs the operation of the first workflow item whose status value equals the
	 * current status and which has entries. It stops when the status reaches 10, when a pass
	 * leaves the status unchanged, or after 11 passes.
	 */
	private static void auditBill(int threadIndex, BillDocument doc) throws Throwable {
		BillMetaLinkedTable metaTable = doc.getMetaTable();
		BillMetaWorkFlow wf = metaTable.MetaWorkFlow;
		if (wf == null) {
			return;
		}
		BillMetaField statusFld = metaTable.MetaFields.Item(wf.StatusFieldKey);
		int auditedStatus = 10;
		int status;
		int loopCount = 0;
		while ((status = VariantConvertor.toInt(doc.GetFieldValueByObject(statusFld))) != auditedStatus) {
			for (BillMetaWorkFlowItem wfItem : wf.values()) {
				if (getStatusInt(wfItem.StatusKey) == status && wfItem.Count() > 0) {
					auditBill(threadIndex, doc, wfItem.OptKey);
					break;
				}
			}
			if (status == VariantConvertor.toInt(doc.GetFieldValueByObject(statusFld))) {
				return;
			}
			if (++loopCount > 10) {
				return;
			}
		}
	}

	/**
	 * Wraps the document in an eight-slot array at slot 0 and sends it with the operation key and
	 * mode 2. Returns slot 0 of the reply. ResultCode and a random 30-character AuditNotes are set
	 * before serialization so they travel with the request.
	 */
	private static BillDocument auditBill(int threadIndex, BillDocument oBillDoc, String sAuditOptKey) {
		oBillDoc.ResultCode = 1;
		oBillDoc.paraDictionary.put("AuditNotes", GenRandomData.newString(30));

		BillDocumentArray oDocArray = new BillDocumentArray(oBillDoc.getEnv());
		oDocArray.init(8);
		oDocArray.setDocument(0, oBillDoc);

		String sDocArray = oDocArray.saveToStr();
		long nanoTime = System.nanoTime();
		sDocArray = BillMidLib.MBillContext_MidOperation(sAuditOptKey, 2, sDocArray,
				oBillDoc.getEnv());
		log(threadIndex, nanoTime, sAuditOptKey + " " + oBillDoc.getMetaTable().Key + " " + sDocArray.length());

		oDocArray.loadFromStr(sDocArray);

		return oDocArray.getDocument(0);
	}

	/**
	 * Translates a status key into its numeric Value, which auditBill compares with the status
	 * field.
	 */
	private static int getStatusInt(String status) {
		return BillUIHelp.getBillMetaData().getStatusCollection().Item(status).Value;
	}

	/**
	 * Reloads the same object from the server reply, so values assigned during the save are
	 * visible to later steps.
	 */
	private static BillDocument saveBillDoc(int threadIndex, BillDocument doc) throws Throwable {
		String sDoc = doc.saveToStr();
		long nanoTime = System.nanoTime();
		sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "SaveObject", doc.getEnv());
		log(threadIndex, nanoTime, "SaveObject " + doc.getMetaTable().Key + " " + sDoc.length());
		doc.loadFromStr(BillUIHelp.getBillMetaData(), sDoc);

		return doc;
	}

	/**
	 * Synchronized so the counter increment and the output lines of different threads do not
	 * interleave. Fields are tab-separated: current nanoTime, thread, sequence number, elapsed
	 * seconds and message. For example, 2,500,000,000 ns is logged as 2.5.
	 */
	private static synchronized void log(int threadIndex, long nanoTime, String s) {
		long nanoTime2 = System.nanoTime();
		double d = nanoTime2 - nanoTime;
		String info = nanoTime2 + "\t" + threadIndex + "\t" + (count++) + "\t" + (d / 1000000000) + "\t" + s;
		DebugUtil.testInfo(info);
	}

	/**
	 * Treats a table as single-record when IsSingleTable says so, when it has no grid (index below
	 * 0), or when its grid has zero height or lacks a data or expand row. Other tables get a
	 * random number of detail rows computed from 10.
	 */
	private static BillDocument newBillDoc(BillMetaLinkedTable metaTable) throws Throwable {
		boolean bSingleRecord;
		int INT_ROWCOUNT = 10;
		// 填充数据
		BillDocument doc = new BillDocument(App.getGlobalEnv(), metaTable);
		doc.reset();
		int lTableCount = metaTable.GetTableCount();
		for (int lTableIndex = 1; lTableIndex <= lTableCount; lTableIndex++) {
			BillMetaTablePropItem oTablePropItem = metaTable.PropItems.Item(lTableIndex);
			if (!oTablePropItem.ForUpdateDB) {
				continue;
			}

			bSingleRecord = metaTable.IsSingleTable(lTableIndex);
			if (!bSingleRecord) {
				int lGridIndex = metaTable.GetGridIndexByTableIndex(lTableIndex);
				bSingleRecord = (lGridIndex < 0);
				if (!bSingleRecord) {
					BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(lGridIndex);
					bSingleRecord = (metaGrid.Height == 0 || !metaGrid.existDataRowORExpandRow());
				}
			}
			if (!bSingleRecord) {
				BKRowSet rst = doc.getRst(lTableIndex);
				int detailCount = GenRandomData.newIntNear(INT_ROWCOUNT);
				for (int lDetailIndex = 1; lDetailIndex <= detailCount; lDetailIndex++) {
					rst.bkInsertRow();
					fillBillDocByTableIndex(doc, metaTable, lTableIndex, lDetailIndex);
				}
			}
			else {
				fillBillDocByTableIndex(doc, metaTable, lTableIndex, 0);
			}
		}
		return doc;
	}

	private static void fillBillDocByTableIndex(BillDocument oBillDoc, BillMetaLinkedTable metaTable, int lTableIndex,
			int lDetailIndex) throws Throwable {
		EBillFieldType eFldType;
		BKRowSet rst = oBillDoc.getRst(lTableIndex);
		// Guarantees a row exists for single-record tables, which are filled with lDetailIndex 0.
		if (rst.bkSize() == 0) {
			rst.bkInsertRow();
		}
		BillMetaField metaFld;
		for (Iterator<BillMetaField> iter = metaTable.MetaFields.values().iterator(); iter.hasNext();) {
			metaFld = iter.next();
			// Only fields stored in this table are written.
			if (metaFld.getDBLocation() != lTableIndex) {
				continue;
			}
			eFldType = metaFld.FieldType;
			// Row-number fields receive the detail index. Other fields are written only when
			// CanPaste is set and canInputValue accepts their type.
			if (eFldType == EBillFieldType.ebftRowNo) {
				rst.bkUpdateInt(metaFld.DBColumnName, lDetailIndex);
			}
			else if (metaFld.CanPaste) {
				if (!canInputValue(eFldType)) {
					continue;
				}
				rst.bkUpdateObject(metaFld.DBColumnName, getRandomValue(oBillDoc, metaFld));
			}
		}
	}

	/**
	 * Whitelist of the ten field types the filler writes random values into. Every other type is
	 * skipped.
	 */
	private static boolean canInputValue(EBillFieldType type) {
		if (type == EBillFieldType.ebftAmount
				|| type == EBillFieldType.ebftMoney
				|| type == EBillFieldType.ebftDecimal
				|| type == EBillFieldType.ebftPrice
				|| type == EBillFieldType.ebftInt
				|| type == EBillFieldType.ebftItemID
				|| type == EBillFieldType.ebftVarchar
				|| type == EBillFieldType.ebftDate
				|| type == EBillFieldType.ebftTimeStamp
				|| type == EBillFieldType.ebftMultiItemID) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Item-property fields take the dictionary's default for the item ID already present in the
	 * document. All other types get a value from GenRandomData based on the field.
	 */
	private static Object getRandomValue(BillDocument billDoc, BillMetaField fld) throws Throwable{
		EBillFieldType fldType = fld.FieldType;
		if (fldType == EBillFieldType.ebftItemProp) {
			IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(billDoc.getEnv(), fld.getItemKey());
			return dic.getCtlDefValue(VariantConvertor.toInt(billDoc.GetFieldValueByObject(fld.getItemField())),
					fld.getItemPropKey(), false);
		}
		else {
			return GenRandomData.getRandomValue(fld);
		}
	}
}
