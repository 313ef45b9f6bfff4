/*
 * Serializes a DOM node to a string with a transformer that has no stylesheet, which copies the
 * node unchanged; transformer errors become the framework's exception.
 */
package com.bokesoft.myerp.common;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

import com.bokesoft.myerp.exception.BKException;

public class UtilXml {
	/** The node as XML text with a UTF-8 declaration. */
	public static String node2str(Node node) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// Output goes to a StringWriter, so the encoding only names UTF-8 in the declaration;
			// indenting stays at the default.
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}
}
