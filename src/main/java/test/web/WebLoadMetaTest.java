/*
 * Exports the TEST_PUTAWAY meta table as JSON, in UTF-8, to a file named after the key in the
 * server's web/modal directory. The JUnit test only calls main.
 */
package test.web;

import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaUtil;
import com.bokesoft.myerp.common.io.FileUtil;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.cache.SPM;
import com.bokesoft.myerp.mid.web.util.Java2Json;

import java.io.File;

import org.junit.Test;

import test.TestContext;

public class WebLoadMetaTest {

	@Test
	public void test() throws Throwable {
		main(new String[0]);
	}

	public static void main(String[] args) throws Throwable {
		MBillContext context = TestContext.login();
		// E.g. a server.path of /srv/app on a Unix-style system gives /srv/app/web/modal, so the
		// file becomes /srv/app/web/modal/TEST_PUTAWAY.json.
		String MODAL_DIR = SPM.getProperties("server.path") + File.separator + "web"
				+ File.separator + "modal";
		String metaKey = "TEST_PUTAWAY";
		BillMetaLinkedTable table = BillMetaUtil.getMetaTable(metaKey);
		String result = Java2Json.metaTable2Json(table).toString();
		File file = new File(MODAL_DIR + File.separator + metaKey + ".json");
		FileUtil.String2File(result, file, "UTF-8");
		context.close();
	}
}
