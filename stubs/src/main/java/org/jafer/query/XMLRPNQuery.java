/*
 * Stand-in for org.jafer.query.XMLRPNQuery of the JAFER Z39.50 toolkit (not on Maven Central):
 * converts a Z39.50 type-1 (RPN) query to its XML form and back. The XML form:
 *   <constraintModel><semantic>1003</semantic><relation>3</relation>...<model>term</model></constraintModel>
 * with one element per Bib-1 attribute (types 1-6: semantic, relation, position, structure,
 * truncation, completion), and <and>A B</and>, <or>A B</or>, <and>A <not>B</not></and> (and-not).
 */
package org.jafer.query;

import asn1.ASN1Integer;
import asn1.ASN1Null;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1OctetString;

import java.util.ArrayList;
import java.util.List;

import org.jafer.util.xml.DOMFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import z3950.v3.AttributeElement;
import z3950.v3.AttributeElement_attributeValue;
import z3950.v3.AttributeList;
import z3950.v3.AttributeSetId;
import z3950.v3.AttributesPlusTerm;
import z3950.v3.Operand;
import z3950.v3.Operator;
import z3950.v3.Operator_op;
import z3950.v3.RPNQuery;
import z3950.v3.RPNStructure;
import z3950.v3.RPNStructure_rpnRpnOp;
import z3950.v3.Term;

public class XMLRPNQuery {
    static final String[] ATTRIBUTES = {"semantic", "relation", "position", "structure", "truncation", "completion"};
    static final int[] BIB1 = {1, 2, 840, 10003, 3, 1};

    /** The query's XML form, as the root element of a new document. */
    public Node getXMLQuery(RPNQuery query) throws QueryException {
        Document doc = DOMFactory.newDocument();
        Element root = toXML(doc, query.s_rpn);
        doc.appendChild(root);
        return root;
    }

    private Element toXML(Document doc, RPNStructure rpn) throws QueryException {
        if (rpn.c_rpnRpnOp != null) {
            Operator_op op = rpn.c_rpnRpnOp.s_op.value;
            Element e = doc.createElement(op.c_or != null ? "or" : "and");
            e.appendChild(toXML(doc, rpn.c_rpnRpnOp.s_rpn1));
            Element second = toXML(doc, rpn.c_rpnRpnOp.s_rpn2);
            if (op.c_and_not != null) {
                Element not = doc.createElement("not");
                not.appendChild(second);
                second = not;
            } else if (op.c_and == null && op.c_or == null) {
                throw new QueryException("Unsupported operator");
            }
            e.appendChild(second);
            return e;
        }
        if (rpn.c_op == null || rpn.c_op.c_attrTerm == null) {
            throw new QueryException("Only attribute-plus-term operands are supported");
        }
        AttributesPlusTerm apt = rpn.c_op.c_attrTerm;
        Element cm = doc.createElement("constraintModel");
        AttributeElement[] attrs = apt.s_attributes.value;
        for (int i = 0; attrs != null && i < attrs.length; i++) {
            int type = attrs[i].s_attributeType.get();
            if (type < 1 || type > ATTRIBUTES.length || attrs[i].s_attributeValue.c_numeric == null) {
                throw new QueryException("Unsupported attribute type " + type);
            }
            Element a = doc.createElement(ATTRIBUTES[type - 1]);
            a.appendChild(doc.createTextNode(String.valueOf(attrs[i].s_attributeValue.c_numeric.get())));
            cm.appendChild(a);
        }
        String term;
        if (apt.s_term.c_general != null) {
            term = apt.s_term.c_general.get();
        } else if (apt.s_term.c_characterString != null) {
            term = apt.s_term.c_characterString.value.get();
        } else if (apt.s_term.c_numeric != null) {
            term = String.valueOf(apt.s_term.c_numeric.get());
        } else {
            throw new QueryException("Unsupported term type");
        }
        Element model = doc.createElement("model");
        model.appendChild(doc.createTextNode(term));
        cm.appendChild(model);
        return cm;
    }

    /** The RPN (Bib-1) query for an XML query. */
    public RPNQuery getQuery(Node xml) throws QueryException {
        RPNQuery q = new RPNQuery();
        q.s_attributeSet = new AttributeSetId();
        q.s_attributeSet.value = new ASN1ObjectIdentifier(BIB1);
        q.s_rpn = toRPN(xml);
        return q;
    }

    private static List children(Node n) {
        List list = new ArrayList();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                list.add(c);
            }
        }
        return list;
    }

    private RPNStructure toRPN(Node n) throws QueryException {
        String name = n.getNodeName();
        RPNStructure rpn = new RPNStructure();
        if (name.equals("and") || name.equals("or")) {
            List c = children(n);
            if (c.size() != 2) {
                throw new QueryException("<" + name + "> needs two operands");
            }
            Node second = (Node) c.get(1);
            rpn.c_rpnRpnOp = new RPNStructure_rpnRpnOp();
            rpn.c_rpnRpnOp.s_op = new Operator();
            rpn.c_rpnRpnOp.s_op.value = new Operator_op();
            if (name.equals("or")) {
                rpn.c_rpnRpnOp.s_op.value.c_or = new ASN1Null();
            } else if (second.getNodeName().equals("not")) {
                rpn.c_rpnRpnOp.s_op.value.c_and_not = new ASN1Null();
                List nc = children(second);
                if (nc.size() != 1) {
                    throw new QueryException("<not> needs one operand");
                }
                second = (Node) nc.get(0);
            } else {
                rpn.c_rpnRpnOp.s_op.value.c_and = new ASN1Null();
            }
            rpn.c_rpnRpnOp.s_rpn1 = toRPN((Node) c.get(0));
            rpn.c_rpnRpnOp.s_rpn2 = toRPN(second);
            return rpn;
        }
        if (!name.equals("constraintModel")) {
            throw new QueryException("Unsupported query element <" + name + ">");
        }
        List attrs = new ArrayList();
        String term = null;
        for (java.util.Iterator it = children(n).iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            if (e.getNodeName().equals("model")) {
                term = e.getTextContent();
                continue;
            }
            int type = java.util.Arrays.asList(ATTRIBUTES).indexOf(e.getNodeName()) + 1;
            if (type == 0) {
                throw new QueryException("Unsupported constraint <" + e.getNodeName() + ">");
            }
            AttributeElement a = new AttributeElement();
            a.s_attributeType = new ASN1Integer(type);
            a.s_attributeValue = new AttributeElement_attributeValue();
            try {
                a.s_attributeValue.c_numeric = new ASN1Integer(Integer.parseInt(e.getTextContent().trim()));
            } catch (NumberFormatException nfe) {
                throw new QueryException("Attribute <" + e.getNodeName() + "> is not a number");
            }
            attrs.add(a);
        }
        if (term == null) {
            throw new QueryException("<constraintModel> without <model>");
        }
        rpn.c_op = new Operand();
        rpn.c_op.c_attrTerm = new AttributesPlusTerm();
        rpn.c_op.c_attrTerm.s_attributes = new AttributeList();
        rpn.c_op.c_attrTerm.s_attributes.value = (AttributeElement[]) attrs.toArray(new AttributeElement[attrs.size()]);
        rpn.c_op.c_attrTerm.s_term = new Term();
        rpn.c_op.c_attrTerm.s_term.c_general = new ASN1OctetString(term);
        return rpn;
    }
}
