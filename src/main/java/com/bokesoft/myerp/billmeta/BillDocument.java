/*
 * Holds one document's data and moves it between code and the PropertyBag XML. setMetaTable sizes
 * every per-table array from the linked table, with slot 0 standing for the whole bill. Field
 * reads and writes go through the field's DB location: location 0 uses the head-value map, and any
 * other location uses the current row of that table's rowset. reset fills the arrays with empty
 * rowsets built from the field metadata. write and read are mirror images: each tag that write
 * emits is what read expects, and BillDocumentArray reuses them to handle many documents in one
 * string.
 */
package com.bokesoft.myerp.billmeta;

import java.io.StringReader;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.sql.rowset.RowSetMetaDataImpl;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.bokesoft.myerp.common.HashMapKeyIgnoreCase;
import com.bokesoft.myerp.common.ParaCollection;
import com.bokesoft.myerp.common.datatype.BKBookmark;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.intf.IBillDocument;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.exception.BKException;

/**
 * The data of one bill, view or dictionary item: one rowset per table index (1-based) of its
 * linked table, a filter per table (0: the whole bill, picked on the head), the values of the
 * fields that no table stores, parameters and a result code. saveToStr/loadFromStr use the
 * PropertyBag XML; a rowset travels as the Base64 of its Java serialization.
 */
public class BillDocument implements IBillDocument {
	/**
	 * MAP_COLUMNS and MAP_TYPES are parallel arrays, so the column at index i has the SQL type at
	 * index i. reset builds rstMapData from the pair, so both must keep the same length (seven).
	 */
	private static final String[] MAP_COLUMNS = { "EdgeKey", "BillType", "BillID", "BillDtlID", "TgtBillDtlID",
			"TableIndex", "Amount" };
	private static final int[] MAP_TYPES = { Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER,
			Types.INTEGER, Types.INTEGER, Types.DECIMAL };

	public ParaCollection paraDictionary = new ParaCollection();
	public int ResultCode;
	public BKRowSet rstMapData;
	private final Env env;
	private BillMetaLinkedTable metaTable;
	/**
	 * These arrays are indexed by table index and start with one slot, which covers a document
	 * without metadata. setMetaTable replaces them all, and reset and read fill only slots 1..n of
	 * rsts.
	 */
	private String[] filters = new String[1];
	/**
	 * There is one sub rowset per grid. Only read fills them, and write sends them as rstSubData0,
	 * rstSubData1 and so on.
	 */
	private BKRowSet[] rsts = new BKRowSet[1], subRsts = new BKRowSet[0];
	private int[] pageCounts = new int[1], rowCounts = new int[1];
	/**
	 * Holds the values of fields whose DB location is 0, keyed by field key without regard to
	 * case.
	 */
	private HashMapKeyIgnoreCase<Object> headValues = new HashMapKeyIgnoreCase<Object>();
	private int billID;
	/**
	 * Set by updateStatus when it supplies a first status, and carried in the XML as
	 * ToUpdateStatus.
	 */
	private boolean toUpdateStatus;

	public BillDocument(Env env) {
		this(env, null);
	}

	public BillDocument(Env env, BillMetaLinkedTable metaTable) {
		this.env = env;
		setMetaTable(metaTable);
	}

	/** Takes the metadata: every table starts with its default filter and no rowset. */
	private void setMetaTable(BillMetaLinkedTable metaTable) {
		this.metaTable = metaTable;
		// For example, a linked table of 3 tables gives filters, rsts, pageCounts and rowCounts a
		// length of 4, with index 0 for the whole bill. A null metaTable gives length 1 and no sub
		// rowsets.
		int n = metaTable == null ? 0 : metaTable.GetTableCount();
		filters = new String[n + 1];
		filters[0] = "";
		for (int i = 1; i <= n; i++) {
			filters[i] = metaTable.PropItems.Item(i).DefaultFilter;
		}
		rsts = new BKRowSet[n + 1];
		pageCounts = new int[n + 1];
		rowCounts = new int[n + 1];
		subRsts = new BKRowSet[metaTable == null ? 0 : metaTable.GetGridCount()];
	}

	public Env getEnv() {
		return env;
	}

	public BillMetaLinkedTable getMetaTable() {
		return metaTable;
	}

	public String getMetaKey() {
		return metaTable == null ? null : metaTable.Key;
	}

	/** Table 0 picks whole bills by a filter on the head; table n filters that table only. */
	@Override
	public void setTableFilter(int tableIndex, String filter) {
		// A null filter is stored as "", so getTableFilter returns no null for any index that has
		// been set.
		filters[tableIndex] = filter == null ? "" : filter;
	}

	public String getTableFilter(int tableIndex) {
		return filters[tableIndex];
	}

