/*
 * JPA entity holding a key set for one service type, tied either to a site or, when siteID is
 * null, to the district as a whole. It stores a public key for the remote service, a private and
 * public key pair for this side, an authorized flag and a site identity string. IDs come from a
 * Hibernate generator backed by a named sequence. Static finders resolve a key by primary key or
 * through two named queries via EJBHelper.findFirst. Deletion has two routes: remove goes through
 * EJBHelper.delete, while ejbRemove issues a direct SQL DELETE by ID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.apache.log4j.Logger;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@NamedQueries({
    // In the query language, siteID = :siteID never matches a null parameter, so district keys
    // with no site are reached only through the IS NULL query below.
    @NamedQuery(name="SecurityKey.FindBySiteIDAndServiceType", query = " FROM SecurityKey " +
                                                                       " WHERE siteID = :siteID " +
                                                                       " AND serviceType = :serviceType"),
    @NamedQuery(name="SecurityKey.FindForDistrictByServiceType", query = " FROM SecurityKey " +
                                                                         " WHERE siteID IS NULL " +
                                                                         " AND serviceType = :serviceType")
})
@Entity
@org.hibernate.annotations.Entity
@GenericGenerator(name="HibernateSequenceCache", strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache"
    , parameters={@Parameter(name="seqName", value="sSecurityKeyID")})
public class SecurityKey extends ConsortiumEntity implements java.io.Serializable
{
    // Stays null until the generator assigns it on persist, so getPK returns null for an unsaved
    // key.
    @Id
    @GeneratedValue(generator="HibernateSequenceCache")
    private Long securityKeyID;
    // Null means a district-wide key, the case FindForDistrictByServiceType selects.
    private Long siteID;
    private java.security.PublicKey servicePublicKey;
    private java.security.PrivateKey destinyPrivateKey;
    private java.security.PublicKey destinyPublicKey;
    // A primitive boolean, so it reads false until set and is never null.
    private boolean authorized;
    private String siteIdentity;
    private SecurityKeyServiceType serviceType;

    private static final Logger logger = Logger.getLogger(SecurityKey.class);
    // Gets a separate logger name from logger; it brackets ejbRemove with Enter and Exit info
    // messages.
    private static Logger logFlow = Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.flow.entity.securityKey");

    public SecurityKey()
    {
    }

    public void setSiteID(Long siteID)
    {
        this.siteID = siteID;
    }

    public Long getSiteID()
    {
        return this.siteID;
    }
    
    
    // Deletes this row by securityKeyID with a prepared statement. Zero affected rows raise
    // RemoveException, and SQL or BaseException failures are logged and rethrown as
    // RemoveException with the stack trace text. A null securityKeyID fails during unboxing at
    // setLong, with a NullPointerException that these catch clauses do not handle.
    public void ejbRemove() throws javax.ejb.RemoveException
    {
        Connection conn = null;
        PreparedStatement  stmt = null;

        logFlow.info("Enter: ejbRemove");

        try
        {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("DELETE FROM SecurityKey WHERE SecurityKeyID = ?");
            stmt.setLong(1, securityKeyID);
            // executeUpdate returns the affected row count, so a result below 1 means no row with
            // this ID existed.
            if ( stmt.executeUpdate() < 1 )
            {
                throw new javax.ejb.RemoveException("Error deleting SecurityKey (securityKeyID " + securityKeyID + ")");
            }
        }
        catch(SQLException se)
        {
            logger.error("Failure deleting SecurityKey (securityKeyID: " + securityKeyID + ")",se);
            throw new javax.ejb.RemoveException ("SecurityKey.ejbRemove() (securityKeyID " + securityKeyID + ") -- " + StringHelper.stackTraceToString(se));
        }
        catch (BaseException ex)
        {
            logger.error("Failure deleting SecurityKey (securityKeyID: " + securityKeyID + ")",ex);
            throw new javax.ejb.RemoveException ("SecurityKey.ejbRemove() (securityKeyID: " + securityKeyID + ") -- " + StringHelper.stackTraceToString(ex));
        }
        finally
        {
            // Closes the statement before the connection that created it; both calls also run
            // after a RemoveException.
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
        // Reached only on success; every failure path skips this exit log.
        logFlow.info("Exit: ejbRemove");
    }    
    
    public static SecurityKey findByPrimaryKey(Long key) throws FinderException
    {
        return (SecurityKey)EJBHelper.findByPrimaryKey(SecurityKey.class, key);
    }    
    
    // Passing a null siteID will not find district keys; use findForDistrictByServiceType for
    // those.
    public static SecurityKey findBySiteIDAndServiceType(Long siteID, SecurityKeyServiceType securityKeyServiceType) throws FinderException
    {
        SecurityKey sk = null;
        HashMap<String, Object> vals  = new HashMap<String, Object>(1);

        vals.put("siteID", siteID);
        vals.put("serviceType", securityKeyServiceType);

        sk = (SecurityKey)EJBHelper.findFirst("SecurityKey.FindBySiteIDAndServiceType", vals);
        return sk;
    }
    
    public static SecurityKey findForDistrictByServiceType(SecurityKeyServiceType securityKeyServiceType) throws FinderException
    {
        SecurityKey sk = null;
        HashMap<String, Object> vals  = new HashMap<String, Object>(1);

        vals.put("serviceType", securityKeyServiceType);

        sk = (SecurityKey)EJBHelper.findFirst("SecurityKey.FindForDistrictByServiceType", vals);
        return sk;
    }    
    
    // Unlike ejbRemove, this passes the entity itself to EJBHelper.delete instead of running SQL
    // directly.
    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }



    // The key is the bare securityKeyID, not a composite key object.
    public java.io.Serializable getPK()
    {
    	return getSecurityKeyID();
    }



    public Long getSecurityKeyID()
    {
        return securityKeyID;
    }

    public void setSecurityKeyID(Long securityKeyID)
    {
        this.securityKeyID = securityKeyID;
    }


    public java.security.PublicKey getServicePublicKey()
    {
        return servicePublicKey;
    }

    public void setServicePublicKey(java.security.PublicKey servicePublicKey)
    {
        this.servicePublicKey = servicePublicKey;
    }

    public java.security.PrivateKey getDestinyPrivateKey()
    {
        return destinyPrivateKey;
    }

    public void setDestinyPrivateKey(java.security.PrivateKey destinyPrivateKey)
    {
        this.destinyPrivateKey = destinyPrivateKey;
    }


	public SecurityKeyVO getSecurityKeyValue()
	{
		// Obtains the value object through EJBHelper, and initialize then copies this entity's
		// fields into it.
		SecurityKeyVO vo = (SecurityKeyVO) EJBHelper.getVO(SecurityKeyVO.class);

		vo.initialize(this);
		return vo;
	}    
    
    /**
     * Sets the values for security key 
     * @param vo a <code>SecurityKeyVO</code> object
     */
    public void setSecurityKeyValue(SecurityKeyVO vo)
    {
    	// A null vo is ignored and leaves every field as it was; otherwise merge copies the vo's
    	// values into this entity.
    	if ( vo != null )
    	{
    		vo.merge(this);
    	}
    }    


    public boolean isAuthorized()
    {
        return authorized;
    }

    public void setAuthorized(boolean authorized)
    {
        this.authorized = authorized;
    }

    public java.security.PublicKey getDestinyPublicKey()
    {
        return destinyPublicKey;
    }

    public void setDestinyPublicKey(java.security.PublicKey destinyPublicKey)
    {
        this.destinyPublicKey = destinyPublicKey;
    }

    public String getSiteIdentity()
    {
        return siteIdentity;
    }

    public void setSiteIdentity(String siteIdentity)
    {
        this.siteIdentity = siteIdentity;
    }

    public SecurityKeyServiceType getServiceType()
    {
        return serviceType;
    }

    public void setServiceType(SecurityKeyServiceType serviceType)
    {
        this.serviceType = serviceType;
    }
}
