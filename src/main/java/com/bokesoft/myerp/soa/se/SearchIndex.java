package com.bokesoft.myerp.soa.se;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.FSDirectory;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.exception.BKException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The search index of a DSN: Lucene, in server.path/index/DSN. One document per bill (a bill indexed
 * again replaces its document): metaKey, billid and one field per value, stored and analyzed by the
 * StandardAnalyzer (so case doesn't matter), and "text", all values together, which bare words
 * of a query search. A bill's head values go under their field keys in upper case, a dictionary
 * field's item ID also under "@" + key.
 */
public class SearchIndex {
	private static final HashMap<Path, SearchIndex> INDEXES = new HashMap<Path, SearchIndex>();
	private static final String UID = "uid", TEXT = "text";
	private final Analyzer analyzer = new StandardAnalyzer();
	private final IndexWriter writer;

	private SearchIndex(Path dir) throws IOException {
		writer = new IndexWriter(FSDirectory.open(dir), new IndexWriterConfig(analyzer));
	}

	public static synchronized SearchIndex of(Env env) {
		Path dir = Paths.get(SharedBundle.getProperties("server.path", true), "index", env.getDSNWithNoPrefix())
				.toAbsolutePath();
		SearchIndex index = INDEXES.get(dir);
		if (index == null) {
			try {
				INDEXES.put(dir, index = new SearchIndex(dir));
			} catch (IOException e) {
				throw BKException.dealEx(e);
			}
		}
		return index;
	}

	/** Indexes a loaded bill: its head's values (the bill ID from the document, else its ID field). */
	public static void addBill(BillDocument doc) {
		BillMetaLinkedTable mt = doc.getMetaTable();
		LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
		for (BillMetaField f : mt.MetaFields.values()) {
			if (f.getGridIndex() < 0) {
				Object v = doc.GetFieldValueByObject(f);
				values.put(f.Key.toUpperCase(), v);
				if (f.getItemKey() != null) {
					values.put("@" + f.Key.toUpperCase(), v);
				}
			}
		}
		int billID = doc.getBillID();
		if (billID == 0 && mt.getBillIDField() != null) {
			billID = VarUtil.toInt(values.get(mt.getBillIDField().Key.toUpperCase()));
		}
		if (billID == 0) {
			throw new BKException("no bill of " + doc.getMetaKey() + " to index");
		}
		of(doc.getEnv()).add(doc.getMetaKey(), billID, values);
	}

	/** Adds or replaces the document of a bill; null values are left out. */
	public void add(String metaKey, int billID, Map<String, ?> values) {
		String uid = metaKey.toUpperCase() + ":" + billID;
		Document d = new Document();
		d.add(new StringField(UID, uid, Store.NO));
		d.add(new TextField("metaKey", metaKey, Store.YES));
		d.add(new StoredField("billid", billID));
		d.add(new TextField("billid", String.valueOf(billID), Store.NO));
		StringBuilder all = new StringBuilder();
		for (Map.Entry<String, ?> e : values.entrySet()) {
			if (e.getValue() != null) {
				String s = VarUtil.toString(e.getValue());
				d.add(new TextField(e.getKey(), s, Store.YES));
				all.append(s).append('\n');
			}
		}
		d.add(new TextField(TEXT, all.toString(), Store.NO));
		try {
			writer.updateDocument(new Term(UID, uid), d);
			writer.commit();
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Answers a query JSON: q, a Lucene query (default "*:*"), pagesize (rows a page, default 20)
	 * and currpage (the first row of the page, from 0). Gives {"success":true,"totalHit":hits,
	 * "pageCount":pages,"docs":[stored fields of the page's hits]}, or {"success":false,"error":message}.
	 */
	public String search(String queryJson) {
		JSONObject answer = new JSONObject();
		try {
			JSONObject p = JSONObject.fromObject(queryJson);
			String q = p.optString("q", "*:*");
			int size = Math.max(1, p.optInt("pagesize", 20)), start = Math.max(0, p.optInt("currpage", 0));
			QueryParser parser = new QueryParser(TEXT, analyzer);
			parser.setSplitOnWhitespace(true);
			parser.setAutoGeneratePhraseQueries(true);
			Query query = parser.parse(q);
			try (DirectoryReader r = DirectoryReader.open(writer)) {
				IndexSearcher s = new IndexSearcher(r);
				int total = s.count(query);
				JSONArray docs = new JSONArray();
				ScoreDoc[] hits = s.search(query, start + size).scoreDocs;
				for (int i = start; i < hits.length; i++) {
					JSONObject o = new JSONObject();
					for (IndexableField f : s.doc(hits[i].doc)) {
						o.put(f.name(), f.numericValue() != null ? f.numericValue() : f.stringValue());
					}
					docs.add(o);
				}
				answer.put("success", true);
				answer.put("totalHit", total);
				answer.put("pageCount", (total + size - 1) / size);
				answer.put("docs", docs);
			}
		} catch (Exception e) {
			answer.put("success", false);
			answer.put("error", String.valueOf(e.getMessage()));
		}
		return answer.toString();
	}
}
