package com.bokesoft.myerp.billmeta;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.bokesoft.myerp.exception.BKException;

/**
 * The whole menu: the DOM of the menu data file meta/menu.xml (<all><menu subsyscode=.. text=..>
 * <item key="metaKey" text=../>...), read anew each time since a role's load trims it.
 */
public class BillMetaAllMenuData {
	public static final String RESOURCE = "meta/menu.xml";
	/** The root element <all>. */
	public Node menuRoot;
	/** Whether menus left without items are kept (the root's complete="true"). */
	public Boolean complete;

	public static BillMetaAllMenuData load() {
		try (InputStream is = BillMetaAllMenuData.class.getClassLoader().getResourceAsStream(RESOURCE)) {
			if (is == null) {
				throw new BKException("menu data not found: " + RESOURCE);
			}
			BillMetaAllMenuData d = new BillMetaAllMenuData();
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
			d.menuRoot = root;
			d.complete = "true".equals(root.getAttribute("complete"));
			return d;
		} catch (Exception e) {
			throw BKException.dealEx(e);
		}
	}
}
