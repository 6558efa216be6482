package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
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
import javax.persistence.IdClass;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Association between a consumer and a user.
 * For a specific consumer, a user can only have one relationship
 * at a time.
 */
@Entity
@Table(name = "OAuthUser")
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.MEDIUM)
@IdClass(OAuthUserPK.class)
@NamedQueries(
        { 
         @NamedQuery(name = "OAuthUser.findByAccessKey", 
            query = "FROM OAuthUser WHERE accessKey = :accessKey"),
         @NamedQuery(name = "OAuthUser.findByConsumerID", 
             query = "FROM OAuthUser WHERE consumerID = :consumerID ORDER BY userID")
        })
public class OAuthUser extends ConsortiumEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static DestinyLogger logger = new DestinyLogger("OAuthUser", OAuthUser.class);

    // Together with userID this forms the key, which limits a user to one row per consumer. Names
    // and types must match the fields of OAuthUserPK for @IdClass.
    @Id
    private Long consumerID;
    
    @Id
    private Long userID;
    
    private String accessKey;
    private String secret;
    // Unlike the consumer's timestamps, neither expires nor lastAccessed is set automatically;
    // callers must set them.
    private Timestamp expires;
    private Timestamp lastAccessed;
    
    @Override
    public Serializable getPK() {
        // Builds a new key object on each call. OAuthUserPK compares by value, so separate
        // instances for the same pair are equal.
        return new OAuthUserPK(consumerID, userID);
    }
    
	/**
	 * @param primaryKey The composite primary key (consumer and user)
	 */
	public static OAuthUser findByPrimaryKey(OAuthUserPK primaryKey)
	        throws FinderException {
		return (OAuthUser) EJBHelper.findByPK(OAuthUser.class,
		                primaryKey);
	}
	
	/**
	 * @param accessKey Unique identifier for this OAuth user
	 */
	public static OAuthUser findByAccessKey(String accessKey) throws FinderException {
	    HashMap<String, Object> vals = new HashMap<String, Object>(1);
	    vals.put("accessKey", accessKey);
	    // Per the parameter's contract an access key identifies one OAuthUser, so the first match
	    // is returned.
	    return (OAuthUser) EJBHelper.findFirst("OAuthUser.findByAccessKey", vals);
	}
	
	/**
	 * @param consumerID The consumer who may access the user
	 */
	public static Collection<OAuthUser> findByConsumerID(Long consumerID) throws FinderException {
	    HashMap<String, Object> vals = new HashMap<String, Object>(1);
	    vals.put("consumerID", consumerID);	    
	    // Returns every user linked to the consumer, ordered by userID.
	    return EJBHelper.findAll("OAuthUser.findByConsumerID", vals);	
	}
	
	public static OAuthUser create(OAuthUserVO vo) throws CreateException {
        OAuthUser ou = new OAuthUser();
        
        try {
            // merge is inside the try, so any exception from it or from create becomes a
            // CreateException carrying the stack trace as text.
            vo.merge(ou);
            ou = EJBHelper.create(ou);
        }
   
        catch (Exception ex) {
            throw new CreateException("Unable to create OAuthUser.\r\n" + StringHelper.stackTraceToString(ex));
		}

        return ou;
	}
	 
	public void remove() throws RemoveException {
	    EJBHelper.delete(this);
	}
	
	public static OAuthUserVO getBlankVO() {
        return (OAuthUserVO) EJBHelper.getVO(OAuthUserVO.class);
    }
	
    public static OAuthUserVO getVO(OAuthUser u) {
        OAuthUserVO vo = getBlankVO();
        vo.initialize(u);
        return vo;
    }

	public OAuthUserVO getVO() {
        return getVO(this);
    }
    
	/**
	 * @return the consumerID
	 */
	public Long getConsumerID() {
		return consumerID;
	}

	/**
	 * @param consumerID the consumerID to set
	 */
	public void setConsumerID(Long consumerID) {
		this.consumerID = consumerID;
	}


	/**
	 * @return the userID
	 */
	public Long getUserID() {
		return userID;
	}

	/**
	 * @param userID the userID to set
	 */
	public void setUserID(Long userID) {
		this.userID = userID;
	}

	/**
	 * @return the accessKey
	 */
	public String getAccessKey() {
		return accessKey;
	}

	/**
	 * @param accessKey the accessKey to set
	 */
	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	/**
	 * @return the secret
	 */
	public String getSecret() {
		return secret;
	}

	/**
	 * @param secret the secret to set
	 */
	public void setSecret(String secret) {
		this.secret = secret;
	}

	/**
	 * @return the expires
	 */
	public Timestamp getExpires() {
		return expires;
	}

	/**
	 * @param expires the expires to set
	 */
	public void setExpires(Timestamp expires) {
		this.expires = expires;
	}

	/**
	 * @return the lastAccessed
	 */
	public Timestamp getLastAccessed() {
		return lastAccessed;
	}

	/**
	 * @param lastAccessed the lastAccessed to set
	 */
	public void setLastAccessed(Timestamp lastAccessed) {
		this.lastAccessed = lastAccessed;
	}

}
