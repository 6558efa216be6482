/*
 * Unit tests that pin down BibType's static rules for material-type numbers: which types are
 * citationable, how they map from alias strings, descriptions and media characters, and what HTML
 * icon tags, icon URLs and MARC XML templates they produce. The icon tests share one directory
 * under the district resources path, created in setUp. Several tests write gif files there to
 * stand in for district-uploaded custom icons. Each such test deletes every gif in that folder in
 * a finally block, so the next test starts again from the built-in defaults. The template tests
 * parse each type's XML template into a BibMarc and check three tags, each with a value subfield
 * and a source subfield.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Extends DestinyTestCase, whose setUp and tearDown are chained to, and which supplies
 * getSpecificTestMethods used by suite().
 */
public class BibTypeTest extends DestinyTestCase
{

	/**
	 * Constructor
	 * 
	 * @param _title
	 */
	public BibTypeTest(String _title)
	{
		// The title is passed straight to the base test case unchanged.
		super(_title);
	}

	/**
	 * Runs the base setUp first, so the district resources path is available before the
	 * custom-icon folder is built from it.
	 */
	@Override
    protected void setUp() throws Exception
    {
	    super.setUp();
	    
	    // create subfolder
	    File tmpFile = new File(URLHelper.getDistrictResourcesPath() + "/images/materialtype");
	    // mkdirs also creates any missing parent folders and simply returns false when the folder
	    // already exists, so repeated runs do not fail here; the icon tests rely on this folder to
	    // write their gif files.
	    tmpFile.mkdirs();  
    }

	/**
	 * Only delegates to the base class; cleanup of custom icons happens in each test's own finally
	 * block instead.
	 */
	@Override
    protected void tearDown() throws Exception
    {    
	    super.tearDown();
    }

	/**
	 * Covers type numbers 1 to 17 one by one; exactly ten of them are expected to be citationable
	 * (2, 3, 4, 5, 6, 8, 9, 11, 14, 16), matching the ten entries checked in
	 * testGetCitationableBibTypeList.
	 */
	public void testIsBibTypeCitationable() throws Exception
	{
		assertFalse(BibType.isBibTypeCitationable(1));
		assertTrue(BibType.isBibTypeCitationable(2));
		assertTrue(BibType.isBibTypeCitationable(3));
		assertTrue(BibType.isBibTypeCitationable(4));
		assertTrue(BibType.isBibTypeCitationable(5));
		assertTrue(BibType.isBibTypeCitationable(6));
		// Type 7 maps from the alias "kit" in testGetBibTypeFromAlt and is expected to be
		// excluded.
		assertFalse(BibType.isBibTypeCitationable(7)); //Kits not 
		assertTrue(BibType.isBibTypeCitationable(8)); //Language citation
		assertTrue(BibType.isBibTypeCitationable(9)); //Maps
		assertFalse(BibType.isBibTypeCitationable(10));
		assertTrue(BibType.isBibTypeCitationable(11)); //Music
		assertFalse(BibType.isBibTypeCitationable(12));
		assertFalse(BibType.isBibTypeCitationable(13));
		assertTrue(BibType.isBibTypeCitationable(14)); //Recording_Musical
		assertFalse(BibType.isBibTypeCitationable(15));
		assertTrue(BibType.isBibTypeCitationable(16)); //Recording_NonMusical
		assertFalse(BibType.isBibTypeCitationable(17));
	}
	
