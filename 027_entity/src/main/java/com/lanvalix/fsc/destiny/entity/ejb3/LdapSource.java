package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.HashMap;

import javax.ejb.CreateException;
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

/**
 * Entity class implementing persistence for Consortium LDAP sources of user population for sites in a Consortium
 *
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@NamedQueries(
{
	// Matches on the derived sort key, not the raw display name. Callers must build the parameter
	// the way setDisplayName builds the stored column.
	@NamedQuery(name = "LdapSource.findByDisplayName",
		query = " FROM LdapSource "
		+ " WHERE sortableDisplayName = :sortableDisplayName "),
})
@GenericGenerator(name="HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
	parameters={@Parameter( name="seqName", value = "sLdapSourceID") })
public class LdapSource extends ConsortiumEntity
{
    private static final long serialVersionUID = 1L;

    private static Logger logCat = Logger.getLogger(LdapSource.class);

    // Public static methods for use in EJB home interfaces

	/**
	 * Create and persist an LDAP entry (no changes to the LDAP server)
	 *
	 * @param hostName the name or IP address of the LDAP server
	 * @param displayName the display name assigned to the LDAP entry
	 * @param port the port for communicating with the LDAP server
	 * @param authenticationMethod the authentication method (see values in {@link LdapSourceSpecs})
	 * @param distinguishedName the distinguished name of the LDAP entry
	 *
	 * @return the new persistent entity instance
	 * @throws CreateException if there was an error creating the persistent instance
	 */
    public static LdapSource create(String hostName, String displayName, int port,
		int authenticationMethod, String distinguishedName) throws CreateException
    {
		// Both create overloads funnel into doCreate. The primary key always comes from the
		// sequence generator.
		return doCreate(hostName, displayName, port, authenticationMethod, distinguishedName);
    }

	/**
	 * Create and persist an LDAP entry (no changes to the LDAP server)
	 *
	 * @param newSource a LdapSourceVO instance containing the attributes necessary to identify a LDAP directory
	 *
	 * @return the new persistent entity instance
	 * @throws CreateException if there was an error creating the persistent instance
	 */
    public static LdapSource create(LdapSourceVO newSource) throws CreateException
    {
		// Only these five attributes are copied. The VO's ldapSourceID is ignored here.
		return doCreate(newSource.getHostName(), newSource.getDisplayName(), newSource.getPort(),
			newSource.getAuthenticationMethod(), newSource.getDistinguishedName());
    }

    // implementation of create called by public static methods

    @SuppressWarnings("deprecation")
	private static LdapSource doCreate(String hostName, String displayName, int port,
		int authenticationMethod, String distinguishedName) throws CreateException
    {
    	// Built outside the try so the catch block can include whatever fields were already set in
    	// its message.
    	LdapSource ls = new LdapSource();
    	try
    	{
    		ls.setHostName(hostName);
    		// setDisplayName also fills sortableDisplayName, so the new row is findable through
    		// findByDisplayName.
    		ls.setDisplayName(displayName);
    		ls.setPort(port);
			ls.setAuthenticationMethod(authenticationMethod);
			ls.setDistinguishedName(distinguishedName);
    		// The instance returned by EJBHelper.create replaces the local one and is the one
    		// handed back.
    		ls = EJBHelper.create(ls);
    	}
		catch (Exception ex)
		{
			// Any exception, including runtime ones, is logged and turned into a CreateException.
			logCat.error( "Error creating " + ls, ex);
			// The stack trace is flattened into the message text because this CreateException is
			// built from a string only.
			throw new CreateException("Error creating " + ls + " -- " + StringHelper.stackTraceToString(ex));
		}
    	return ls;
    }

    /**
	 * Finds the LDAP source with the specified primary key
	 *
	 * @param ldapSourceID primary key
	 *
	 * @return the LdapSource instance for the primary key
	 * @throws FinderException an unexpected error has occurred
     */
    public static LdapSource findByPrimaryKey(Long ldapSourceID) throws FinderException
    {
    	return (LdapSource) EJBHelper.findByPK(LdapSource.class, ldapSourceID);
    }

    /**
	 * Finds the first LDAP source with the specified displayName if any; otherwise, returns null
	 *
	 * @param displayName LDAP source's display name key
	 *
	 * @return the first LdapSource instance for the displayName key, else null
	 * @throws FinderException an unexpected error has occurred
     */
   public static LdapSource findByDisplayName(String displayName) throws FinderException
	{
		// Must use the same sort-key rule and length limit as setDisplayName, or the lookup will
		// not hit the stored column.
		String sortableName = StringHelper.makeSortKey(displayName,
			LdapSourceSpecs.MAX_DISPLAYNAME_SORTABLE_LENGTH);
		HashMap<String,Object> vals = new HashMap<String,Object>(1);
		vals.put("sortableDisplayName", sortableName);
		// Display names are not enforced unique here. With duplicates only the first match is
		// returned, and null when none match.
		return (LdapSource) EJBHelper.findFirst("LdapSource.findByDisplayName", vals);
	}

    /**
     * Remove the persistent LDAP source entity
     */
    public void remove() throws RemoveException
    {
    	EJBHelper.delete(this);
    }

	// Public instance methods

	// Attribute access

    /**
	 * Get the attributes as a LdapSourceVO object
	 *
	 * @return a viewable representation of the entity
	 * @throws BaseException an unexpected error has occurred
	 */
	public LdapSourceVO getLdapSourceValue() throws BaseException
	{
        LdapSourceVO vo = LdapSourceVO.getInstance();
        vo.initialize(this);
        return vo;
	}

    /**
	 * Copy the attributes from a LdapSourceVO object
	 *
	 * @param vo a LdapSourceVO object containing the current values from the client
	 * @throws BaseException an unexpected error has occurred
	 */
   public void setLdapSourceValue(LdapSourceVO vo) throws BaseException
	{
		// A null value object is ignored and the entity keeps its current values.
		if (vo != null)
		{
			vo.merge(this);
		}
	}

	public Serializable getPK()
	{
		return getLdapSourceID();
	}

	// The ID is assigned by the HibernateSequenceCache generator from sequence sLdapSourceID.
	@Id
	@GeneratedValue(generator="HibernateSequenceCache")
	private Long ldapSourceID;

	public Long getLdapSourceID()
	{
		return ldapSourceID;
	}

	// Private so that callers cannot assign the key. Only the persistence layer sets it.
	@SuppressWarnings("unused")
	private void setLdapSourceID(Long newValue)
	{
		ldapSourceID = newValue;
	}

	private String sortableDisplayName;

	/**
	 * Get the sortable display name.
	 */
	public String getSortableDisplayName()
	{
		return sortableDisplayName;
	}

   /**
	* Use displayName method to set/modify value for this property -- see {@link #setDisplayName}
	*/
	private void setSortableDisplayName(String newValue)
    {
    	// Only setDisplayName calls this, which keeps the two name columns in step.
    	sortableDisplayName = newValue;
    }

    private String displayName;

	/**
	 * Get the display name.
	 */
	public String getDisplayName()
	{
		return displayName;
	}

   /**
	* Set the display name; also updates the sortable display name.
	*
	* @param newValue the new display name
	*/
    public void setDisplayName(String newValue)
    {
    	// Longer names are cut to MAX_DISPLAYNAME_LENGTH (80) without error. The sort key is then
    	// built from the truncated value, so this order must be kept.
    	displayName = StringHelper.truncate(newValue, LdapSourceSpecs.MAX_DISPLAYNAME_LENGTH, false);
    	setSortableDisplayName(StringHelper.makeSortKey(getDisplayName(), LdapSourceSpecs.MAX_DISPLAYNAME_SORTABLE_LENGTH));
    }

    private String hostName;

	/**
	 * Get the host name attribute
	 */
	public String getHostName()
	{
		return hostName;
	}

   /**
	* Set the host name attribute
	*
	* @param newValue the new host name
	*/
    public void setHostName(String newValue)
    {
    	// Cut to MAX_HOSTNAME_LENGTH (128) without error.
    	hostName = StringHelper.truncate(newValue, LdapSourceSpecs.MAX_HOSTNAME_LENGTH, false);
	}

    private String distinguishedName;

	/**
	 * Get the distinguishedName attribute
	 */
	public String getDistinguishedName()
	{
		return distinguishedName;
	}

   /**
	* Set the distinguishedName attribute
	*
	* @param newValue the new distinguishedName
	*/
    public void setDistinguishedName(String newValue)
    {
    	// Cut to MAX_DISTINGUISHEDNAME_LENGTH (512) without error.
    	distinguishedName = StringHelper.truncate(newValue, LdapSourceSpecs.MAX_DISTINGUISHEDNAME_LENGTH, false);
    }

   private int port;

	/**
	 * Get the port
	 */
	public int getPort()
	{
		return port;
	}

   /**
	* Set the port
	*
	* @param newValue the new port
	*/
    public void setPort(int newValue)
    {
    	// Stored as given, with no range check and no default applied.
    	port = newValue;
	}

    private int authenticationMethod;

	/**
	 * Get the authenticationMethod
	 */
	public int getAuthenticationMethod()
	{
		return authenticationMethod;
	}

   /**
	* Set the authenticationMethod
	*
	* @param newValue the new authenticationMethod
	*/
    public void setAuthenticationMethod(int newValue)
    {
    	authenticationMethod = newValue;
	}

    // Used in the create error messages, so it lists every persisted field, including the ID (null
    // before creation).
    @Override
    public String toString()
    {
		StringBuilder sb = new StringBuilder();
		sb.append("LdapSource = {");
		sb.append(" ldapSourceID: ").append(ldapSourceID);
		sb.append(", sortableDisplayName: ").append(sortableDisplayName);
		sb.append(", displayName: ").append(displayName);
		sb.append(", hostName: ").append(hostName);
		sb.append(", distinguishedName: ").append(distinguishedName);
		sb.append(", port: ").append(port);
		sb.append(", authenticationMethod: ").append(authenticationMethod);
   		sb.append(" }");
		return sb.toString();
    }
}
