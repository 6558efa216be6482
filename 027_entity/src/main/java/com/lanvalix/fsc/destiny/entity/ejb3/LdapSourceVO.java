package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Value object class for the LdapSource entity bean. This class encapsulates an attribute set for
 * the entity and does not contain business logic. This object is returned by the LdapSource entity's
 * business method <code>getLdapSourceValue</code> and may be set back into the entity by calling
 * the business method <code>setLdapSourceValue</code>.
 *
 */
public abstract class LdapSourceVO implements EntityVO, Serializable
{
	/**
	 * Serializable so value objects can be passed to and from the entity layer.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Load the simple properties into a LdapSourceVO instance
	 */
	public abstract void initialize(LdapSource ent) throws BaseException;

	/**
	 * Set the simple properties of the LdapSource from a LdapSourceVO instance
	 */
	public abstract void merge(LdapSource ent) throws BaseException;

	/**
	 * Get a newly created LdapSourceVO instance without initializing
     * its values. To initialize use the LdapSourceVO factory method
     * <code>getInstance(params...)</code> or the LdapSourceVO method
	 * <code>initialize(LdapSource)</code>
	 */
	public static LdapSourceVO getInstance()
    {
		// The concrete subclass comes from EJBHelper.getVO; this class only declares the
		// properties.
		return (LdapSourceVO) EJBHelper.getVO(LdapSourceVO.class);
    }

	/**
	 * Get a newly created LdapSourceVO instance initialized with
     * the specified initial values.
     */
    public static LdapSourceVO getInstance(
		Long ldapSourceID, String displayName, String hostName,
		String distinguishedName, int port, int authenticationMethod)
    {
        // Each call starts from a fresh, uninitialized instance, so unset fields keep their
        // defaults.
        LdapSourceVO tls = getInstance();
        // Kept on the value object, but LdapSource.create(LdapSourceVO) does not use it.
        tls.setLdapSourceID(ldapSourceID);
		// There is no setter for the sortable name. Any sortable value comes only from the
		// implementation or from initialize.
		tls.setDisplayName(displayName);
		tls.setHostName(hostName);
		tls.setDistinguishedName(distinguishedName);
		tls.setPort(port);
		tls.setAuthenticationMethod(authenticationMethod);
        return tls;
    }

	public abstract Long getLdapSourceID();
	public abstract void setLdapSourceID(Long newValue);

	/**
	 * Read-only on the value object. Only a display name change alters it on the entity.
	 */
	public abstract String getSortableDisplayName();

	public abstract void setDisplayName(String newValue);
	public abstract String getDisplayName();

	public abstract void setHostName(String newValue);
	public abstract String getHostName();

	public abstract void setDistinguishedName(String newValue);
	public abstract String getDistinguishedName();

	public abstract int getPort();
	public abstract void setPort(int newValue);

	public abstract int getAuthenticationMethod();
	public abstract void setAuthenticationMethod(int newValue);

}
