package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A wrapper object for the List of {@link JobVO} items returned in a search.
 * This serves as a wrapper of sorts around the fact that a repeatable XML element can not occur
 * at the root level.
 */
@StripInvalidXml
@XmlRootElement(name="JobCollection")
@XmlAccessorType(XmlAccessType.FIELD)
public class JobCollectionVO implements Serializable {

   private static final long serialVersionUID = 1L;

   /**
    * With FIELD access, JAXB reads and writes these fields directly and does not call the getters
    * or setters below.
    */
   @XmlElement(name="metadata")
   private QueryMetadataVO queryMetadata;

   /**
    * Written as one jobs element holding a job element per entry. The list starts empty, so
    * getJobs returns null only after setJobs(null).
    */
   @XmlElementWrapper(name="jobs")
   @XmlElement(name="job")
   private List<JobVO> jobs = new ArrayList<JobVO>();
   
   /**
    * @return the jobs
    */
   public List<JobVO> getJobs() {
      return jobs;
   }

   /**
    * @param jobs the jobs to set
    */
   public void setJobs(List<JobVO> jobs) {
      // Keeps the caller's list itself, not a copy.
      this.jobs = jobs;
   }

   /**
    * @return the queryMetadata
    */
   public QueryMetadataVO getQueryMetadata() {
      return queryMetadata;
   }

   /**
    * @param queryMetadata the queryMetadata to set
    */
   public void setQueryMetadata(QueryMetadataVO queryMetadata) {
      this.queryMetadata = queryMetadata;
   }

   @Override
   public String toString() {
      return "JobCollectionVO [queryMetadata=" + queryMetadata + ", jobs="
            + jobs + "]";
   }

}
