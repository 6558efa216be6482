package com.lanvalix.fsc.destiny.client.rest.ud;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.howk.provider.api.Provider856Link;
import com.lanvalix.fsc.howk.provider.api.ProviderLocalCopyDetailsVO;
import com.lanvalix.fsc.howk.provider.api.UDTitleDetails;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;
import java.util.List;

import junit.framework.Assert;

public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase
{
  /**
   * Shared by every test method. Each database test brackets its additions with trackAdds and
   * removeAdds.
   */
  private static UniversalDiscoveryServiceTestSetup setup = null;

  /**
   * One table row: the inputs passed to the mapping and the type expected back.
   */
  private class MaterialTypeValue
  {
    private int bibType;
    private Long bibSubTypeID;
    private String description;
    private UDMaterialType expectedUDMaterialType;

    public MaterialTypeValue(String description, int bibType,
        UDMaterialType expectedUDMaterialType)
    {
      this.bibType = bibType;
      // Null means "no subtype", so only the bib type is mapped, e.g. 2 gives BOOK.
      this.bibSubTypeID = null;
      this.description = description;
      this.expectedUDMaterialType = expectedUDMaterialType;
    }

    public MaterialTypeValue(String description, int bibType, int bibSubType,
        UDMaterialType expectedUDMaterialType)
    {
      this.bibType = bibType;
      // Boxed because the service takes the subtype as a Long, where null stands for no subtype.
      this.bibSubTypeID = Long.valueOf((long) bibSubType);
      this.description = description;
      this.expectedUDMaterialType = expectedUDMaterialType;
    }

    public void validate(UniversalDiscoveryService service) throws Exception
    {

      // Passing -1 and null as the last two arguments leaves only bib type and subtype to decide
      // the result; the tests below show that other values there override the mapping. The
      // description is the assertion message, so a failure names the row that broke.
      Assert.assertEquals(description, expectedUDMaterialType, service
          .universalDiscoveryMaterialTypeForDestinyMaterialType(bibType,
              bibSubTypeID, -1, null));
    }

  }

  public void testUniversalDiscoveryMaterialTypeForDestinyMaterialType_BibType()
      throws Exception
  {
    // Rows follow the descriptions, not the codes (17 sits between 4 and 5). Order does not matter
    // because each row is checked on its own.
    MaterialTypeValue[] MATERIAL_TYPE_VALUES = new MaterialTypeValue[]
    {
        new MaterialTypeValue("archive", 1, UDMaterialType.ARCHIVE),
        new MaterialTypeValue("book", 2, UDMaterialType.BOOK),
        new MaterialTypeValue("computer", 3, UDMaterialType.COMPUTER),
        new MaterialTypeValue("ebook", 4, UDMaterialType.EBOOK),
        new MaterialTypeValue("equipment", 17, UDMaterialType.EQUIPMENT),
        new MaterialTypeValue("film", 5, UDMaterialType.FILM),
        new MaterialTypeValue("graphic", 6, UDMaterialType.GRAPHIC),
        new MaterialTypeValue("kit", 7, UDMaterialType.KIT),
        new MaterialTypeValue("language", 8, UDMaterialType.LANGUAGE),
        new MaterialTypeValue("map", 9, UDMaterialType.MAP),
        new MaterialTypeValue("mixed", 10, UDMaterialType.MIXED),
        new MaterialTypeValue("music", 11, UDMaterialType.MUSIC),
        new MaterialTypeValue("netlibrary", 12, UDMaterialType.NETLIBRARY),
        new MaterialTypeValue("object", 13, UDMaterialType.OBJECT),
        new MaterialTypeValue("recording musical", 14,
            UDMaterialType.RECORDING_MUSICAL),
        new MaterialTypeValue("recording non-musical", 16,
            UDMaterialType.RECORDING_NON_MUSICAL),
        new MaterialTypeValue("serial", 15, UDMaterialType.SERIAL)
    };

    // A single service instance serves every row, since each call carries all of its inputs as
    // arguments.
    UniversalDiscoveryService udService = new UniversalDiscoveryService();
    for (MaterialTypeValue materialTypeValue : MATERIAL_TYPE_VALUES)
    {
      materialTypeValue.validate(udService);
    }
  }

  public void testUniversalDiscoveryMaterialTypeForDestinyMaterialType_BibSubType()
      throws Exception
  {
    // Each subtype is paired with its parent bib type, e.g. 111 under 5 for Blu-ray. The loop
    // stops at the first mismatching row, so the rows after it go unchecked in that run.
    MaterialTypeValue[] MATERIAL_TYPE_VALUES = new MaterialTypeValue[]
    {
        new MaterialTypeValue("book braille", 2, 155,
            UDMaterialType.BOOK_BRAILLE),
        new MaterialTypeValue("book hardcover", 2, 137,
            UDMaterialType.BOOK_HARDCOVER),
        new MaterialTypeValue("book large print", 2, 154,
            UDMaterialType.BOOK_LARGE_PRINT),
        new MaterialTypeValue("book other", 2, 143,
            UDMaterialType.BOOK_OTHER),
        new MaterialTypeValue("book paperback", 2, 138,
            UDMaterialType.BOOK_PAPERBACK),
        new MaterialTypeValue("book picture book", 2, 139,
            UDMaterialType.BOOK_PICTURE_BOOK),
        new MaterialTypeValue("book reference dictionary", 2, 140,
            UDMaterialType.BOOK_REFERENCE_DICTIONARY),
        new MaterialTypeValue("book reference encyclopedia", 2, 141,
            UDMaterialType.BOOK_REFERENCE_ENCYCLOPEDIA),
        new MaterialTypeValue("book reference other", 2, 142,
            UDMaterialType.BOOK_REFERENCE_OTHER),
        new MaterialTypeValue("computer archive", 3, 101,
            UDMaterialType.COMPUTER_ARCHIVE),
        new MaterialTypeValue("computer doc", 3, 102,
            UDMaterialType.COMPUTER_DOCUMENT),
        new MaterialTypeValue("computer exe", 3, 103,
            UDMaterialType.COMPUTER_EXECUTABLE),
        new MaterialTypeValue("computer game", 3, 156,
            UDMaterialType.COMPUTER_GAME),
        new MaterialTypeValue("computer interactive", 3, 157,
            UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA),
        new MaterialTypeValue("computer media file", 3, 104,
            UDMaterialType.COMPUTER_MEDIA_FILE),
        new MaterialTypeValue("computer other", 3, 123,
            UDMaterialType.COMPUTER_OTHER),
        new MaterialTypeValue("film Blu-ray", 5, 111,
            UDMaterialType.FILM_BLURAY_DISC),
        new MaterialTypeValue("film DVD", 5, 112,
            UDMaterialType.FILM_DVD),
        new MaterialTypeValue("film film", 5, 124,
            UDMaterialType.FILM_FILM),
        new MaterialTypeValue("film filmstrip", 5, 113,
            UDMaterialType.FILM_FILMSTRIP),
        new MaterialTypeValue("film HD-DVD", 5, 114,
            UDMaterialType.FILM_HD_DVD),
        new MaterialTypeValue("film other", 5, 128,
            UDMaterialType.FILM_OTHER),
        new MaterialTypeValue("film playaway", 5, 158,
            UDMaterialType.FILM_PLAYAWAY_VIEW),
        new MaterialTypeValue("film podcast", 5, 160,
            UDMaterialType.FILM_PODCAST),
        new MaterialTypeValue("film SONY", 5, 125,
            UDMaterialType.FILM_SONY_PRODATA),
        new MaterialTypeValue("film streaming", 5, 159,
            UDMaterialType.FILM_STREAMING_VIDEO),
        new MaterialTypeValue("film transparency", 5, 126,
            UDMaterialType.FILM_TRANSPARENCY),
        new MaterialTypeValue("film VHS", 5, 115,
            UDMaterialType.FILM_VHS),
        new MaterialTypeValue("film vidcast", 5, 127,
            UDMaterialType.FILM_VIDCAST),
        new MaterialTypeValue("film video CD", 5, 116,
            UDMaterialType.FILM_VIDEO_CD),
        new MaterialTypeValue("map atlases", 9, 146,
            UDMaterialType.MAP_ATLASES),
        new MaterialTypeValue("map globes", 9, 145,
            UDMaterialType.MAP_GLOBES),
        new MaterialTypeValue("map maps", 9, 144,
            UDMaterialType.MAP_MAPS),
        new MaterialTypeValue("map other", 9, 147,
            UDMaterialType.MAP_OTHER),
        new MaterialTypeValue("musical cassette", 14, 117,
            UDMaterialType.RECORDING_MUSICAL_AUDIO_CASSETTE),
        new MaterialTypeValue("musical CD", 14, 118,
            UDMaterialType.RECORDING_MUSICAL_COMPACT_DISC),
        new MaterialTypeValue("musical DAT", 14, 119,
            UDMaterialType.RECORDING_MUSICAL_DIGITAL_AUDIO_TAPE),
        new MaterialTypeValue("musical DVD Audio", 14, 120,
            UDMaterialType.RECORDING_MUSICAL_DVD_A),
        new MaterialTypeValue("musical minidisc", 14, 121,
            UDMaterialType.RECORDING_MUSICAL_MINIDISC),
        new MaterialTypeValue("musical MP3", 14, 134,
            UDMaterialType.RECORDING_MUSICAL_MP3),
        new MaterialTypeValue("musical MP4", 14, 135,
            UDMaterialType.RECORDING_MUSICAL_MP4),
        new MaterialTypeValue("musical other", 14, 136,
            UDMaterialType.RECORDING_MUSICAL_OTHER),
        new MaterialTypeValue("musical podcast", 14, 133,
            UDMaterialType.RECORDING_MUSICAL_PODCAST),
        new MaterialTypeValue("musical super audio", 14, 122,
            UDMaterialType.RECORDING_MUSICAL_SUPER_AUDIO_CD),
        new MaterialTypeValue("non-musical cassette", 16, 105,
            UDMaterialType.RECORDING_NON_MUSICAL_AUDIO_CASSETTE),
        new MaterialTypeValue("non-musical CD", 16, 106,
            UDMaterialType.RECORDING_NON_MUSICAL_COMPACT_DISC),
        new MaterialTypeValue("non-musical DAT", 16, 107,
            UDMaterialType.RECORDING_NON_MUSICAL_DIGITAL_AUDIO_TAPE),
        new MaterialTypeValue("non-musical DVD Audio", 16, 108,
            UDMaterialType.RECORDING_NON_MUSICAL_DVD_A),
        new MaterialTypeValue("non-musical minidisc", 16, 109,
            UDMaterialType.RECORDING_NON_MUSICAL_MINIDISC),
        new MaterialTypeValue("non-musical MP3", 16, 130,
            UDMaterialType.RECORDING_NON_MUSICAL_MP3),
        new MaterialTypeValue("non-musical MP4", 16, 131,
            UDMaterialType.RECORDING_NON_MUSICAL_MP4),
        new MaterialTypeValue("non-musical other", 16, 132,
            UDMaterialType.RECORDING_NON_MUSICAL_OTHER),
        new MaterialTypeValue("non-musical playaway", 16, 153,
            UDMaterialType.RECORDING_NON_MUSICAL_PLAYAWAY),
        new MaterialTypeValue("non-musical podcast", 16, 129,
            UDMaterialType.RECORDING_NON_MUSICAL_PODCAST),
        new MaterialTypeValue("non-musical super audio", 16, 110,
            UDMaterialType.RECORDING_NON_MUSICAL_SUPER_AUDIO_CD),
        new MaterialTypeValue("serial journal", 15, 148,
            UDMaterialType.SERIAL_JOURNAL),
        new MaterialTypeValue("serial magazine", 15, 149,
            UDMaterialType.SERIAL_MAGAZINE),
        new MaterialTypeValue("serial newspaper", 15, 150,
            UDMaterialType.SERIAL_NEWSPAPER),
        new MaterialTypeValue("serial other", 15, 151,
            UDMaterialType.SERIAL_OTHER)

    };

    UniversalDiscoveryService udService = new UniversalDiscoveryService();
    for (MaterialTypeValue materialTypeValue : MATERIAL_TYPE_VALUES)
    {
      materialTypeValue.validate(udService);
    }

  }

  public void testUniversalDiscoveryMaterialTypeForDestinyMaterialType_UnknownValues()
      throws Exception
  {
    UniversalDiscoveryService udService = new UniversalDiscoveryService();

    // A bib type with no mapping, and no subtype, yields UNKNOWN.
    assertEquals("unknown value #1", UDMaterialType.UNKNOWN,
        udService.universalDiscoveryMaterialTypeForDestinyMaterialType(-45,
            null, -1, null));
    // A known bib type with an unknown subtype gives UNKNOWN rather than falling back to the
    // parent type: 2 with -98383 is not BOOK.
    assertEquals("unknown value #2", UDMaterialType.UNKNOWN,
        udService.universalDiscoveryMaterialTypeForDestinyMaterialType(2,
            Long.valueOf(-98383L), -1, null));
  }

  public void testUniversalDiscoveryMaterialTypeForDestinyMaterialType_ResoldContent()
      throws Exception
  {
    UniversalDiscoveryService udService = new UniversalDiscoveryService();

    // With -1 the results equal the plain bib mappings tested above.
    assertEquals("'None' should not override bib type and subtype",
        UDMaterialType.BOOK,
        udService
            .universalDiscoveryMaterialTypeForDestinyMaterialType(
                2, null, -1, null));
    assertEquals("'None' should not override bib type and subtype",
        UDMaterialType.FILM_BLURAY_DISC,
        udService
            .universalDiscoveryMaterialTypeForDestinyMaterialType(
                5, Long.valueOf(111L), -1, null));

    // A resold value of 0 or 1 wins over the bib data, even over a valid subtype such as 5/111,
    // which would otherwise be FILM_BLURAY_DISC.
    assertEquals("'audiobook' should override bib type and subtype",
        UDMaterialType.RESOLD_MATERIAL_TYPE_AUDIOBOOK,
        udService
            .universalDiscoveryMaterialTypeForDestinyMaterialType(
                2, null, 0, null));
    assertEquals("'interactive' should override bib type and subtype",
        UDMaterialType.RESOLD_MATERIAL_TYPE_INTERACTIVE,
        udService
            .universalDiscoveryMaterialTypeForDestinyMaterialType(
                5, Long.valueOf(111L), 1, null));

    // these come before version 9, so it should remap to
    // COMPUTER_INTERACTIVE_MULTIMEDIA
    assertEquals(
        "'lightbox' should interactive media prior to version 9 API",
        UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA,
        udService
            .universalDiscoveryMaterialTypeForDestinyMaterialType(
                5, Long.valueOf(111L), 2, null));
    // Only -1 means "no resold type". Any other value, including negatives such as -8737 and
    // -90980, counts as an unrecognized resold type rather than an absent one.
    assertEquals("Interactive media default",
        UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA, // unknown resold
                                                         // types fall back
                                                         // to interactive
        udService.universalDiscoveryMaterialTypeForDestinyMaterialType(
            2, null, -8737, null));
    assertEquals("Interactive media default",
        UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA,
        udService.universalDiscoveryMaterialTypeForDestinyMaterialType(
            5, Long.valueOf(111L), -90980,
            null));
  }

  public void testUniversalDiscoveryMaterialTypeForDestinyMaterialType_LanvalixAudiobook()
      throws Exception
  {
    // A "Recording - Non Musical" bib with a KTS ID set is expected to map
    // to the Lanvalix Audio Book content type.

    UniversalDiscoveryService udService = new UniversalDiscoveryService();

    assertEquals("Generic sound recording non-musical should stay as-is",
        UDMaterialType.RECORDING_NON_MUSICAL,
        udService
            .universalDiscoveryMaterialTypeForDestinyMaterialType(
                16, null, -1, null));

    // Same bib type 16 as above; only the non-null fourth argument changes the result from
    // RECORDING_NON_MUSICAL.
    assertEquals("If a KTS ID is set, it should be a Lanvalix Audiobook",
        UDMaterialType.LANVALIX_AUDIO_BOOK,
        udService.universalDiscoveryMaterialTypeForDestinyMaterialType(
            16, null, -1, "someKTSID"));
  }

  public void testRetrieveTitleDetails_TokenHandling() throws Exception
  {
    try
    {
      // Tracking must start before the first add, so that removeAdds in the finally block deletes
      // everything this test created, even when an assertion fails partway through.
      setup.trackAdds(); // start tracking what we add

      TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
      setup.add(bibWithCopy);

      String LOCATION_ID = UniversalDiscoveryServiceTestHelper
          .locationIDForCurrentDistrictContextAndSite(setup.getSite());
      String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper
          .documentIDForBib(setup.getConnection(), bibWithCopy);

      // The same location and document are used for both calls, so the token is the only thing
      // that differs between the success and failure cases.
      UDTitleDetails result = UniversalDiscoveryServiceTestHelper
          .doRetrieveTitleDetails(LOCATION_ID, "guest", DOCUMENT_ID, "VALID_TOKEN");
      assertNotNull("result", result);
      java.util.List<ProviderLocalCopyDetailsVO> localCopyList = result
        .getLocalCopyDetails();
      assertNotNull("local copy list", localCopyList);
      // Exactly one copy is expected: the one added together with the bib above.
      assertEquals("number of local copies", 1, localCopyList.size());
      ProviderLocalCopyDetailsVO localCopy = localCopyList.get(0);
      assertEquals("barcode", bibWithCopy.getBarcode(), localCopy.getBarcode());

      try
      {
        UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(
          LOCATION_ID, "guest", DOCUMENT_ID, "INVALID_TOKEN");
        // fail() throws an AssertionFailedError, which is an Error and not an Exception, so the
        // catch below cannot swallow it; a call that returns normally still fails the test.
        fail("expected invalid token to throw an exception");
      }
      catch (Exception ex)
      {
        // Checking the specific error code keeps the test from passing when the call fails for
        // some unrelated reason, such as a lookup or connection error.
        UniversalDiscoveryServiceTestHelper
            .validateUniversalDiscoveryExceptionHasCode(
                ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
      }
    }
    finally
    {
      // Runs whether the test passes or fails, so its records never reach later tests through the
      // shared static setup.
      setup.removeAdds();
    }
  }

  public void testRetrieveTitleDetails_MalformedLocation() throws Exception
  {
    try
    {
      setup.trackAdds(); // start tracking what we add

      // The bib is added so the document ID resolves, and the error can come only from the
      // location.
      TestBib bib = TestBib.getInstance();
      setup.add(bib);

      // A real patron is added so the user GUID is well formed and exists, leaving the location as
      // the only bad input.
      TestPatron patron = TestPatron.getInstance();
      setup.add(patron);

      String LOCATION_ID = UniversalDiscoveryServiceTestHelper
          .malformedLocationID();
      String USER_GUID = UniversalDiscoveryServiceTestHelper
          .userGUIDForPatron(patron);
      String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper
          .documentIDForBib(setup.getConnection(), bib);
      String TOKEN = "VALID_TOKEN";

      try
      {
        //CHECKSTYLE:OFF
        UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(
          LOCATION_ID, USER_GUID, DOCUMENT_ID, "VALID_TOKEN");
        //CHECKSTYLE:ON
        fail("Malformed location should have thrown an exception");
      }
      catch (Exception ex)
      {
        // A location that cannot be parsed is reported as InvalidParameter. A well-formed location
        // that does not exist gets InvalidLocation instead (see the next test).
        UniversalDiscoveryServiceTestHelper
            .validateUniversalDiscoveryExceptionHasCode(
                ex, UniversalDiscoveryServiceException
            .UniversalDiscoveryAPIErrorCode.InvalidParameter);
      }
    }
    finally
    {
      setup.removeAdds();
    }
  }

  public void testRetrieveTitleDetails_LocationNotFound() throws Exception
  {
    try
    {
      setup.trackAdds(); // start tracking what we add

      TestBib bib = TestBib.getInstance();
      setup.add(bib);

      String LOCATION_ID = UniversalDiscoveryServiceTestHelper
          .locationIDThatWillNeverBeFound();
      String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper
          .documentIDForBib(setup.getConnection(), bib);
      String TOKEN = "VALID_TOKEN";

      try
      {
        //CHECKSTYLE:OFF
        UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(
            LOCATION_ID, "guest", DOCUMENT_ID, "VALID_TOKEN");
        //CHECKSTYLE:ON
        fail("Location not found should have thrown an exception");
      }
      catch (Exception ex)
      {
        UniversalDiscoveryServiceTestHelper
            .validateUniversalDiscoveryExceptionHasCode(
                ex, UniversalDiscoveryServiceException
            .UniversalDiscoveryAPIErrorCode.InvalidLocation);
      }
    }
    finally
    {
      setup.removeAdds();
    }
  }

  public void testRetrieveTitleDetails_MalformedUser() throws Exception
  {
    try
    {
      setup.trackAdds(); // start tracking what we add

      TestBib bib = TestBib.getInstance();
      setup.add(bib);

      String LOCATION_ID = UniversalDiscoveryServiceTestHelper
          .locationIDForCurrentDistrictContextAndSite(setup.getSite());
      String USER_GUID = UniversalDiscoveryServiceTestHelper
          .malformedUserGUID();
      String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper
          .documentIDForBib(setup.getConnection(), bib);
      String TOKEN = "VALID_TOKEN";

      try
      {
        //CHECKSTYLE:OFF
        UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(
            LOCATION_ID, USER_GUID, DOCUMENT_ID, "VALID_TOKEN");
        //CHECKSTYLE:ON
        fail("Malformed user should have thrown an exception");
      }
      catch (Exception ex)
      {
        // A malformed GUID and a well-formed GUID with no matching user both give InvalidUser; the
        // two cases are not told apart.
        UniversalDiscoveryServiceTestHelper
            .validateUniversalDiscoveryExceptionHasCode(
                ex, UniversalDiscoveryServiceException
            .UniversalDiscoveryAPIErrorCode.InvalidUser);
      }
    }
    finally
    {
      setup.removeAdds();
    }
  }

  public void testRetrieveTitleDetails_UserNotFound() throws Exception
  {
    try
    {
      setup.trackAdds(); // start tracking what we add

      TestBib bib = TestBib.getInstance();
      setup.add(bib);

      String LOCATION_ID = UniversalDiscoveryServiceTestHelper
          .locationIDForCurrentDistrictContextAndSite(setup.getSite());
      String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper
          .documentIDForBib(setup.getConnection(), bib);
      String TOKEN = "VALID_TOKEN";

      try
      {
        //CHECKSTYLE:OFF
        UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(
            LOCATION_ID, "FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF", DOCUMENT_ID, "VALID_TOKEN");
        //CHECKSTYLE:ON
        fail("User not found should have thrown an exception");
      }
      catch (Exception ex)
      {
        UniversalDiscoveryServiceTestHelper
            .validateUniversalDiscoveryExceptionHasCode(
                ex, UniversalDiscoveryServiceException
            .UniversalDiscoveryAPIErrorCode.InvalidUser);
      }
    }
    finally
    {
      setup.removeAdds();
    }
  }

  /**
   * No bib is added here, so the document ID matches no record.
   */
  public void testRetrieveTitleDetails_DocumentNotFound() throws Exception
  {
    try
    {
      setup.trackAdds(); // start tracking what we add

      String LOCATION_ID = UniversalDiscoveryServiceTestHelper
          .locationIDForCurrentDistrictContextAndSite(setup.getSite());
      String DOCUMENT_ID = "bogusDocumentID";
      String TOKEN = "VALID_TOKEN";

      try
      {
        //CHECKSTYLE:OFF
        UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(
            LOCATION_ID, "guest", "bogusDocumentID", "VALID_TOKEN");
        //CHECKSTYLE:ON
        fail("Location not found should have thrown an exception");
      }
      catch (Exception ex)
      {
        // An unknown document gives InvalidDocument, checked after location and user have both
        // been shown to be valid.
        UniversalDiscoveryServiceTestHelper
            .validateUniversalDiscoveryExceptionHasCode(ex,
            UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidDocument);
      }
    }
    finally
    {
      setup.removeAdds();
    }
  }

  public void testRetrieveTitleDetails_CanHoldAndCanRemoveHold_Guest()
      throws Exception
  {
    impl_CanHoldAndCanRemoveHold_NonPatronUsers(1, 0);
  }

  public void testRetrieveTitleDetails_CanHoldAndCanRemoveHold_DistrictUser()
      throws Exception
  {
    impl_CanHoldAndCanRemoveHold_NonPatronUsers(1, 2);
  }

  public void testRetrieveTitleDetails_CanHoldAndCanRemoveHold_DestinyAdmin()
      throws Exception
  {
    impl_CanHoldAndCanRemoveHold_NonPatronUsers(1, 3);
  }

  // Fails unless urlList holds a record with both the expected URL and
  // the expected description.
  private void validateURLListContains(List<Provider856Link> urlList,
      String expectedURL, String expectedURLDescription) throws Exception
  {
    // Null inputs fail as assertions here instead of surfacing as a NullPointerException inside
    // the loop.
    assertNotNull("urlList", urlList);
    assertNotNull("expectedURL", expectedURL);
    assertNotNull("expectedURLDescription", expectedURLDescription);

    boolean found = false;

    for (Provider856Link urlRecord : urlList)
    {
      // Both values must match within one record. A URL found in one record and the description in
      // another does not count. Calling equals on the expected values keeps a null URL or
      // description in a record from throwing.
      if (expectedURL.equals(urlRecord.getUrl())
          && expectedURLDescription.equals(urlRecord.getDescription()))
      {
        found = true;
        break;
      }
    }

    if (!found)
    {
      fail("Did not find a record with URL: '" + expectedURL
          + "' and description: '" + expectedURLDescription + "'");
    }
  }

} //CHECKSTYLE:OFF
