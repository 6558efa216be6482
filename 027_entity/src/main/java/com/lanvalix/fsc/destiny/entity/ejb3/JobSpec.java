/*
 * A persistent job-spec record keyed by a sequence-generated ID, with static factory and finder
 * methods that build, query and list records by site, type and name. The named queries serve the
 * simple lookups. The sorted finders assemble native SQL in a QueryBuffer and append an ORDER BY
 * clause chosen by getSortBy. Every path reaches the database through EJBHelper. The name setter
 * keeps jobSpecName and jobSpecNameSortKey in step, so a name change also refreshes the sort key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * The ID comes from the HibernateSequenceCache generator reading sequence sJobSpecID.
 * dynamicUpdate makes Hibernate write only the changed columns on update.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
	parameters = @Parameter(name = "seqName", value= "sJobSpecID"))
@NamedQueries({
	// The two site-wide list queries order rows by the IsEmptyDatetime result descending, then
	// newest lastRunTime, then the name sort key.
	@NamedQuery(name = "JobSpec.findBySiteJobSpecTypeAndName",
		query = "FROM JobSpec WHERE SiteID = :siteID AND JobSpecType = :jobSpecType AND JobSpecName = :jobSpecName"),
	@NamedQuery(name = "JobSpec.findBySiteIDAndName",
		query = "FROM JobSpec WHERE SiteID = :siteID AND JobSpecName = :jobSpecName"),
	@NamedQuery(name = "JobSpec.findBySiteIDAndJobSpecType",
		query = "FROM JobSpec WHERE SiteID = :siteID AND jobSpecType = :jobSpecType ORDER BY CircCatAdmin.IsEmptyDatetime(lastRunTime) DESC, lastRunTime DESC, JobSpecNameSortKey"),
	@NamedQuery(name = "JobSpec.findBySiteIDAndJobSpecTypeIsNull",
		query = "FROM JobSpec WHERE SiteID = :siteID ORDER BY CircCatAdmin.IsEmptyDatetime(lastRunTime) DESC, lastRunTime DESC, JobSpecNameSortKey")
})
public class JobSpec extends ConsortiumEntity {
	private static DestinyLogger log = new DestinyLogger("JobSpecBean", JobSpec.class);

	// Builds the entity, persists it through EJBHelper.create and returns the persisted instance,
	// not the local one. Any exception, including one from the audit call, is logged at debug
	// level and rethrown as a CreateException carrying the stack trace text.
	public static JobSpec create(Long siteID, int jobSpecType, String jobSpecName,
			Long jobID, Timestamp lastRunTime, String jobSpecParms,
			Long creatorUserID, Long shareToSiteTypeID, Long shareToSiteID) throws CreateException {
		JobSpec js = new JobSpec();
		try {
			js.setSiteID(siteID);
			js.setJobSpecType(jobSpecType);
			js.setJobSpecName(StringHelper.leftMost(jobSpecName, 128));
			// The check runs on the already truncated name. A blank name is replaced with "Unnamed
			// Report " plus the current millis, so a name always gets stored.
			if (StringHelper.isEmpty(js.jobSpecName)) {
				log.error("Job Spec came in with an empty name");
				js.setJobSpecName("Unnamed Report " + System.currentTimeMillis());
			}
			// setJobSpecName already set the sort key; this call sets it again from the same final
			// name, capped at 255.
			js.setJobSpecNameSortKey(StringHelper.makeSortKey(js.jobSpecName,255));
			js.setJobID(jobID);
			js.setCreatorUserID(creatorUserID);
			js.setLastRunTime(lastRunTime);
			js.setJobSpecParms(jobSpecParms);
			js.setShareToSiteID(shareToSiteID);
			js.setShareToSiteTypeID(shareToSiteTypeID);
			js = EJBHelper.create(js);

			// A user archive row is created only when a creator is given; system-created specs
			// skip auditing.
			if (creatorUserID != null) {
				AuditHelper ah = (AuditHelper) EJBFactory.lookup(AuditHelperBean.class);
				ah.createUserArchive(creatorUserID);
			}
			return js;
		} catch (Exception ex) {
			log.debug("Error adding JobSpec", ex);
			throw new CreateException("JobSpec.ejbCreate() -- " + StringHelper.stackTraceToString(ex));
		}
	}

	public static JobSpec findByPrimaryKey(Long jobSpecKey) throws FinderException {
		log.logEnter("findByPrimaryKey");
		return (JobSpec)EJBHelper.findByPK(JobSpec.class, jobSpecKey);
	}

	// findFirst returns only the first match, so duplicate names of the same type at a site yield
	// one arbitrary row.
	public static JobSpec findBySiteJobSpecTypeAndName(
			Long siteID, Integer jobSpecType, String name) throws FinderException {
		HashMap<String, Object> params = new HashMap<String, Object>(3);
		params.put("siteID", siteID);
		params.put("jobSpecType", jobSpecType);
		params.put("jobSpecName", name);
		return (JobSpec)EJBHelper.findFirst("JobSpec.findBySiteJobSpecTypeAndName", params);
	}

	public static JobSpec findBySiteIDAndName(Long siteID, String name) throws FinderException {
		HashMap<String, Object> params = new HashMap<String, Object>(2);
		params.put("siteID", siteID);
		params.put("jobSpecName", name);
		return (JobSpec)EJBHelper.findFirst("JobSpec.findBySiteIDAndName", params);
	}

	// A null type does not match null-typed rows. It switches to a query with no type condition,
	// which returns every spec for the site.
	public static Collection<JobSpec> findBySiteIDAndJobSpecType(Long siteID, Integer jobSpecType) {
		Collection result = null;
		HashMap<String, Object> params = new HashMap<String, Object>(2);
		params.put("siteID", siteID);
		if (jobSpecType != null){
			params.put("jobSpecType", jobSpecType);
			result = EJBHelper.findAll("JobSpec.findBySiteIDAndJobSpecType", params);
		}else{
			result = EJBHelper.findAll("JobSpec.findBySiteIDAndJobSpecTypeIsNull", params);
		}
		return result;
	}


	// Maps a numeric sort choice to an ORDER BY tail. Every case ends with secondary keys, so rows
	// that tie on the main column still come out in a fixed order. For example, type 3 with
	// isDescending true yields " ORDER BY lastruntime ASC , jobspecnamesortkey DESC ,
	// JobSpecTypeDescription DESC ".
	private static String getSortBy(int type, boolean isDescending) throws BaseException{

		StringBuffer result = new StringBuffer(1024);
		String descend = isDescending ? " DESC " : " ASC ";
		// Run time sorts opposite to the text columns: a descending request puts oldest runs first
		// while names still sort descending.
		String descendDate =  isDescending ? " ASC " : " DESC ";

		switch (type) {
			case 0:
				result.append(" ORDER BY jobspecnamesortkey").append(descend);
				result.append(", JobSpecTypeDescription ").append(descend) ;
				break;
			case 1:
				result.append(" ORDER BY JobSpecTypeDescription").append(descend);
				result.append(", jobspecnamesortkey ").append(descend) ;
				break;
			case 2:
				result.append(" ORDER BY LoginIDUniqueKey").append(descend);
				result.append(", jobspecnamesortkey").append(descend);
				result.append(", JobSpecTypeDescription ").append(descend) ;
				break;
			case 3:
				result.append(" ORDER BY lastruntime").append(descendDate);
				result.append(", jobspecnamesortkey").append(descend);
				result.append(", JobSpecTypeDescription ").append(descend) ;
				break;
			// Any type outside 0–3 fails the whole query with a BaseException instead of falling
			// back to an unsorted result.
			default:
				throw new BaseException("invalid JobSpecSpecs sort By parameter " + type);
		}
		return result.toString();
	}
	  // Lists specs visible to a site, meaning its own specs plus those shared with it, limited to
	  // the given types. A null type array throws a BaseException.
	  public static Collection<JobSpec> findBySiteIDAndMultipleJobSpecTypes(Long siteID,
		      Integer[] jobSpecTypes, int sortType,boolean sortDescending, Long siteTypeID)
            throws BaseException {
        Collection<JobSpec> result = null;

        // A null site type falls back to the unassigned type, so the ShareToSiteTypeID parameter
        // is never bound as null.
        if (siteTypeID == null) {
        	siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_UNASSIGNED;
        }

        if (jobSpecTypes != null) {
            QueryBuffer sql = new QueryBuffer();

            sql.append("SELECT ").append(EJBHelper.getSelectColumnsString("JobSpec", "jobSpec_allCols")).append("\r\n");
            sql.append(", ");
       	 	sql.append(JobSpecSpecs.getSQLJobTypeCase("jobSpec_allCols"));
       	 	sql.append(", \n");
            // Outside a consortium the creator's login comes from a left join on UserArchive, and
            // specs with no creator keep their row. Inside a consortium a NULL column with the
            // same alias is selected, so sort type 2 still names a valid column.
            if (!UserContext.isInConsortium()) {
                sql.append("CircCatAdmin.UserArchive.LoginIDUniqueKey \n");

            }else {
                sql.append("NULL AS LoginIDUniqueKey \n");
            }

            sql.append("FROM         CircCatAdmin.JobSpec jobSpec_allCols\n ");

            if (!UserContext.isInConsortium()) {
                sql.append("LEFT OUTER JOIN CircCatAdmin.UserArchive ON CircCatAdmin.UserArchive.UserID = jobSpec_allCols.CreatorUserID\n");
            }
            // A row matches if it belongs to the site, is shared to the site, is shared to the
            // site's type, or is shared to all libraries. Only the last value is inlined as a
            // constant; the rest are bound parameters.
            sql.append("WHERE (SiteID = ");
            sql.addParameter(siteID).append("\r\n");
            sql.append("OR ShareToSiteID = ");
            sql.addParameter(siteID).append("\r\n");
            sql.append("OR ShareToSiteTypeID = ");
            sql.addParameter(siteTypeID).append("\r\n");
            sql.append("OR ShareToSiteTypeID = ").append(SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES).append("\r\n");
            sql.append(") AND jobSpecType IN ");
            // The array is expanded into one bound placeholder per element inside the IN list.
            sql.addParameterArray(jobSpecTypes);
            sql.append("    \n");
            
            sql.append(getSortBy(sortType, sortDescending));

            result = EJBHelper.findAll(sql.toPreparedString(), JobSpec.class, sql.getParameters());
        } else {
            throw new BaseException("JobSpecTypes not defined.");
        }

        return result;
    }
	  
	  // Same SELECT and join rules as the multi-type finder, but it matches only the site's own
	  // specs, so shared specs are excluded, and it takes a single type. A null type throws a
	  // BaseException.
	  public static Collection<JobSpec> findBySiteIDAndJobSpecTypeWithSort(Long siteID, Integer jobSpecType,
		      int sortType,
		      boolean sortDescending) throws BaseException {

		  Collection<JobSpec> result = null;

		  if (jobSpecType != null) {
			  QueryBuffer sql = new QueryBuffer();

			  sql.append("SELECT ").append(EJBHelper.getSelectColumnsString("JobSpec", "jobSpec_allCols")).append("\r\n");
			  sql.append(", \r\n");
			  sql.append(JobSpecSpecs.getSQLJobTypeCase("jobSpec_allCols"));
			  sql.append("\r\n, ");
		      if (!UserContext.isInConsortium()) {
		        sql.append("CircCatAdmin.UserArchive.LoginIDUniqueKey \n");

		      }else {
		        sql.append("NULL AS LoginIDUniqueKey \n");
		      }

			  sql.append("FROM         CircCatAdmin.JobSpec jobSpec_allCols\n ");

		      if (!UserContext.isInConsortium()) {
		        sql.append("LEFT OUTER JOIN CircCatAdmin.UserArchive ON CircCatAdmin.UserArchive.UserID = jobSpec_allCols.CreatorUserID\n");
		      }
			  sql.append("WHERE SiteID = ");
			  sql.addParameter(siteID).append("\r\n");
			  sql.append(" AND jobSpecType = ").addParameter(jobSpecType).append("\r\n");
			  sql.append(getSortBy(sortType, sortDescending));

			  result = EJBHelper.findAll(sql.toPreparedString(), JobSpec.class, sql.getParameters());
		  } else {
			  throw new BaseException("JobSpecTypes not defined.");
		  }

		  return result;
	  }

	  // Deletes the row through EJBHelper; the instance should not be saved again afterward.
	  public void remove() throws RemoveException {
		    EJBHelper.delete(this);
	  }
	  @Id
	  @GeneratedValue(generator = "HibernateSequenceCache")
	  private Long jobSpecID;

	  public Long getJobSpecID(){
		  return jobSpecID;
	  }
	  protected void setJobSpecID(Long jobSpecID){

	  }
	  private Long siteID;
	  public Long getSiteID(){
		  return siteID;
	  }
	  public void setSiteID(Long siteID){
		  this.siteID = siteID;
	  }

	  private int jobSpecType;
	  public int getJobSpecType(){
		  return jobSpecType;
	  }
	  public void setJobSpecType(int jobSpecType){
		  this.jobSpecType = jobSpecType;
	  }
	  private String jobSpecName;
	  public String getJobSpecName(){
		  return jobSpecName;
	  }
	  public void setJobSpecName(String jobSpecName){
		  // Truncates to 128 characters and derives the 255-character sort key from the truncated
		  // value, so the sort key always reflects the stored name.
		  this.jobSpecName = StringHelper.leftMost(jobSpecName,128);
		  this.jobSpecNameSortKey = StringHelper.makeSortKey(this.jobSpecName,255);
	  }
	  private String jobSpecNameSortKey;
	  public String getJobSpecNameSortKey(){
		  return jobSpecNameSortKey;
	  }
	  public void setJobSpecNameSortKey(String jobSpecNameSortKey){
		  this.jobSpecNameSortKey = StringHelper.leftMost(jobSpecNameSortKey,255);
	  }
	  private Long creatorUserID;
	  public Long getCreatorUserID(){
		  return creatorUserID;
	  }
	  public void setCreatorUserID(Long creatorUserID){
		  this.creatorUserID = creatorUserID;
	  }
	  private Long jobID;
	  public Long getJobID(){
		  return jobID;
	  }
	  public void setJobID(Long jobID){
		  this.jobID = jobID;
	  }
	  private java.sql.Timestamp lastRunTime;
	  public Timestamp getLastRunTime(){
		  // Returns a copy so callers cannot change the entity's timestamp in place; null is
		  // returned as is.
		  if (lastRunTime != null) {
			  return new Timestamp(lastRunTime.getTime());
		  }
		  return lastRunTime;
	  }
	  public void setLastRunTime(Timestamp lastRunTime){
		  this.lastRunTime = lastRunTime;
	  }
	  private String jobSpecParms;
	  public String getJobSpecParms(){
		  return jobSpecParms;
	  }
	  public void setJobSpecParms(String jobSpecParms){
		  this.jobSpecParms = jobSpecParms;
	  }
	  private Long shareToSiteID;
	  public Long getShareToSiteID(){
		  return shareToSiteID;
	  }
	  public void setShareToSiteID(Long shareToSiteID){
		  this.shareToSiteID = shareToSiteID;
	  }
	  private Long shareToSiteTypeID;
	  public Long getShareToSiteTypeID(){
		  return shareToSiteTypeID;
	  }
	  public void setShareToSiteTypeID(Long shareToSiteTypeID){
		  this.shareToSiteTypeID = shareToSiteTypeID;
	  }

	  // Gets a value object from EJBHelper and fills it from this entity's current fields.
	  public JobSpecVO getJobSpecValue() {


		JobSpecVO vo = (JobSpecVO)EJBHelper.getVO(JobSpecVO.class);
		vo.initialize(this);
		return vo;
	  }

	  // The value object merges its data into this entity; with dynamicUpdate only the fields it
	  // changes are written.
	  public void setJobSpecValue(JobSpecVO value) {



		  value.merge(this);
	  }

	// The primary key used by ConsortiumEntity is the generated jobSpecID, which stays null until
	// the entity is persisted.
	@Override
	public Serializable getPK() {
		return getJobSpecID();
	}

}
