/*
 * Drives dictionary service methods through Request calls on a fresh Derby database for each test.
 * Results are checked against the stored tree columns, via getDBResult XML, and against the
 * dictionaries from BKDictionarys. call sends one request and returns its object reply. with
 * overwrites keys of a returned value map regardless of case. add saves and then starts an item,
 * and id finds started items by code. The tests cover tree numbering on save, edit and delete,
 * lookups, error messages, bill references and role rights.
 */
package com.bokesoft.myerp.itemservice;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import com.bokesoft.myerp.common.EnumItemMatchMask;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BillMidLib.ItemUtil;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.BillMidLib.MDictionary;

import test.UtilTest;

/** Dictionaries: the tree rules TestDictSave asserts, driven through requests as the viewer does. */
public class DictionaryTest {
	private Env env;

	@Before
	public void newDatabase() {
		// The new database's Env is also made global, because id and the BKDictionarys lookups
		// read it through App.getEnv.
		env = UtilTest.getTestEnvNewDatabase();
		App.setGlobalEnv(env);
	}

	/**
	 * Parameters go in by position, and the reply is returned as an object.
	 */
	private Object call(String method, Object... paras) {
		Request r = Request.create(Dictionary.MID, method, env, false);
		for (int i = 0; i < paras.length; i++) {
			r.addPara(i, paras[i]);
		}
		r.addReturnObject();
		r.request();
		return r.getReturnValue();
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> with(Object values, Object... kv) {
		HashMap<String, Object> v = (HashMap<String, Object>) values;
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			// For example, with(m, "name", "x") first drops an existing "NAME" key, so the map
			// never holds both spellings.
			v.keySet().removeIf(k::equalsIgnoreCase); // the viewer's keys are the fields' own
			v.put((String) kv[i], kv[i + 1]);
		}
		return v;
	}

	/** DicNew, fill, DicSave, DicStartUse. */
	private int add(String key, Object... kv) {
		// save returns a value map whose ID entry is the new item's ID; the item is started only
		// afterwards.
		int id = VarUtil.toInt(((HashMap<?, ?>) call("save", key, with(call("newItem", key), kv))).get("ID"));
		call("startUse", key, id);
		return id;
	}

