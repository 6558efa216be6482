/*
 * Stand-in for org.jafer.record.RecordFactory of the JAFER Z39.50 toolkit (not on Maven Central): turns a received record into its XML form.
 */
package org.jafer.record;

import org.jafer.conf.Config;
import org.jafer.util.JaferException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RecordFactory {

    /**
     * Returns a "record" element with the attributes syntax, schema and dbName around the record's
     * XML: MARC 21 records as MARC XML, diagnostics as a "diagnostic" element.
     */
    public Node getXML(DataObject data, Document document, String schema) throws JaferException {
        Element root = document.createElement("record");
        String syntax = Config.convertSyntax(data.getRecordSyntax());
        root.setAttribute("syntax", syntax);
        root.setAttribute("dbName", data.getDatabaseName());
        if (data.getDiagnostic() != null) {
            root.setAttribute("schema", "");
            Element diag = document.createElement("diagnostic");
            diag.setAttribute("condition", String.valueOf(data.getDiagnostic().getCondition()));
            diag.setAttribute("addInfo", data.getDiagnostic().getAddInfo());
            root.appendChild(diag);
        } else if (Config.isSyntaxEqual(data.getRecordSyntax(), Config.OID_MARC21)) {
            root.setAttribute("schema", schema);
            root.appendChild(new MARCRecord(data.getDatabaseName(), data.getDataBytes()).getXML(document));
        } else {
            throw new RecordException("Record syntax " + syntax + " is not supported");
        }
        return root;
    }
}