	/** The rowset of a table; table 0 gives the head's (the bill-ID table). */
	@Override
	public BKRowSet getRst(int tableIndex) {
		// Index 0 is redirected to the bill-ID table, so it needs metaTable to be set. Other
		// indices are used as given, and no bounds check is made.
		return rsts[tableIndex == 0 ? metaTable.getBillIDTableIndex() : tableIndex];
	}

	public void setRst(int tableIndex, BKRowSet rst) {
		rsts[tableIndex == 0 ? metaTable.getBillIDTableIndex() : tableIndex] = rst;
	}

	public void setPageCount(int tableIndex, int pageCount) {
		pageCounts[tableIndex] = pageCount;
	}

	public int getPageCount(int tableIndex) {
		return pageCounts[tableIndex];
	}

	public void setRowCount(int tableIndex, int rowCount) {
		rowCounts[tableIndex] = rowCount;
	}

	public int getRowCount(int tableIndex) {
		return rowCounts[tableIndex];
	}

	/** Loads the bill with this ID (0: none; the filters decide). */
	public void setBillID(int billID) {
		this.billID = billID;
	}

	public int getBillID() {
		return billID;
	}

	/** An empty document: every table an empty rowset of its fields, an empty map rowset. */
	public void reset() {
		// Starts at 1, so slot 0 is left alone. Each table gets one column per field, named by
		// DBColumnName and typed by sqlType.
		for (int i = 1; i < rsts.length; i++) {
			List<BillMetaField> fields = metaTable.getTableFields(i);
			String[] names = new String[fields.size()];
			int[] types = new int[names.length];
			for (int c = 0; c < names.length; c++) {
				names[c] = fields.get(c).DBColumnName;
				types[c] = sqlType(fields.get(c));
			}
			rsts[i] = emptyRowSet(names, types);
		}
		rstMapData = emptyRowSet(MAP_COLUMNS, MAP_TYPES);
		headValues.clear();
		paraDictionary = new ParaCollection();
		ResultCode = 0;
		billID = 0;
	}

	private static int sqlType(BillMetaField f) {
		// Any field type not listed here, text for example, becomes VARCHAR.
		switch (f.FieldType) {
		case ebftInt: case ebftItemID: case ebftRowNo:
			return Types.INTEGER;
		case ebftDecimal: case ebftMoney: case ebftAmount: case ebftPrice:
			return Types.DECIMAL;
		case ebftDate:
			return Types.DATE;
		case ebftTimeStamp:
			return Types.TIMESTAMP;
		default:
			return Types.VARCHAR;
		}
	}

	private static BKRowSet emptyRowSet(String[] names, int[] types) {
		try {
			RowSetMetaDataImpl md = new RowSetMetaDataImpl();
			md.setColumnCount(names.length);
			// RowSetMetaDataImpl numbers its columns from 1, so column c takes entry c - 1 of the
			// 0-based arrays.
			for (int c = 1; c <= names.length; c++) {
				md.setColumnName(c, names[c - 1]);
				md.setColumnType(c, types[c - 1]);
			}
			BKRowSet rst = new BKRowSet();
			rst.setMetaData(md);
			return rst;
		} catch (SQLException e) {
			throw BKException.dealEx(e);
		}
	}

	/** The rowset of a stored field, on its current row (the first when none is current). */
	private BKRowSet rowOf(BillMetaField f, boolean forWrite) {
		// A positive getRow means the rowset already has a current row, which is then used.
		// Otherwise the rowset moves to its first row. An empty table gives null when reading, but
		// gets a new row when writing, so setting a field on an empty table creates the row that
		// holds it.
		BKRowSet rst = rsts[f.getDBLocation()];
		if (rst == null || rst.getRow() > 0) {
			return rst;
		}
		if (!rst.bkFirst()) {
			if (!forWrite) {
				return null;
			}
			rst.bkInsertRow();
		}
		return rst;
	}

	public Object GetFieldValueByObject(BillMetaField field) {
		// Location 0 means no table stores the field, so its value lives only in headValues.
		if (field.getDBLocation() == 0) {
			return headValues.get(field.Key);
		}
		BKRowSet rst = rowOf(field, false);
		return rst == null ? null : rst.bkGetObject(field.DBColumnName);
	}

	public Object GetFieldValueByKey(String fieldKey) {
		return GetFieldValueByObject(field(fieldKey));
	}

	public void SetFieldValueByKey(String fieldKey, Object value) {
		BillMetaField f = field(fieldKey);
		if (f.getDBLocation() == 0) {
			headValues.put(f.Key, value);
		} else {
			BKRowSet rst = rowOf(f, true);
			// rowOf inserts a row when writing, so null here means the table has no rowset at all
			// yet, for example when reset has not run.
			if (rst == null) {
				throw new BKException("table " + f.getDBLocation() + " of " + getMetaKey() + " has no rows");
			}
			rst.bkUpdateObject(f.DBColumnName, value);
		}
	}

