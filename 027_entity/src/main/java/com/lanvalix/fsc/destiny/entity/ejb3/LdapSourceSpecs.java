package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ObjectHelper;

/**
 *  Static information relating to a LdapSource entity
 *
 */
public class LdapSourceSpecs
{
	/**
	 *  Authentication method for standard (non-encrypted) LDAP communications 
	 */
    public static final int AUTHENTICATION_METHOD_CLEAR_TEXT = 0;	

	/**
	 *  Authentication method for SSL authentication with the LDAP server 
	 */
    public static final int AUTHENTICATION_METHOD_SSL = 1;	

 	/**
	 *  Authentication method for SASL authentication with the LDAP server 
	 */
   public static final int AUTHENTICATION_METHOD_SASL = 2;	

   /**
	 *  Default port for unencrypted communications with the LDAP server 
	 */
    public static final int DEFAULT_PORT_CLEAR_TEXT = 389;
    
	 /**
	 *  Default port for SSL authenticated communications with the LDAP server 
	 */
   public static final int DEFAULT_PORT_SSL = 636;
    
	/**
	 *  Maximum length of the "sortable" LdapSource.DisplayName text value 
	 */
    public static final int MAX_DISPLAYNAME_SORTABLE_LENGTH = 80;

	/**
	 *  Maximum length of the unsorted LdapSource.DisplayName text value 
	 */
    public static final int MAX_DISPLAYNAME_LENGTH = 80;

	/**
	 *  Maximum length of the LdapSource.HostName text value 
	 */
    public static final int MAX_HOSTNAME_LENGTH = 128;

	/**
	 *  Maximum length of the LdapSource.DistinguishedName text value 
	 */
    public static final int MAX_DISTINGUISHEDNAME_LENGTH = 512;

	/**
	 * Fixed set of three instances that pair an authentication method code with a display label.
	 * The private constructor prevents any others.
	 */
	public static class AuthEnumType
	{
		private final int i;
		private final String desc;

		/**
		 * Used for comparing the ordinal against the authentication type
		 */
		public static final AuthEnumType CLEAR_TEXT =
			new AuthEnumType(AUTHENTICATION_METHOD_CLEAR_TEXT, "Unencrypted");

		/**
		 * Used for comparing the ordinal against the authentication type
		 */
		public static final AuthEnumType SSL =
			new AuthEnumType(AUTHENTICATION_METHOD_SSL, "SSL");

		/**
		 * Used for comparing the ordinal against the authentication type
		 */
		public static final AuthEnumType SASL =
			new AuthEnumType(AUTHENTICATION_METHOD_SASL, "SASL");

		private AuthEnumType(int i, String desc)
		{
			this.i = i;
			this.desc = desc;
		}

		public final int getValue()
		{
			return i;
		}

		public final String getDesc()
		{
			return desc;
		}

		/**
		 * Must stay below CLEAR_TEXT, SSL and SASL. Static fields initialize in textual order, so
		 * moving this line up would fill the array with nulls. The order here is also the order of
		 * getDescArray.
		 */
		public final static AuthEnumType[] enumArray =
		{
			CLEAR_TEXT, SSL, SASL
		};

		/**
		 * Used for getting the list of values stored in <code>enumArray</code> via displaying Desc
		 */
	    public static String[] getDescArray()
		{
			// Builds a new array on every call, so changing the result does not affect enumArray.
			String[] list = new String [enumArray.length];
			for (int i=0; i<enumArray.length; i++)
			{
				list[i] = enumArray[i].getDesc();
			}
			return list;
		 }

		@Override
		public boolean equals (Object o)
		{
			boolean result = false;
			if (o != null && o instanceof AuthEnumType)
			{
				AuthEnumType that = (AuthEnumType) o;
				// Equal only when both the code and the label match.
				result = this.i == that.i && ObjectHelper.equals(this.desc, that.desc);
			}
			return result;
		}

		@Override
		public int hashCode()
		{
			// Built from the same two fields as equals, so equal instances get equal hash codes.
			return this.i + ObjectHelper.getHashCode(this.desc);
		}

		/**
		 * Linear search, so it does not depend on array index matching the code.
		 */
		public static AuthEnumType lookupAuthTypeByValue(int authType)
		{
			for (int i = 0; i < enumArray.length; ++i)
			{
				if (enumArray[i].getValue() == authType)
				{
					return enumArray[i];
				}
			}
			// Unknown codes, for example 3, return null rather than throwing.
			return null;
		}
	}
}
