/*
 * Applies XSLT stylesheets to XML through the JAXP API with Xalan and Xerces. Every transform
 * overload ends in transform(Document, String, Writer), which takes a compiled stylesheet from a
 * static cache keyed by stylesheet path. It attaches a trace listener when the transformer is
 * Xalan's own and writes the result to the writer. Cached entries recompile when the stylesheet
 * file's timestamp changes. On failure, the last recorded stylesheet and source positions are
 * folded into the thrown SAXException.
 */
package com.lanvalix.fsc.datautil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.trace.GenerateEvent;
import org.apache.xalan.trace.SelectionEvent;
import org.apache.xalan.trace.TraceListener;
import org.apache.xalan.trace.TraceManager;
import org.apache.xalan.trace.TracerEvent;
import org.apache.xalan.transformer.TransformerImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <p>Title: XML XSLT facilities.<p>
 * <p>Description:</p>
 * Provides an efficient mechanism for XML transformation using a Trax
 * (i.e., Xalan) XSLT transformer.
 */

public class XSLT {
  private static ResourceBundle res = ResourceBundle.getBundle("com.lanvalix.fsc.datautil.Res");
  /**
   * Shared by all XSLT instances, so a stylesheet path is compiled once per timestamp change for
   * the whole process; no code here removes entries.
   */
  private static Map xslMap = new HashMap();

  /**
   * Keeps only the latest selection event and the children of the latest traced source node, so
   * after a failure they point at the last stylesheet instruction and source node reached.
   */
  private class Tracer implements TraceListener {
    protected NodeList lastXML = null;
    protected SelectionEvent lastSelectionEvent = null;

    public void generated(GenerateEvent ev) {}

    public void selected(SelectionEvent ev) {
      lastSelectionEvent = ev;
    }

    public void trace (TracerEvent ev) {
      lastXML = ev.m_sourceNode.getChildNodes();
    }

    /**
     * Builds the report from whatever was recorded: first the stylesheet node's line, column, name
     * and XPath pattern, then one name: value line per child of the source node, using the text of
     * its first child or "null". A section is left out if nothing was recorded for it.
     */
    public String dumpLastNodeInfo() {
      StringBuffer sb = new StringBuffer();
      if (lastSelectionEvent != null) {
        sb.append("------ XSL data ------\r\n");
        sb.append("row: " + lastSelectionEvent.m_styleNode.getLineNumber()+"\r\n");
        sb.append("col: " + lastSelectionEvent.m_styleNode.getColumnNumber()+"\r\n");
        sb.append("txt: " + lastSelectionEvent.m_styleNode.getNodeName()+" "+
            lastSelectionEvent.m_xpath.getPatternString()+"\r\n");
      }
      if (lastXML != null) {
        sb.append("------ XML data ------\r\n");
        for (int i=0; i<lastXML.getLength(); i++) {
          Node n = lastXML.item(i);
          Node n1 = n.getFirstChild();
          if (i == 0) {
            sb.append("Element: "+ n.getParentNode().getLocalName() + "\r\n");
          }
          String str = (n1 == null) ? "null" : n1.getNodeValue();
          sb.append(n.getLocalName()+": ");
          sb.append(str+"\r\n");
        }
        sb.append("----------------------\r\n");
      }

      return sb.toString();
    }
  }

  /**
   * Wraps one compiled stylesheet and reloads it when the file's modification time differs from
   * the last one seen, checking the file at most once per CHECK_INTERVAL milliseconds.
   */
  private class Template {
    private final static int CHECK_INTERVAL = 1000;
    private File xslFile;
    private long lastModified = -1;
    private long nextCheck = -1;
    private Templates templates;

    /**
     * The string is treated as a file path; the constructor loads the stylesheet at once because
     * nextCheck starts below the clock value.
     */
    public Template(String xslUrl) {
      xslFile = new File(xslUrl);
      checkForUpdate();
    }

    private void checkForUpdate() {
      long now = System.currentTimeMillis();
      if (now > nextCheck) {
        long nowModified = xslFile.lastModified();
        // lastModified starts at -1, and File.lastModified returns 0 for a missing file, so the
        // first check loads. For example, a stylesheet edited 300 ms after a check is picked up by
        // the first get() after that check's 1000 ms window ends.
        if (nowModified != lastModified) load();
        nextCheck = now + CHECK_INTERVAL;
        lastModified = nowModified;
      }
    }

    public Templates get() {
      checkForUpdate();
      return templates;
    }

    /**
     * A compile error leaves templates null, which makes transform write nothing instead of
     * throwing.
     */
    private void load() {
      try {
        TransformerFactory factory = TransformerFactory.newInstance();
        templates = factory.newTemplates(new StreamSource(xslFile));
      }
      catch (TransformerConfigurationException tce) {
        templates= null;
        tce.printStackTrace();
      }
    }
  }

