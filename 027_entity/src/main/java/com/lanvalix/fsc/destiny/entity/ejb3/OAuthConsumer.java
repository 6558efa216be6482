/*
 * Persists OAuth consumer records (name, consumer key, secret, created and updated times) in a
 * cached entity. Lookups go through EJBHelper by primary key, by consumer key, by a name sort key,
 * or all in name order. setName keeps nameSortKey derived from the name, and findByName rebuilds
 * the key the same way to match. JPA callbacks stamp created on insert and updated on update. On
 * removal, cached OAuthUser rows for this consumer are evicted through
 * OAuthUserSpecs.primaryKeyBuilder.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

import javax.ejb.CreateException;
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
import javax.persistence.Table;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * A consumer is another software system that uses OAuth to talk to Destiny.
 */
@Entity
@Table(name = "OAuthConsumer")
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.MEDIUM)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sConsumerID") })
@NamedQueries(
        { @NamedQuery(name = "OAuthConsumer.findByConsumerKey", 
        	query = "FROM OAuthConsumer WHERE consumerKey = :consumerKey"),
	@NamedQuery(name = "OAuthConsumer.findByName", 
	        query = "FROM OAuthConsumer WHERE NameSortKey = :nameSortKey"),
	@NamedQuery(name = "OAuthConsumer.findAll", query = "FROM OAuthConsumer ORDER BY NameSortKey")
        })
public
class OAuthConsumer extends ConsortiumEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static DestinyLogger logger = new DestinyLogger("OAuthConsumer", OAuthConsumer.class);

    // Keys come from the sConsumerID sequence through HibernateSequenceCache.
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long consumerID;

    private String name;
    // Set only by the private setter that setName calls; findByName and findAll query and sort on
    // this column.
    private String nameSortKey;
    private String consumerKey;
    private String secret;
    // prePersist and preUpdate overwrite these, so values passed to the public setters do not
    // survive an insert (created) or an update (updated).
    private Timestamp created;
    private Timestamp updated;
    
    @Override
    public Serializable getPK() {
        return consumerID;
    }
    
	/**
	 * @param consumerID The primary key value
	 */
	public static OAuthConsumer findByPrimaryKey(Long consumerID)
	        throws FinderException {
		return (OAuthConsumer) EJBHelper.findByPK(OAuthConsumer.class,
		                consumerID);
	}
	
	/**
	 * @param consumerKey Unique identifier for consumer
	 */
	public static OAuthConsumer findByConsumerKey(String consumerKey) throws FinderException {
	    HashMap<String, Object> vals = new HashMap<String, Object>(1);
	    vals.put("consumerKey", consumerKey);
	    // Returns the first match from EJBHelper.findFirst for the given consumer key.
	    return (OAuthConsumer) EJBHelper.findFirst("OAuthConsumer.findByConsumerKey", vals);
	}
	
	public static List<OAuthConsumer> findAll() throws FinderException    {
		// Ordered by the NameSortKey column.
		return EJBHelper.findAll("OAuthConsumer.findAll");
	}
	
		
	 public static OAuthConsumer findByName(String name )
		        throws FinderException {
		// Must use the same limit of 450 as setNameSortKey, or the computed key will not equal the
		// stored one and the lookup will miss.
		String nameSortKey = StringHelper.makeSortKey(name, 450);
		
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("nameSortKey", nameSortKey);
		return (OAuthConsumer) EJBHelper.findFirst("OAuthConsumer.findByName", vals);
		
	}	
	 
	public static OAuthConsumer create(OAuthConsumerVO vo) throws CreateException {
        OAuthConsumer oc = new OAuthConsumer();
        
        try {
            // merge sits inside the try, so an exception from either merge or create becomes a
            // CreateException whose message holds the full stack trace text.
            vo.merge(oc);
            oc = EJBHelper.create(oc);
        }
   
        catch (Exception ex) {
            throw new CreateException("Unable to create OAuthConsumer.\r\n" + StringHelper.stackTraceToString(ex));
		}

        return oc;
	}
	 
	public void remove() throws RemoveException {
	    EJBHelper.delete(this);
	}
	
	public static OAuthConsumerVO getBlankVO() {
        return (OAuthConsumerVO) EJBHelper.getVO(OAuthConsumerVO.class);
    }
    
	public static OAuthConsumerVO getVO(OAuthConsumer c) {
        OAuthConsumerVO vo = getBlankVO();
        vo.initialize(c);
        return vo;
    }

	public OAuthConsumerVO getVO() {
        return getVO(this);
    }
	
    @PrePersist
    public void prePersist() {
    	// Only created is set on insert; updated stays as it was until the first update.
    	this.created = TimestampHelper.getNow();
    }
 
    @PreUpdate
    public void preUpdate() {
    	this.updated =  TimestampHelper.getNow();
    }
    
    @PreRemove
    private void preRemove() {
        Connection conn = null;
        try {
            // Runs before deletion. For consumerID 12 the query selects the ConsumerID and UserID
            // of every OAuthUser row with consumerID = 12, and each row becomes an OAuthUserPK to
            // evict from the local entity cache.
            conn = new PooledConnection();
            //invalidate the OAuthUser entity in the local cache
            EJBHelper.invalidateEntityCache(conn, OAuthUser.class, "SELECT consumerID, userID " +
                "FROM OAuthUser WHERE consumerID = " + getConsumerID(), OAuthUserSpecs.primaryKeyBuilder);
        } catch(BaseException ex) {
            // Throwing from the PreRemove callback aborts the removal.
            throw new CallbackException("Failure deleting consumer (consumerID: " + getConsumerID() + ")", ex);
        } finally     {
            // Closes the pooled connection on every path, whether or not invalidation succeeded.
            DbUtilCommon.closeNoThrow(conn);
        }
    }

	public Long getConsumerID() {
		return consumerID;
	}

	public void setConsumerID(Long consumerID) {
		this.consumerID = consumerID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// Keeps nameSortKey in step with the name on every change.
		this.setNameSortKey(name);
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public Timestamp getUpdated() {
        return updated;
    }

    public void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

	public String getNameSortKey() {
		return nameSortKey;
	}

	private void setNameSortKey(String name) {
		this.nameSortKey = StringHelper.makeSortKey(name, 450);
	}

}
