package com.lanvalix.fsc.destiny.util.marc;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class BibMarcTest extends DestinyTestCase
{
	/**
	 * Test method for 'com.lanvalix.fsc.destiny.util.marc.BibMarc.createOrUpdate005(Timestamp)'
	 */
	public void testCreateOrUpdate005() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		String expectedString = "20020516122837.0";
		// GregorianCalendar months are zero-based, so 4 is May. These fields give the expected
		// "20020516122837.0": 2002, then 05, 16, 12, 28 and 37.
		Calendar cal = new GregorianCalendar( 2002,
		                                      4,
		                                      16,
		                                      12,
		                                      28,
		                                      37 );
		// The expected string repeats the calendar fields, which are read in the default time
		// zone. The test therefore passes only if 005 is rendered in that same zone.
		long now = cal.getTime().getTime();
		// This is the first call, so the record has no 005 yet and this one creates it.
		marc.createOrUpdate005( new Timestamp( now ) ); // just throw any date in there.

		// Get 005 and test to make sure we got the right
		// value. Value should be:
		//   YYYYMMDDhhmmss.f
		Tag tag005 = marc.getTag( 5 );
		assertNotNull( tag005 );

		String text005 = tag005.getDisplayable();
		assertEquals( "Expected 005 tag string",
		              expectedString,
		              text005 );

		// Now try changing the timestamp again, and see if it changes.
		expectedString = "20031225010406.0";
		// Month 11 is December. Hour 1 is written with a leading zero, which gives
		// "20031225010406.0".
		cal = new GregorianCalendar( 2003,
		                             11,
		                             25,
		                             1,
		                             4,
		                             6 );
		now = cal.getTime().getTime();

		// Also, let's add a 245 tag and make sure 005 still comes first.
		marc.addTag( marc.createSubfieldTag( 245,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'a',
		                                                   "bogus" ) ) );

		// This second call must update the existing 005 in place, not add a second one. The 245
		// was added after the 005, so the 005 must also stay ahead of it.
		marc.createOrUpdate005( new Timestamp( now ) ); // just throw any date in there.

		// Let's see what happens this time.
		// Shouldn't be any new tags added and we should still have
		// 1 005 tag.
		List tags = marc.getAllTags( 5 );
		assertEquals( "Only expect 1 005 tag",
		              1,
		              tags.size() ); // shouldn't be a new one.
		text005 = ( (FixedTag)tags.get( 0 ) ).getDisplayable();
		assertEquals( "Expected 005 tag string",
		              expectedString,
		              text005 );
		// Without an argument this returns every tag in record order, so index 0 must be the 005.
		tags = marc.getAllTags(); // make sure 005 is still first.
		assertEquals( "005 should still be first tag",
		              5,
		              ( (Tag)tags.get( 0 ) ).getTagNumber() ); // make sure it's still first.
	}

	public void testMergeDeDupLocalTags() throws Exception
	{
		// This pins the size of LOCAL_TAGS_TO_MERGE. Adding or removing an entry there means
		// changing this count.
		assertEquals( "Make sure we have the right number of local tags",
		              134,
		              BibMarc.LOCAL_TAGS_TO_MERGE.length );

		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		// Each pass builds a fresh oldMarc and newMarc, so counts from one tag number never carry
		// into the next.
		for ( int x = 0; x < BibMarc.LOCAL_TAGS_TO_MERGE.length; x++ )
		{
			SubfieldTag tag;
			Subfield sub;
			BibMarc oldMarc;
			BibMarc newMarc;
			List tagList;

			// The tag is built through the shared bibMarc, then the same tag object is added to
			// both records below.
			tag = bibMarc.createSubfieldTag( BibMarc.LOCAL_TAGS_TO_MERGE[x], '1', '2' );
			sub = new Subfield( 'a', " BS data, " );
			tag.addSubfield( sub );

			// Use same tag -- exact duplicate.
			oldMarc = new BibMarc();
			oldMarc.setCharacterCodingScheme(' ');
			oldMarc.addTag( tag );
			newMarc = new BibMarc();
			newMarc.setCharacterCodingScheme(' ');
			newMarc.addTag( tag );
			// Both records hold an identical tag, so the merge must add nothing and leave one.
			oldMarc.mergeDeDupLocalTags( newMarc );
			tagList = oldMarc.getAllTags( BibMarc.LOCAL_TAGS_TO_MERGE[x] );
			assertEquals( "Should still have " + BibMarc.LOCAL_TAGS_TO_MERGE[x] + "  tag since duplicates", 1, tagList.size() );


			tag = bibMarc.createSubfieldTag( BibMarc.LOCAL_TAGS_TO_MERGE[x], '1', '2' );
			sub = new Subfield( 'a', "different data" );

			// Should now add tag since different.
			newMarc.addTag( tag );
			// newMarc now holds the tag already in oldMarc plus a new one. Only the new one should
			// be merged in, which gives 2.
			oldMarc.mergeDeDupLocalTags( newMarc );
			tagList = oldMarc.getAllTags( BibMarc.LOCAL_TAGS_TO_MERGE[x] );
			assertEquals( "Should now have 2 " + BibMarc.LOCAL_TAGS_TO_MERGE[x] + " tags", 2, tagList.size() );
		}

		// Now, test 500 tag.  Should not be merged since it is not a local tag.
		BibMarc oldMarc = new BibMarc();
		// Fresh records, so the only 500 is the one placed in newMarc.
		BibMarc newMarc = new BibMarc();
		oldMarc.setCharacterCodingScheme(' ');
		newMarc.setCharacterCodingScheme(' ');
		
		SubfieldTag tag = oldMarc.createSubfieldTag( 500, '1', '2' );
		Subfield sub = new Subfield( 'a', "xxxx" );
		tag.addSubfield( sub );
		newMarc.addTag( tag );
		// 500 is not in LOCAL_TAGS_TO_MERGE, so nothing is copied and oldMarc keeps zero 500 tags.
		oldMarc.mergeDeDupLocalTags( newMarc );
		List tagList = oldMarc.getAllTags( 500 );
		assertEquals( "500 tag is not a local tag", 0, tagList.size() );


		// One more test.  Let's do a seperate test for the 691 tag since
		// that has specialized subfield tests.
		tag = oldMarc.createSubfieldTag( 691, '7', ' ' );
		sub = new Subfield( 'a', "xxxx" );
		tag.addSubfield( sub );
		newMarc.addTag( tag );
		oldMarc.addTag( tag );

		tag = oldMarc.createSubfieldTag( 691, ' ', '2' );
		sub = new Subfield( '1', "yyyyyyy" );
		tag.addSubfield( sub );
		newMarc.addTag( tag );
		oldMarc.addTag( tag );

		oldMarc.mergeDeDupLocalTags( newMarc );
		tagList = oldMarc.getAllTags( 691 );
		assertEquals( "691's were all dups", 2, tagList.size() );

		// This differs from the second 691 only in its subfield code, '7' instead of '1';
		// indicators and data are the same. Adding it shows the 691 comparison looks at subfield
		// codes.
		tag = oldMarc.createSubfieldTag( 691, ' ', '2' );
		sub = new Subfield( '7', "yyyyyyy" );
		tag.addSubfield( sub );
		// It is added only to newMarc, so the merge must bring it across, giving 3.
		newMarc.addTag( tag );

		oldMarc.mergeDeDupLocalTags( newMarc );
		tagList = oldMarc.getAllTags( 691 );
		assertEquals( "1 691 tag should be added", 3, tagList.size() );
	}


	public void testPunctuate010Tag() throws Exception
	{
		// This one is kinda special.
		String subfieldAData = "98-18273";

		ArrayList expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'a', "98-18273" ) );
		ArrayList originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + ";" ) );

		doSubfieldTagTest( 10,
		                   originalData,
		                   expectedData );
		// I also needed to test ".."
		expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'a', "98-18273" ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + "..." ) );
		doSubfieldTagTest( 10,
		                   originalData,
		                   expectedData );
		// Also make sure a subfield of nothing but punctuation is stripped
		// down to empty.
		expectedData = new ArrayList();
		// The subfield stays with empty data rather than being removed. The expected list still
		// has one entry, so the tag must survive.
		expectedData.add( new SubfieldAndDataContainer( 'a', "" ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', ",. / ;" ) );
		doSubfieldTagTest( 10,
		                   originalData,
		                   expectedData );
		                   
		expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'a', "98-18273" ) );
		originalData = new ArrayList();
		// The closing parentheses are stripped here along with the rest, unlike 650, where a
		// trailing ')' is kept.
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + " )))))  ;  ;.;.," ) );
		doSubfieldTagTest( 10,
		                   originalData,
		                   expectedData );                   
	}

	public void testDeleteTagNumber() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag( marc.createSubfieldTag( 100,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'a',
		                                                   "AUTHOR" ) ) );
		marc.addTag( marc.createSubfieldTag( 245,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'a',
		                                                   "TITLE" ) ) );
		marc.addTag( marc.createSubfieldTag( 852,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'p',
		                                                   "P 100" ) ) );
		marc.addTag( marc.createSubfieldTag( 852,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'p',
		                                                   "P 101" ) ) );
		assertEquals( "size of marc",
		              4,
		              marc.getAllTags().size() );

		// Deleting by tag number removes every tag with that number, here both 852s, leaving 100
		// and 245.
		marc.deleteTag( 852 );
		assertEquals( "size of marc",
		              2,
		              marc.getAllTags().size() );
	}

	public void testDeleteTagByID() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag( marc.createSubfieldTag( 100,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'a',
		                                                   "AUTHOR" ) ) );
		marc.addTag( marc.createSubfieldTag( 245,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'a',
		                                                   "TITLE" ) ) );
		marc.addTag( marc.createSubfieldTag( 300,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'a',
		                                                   "Something 1" ) ) );
		marc.addTag( marc.createSubfieldTag( 300,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'a',
		                                                   "Something 2" ) ) );
		marc.addTag( marc.createSubfieldTag( 300,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'a',
		                                                   "Something 3" ) ) );

        List tags = marc.getAllTags( 300 );
        
		assertEquals( "size of marc",
		              3,
		              tags.size() );
		              
        // This picks the middle of three tags that share a number. Passing therefore requires
        // removal by ID alone, not by number or position. It depends on each added tag getting a
        // distinct tagID.
        int tagID = ((SubfieldTag)tags.get( 1 )).tagID;

		marc.deleteTagByID( tagID );
        tags = marc.getAllTags( 300 );

		assertEquals( "size of marc",
		              2,
		              tags.size() );
		              
		// Both survivors are checked, because the order of the remaining two is not asserted.
		assertTrue( "Second tag should no longer be in list", ((SubfieldTag)tags.get(0)).tagID != tagID );
		assertTrue( "Second tag should no longer be in list", ((SubfieldTag)tags.get(1)).tagID != tagID );
	}


	public void testDeleteTags() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag( marc.createSubfieldTag( 100,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'a',
		                                                   "AUTHOR" ) ) );
		marc.addTag( marc.createSubfieldTag( 245,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'a',
		                                                   "TITLE" ) ) );
		marc.addTag( marc.createSubfieldTag( 852,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'p',
		                                                   "P 100" ) ) );
		marc.addTag( marc.createSubfieldTag( 852,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'p',
		                                                   "P 101" ) ) );
		assertEquals( "size of marc",
		              4,
		              marc.getAllTags().size() );

		// Every tag whose number is in the array goes: the 245 and both 852s. Only the 100 is
		// left.
		marc.deleteTags( new int[] {245, 852} );
		assertEquals( "size of marc",
		              1,
		              marc.getAllTags().size() );
		              
		assertNotNull( "tag 100 survived", marc.getTag( 100 ) );
	}




	public void testPunctuate020Tag() throws Exception
	{
		String subfieldAData = "0-1234-1234-3";

		ArrayList expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData ) );
		ArrayList originalData = new ArrayList();
		// One trailing semicolon after the number is removed.
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + ";" ) );
		doSubfieldTagTest( 20,
		                   originalData,
		                   expectedData );

		// We add notations to the valid data in a.  Don't touch it!
		expectedData = new ArrayList();
		// The parenthesized qualifier, including its closing ')', must pass through unchanged.
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData + " (lib. bdg.)" ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + " (lib. bdg.)" ) );
		doSubfieldTagTest( 20,
		                   originalData,
		                   expectedData );
		                   
	}


	public void testPunctuate022Tag() throws Exception
	{
		// This one is kinda special.  All trailing punctuation is stripped.
		String subfieldAData = "1234-7812";

		ArrayList expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData ) );
		ArrayList originalData = new ArrayList();
		// Spaces and a trailing apostrophe are stripped along with the semicolon.
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + ";  '" ) );
		doSubfieldTagTest( 22,
		                   originalData,
		                   expectedData );
		                   
		expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + " )))))  ;  ;.;.," ) );
		doSubfieldTagTest( 22,
		                   originalData,
		                   expectedData );                   
	}

	public void testPunctuate250Tag() throws Exception
	{
		String subfieldAData = "4th edition";

		ArrayList expectedData = new ArrayList();
		// A period is appended when the subfield ends without punctuation.
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData + "." ) );
		ArrayList originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData ) );
		doSubfieldTagTest( 250,
		                   originalData,
		                   expectedData );

		// 250 can't end in comma or colon.  Remove if there.
		expectedData = new ArrayList();
		// The colon is replaced by a period, not kept alongside it.
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData + "." ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + ":" ) );
		doSubfieldTagTest( 250,
		                   originalData,
		                   expectedData );

		// again with an ellipsis.
		expectedData = new ArrayList();
		// An ellipsis already ends the field, so no fourth period is added.
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData + "..." ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + "..." ) );
		doSubfieldTagTest( 250,
		                   originalData,
		                   expectedData );
	}



	public void testPunctuate440Tag() throws Exception
	{
		String subfieldAData = "Sam Q's awesome reading list";
		String subfieldVData = "10"; // don't add . since not last subfield.

		ArrayList expectedData = new ArrayList();
		// The trailing ",;=" is replaced by " ;", a space then a semicolon, because subfield v
		// follows.
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData + " ;" ) );
		expectedData.add( new SubfieldAndDataContainer( 'v', subfieldVData ) );
		ArrayList originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + ",;=" ) );
		originalData.add( new SubfieldAndDataContainer( 'v', subfieldVData ) );
		doSubfieldTagTest( 440,
		                   originalData,
		                   expectedData );
	}

	public void testPunctuate520Tag() throws Exception
	{
		// Only 1 field.  Append a period unless it already ends in punctuation.
		String subfieldAData = "Sam Q rocks";
		// Each of these four characters counts as ending punctuation for 520, so no period is
		// added after any of them.
		String potentialEndingPunctuation = ".!?-";

		ArrayList expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData + "." ) );
		ArrayList originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData ) );
		doSubfieldTagTest( 520,
		                   originalData,
		                   expectedData );

		// Now, try a few other punc marks.  They should persist.
		for ( int index = 0; index < potentialEndingPunctuation.length(); index++ )
		{
			String endingPunc = potentialEndingPunctuation.substring( index,
			                                                          index + 1 );

			expectedData = new ArrayList();
			expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData + endingPunc ) );
			originalData = new ArrayList();
			originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + endingPunc ) );
			doSubfieldTagTest( 520,
			                   originalData,
			                   expectedData );
		}

	}


	public void testPunctuate650Tag() throws Exception
	{
		// Leave unchanged if ends in .!?-)
		// Add a period to the last subfield otherwise
		String subfieldXData = "Mountains";
		String subfieldYData = "1967";
		String subfieldZData = "Washington";
		String subfieldVData = "Book";
		String potentialEndingPunctuation = ".!?-)";


		ArrayList expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
		expectedData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
		expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		// Only the last subfield, v, receives the period; x, y and z stay as given.
		expectedData.add( new SubfieldAndDataContainer( 'v', subfieldVData + "." ) ); // punc!
		ArrayList originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
		originalData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
		originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		originalData.add( new SubfieldAndDataContainer( 'v', subfieldVData ) );
		doSubfieldTagTest( 650,
		                   originalData,
		                   expectedData );

		// Now, try a few other punc marks.  They should persist.
		for ( int index = 0; index < potentialEndingPunctuation.length(); index++ )
		{
			String endingPunc = potentialEndingPunctuation.substring( index,
			                                                          index + 1 );

			expectedData = new ArrayList();
			expectedData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
			expectedData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
			expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
			expectedData.add( new SubfieldAndDataContainer( 'v', subfieldVData + endingPunc ) ); // punc!
			originalData = new ArrayList();
			originalData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
			originalData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
			originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
			originalData.add( new SubfieldAndDataContainer( 'v', subfieldVData + endingPunc ) ); // punc!
			doSubfieldTagTest( 650,
			                   originalData,
			                   expectedData );
		}
	}

	public void testPunctuate65xAnd690Tag() throws Exception
	{
		// Same punctuation checks across 650, 658, 651 and 690.
		String subfieldXData = "Mountains";
		String subfieldYData = "1967";
		String subfieldZData = "Washington";
		String subfieldVData = "Book";
		String potentialEndingPunctuation = ".!?-)";

		ArrayList expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
		expectedData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
		expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		expectedData.add( new SubfieldAndDataContainer( 'v', subfieldVData + "." ) ); // punc!
		ArrayList originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
		originalData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
		originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		originalData.add( new SubfieldAndDataContainer( 'v', subfieldVData ) );


		// The same lists are reused for all four tag numbers. doSubfieldTagTest only reads them
		// and builds a new tag each call.
		doSubfieldTagTest( 650,
		                   originalData,
		                   expectedData );
		doSubfieldTagTest( 658,
		                   originalData,
		                   expectedData );
		doSubfieldTagTest( 651,
		                   originalData,
		                   expectedData );
		doSubfieldTagTest( 690,
		                   originalData,
		                   expectedData );

		// Now, try a few other punc marks.  They should persist.
		// Try with all allowable punctuation marks.
		for ( int index = 0; index < potentialEndingPunctuation.length(); index++ )
		{
			String endingPunc = potentialEndingPunctuation.substring( index,
			                                                          index + 1 );

			expectedData = new ArrayList();
			expectedData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
			expectedData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
			expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
			expectedData.add( new SubfieldAndDataContainer( 'v', subfieldVData + endingPunc ) ); // punc!
			originalData = new ArrayList();
			originalData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
			originalData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
			originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
			originalData.add( new SubfieldAndDataContainer( 'v', subfieldVData + endingPunc ) ); // punc!

			doSubfieldTagTest( 650,
			                   originalData,
			                   expectedData );
			doSubfieldTagTest( 658,
			                   originalData,
			                   expectedData );
			doSubfieldTagTest( 651,
			                   originalData,
			                   expectedData );
			doSubfieldTagTest( 690,
			                   originalData,
			                   expectedData );

		}

		// Try the above again with a 2 provided.  The period still goes
		// on v, before the 2.
		expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
		expectedData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
		expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		expectedData.add( new SubfieldAndDataContainer( 'v', subfieldVData + "." ) ); // punc!
		// Subfield 2 is not treated as the last subfield for punctuation; it keeps its data
		// unchanged.
		expectedData.add( new SubfieldAndDataContainer( '2', "sears" ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
		originalData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
		originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		originalData.add( new SubfieldAndDataContainer( 'v', subfieldVData ) ); // no punc!
		originalData.add( new SubfieldAndDataContainer( '2', "sears" ) );

		doSubfieldTagTest( 650,
		                   originalData,
		                   expectedData );
		doSubfieldTagTest( 658,
		                   originalData,
		                   expectedData );
		doSubfieldTagTest( 651,
		                   originalData,
		                   expectedData );
		doSubfieldTagTest( 690,
		                   originalData,
		                   expectedData );

		// Now, try the above again, but across multiple punction marks and
		// everything to make sure we still only ever get 1 period.
		for ( int index = 0; index < potentialEndingPunctuation.length(); index++ )
		{
			String endingPunc = potentialEndingPunctuation.substring( index,
			                                                          index + 1 );

			expectedData = new ArrayList();
			expectedData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
			expectedData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
			expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
			expectedData.add( new SubfieldAndDataContainer( 'v', subfieldVData + endingPunc ) ); // punc!
			expectedData.add( new SubfieldAndDataContainer( '2', "sears" ) );
			originalData = new ArrayList();
			originalData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
			originalData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
			originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
			originalData.add( new SubfieldAndDataContainer( 'v', subfieldVData + endingPunc ) ); // punc!
			originalData.add( new SubfieldAndDataContainer( '2', "sears" ) );

			doSubfieldTagTest( 650,
			                   originalData,
			                   expectedData );
			doSubfieldTagTest( 658,
			                   originalData,
			                   expectedData );
			doSubfieldTagTest( 651,
			                   originalData,
			                   expectedData );
			doSubfieldTagTest( 690,
			                   originalData,
			                   expectedData );

		}
	}


	public void testPunctuate856Tag() throws Exception
	{
		// Trailing spaces are trimmed; existing ending punctuation is left alone.
		String subfieldUData = "http://www.sample-site.example/rules";
		String subfieldZData = "Sample Site!";

		ArrayList expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'u', subfieldUData ) );
		expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		ArrayList originalData = new ArrayList();
		// Trailing spaces are trimmed from both subfields, and no period is added to either.
		originalData.add( new SubfieldAndDataContainer( 'u', subfieldUData + "       " ) );
		originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData + "   " ) );
		doSubfieldTagTest( 856,
		                   originalData,
		                   expectedData );

		expectedData = new ArrayList();
		// For 856, punctuation already at the end of u is left exactly as given.
		expectedData.add( new SubfieldAndDataContainer( 'u', subfieldUData + "!;.'?])" ) );
		expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'u', subfieldUData + "!;.'?])" ) );
		originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		doSubfieldTagTest( 856,
		                   originalData,
		                   expectedData );
	}

	public void testPunctuateMarc() throws Exception
	{
		// Unlike the other tests, this record comes from the int constructor and gets no
		// setCharacterCodingScheme call.
		BibMarc marc = new BibMarc( 2 );
		marc.addTag( marc.createSubfieldTag( 245,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'a',
		                                                   "Gone with the wind" ) ) );
		marc.addTag( marc.createSubfieldTag( 650,
		                                     ' ',
		                                     ' ',
		                                     new Subfield( 'a',
		                                                   "Wild West" ) ) );

		// Append a '.' -- now punctuate.

		marc.punctuate();

		assertEquals( "245 should exist",
		              "Gone with the wind.",
		              marc.getTag( 245 ).getDisplayable() );
		assertEquals( "650 should have a period appended to it",
		              "Wild West.",
		              marc.getTag( 650 ).getDisplayable() );
	}

	/*
	**	Helper class.
	*/
	private class SubfieldAndDataContainer
	{
		public char subfield;
		public String data;

		SubfieldAndDataContainer( char newSubfield,
		                          String newData )
		{
			subfield = newSubfield;
			data = newData;
		}
	}

	/**
	 * Builds one tag of tagNumber with blank indicators and adds the subfields in list order. It
	 * runs the tag through gimmePunctuatedTag, then checks the result against expectedData. An
	 * empty expectedData means the result must be null. Subfields are looked up by code, so each
	 * expected list should use a given code only once.
	 */
	private void doSubfieldTagTest( int tagNumber, List originalData, List expectedData ) throws Exception
	{
		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		SubfieldTag originalTag = bibMarc.createSubfieldTag( tagNumber, ' ', ' ' );
		
		
		SubfieldTag punctuatedTag;
		for ( int index = 0; index < originalData.size(); index++ )
		{
			SubfieldAndDataContainer data = (SubfieldAndDataContainer)originalData.get( index );
			Subfield newSubfield = new Subfield( data.subfield,
			                                     data.data );

			originalTag.addSubfield( newSubfield );
		}

		// The result may be a different object from originalTag, so only punctuatedTag is checked
		// from here on.
		punctuatedTag = (SubfieldTag)gimmePunctuatedTag( originalTag );

		if ( expectedData.size() == 0 )
		{
			assertNull( "We expected there to be NO subfields left over, delete tag.",
			            punctuatedTag );
		}
		else
		{
			assertNotNull( "I expected there to be a tag",
			               punctuatedTag );

			List subs = punctuatedTag.getAllSubfields();
			if ( expectedData.size() != subs.size() )
			{
                for ( int index = 0; index < subs.size(); index++ )
                {
                    subs.get( index );
                }
			}
            // The subfield count is checked before any data. A missing or extra subfield fails
            // here, ahead of the per-code comparison.
            assertEquals( expectedData.size(),
                          punctuatedTag.getAllSubfields().size() );

            for ( int index = 0; index < expectedData.size(); index++ )
            {
                SubfieldAndDataContainer data = (SubfieldAndDataContainer)expectedData.get( index );
                // The lookup is by subfield code only, so subfield order is not checked.
                String subfieldData = punctuatedTag.getSubfieldData( data.subfield );

                assertEquals( data.data,
                              subfieldData );
            }
		}
	}

}
