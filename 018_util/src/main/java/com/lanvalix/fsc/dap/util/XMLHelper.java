package com.lanvalix.fsc.dap.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLHelper {

	/**
	 * Parses XML content and returns an XML document
	 * 
	 * @param xmlString
	 * @return
	 * @throws Exception
	 */
	static public Document getDocument(String xmlString) throws Exception {

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// Do not resolve external entities
		documentBuilderFactory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);

		DocumentBuilder documentBuilder = documentBuilderFactory
				.newDocumentBuilder();

		// The string is read as characters, so any encoding named in its declaration is not used
		// for decoding.
		InputSource inputSource = new InputSource(new StringReader(xmlString));

		return documentBuilder.parse(inputSource);
	}

	/**
	 * Creates a new XML document
	 * 
	 * @return
	 * @throws Exception
	 */
	static public Document newDocument() throws Exception {
		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
		return docBuilder.newDocument();
	}

	/**
	 * Finds the child node which has name tagName and then returns the text
	 * value of this node.
	 * 
	 * @param parentDoc
	 * @param tagName
	 * @return
	 */
	static public String getXMLElementValue(Element parentDoc, String tagName)
			throws Exception {
		String result = null;
		// getElementsByTagName searches all descendants in document order, not just direct
		// children.
		Element element = getFirstXMLElementByTagName(parentDoc, tagName);
		if (element != null) {
			// Only the first child node is read. If it is an element the result is null, and text
			// split by a comment or CDATA section returns only its first part.
			Node child = element.getFirstChild();
			if (child != null) {
				result = child.getNodeValue();
			}
		}
		return result;
	}

	/**
	 * Returns the first child Node which has a name equal to tagName
	 * 
	 * @param parentDoc
	 * @param tagName
	 * @return
	 * @throws Exception
	 */
	static public Element getFirstXMLElementByTagName(Element parentDoc,
			String tagName) throws Exception {
		NodeList nodeList = parentDoc.getElementsByTagName(tagName);
		// item(0) returns null when nothing matches, and tagName "*" matches every element.
		return (Element) nodeList.item(0);
	}

	/**
	 * Adds new element to the DOM structure
	 * 
	 * @param doc
	 * @param name
	 * @return
	 */
	static public Element addElement(Document doc, Element parent, String name)
			throws Exception {
		Element element = doc.createElement(name);
		parent.appendChild(element);
		return element;
	}

	/**
	 * Adds a top level element to the DOM structure
	 * 
	 * @param doc
	 * @param name
	 * @return
	 * @throws Exception
	 */
	static public Element addElement(Document doc, String name)
			throws Exception {
		Element element = doc.createElement(name);
		// A Document holds one document element, so calling this a second time on the same
		// document throws DOMException.
		doc.appendChild(element);
		return element;
	}

	/**
	 * Converts a Document into xml
	 * 
	 * @param doc
	 * @return
	 * @throws Exception
	 */
	static public String getXML(Document doc) throws Exception {
		StringWriter stringOut = new StringWriter();
		writeXML(doc, stringOut);
		return (stringOut.toString());
	}

	/**
	 * Writes out the specified XML document
	 * 
	 * @param doc
	 * @param writer
	 * @throws Exception
	 */
	static public void writeXML(Document doc, Writer writer) throws Exception {
		TransformerFactory transfac = TransformerFactory.newInstance();
		Transformer trans = transfac.newTransformer();
		// Output has no XML declaration.
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

		trans.setOutputProperty(OutputKeys.INDENT, "yes");

		// create string from xml tree
		StreamResult result = new StreamResult(writer);
		DOMSource source = new DOMSource(doc);

		trans.transform(source, result);
	}

}
