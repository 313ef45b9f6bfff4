/*
 * Exercises BKRowSet's filter expressions, row states and originals, navigation, sorting and
 * bookmarks. Each test starts from the three-row set built by sample, with ids() reading back the
 * visible IDs in cursor order. The assertions trace how edits, posts and deletions move rows
 * between visible, deleted and accepted.
 */
package com.bokesoft.myerp.common.rowset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bokesoft.myerp.common.datatype.BKBookmark;

import java.math.BigDecimal;
import java.sql.Types;

import javax.sql.rowset.RowSetMetaDataImpl;

import org.junit.Test;

public class BKRowSetTest {

	/** Rows (ID, NAME, REF) loaded as normal rows: (1,'a',10) (2,null,20) (3,'it''s',30). */
	private static BKRowSet sample() throws Exception {
		RowSetMetaDataImpl md = new RowSetMetaDataImpl();
		md.setColumnCount(3);
		md.setColumnName(1, "ID");
		md.setColumnType(1, Types.INTEGER);
		// The name "Name" is mixed case, while the filters use NAME and name, so lookups ignore
		// case.
		md.setColumnName(2, "Name");
		md.setColumnType(2, Types.VARCHAR);
		md.setColumnName(3, "REF");
		md.setColumnType(3, Types.DECIMAL);
		BKRowSet rst = new BKRowSet();
		rst.setMetaData(md);
		// REF of the first row is 10.00, a decimal with scale, so it can be compared against the
		// text '10'.
		Object[][] data = { { 1, "a", new BigDecimal("10.00") }, { 2, null, new BigDecimal(20) }, { 3, "it's", new BigDecimal(30) } };
		for (Object[] row : data) {
			rst.bkInsertRow();
			for (int i = 0; i < row.length; i++) {
				rst.bkUpdateObject(i + 1, row[i]);
			}
		}
		// Clears the insert marks so the three rows start as normal, unedited rows.
		rst.clearRowInsertFlag();
		return rst;
	}

	private static String ids(BKRowSet rst) {
		StringBuilder b = new StringBuilder();
		// The cursor starts before the first row so bkNext visits every visible row. The column is
		// looked up in lower case.
		rst.bkBeforeFirst();
		while (rst.bkNext()) {
			b.append(rst.bkGetInt("id"));
		}
		return b.toString();
	}

	@Test
	public void filterComparesNumbersAsNumbersAndNullAsEmptyText() throws Exception {
		BKRowSet rst = sample();
		// '10' against a decimal 10.00 column compares as numbers; a null NAME equals ''
		rst.setFilter("REF='10' OR (name='' and id>=2 AND ref<>30)");
		assertEquals(2, rst.bkSize());
		assertEquals("12", ids(rst));
		// The doubled quote stands for one quote, so only row 3 ('it's', REF 30 > 2.5) matches.
		rst.setFilter("NAME='it''s' and ref > 2.5");
		assertEquals("3", ids(rst));
		// A blank filter shows all rows again.
		rst.setFilter(" ");
		assertEquals(3, rst.bkSize());
	}

	@Test
	public void filterSyntaxErrorsThrowEvenWithoutRows() {
		for (String bad : new String[] { "ID=", "ID 1", "(ID=1", "NAME='x", "ID=1 and", "ID!1" }) {
			try {
				new BKRowSet().setFilter(bad);
				fail(bad);
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(bad));
			}
		}
		BKRowSet empty = new BKRowSet();
		empty.setFilter("NOSUCHCOL=1"); // no rows: parsed only
		assertEquals(0, empty.bkSize());
	}

	@Test
	public void rowStatesAndOriginalsFollowEdits() throws Exception {
		BKRowSet rst = sample();
		// Positions are one-based, so this is the row with ID 1.
		rst.bkAbsolute(1);
		rst.bkUpdateString("NAME", "b");
		assertEquals(BKRowSet.ROW_UPDATED, rst.getRowState());
		assertEquals("a", rst.getOriginalObject(2));
		// Inserting and then posting leaves the new row in the ROW_INSERTED state.
		rst.bkInsertRow();
		rst.bkUpdateRow();
		assertEquals(BKRowSet.ROW_INSERTED, rst.getRowState());
		rst.bkDeleteRow(); // an inserted row leaves no deleted entry
		rst.bkAbsolute(2);
		rst.bkDeleteRow();
		assertEquals(1, rst.getDeletedRows().size());
		// The deleted entry keeps the row's values in column order.
		assertArrayEquals(new Object[] { 2, null, new BigDecimal(20) }, rst.getDeletedRows().get(0));
		assertEquals("13", ids(rst));
		// acceptChanges turns the current values into the originals and empties the deleted list.
		rst.acceptChanges();
		rst.bkFirst();
		assertEquals(BKRowSet.ROW_NORMAL, rst.getRowState());
		assertEquals("b", rst.getOriginalObject(2));
		assertTrue(rst.getDeletedRows().isEmpty());
	}

	@Test
	public void postAppliesTheFilterToEditedRows() throws Exception {
		BKRowSet rst = sample();
		rst.setFilter("REF>=20");
		// Rows 2 and 3 pass REF>=20, and the unposted new row shows as well, giving 3.
		rst.bkInsertRow(); // visible until posted
		assertEquals(3, rst.bkSize());
		rst.bkUpdateObject("REF", 25);
		// Row 1 fails the filter, so the first visible row is ID 2.
		rst.bkFirst();
		rst.bkUpdateObject("REF", 5);
		rst.bkUpdateBatch();
		assertEquals("30", ids(rst)); // row 3 and the new row (its null ID reads as 0); row 2 now fails
	}

	@Test
	public void navigationIsOneBasedAndDeletingWhileIteratingVisitsEveryRow() throws Exception {
		BKRowSet empty = new BKRowSet();
		assertFalse(empty.bkFirst());
		assertTrue(empty.bkIsAfterLast());

		BKRowSet rst = sample();
		assertTrue(rst.bkFirst());
		assertTrue(rst.bkIsFirst());
		rst.bkAbsolute(3);
		assertTrue(rst.bkIsLast());
		assertFalse(rst.bkNext());
		assertTrue(rst.bkIsAfterLast());
		// Past the end, the row number reads 0.
		assertEquals(0, rst.getRow());

		// REF descending is 30, 20, 10, so the IDs read "321".
		rst.bkSort("REF desc");
		assertEquals("321", ids(rst));
		rst.setBookMark(BKBookmark.valueOf(1)); // bookmarks name rows, not positions
		// Bookmark 1 belongs to the first row loaded (REF 10), which is third after the sort.
		assertEquals(3, rst.getRow());
		assertEquals(BKBookmark.valueOf(1), rst.getBookMark());

		rst.bkBeforeFirst();
		// Each delete leaves the cursor where bkNext still reaches the following row, so all three
		// rows end up in getDeletedRows.
		while (rst.bkNext()) {
			rst.bkDeleteRow();
		}
		assertEquals(0, rst.bkSize());
		assertEquals(3, rst.getDeletedRows().size());
	}
}
