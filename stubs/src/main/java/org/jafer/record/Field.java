/*
 * Stand-in for org.jafer.record.Field of the JAFER Z39.50 toolkit (not on Maven Central): an XML record: the record's root element and the node of
 * its content.
 */
package org.jafer.record;

import org.w3c.dom.Node;

public class Field {
    private final Node root;

    /** current, the record's content node, is the root's first child wherever it is built. */
    public Field(Node root, Node current) {
        this.root = root;
    }

    public Node getRoot() {
        return root;
    }
}
