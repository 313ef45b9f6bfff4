package com.bokesoft.myerp.billmeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.bokesoft.myerp.common.HashMapKeyIgnoreCase;

/**
 * The full definition of a bill, dictionary, view or report: its tables (1-based), fields,
 * grids, UI operations and work flow. A view names its bill in MetaTableKey.
 */
public class BillMetaLinkedTable implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Key, Caption, MetaTableKey, CloudSearchKey;
	public int Key2ID;
	public EBillTableType TableType;
	public boolean CloudSearch;
	public BillMetaFieldCollection MetaFields = new BillMetaFieldCollection();
	public BillMetaFieldCollection HeadFields = new BillMetaFieldCollection();
	public BillMetaTablePropItemCollection PropItems = new BillMetaTablePropItemCollection();
	public BillMetaUIGridCollection MetaGrids = new BillMetaUIGridCollection();
	public BillMetaWorkFlow MetaWorkFlow;
	/** Settings of the entry that have no field of their own (PROP lines). */
	public final HashMapKeyIgnoreCase<String> Props = new HashMapKeyIgnoreCase<String>();
	final ArrayList<String> uiOptKeys = new ArrayList<String>();

	public String getCloudRightsFilter() {
		return Props.get("CloudRightsFilter");
	}

	/** The table that holds the bill's own record (the head). */
	public int getBillIDTableIndex() {
		for (BillMetaTablePropItem t : PropItems.items) {
			if (t.Single) {
				return t.TableIndex;
			}
		}
		return PropItems.size() > 0 ? 1 : 0;
	}

	public int GetGridIndexByTableIndex(int tableIndex) {
		for (BillMetaUIGrid g : MetaGrids.items) {
			if (g.TableIndex == tableIndex) {
				return g.GridIndex;
			}
		}
		return -1;
	}

	public int GetGridCount() {
		return MetaGrids.size();
	}

	public int GetTableCount() {
		return PropItems.size();
	}

	public boolean IsSingleTable(int tableIndex) {
		return PropItems.Item(tableIndex).Single;
	}

	public BillMetaUIGrid getUIGrid(int gridIndex) {
		return MetaGrids.Item(gridIndex);
	}

	/** The database table of a table index; null when there is none. */
	public String getTableName(int tableIndex) {
		return tableIndex < 1 || tableIndex > PropItems.size() ? null : PropItems.Item(tableIndex).TableName;
	}

	/** The database tables of the indexes, joined by commas; no indexes: the bill-ID table's. */
	public String getTableName(Integer[] tableIndexes) {
		if (tableIndexes.length == 0) {
			return getTableName(getBillIDTableIndex());
		}
		StringBuilder sb = new StringBuilder();
		for (Integer i : tableIndexes) {
			sb.append(sb.length() > 0 ? "," : "").append(getTableName(i));
		}
		return sb.toString();
	}

	public BillMetaField getBillIDField() {
		int t = getBillIDTableIndex();
		return t == 0 ? null : PropItems.Item(t).BillIDField;
	}

	/** The detail ID field of a split table (one whose rows are indexed on their own), else null. */
	public BillMetaField getBillDtlIDField(int tableIndex) {
		return PropItems.Item(tableIndex).BillDtlIDField;
	}

	/** The fields shown in a grid. */
	public BillMetaFieldCollection getDtlFields(int gridIndex) {
		BillMetaFieldCollection c = new BillMetaFieldCollection();
		for (BillMetaField f : MetaFields.values()) {
			if (f.GridIndex == gridIndex) {
				c.add(f.Key, f);
			}
		}
		return c;
	}

	/** The fields stored in a table. */
	public List<BillMetaField> getTableFields(int tableIndex) {
		ArrayList<BillMetaField> list = new ArrayList<BillMetaField>();
		for (BillMetaField f : MetaFields.values()) {
			if (f.dbLocation == tableIndex) {
				list.add(f);
			}
		}
		return list;
	}

	public List<String> getUIOptKeys() {
		return uiOptKeys;
	}

	/**
	 * The dictionaries the table's fields use: their item keys, the keys of those fields, and the
	 * keys of the fields that a dictionary's own items fill.
	 */
	public void getUsedItemKey(int tableIndex, ArrayList<String> tableItemKeys, ArrayList<String> fieldItemKeys,
			ArrayList<String> dictFieldKeys) {
		for (BillMetaField f : getTableFields(tableIndex)) {
			if (f.itemKey != null && f.itemPropKey == null) {
				if (!tableItemKeys.contains(f.itemKey)) {
					tableItemKeys.add(f.itemKey);
				}
				fieldItemKeys.add(f.Key);
			} else if (f.itemPropKey != null) {
				dictFieldKeys.add(f.Key);
			}
		}
	}

	@Override
	public String toString() {
		return Key + " " + (Caption == null ? "" : Caption);
	}
}