	/** TestItemUtil.getItemIDByCode. */
	private static int id(String key, String code) {
		// Only items matching eimmNormalSelect are found; an item that was saved but not started
		// gives -1, as the check at 714 shows.
		return BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(null), key).locate(code, "code", null,
				EnumItemMatchMask.eimmNormalSelect);
	}

	private void edit(String key, String code, Object... kv) {
		// modify returns the existing item's values, which are edited and saved back.
		call("save", key, with(call("modify", key, id(key, code)), kv));
	}

	private static String rows(String cols, String table) {
		// cols is spliced in just before tleft, so it must be either empty or a list ending in a
		// comma.
		return (String) UtilTest.getDBResult("select code, name, " + cols + " tleft, tright, LEVEL, parentid, corpid"
				+ " from " + table + " where id > 0 order by tleft");
	}

	/**
	 * GREEN and RED stop before STATUS and TLEFT, so each assertion appends its own.
	 */
	private static final String G = "<z:row CODE=\"G\" CORPID=\"999\" LEVEL=\"1\" NAME=\"G\" PARENTID=\"0\" TLEFT=\"3\" TRIGHT=\"8\"/>",
			GREEN = "<z:row CODE=\"GREEN\" CORPID=\"999\" FOREIGNNAME=\"Green\" LEVEL=\"1\" NAME=\"绿\" PARENTID=\"0\"",
			RED = "<z:row CODE=\"RED\" CORPID=\"999\" FOREIGNNAME=\"Red\" LEVEL=\"1\" NAME=\"红\" PARENTID=\"0\"";

	@Test
	public void treeRulesOfTestDictSave() {
		assertEquals(10000, add("yanse", "Code", "RED", "name", "红", "ForeignName", "Red"));
		add("yanse", "Code", "GREEN", "name", "绿", "ForeignName", "Green");
		// RED was added first, yet GREEN takes TLEFT 3–4 and RED 5–6.
		assertEquals("<rs:data>" + GREEN + " STATUS=\"0\" TLEFT=\"3\" TRIGHT=\"4\"/>" + RED
				+ " STATUS=\"0\" TLEFT=\"5\" TRIGHT=\"6\"/></rs:data>", rows("foreignName, status,", "cp_yanse"));

		add("yanse", "Code", "G", "name", "G", "NodeType", "1");
		add("yanse", "Code", "G1", "name", "G1");
		String tree = "<rs:data>" + G + "<z:row CODE=\"G1\" CORPID=\"999\" LEVEL=\"2\" NAME=\"G1\" PARENTID=\"10002\" TLEFT=\"4\" TRIGHT=\"5\"/>"
				+ "<z:row CODE=\"GREEN\" CORPID=\"999\" LEVEL=\"2\" NAME=\"绿\" PARENTID=\"10002\" TLEFT=\"6\" TRIGHT=\"7\"/>"
				+ "<z:row CODE=\"RED\" CORPID=\"999\" LEVEL=\"1\" NAME=\"红\" PARENTID=\"0\" TLEFT=\"9\" TRIGHT=\"10\"/></rs:data>";
		// G1 and GREEN sit under parent 10002 inside G's span 3–8, which pushes RED to 9–10.
		assertEquals(tree, rows("", "cp_yanse"));

		edit("yanse", "G1", "Code", "G2", "name", "G2");
		edit("yanse", "G", "Code", "G3", "name", "G3");
		edit("yanse", "G3", "Code", "G", "name", "G");
		// G's rename to G3 and back leaves no trace; only G1 becoming G2 shows in the tree.
		assertEquals(tree.replace("G1", "G2"), rows("", "cp_yanse"));

		assertTrue((Boolean) call("delete", "yanse", id("yanse", "G")));
		call("delete", "yanse", id("yanse", "G2"));
		String two = "<rs:data>" + GREEN + " STATUS=\"%s\" TLEFT=\"3\" TRIGHT=\"4\"/>" + RED
				+ " STATUS=\"%s\" TLEFT=\"5\" TRIGHT=\"6\"/></rs:data>";
		// With G and G2 deleted, the two remaining items are numbered 3–4 and 5–6 again.
		assertEquals(String.format(two, 0, 0), rows("foreignName, status,", "cp_yanse"));

		for (String c : new String[] { "M", "S", "L" }) {
			add("yifuleixing", "Code", c, "name", c);
		}
		// Codes are also given in other cases ('Green', 's'), and the lookups still find them.
		add("yifu", "Code", "0001", "name", "大号红色", "yifuyanse", id("yanse", "RED"), "yifuleixing", id("yifuleixing", "L"));
		add("yifu", "Code", "0002", "name", "小号绿色", "yifuyanse", id("yanse", "Green"), "yifuleixing", id("yifuleixing", "s"));
		// M, S and L were added in that order but are numbered by code: L 3, M 5, S 7.
		assertEquals("<rs:data><z:row CODE=\"L\" TLEFT=\"3\"/><z:row CODE=\"M\" TLEFT=\"5\"/><z:row CODE=\"S\" TLEFT=\"7\"/></rs:data>",
				UtilTest.getDBResult("select code, tleft from CP_yifuleixing where id > 0 order by tleft"));

		// GREEN is referred to by 0002: deleting keeps it (STATUS 2), recover gives 1
		assertFalse((Boolean) call("delete", "yanse", id("yanse", "GREEN")));
		// GREEN reads STATUS 2 after the refused delete; RED, used by item 0001, reads 1.
		assertEquals(String.format(two, 2, 1), rows("foreignName, status,", "cp_yanse"));
		call("recover", "yanse", id("yanse", "GREEN"));
		assertEquals(String.format(two, 1, 1), rows("foreignName, status,", "cp_yanse"));
	}

	@Test
	public void lookupsOfTestItemUtil() throws Throwable {
		// NodeType is passed as a number here and as text in the first test.
		int g = add("yanse", "Code", "G", "name", "G", "NodeType", 1);
		int g1 = add("yanse", "Code", "G1", "name", "G1"), red = add("yanse", "Code", "RED", "name", "红");
		// Blue is saved but never started.
		int saved = VarUtil.toInt(((HashMap<?, ?>) call("save", "yanse", with(call("newItem", "yanse"), "Code", "Blue"))).get("ID"));
		IDictionary d = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(null), "yanse");
		assertEquals(red, test.ui.TestItemUtil.getItemIDByCode("yanse", "red"));
		assertTrue(java.util.Arrays.asList(saved, g, red).contains(test.ui.TestItemUtil.getRandomID("yanse")));
		assertEquals(-1, id("yanse", "blue")); // saved, not started
		// With eimmAll the unstarted item is found, using the upper-case code.
		assertEquals(saved, d.locate("BLUE", "Code", null, EnumItemMatchMask.eimmAll));
		assertArrayEquals(new Integer[] { saved, g, red }, d.getChildren(0, null, EnumItemMatchMask.eimmAll));
		// eimmNormalSelect leaves out the unstarted Blue.
		assertArrayEquals(new Integer[] { g, red }, d.getChildren(0, null, EnumItemMatchMask.eimmNormalSelect));
		assertArrayEquals(new Integer[] { g1 }, d.getAllChildren(g));
		// The four saved items: G, G1, RED and Blue.
		assertEquals(4, d.getAllChildren().length);
		assertEquals(1, d.getChildSize(g));
		assertEquals(0, d.getChildSize(g1));
		assertEquals("红", d.getFieldValue(red, "Name"));
		int yifu = add("yifu", "Code", "0001", "name", "x", "yifuyanse", red);
		// The referenced item's ID comes back as text.
		assertEquals(String.valueOf(red), BKDictionarys.getDictInstance(env, "yifu").getCtlDefValue(yifu, "yifuyanse", true));
		// The filter CODE like 'G%' keeps G and G1.
		assertEquals(2, BKDictionarys.getDictInstance(env, "yanse", "CODE like 'G%'", "", false).getAllChildren().length);
	}

	@Test
	public void errorPaths() {
		add("yanse", "Code", "RED", "name", "红");
		int red = id("yanse", "RED");
		assertError("already exists", () -> call("save", "yanse", with(call("newItem", "yanse"), "Code", "red")));
		// A blank code counts as missing.
		assertError("is required", () -> call("save", "yanse", with(call("newItem", "yanse"), "Code", " ")));
		assertError("is not deleted", () -> call("recover", "yanse", red));
		assertError("is not a dictionary", () -> call("newItem", "model_wuxushibo"));
		assertError("no stored field", () -> BKDictionarys.getDictInstance(env, "yanse").locate("x", "riqi"));
	}

	private static void assertError(String text, Runnable r) {
		try {
			r.run();
			fail("no error: " + text);
		} catch (BKException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(text));
		}
	}

	/** A bill row refers to an item: saving marks it (1), deleting it then keeps it (2). */
	@Test
	public void billReferenceAndRights() {
		int red = add("yanse", "Code", "RED"), yifu = add("yifu", "Code", "0001"), g = add("yifu", "Code", "G", "NodeType", 1),
				g1 = add("yifu", "Code", "G1");
		MBillContext ctx = new MBillContext(env);
		try {
			// One bill detail row refers to item 0001.
			ctx.getDBM().executePrepareUpdate("insert into SCM_model_wuxushibo3 (OID, BILLID, YIFU) values (1, 1, ?)",
					new Object[] { yifu });
			MDictionary.markReferenced(ctx, ctx.getMetaTable("model_wuxushibo"),
					ctx.getPrepareResultSet("select * from SCM_model_wuxushibo3", null), 2);
			ctx.setComplete();
		} finally {
			ctx.close();
		}
		assertEquals(1, BKDictionarys.getDictInstance(env, "yifu").getFieldValue(yifu, "STATUS"));
		// This 0001 item was added with no color, so RED stays unmarked at 0.
		assertEquals(0, BKDictionarys.getDictInstance(env, "yanse").getFieldValue(red, "STATUS"));
		assertFalse((Boolean) call("delete", "yifu", yifu));

		// rights: none, then the role sees group G and its items only
		ctx = new MBillContext(env);
		try {
			String sql = "select * from CP_YIFU where ID > 0";
			// With no rights rows, the SQL comes back unchanged.
			assertEquals(sql, ItemUtil.convertDBRightsSQL(ctx, sql));
			// Grants the Env's role the group G in yifu.
			ctx.getDBM().executePrepareUpdate("insert into scm_dbrights values (?, 'yifu', ?, 1)", new Object[] { env.getRoleID(), g });
			ctx.setComplete();
			// Only G and G1 remain visible, giving 2.
			assertEquals(2, ctx.getPrepareResultSet(ItemUtil.convertDBRightsSQL(ctx, sql), null).bkSize());
			assertEquals(0, ctx.getPrepareResultSet(ItemUtil.convertDBRightsSQL(ctx, // its row holds 0001
					"select * from SCM_model_wuxushibo3"), null).bkSize());
		} finally {
			ctx.close();
		}
		// With the last flag true, the list holds only the group and its child.
		assertArrayEquals(new Integer[] { g, g1 }, BKDictionarys.getDictInstance(env, "yifu", "", "", true).getAllChildren());
	}
}