	private BillMetaField field(String key) {
		// An unknown key fails right away, before any rowset is touched.
		BillMetaField f = metaTable.MetaFields.Item(key);
		if (f == null) {
			throw new BKException("no field " + key + " in " + getMetaKey());
		}
		return f;
	}

	/** The row key of a table's row; a row without one gets a new number (named after the table). */
	public int getPrimaryID(int tableIndex, BKBookmark bookmark) {
		BKRowSet rst = getRst(tableIndex);
		BillMetaField pf = metaTable.PropItems.Item(tableIndex).GetPrimaryField();
		// Moving to the bookmark changes the table's current row, so later field access on this
		// table works on that row.
		rst.setBookMark(bookmark);
		int id = VarUtil.toInt(rst.bkGetObject(pf.DBColumnName));
		// A key of 0 counts as missing. The middle tier's SysAutoNumber.requestID is asked for 1
		// number for the table's name, and the number is written back to the row.
		if (id == 0) {
			Request r = Request.create("com.bokesoft.myerp.mid.BKMSysBase.SysAutoNumber", "requestID", env, false);
			r.addPara(0, metaTable.getTableName(tableIndex));
			r.addPara(1, 1);
			r.addReturnInt();
			r.request();
			id = (Integer) r.getReturnValue();
			rst.bkUpdateObject(pf.DBColumnName, id);
		}
		return id;
	}

	/** Frees the rows of its rowsets (CloseUtil.close calls it). */
	public void close() {
		// Null slots are skipped, such as slot 0 and any table that was never loaded.
		for (BKRowSet rst : rsts) {
			if (rst != null) {
				rst.close();
			}
		}
		if (rstMapData != null) {
			rstMapData.close();
		}
	}

	/** A bill with a work flow and no status gets the flow's first status. */
	public void updateStatus() {
		BillMetaWorkFlow wf = metaTable.MetaWorkFlow;
		// Bills without a work flow, or with one that has no statuses, are left unchanged.
		if (wf == null || wf.values().isEmpty()) {
			return;
		}
		BillMetaField f = field(wf.StatusFieldKey);
		// An existing status is never overwritten. The first status in the work flow's iteration
		// order is looked up by key in the status collection, and its Value is stored.
		if (GetFieldValueByObject(f) == null) {
			String first = wf.values().iterator().next().StatusKey;
			SetFieldValueByKey(f.Key, BillMetaUtil.getBillMetaData().getStatusCollection().Item(first).Value);
			toUpdateStatus = true;
		}
	}

	// ---- PropertyBag XML

	@Override
	public String saveToStr() {
		// HEAD supplies the XML declaration and the opening PropertyBag tag, and the closing tag
		// is appended here.
		StringBuilder sb = new StringBuilder(BillDocumentArray.HEAD);
		write(sb);
		return sb.append("</PropertyBag>").toString();
	}

	void write(StringBuilder sb) {
		sb.append("<BillDocument");
		// A document of 3 tables writes the attributes Filter0 to Filter3, which read takes back
		// by the same names.
		for (int i = 0; i < filters.length; i++) {
			sb.append(" Filter").append(i).append("=\"").append(esc(filters[i])).append('"');
		}
		sb.append('>');
		tag(sb, "m_sObjectKey", esc(getMetaKey()));
		tag(sb, "LockNum", "0");
		tag(sb, "UnUpdateDBHasSerialed", "False");
		for (int i = 1; i < rsts.length; i++) {
			tag(sb, "rstData" + i + "Filter", "0");
			tag(sb, "rstData" + i, rst(rsts[i]));
			// The Page tag is left out when both counts are 0, and read treats a missing tag as
			// 0,0. Counts of 2 pages and 35 rows are written as "2,35".
			if (pageCounts[i] != 0 || rowCounts[i] != 0) {
				tag(sb, "rstData" + i + "Page", pageCounts[i] + "," + rowCounts[i]);
			}
		}
		for (int i = 0; i < subRsts.length; i++) {
			tag(sb, "rstSubData" + i + "Filter", "0");
			tag(sb, "rstSubData" + i, rst(subRsts[i]));
		}
		tag(sb, "ToUpdateStatus", toUpdateStatus ? "True" : "False");
		tag(sb, "Log", "");
		tag(sb, "ResultCode", String.valueOf(ResultCode));
		tag(sb, "GroupSortFldKeys", "");
		tag(sb, "Sorts", "");
		// headValues is copied into a plain HashMap before it is serialized, because read casts
		// the decoded object to HashMap.
		tag(sb, "m_dHeadValue", headValues.isEmpty() ? "" : base64(new HashMap<String, Object>(headValues)));
		if (paraDictionary.size() > 0) {
			tag(sb, "paraDictionary", base64(paraDictionary));
		}
		if (rstMapData != null) {
			tag(sb, "rstMapData", rst(rstMapData));
		}
		// A bill ID of 0 is not written, and read gives 0 when the tag is missing.
		if (billID != 0) {
			tag(sb, "BillID", String.valueOf(billID));
		}
		tag(sb, "TableIndex", "0");
		tag(sb, "GridIndex", "0");
		tag(sb, "m_bHookBaseBill", "False");
		for (String s : new String[] { "m_sLeftBillKeys", "m_sRightBillKeys", "m_sLeftBillKeysFilters",
				"m_sRightBillKeysFilters" }) {
			tag(sb, s, "");
		}
		sb.append("</BillDocument>");
	}

