/*
 * Manages freight carriers held in the state textbook repository. Every finder, the create, delete
 * and count methods, and the soft delete all follow the same pattern: save the thread's current
 * district context, switch to the state repository context if needed, do the work, then restore
 * the saved context in a finally block. The switch is required because validateStateRepository
 * runs before every persist, update and remove, and throws when the thread's context is not the
 * state repository. The thread's UserContext is the shared state, and callers see it unchanged
 * after any of these methods returns or throws.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

import org.hibernate.HibernateException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * Represents a freight carrier kept in the state repository.
 */
@Entity
@org.hibernate.annotations.Entity (
	dynamicUpdate=true
)
@GenericGenerator (
	name = "HibernateSequenceCache",
	strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache" ,
	parameters = @Parameter( name ="seqName",value="sCarriersID") )
@NamedQueries(
	{
		@NamedQuery(
			name = "StateCarrier.findAllUndeletedCarriers",
			query = "FROM StateCarrier WHERE deleted = 0 ORDER BY name"
		),
		@NamedQuery(
			name = "StateCarrier.findByName",
			query = "FROM StateCarrier WHERE name = :name AND deleted = 0"
		),
		@NamedQuery(
			name = "StateCarrier.findAllCarriers",
			query = "FROM StateCarrier ORDER BY name"
		)
	}
)
@Proxy( lazy=true )
public class StateCarrier extends ConsortiumEntity {
	
	private static final long serialVersionUID = 1L;
	
	// These fixed IDs, and the matching display names below, are constants kept on the class;
	// nothing in this class uses them to seed or check rows.
	public static final Long CARRIER_UPS_ID = new Long(1);
	public static final Long CARRIER_ESTES_ID = new Long(2);
	public static final Long CARRIER_OTHER_ID = new Long(3);
	public static final Long CARRIER_SCHOOL_ID = new Long(4);
	
	public static final String CARRIER_UPS = "United Parcel Service (UPS)";
	public static final String CARRIER_ESTES = "Estes - Express";
	public static final String CARRIER_OTHER = "Other";
	public static final String CARRIER_SCHOOL = "School will deliver";
	
	public static final String SELECT_A_FREIGHT_CARRIER = "-- Select a Freight Carrier --";
	
	/* (non-Javadoc)
	 * @see com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity#getPK()
	 */
	public Serializable getPK() { return getCarrierID(); }

	/**
	 * <code>carrierID</code> pk
	 */
	@Id @GeneratedValue (generator = "HibernateSequenceCache")
	private Long carrierID;
	
	/**
	 * <code>name</code> name
	 */
	private String name;
	
	/**
	 * <code>deleted</code> flag
	 */
	private boolean deleted;
	
	/**
	 * Factory to build a <code>StateCarrier</code> object in the state repository context
	 * 
	 * @param vo the values to merge into the new carrier
	 * @return the created carrier
	 * @throws BaseException 
	 */
	public static StateCarrier create(StateCarrierVO vo) throws BaseException {
		StateCarrier carrier = null;
		
		// The context is read before the try block so that the finally block can always put it
		// back, even when the repository check throws.
		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext myContext = userContext.getDistrictContext();
		
		try {
			
			// When the application runs without a state repository there is nowhere to store the
			// row, so the method fails before touching the context.
			if ( !ContextManager.isRunningWithStateRepository() ) {
				throw new BaseException("Cannot add a StateCarrier without a State Textbook Repository");
			}
			
			if ( !myContext.isStateRepository() ) {
				// Without this switch, the validateStateRepository callback would reject the
				// persist below.
				userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
			}
	
			carrier = new StateCarrier();
	
			// Copies the value object's fields into the new carrier. The ID is left to the
			// sequence generator.
			vo.merge(carrier);
			carrier = EJBHelper.create(carrier);
		}
		finally {
			userContext.setDistrictContext(myContext);
		}
		
		return carrier;
		
	}
	
