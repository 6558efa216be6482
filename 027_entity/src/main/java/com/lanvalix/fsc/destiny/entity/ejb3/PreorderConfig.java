/*
 * Persists a preorder configuration (start and end timestamps, an adoption year and a finalized
 * flag), with static lookups and creation that work only when the system runs with a state
 * textbook repository. findByPrimaryKey, findPreorderConfig and create each save the calling
 * thread's district context and switch to the state repository context when the current district
 * is not the repository. Each then does its lookup or insert and restores the saved context in a
 * finally block, so the thread leaves with the context it came in with. Values move through
 * PreorderConfigVO: merge copies them onto the entity and initialize copies them from it.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * dynamicUpdate makes Hibernate write only the changed columns on update, and ids come from the
 * sPreorderConfigID sequence through the caching generator.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sPreorderConfigID") })
@NamedQueries({
   // Lists unfinalized configurations with the highest id first, so the first row is the newest
   // open one.
   @NamedQuery(
       name = "PreorderConfig.findPreorderConfig",
       query = "FROM PreorderConfig WHERE finalized = 0 ORDER BY PreorderConfigID DESC"
       )
   })
@Proxy(lazy=true)
public class PreorderConfig extends ConsortiumEntity {

  private static final long serialVersionUID = 1L;
  @Id
  @GeneratedValue(generator="HibernateSequenceCache")
  private Long preorderConfigID;
  private Timestamp startDate;
  private Timestamp endDate;
  private int adoptionYear;
  private boolean finalized;

  /**
   * Looks up a PreorderConfig in the state repository context.
   */
  public static PreorderConfig findByPrimaryKey(Long pk) throws FinderException, BaseException
  {
    final UserContext uc = UserContext.getMyThreadUserContext();
    final DistrictContext dc = uc.getDistrictContext();
    PreorderConfig result = null;
    try
    {
      // The check sits inside the try, so the finally block still runs, but the context has not
      // been changed yet at that point.
      if (!ContextManager.isRunningWithStateRepository())
      {
        throw new BaseException("Cannot find a PreOrder without a State Textbook Repository");
      }
      else
      {
        if (!dc.isStateRepository())
        {
          // The context is switched only for the find, and the finally block puts the saved
          // context back even when the find throws.
          uc.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
        }
        result = (PreorderConfig) EJBHelper.findByPK(PreorderConfig.class, pk);
      }
    }
    finally
    {
      uc.setDistrictContext(dc);
    }
    return result;
  }

  /**
   * @return PreorderConfig the unfinalized Preorder
   * @throws FinderException
   * @throws BaseException
   */
  public static PreorderConfig findPreorderConfig() throws FinderException, BaseException {
    final UserContext uc = UserContext.getMyThreadUserContext();
    final DistrictContext dc = uc.getDistrictContext();
    PreorderConfig result = null;
    try
    {
      if (!ContextManager.isRunningWithStateRepository())
      {
        throw new BaseException("Cannot find a PreOrder without a State Textbook Repository");
      }
      else
      {
        if (!dc.isStateRepository())
        {
          uc.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
        }
        // The parameter map is empty because the named query has no parameters.
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        // Takes the first row of the descending query, which is the unfinalized configuration with
        // the largest id, so older open configurations are not returned.
        result = (PreorderConfig) EJBHelper.findFirst("PreorderConfig.findPreorderConfig", vals);
      }
    }
    finally
    {
      uc.setDistrictContext(dc);
    }
    return result;

  }

  public PreorderConfigVO getPreorderConfig() throws BaseException {
    // Gets a value object instance from EJBHelper and fills it from this entity's fields through
    // initialize.
    PreorderConfigVO vo = (PreorderConfigVO)EJBHelper.getVO(PreorderConfigVO.class);
    vo.initialize(this);
    return vo;
  }


  // Copies the value object's fields onto this entity through merge, and a null argument leaves
  // the entity unchanged.
  public void setCarriersValue(PreorderConfigVO vo) throws BaseException {
    if(vo != null) {
      vo.merge(this);
    }
  }

  // Copies the value object into a new entity and persists it while the state repository context
  // is active, then returns whatever instance EJBHelper.create hands back.
  public static PreorderConfig create(PreorderConfigVO vo)
      throws BaseException {
    PreorderConfig pc = null;

    final UserContext uc = UserContext.getMyThreadUserContext();
    final DistrictContext dc = uc.getDistrictContext();

    try
    {
      if (!ContextManager.isRunningWithStateRepository())
      {
        throw new BaseException("Cannot add a PreorderConfig without a State Textbook Repository");
      }
      else
      {
        if (!dc.isStateRepository())
        {
          uc.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
        }

        pc = new PreorderConfig();

        try {
        vo.merge(pc);

        // The result is reassigned because the returned instance is the one that gets handed back
        // to the caller, not the local one.
        pc = EJBHelper.create(pc);

        } catch (BaseException be) {
          throw be;
        }

      }
    }
    finally
    {
      uc.setDistrictContext(dc);
    }
    return pc;
  }

  // Exposes the generated preorderConfigID as the generic primary key.
  public Serializable getPK() {
    return getPreorderConfigID();
  }

  /**
   * @return Returns the preorderConfigID.
   */
  public Long getPreorderConfigID() {
    return preorderConfigID;
  }
  /**
   * @param preorderConfigID The preorderConfigID to set.
   */
  public void setPreorderConfigID(Long preorderConfigID) {
    this.preorderConfigID = preorderConfigID;
  }
  /**
   * @return Returns the startDate.
   */
  public Timestamp getStartDate() {
    return startDate;
  }
  /**
   * @param startDate The startDate to set.
   */
  public void setStartDate(Timestamp startDate) {
    this.startDate = startDate;
  }
  /**
   * @return Returns the endDate.
   */
  public Timestamp getEndDate() {
    return endDate;
  }
  /**
   * @param endDate The endDate to set.
   */
  public void setEndDate(Timestamp endDate) {
    this.endDate = endDate;
  }
  /**
   * @return Returns the adoptionYear.
   */
  public int getAdoptionYear() {
    return adoptionYear;
  }
  /**
   * @param adoptionYear The adoptionYear to set.
   */
  public void setAdoptionYear(int adoptionYear) {
    this.adoptionYear = adoptionYear;
  }
  /**
   * @return Returns the finalized.
   */
  public boolean isFinalized() {
    return finalized;
  }
  /**
   * @param finalized The finalized to set.
   */
  public void setFinalized(boolean finalized) {
    this.finalized = finalized;
  }

}
