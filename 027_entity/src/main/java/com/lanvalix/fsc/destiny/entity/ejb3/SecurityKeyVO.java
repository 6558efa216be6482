/*
 * Abstract value object for a per-site key record. It holds a site ID and site identity, a service
 * public key, a destiny public and private key pair, a numeric key ID, an authorized flag and a
 * service type. Callers do not construct it directly: both factories ask EJBHelper.getVO for the
 * concrete class registered for SecurityKeyVO. initialize and merge then move data between that
 * object and a SecurityKey entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;

public abstract class SecurityKeyVO implements EntityVO, Serializable
{
    private static final long serialVersionUID = 1L;

    public static SecurityKeyVO getInstance()
    {
        return (SecurityKeyVO) EJBHelper.getVO(SecurityKeyVO.class);
    }

    public static SecurityKeyVO getInstance(SecurityKeyVO vo)
    {
        // Starts from the instance EJBHelper.getVO returns and merges vo into it, so the caller
        // receives the helper-supplied object carrying vo's values rather than vo itself.
        SecurityKeyVO sk = (SecurityKeyVO) EJBHelper.getVO(SecurityKeyVO.class);
        sk.merge(vo);
        return sk;
    }

    public abstract void initialize(SecurityKey sk);
    
    public abstract void merge(SecurityKey sk);
    
    public abstract void setSiteID(Long siteID);

    public abstract Long getSiteID();

    public abstract void setServicePublicKey(PublicKey servicePublicKey);

    public abstract PublicKey getServicePublicKey();

    public abstract void setDestinyPublicKey(PublicKey destinyPublicKey);

    public abstract PublicKey getDestinyPublicKey();

    public abstract void setDestinyPrivateKey(PrivateKey destinyPrivateKey);

    public abstract PrivateKey getDestinyPrivateKey();

    public abstract void setSecurityKeyID(Long securityKeyID);

    public abstract Long getSecurityKeyID();
    
	public abstract void setAuthorized(boolean authorized);

	public abstract boolean isAuthorized();

    public abstract void setSiteIdentity(String siteIdentity);

    public abstract String getSiteIdentity();
    
    public abstract void setServiceType(SecurityKeyServiceType serviceType);

    public abstract SecurityKeyServiceType getServiceType();
}
