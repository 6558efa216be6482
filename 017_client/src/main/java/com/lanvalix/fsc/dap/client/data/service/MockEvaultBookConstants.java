/*
 * Shared fixed values for mock book data: ID arrays that mock lookups iterate, publisher IDs and
 * names taken from the publisher constants, and fixed metadata values. Interface fields are
 * implicitly public, static and final.
 */
package com.lanvalix.fsc.dap.client.data.service;

public interface MockEvaultBookConstants {
    final Long mockKtsId0 = 150L;
    final Long mockKtsId1 = 314L;
    final Long mockKtsId2 = 14L;
    final Long mockKtsId3 = 213L;
    final Long mockKtsId4 = 281L;
    final Long mockKtsId5 = 373L;
    final Long mockKtsId6 = 379L;
    final Long mockEpubKtsId = 998L;
    final Long mockKtsIdB1_1 = 401L;
    final Long mockKtsIdB1_2 = 402L;
    final Long mockKtsIdB1 = 403L;
    final Long mockKtsId_OrcStatusPreviewLimit = 987654L;
    /**
     * MockEvaultHelper.getMockKtsIdForPublisher iterates this array. The B1 IDs are not in it, so
     * no publisher lookup returns them.
     */
    final Long[] mockKtsIds = new Long[]{mockKtsId0,mockKtsId1,mockKtsId2, mockKtsId3, mockKtsId4, mockKtsId5, mockKtsId6, mockEpubKtsId, mockKtsId_OrcStatusPreviewLimit};
    final Long[] mockEpubKtsIds = new Long[]{mockEpubKtsId};
    final Long PUBLISHER1_ID = MockEvaultPublisherConstants.ID1;
    final Long PUBLISHER2_ID = MockEvaultPublisherConstants.ID2;
    /**
     * Concatenation renders the Long, so with ID1 set to 1 this is "Publisher 1".
     */
    final String PUBLISHER1_NAME = "Publisher " + PUBLISHER1_ID;
    final String PUBLISHER2_NAME = "Publisher " + PUBLISHER2_ID;
    final int CHARACTER_COUNT = 696969;
    final int PAGE_COUNT = 696;
    final String AUTHOR_FIRSTNAME = "John";
    final String AUTHOR_LASTNAME = "Smith";
    final String AUTHOR5_FIRSTNAME = "George";
    final String AUTHOR5_LASTNAME = "Constanza";
    final int EDITION = 1;
    final int COPYRIGHT = 2011;
    final String BISAC_CODE = "SPO005000";
    final String ISBN10 = "ISBN10";
    final String ISBN13 = "ISBN13";
    final String PRINT_ISBN10 = "PISBN10";
    final String PRINT_ISBN13 = "PISBN13";
    final Long ORIGINAL_PRODUCT_ID = 123L;
    final Long mockSetId0 = 150L;
    final Long mockSetId1 = 314L;
    final Long mockSetId2 = 14L;
    /**
     * Holds the same values as the first three book IDs: 150, 314 and 14.
     */
    final Long[] mockSetIds = new Long[]{mockSetId0,mockSetId1,mockSetId2};
    final Integer subscriptionDays = 60;
}
