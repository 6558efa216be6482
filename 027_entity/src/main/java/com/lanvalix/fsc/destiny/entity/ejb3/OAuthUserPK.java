/*
 * Composite key class for OAuthUser, pairing consumerID and userID. Equality compares both fields,
 * and the hash is taken from the two values joined as a string.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import java.io.Serializable;

public class OAuthUserPK implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    public Long consumerID;
    public Long userID;
    
    /**
     * JPA needs a public no-argument constructor for an IdClass.
     */
    public OAuthUserPK() {
    }
    
    public OAuthUserPK(Long consumerID, Long userID) {
        this.consumerID = consumerID;
        this.userID = userID;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        }
        OAuthUserPK that = (OAuthUserPK)obj;
        return consumerID.equals(that.consumerID) && userID.equals(that.userID);
    }

    @Override
    public int hashCode()
    {
        // For consumerID 5 and userID 7 this hashes the string "5, 7", so keys that are equal hash
        // equally.
        return (consumerID + ", " + userID).hashCode();
    }

}
