package com.bokesoft.myerp.billmeta;

import java.io.Serializable;

import com.bokesoft.myerp.common.EBillFieldType;
import com.bokesoft.myerp.common.EControlType;
import com.bokesoft.myerp.common.EGridColType;

/**
 * A field of a bill: its type, the table (1-based) and column that store it, and for a
 * dictionary field the dictionary (item key); an item property field reads a property of the item
 * chosen in another field.
 */
public class BillMetaField implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Key, DBColumnName, Caption;
	public EBillFieldType FieldType;
	public EControlType ControlType = EControlType.etTEXT;
	public int CharLen, GridIndex = -1;
	public boolean CanPaste = true, Editable = true, Required;
	/** The formula of the field's default value, or null. */
	public String DefaultValue;
	String itemKey, itemPropKey, itemFieldKey;
	int dbLocation;
	BillMetaLinkedTable table;
	private final BillMetaUIGridCell cell = new BillMetaUIGridCell();

	public String getItemKey() {
		return itemKey;
	}

	public String getItemPropKey() {
		return itemPropKey;
	}

	public BillMetaField getItemField() {
		return itemFieldKey == null ? null : table.MetaFields.Item(itemFieldKey);
	}

	/** The 1-based index of the table that stores the field; 0 when it isn't stored. */
	public int getDBLocation() {
		return dbLocation;
	}

	/** The grid index of a detail field; -1 for a head field. */
	public int getGridIndex() {
		return GridIndex;
	}

	public BillMetaUIGridCell getMetaUIGridCell() {
		cell.CellType = ControlType == EControlType.etBUTTON ? EGridColType.eGCT_BUTTON : EGridColType.eGCT_TEXT;
		return cell;
	}

	public BillMetaLinkedTable getMetaTable() {
		return table;
	}

	@Override
	public String toString() {
		return Key;
	}
}
