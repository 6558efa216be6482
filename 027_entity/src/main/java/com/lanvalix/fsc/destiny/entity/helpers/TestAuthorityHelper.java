package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.AuthorityMaster;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestAuthority;
import com.lanvalix.fsc.destiny.util.marc.AuthorityMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;

import javax.ejb.FinderException;

public class TestAuthorityHelper {
  
  public static void addAuthority( TestAuthority testAuth ) 
      throws Exception
  {
    // Stores the new ID on the test object and registers it with EntityTestSetup.markForRemove.
    testAuth.setID( addAuthority( testAuth.getAuthorityMarc() ) );
    EntityTestSetup.markForRemove( testAuth );
  }

  public static void setMarcData( Long authID, AuthorityMarc marc )
      throws Exception
  {
    AuthorityMaster auth = AuthorityMaster.findByPrimaryKey( authID );
    auth.setMARCData( marc );
  }

  public static Long addAuthority( AuthorityMarc marc ) 
      throws Exception
  {
    // Leading articles are fixed before the record is turned into XML, so the stored XML carries
    // the adjusted data.
    marc.fixLeadingArticles();
    String xml = marc.toString();
    AuthorityMaster auth = AuthorityMaster.create( xml );
    return auth.getAuthorityID();
  }

  /**
   * Utility method to add a basic authority record to the database. 
   * 
   * @param authorityType Name (2), Subject (3), or Title (4) authority.
   * @param authHeadingNum Authority heading 3-digit MARC number (100-151, 155, 180-185, 655).
   * @param authHeadingData Authority heading value. If $ char used, will be interpreted as subfield
   *      delimiter.
   * @param tracingTagNum Evaluative tracing 3-digit MARC number (400-451, 455, 480-485, 655).
   * @param tracingTagData Tracing tag value. If $ char used, will be interpreted as subfield delimiter.
   * @return the ID of the new authority
   */
  public static Long addAuthority( int authorityType, int authHeadingNum,
      String authHeadingData, int tracingTagNum, String tracingTagData )
      throws Exception 
  {
    AuthorityMarc marc = new AuthorityMarc();
    String tag8Data = null;
    // Any type other than 2, 3 or 4 leaves tag8Data null, and tag 008 is still added with that
    // null data.
    switch( authorityType ) {
      case 2 : tag8Data = "800208n| acannabb|          |a aaa"; break;
      case 3 : tag8Data = "800208n| acannbab|          |a aaa"; break;
      case 4 : tag8Data = "800208n| acannbba|          |a aaa"; break;
      default: break;
    }
    marc.addTag( marc.createFixedTag( 8, tag8Data ));
    // Both tags get blank indicators and one subfield a holding the data exactly as passed.
    marc.addTag( marc.createSubfieldTag( authHeadingNum, 
        ' ', ' ', new Subfield( 'a', authHeadingData )) );
    marc.addTag( marc.createSubfieldTag( tracingTagNum,
        ' ', ' ', new Subfield( 'a', tracingTagData )) );
    return addAuthority( marc );
  }

  /**
   * Unlike addAuthority, leading articles are not fixed; tag 008 gets a fixed prefix plus 5 random
   * characters, and the MARC data is set again after create.
   */
  public static Long addAuthorityWithJunk008Tag( AuthorityMarc marc ) throws Exception
  {
    marc.addTag( marc.createFixedTag( 8, "008tagData " + RandomHelper.getChars( 5 ) ) );
    String xml = marc.toString();
    AuthorityMaster auth = AuthorityMaster.create( xml );
    auth.setMARCData( marc );
    return auth.getAuthorityID();
  }
  
  public static void removeAuthority( TestAuthority auth ) throws Exception 
  {
    removeAuthority( auth.getID() );
  }

  public static void removeAuthority( Long authID ) throws Exception 
  {
    // A null ID does nothing.
    if( authID == null ) {
      return;
    }
    // A record that is already gone raises FinderException, which is ignored, so removal can
    // safely repeat.
    try {
      AuthorityMaster auth = AuthorityMaster.findByPrimaryKey( authID );
      auth.remove();
    }
    catch( FinderException fex ) {}
  }

  public static void removeAuthorities( Long[] auths ) throws Exception
  {
    // Null entries are skipped; a null array throws NullPointerException.
    for( int i=0; i<auths.length; i++ ) {
      if( auths[i] != null ) {
        removeAuthority( auths[i] );
      }
    }
  }
}