	/**
	 * Expected default tag for type 9: a 20x16 localized png with the same text for title and alt,
	 * used as the baseline whenever no custom map icon exists.
	 */
	private String imageTagForMapMaterialTypeIcon()
	{
		return "<img src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/map.png") + "\" width=\"20\" height=\"16\" border=\"0\" title=\"Map\" alt=\"Map\">";
	}
	
	/**
	 * Same tag shape as the map helper, but for type 2 with the book png and "Book" as title and
	 * alt.
	 */
	private String imageTagForBookMaterialTypeIcon()
	{
		return "<img src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/book.png") + "\" width=\"20\" height=\"16\" border=\"0\" title=\"Book\" alt=\"Book\">";
	}
	
	/**
	 * Checks the three-argument and six-argument icon overloads against each other, first with
	 * default images and then with a custom map.gif present.
	 */
	public void testGetBibTypeIcon() throws Exception
	{
		// With no custom gif in the folder, the short overload falls back to the localized default
		// png.
		assertEquals(imageTagForMapMaterialTypeIcon(), BibType.getBibTypeIcon(9, null, null));
		// A false first argument means no state icon is prepended, so the result equals the plain
		// tag.
		assertEquals(imageTagForMapMaterialTypeIcon(), BibType.getBibTypeIcon(false, 9, null, 0, null, null));
		// With true, the result is the state icon markup followed directly by the same type tag,
		// with nothing between them.
		assertEquals(BibType.getStateIcon(true) + imageTagForMapMaterialTypeIcon(), BibType.getBibTypeIcon(true, 9, null, 0, null, null));

		// test: custom image
		try
		{
			// Writing map.gif into the district folder is what switches type 9 to its custom icon;
			// the file content is irrelevant, only its existence is checked.
			final File file = new File(URLHelper.getDistrictResourcesPath() + "/images/materialtype/map.gif");
			FileHelper.write("test", file, "UTF-8", false);
			assertTrue("gif file should exists.", file.exists());
			// Custom icons are served from /imagestore/materialtype/ with the gif name, and keep
			// the 20x16 size and the "Map" title and alt.
			assertEquals("<img src=\"/imagestore/materialtype/map.gif\" width=\"20\" height=\"16\" border=\"0\" title=\"Map\" alt=\"Map\">", BibType.getBibTypeIcon(9, null, null));
			assertEquals("<img src=\"/imagestore/materialtype/map.gif\" width=\"20\" height=\"16\" border=\"0\" title=\"Map\" alt=\"Map\">", BibType.getBibTypeIcon(false, 9, null, 0, null, null));
			assertEquals(BibType.getStateIcon(true) + "<img src=\"/imagestore/materialtype/map.gif\" width=\"20\" height=\"16\" border=\"0\" title=\"Map\" alt=\"Map\">", BibType.getBibTypeIcon(true, 9, null, 0, null, null));
		}
		finally
		{
			// Removes every gif in the folder, not just map.gif, so any custom icon a failed
			// assertion left behind is cleaned up too.
			FileHelper.deleteFilesByExtension(URLHelper.getDistrictResourcesPath() + "/images/materialtype", "gif");
		}

	}
	
	/**
	 * Checks that the overload taking a collection type argument (here 1) resolves custom images
	 * differently from the short overload.
	 */
	public void testGetBibTypeIcon_withCollectionType() throws Exception
    {
	    // use default images
	     assertEquals(imageTagForBookMaterialTypeIcon(), BibType.getBibTypeIcon(2, null, null));
	     // Without a custom file both overloads give the same default book png tag.
	     assertEquals(imageTagForBookMaterialTypeIcon(), BibType.getBibTypeIcon(2, false, null, null, 1, null, null));
	        
	     // The try wraps the file creation so the finally deletion runs even if a write or
	     // assertion fails.
	     try
         {
	         // use custom image
	         final File file = new File(URLHelper.getDistrictResourcesPath() + "/images/materialtype/book.gif");
             FileHelper.write("test", file, "UTF-8", false);
             assertTrue("gif file should exists.", file.exists());
             assertEquals("<img src=\"/imagestore/materialtype/book.gif\" width=\"20\" height=\"16\" border=\"0\" title=\"Book\" alt=\"Book\">", BibType.getBibTypeIcon(2, null, null));
                          
             // With book.gif present and collection type 1, the expected src is still the
             // localized icons path, only with the gif extension, not the /imagestore path that
             // the short overload returns.
             assertEquals("<img src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/book.gif") + 
                          "\" width=\"20\" height=\"16\" border=\"0\" title=\"Book\" alt=\"Book\">", 
                          BibType.getBibTypeIcon(2, false, null, null, 1, null, null));
         }
	     finally
	     {
             // Deletion by extension clears book.gif so later tests see the default book icon
             // again.
             FileHelper.deleteFilesByExtension(URLHelper.getDistrictResourcesPath() + "/images/materialtype", "gif");
	     }
    }
	
	/**
	 * The boolean after the type number selects the elementary icon: expected with the _elem name
	 * suffix and a 50x50 size, while false gives the normal 20x16 tag.
	 */
	public void testGetBibTypeIconElementary() throws Exception
    {
		// test: default image
        assertEquals("<img src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/map_elem.png") + 
                        "\" width=\"50\" height=\"50\" border=\"0\" title=\"Map\" alt=\"Map\">", 
                        BibType.getBibTypeIcon( 9, true, null, null, null, null ));
        // Passing false with all other arguments null yields exactly the same tag as the
        // three-argument map default.
        assertEquals(imageTagForMapMaterialTypeIcon(), BibType.getBibTypeIcon( 9, false, null, null, null, null ));

        // test: custom image
        try
        {
			final File file = new File(URLHelper.getDistrictResourcesPath() + "/images/materialtype/map_elem.gif");
			FileHelper.write("test", file, "UTF-8", false);
			assertTrue("gif file should exists.", file.exists());
			// Only map_elem.gif is written, so only the elementary call switches to /imagestore;
			// the size stays 50x50.
			assertEquals("<img src=\"/imagestore/materialtype/map_elem.gif\" width=\"50\" height=\"50\" border=\"0\" title=\"Map\" alt=\"Map\">", BibType.getBibTypeIcon(9, true, null, null, null, null));
	        // The normal map icon is unaffected by the elementary custom file, showing the two
	        // variants look up separate file names.
	        assertEquals(imageTagForMapMaterialTypeIcon(), BibType.getBibTypeIcon( 9, false, null, null, null, null ));
        }
        finally
        {
            FileHelper.deleteFilesByExtension(URLHelper.getDistrictResourcesPath() + "/images/materialtype", "gif");
        }
    }
	
	/**
	 * The state icon is all-or-nothing: an empty string for false and a localized state.gif tag
	 * with no size attributes for true.
	 */
	public void testGetStateIcon()
	{
		// An empty string rather than null lets callers concatenate it unconditionally, as the
		// icon tests do.
		assertEquals("", BibType.getStateIcon(false));
		assertEquals("<img src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/state.gif") +
				    	"\" border=\"0\" title=\"State Owned\" alt=\"State Owned\">", 
				    	BibType.getStateIcon(true) );
	}
	
	/**
	 * Guards that building a template leaves no extra xml files behind in the temporary directory.
	 */
	public void testgetBibTypeXMLTemplateRemovedTempFile() throws Exception
	{
		try {
			// The count is taken before the template call so that xml files already in the temp
			// dir do not fail the test.
			List<File> files = FileHelper.getFilesByExtension(FileHelper.getTmpDir(), "xml");

			// find the current count of .xml in the temp dir
			final int numberOfXMLFiles = files.size();

			// Type 2 is the book type, per testGetBibTypeFromAlt; only non-null content is
			// required here, while the field contents are checked in testBookTemplateForRDA.
			String xmlData = BibType.getBibTypeXMLTemplate(2);
			assertNotNull("should have book template data", xmlData);

			// refind .xml in temp dir
			files = FileHelper.getFilesByExtension(FileHelper.getTmpDir(), "xml");

			// the product of pulling template data SHOULD NOT have created any addditional .xml files in the temp dir
			assertEquals("should not have added any more xml files to the temp dir", numberOfXMLFiles, files.size());
		} finally {
			// Deletes every xml file in the temp dir, including ones that were there before the
			// test.
			FileHelper.deleteFilesByExtension(FileHelper.getTmpDir(), "xml");			
		}


	}

	/**
	 * Several type numbers share a character: 1, 2, 4 and 12 all give 'a', and 13 and 17 both give
	 * 'r'.
	 */
	public void testConvertMediaTypeIntToChar() throws Exception
	{
		assertEquals('a', BibType.convertMediaTypeIntToChar(1));
		assertEquals('a', BibType.convertMediaTypeIntToChar(2));
		assertEquals('m', BibType.convertMediaTypeIntToChar(3));
		assertEquals('a', BibType.convertMediaTypeIntToChar(4));
		assertEquals('r', BibType.convertMediaTypeIntToChar(17));
		assertEquals('g', BibType.convertMediaTypeIntToChar(5));
		assertEquals('k', BibType.convertMediaTypeIntToChar(6));
		assertEquals('o', BibType.convertMediaTypeIntToChar(7));
		assertEquals('t', BibType.convertMediaTypeIntToChar(8));
		assertEquals('e', BibType.convertMediaTypeIntToChar(9));
		assertEquals('p', BibType.convertMediaTypeIntToChar(10));
		assertEquals('c', BibType.convertMediaTypeIntToChar(11));
		// Type 12 maps from the alias "netlibrary" and shares 'a' with types 1, 2 and 4.
		assertEquals('a', BibType.convertMediaTypeIntToChar(12));
		assertEquals('r', BibType.convertMediaTypeIntToChar(13));
		assertEquals('j', BibType.convertMediaTypeIntToChar(14));
		assertEquals('i', BibType.convertMediaTypeIntToChar(16));
		assertEquals('s', BibType.convertMediaTypeIntToChar(15));
		// Out-of-range input falls back to 'a': -1 below the range, and 18 even though
		// testGetBibTypeFromAlt maps "webpath" to 18.
		assertEquals('a', BibType.convertMediaTypeIntToChar(-1));
		assertEquals('a', BibType.convertMediaTypeIntToChar(18));
	}

	/**
	 * Walks type 3 (computer) through four states in order: no custom files, a normal custom gif,
	 * an elementary lookup with only the normal gif, and an elementary custom gif; later steps
	 * depend on the files written by earlier ones.
	 */
	public void testGetBibTypeGifIcon() throws Exception
	{
		try
		{
			// image doesn't exist: use default
			String result = BibType.getBibTypeIcon(3, null, null);
			String expected = "<img src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/computer.png");
			assertTrue("should have default bibtype image", StringHelper.startsWith(result, expected));
			
			// image does exist: use custom
			final File file = new File(URLHelper.getDistrictResourcesPath() + "/images/materialtype/computer.gif");
			FileHelper.write("test", file, "UTF-8", false);
			assertTrue("gif file should exists.", file.exists());
			
			// After computer.gif is written, the normal icon switches to /imagestore; only the
			// prefix of the tag is compared, so size and title are not pinned here.
			result = BibType.getBibTypeIcon(3, false, null, null, null, null);
			expected = "<img src=\"/imagestore/materialtype/computer.gif";
			assertTrue("should have custom bibtype image: " + result + "  \nExpected: " + expected, StringHelper.startsWith(result, expected));
			
			// computer.gif alone does not affect the elementary variant, which still resolves to
			// the localized computer_elem.png.
			result = BibType.getBibTypeIcon(3, true, null, null, null, null);
			expected = "<img src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/computer_elem.png");
			assertTrue("should have custom bibtype image: " + result + "  \nExpected: " + expected, StringHelper.startsWith(result, expected));
			
			// Writing computer_elem.gif is what flips the elementary lookup to /imagestore.
			final File file2 = new File(URLHelper.getDistrictResourcesPath() + "/images/materialtype/computer_elem.gif");
			FileHelper.write("test", file2, "UTF-8", false);			
			result = BibType.getBibTypeIcon(3, true, null, null, null, null);
			expected = "<img src=\"/imagestore/materialtype/computer_elem.gif";
			assertTrue("should have custom bibtype image", StringHelper.startsWith(result, expected));
		}
		finally
		{
			FileHelper.deleteFilesByExtension(URLHelper.getDistrictResourcesPath() + "/images/materialtype", "gif");
		}
	}

	/**
	 * Exercises subtype icons, whose file names are the subtype id, an underscore and the type's
	 * icon name, for example 102 and "computer" giving 102_computer.
	 */
	public void testGetBibTypeGifIcon_SubType() throws Exception
	{
		try
		{
			// The id is read back from the record found for 102, so this depends on that subtype
			// existing in the test data.
			final int bibSubTypeID = BibSubType.findByBibSubTypeID(102).getBibSubTypeID();
			
			// image doesn't exist: use default
			String result = BibType.getBibTypeIcon(3, false, new Long(bibSubTypeID), null, null, null);
			String expected = "<img src=\"" + HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/102_computer.png");
			assertTrue("should have default bibtype image, result="+result, StringHelper.startsWith(result, expected));
			
			// should point to the default location
			String path = BibType.getCorrectBibTypeIconPath(3, false, new Long(bibSubTypeID));
			// getCorrectBibTypeIconPath returns only the directory prefix, ending in a slash, not
			// the file name.
			assertEquals("should point to the default location", "/icons/materialtype/", path);
			
			// The custom file uses the same id prefix, here 102_computer.gif, as the default png
			// name.
			final File file = new File(URLHelper.getDistrictResourcesPath() + "/images/materialtype/" + bibSubTypeID + "_computer.gif");
			FileHelper.write("test", file, "UTF-8", false);
	
			// should point to the custom directory
			path = BibType.getCorrectBibTypeIconPath(3, false, new Long(bibSubTypeID));
			// Once the custom gif exists, the same call switches to the /imagestore directory.
			assertEquals("should point to the custom directory", "/imagestore/materialtype/", path);
		}
		finally
		{
			FileHelper.deleteFilesByExtension(URLHelper.getDistrictResourcesPath() + "/images/materialtype", "gif");
		}
	}

	/**
	 * restoreDefaultBibIcon is expected to delete the custom gif from disk, both for a plain type
	 * and for a subtype.
	 */
	public void testRestoreDefaultIcon() throws Exception
	{
		try
		{
			File file = new File(URLHelper.getDistrictResourcesPath() + "/images/materialtype/equipment.gif");
			FileHelper.write("test", file, "ISO_8859-1", false);

			assertTrue("custom icon should exists", file.exists());

			// 17 is the type that "equipment" maps to in testGetBibTypeFromAlt, so this should
			// remove equipment.gif.
			BibType.restoreDefaultBibIcon(17, false, null);

			assertFalse("custom icon should NOT exist.", file.exists());

			// The subtype case reuses subtype 102 with type 3; the file is named from the id read
			// back from the record.
			final int bibSubTypeID = BibSubType.findByBibSubTypeID(102).getBibSubTypeID();
			file = new File(URLHelper.getDistrictResourcesPath() + "/images/materialtype/" + bibSubTypeID + "_computer.gif");
			FileHelper.write("test", file, "ISO_8859-1", false);

			assertTrue("custom icon should exists", file.exists());

			// Passing the subtype id as a Long selects the id-prefixed file instead of
			// computer.gif.
			BibType.restoreDefaultBibIcon(3, false, new Long(bibSubTypeID));

			assertFalse("custom icon should NOT exist.", file.exists());
		}
		finally
		{
			FileHelper.deleteFilesByExtension(URLHelper.getDistrictResourcesPath() + "/images/materialtype", "gif");
		}
	}
	/**
	 * Aliases are lowercase; several spellings can map to one type, including both orders of a
	 * slash pair.
	 */
	public void testGetBibTypeFromAlt() throws Exception
	{
		assertEquals(1, BibType.getBibTypeFromAlt("archive"));
		assertEquals(2, BibType.getBibTypeFromAlt("book"));
		assertEquals(3, BibType.getBibTypeFromAlt("computer"));
		assertEquals(4, BibType.getBibTypeFromAlt("ebook"));
		assertEquals(5, BibType.getBibTypeFromAlt("video"));
		// "video", "film" and the two slash forms all resolve to type 5.
		assertEquals(5, BibType.getBibTypeFromAlt("film"));
		assertEquals(5, BibType.getBibTypeFromAlt("film/video"));
		assertEquals(5, BibType.getBibTypeFromAlt("video/film"));
		assertEquals(6, BibType.getBibTypeFromAlt("graphic"));
		assertEquals(7, BibType.getBibTypeFromAlt("kit"));
		assertEquals(8, BibType.getBibTypeFromAlt("language"));
		assertEquals(9, BibType.getBibTypeFromAlt("map"));
		assertEquals(10, BibType.getBibTypeFromAlt("mixed"));
		assertEquals(11, BibType.getBibTypeFromAlt("music"));
		assertEquals(12, BibType.getBibTypeFromAlt("netlibrary"));
		assertEquals(13, BibType.getBibTypeFromAlt("object"));
		// "object", "artifact" and both slash combinations resolve to type 13.
		assertEquals(13, BibType.getBibTypeFromAlt("artifact"));
		assertEquals(13, BibType.getBibTypeFromAlt("object/artifact"));
		assertEquals(13, BibType.getBibTypeFromAlt("artifact/object"));
		assertEquals(14, BibType.getBibTypeFromAlt("recording_musical"));
		assertEquals(15, BibType.getBibTypeFromAlt("serial"));
		assertEquals(16, BibType.getBibTypeFromAlt("recording_non_musical"));
		assertEquals(17, BibType.getBibTypeFromAlt("equipment"));
		assertEquals(18, BibType.getBibTypeFromAlt("webpath"));
	}
	
	/**
	 * The list is expected in ascending type-number order, matching the citationable ids 2, 3, 4,
	 * 5, 6, 8, 9, 11, 14 and 16 checked above.
	 */
	public void testGetCitationableBibTypeList() throws Exception
	{
		// Returns BibType.Type constants rather than ints, so order and identity are compared via
		// the enum values.
		final List<BibType.Type> bibTypes = BibType.getCitationableBibTypeList();
		assertEquals("need to have 10 BibTypes", 10, bibTypes.size());
		assertEquals("wrong BibType", BibType.Type.BOOK, bibTypes.get(0));
		assertEquals("wrong BibType", BibType.Type.COMPUTER, bibTypes.get(1));
		assertEquals("wrong BibType", BibType.Type.EBOOK, bibTypes.get(2));
		assertEquals("wrong BibType", BibType.Type.FILM, bibTypes.get(3));
		assertEquals("wrong BibType", BibType.Type.GRAPHIC, bibTypes.get(4));
		assertEquals("wrong BibType", BibType.Type.LANGUAGE, bibTypes.get(5));
		assertEquals("wrong BibType", BibType.Type.MAP, bibTypes.get(6));
		assertEquals("wrong BibType", BibType.Type.MUSIC, bibTypes.get(7));
		assertEquals("wrong BibType", BibType.Type.RECORDING_MUSICAL, bibTypes.get(8));
		assertEquals("wrong BibType", BibType.Type.RECORDING_NON_MUSICAL, bibTypes.get(9));
	}

	/**
	 * Maps free-text material descriptions to type numbers; several distinct texts share one
	 * number.
	 */
	public void testGetMaterialType() throws Exception
	{
		// "Archival Manuscript" gives 10, the same number as "Mixed materials", while
		// "Manuscripts" alone gives 8.
		int bibType = BibType.getMaterialType("Archival Manuscript");
		assertEquals("Archival Manuscript", 10, bibType);

		bibType = BibType.getMaterialType("Book <Monograph>");
		assertEquals("Book <Monograph>", 2, bibType);

		bibType = BibType.getMaterialType("Video Tape/Film");
		assertEquals("Video Tape/Film", 5, bibType);

		bibType = BibType.getMaterialType("Picture / Chart");
		assertEquals("Picture / Chart", 6, bibType);

		bibType = BibType.getMaterialType("Teaching Kit");
		assertEquals("Teaching Kit", 7, bibType);

		bibType = BibType.getMaterialType("Map");
		assertEquals("Map", 9, bibType);

		bibType = BibType.getMaterialType("Sheet Music");
		assertEquals("Sheet Music", 11, bibType);

		bibType = BibType.getMaterialType("3D Object");
		assertEquals("3D Object", 13, bibType);

		bibType = BibType.getMaterialType("Sound Recording");
		assertEquals("Sound Recording", 16, bibType);

		bibType = BibType.getMaterialType("Periodical");
		assertEquals("Periodical", 15, bibType);

		bibType = BibType.getMaterialType("Musical Recording");
		assertEquals("Musical Recording", 14, bibType);

		bibType = BibType.getMaterialType("Electronic books");
		assertEquals("Electronic books", 4, bibType);

		bibType = BibType.getMaterialType("EBook");
		assertEquals("EBook", 4, bibType);

		bibType = BibType.getMaterialType("Computer Files");
		assertEquals("Computer Files", 3, bibType);

		bibType = BibType.getMaterialType("Equipment");
		assertEquals("Equipment", 17, bibType);

		bibType = BibType.getMaterialType("Manuscripts");
		assertEquals("Manuscripts", 8, bibType);

		// Both "Archival Manuscript" and "Mixed materials" resolve to 10, the number that "mixed"
		// also maps to in testGetBibTypeFromAlt.
		bibType = BibType.getMaterialType("Mixed materials");
		assertEquals("Mixed materials", 10, bibType);

		// Both bracket styles around "Monograph" must map to the book type 2.
		bibType = BibType.getMaterialType("Book (Monograph)");
		assertEquals("Book (Monograph)", 2, bibType);
	}

	/**
	 * Type 13 (artifact) template: the expected 336, 337 and 338 values are identical to the
	 * equipment template for type 17.
	 */
	public void testArtifactTemplateForRDA() throws Exception
	{
		// BibMarc parses the template XML directly; a null template or malformed XML would fail
		// here before any assertion.
		final BibMarc marc = new BibMarc(BibType.getBibTypeXMLTemplate(13));

		// The cast assumes getTag returns a SubfieldTag for 336; any other tag class would throw
		// ClassCastException rather than fail an assertion.
		SubfieldTag tag = (SubfieldTag) marc.getTag(336);
		assertNotNull(tag);
		Subfield suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("three-dimensional form", suba.getData());
		// Subfield '2' holds the term source; it is rdacontent for 336, rdamedia for 337 and
		// rdacarrier for 338 in every template test below.
		Subfield sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacontent", sub2.getData());

		tag = (SubfieldTag) marc.getTag(337);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("unmediated", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdamedia", sub2.getData());

		tag = (SubfieldTag) marc.getTag(338);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("object", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacarrier", sub2.getData());
	}

	/**
	 * The book template (type 2) is expected to give text, unmediated and volume, the same triple
	 * as the manuscript and serial templates.
	 */
	public void testBookTemplateForRDA() throws Exception
	{
		final String xmlData = BibType.getBibTypeXMLTemplate(2);
		final BibMarc marc = new BibMarc(xmlData);

		SubfieldTag tag = (SubfieldTag) marc.getTag(336);
		assertNotNull(tag);
		Subfield suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("text", suba.getData());
		Subfield sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacontent", sub2.getData());

		tag = (SubfieldTag) marc.getTag(337);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("unmediated", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdamedia", sub2.getData());

		tag = (SubfieldTag) marc.getTag(338);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("volume", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacarrier", sub2.getData());
	}

	/**
	 * Type 3 expects computer program, computer and computer disc.
	 */
	public void testComputerFileTemplateForRDA() throws Exception
	{
		final BibMarc marc = new BibMarc(BibType.getBibTypeXMLTemplate(3));

		SubfieldTag tag = (SubfieldTag) marc.getTag(336);
		assertNotNull(tag);
		Subfield suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("computer program", suba.getData());
		Subfield sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacontent", sub2.getData());

		tag = (SubfieldTag) marc.getTag(337);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("computer", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdamedia", sub2.getData());

		tag = (SubfieldTag) marc.getTag(338);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("computer disc", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacarrier", sub2.getData());
	}

	/**
	 * Type 4 shares text content with books but uses computer media and an online resource
	 * carrier.
	 */
	public void testElectronicBooksFileTemplateForRDA() throws Exception
	{
		final BibMarc marc = new BibMarc(BibType.getBibTypeXMLTemplate(4));

		SubfieldTag tag = (SubfieldTag) marc.getTag(336);
		assertNotNull(tag);
		Subfield suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("text", suba.getData());
		Subfield sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacontent", sub2.getData());

		tag = (SubfieldTag) marc.getTag(337);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("computer", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdamedia", sub2.getData());

		tag = (SubfieldTag) marc.getTag(338);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("online resource", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacarrier", sub2.getData());
	}

	/**
	 * Equipment (type 17) expects three-dimensional form, unmediated and object, like the artifact
	 * template.
	 */
	public void testEquipmentFileTemplateForRDA() throws Exception
	{
		final BibMarc marc = new BibMarc(BibType.getBibTypeXMLTemplate(17));

		SubfieldTag tag = (SubfieldTag) marc.getTag(336);
		assertNotNull(tag);
		Subfield suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("three-dimensional form", suba.getData());
		Subfield sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacontent", sub2.getData());

		tag = (SubfieldTag) marc.getTag(337);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("unmediated", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdamedia", sub2.getData());

		tag = (SubfieldTag) marc.getTag(338);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("object", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacarrier", sub2.getData());
	}

	/**
	 * Kits (type 7) use other content with unspecified media and carrier, the same triple as mixed
	 * materials (type 10).
	 */
	public void testKitsFileTemplateForRDA() throws Exception
	{
		final BibMarc marc = new BibMarc(BibType.getBibTypeXMLTemplate(7));

		SubfieldTag tag = (SubfieldTag) marc.getTag(336);
		assertNotNull(tag);
		Subfield suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("other", suba.getData());
		Subfield sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacontent", sub2.getData());

		tag = (SubfieldTag) marc.getTag(337);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("unspecified", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdamedia", sub2.getData());

		tag = (SubfieldTag) marc.getTag(338);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("unspecified", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacarrier", sub2.getData());
	}

	/**
	 * Type 8 gives the same values as books: text, unmediated and volume.
	 */
	public void testManuscriptsFileTemplateForRDA() throws Exception
	{
		final BibMarc marc = new BibMarc(BibType.getBibTypeXMLTemplate(8));

		SubfieldTag tag = (SubfieldTag) marc.getTag(336);
		assertNotNull(tag);
		Subfield suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("text", suba.getData());
		Subfield sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacontent", sub2.getData());

		tag = (SubfieldTag) marc.getTag(337);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("unmediated", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdamedia", sub2.getData());

		tag = (SubfieldTag) marc.getTag(338);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("volume", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacarrier", sub2.getData());
	}

	/**
	 * Type 9 differs from books only in its content term, cartographic image, and keeps volume as
	 * carrier.
	 */
	public void testMapsGlobesAtlasesFileTemplateForRDA() throws Exception
	{
		final BibMarc marc = new BibMarc(BibType.getBibTypeXMLTemplate(9));

		SubfieldTag tag = (SubfieldTag) marc.getTag(336);
		assertNotNull(tag);
		Subfield suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("cartographic image", suba.getData());
		Subfield sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacontent", sub2.getData());

		tag = (SubfieldTag) marc.getTag(337);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("unmediated", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdamedia", sub2.getData());

		tag = (SubfieldTag) marc.getTag(338);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("volume", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacarrier", sub2.getData());
	}

	/**
	 * Mixed materials (type 10) repeat the kit values other, unspecified and unspecified.
	 */
	public void testMixedMaterialsFileTemplateForRDA() throws Exception
	{
		final BibMarc marc = new BibMarc(BibType.getBibTypeXMLTemplate(10));

		SubfieldTag tag = (SubfieldTag) marc.getTag(336);
		assertNotNull(tag);
		Subfield suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("other", suba.getData());
		Subfield sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacontent", sub2.getData());

		tag = (SubfieldTag) marc.getTag(337);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("unspecified", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdamedia", sub2.getData());

		tag = (SubfieldTag) marc.getTag(338);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("unspecified", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacarrier", sub2.getData());
	}

	/**
	 * Type 11 expects notated music on a sheet carrier, unmediated.
	 */
	public void testMusicFileTemplateForRDA() throws Exception
	{
		final BibMarc marc = new BibMarc(BibType.getBibTypeXMLTemplate(11));

		SubfieldTag tag = (SubfieldTag) marc.getTag(336);
		assertNotNull(tag);
		Subfield suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("notated music", suba.getData());
		Subfield sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacontent", sub2.getData());

		tag = (SubfieldTag) marc.getTag(337);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("unmediated", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdamedia", sub2.getData());

		tag = (SubfieldTag) marc.getTag(338);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("sheet", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacarrier", sub2.getData());
	}

	/**
	 * Type 6 expects still image, unmediated, with other as the carrier term.
	 */
	public void testPicturesFileTemplateForRDA() throws Exception
	{
		final BibMarc marc = new BibMarc(BibType.getBibTypeXMLTemplate(6));

		SubfieldTag tag = (SubfieldTag) marc.getTag(336);
		assertNotNull(tag);
		Subfield suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("still image", suba.getData());
		Subfield sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacontent", sub2.getData());

		tag = (SubfieldTag) marc.getTag(337);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("unmediated", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdamedia", sub2.getData());

		tag = (SubfieldTag) marc.getTag(338);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("other", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacarrier", sub2.getData());
	}

	/**
	 * Musical recordings (type 14) and non-musical recordings (type 16) share audio media and an
	 * audio disc carrier, differing only in content.
	 */
	public void testRecordingsMusicalFileTemplateForRDA() throws Exception
	{
		final BibMarc marc = new BibMarc(BibType.getBibTypeXMLTemplate(14));

		SubfieldTag tag = (SubfieldTag) marc.getTag(336);
		assertNotNull(tag);
		Subfield suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("performed music", suba.getData());
		Subfield sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacontent", sub2.getData());

		tag = (SubfieldTag) marc.getTag(337);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("audio", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdamedia", sub2.getData());

		tag = (SubfieldTag) marc.getTag(338);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("audio disc", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacarrier", sub2.getData());
	}

	/**
	 * Type 16 uses spoken word content; media and carrier match type 14.
	 */
	public void testRecordingsNonMusicalFileTemplateForRDA() throws Exception
	{
		final BibMarc marc = new BibMarc(BibType.getBibTypeXMLTemplate(16));

		SubfieldTag tag = (SubfieldTag) marc.getTag(336);
		assertNotNull(tag);
		Subfield suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("spoken word", suba.getData());
		Subfield sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacontent", sub2.getData());

		tag = (SubfieldTag) marc.getTag(337);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("audio", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdamedia", sub2.getData());

		tag = (SubfieldTag) marc.getTag(338);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("audio disc", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacarrier", sub2.getData());
	}

	/**
	 * Serials (type 15) repeat the book triple text, unmediated and volume.
	 */
	public void testSerialsFileTemplateForRDA() throws Exception
	{
		final BibMarc marc = new BibMarc(BibType.getBibTypeXMLTemplate(15));

		SubfieldTag tag = (SubfieldTag) marc.getTag(336);
		assertNotNull(tag);
		Subfield suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("text", suba.getData());
		Subfield sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacontent", sub2.getData());

		tag = (SubfieldTag) marc.getTag(337);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("unmediated", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdamedia", sub2.getData());

		tag = (SubfieldTag) marc.getTag(338);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("volume", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacarrier", sub2.getData());
	}

	/**
	 * Type 5 expects two-dimensional moving image on video media with a videodisc carrier.
	 */
	public void testVideosFileTemplateForRDA() throws Exception
	{
		final BibMarc marc = new BibMarc(BibType.getBibTypeXMLTemplate(5));

		SubfieldTag tag = (SubfieldTag) marc.getTag(336);
		assertNotNull(tag);
		Subfield suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("two-dimensional moving image", suba.getData());
		Subfield sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacontent", sub2.getData());

		tag = (SubfieldTag) marc.getTag(337);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("video", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdamedia", sub2.getData());

		tag = (SubfieldTag) marc.getTag(338);
		assertNotNull(tag);
		suba = tag.getSubfield('a');
		assertNotNull(suba);
		assertEquals("videodisc", suba.getData());
		sub2 = tag.getSubfield('2');
		assertNotNull(sub2);
		assertEquals("rdacarrier", sub2.getData());
	}	
	
	/**
	 * getBibTypeIconURL returns only the image URL, not an img tag; the fifth argument is a
	 * nullable Boolean that selects an alternate ebook icon.
	 */
	public void testgetBibTypeIconURL_Follet_Ebook() throws Exception {
		// Boolean.FALSE gives the regular ebookx.png URL.
		String resultIconURL = BibType.getBibTypeIconURL(4,
														 false, null, 0, Boolean.FALSE, null);
		assertEquals("Should be regular Ebook", HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/ebookx.png"), resultIconURL);
		
		resultIconURL = BibType.getBibTypeIconURL(4,
												  false, null, 0, null, null);
		assertEquals("Should be regular Ebook", HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/ebookx.png"), resultIconURL);
		
		// Only Boolean.TRUE switches type 4 to the alternate gif icon; null behaves like FALSE in
		// the call above.
		resultIconURL = BibType.getBibTypeIconURL(4,
												  false, null, 0, Boolean.TRUE, null);
		assertEquals("Should be regular Ebook", HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/follettebook.gif"), resultIconURL);

		// With the elementary flag also true, the alternate icon takes the _elem suffix.
		resultIconURL = BibType.getBibTypeIconURL(4,
												  true, null, 0, Boolean.TRUE, null);
		assertEquals("Should be regular Ebook", HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/follettebook_elem.gif"), resultIconURL);
	}
	
	/**
	 * Same flag pattern applied to type 16: FALSE and null give sounds.png, TRUE gives the audio
	 * ebook png.
	 */
	public void testgetBibTypeIconURL_Lanvalix_NonMusicalRecording() throws Exception {
		String resultIconURL = BibType.getBibTypeIconURL(16,
														 false, null, 0, Boolean.FALSE, null);
		assertEquals("Should be regular Ebook", HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/sounds.png"), resultIconURL);
		
		resultIconURL = BibType.getBibTypeIconURL(16,
												  false, null, 0, null, null);
		assertEquals("Should be regular Ebook", HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/sounds.png"), resultIconURL);
		
		resultIconURL = BibType.getBibTypeIconURL(16,
												  false, null, 0, Boolean.TRUE, null);
		// The alternate icon here is a png, unlike the gif used for type 4, so extensions are not
		// shared across types.
		assertEquals("Should be regular Ebook", HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/audio_ebook.png"), resultIconURL);
		
		resultIconURL = BibType.getBibTypeIconURL(16,
												  true, null, 0, Boolean.TRUE, null);
		assertEquals("Should be regular Ebook", HttpTestUtil.localizedImagePathForRelativePath("/icons/materialtype/audio_ebook_elem.png"), resultIconURL);
	}

	/**
	 * Entry point for running this class alone from the command line.
	 */
	public static void main(String[]args) {
        // Logging configuration is done before the runner starts so test output is logged.
        DestinyConfigurator.configure();
        String[] testCaseName = { BibTypeTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Public flags with no readers among the code shown here.
     */
    public final static boolean RUNS_STANDALONE = true;
    public final static String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Builds the suite that JUnit uses when running this class.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A newly built TestSuite holds no test cases, so this condition is always true and the
        // returned suite always comes from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(BibTypeTest.class);
        }
        return newSuite;
    }

}
