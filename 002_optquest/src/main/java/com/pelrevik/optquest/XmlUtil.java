/*
 * Wraps a DOM parse of an XML string or file and offers lookups by tag name anywhere under the
 * root element. Parsing runs with external entities and external DTD loading turned off. A parse
 * failure is printed and swallowed, which leaves the root null, so later lookups throw. A stateful
 * cursor walks the elements in a fixed order of calls: selectElements picks a tag list,
 * selectElement a row, getChildCount loads that row's children and selectChild picks one of them.
 */
package com.pelrevik.optquest;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class XmlUtil {
	
	/**
	 * Leaves every field null, so loadFile must run before any lookup.
	 */
	XmlUtil () {
		
	}
	
	XmlUtil (String xmlStr) {
		try {
			documentBuilderFactory  = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.parse(new InputSource(new StringReader(xmlStr)));
			rootElement = document.getDocumentElement ();
		} catch (SAXException e) {
			// A SAXException may wrap an underlying cause; when one is present, that cause is
			// printed instead.
			Exception e2 = e;
			if (e.getException () != null)
				e2 = e.getException ();
			e2.printStackTrace(); 
		} catch (ParserConfigurationException e) {
			e.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace(); 
		}
	}

	void loadFile (String fileName) {
		try {
			documentBuilderFactory  = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// Replaces the document already held, but the cursor fields are not reset and still
			// point into the old tree.
			document = documentBuilder.parse(new File(fileName));

			rootElement = document.getDocumentElement ();
		} catch (SAXException e) {
			Exception e2 = e;
			if (e.getException () != null)
				e2 = e.getException ();
			e2.printStackTrace(); 
		} catch (ParserConfigurationException e) {
			e.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace(); 
		}
	}

	int countElements (String tag) {
		// getElementsByTagName searches all descendants in document order, not only direct
		// children.
		NodeList list = rootElement.getElementsByTagName (tag);
		if (list == null)
			return 0;
		return list.getLength ();
	}
	
	String getElementText (String tag) {
		NodeList list = rootElement.getElementsByTagName (tag);
		if (list == null)
			return null;
		// A missing tag gives null rather than an exception, and only the first match is read.
		if (list.getLength () == 0)
			return null;
		Node selected = list.item (0);
		if (selected == null)
			return null;
		// getTextContent joins the text of all descendants, so any nested markup is flattened.
		return selected.getTextContent ();
	}

	String getElementTextAt (String tag, int index) {
		// Precondition: index must be below countElements(tag); otherwise item returns null and
		// this call throws NullPointerException.
		return rootElement.getElementsByTagName (tag).item (index).getTextContent ();
	}

	String getAttributeValue (String tagName, String attributeName) {
		NodeList list = rootElement.getElementsByTagName (tagName);
		if (list == null)
			return null;
		if (list.getLength () == 0)
			return null;
		Node selected = list.item (0);
		if (selected == null)
			return null;
		NamedNodeMap attributes = selected.getAttributes ();
		if (attributes == null)
			return null;
		// Only the first element with the tag is consulted, and a missing attribute yields null.
		Node value = attributes.getNamedItem (attributeName);
		if (value == null)
			return null;
		return value.getTextContent ();
	}

	private DocumentBuilderFactory documentBuilderFactory;
	private DocumentBuilder documentBuilder;
	private Document document;
	private Element rootElement;
	
	// A list of elements 
	private NodeList elementList;
	
	void selectElements (String tag) {
		elementList = rootElement.getElementsByTagName (tag);
	}
	
	int getSelectedCount () {
		// Zero until selectElements has been called.
		if (elementList == null)
			return 0;
		return elementList.getLength ();
	}

	/** An individual element */
	private Node currentElement;
	
	void selectElement (int row) {
		currentElement = elementList.item (row);
	}
	
	private NodeList childList;
	int getChildCount () {
		// Child nodes include text and comment nodes, such as whitespace between tags, so the
		// count can exceed the number of child elements.
		childList = currentElement.getChildNodes();
		return childList.getLength ();
	}
	
	private Node currentChild;
	
	void selectChild (int col) {
		// Reads the list loaded by the latest getChildCount, so that call must follow each
		// selectElement.
		currentChild = childList.item (col);
	}
	
	String getChildName () {
		return currentChild.getNodeName ();
	}
	
	String getChildText () {
		return currentChild.getTextContent ();
	}

	/**
	 * Ampersands and angle brackets are replaced, as in "a<b" becoming "a&lt;b". Quotes pass
	 * through unchanged.
	 */
	static String escapeXml (String document) {
		// The ampersand is replaced first, so the ampersands added by the later replacements are
		// not escaped again.
		String escaped = document.replaceAll ("&", "&amp;");
		escaped = escaped.replaceAll ("\\<", "&lt;");
		escaped = escaped.replaceAll ("\\>", "&gt;");
		return escaped;
	}

}
