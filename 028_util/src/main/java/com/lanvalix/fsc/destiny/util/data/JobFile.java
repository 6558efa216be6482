package com.lanvalix.fsc.destiny.util.data;

import com.lanvalix.fsc.destiny.util.BaseException;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An output file of a job: the file's name, the name the user gave it and its kind. A job keeps
 * its list as XML in one column (toXML / fromXML).
 */
public class JobFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String LIST_ELEMENT = "jobFiles";
    private static final String FILE_ELEMENT = "jobFile";

    private final String fileName;
    private final String userDefinedName;
    private final int fileType;

    public JobFile(String fileName) {
        this(fileName, null, 0);
    }

    public JobFile(String fileName, String userDefinedName) {
        this(fileName, userDefinedName, 0);
    }

    public JobFile(String fileName, String userDefinedName, int fileType) {
        this.fileName = fileName;
        this.userDefinedName = userDefinedName;
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUserDefinedName() {
        return userDefinedName;
    }

    public int getFileType() {
        return fileType;
    }

    /** @return the files as the XML text a job stores. */
    public static String toXML(JobFile[] files) throws BaseException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element list = doc.createElement(LIST_ELEMENT);
            doc.appendChild(list);
            for (JobFile file : files) {
                Element e = doc.createElement(FILE_ELEMENT);
                if (file.fileName != null) {
                    e.setAttribute("fileName", file.fileName);
                }
                if (file.userDefinedName != null) {
                    e.setAttribute("userDefinedName", file.userDefinedName);
                }
                e.setAttribute("fileType", String.valueOf(file.fileType));
                list.appendChild(e);
            }
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception ex) {
            throw new BaseException("Failed to write the job files as XML", ex);
        }
    }

    /** @return the files of XML written by toXML. */
    public static JobFile[] fromXML(String xml) throws BaseException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
            NodeList nodes = doc.getElementsByTagName(FILE_ELEMENT);
            JobFile[] files = new JobFile[nodes.getLength()];
            for (int i = 0; i < files.length; i++) {
                Element e = (Element) nodes.item(i);
                files[i] = new JobFile(e.hasAttribute("fileName") ? e.getAttribute("fileName") : null,
                                       e.hasAttribute("userDefinedName") ? e.getAttribute("userDefinedName") : null,
                                       Integer.parseInt(e.getAttribute("fileType")));
            }
            return files;
        } catch (Exception ex) {
            throw new BaseException("Failed to read the job files of " + xml, ex);
        }
    }

    @Override
    public String toString() {
        return fileName + (userDefinedName == null ? "" : " (" + userDefinedName + ")");
    }
}