  public static String dumpXML(Document doc) {
    return dumpXML(doc.getDocumentElement());
  }

  /**
   * Serialization errors are swallowed, so the result may be empty or partial.
   */
  public static String dumpXML(Element element) {
    Writer out = new StringWriter(512);
    try {
      XMLSerializer ser = new XMLSerializer(out, null);
      ser.serialize(element);
    }
    catch (Throwable t) {}

    return out.toString();
  }

  public static Document parseXML(String xmlUrl) throws IOException, MalformedURLException, SAXException {
    DOMParser parser = new DOMParser();
    // Do not resolve external entities
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    // The argument is a system identifier, so it may be a file path or a URL.
    parser.parse(xmlUrl);

    return parser.getDocument();
  }

  public String transform(String xmlUrl, String xslUrl) throws IOException, MalformedURLException, SAXException {
    Document document = parseXML(xmlUrl);
    Writer out = new StringWriter(512);

    transform(document, xslUrl, out);

    return out.toString();
  }

  public String transform(Document document, String xslUrl) throws IOException, MalformedURLException, SAXException {
    Writer out = new StringWriter(512);

    transform(document, xslUrl, out);

    return out.toString();
  }

  /**
   * Transforms xmlUrl to a file using the xslUrl XSL stylesheet.<p>
   *
   * @param xmlUrl      the XML url to transform
   * @param xslUrl      the XSLT stylesheet url to use
   * @param xmlOut      the output xml file
   * <br>throws IOException when an IO error occurs
   * <br>throws MalformedURLException when an URL error occurs
   * <br>throws SAXException when an XML parsing error occurs
   */
  public void transform(String xmlUrl, String xslUrl, String xmlOut) throws IOException, MalformedURLException, SAXException {
    // The output file is created before parsing starts, and the writer is closed once the
    // transform returns.
    FileOutputStream fos = new FileOutputStream(xmlOut);
    // Write UTF8
    OutputStreamWriter writer = new OutputStreamWriter(fos,"UTF8");
    transform(xmlUrl, xslUrl, (Writer)writer);
    writer.close();
  }

  /**
   * Transforms xmlUrl to a writer using the xslUrl XSL stylesheet.<p>
   *
   * @param xmlUrl      the XML url to transform
   * @param xslUrl      the XSLT stylesheet url to use
   * @param writer      the output writer
   * <br>throws IOException when an IO error occurs
   * <br>throws MalformedURLException when an URL error occurs
   * <br>throws SAXException when an XML parsing error occurs
   */
  public void transform(String xmlUrl, String xslUrl, Writer writer) throws IOException, MalformedURLException, SAXException {
    Document document = parseXML(xmlUrl);

    transform(document, xslUrl, writer);
  }

  public void transform(Document document, String xslUrl, Writer writer) throws IOException, MalformedURLException, SAXException {
    // The first use of a path creates and caches its Template; later calls reuse it, and get() may
    // reload it if the file has changed.
    Template template = (Template)xslMap.get(xslUrl);
    if (template == null) {
      template = new Template(xslUrl);
      xslMap.put(xslUrl, template);
    }

    Templates xsl = template.get();
    Tracer tracer = new Tracer();
    try {
      if (xsl != null) {
        Transformer transformer = xsl.newTransformer();
        // Only Xalan's own transformer exposes a TraceManager. Any other implementation runs
        // without tracing, so its error reports carry no node details.
        if (transformer instanceof TransformerImpl) {
          TransformerImpl transformerImpl = (TransformerImpl)transformer;
          TraceManager tMgr = transformerImpl.getTraceManager();
          tMgr.addTraceListener(tracer);
          transformer.transform(new DOMSource(document), new StreamResult(writer));
          tMgr.removeTraceListener(tracer);
        } else {
          transformer.transform(new DOMSource(document), new StreamResult(writer));
        }
      }
    }
    catch (TooManyListenersException tml) {
      // If the listener can't be registered, the message is printed and the method returns without
      // transforming.
      System.out.println(res.getString("ERROR_TRACE") + tml);
    }
    catch (Throwable t) {
      // Any other failure is rethrown as SAXException, carrying the message, the tracer's last
      // positions and the full stack trace as text.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      t.printStackTrace(new PrintStream(baos, true));
      throw new SAXException(t.getMessage() + "\r\n" +
                             tracer.dumpLastNodeInfo() + "\r\n" + baos.toString());
    }
    finally {
      // Flushed even on failure, so output written before an error reaches the writer's target.
      writer.flush();
    }
  }
}
