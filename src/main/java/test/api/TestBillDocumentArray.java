/*
 * Serializes an array of two empty documents for the GP_OPERATOR table and prints the result, with
 * no login and no data load.
 */
package test.api;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillDocumentArray;
import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaUtil;
import com.bokesoft.myerp.core.App;

import org.junit.Test;

public class TestBillDocumentArray {

	@Test
	public void testBillDocumentArray() throws Throwable {
		// App.init with null prepares the metadata read below; documents and the array get a null
		// Env since nothing is loaded from a database.
		App.init(null);

		BillMetaData MetaData = BillMetaUtil.getBillMetaData();

		// 元模型测试
		BillMetaLinkedTable MetaTable = MetaData.MetaTables
				.Item("GP_OPERATOR").getLinkedTable();

		BillDocument doc = new BillDocument(null, MetaTable);
		BillDocument doc2 = new BillDocument(null, MetaTable);
		BillDocumentArray docArray = new BillDocumentArray(null);
		docArray.Add(doc);
		docArray.Add(doc2);

		String content = docArray.saveToStr();
		System.out.println(content);
	}

}