	// Soft delete, which only sets the flag. findByPrimaryKey restores the caller's context
	// before the update, so this method switches to the state repository context for the
	// update itself and restores the caller's context in finally.
	public static void doMarkAsDeleted(Long carrierID) throws BaseException {
		
		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext myContext = userContext.getDistrictContext();
		StateCarrier carrier = null;
		try {
			// The repository check and the context switch happen inside findByPrimaryKey; its
			// BaseException passes straight through, while a FinderException is wrapped below with
			// the ID that was asked for.
			carrier = StateCarrier.findByPrimaryKey(carrierID);
			if ( !myContext.isStateRepository() ) {
				userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
			}
			carrier.setDeleted(true);
			carrier = EJBHelper.update(carrier);
		}
		catch (FinderException ex) {
			throw new BaseException(" Could not find the Carrier, ID: "+carrierID, ex);
		}
		finally {
			userContext.setDistrictContext(myContext);
		}

	}
	
	public static void delete(Long carrierID) throws BaseException, RemoveException {
	
		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext myContext = userContext.getDistrictContext();
		
		try {
			if ( !ContextManager.isRunningWithStateRepository() ) {
				throw new BaseException("Cannot find a StateCarrier without a State Textbook Repository");
			}
			
			if ( !myContext.isStateRepository() ) {
				userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
			}
	
			// This is a hard delete of the row, unlike doMarkAsDeleted, which only sets the flag.
			EJBHelper.delete(StateCarrier.class, carrierID);
		}
		finally {
			userContext.setDistrictContext(myContext);
		}
	}
	
	/**
	 * Finds the instance by primary key in the state repository context
	 * 
	 * @param primaryKey
	 * @return StateCarrier
	 * @throws FinderException
	 * @throws BaseException 
	 */
	public static StateCarrier findByPrimaryKey(Long primaryKey) throws FinderException, BaseException {
		
		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext myContext = userContext.getDistrictContext();
		StateCarrier carrier = null;
		
		try {
			if ( !ContextManager.isRunningWithStateRepository() ) {
				throw new BaseException("Cannot find a StateCarrier without a State Textbook Repository");
			}
			
			if ( !myContext.isStateRepository() ) {
				userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
			}
	
			// Whether a missing key gives null or an exception depends on EJBHelper.findByPK, and
			// that exception passes through this method.
			carrier = (StateCarrier)EJBHelper.findByPK(StateCarrier.class, primaryKey);
		}
		finally {
			userContext.setDistrictContext(myContext);
		}
		
		return carrier;
	}
	
	/**
	 * Finds an undeleted instance by name
	 * 
	 * @param name
	 * @return StateCarrier
	 * @throws FinderException
	 * @throws BaseException
	 */
	public static StateCarrier findByName(String name) throws FinderException, BaseException {
		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext myContext = userContext.getDistrictContext();
		StateCarrier carrier = null;
		
		try {
			if ( !ContextManager.isRunningWithStateRepository() ) {
				throw new BaseException("Cannot find a StateCarrier without a State Textbook Repository");
			}
			
			if ( !myContext.isStateRepository() ) {
				userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
			}
			
			HashMap<String, Object> vals = new HashMap<String, Object>(1);
			vals.put("name", name);
			// The named query also requires deleted = 0, so a soft-deleted carrier with the same
			// name is not matched.
			carrier = (StateCarrier)EJBHelper.find("StateCarrier.findByName", vals);
		}
		finally {
			userContext.setDistrictContext(myContext);
		}

		return carrier;
	}
	
	/**
	 * Finds all the undeleted carrier instances
	 * 
	 * @return Collection<StateCarrier>
	 * @throws BaseException 
	 */
	public static Collection<StateCarrier> findAllUndeletedCarriers() throws BaseException {
		
		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext myContext = userContext.getDistrictContext();
		Collection<StateCarrier> carriers = null;
		
		try {
			if ( !ContextManager.isRunningWithStateRepository() ) {
				throw new BaseException("Cannot find a StateCarrier without a State Textbook Repository");
			}
			
			if ( !myContext.isStateRepository() ) {
				userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
			}
	
			HashMap<String, Object> vals = new HashMap<String, Object>(0);
			// The result is ordered by name and leaves out soft-deleted carriers.
			carriers = EJBHelper.findAll("StateCarrier.findAllUndeletedCarriers", vals);
		}
		finally {
			userContext.setDistrictContext(myContext);
		}
		
		return carriers;
	}
	
