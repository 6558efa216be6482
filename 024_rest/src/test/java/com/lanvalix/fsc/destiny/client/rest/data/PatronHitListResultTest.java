package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.session.backoffice.data.FindSitePatronValue;
import com.lanvalix.fsc.destiny.session.backoffice.data.SitePatronDisplayInfoVO;

import java.util.Arrays;

import junit.framework.TestCase;

/**
 * A patron found by a circulation scan, as the hit list shows it at the scanning site.
 */
public class PatronHitListResultTest extends TestCase {

    private final FindSitePatronValue patron = new FindSitePatronValue(42L, "Ann", "B", "Lee", "5", "ann.jpg",
        Arrays.asList(new SitePatronDisplayInfoVO(1L, "P100", "Room 1", true),
            new SitePatronDisplayInfoVO(2L, "P200", "Room 2", false)));

    public void testShowsThePatronAtTheScanningSite() {
        PatronHitListResult hit = new PatronHitListResult(patron, 2L);
        assertEquals("Lee, Ann B", hit.getLastFirstMiddleName());
        assertEquals("P200", hit.getBarcode());
        assertEquals("Room 2", hit.getHomeroom());
        assertEquals("5", hit.getGradeLevel());
        assertEquals(Long.valueOf(42L), hit.getPatronID());
        assertEquals("/imagestore/patrons/ann.jpg", hit.getPatronPictureFileName());
    }

    public void testPatronOfAnotherSiteIsLeftEmpty() {
        PatronHitListResult hit = new PatronHitListResult(patron, 3L);
        assertNull(hit.getPatronID());
        assertNull(hit.getBarcode());
        assertNull(hit.getLastFirstMiddleName());
    }
}
