/*
 * Stores a generated PDF report for a partial inventory as bytes and mirrors it to a file on disk.
 * After each persist and each load, persistToDisk writes reportFile under the district resources
 * path and records that path in the transient fileName; after a remove, postRemove deletes the
 * file if fileName is set. findByPartialID lists the reports of one partial inventory through
 * EJBHelper, ordered by ID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.Transient;

import org.apache.log4j.Logger;
import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(
                  name = "HibernateSequenceCache",
                  strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
                  parameters = {
                    @Parameter(
                                name = "seqName",
                                value = "sInventoryReportID")})
@NamedQueries(
              {
                @NamedQuery(
                             name = "InventoryReport.findByPartialID",
                             query = "FROM InventoryReport WHERE partialID = :partialID ORDER BY InventoryReportID")
              })
@Proxy(lazy = true)
public class InventoryReport extends ConsortiumEntity {

   private static final long serialVersionUID = 1L;
   private static Logger logCat = Logger.getLogger(InventoryReport.class);
   public static final String REPORT_DIRECTORY = "StateTextbookReport";

   @Id
   @GeneratedValue(
                   generator = "HibernateSequenceCache")
   private Long inventoryReportID;
   // ID of the partial inventory this report belongs to; findByPartialID queries on it.
   private Long partialID;
   private byte[] reportFile;
   
   // Not mapped; set by persistToDisk or setFileName, and it stays null after loading an entity
   // whose report bytes are null.
   @Transient
   private String fileName;

   @PostRemove
   private void postRemove() {
      // A null fileName means no file is known for this instance, so there is nothing to delete; a
      // failed delete is only logged, leaving the row removed and the file in place.
      if (this.getFileName() != null) {
         File file = new File(this.getFileName());
         if (file.exists() && !file.delete()) {
            logCat.error("File " + file.getAbsolutePath()
                         + " wasn't deleted");
         }
      }
   }

   @PostPersist
   @PostLoad
   private void persistToDisk() {
      
      // With no bytes nothing is written and fileName keeps its current value.
      if(this.getReportFile() != null) {

        String tempFileName = null;
        
         try {
            
            // getPK is already set here because the ID is generated at persist; for ID 42 the path
            // is the district resources path followed by
            // /StateTextbookReport/StateTextbookReport42.pdf.
            fileName = URLHelper.getDistrictResourcesPath() + "/"
               + REPORT_DIRECTORY + "/" + REPORT_DIRECTORY + this.getPK() + ".pdf";
            
            final File file = new File(fileName);
            file.setWritable(true);
            // Creates the report directory on first use so the write does not fail on a missing
            // parent.
            file.getParentFile().mkdirs();

            FileHelper.write(this.getReportFile(), file, false);
         }
         catch (IOException ex) {
            // fileName is cleared so postRemove will not try to delete a path that was not
            // written, and the path is kept in tempFileName only for the message;
            // CallbackException carries the failure out of the Hibernate callback.
            tempFileName = fileName;
            fileName = null;
            throw new CallbackException("Could not write file " + tempFileName, ex);
         }
      }
   }
   
   /**
    * Finds an InventoryReport object by its primary key.
    * 
    * @param primaryKey
    * @return
    * @throws FinderException
    */
   public static InventoryReport findByPrimaryKey(Long primaryKey)
      throws FinderException {
      return (InventoryReport) EJBHelper.findByPK(InventoryReport.class, primaryKey);
   }
   
   /**
    * Finds all InventoryReport objects linked to a specific partial inventory by its ID.
    * 
    * @param partialID
    * @return
    */
   public static Collection<InventoryReport> findByPartialID(Long partialID) {
      final HashMap<String, Object> vals = new HashMap<String, Object>(1);
      vals.put("partialID", partialID);
      return EJBHelper.findAll("InventoryReport.findByPartialID", vals);
   }

   public Long getInventoryReportID() {
      return inventoryReportID;
   }
   public void setInventoryReportID(Long inventoryReportID) {
      this.inventoryReportID = inventoryReportID;
   }
   
   public Long getPartialID() {
      return partialID;
   }

   public void setPartialID(Long partialID) {
      this.partialID = partialID;
   }

   @Override
   public Serializable getPK() {
      return getInventoryReportID();
   }

   public byte[] getReportFile() {
      return reportFile;
   }

   public void setReportFile(byte[] reportFile) {
      this.reportFile = reportFile;
   }

   /**
    * @return the fileName
    */
   public String getFileName() {
      return fileName;
   }

   /**
    * @param fileName the fileName to set
    */
   public void setFileName(String fileName) {
      this.fileName = fileName;
   }
   
   
}
