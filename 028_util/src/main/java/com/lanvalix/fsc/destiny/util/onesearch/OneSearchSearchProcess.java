package com.lanvalix.fsc.destiny.util.onesearch;

import com.lanvalix.fsc.destiny.util.BaseException;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A OneSearch search: reads the results the OneSearch server answers, one RESULTSET a database
 * under a RESULTSETS root (the form OneSearchSearchResultElement.toXML writes).
 */
public class OneSearchSearchProcess {

    /** Whether this is a new search, and its terms (the search itself is sent by the OneSearch server's callers). */
    private final boolean newSearch;
    private final OneSearchSearchProcessParams params;
    private final List<OneSearchSearchResultElement> oneSearchResultList = new ArrayList<OneSearchSearchResultElement>();

    public OneSearchSearchProcess(boolean newSearch, OneSearchSearchProcessParams params) {
        this.newSearch = newSearch;
        this.params = params;
    }

    /** @return the databases' results read so far. */
    public List<OneSearchSearchResultElement> getOneSearchResultList() {
        return oneSearchResultList;
    }

    /** Adds the result sets of the XML to the results. */
    public void parseSearchResultsFromString(Reader xml) throws BaseException {
        try {
            // The answer's DTD and external entities are not loaded, and its entity expansion is limited.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Element root = factory.newDocumentBuilder().parse(new InputSource(xml))
                .getDocumentElement();
            for (Element set : children(root, "RESULTSET")) {
                OneSearchSearchResultElement r = new OneSearchSearchResultElement();
                r.setBeginningRecord(text(set, "BEGINNINGRECORD"));
                r.setBlurbage(text(set, "BLURBAGE"));
                r.setDataSource(text(set, "DATASOURCE"));
                r.setDiagnosticMessage(text(set, "DIAGNOSTICMESSAGE"));
                r.setEndingRecord(text(set, "ENDINGRECORD"));
                r.setErrorMessage(text(set, "ERRORMESSAGE"));
                r.setImageSource(text(set, "IMAGESOURCE"));
                r.setJavaScript(text(set, "JAVASCRIPT"));
                r.setLinkHref(text(set, "LINKHREF"));
                r.setLinkName(text(set, "LINKNAME"));
                r.setNoRecords(text(set, "NORECORDS"));
                r.setSearchString(text(set, "SEARCHSTRING"));
                r.setSubscription(text(set, "SUBSCRIPTION"));
                r.setTotalRecords(text(set, "TOTALRECORDS"));
                r.setTranslatorName(text(set, "TRANSLATORNAME"));
                r.setWarningMessage(text(set, "WARNINGMESSAGE"));
                for (Element e : children(set, "NEXTPAGE")) {
                    OneSearchSearchNextPageElement n = new OneSearchSearchNextPageElement();
                    n.setLinkHref(text(e, "LINKHREF"));
                    n.setLinkName(text(e, "LINKNAME"));
                    r.addOneSearchNextPageElement(n);
                }
                for (Element e : children(set, "OTHERLINK")) {
                    OneSearchSearchOtherLinkElement o = new OneSearchSearchOtherLinkElement();
                    o.setLinkHref(text(e, "LINKHREF"));
                    o.setLinkName(text(e, "LINKNAME"));
                    o.setLinkDescription(text(e, "LINKDESCRIPTION"));
                    r.addOneSearchOtherLinkElement(o);
                }
                for (Element e : children(set, "REMAP")) {
                    OneSearchSearchResultRemapElement m = new OneSearchSearchResultRemapElement();
                    m.setBefore(text(e, "BEFORE"));
                    m.setAfter(text(e, "AFTER"));
                    r.addOneSearchRemapElement(m);
                }
                for (Element e : children(set, "RESULT")) {
                    OneSearchSearchResultEntryElement entry = new OneSearchSearchResultEntryElement();
                    entry.setTitle(text(e, "TITLE"));
                    entry.setAuthor(text(e, "AUTHOR"));
                    entry.setDescription(text(e, "DESCRIPTION"));
                    entry.setLinkHref(text(e, "LINKHREF"));
                    entry.setRecordNumber(text(e, "RECORDNUMBER"));
                    for (String detail : OneSearchSearchResultEntryElement.DETAIL_TAGS) {
                        entry.setDetail(detail, text(e, detail));
                    }
                    r.addOneSearchResultPageElement(entry);
                }
                oneSearchResultList.add(r);
            }
        } catch (Exception ex) {
            throw new BaseException("Failed to read the OneSearch results", ex);
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** @return the text of the child element, null when there is none. */
    private static String text(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0).getTextContent();
    }
}
