/*
 * Stand-in for org.jafer.util.xml.XMLSerializer of the JAFER Z39.50 toolkit (not on Maven Central): writes a DOM node as XML text to a writer or a
 * file.
 */
package org.jafer.util.xml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jafer.util.JaferException;
import org.w3c.dom.Node;

public class XMLSerializer {

    /** Writes the node with an XML declaration; indent adds line breaks and indentation. */
    public static void out(Node node, boolean indent, Writer writer) throws JaferException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(node), new StreamResult(writer));
            writer.flush();
        } catch (TransformerException e) {
            throw new JaferException("Cannot serialize XML: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new JaferException("Cannot write XML: " + e.getMessage(), e);
        }
    }

    public static void out(Node node, boolean indent, String fileName) throws JaferException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8")) {
            out(node, indent, w);
        } catch (IOException e) {
            throw new JaferException("Cannot write " + fileName + ": " + e.getMessage(), e);
        }
    }
}