	/**
	 * Returns count of non-deleted rows in the StateCarrier table
	 * 
	 * @return long
	 * @throws BaseException 
	 */
	public static long getUndeletedCarrierCount() throws BaseException {
		
		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext myContext = userContext.getDistrictContext();
		long count = 0; 
		Connection conn = null;
		
		try {
			if ( !ContextManager.isRunningWithStateRepository() ) {
				throw new BaseException("Cannot find a StateCarrier without a State Textbook Repository");
			}
			
			if ( !myContext.isStateRepository() ) {
				userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
			}
			
			// The count uses a plain JDBC connection instead of a named query, so it does not go
			// through the entity callbacks.
			conn = new PooledConnection();
			String sql = "SELECT COUNT(*) FROM StateCarrier WHERE deleted = 0";
			count = DbUtil.getQueryCount(conn, sql);
			
		} catch (SQLException ex) {
			throw new BaseException("Failed go count number of rows in StateCarrier", ex);
		}
		finally {

			// The connection is closed without throwing before the context is restored, so a close
			// failure cannot stop the context from being reset.
			DbUtil.closeNoThrow(conn);
			userContext.setDistrictContext(myContext);
		}
		
		return count;
    }
	
	/**
	 * Finds all instances
	 * 
	 * @return Collection<StateCarrier>
	 * @throws BaseException 
	 */
	public static Collection<StateCarrier> findAllCarriers() throws BaseException {
		
		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext myContext = userContext.getDistrictContext();
		Collection<StateCarrier> carriers = null;
		
		try {
			if ( !ContextManager.isRunningWithStateRepository() ) {
				throw new BaseException("Cannot find a StateCarrier without a State Textbook Repository");
			}
			
			if ( !myContext.isStateRepository() ) {
				userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
			}
	
			HashMap<String, Object> vals = new HashMap<String, Object>(0);
			// Unlike findAllUndeletedCarriers, this query also returns soft-deleted rows, still
			// ordered by name.
			carriers = EJBHelper.findAll("StateCarrier.findAllCarriers", vals);
		}
		finally {
			userContext.setDistrictContext(myContext);
		}
		
		return carriers;
	}
	 
	/**
     * Gets the carriersValue attribute
     * @return Returns a StateCarrierVO
     */
    public StateCarrierVO getCarriersValue() {
  	  // The concrete value object class comes from EJBHelper.getVO and is then filled from this
  	  // entity.
  	  StateCarrierVO vo = (StateCarrierVO)EJBHelper.getVO(StateCarrierVO.class);
  	  vo.initialize(this);
    return vo;
    }

    /**
     * Sets the carriersValue attribute
     * @param vo into the value object
     */
    public void setCarriersValue(StateCarrierVO vo) {
  	  // A null value object is ignored, which leaves the entity unchanged.
  	  if (vo != null) {
  		  vo.merge(this);
  	  }
    }

	/*
	 *** Property methods ***
	 */

	@PreRemove
	@PrePersist
	@PreUpdate
	public void validateStateRepository() {
		// This check runs as the JPA callback for persist, update and remove. It throws a
		// HibernateException, naming the current context, whenever the thread is not in the state
		// repository context, which blocks any write made outside the switching pattern.
		DistrictContext context =UserContext.getMyThreadUserContext().getDistrictContext();
		if( ! context.isStateRepository() ) {
			throw new HibernateException("Cannot invoke persistence action on a non state context.  Context was "+context.getContextName() );
		}
	}

	public Long getCarrierID() {
		return carrierID;
	}

	public void setCarrierID(Long carrierID) {
		this.carrierID = carrierID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
