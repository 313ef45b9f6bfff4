/*
 * Builds the page in one StringBuilder, passing each text through esc. Head cells take their text
 * from BillViewer2Json.display, so HTML and JSON show values alike. The fixed rows of each grid
 * become th cells that hold String.valueOf of the value, and the other rows become td cells
 * formatted by the column's field. The page form wraps the same div in a document whose title is
 * the caption.
 */
package com.bokesoft.myerp.mid.web.billui;

import com.bokesoft.myerp.billform.grid2.BillFormGrid2;
import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billui.BillViewer;

/** A viewer's form as HTML: its caption, a table of the head fields, a table per grid. */
public class BillViewer2HTML {
	/** page: a whole page, else the form's div. */
	public static String billViewer2HTML(BillViewer viewer, boolean page) {
		BillMetaLinkedTable mt = viewer.getMetaTable();
		// Falls back to Key when Caption is null; it is escaped once here and reused in the page
		// title.
		String caption = esc(mt.Caption == null ? mt.Key : mt.Caption);
		StringBuilder s = new StringBuilder("<div class=\"bill\" id=\"").append(viewer.getViewID()).append("\"><h3>")
				.append(caption).append("</h3>\n<table class=\"head\">\n");
		for (BillMetaField f : mt.HeadFields.values()) {
			s.append("<tr><th>").append(esc(f.Caption == null ? f.Key : f.Caption)).append("</th><td id=\"").append(f.Key)
					.append("\">").append(esc(BillViewer2Json.display(viewer, f, viewer.getValue(f)))).append("</td></tr>\n");
		}
		s.append("</table>\n");
		for (int g = 0; g < mt.GetGridCount(); g++) {
			BillFormGrid2 grid = viewer.getBillForm().getGrid(g);
			s.append("<table class=\"grid\" id=\"grid").append(g).append("\">\n");
			for (int r = 0; r < grid.getRowCount(); r++) {
				// Rows below the fixed count are headers: with one fixed row, row 0 gets th and
				// rows 1 and on get td.
				String td = r < grid.getFixedRowCount() ? "th" : "td";
				s.append("<tr>");
				for (int c = 0; c < grid.getColumnCount(); c++) {
					Object v = grid.getValueAt(r, c);
					// A null header value prints as "null" through String.valueOf, while display
					// turns a null body value into "".
					s.append('<').append(td).append('>').append(esc(r < grid.getFixedRowCount() ? String.valueOf(v)
							: BillViewer2Json.display(viewer, grid.getField(c), v))).append("</").append(td).append('>');
				}
				s.append("</tr>\n");
			}
			s.append("</table>\n");
		}
		s.append("</div>");
		return page ? "<html><head><meta charset=\"UTF-8\"><title>" + caption + "</title></head><body>\n" + s
				+ "\n</body></html>" : s.toString();
	}

	static String esc(String s) {
		// The & goes first, so the & of the entities added after it is not escaped again: "<a&b>"
		// becomes "&lt;a&amp;b&gt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
