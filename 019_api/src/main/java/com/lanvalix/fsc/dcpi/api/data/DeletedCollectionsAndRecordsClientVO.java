/*
 * Carries the result of a deletion: the collection VOs that were removed and a count of removed
 * records, marked as a JAXB root element and serializable for transfer. The no-argument
 * constructor keeps an empty list, and the two-argument one replaces it.
 */
package com.lanvalix.fsc.dcpi.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * VO holding the collections that were deleted together with the number of deleted records.
 *
 */
@XmlRootElement
public class DeletedCollectionsAndRecordsClientVO implements Serializable {

   private static final long serialVersionUID = 1L;

   private List<MemberCollectionClientVO> deletedCollections = new ArrayList<MemberCollectionClientVO>();

   private int deletedRecords;

   public DeletedCollectionsAndRecordsClientVO() {

   }

   /**
    * Stores the caller's list reference as is, so later changes to that list show through
    * getDeletedCollections, and passing null leaves the field null.
    */
   public DeletedCollectionsAndRecordsClientVO(List<MemberCollectionClientVO> deletedCollections, int deletedRecords) {
      this();
      this.deletedCollections = deletedCollections;
      this.deletedRecords = deletedRecords;
   }

   public List<MemberCollectionClientVO> getDeletedCollections() {
      return deletedCollections;
   }

   public void setDeletedCollections(List<MemberCollectionClientVO> deletedCollections) {
      this.deletedCollections = deletedCollections;
   }

   public int getDeletedRecords() {
      return deletedRecords;
   }

   public void setDeletedRecords(int deletedRecords) {
      this.deletedRecords = deletedRecords;
   }

}
