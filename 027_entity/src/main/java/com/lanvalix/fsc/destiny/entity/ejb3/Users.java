/*
 * Stores a login account: login name, a normalized login key used for lookups, password, lock and
 * login timestamps, and a free-form property string, with IDs drawn from the sUserID sequence
 * through a custom generator. The login key is derived inside setLoginID by stripping punctuation
 * and uppercasing. findByLoginID normalizes its argument the same way, so lookups ignore case.
 * Several setters stamp the updated time. Deleting a user first evicts cached entities of other
 * types that reference it.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.EncryptionHelper;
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

import javax.ejb.FinderException;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PreRemove;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

@javax.persistence.Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache( type=CacheType.LARGE )
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sUserID")})
@NamedQueries( {
    // Matches on the normalized key, not on loginID, so callers must normalize before binding, as
    // findByLoginID does.
    @NamedQuery( name="Users.findByLoginID", query="FROM Users WHERE LoginIDUniqueKey = :loginIDUniqueKey" )
})
@Proxy(lazy = true) 
public class Users extends ConsortiumEntity {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long userID;
    
    private String loginID;

    private String loginIDUniqueKey;
    
    private String password;
    
    private Timestamp passwordUpdated;
    
    private Timestamp loginLocked;
    
    private Timestamp updated;
    
    private String userProperty;

    private Timestamp lastLoginDate;
    
    // Handed to StringHelper.removePunctuation in both setLoginID and findByLoginID, so stored
    // keys and lookup keys agree only while both see the same array.
    public static char[] allowedLoginCharacters = new char[] { '.', '_', '-', '\'' };

    public Users() {
    }
    
    // Stores the password as given; setPassword turns an empty one into null and does not hash it.
    public Users(String loginID, String password) {
        setLoginID(loginID);
        setPassword(password);
    }

    // Runs just before the entity is removed. It opens its own pooled connection to evict
    // dependent cached entities, and a BaseException is rethrown as a Hibernate CallbackException
    // carrying the userID.
    @SuppressWarnings("unused")
    @PreRemove
    private void preRemove() {
        Connection conn = null;
        try {
            conn = new PooledConnection();
            UsersSpecs.updateCacheWhenDeleteUserOccurs(conn, userID);
        } catch (BaseException ex) {
            throw new CallbackException("Failure deleting user (userID: "+userID+")", ex);
        } finally {
            // The connection is closed on every path, including when eviction fails.
            DbUtilCommon.closeNoThrow(conn);
        }
    }
    
    /**
     * Creates a user. If encryptPassword is set, the password is stored hashed.
     * 
     * @param loginID
     * @param password
     * @param encryptPassword
     * @throws BaseException
     */
    public static Users create(String loginID, String password, boolean encryptPassword) throws BaseException {
        // The constructor first stores the plain text. When encryptPassword is true it is replaced
        // by its hash, and since the stored plain text differs from that hash, passwordUpdated is
        // set to now.
        Users user = new Users(loginID, password);
        if ( encryptPassword ) {
            user.setPasswordAndEncrypt(password);
        }
        return EJBHelper.create(user);
    }
    
    public static Users findByPrimaryKey(Long primaryKey) throws FinderException {
        return (Users) EJBHelper.findByPK(Users.class, primaryKey);
    }
    
    // Applies the same strip-and-uppercase steps as setLoginID, so "jdoe" and "JDoe" find the same
    // row.
    public static Users findByLoginID(String loginID) throws FinderException {
        HashMap<String,Object> vals = new HashMap<String,Object>(1);
        String temp = StringHelper.removePunctuation(loginID, allowedLoginCharacters);
        temp = temp.toUpperCase();
        vals.put("loginIDUniqueKey", temp );
        return (Users) EJBHelper.find("Users.findByLoginID", vals);
    }

    public String getLoginID() {
        return loginID;
    }
    
    // loginID keeps the caller's text as given, while the lookup key gets the normalized form;
    // changing the login also changes the lookup key and the updated time.
    public void setLoginID(String newLoginID) {
        // clean up string
        loginID = newLoginID;
        loginIDUniqueKey = StringHelper.removePunctuation(loginID, allowedLoginCharacters).toUpperCase();
        updateTimestamp();
    }


    // Discards its argument, so the key can change only by way of setLoginID.
    @SuppressWarnings("unused")
    public void setLoginIDUniqueKey(String loginIDUniqueKey) {
        // The unique key is derived from the login ID in setLoginID
    }

    public String getLoginIDUniqueKey(){
        return this.loginIDUniqueKey;
    }


    public String getPassword() {
        return password;
    }
    
    // Treats empty input as no password and touches neither the updated time nor passwordUpdated.
    public void setPassword(String newPassword) {
        if (!StringHelper.isEmpty(newPassword)) {
            password = newPassword;
        } else {
            password = null;
        }
    }

    // Hashes the uppercased text, so passwords match regardless of case. passwordUpdated moves
    // only when the stored value changes: a hash different from the current one, or clearing a
    // non-empty password. Setting the same password again leaves it alone, while updated is
    // refreshed on every call.
    public void setPasswordAndEncrypt(String newPassword) {
        // This local shadows the field; the field is written only through setPassword below.
        String password = null;
        if (!StringHelper.isEmpty(newPassword)) {
            // passwords are stored as a hash of the uppercased text
            String encNewPassword = EncryptionHelper.hashToString(newPassword.toUpperCase());
            if ( !encNewPassword.equals(this.password) ) {
                setPasswordUpdated(TimestampHelper.getNow());
            }
            password = encNewPassword;
        } else {
            if ( !StringHelper.isEmpty( this.password ) ) {
                setPasswordUpdated(TimestampHelper.getNow());
            }
            password = null;
        }
        setPassword( password );

        updateTimestamp();
    }


    public Timestamp getPasswordUpdated() {
        return passwordUpdated;
    }
    
    public String getUserProperty() {
        return userProperty;
    }

    public void setUserProperty(String newUserProperty) {
        userProperty = newUserProperty;
        updateTimestamp();
    }
    
    private void updateTimestamp() {
        setUpdated(TimestampHelper.getNow());
    }
    
    public Serializable getPK() {
        return getUserID();
    }

    public Long getUserID() {
        return userID;
    }

    // Hands out a copy so callers cannot alter the stored Timestamp; null passes through
    // unchanged.
    public Timestamp getUpdated() {
        if (updated != null) {
            return new Timestamp(updated.getTime());
        } 
        return updated;
    }

    public void setUpdated(Timestamp newUpdated) {
        updated = newUpdated;
    }

    public Timestamp getLoginLocked() {
        return loginLocked;
    }

    public void setLoginLocked(Timestamp t) {
        loginLocked = t;
    }

    /**
     * 
     * @return User's last login date.
     */
    public Timestamp getLastLoginDate() {
        return lastLoginDate;
    }

    // Recording a login also bumps the updated time.
    public void setLastLoginDate(Timestamp lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
        updateTimestamp();
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public void setPasswordUpdated(Timestamp passwordUpdated) {
        this.passwordUpdated = passwordUpdated;
    }


}
