/*
 * Holds a batch of metadata records and the GUIDs that were requested but not found, with no JAXB
 * annotations of its own. The constructor creates both lists so addRecord and addRecordNotFound
 * can be called at once, while the setters store the caller's lists by reference. Equality and
 * hash combine both lists in order, and null equals only null.
 */
package com.lanvalix.fsc.dcpi.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MetaRecordsClientVO implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private List<MetaRecordClientVO> records;

    private List<String> recordsNotFound;
    
    public MetaRecordsClientVO() {
        records = new ArrayList<MetaRecordClientVO>();
        recordsNotFound = new ArrayList<String>();
    }
    
    public List<MetaRecordClientVO> getRecords() {
        return records;
    }
    
    public void setRecords(List<MetaRecordClientVO> records) {
        this.records = records;
    }
    
    /**
     * Performs no duplicate check, so a record added twice is kept twice.
     */
    public void addRecord(MetaRecordClientVO record) {
        this.records.add(record);
    }

    public List<String> getRecordsNotFound() {
        return recordsNotFound;
    }
    
    public void setRecordsNotFound(List<String> recordsNotFound) {
        this.recordsNotFound = recordsNotFound;
    }
    
    public void addRecordNotFound(String guid) {
        recordsNotFound.add(guid);
    }

    @Override
    public int hashCode() {
       final int prime = 31;
       int result = 1;
       // With two empty lists the result is 31*(31*1+1)+1 = 993, the same for any pair of empty
       // lists.
       result = prime * result + ((records == null) ? 0 : records.hashCode());
       result = prime * result + ((recordsNotFound == null) ? 0 : recordsNotFound.hashCode());
       return result;
    }

    @Override
    public boolean equals(Object obj) {
       if (this == obj)
          return true;
       if (obj == null)
          return false;
       if (getClass() != obj.getClass())
          return false;
       MetaRecordsClientVO other = (MetaRecordsClientVO) obj;
       if (records == null) {
          if (other.records != null)
             return false;
       } else if (!records.equals(other.records))
          return false;
       if (recordsNotFound == null) {
          if (other.recordsNotFound != null)
             return false;
       } else if (!recordsNotFound.equals(other.recordsNotFound))
          return false;
       return true;
    }
    
    

}
