/*
 * Parses the line-based metadata file into a BillMetaData. Each line that is not blank and not a
 * '#' comment holds a kind word, a space, and '|'-separated columns. A META line opens a new
 * linked table and registers it. The OPTS, PROP, TABLE, GRID, FIELD, WF and WFITEM lines after it
 * fill in the most recently opened table, while STATUS and EDGE lines belong to the whole
 * metadata. A runtime failure on any line is rethrown as a BKException that names the resource and
 * the line number.
 */
package com.bokesoft.myerp.billmeta;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import com.bokesoft.myerp.common.EBillFieldType;
import com.bokesoft.myerp.common.EControlType;
import com.bokesoft.myerp.exception.BKException;

/**
 * All bill metadata: the tables by key (case-insensitive), push edges and statuses, read from
 * the data file meta/billmeta.txt (its head comment describes the lines).
 */
public class BillMetaData implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String RESOURCE = "meta/billmeta.txt";

	public BillMetaTableCollection MetaTables = new BillMetaTableCollection();
	public BillMetaEdgeCollection MetaEdgeCollection = new BillMetaEdgeCollection();
	/** The rights of each role (read by CRights). */
	public Object MergeRoleRights;
	/**
	 * Filled by STATUS lines only and exposed through getStatusCollection.
	 */
	private final BillMetaStatusCollection statuses = new BillMetaStatusCollection();

	public BillMetaLinkedTable getLinkedTable(String key) {
		return getLinkedTable(key, true);
	}

	/** The linked table of the key; a missing one throws when mustExist is true, else gives null. */
	public BillMetaLinkedTable getLinkedTable(String key, boolean mustExist) {
		// The lookup ignores the key's case because MetaTables is a KeyedCollection.
		BillMetaTable t = MetaTables.Item(key);
		if (t == null && mustExist) {
			throw new BKException("no metadata for " + key);
		}
		return t == null ? null : t.linked;
	}

	public BillMetaStatusCollection getStatusCollection() {
		return statuses;
	}

	/** Reads the metadata data file from the classpath. */
	public static BillMetaData load() {
		// try-with-resources closes the stream once read returns, and an IOException is wrapped by
		// BKException.dealEx.
		try (InputStream is = BillMetaData.class.getClassLoader().getResourceAsStream(RESOURCE)) {
			return read(new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Gives column i trimmed, or null when the column is past the end or blank; for "A| |C", at(a,
	 * 1) is null.
	 */
	private static String at(String[] a, int i) {
		return i < a.length && a[i].trim().length() > 0 ? a[i].trim() : null;
	}

	/**
	 * A blank or missing column counts as 0; non-numeric text throws NumberFormatException, which
	 * read reports with the line number.
	 */
	private static int num(String[] a, int i) {
		String s = at(a, i);
		return s == null ? 0 : Integer.parseInt(s);
	}

	static BillMetaData read(BufferedReader in) throws IOException {
		BillMetaData md = new BillMetaData();
		// The table the last META line opened; the table-level kinds need a META line before them.
		BillMetaLinkedTable t = null;
		String line;
		int lineNo = 0;
		while ((line = in.readLine()) != null) {
			lineNo++;
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			int sp = line.indexOf(' ');
			String kind = sp < 0 ? line : line.substring(0, sp);
			// The limit -1 keeps trailing empty columns so the column positions stay fixed:
			// "Order|Bill|3|Sales|" splits into 5 columns, the last one blank. A line with no
			// space gives one empty column.
			String[] a = (sp < 0 ? "" : line.substring(sp + 1)).split("\\|", -1);
			try {
				switch (kind) {
				case "META":
					t = new BillMetaLinkedTable();
					t.Key = at(a, 0);
					// The type column gets the "ebtt" prefix, so "Bill" becomes ebttBill; an
					// unknown name makes valueOf throw IllegalArgumentException.
					t.TableType = EBillTableType.valueOf("ebtt" + at(a, 1));
					t.Key2ID = num(a, 2);
					t.Caption = at(a, 3);
					t.MetaTableKey = at(a, 4);
					// The entry copies the key, caption and type, and its linked field points at
					// the full definition that later lines fill in.
					BillMetaTable mt = new BillMetaTable();
					mt.Key = t.Key;
					mt.Caption = t.Caption;
					mt.TableType = t.TableType;
					mt.linked = t;
					md.MetaTables.add(t.Key, mt);
					break;
				case "OPTS":
					for (String s : a[0].split(",")) {
						t.uiOptKeys.add(s.trim());
					}
					break;
				case "PROP":
					t.Props.put(at(a, 0), at(a, 1));
					// |= keeps CloudSearch true once any PROP line has set it; the value must be
					// exactly "true", while the name is matched ignoring case.
					t.CloudSearch |= "CloudSearch".equalsIgnoreCase(at(a, 0)) && "true".equals(at(a, 1));
					if ("CloudSearchKey".equalsIgnoreCase(at(a, 0))) {
						t.CloudSearchKey = at(a, 1);
					}
					break;
				case "TABLE":
					BillMetaTablePropItem p = new BillMetaTablePropItem();
					// Table indexes are 1-based in file order, so the first TABLE line gets 1. A
					// blank third column leaves ForUpdateDB true; only "0" turns it off.
					p.TableIndex = t.PropItems.size() + 1;
					p.TableName = at(a, 0);
					p.Single = "1".equals(at(a, 1));
					p.ForUpdateDB = !"0".equals(at(a, 2));
					p.DefaultFilter = at(a, 3) == null ? "" : at(a, 3);
					t.PropItems.items.add(p);
					break;
				case "GRID":
					BillMetaUIGrid g = new BillMetaUIGrid();
					// Grid indexes are 0-based: the count of grids before this one is added.
					g.GridIndex = t.MetaGrids.size();
					g.TableIndex = num(a, 0);
					g.Height = num(a, 1);
					g.ShowRowCount = num(a, 2);
					t.MetaGrids.items.add(g);
					break;
				case "FIELD":
					readField(t, a);
					break;
				case "WF":
					t.MetaWorkFlow = new BillMetaWorkFlow();
					t.MetaWorkFlow.StatusFieldKey = at(a, 0);
					break;
				case "WFITEM":
					BillMetaWorkFlowItem wi = new BillMetaWorkFlowItem();
					wi.StatusKey = at(a, 0);
					wi.OptKey = at(a, 1);
					// The third column is a comma list of next statuses; each one becomes a result
					// of the step.
					for (String s : a[2].split(",")) {
						BillMetaWFResult r = new BillMetaWFResult();
						r.NextStatusKey = s.trim();
						wi.results.add(r);
					}
					t.MetaWorkFlow.items.add(wi);
					break;
				case "STATUS":
					BillMetaStatus st = new BillMetaStatus();
					st.Key = at(a, 0);
					st.Value = num(a, 1);
					st.Caption = at(a, 2);
					md.statuses.add(st.Key, st);
					break;
				case "EDGE":
					BillMetaEdge e = new BillMetaEdge();
					e.Key = at(a, 0);
					e.SrcBillKey = at(a, 1);
					e.TgtBillKey = at(a, 2);
					e.srcTableIndex = num(a, 3);
					e.tgtTableIndex = num(a, 4);
					// Columns 5 and 6 are comma lists of source and target field keys, paired by
					// position.
					for (String s : a[5].split(",")) {
						e.srcFieldKeys.add(s.trim());
					}
					for (String s : a[6].split(",")) {
						e.tgtFieldKeys.add(s.trim());
					}
					e.parent = md;
					md.MetaEdgeCollection.add(e.Key, e);
					break;
				default:
					throw new IllegalArgumentException("unknown line kind " + kind);
				}
			} catch (RuntimeException ex) {
				throw new BKException(RESOURCE + " line " + lineNo + ": " + ex.getMessage(), ex);
			}
		}
		return md;
	}

	/** FIELD key|type|table|column|length|options (name or name=value, separated by ';'). */
	private static void readField(BillMetaLinkedTable t, String[] a) {
		BillMetaField f = new BillMetaField();
		f.table = t;
		f.Key = at(a, 0);
		f.FieldType = EBillFieldType.valueOf("ebft" + at(a, 1));
		f.dbLocation = num(a, 2);
		// A blank column name gives a stored field (dbLocation > 0) its upper-cased key, so
		// "amount" in table 2 maps to "AMOUNT"; a field that is not stored gets null.
		f.DBColumnName = at(a, 3) == null ? (f.dbLocation > 0 ? f.Key.toUpperCase() : null) : at(a, 3);
		f.CharLen = num(a, 4);
		String opts = at(a, 5);
		// Options are ';'-separated; "item=Customer;required" sets itemKey to "Customer" and
		// Required to true.
		for (String o : opts == null ? new String[0] : opts.split(";")) {
			int eq = o.indexOf('=');
			String name = (eq < 0 ? o : o.substring(0, eq)).trim(), v = eq < 0 ? null : o.substring(eq + 1).trim();
			switch (name) {
			case "item": f.itemKey = v; break;
			// The value is split at its first ':' into the item property key and the key of the
			// field it reads.
			case "prop": f.itemPropKey = v.substring(0, v.indexOf(':')); f.itemFieldKey = v.substring(v.indexOf(':') + 1); break;
			case "grid": f.GridIndex = Integer.parseInt(v); break;
			case "caption": f.Caption = v; break;
			case "def": f.DefaultValue = v; break;
			case "button": f.ControlType = EControlType.etBUTTON; break;
			case "nopaste": f.CanPaste = false; break;
			case "readonly": f.Editable = false; break;
			case "required": f.Required = true; break;
			// These options attach the field to the TABLE at its dbLocation through the 1-based
			// Item, so that TABLE line must come earlier.
			case "billid": t.PropItems.Item(f.dbLocation).BillIDField = f; break;
			case "primary": t.PropItems.Item(f.dbLocation).primaryField = f; break;
			case "dtlid": t.PropItems.Item(f.dbLocation).BillDtlIDField = f; break;
			default: throw new IllegalArgumentException("unknown field option " + name);
			}
		}
		// An item property field with no item option takes the dictionary of the field it reads,
		// and that field must already be declared.
		if (f.itemPropKey != null && f.itemKey == null) {
			f.itemKey = t.MetaFields.Item(f.itemFieldKey).itemKey;
		}
		t.MetaFields.add(f.Key, f);
		// GridIndex stays -1 unless a grid option is given, which makes the field a head field.
		if (f.GridIndex < 0) {
			t.HeadFields.add(f.Key, f);
		}
	}
}
