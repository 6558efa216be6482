package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.common.Offset;
import com.lanvalix.fsc.common.XML;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.ejb3.DistrictUsers;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Properties;

import javax.ejb.FinderException;

import junit.framework.Assert;

/**
 * Contains convenience functions dealing with User data
 *
 *
 */
public class TestUserHelper
{
	/**
	 * Marshall properties in XML format
	 *
	 * @param params
	 * @return
	 */
	private static String getUserPropertiesAsXML( Properties params )
	{
		// 1024 is only the initial capacity. The buffer grows as needed.
		StringBuffer result = new StringBuffer( 1024 );
		result.append( "<properties>" );

		// Properties enumerates in hash order, so the element order in the output is not stable
		// between calls.
		Enumeration elem = params.propertyNames();
		while( elem.hasMoreElements() )
		{
			String name = ( String )elem.nextElement();
			// Names and values are written without XML escaping. They must contain no markup
			// characters, or they will not read back through setUserPropertiesFromXML.
			result.append( "<property><name>" ).append( name ).append( "</name>" );
			result.append( "<value>" ).append( params.getProperty( name ) ).append( "</value>" );
			result.append( "</property>" );
		}
		result.append( "</properties>" );

		return result.toString();
	}
	
	/**
	 * Marshal primative type into String
	 *  
	 * @param userID
	 * @param propertyName
	 * @param value
	 * @throws Exception
	 */
	public static void setStickyUserProperty( Long userID, String propertyName, long value )
			throws Exception
	{
		// The long is stored as its decimal text. For example, 42 becomes "42".
		setStickyUserProperty( userID, propertyName, String.valueOf( value ) );
	}

	/**
	 * Sets a sticky property for this user; a null value removes it
	 *
	 * @param userID
	 * @param propertyName
	 * @param value_nullToRemove
	 */
	public static void setStickyUserProperty( Long userID, String propertyName, String value_nullToRemove )
			throws Exception
	{

		// The whole property string is parsed, edited and rewritten, so all other properties are
		// kept.
		Users u = ( Users )EJBHelper.findByPK( Users.class, userID );

		String xml = u.getUserProperty();
		Properties userProps = setUserPropertiesFromXML( xml );

		// Removing the key first is what lets a null value delete it. Properties.put itself
		// rejects null values.
		if( userProps.containsKey( propertyName ) )
		{
			userProps.remove( propertyName );
		}
		if( value_nullToRemove != null )
		{
			userProps.put( propertyName, value_nullToRemove );
		}

		xml = getUserPropertiesAsXML( userProps );

		u.setUserProperty( xml );

		EJBHelper.update( u );
	}
	
	/**
	 * Retrieves a user property
	 *
	 * @param userID
	 * @param propertyName
	 * @return
	 * @throws Exception
	 */
	public static String getStickyUserProperty( Long userID, String propertyName )
			throws Exception
	{
		Users u = ( Users ) EJBHelper.findByPK( Users.class, userID );
		
		String xml = u.getUserProperty();
		Properties userProps = setUserPropertiesFromXML( xml );
				
		// Returns null when the user has no properties or lacks this one.
		return userProps.getProperty( propertyName );
	}

	/**
	 * Deserialize the marshalled properties
	 *
	 * @param xml
	 * @return
	 */
	private static Properties setUserPropertiesFromXML( String xml )
	{
		Properties params = new Properties();
		StringBuffer buffer = new StringBuffer();

		//the body of the string, quick and dirty
		Offset offset = new Offset();

		// Null or empty XML yields an empty Properties.
		if( xml != null && xml.length() > 0 )
		{
			// The offset advances past each property element, and the buffer is reused for each
			// nested read.
			while( XML.getElement( xml, "property", buffer, offset ) )
			{
				String nestedXML = buffer.toString();
				XML.getElementBody( nestedXML, "name", buffer );
				String name = buffer.toString();
				XML.getElementBody( nestedXML, "value", buffer );
				String value = buffer.toString();
				// If a name appears twice, the later value wins.
				params.setProperty( name, value );
			}
		}

		return params;
	}

