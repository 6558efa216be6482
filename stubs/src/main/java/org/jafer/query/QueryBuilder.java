/*
 * Stand-in for org.jafer.query.QueryBuilder of the JAFER Z39.50 toolkit (not on Maven Central):
 * builds XML queries (the form XMLRPNQuery reads) and checks queries against that form.
 */
package org.jafer.query;

import org.jafer.util.xml.DOMFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class QueryBuilder {
    public QueryBuilder() {
    }

    /** The search profile (e.g. the Bath profile's id) names no rules this stand-in applies. */
    public QueryBuilder(String profile) {
    }

    /** A one-term query: the Bib-1 use attribute and the term. */
    public Node getNode(int useAttribute, String term) {
        Document doc = DOMFactory.newDocument();
        Element cm = doc.createElement("constraintModel");
        Element use = doc.createElement("semantic");
        use.appendChild(doc.createTextNode(String.valueOf(useAttribute)));
        cm.appendChild(use);
        Element model = doc.createElement("model");
        model.appendChild(doc.createTextNode(term));
        cm.appendChild(model);
        doc.appendChild(cm);
        return cm;
    }

    /**
     * Checks the query (it must convert to RPN) and returns a copy of it in a new document.
     */
    public Node parse(Node query) throws QueryException {
        new XMLRPNQuery().getQuery(query);
        Document doc = DOMFactory.newDocument();
        Node copy = doc.importNode(query, true);
        doc.appendChild(copy);
        return copy;
    }

    /** This builder never adds placeholder nodes to a query. */
    public boolean isDummyNodePresent() {
        return false;
    }
}
