package com.bokesoft.myerp.billui;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.bokesoft.myerp.billform.BillForm;
import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillDocumentArray;
import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaUIGrid;
import com.bokesoft.myerp.billmeta.BillMetaWorkFlow;
import com.bokesoft.myerp.billmeta.EBillTableType;
import com.bokesoft.myerp.billmeta.Opt;
import com.bokesoft.myerp.billui.function.IUIFunction;
import com.bokesoft.myerp.common.DateUtil;
import com.bokesoft.myerp.common.EBillFieldType;
import com.bokesoft.myerp.common.EControlType;
import com.bokesoft.myerp.common.HashMapKeyIgnoreCase;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.common.ui.IBillViewer;
import com.bokesoft.myerp.core.BillMidLib;
import com.bokesoft.myerp.exception.BKError;
import com.bokesoft.myerp.itemservice.BKDictionarys;
import com.bokesoft.myerp.itemservice.IDictionary;

/**
 * The controller of one form (a bill, dictionary, view or report): the document's values, the
 * active grid and row, the UI operations its metadata offers and the form's formulas. Grid rows are
 * numbered as the form shows them: row 0 holds the captions, grid row r (from getFirstDataRow())
 * shows row r of its table, and getLastDataRow(g) is the row after the last one (where a new row
 * goes). Detail fields that no table stores (a Select column) are kept per row by the viewer. Every
 * data call is a Request (core.BillMidLib, the middle tier's MDictionary). The manager, if any, is
 * told to show the form (showChildForm), a condition form (showModalForm) and to close them; a
 * viewer without one shows no window.
 */
public class BillViewer implements IBillViewer {
	private static final int FIRST_DATA_ROW = 1, WF_OPT = 2;
	private static final String MDICT = "com.bokesoft.myerp.mid.BillMidLib.MDictionary";
	private static final AtomicInteger VIEW_IDS = new AtomicInteger();

	private final IBillViewerMgr viewerMgr;
	private final BillDocument doc;
	private final String viewID = "view" + VIEW_IDS.incrementAndGet();
	private final HashMapKeyIgnoreCase<Object> uiVariables = new HashMapKeyIgnoreCase<Object>();
	private final HashMap<String, Object> cellValues = new HashMap<String, Object>();
	private BillUIExp uiExp;
	private UIOperationCenter optCenter;
	private BillUIForm uiForm, conditionForm;
	private BillForm billForm;
	private BillViewer parentView;
	private boolean shown, closed, editing, confirmed;
	private int activeGrid, activeRow = FIRST_DATA_ROW, itemID;

	public BillViewer(IBillViewerMgr viewerMgr, BillDocument doc) {
		this.viewerMgr = viewerMgr;
		this.doc = doc;
		if (viewerMgr != null) {
			viewerMgr.addViewer(this);
		}
	}

	// ---- what it shows

	@Override
	public Env getEnv() {
		return doc.getEnv();
	}

	public BillDocument getBillDocument() {
		return doc;
	}

	public BillMetaLinkedTable getMetaTable() {
		return doc.getMetaTable();
	}

	@Override
	public String getViewID() {
		return viewID;
	}

	public String getDSNSessionID() {
		return getEnv().getDSNSessionID();
	}

	public String getClientID() {
		return getEnv().getClientID();
	}

	public BillUIForm getBillUIForm() {
		if (uiForm == null) {
			uiForm = new BillUIForm(this, false);
		}
		return uiForm;
	}

	public BillForm getBillForm() {
		if (billForm == null) {
			billForm = new BillForm(this);
		}
		return billForm;
	}

	public IDictionary getDictionary(BillMetaField field) {
		return BKDictionarys.INSTANCE.getDictionaryInstance(getEnv(), field.getItemKey());
	}

	/** Builds the form (once); refresh: its values again from the document; show: shows it. */
	@Override
	public void loadForm(boolean refresh, boolean show) {
		getBillForm();
		getBillUIForm();
		if (refresh) {
			refresh();
		}
		if (show) {
			show(false, true);
		}
	}

