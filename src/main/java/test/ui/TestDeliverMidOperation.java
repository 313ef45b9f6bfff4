/*
 * Runs a round trip of a bill document through the mid-tier, with no assertions: the only checks
 * are printed to the console. It loads bill metadata, starts the MDI application and builds an
 * empty BillDocument for the BegOrderView linked table in slot 0 of a five-slot BillDocumentArray.
 * It then serializes the array and prints whether the text matches a stored XML string. The
 * serialized text goes to BillMidLib.MBillContext_MidOperation as a ViewBill request. The reply is
 * written to a file, read back, parsed into a new array against the same metadata, and serialized
 * again to a second file.
 */
package test.ui;

import com.bokesoft.myerp.applite.MDIMain;
import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillDocumentArray;
import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.core.BillMidLib;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import junit.framework.TestCase;

import test.TestBillMeta;

public class TestDeliverMidOperation extends TestCase {
	public void testDeliverMidOperation() throws Throwable {
		// A metadata load failure is only printed, so the test goes on and fails later when the
		// metadata is used.
		try {
			TestBillMeta.initBillMetaData();
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		BillMetaData MetaData = BillMetaUtil
				.getBillMetaData();
		String resultContent = "";		
		// The application is started before App.getGlobalEnv is read below, so the Env passed to
		// the document and to the mid-tier call is the one this run sets up.
		MDIMain m = new MDIMain();
		m.runAsApplication();
		BillMetaLinkedTable MetaTable = MetaData.MetaTables
				.Item("BegOrderView").getLinkedTable();
		
		if (MetaTable == null)
			System.out.println("failed");		
		Env Env = App.getGlobalEnv();		
		BillDocument bill = new BillDocument(Env, MetaTable);		
		// Only slot 0 is filled. The other four slots serialize as BillDocument vartype="nothing"
		// elements, which gives the Count of 5 in the expected XML.
		BillDocumentArray array  = new BillDocumentArray(null);
		array.init(5);
		array.setDocument(0,bill);
		int nOpt = 2;
		String requestInfo = array.saveToStr();
		// Expected serialization of the request array. The equality result is only printed, so a
		// mismatch does not fail the test.
		String orignalInfo = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PropertyBag><BillDocumentArray><Count>5</Count><BillDocument Filter0=\"\" Filter1=\"\" Filter2=\"h.CorpID=10000 and BillDate='2007-03-26'\"><m_sObjectKey>BegOrderView</m_sObjectKey><LockNum>0</LockNum><UnUpdateDBHasSerialed>False</UnUpdateDBHasSerialed><rstData1Filter>0</rstData1Filter><rstData1>Nothing</rstData1><rstData2Filter>0</rstData2Filter><rstData2>Nothing</rstData2><rstSubData0Filter>0</rstSubData0Filter><rstSubData0>Nothing</rstSubData0><ToUpdateStatus>False</ToUpdateStatus><Log></Log><ResultCode>0</ResultCode><GroupSortFldKeys></GroupSortFldKeys><Sorts></Sorts><m_dHeadValue></m_dHeadValue><TableIndex>0</TableIndex><GridIndex>0</GridIndex><m_bHookBaseBill>False</m_bHookBaseBill><m_sLeftBillKeys></m_sLeftBillKeys><m_sRightBillKeys></m_sRightBillKeys><m_sLeftBillKeysFilters></m_sLeftBillKeysFilters><m_sRightBillKeysFilters></m_sRightBillKeysFilters></BillDocument><BillDocument vartype=\"nothing\"/><BillDocument vartype=\"nothing\"/><BillDocument vartype=\"nothing\"/><BillDocument vartype=\"nothing\"/></BillDocumentArray></PropertyBag>";
		System.out.println(requestInfo);
		System.out.println(orignalInfo);
		System.out.println(requestInfo.equals(orignalInfo));

		// nOpt (2) and the "ViewBill" name go to the mid-tier unchanged along with the serialized
		// request.
		resultContent = BillMidLib.MBillContext_MidOperation(
				"ViewBill", nOpt, requestInfo, Env);
		System.out.println(requestInfo);
		// The reply is passed through a file and read back line by line, so any line breaks in it
		// are lost before parsing.
		saveToFile(resultContent,"d:/temp/test.xml");
		resultContent = readFromFile("d:/temp/test.xml");
		System.out.println(resultContent);
		BillDocumentArray array1 = new BillDocumentArray(null,MetaData,resultContent);
		String sTmp = array1.saveToStr();
		System.out.println(sTmp);
		saveToFile(sTmp,"d:/temp/test1.xml");
		System.out.println("Finished");
	}

	/**
	 * Any IOException is printed and swallowed, so the caller carries on without knowing whether
	 * the file was written.
	 */
	private static void saveToFile(String context,String fileName){
		try {
			FileWriter fw = new FileWriter(fileName);
			fw.write(context);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins lines with no separator, so "a\nb" comes back as "ab". If the file cannot be read, the
	 * result is the empty string or whatever was read before the error.
	 */
	private static String readFromFile(String fileName){
		String context = "";
		try {
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			String sTmp = "";
			while((sTmp = reader.readLine())!= null){
				context += sTmp;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return context;
	}	
}
