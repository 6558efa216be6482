/*
 * Links a state copy to the state site that holds it, with a numeric status and an optional lost
 * date. The primary key is the copy ID itself, so each copy has at most one row. Rows are built
 * from, and turned back into, StateCopyToSiteJoinVO value objects. Lookups go by copy ID or by
 * site ID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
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
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@NamedQueries({
	@NamedQuery (
			name = "StateCopyToSiteJoin.findByStateSiteID",
			query = "FROM StateCopyToSiteJoin WHERE stateSiteID = :stateSiteID ORDER BY stateCopyID"
		)
})
@Entity
@org.hibernate.annotations.Entity (
	dynamicUpdate=true
)
@Table(name = "StateCopyToSiteJoin")
public class StateCopyToSiteJoin extends ConsortiumEntity {
	
	private static final long serialVersionUID = 1L;

	public Serializable getPK() { return getStateCopyID(); }
	
    // There is no @GeneratedValue, so the caller must supply the key through the value object on
    // create.
    @Id
    private Long stateCopyID;
    private long status;
    private Long stateSiteID;
    private Timestamp dateLost;

	public static StateCopyToSiteJoin create(StateCopyToSiteJoinVO vo ) throws CreateException {
		
		StateCopyToSiteJoin scsj = new StateCopyToSiteJoin();
		// The copy ID is registered as a manually assigned key with the base entity and is also
		// stored in the field itself.
		scsj.setManuallyAssignedPrimaryKey(vo.getStateCopyID());
		scsj.setStateCopyID(vo.getStateCopyID());
		scsj.setStatus(vo.getStatus());
		scsj.setStateSiteID(vo.getStateSiteID());
		scsj.setDateLost(vo.getDateLost());
		try {
			scsj = EJBHelper.create(scsj);
			return scsj;
		} catch (BaseException ex) {
			// The BaseException is turned into a CreateException whose message holds this row's
			// toString and the full stack trace as text.
			throw new CreateException("Unable to create "+ scsj + " -- "+StringHelper.stackTraceToString(ex));
		}
		
	}
	
	
	public static StateCopyToSiteJoin findByPrimaryKey(Long stateCopyID) throws FinderException  {
		return (StateCopyToSiteJoin)EJBHelper.findByPK(StateCopyToSiteJoin.class, stateCopyID);
	}
	
	public static Collection<StateCopyToSiteJoin> findByStateSiteID(Long stateSiteID) {
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("stateSiteID", stateSiteID);
		// Rows come back ordered by stateCopyID.
		return EJBHelper.findAll("StateCopyToSiteJoin.findByStateSiteID", vals);
	}
	
  /**
   * Gets the stateCopyToSiteJoinVO attribute
   * @return Returns a StateCopyToSiteJoinVO
   */
  public StateCopyToSiteJoinVO getStateCopyToSiteJoinVO()
	  throws BaseException {
	// The concrete value object comes from StateCopyToSiteJoinVO.getInstance and is then filled
	// from this entity.
	StateCopyToSiteJoinVO vo = StateCopyToSiteJoinVO.getInstance();
	vo.initialize(this);
	return vo;
  }
  
  /**
   * Sets the stateCopyToSiteJoinVO attribute
   * @param vo into the value object
   */
  public void setStateCopyToSiteJoinVO(StateCopyToSiteJoinVO vo)
	  throws BaseException {
	// A null value object is ignored, which leaves the entity unchanged.
	if (vo != null) {
		vo.merge(this);
	}
  }
  
	/*
	 *** Property methods ***
	 */
  
	public Long getStateCopyID() {
		return stateCopyID;
	}
	
	public void setStateCopyID(Long stateCopyID) {
		this.stateCopyID = stateCopyID;
	}
	
	public long getStatus() {
		return status;
	}
	
	public void setStatus(long status) {
		this.status = status;
	}
	
	public Long getStateSiteID() {
		return stateSiteID;
	}
	
	public void setStateSiteID(Long stateSiteID) {
		this.stateSiteID = stateSiteID;
	}
	
	public Timestamp getDateLost() {
		 return this.dateLost; 
	 }
	 public void setDateLost(Timestamp dateLost) {
		 this.dateLost = dateLost; 
	 }
	 
	 
	 public void remove() throws RemoveException {
		 // The row is removed through EJBHelper, using this instance.
		 EJBHelper.delete(this);
	 }


	// Used in the create error message, so it prints every persisted field, including null ones.
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("StateCopyToSiteJoin = { ");
		sb.append(" stateCopyID: ").append(this.stateCopyID);
		sb.append(", status: ").append(this.status);
		sb.append(", stateSiteID: ").append(this.stateSiteID);
		sb.append(", dateLost: ").append(this.dateLost);
		sb.append(" }");
		return sb.toString();
	}
}
