package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.jbosshelper.vo.MagicVOBuilder;

import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The value-object dev main: SitePatronVO's main builds its class with MagicVOBuilder, as a developer
 * runs it; the value built tracks which fields changed, as the patron forms rely on.
 */
public class SitePatronVOMainTest extends TestCase {

    public void testMainBuildsAValueThatTracksItsChanges() throws Exception {
        SitePatronVO.main(new String[0]);

        SitePatronVO vo = (SitePatronVO) MagicVOBuilder.buildVO(SitePatronVO.class);
        vo.resetDirtyFlags(false);
        assertFalse(vo.isDirty());
        assertEquals(0, vo.listDirtyFields().length);

        vo.setTeacher(true);
        assertTrue(vo.isTeacherDirty());
        assertEquals(1, vo.listDirtyFields().length);
        assertTrue(Arrays.asList(vo.listDirtyFields()).toString(), vo.listDirtyFields()[0].toLowerCase().contains("teacher"));
    }
}