	private static void tag(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
	}

	private static String rst(BKRowSet rst) {
		return rst == null ? "Nothing" : base64(rst);
	}

	private static String base64(Object o) {
		return Base64.getEncoder().encodeToString(SerializeUtil.writeObject(o));
	}

	static String esc(String s) {
		// & is replaced first, so the entities added by the later replacements are not escaped
		// twice. For example, a<"b" becomes a&lt;&quot;b&quot;.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public void loadFromStr(BillMetaData metaData, String s) {
		// Reads the first BillDocument element found anywhere under the root.
		read(metaData, (Element) parse(s).getElementsByTagName("BillDocument").item(0));
	}

	static Element parse(String s) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(s)))
					.getDocumentElement();
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}

	/** Takes the document that the element holds, with the metadata of its key. */
	@SuppressWarnings("unchecked")
	void read(BillMetaData metaData, Element e) {
		HashMap<String, String> v = new HashMap<String, String>();
		// Every child node is stored under its node name, and a later child with the same name
		// replaces an earlier one.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			v.put(n.getNodeName(), n.getTextContent());
		}
		String key = v.get("m_sObjectKey");
		// The metadata is loaded again only when the key differs, ignoring case. setMetaTable then
		// resizes the arrays, so the loops below follow the new table count.
		if (metaTable == null || !metaTable.Key.equalsIgnoreCase(key)) {
			setMetaTable(metaData.getLinkedTable(key));
		}
		for (int i = 0; i < filters.length; i++) {
			filters[i] = e.getAttribute("Filter" + i);
		}
		for (int i = 1; i < rsts.length; i++) {
			rsts[i] = rst(v.get("rstData" + i));
			String[] page = v.containsKey("rstData" + i + "Page") ? v.get("rstData" + i + "Page").split(",") : null;
			// A value of "2,35" splits into a page count of 2 and a row count of 35.
			pageCounts[i] = page == null ? 0 : Integer.parseInt(page[0]);
			rowCounts[i] = page == null ? 0 : Integer.parseInt(page[1]);
		}
		for (int i = 0; i < subRsts.length; i++) {
			subRsts[i] = rst(v.get("rstSubData" + i));
		}
		toUpdateStatus = "True".equals(v.get("ToUpdateStatus"));
		// The ResultCode tag must be present, because Integer.parseInt of null throws.
		ResultCode = Integer.parseInt(v.get("ResultCode"));
		String hv = v.get("m_dHeadValue");
		headValues = new HashMapKeyIgnoreCase<Object>();
		if (hv != null && hv.length() > 0) {
			((HashMap<String, Object>) object(hv)).forEach(headValues::put); // (putAll would pass by its put)
		}
		paraDictionary = v.containsKey("paraDictionary") ? (ParaCollection) object(v.get("paraDictionary"))
				: new ParaCollection();
		// A missing rstMapData tag leaves the field null, unlike reset, which creates an empty map
		// rowset.
		rstMapData = v.containsKey("rstMapData") ? rst(v.get("rstMapData")) : null;
		billID = v.containsKey("BillID") ? Integer.parseInt(v.get("BillID")) : 0;
	}

	private static BKRowSet rst(String s) {
		// "Nothing" is the marker that rst(BKRowSet) writes for a null rowset, so it is read back
		// as null.
		return s == null || s.equals("Nothing") ? null : SerializeUtil.readRowSet(Base64.getDecoder().decode(s));
	}

	private static Object object(String s) {
		// The object is Base64-decoded and read with standard Java deserialization, and any
		// failure is rethrown through BKException.dealEx.
		try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(
				new java.io.ByteArrayInputStream(Base64.getDecoder().decode(s)))) {
			return in.readObject();
		} catch (Exception ex) {
			throw BKException.dealEx(ex);
		}
	}
}