	/**
	 * Removes all user  properties for user
	 * @param userID login ID of the user
	 * @throws Exception
	 */
	public static void clearUserProperties(String userID)
		throws Exception
	{
		Users u =Users.findByLoginID( userID );
		u.setUserProperty(null);
		EJBHelper.update( u );
	}
	
	/**
	 * Removes all user  properties for user
	 * @param userID
	 * @throws Exception
	 */
	public static void clearUserProperties(Long userID)
		throws Exception
	{
		Users u =(Users) EJBHelper.findByPK( Users.class, userID );
		u.setUserProperty(null);
		EJBHelper.update( u );
	}

	public static void removeAllUserProperties( ITestUser user )
			throws Exception
	{
		if( user != null )
		{
			// A null user skips this. Errors from the update are swallowed.
			String SQL = "UPDATE Users SET UserProperty = NULL " + "WHERE UserID = " + user.getUserID();

			Connection conn = null;
			try
			{
				conn = DbUtil.getCircCatAdminConnectionForTesting();
				DbUtilCommon.executeUpdateNoThrow( conn, SQL );
				// The direct SQL bypasses the entity layer, so cached Users entities are
				// invalidated afterwards.
				EJBHelper.invalidateEntityCache( Users.class );
			}
			finally
			{
				DbUtilCommon.closeNoThrow( conn );
			}
		}
	}
	
	/**
	 * Removes a user, this is only used to cleanup in tests -
	 * so we won't delete anything that isn't to be thrown away
	 *
	 * @param userID
	 */
	public static void removeUser( Long userID )
			throws Exception
	{
		if( userID != null )
		{
			try
			{
				// Both removeUser and removeDistrictUser delete only when a DistrictUsers row
				// exists for this ID. Otherwise the FinderException skips the delete.
				DistrictUsers.findByPrimaryKey( userID );
				EJBHelper.delete( Users.class, userID );
			}
			catch( FinderException fex )
			{
				//just cleaning up
			}
		}
	}


	/**
	 * Removes a user associated with a district, this is only used to cleanup in tests -
	 * so we won't delete anything that isn't to be thrown away
	 * 
	 * @param userID
	 */
	public static void removeDistrictUser( Long userID )
			throws Exception
	{
		if( userID != null )
		{
			try
			{
				DistrictUsers.findByPrimaryKey( userID );
				EJBHelper.delete( Users.class, userID );
			}
			catch( FinderException fex )
			{
				//just cleaning up
			}
		}//end if
	}

	public static Long getUserIDFromLoginName( Connection conn, String loginID )
			throws Exception
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Long userID = null;

		try
		{
			stmt = conn.prepareStatement( "Select UserID From Users Where LoginID = ?" );
			stmt.setString( 1, loginID );
			rs = stmt.executeQuery();
			// Only the first matching row is used. No match returns null.
			if( rs.next() )
			{
				userID = new Long( rs.getLong( "UserID" ) );
			}
		}
		finally
		{
			DbUtilCommon.closeNoThrow( rs, stmt, null );
		}

		return userID;
	}

	
	/**
	 * Sets the user's current list as a sticky user property,
	 * keyed per site unless siteID is null (site zero)
	 */
	public static void setStickyListIDForDistrictUser( TestDistrictUser u, TestMyList list, Long siteID )
		throws Exception
	{
		// With siteID 12 the key is "USER_PROPERTY_12_currentMyList". With a null siteID it is
		// "USER_PROPERTY_currentMyList".
		String s = "";
		if( siteID != null )
			s = siteID + "_";

		setStickyUserProperty( u.getUserID(), "USER_PROPERTY_" + s + "currentMyList", list.getListID().longValue() );
	}

	public static void setStickyListIDForDistrictUser( TestDistrictUser u, TestMyList list, ITestSite site )
		throws Exception
	{
		// A null site maps to the key with no site prefix.
		setStickyListIDForDistrictUser( u, list, site == null ? null : site.getSiteID() );
	}

	public static void validateUserPassword(String encryptedPassword, String textPassword)
		throws Exception
	{
		// The plain text is upper-cased before hashing, so "secret" and "SECRET" produce the same
		// hash.
		String enteredPassword = EncryptionHelper.hashToString(textPassword.toUpperCase());
		Assert.assertEquals("Passwords don't match",encryptedPassword, enteredPassword);
	}


}
