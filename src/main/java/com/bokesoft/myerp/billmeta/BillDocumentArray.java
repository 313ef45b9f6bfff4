package com.bokesoft.myerp.billmeta;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.bokesoft.myerp.common.midproxy.Env;

/** Slots of documents (a slot may be empty), saved as one PropertyBag XML. */
public class BillDocumentArray {
	static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PropertyBag>";
	private final Env env;
	private final BillMetaData metaData;
	private final ArrayList<BillDocument> docs = new ArrayList<BillDocument>();

	public BillDocumentArray(Env env) {
		this(env, null);
	}

	private BillDocumentArray(Env env, BillMetaData metaData) {
		this.env = env;
		this.metaData = metaData;
	}

	/** The documents of the string, built with the metadata. */
	public BillDocumentArray(Env env, BillMetaData metaData, String s) {
		this(env, metaData);
		loadFromStr(s);
	}

	public void Add(BillDocument doc) {
		docs.add(doc);
	}

	/** count empty slots. */
	public void init(int count) {
		docs.clear();
		for (int i = 0; i < count; i++) {
			docs.add(null);
		}
	}

	public int size() {
		return docs.size();
	}

	/** Puts the document in the slot (empty slots are added up to it). */
	public void setDocument(int index, BillDocument doc) {
		while (docs.size() <= index) {
			docs.add(null);
		}
		docs.set(index, doc);
	}

	public BillDocument getDocument(int index) {
		return docs.get(index);
	}

	public String saveToStr() {
		StringBuilder sb = new StringBuilder(HEAD).append("<BillDocumentArray><Count>").append(docs.size())
				.append("</Count>");
		for (BillDocument d : docs) {
			if (d == null) {
				sb.append("<BillDocument vartype=\"nothing\"/>");
			} else {
				d.write(sb);
			}
		}
		return sb.append("</BillDocumentArray></PropertyBag>").toString();
	}

	/** Takes the string's slots; a slot that holds a document already is loaded into that document. */
	public void loadFromStr(String s) {
		BillMetaData md = metaData == null ? BillMetaUtil.getBillMetaData() : metaData;
		Element root = (Element) BillDocument.parse(s).getElementsByTagName("BillDocumentArray").item(0);
		int i = 0;
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!n.getNodeName().equals("BillDocument")) {
				continue;
			}
			Element e = (Element) n;
			BillDocument d = i < docs.size() ? docs.get(i) : null;
			if ("nothing".equals(e.getAttribute("vartype"))) {
				d = null;
			} else {
				if (d == null) {
					d = new BillDocument(env);
				}
				d.read(md, e);
			}
			if (i < docs.size()) {
				docs.set(i, d);
			} else {
				docs.add(d);
			}
			i++;
		}
		while (docs.size() > i) {
			docs.remove(i);
		}
	}
}
