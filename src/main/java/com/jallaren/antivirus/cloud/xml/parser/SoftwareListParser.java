/*
 * Reads protection list XML into SoftwareItem rows in one pull-parser pass. parseMap and parseSet
 * both go through parseList, which keeps only the row element of the given category. readItem is
 * shared with CloudResponse for rows read straight from a reply.
 */
package com.jallaren.antivirus.cloud.xml.parser;

import android.util.Xml;

import com.jallaren.antivirus.cloud.model.bean.SoftwareItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the protection list files that ProtectionDataManager writes. The category is the file
 * index (XmlConstants.ITEM_TAGS) and picks the row element read.
 */
public class SoftwareListParser {

	/** The apps of the list, keyed by package name. */
	public static HashMap parseMap(InputStream input, int category)
			throws XmlPullParserException, IOException {
		HashMap map = new HashMap();
		List items = parseList(input, category);
		for (int i = 0; i < items.size(); i++) {
			SoftwareItem item = (SoftwareItem) items.get(i);
			// A repeated package name keeps the last row read.
			map.put(item.getPkgName(), item);
		}
		return map;
	}

	/** The URLs of the list. */
	public static HashSet parseSet(InputStream input, int category)
			throws XmlPullParserException, IOException {
		HashSet set = new HashSet();
		List items = parseList(input, category);
		for (int i = 0; i < items.size(); i++) {
			// Duplicate URLs collapse into one entry, and a row without a url adds null.
			set.add(((SoftwareItem) items.get(i)).getUrl());
		}
		return set;
	}

	private static List parseList(InputStream input, int category)
			throws XmlPullParserException, IOException {
		ArrayList items = new ArrayList();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(input, "UTF-8");
		// category must be a valid index of ITEM_TAGS, or this line throws
		// ArrayIndexOutOfBoundsException.
		String tag = XmlConstants.ITEM_TAGS[category];
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
				.next()) {
			// Matched case-insensitively at any depth, so nesting makes no difference.
			if (event == XmlPullParser.START_TAG && tag.equalsIgnoreCase(parser.getName())) {
				items.add(readItem(parser));
			}
		}
		return items;
	}

	/**
	 * The row at the parser's start tag. EBuyUrl rows keep their name in pkgName, as
	 * ProtectionDataManager writes them.
	 */
	public static SoftwareItem readItem(XmlPullParser parser) {
		// Reads only the attributes of the current tag and does not advance the parser.
		SoftwareItem item = new SoftwareItem();
		item.setUrl(parser.getAttributeValue(null, XmlConstants.ATTR_URL));
		String pkgName = parser.getAttributeValue(null, XmlConstants.ATTR_PKG_NAME);
		if (pkgName == null) {
			pkgName = parser.getAttributeValue(null, XmlConstants.ATTR_NAME);
		}
		item.setPkgName(pkgName);
		item.setClassName(parser.getAttributeValue(null, XmlConstants.ATTR_CLASS));
		item.setIsAdd(toInt(parser.getAttributeValue(null, XmlConstants.ATTR_IS_ADD)));
		item.setIsDelete(toInt(parser.getAttributeValue(null, XmlConstants.ATTR_IS_DELETE)));
		item.setIsNeedReport(toInt(parser.getAttributeValue(null,
				XmlConstants.ATTR_IS_NEED_REPORT)));
		return item;
	}

	/**
	 * Null or non-numeric text gives 0, so absent isAdd, isDelete and isNeedReport flags read as
	 * 0.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