	/** Shows the form through the manager (the first time; activate: brings it up again later). */
	@Override
	public void show(boolean activate, boolean keepActive) {
		loadForm(false, false);
		ensureData();
		if (!keepActive) {
			activeRow = FIRST_DATA_ROW;
		}
		if (viewerMgr != null && !shown) {
			shown = true;
			viewerMgr.showChildForm(getBillUIForm());
		} else if (viewerMgr != null && activate) {
			viewerMgr.activeChildForm(getBillUIForm());
		}
		refresh();
	}

	/** Puts the bill into the form: loaded by the document's filters first when load, else as it is. */
	@Override
	public void showBill(boolean load, boolean keepActive) {
		if (load) {
			load();
		}
		show(false, keepActive);
	}

	/** Moves the active row back to the first data row (unless keepActive) and refreshes the grids. */
	public void gridRefresh(boolean all, boolean keepActive) {
		if (!keepActive) {
			activeRow = FIRST_DATA_ROW;
		}
		if (uiForm != null) {
			uiForm.refreshGrids(all ? -1 : activeGrid);
		}
	}

	private void refresh() {
		if (uiForm != null) {
			uiForm.refresh();
		}
	}

	@Override
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		if (viewerMgr != null && shown) {
			viewerMgr.closeChildForm(uiForm);
		}
		if (viewerMgr != null) {
			viewerMgr.removeViewer(this);
		}
		uiVariables.clear();
		if (uiExp != null) {
			uiExp.clear();
		}
	}

	// ---- values

	public void setActiveGrid(int gridIndex) {
		activeGrid = gridIndex;
	}

	public void setActiveRow(int rowIndex) {
		activeRow = rowIndex;
	}

	public int getActiveRow() {
		return activeRow;
	}

	public int getFirstDataRow() {
		return FIRST_DATA_ROW;
	}

	/** The row after the grid's last data row. */
	public int getLastDataRow(int gridIndex) {
		BKRowSet rst = gridRst(gridIndex);
		return FIRST_DATA_ROW + (rst == null ? 0 : rst.bkSize());
	}

	private BKRowSet gridRst(int gridIndex) {
		BillMetaUIGrid g = getMetaTable().getUIGrid(gridIndex);
		return g.TableIndex > 0 ? doc.getRst(g.TableIndex) : null;
	}

	private BillMetaField field(String key) {
		BillMetaField f = getMetaTable().MetaFields.Item(key);
		if (f == null) {
			throw new BKError("no field " + key + " in " + getMetaTable().Key);
		}
		return f;
	}

	@Override
	public Object getValue(String key) {
		return getValue(field(key));
	}

	/** A head field's value, or a detail field's on the active row. */
	public Object getValue(BillMetaField field) {
		return field.GridIndex < 0 ? doc.GetFieldValueByObject(field) : getValue(field.GridIndex, activeRow, field);
	}

	/** A detail field's value on a grid row, read without moving a cursor (the form paints from here). */
	public Object getValue(int gridIndex, int rowIndex, BillMetaField field) {
		if (field.getDBLocation() == 0) {
			return cellValues.get(gridIndex + "|" + rowIndex + "|" + field.Key.toUpperCase());
		}
		BKRowSet rst = doc.getRst(field.getDBLocation());
		if (rst == null || rowIndex < FIRST_DATA_ROW || rowIndex - FIRST_DATA_ROW >= rst.bkSize()) {
			return null;
		}
		return rst.bkGetObjectAt(rowIndex - FIRST_DATA_ROW + 1, field.DBColumnName);
	}

	@Override
	public void setValue(String key, Object value) {
		setValue(key, true, true, value);
	}

	/**
	 * Sets a head field, or a detail field on the active row. fireChange: runs what the change
	 * causes (an item field fills its property fields; a view's or report's button set to "ok"
	 * confirms its conditions and loads the rows); refresh: shows it in the form.
	 */
	public void setValue(String key, boolean fireChange, boolean refresh, Object value) {
		BillMetaField f = field(key);
		if (f.GridIndex >= 0) {
			setValue(f.GridIndex, activeRow, f, fireChange, refresh, true, value);
			return;
		}
		ensureData();
		value = convert(f, value);
		doc.SetFieldValueByKey(f.Key, value);
		if (fireChange) {
			changed(f, -1, 0);
			EBillTableType type = getMetaTable().TableType;
			if (f.ControlType == EControlType.etBUTTON && "ok".equalsIgnoreCase(VarUtil.toString(value))
					&& (type == EBillTableType.ebttView || type == EBillTableType.ebttReport)) {
				confirm();
			}
		}
		if (refresh) {
			refresh();
		}
	}

	/** Sets a detail field of a grid row; addRows: rows are added up to a row past the last. */
	public synchronized void setValue(int gridIndex, int rowIndex, BillMetaField field, boolean fireChange, boolean refresh,
			boolean addRows, Object value) {
		value = convert(field, value);
		if (field.getDBLocation() == 0) {
			cellValues.put(gridIndex + "|" + rowIndex + "|" + field.Key.toUpperCase(), value);
		} else {
			ensureData();
			BKRowSet rst = doc.getRst(field.getDBLocation());
			int row = rowIndex - FIRST_DATA_ROW + 1;
			if (row < 1 || row > rst.bkSize() && !addRows) {
				throw new BKError("no row " + rowIndex + " in grid " + gridIndex + " of " + getMetaTable().Key);
			}
			while (rst.bkSize() < row) {
				rst.bkInsertRow();
			}
			rst.bkAbsolute(row);
			rst.bkUpdateObject(field.DBColumnName, value);
		}
		if (fireChange) {
			changed(field, gridIndex, rowIndex);
		}
		if (refresh) {
			refresh();
		}
	}

	/** An item field fills the fields that show properties of its item. */
	private void changed(BillMetaField f, int gridIndex, int rowIndex) {
		for (BillMetaField p : getMetaTable().MetaFields.values()) {
			if (p.getItemPropKey() != null && p.getItemField() == f) {
				int id = VarUtil.toInt(gridIndex < 0 ? getValue(f) : getValue(gridIndex, rowIndex, f));
				Object v = id <= 0 ? null : getDictionary(p).getFieldValue(id, p.getItemPropKey());
				if (gridIndex < 0) {
					doc.SetFieldValueByKey(p.Key, v);
				} else {
					setValue(gridIndex, rowIndex, p, false, false, true, v);
				}
			}
		}
	}

	/** The value as the field's type stores it (blank: null). */
	private static Object convert(BillMetaField f, Object v) {
		if (v == null || v instanceof String && ((String) v).trim().isEmpty() && f.FieldType != EBillFieldType.ebftVarchar) {
			return null;
		}
		switch (f.FieldType) {
		case ebftInt: case ebftItemID: case ebftRowNo: case ebftSelect:
			return VarUtil.toInt(v);
		case ebftDecimal: case ebftMoney: case ebftAmount: case ebftPrice:
			return v instanceof BigDecimal ? v : new BigDecimal(VarUtil.toString(v).trim());
		case ebftDate: case ebftTimeStamp:
			java.util.Date d = v instanceof java.util.Date ? (java.util.Date) v : DateUtil.getDate(VarUtil.toString(v));
			if (d == null) {
				throw new BKError(f.Key + ": not a date: " + v);
			}
			return f.FieldType == EBillFieldType.ebftDate ? new java.sql.Date(d.getTime()) : new java.sql.Timestamp(d.getTime());
		case ebftVarchar:
			return VarUtil.toString(v);
		default:
			return v;
		}
	}

	/**
	 * Whether the form lets the field be edited: not read-only, not a bill ID, row key or derived
	 * field (row number, item property), not the work-flow status, and not on a bill past its
	 * flow's first status; a dictionary's fields only while an item is being edited.
	 */
	public boolean isEditable(BillMetaField field) {
		BillMetaLinkedTable mt = getMetaTable();
		int t = field.getDBLocation();
		if (!field.Editable || field.FieldType == EBillFieldType.ebftRowNo || field.FieldType == EBillFieldType.ebftItemProp
				|| t > 0 && (mt.PropItems.Item(t).BillIDField == field || mt.PropItems.Item(t).GetPrimaryField() == field)) {
			return false;
		}
		if (mt.TableType == EBillTableType.ebttDictionary) {
			return editing;
		}
		BillMetaWorkFlow wf = mt.MetaWorkFlow;
		if (wf != null && !wf.values().isEmpty()) {
			if (field.Key.equalsIgnoreCase(wf.StatusFieldKey)) {
				return false;
			}
			Object status = doc.GetFieldValueByKey(wf.StatusFieldKey);
			String first = wf.values().iterator().next().StatusKey;
			return status == null || VarUtil.toInt(status) <= statusValue(first);
		}
		return true;
	}

	private static int statusValue(String key) {
		return BillUIHelp.getBillMetaData().getStatusCollection().Item(key).Value;
	}

	/** The first required field left empty (index: a grid; -1: the head and every grid), else "". */
	@Override
	public String getFirstError(int index) {
		BillMetaLinkedTable mt = getMetaTable();
		for (BillMetaField f : mt.MetaFields.values()) {
			if (!f.Required || index >= 0 && f.GridIndex != index) {
				continue;
			}
			int from = f.GridIndex < 0 ? -1 : FIRST_DATA_ROW, to = f.GridIndex < 0 ? 0 : getLastDataRow(f.GridIndex);
			for (int r = from; r < to; r++) {
				Object v = r < 0 ? doc.GetFieldValueByObject(f) : getValue(f.GridIndex, r, f);
				if (VarUtil.toString(v).trim().isEmpty()) {
					return (f.Caption == null ? f.Key : f.Caption) + " is required" + (r < 0 ? "" : " (row " + r + ")");
				}
			}
		}
		return "";
	}

	/** Every table gets an empty rowset if it has none. */
	private void ensureData() {
		BillMetaLinkedTable mt = getMetaTable();
		BillDocument empty = null;
		for (int t = 1; t <= mt.GetTableCount(); t++) {
			if (doc.getRst(t) == null) {
				if (empty == null) {
					empty = new BillDocument(getEnv(), mt);
					empty.reset();
				}
				doc.setRst(t, empty.getRst(t));
			}
		}
	}

	// ---- UI operations

	public UIOperationCenter getUIOperationCenter() {
		if (optCenter == null) {
			optCenter = new UIOperationCenter(this);
		}
		return optCenter;
	}

	@Override
	public void doUIOpteration(String optKey) {
		UIOperation(optKey);
	}

	/** Runs a UI operation that the metadata offers; gives the viewer to use next. */
	public BillViewer UIOperation(String optKey) {
		return getUIOperationCenter().getUIOperation(optKey).doOpt(this);
	}

	/**
	 * The entry operation: a bill starts as a new one, a dictionary with no item; a view or report
	 * asks its conditions through a modal condition form (with a manager; without one it loads at
	 * once) and loads its rows when they are confirmed (a cancelled one closes). Then it shows.
	 */
	public void doEntryUIOperation() {
		EBillTableType type = getMetaTable().TableType;
		if (type == EBillTableType.ebttBill) {
			newBill();
		} else if (type == EBillTableType.ebttDictionary) {
			showItem((Object) null);
		} else if (viewerMgr != null && !conditionFields().isEmpty()) {
			confirmed = false;
			conditionForm = new BillUIForm(this, true);
			try {
				viewerMgr.showModalForm(conditionForm);
			} finally {
				conditionForm = null;
			}
			if (!confirmed) {
				close();
				return;
			}
		} else {
			query();
		}
		show(true, false);
	}

	/** The implementation of each operation key (UIOperation checks that the metadata offers it). */
	BillViewer operate(String optKey) {
		BillMetaLinkedTable mt = getMetaTable();
		switch (optKey.toUpperCase()) {
		case "NEW":
			newBill();
			break;
		case "SAVE":
			save(false);
			break;
		case "TREESAVE":
			save(true);
			break;
		case "VIEWADDNEW":
			BillViewer v = new BillViewer(viewerMgr, new BillDocument(getEnv(), BillUIHelp.getMetaTable(mt.MetaTableKey)));
			v.parentView = this;
			v.doEntryUIOperation();
			return v;
		case "DICNEW":
			showItem(dict("newItem"));
			editing = true;
			break;
		case "DICSAVE":
			check();
			BKRowSet rst = doc.getRst(1);
			if (rst == null || rst.bkSize() == 0) {
				throw new BKError("no item of " + mt.Key + " to save");
			}
			HashMap<String, Object> values = new HashMap<String, Object>();
			for (BillMetaField f : mt.getTableFields(1)) {
				values.put(f.Key, doc.GetFieldValueByObject(f));
			}
			showItem(dict("save", values));
			break;
		case "DICSTARTUSE":
			showItem(dict("startUse", item()));
			break;
		case "DICMODIFY":
			showItem(dict("modify", item()));
			editing = true;
			break;
		case "DICDELETE":
			dict("delete", item());
			showItem((Object) null);
			break;
		case "DICRECOVER":
			showItem(dict("recover", item()));
			break;
		default:
			if (mt.MetaWorkFlow != null && mt.MetaWorkFlow.getItemByOpt(optKey) != null) {
				BillDocumentArray a = new BillDocumentArray(getEnv());
				a.Add(doc);
				a.loadFromStr(BillMidLib.MBillContext_MidOperation(optKey, WF_OPT, a.saveToStr(), getEnv()));
			} else if (BillUIHelp.getBillMetaData().MetaEdgeCollection.exists(optKey)) {
				BillDocumentArray a = new BillDocumentArray(getEnv());
				a.Add(doc);
				BillUIMap.IUISubOperation_Operation(this, new Opt(optKey), a, 0);
				BillViewer target = new BillViewer(viewerMgr, a.getDocument(a.size() - 1));
				target.show(true, false);
				return target;
			} else {
				throw new BKError("UI operation " + optKey + " is not implemented");
			}
		}
		refresh();
		return this;
	}

	/** An empty new bill: one row in each single-record table, the default values set. */
	private void newBill() {
		BillMetaLinkedTable mt = getMetaTable();
		doc.reset();
		for (int t = 1; t <= mt.GetTableCount(); t++) {
			if (mt.IsSingleTable(t)) {
				doc.getRst(t).bkInsertRow();
			}
		}
		cellValues.clear();
		activeRow = FIRST_DATA_ROW;
		for (BillMetaField f : mt.HeadFields.values()) {
			if (f.DefaultValue != null) {
				doc.SetFieldValueByKey(f.Key, convert(f, getUIExp().evaluate(f.DefaultValue, f.Key)));
			}
		}
		refresh();
	}

	private void check() {
		String error = getFirstError(-1);
		if (!error.isEmpty()) {
			throw new BKError(error);
		}
	}

	/** Saves the bill (reload: reads it back by its ID); the view it was opened from loads again. */
	private void save(boolean reload) {
		check();
		BillMidLib.MBillContext_MidSubOperation(doc, "SaveObject", getEnv());
		BillMetaField id = getMetaTable().getBillIDField();
		if (reload && id != null) {
			doc.setBillID(VarUtil.toInt(doc.GetFieldValueByObject(id)));
			load();
		}
		if (parentView != null && !parentView.closed) {
			parentView.query();
		}
	}

	private void load() {
		BillMidLib.MBillContext_MidSubOperation(doc, "LoadObject", getEnv());
		cellValues.clear();
		activeRow = FIRST_DATA_ROW;
	}

	// ---- dictionaries

	private int item() {
		if (itemID <= 0) {
			throw new BKError("no item of " + getMetaTable().Key + " is chosen");
		}
		return itemID;
	}

	private Object dict(String method, Object... paras) {
		Request r = Request.create(MDICT, method, getEnv(), false);
		r.addPara(0, getMetaTable().Key);
		for (int i = 0; i < paras.length; i++) {
			r.addPara(i + 1, paras[i]);
		}
		r.addReturnObject();
		r.request();
		return r.getReturnValue();
	}

	/** Chooses a dictionary's item (ModDictionary.expandNode): its stored values are shown. */
	public void showItem(int itemID) {
		if (getMetaTable().TableType != EBillTableType.ebttDictionary) {
			throw new BKError(getMetaTable().Key + " is not a dictionary");
		}
		showItem(dict("load", itemID));
	}

	/** The item's values (by field key; null: none) as the document's one row. */
	@SuppressWarnings("unchecked")
	private void showItem(Object values) {
		BillMetaLinkedTable mt = getMetaTable();
		Map<String, Object> v = (Map<String, Object>) values;
		doc.reset();
		editing = false;
		itemID = 0;
		if (v != null) {
			BKRowSet rst = doc.getRst(1);
			rst.bkInsertRow();
			for (BillMetaField f : mt.getTableFields(1)) {
				rst.bkUpdateObject(f.DBColumnName, v.get(f.Key));
			}
			itemID = VarUtil.toInt(v.get(mt.PropItems.Item(1).GetPrimaryField().Key));
		}
		refresh();
	}

	// ---- views and reports

	/** The condition fields: the head fields that no table stores, buttons aside. */
	private ArrayList<BillMetaField> conditionFields() {
		ArrayList<BillMetaField> list = new ArrayList<BillMetaField>();
		for (BillMetaField f : getMetaTable().HeadFields.values()) {
			if (f.getDBLocation() == 0 && f.ControlType != EControlType.etBUTTON) {
				list.add(f);
			}
		}
		return list;
	}

	/** The conditions are confirmed: the rows load and the condition form closes. */
	private void confirm() {
		confirmed = true;
		query();
		if (conditionForm != null && viewerMgr != null) {
			viewerMgr.closeChildForm(conditionForm);
		}
	}

	/**
	 * Loads the rows (a table without a filter: all of them) and shows those that meet the
	 * conditions: a condition Name@... with a value requires that value in the grid column that its
	 * own column names, else in the grid field called Name; other conditions only hold values.
	 */
	void query() {
		BillMetaLinkedTable mt = getMetaTable();
		for (int t = 1; t <= mt.GetTableCount(); t++) {
			if (doc.getTableFilter(t).trim().isEmpty() && doc.getTableFilter(0).trim().isEmpty()) {
				doc.setTableFilter(t, "1=1");
			}
		}
		load();
		ensureData();
		for (int gi = 0; gi < mt.GetGridCount(); gi++) {
			BillMetaUIGrid g = mt.getUIGrid(gi);
			if (g.TableIndex <= 0) {
				continue;
			}
			StringBuilder filter = new StringBuilder();
			for (BillMetaField c : conditionFields()) {
				Object v = doc.GetFieldValueByObject(c);
				String name = c.Key.indexOf('@') < 0 ? c.Key : c.Key.substring(0, c.Key.indexOf('@'));
				for (BillMetaField f : mt.getTableFields(g.TableIndex)) {
					if (v != null && !VarUtil.toString(v).isEmpty() && (c.DBColumnName != null
							? f.DBColumnName.equalsIgnoreCase(c.DBColumnName) : f.Key.equalsIgnoreCase(name))) {
						filter.append(filter.length() > 0 ? " and " : "").append(f.DBColumnName).append(" = ")
								.append(v instanceof Number ? v.toString() : "'" + v.toString().replace("'", "''") + "'");
						break;
					}
				}
			}
			doc.getRst(g.TableIndex).setFilter(filter.toString());
		}
		activeRow = FIRST_DATA_ROW;
		refresh();
	}

	// ---- formulas

	public BillUIExp getUIExp() {
		if (uiExp == null) {
			uiExp = new BillUIExp(this);
		}
		return uiExp;
	}

	public Object evaluate(String exp, String name) {
		return getUIExp().evaluate(exp, name);
	}

	@Override
	public Object evaluateUIExp(String exp) {
		return getUIExp().evaluate(exp, exp);
	}

	/** Registers a function of this viewer's formulas; null drops those registered so far. */
	public void registerUIFunction(IUIFunction function) {
		getUIExp().register(function);
	}

	/** Instances whose public methods the formulas call as ClassName.method(...), by class name. */
	public Map<String, Object> getUIDynamicClsInstance() {
		return getUIExp().getInstances();
	}

	/** Values that formulas read by their bare names. */
	public Map<String, Object> getUIVariable() {
		return uiVariables;
	}
}
