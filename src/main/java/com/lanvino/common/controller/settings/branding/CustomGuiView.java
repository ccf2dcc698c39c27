/*
 * Holds a custom GUI view (name, icon, url, expandable flag and ordered segments of items) and
 * converts it to and from XML. parseXml runs a SAX parse whose inner handler writes straight into
 * this object's fields. composeXml writes the same element and attribute names back out.
 */
package com.lanvino.common.controller.settings.branding;

import com.lanvino.common.controller.settings.core.types.SettingXml;
import com.lanvino.common.util.Log;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CustomGuiView implements SettingXml.ISettingXmlData {
	private final static String LOG_TAG = "CustomGuiView";
	
	public String name;
	public String icon;
	public String url;
	public boolean expandable;
	/**
	 * Filled in document order by the handler and cleared at each gui_custom_view start tag, so
	 * parsing again replaces the segments rather than appending to them.
	 */
	public ArrayList<CustomGuiViewSegment> segments = new ArrayList<CustomGuiView.CustomGuiViewSegment>();
	
	@Override
	public void parseXml(String xml) {
		// Any failure, such as a null xml or a missing required attribute, is logged with its
		// cause and rethrown as a RuntimeException that carries only the message.
		try {
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			// Namespace awareness makes the reader fill localName, which the handler matches on;
			// without it localName can be empty and no element would match.
			saxPF.setNamespaceAware(true);
			SAXParser saxP = saxPF.newSAXParser();
			XMLReader reader = saxP.getXMLReader();
			disableExternalEntities(reader);
			reader.setContentHandler(new CustomGuiViewXmlHandler());
			reader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
		}
		catch (Exception ex) {
			final String errStr = "parseBranding() - exception while parsing XML";
			Log.e(LOG_TAG, errStr, ex);
			throw new RuntimeException(errStr);
		}
	}
	
	// Best effort: parsers that don't know these features are left as they are.
	private static void disableExternalEntities(XMLReader reader) {
		// Both features are set in one try, so if the first one throws, the second is not
		// attempted.
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException ex) {
			Log.w(LOG_TAG, "parseXml() - external entities could not be disabled");
		}
	}

	// Escapes the characters that are not allowed as-is inside a double-quoted XML attribute value.
	private static String escapeXml(String value) {
		// htmlEncode turns ampersand, angle brackets and both quote kinds into entities; null
		// passes through, and String.format then writes it as the text null.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	@Override
	public String composeXml() {
		// expandable is written as 1 or 0, and the handler reads it back through a boolean
		// Variant.
		StringBuilder xmlBuilder = new StringBuilder();
		
		// Attribute values are XML-escaped before they are inserted.
		xmlBuilder.append(String.format("<gui_custom_view name=\"%s\" icon=\"%s\" url=\"%s\" expandable=\"%s\">", escapeXml(name), escapeXml(icon), escapeXml(url), (expandable ? "1" : "0")));
		for (CustomGuiViewSegment segment : segments) {
			xmlBuilder.append("<segment name=\"");
			xmlBuilder.append(escapeXml(segment.name));
			xmlBuilder.append("\">");
			for (CustomGuiViewItem item : segment.items) {
				xmlBuilder.append(String.format("<item name=\"%s\" icon=\"%s\" url=\"%s\"/>", escapeXml(item.name), escapeXml(item.icon), escapeXml(item.url)));
			}
			xmlBuilder.append("</segment>");
		}
		xmlBuilder.append("</gui_custom_view>");
		
		return xmlBuilder.toString();
	}
	
	
	public class CustomGuiViewItem {
		public String name;
		public String icon;
		public String url;
	}
	
	
	public class CustomGuiViewSegment {
		public String name;
		public ArrayList<CustomGuiViewItem> items = new ArrayList<CustomGuiView.CustomGuiViewItem>();
	}
	
	
	/**
	 * Items attach only to the open segment: items outside any segment element are dropped, and
	 * endElement clears it so items after a closing segment tag are dropped too.
	 */
	public class CustomGuiViewXmlHandler extends DefaultHandler {
		
		private CustomGuiViewSegment mCurrentSegment = null;
		
		@Override
		public void startElement(String uri, String localName,
				String qName, Attributes attributes) throws SAXException
		{
			if (localName.equalsIgnoreCase("gui_custom_view")) {
				// name, icon and url are required, because a missing one makes getValue return
				// null and trim throw; expandable is optional and defaults to false.
				name = attributes.getValue("name").trim();
				icon = attributes.getValue("icon").trim();
				url = attributes.getValue("url").trim();
				String expandableStr = attributes.getValue("expandable");
				expandable = (expandableStr != null) && new Variant(Variant.EVariantType.eBoolean, expandableStr).getBoolean();
				segments.clear();
			}
			else if (localName.equalsIgnoreCase("segment")) {
				mCurrentSegment = new CustomGuiViewSegment();
				segments.add(mCurrentSegment);
				mCurrentSegment.name = attributes.getValue("name").trim();
			}
			else if (localName.equalsIgnoreCase("item") && (mCurrentSegment != null)) {
				CustomGuiViewItem item = new CustomGuiViewItem();
				item.name = attributes.getValue("name").trim();
				item.icon = attributes.getValue("icon").trim();
				item.url = attributes.getValue("url").trim();
				mCurrentSegment.items.add(item);
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException
		{
			if (localName.equalsIgnoreCase("segment")) {
				mCurrentSegment = null;
			}
		}
	}
}
