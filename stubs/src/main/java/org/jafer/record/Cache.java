/*
 * Stand-in for org.jafer.record.Cache of the JAFER Z39.50 toolkit (not on Maven Central): keeps the most recently received records by record
 * number, up to a size.
 */
package org.jafer.record;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jafer.util.JaferException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Cache {
    private final RecordFactory factory;
    private final Map records;

    public Cache(RecordFactory factory, final int size) {
        this.factory = factory;
        this.records = new LinkedHashMap(16, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > size;
            }
        };
    }

    public synchronized void put(Integer recordNumber, DataObject data) {
        records.put(recordNumber, data);
    }

    public synchronized boolean contains(Integer recordNumber) {
        return records.containsKey(recordNumber);
    }

    public synchronized DataObject getDataObject(Integer recordNumber) throws JaferException {
        DataObject data = (DataObject) records.get(recordNumber);
        if (data == null) {
            throw new JaferException("Record " + recordNumber + " is not in the cache");
        }
        return data;
    }

    public Node getXML(Document document, String schema, Integer recordNumber) throws JaferException {
        return factory.getXML(getDataObject(recordNumber), document, schema);
    }
}
