/*
 * Creates, reloads and deletes SecurityKey test records that carry an RSA key pair. getInstance
 * generates a fresh pair, storing the public half as the service public key and the private half
 * as the private key. add wraps this value object in a new SecurityKey for the given site, saves
 * it and copies the generated ID and stored values back. remove and reloadFromEntity find the
 * record by that ID.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.SecurityKey;
import com.lanvalix.fsc.destiny.entity.ejb3.SecurityKeyServiceType;
import com.lanvalix.fsc.destiny.entity.ejb3.SecurityKeyVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;

abstract public class TestSecurityKey extends SecurityKeyVO
	 implements ITestWrapper
{
	public static TestSecurityKey getInstance()
	{
		TestSecurityKey sk =(TestSecurityKey) EJBHelper.getVO(TestSecurityKey.class);
		// generate public/private key pairs
		try
		{
			// If RSA is not available, the exception is ignored and the instance is returned with
			// no keys and no service type.
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			KeyPair kp = kpg.generateKeyPair();
			sk.setServicePublicKey(kp.getPublic());
			sk.setDestinyPrivateKey(kp.getPrivate());
			sk.setServiceType(SecurityKeyServiceType.FOLLETTSHELF);
		}
		catch (NoSuchAlgorithmException ex)
		{
			//do nothing
		}
		return sk;
	}

	public void add(Long siteID, Connection conn) throws Exception
	{
		SecurityKey sk = new SecurityKey();
		// The entity holds this object as its value. After create, the stored value is copied back
		// so that this instance matches what was saved.
		sk.setSecurityKeyValue(this);		
		sk.setSiteID(siteID);
		sk = EJBHelper.create(sk);
		setSecurityKeyID(sk.getSecurityKeyID());
		EntityHelper.copyPropertiesForTestingOnly(this, sk.getSecurityKeyValue());
	}

	public void remove()
	{
		try
		{
			// Lookup or removal failures are ignored, so cleaning up a key that was never added is
			// silent.
			SecurityKey sk = SecurityKey.findByPrimaryKey(getSecurityKeyID());
			EJBHelper.removeNoThrow(sk);
		}
		catch (Exception ex)
		{
			//do nothing
		}
	}

	public void reloadFromEntity() throws Exception
	{
		SecurityKey sk = SecurityKey.findByPrimaryKey(getSecurityKeyID());
		EntityHelper.copyPropertiesForTestingOnly(this, sk.getSecurityKeyValue());		
	}

	public String getCleanupName()
	{
		return "SecurityKey";
	}

}
