package com.lanvalix.fsc.destiny.util.marc;

import junit.framework.TestCase;

/** An authority record edited through its VO and merged back: the rules the authority editor saves by. */
public class AuthorityEditingRulesTest extends TestCase {

    public void testMergeMovesRemovesAndKeepsTracings() {
        AuthorityMarc marc = new AuthorityMarc();
        marc.addTag(marc.createSubfieldTag(100, '1', ' ', 'a', "Harper, Tom"));
        marc.addTag(marc.createSubfieldTag(400, ' ', ' ', 'a', "Harpor, Tom"));
        SubfieldTag seeAlso = marc.createSubfieldTag(500, ' ', ' ', 'a', "Harper, Thomas");
        seeAlso.addSubfield(new Subfield('w', "nnnn"));
        marc.addTag(seeAlso);
        marc.addTag(marc.createSubfieldTag(410, ' ', ' ', 'a', "Harper & Sons"));
        marc.add008Tag(0);
        assertEquals("aab", ((FixedTag) marc.getTag(8)).getPositions(14, 16));

        AuthorityMarcVO vo = new AuthorityMarcVO(marc);
        assertEquals(2, vo.getTracingTags().size()); // the corporate 410 is no tracing of a personal name
        vo.getTracingTags().get(0).setType(AuthorityMarcLineItem.TYPE_SEE_ALSO);
        vo.getTracingTags().get(0).setValue(1, "1950-");
        vo.getTracingTags().remove(1);
        vo.setSeries(true);
        AuthorityMarc merged = vo.mergeWithAuthorityMarc(marc);

        assertEquals("aaa", ((FixedTag) merged.getTag(8)).getPositions(14, 16));
        assertNull(merged.getTag(400));
        SubfieldTag moved = (SubfieldTag) merged.getTag(500);
        assertEquals("Harpor, Tom", moved.getSubfieldData('a'));
        assertEquals("1950-", moved.getSubfieldData('d'));
        assertEquals('1', moved.getFirstIndicator()); // a rewritten personal name is entered under surname
        assertEquals(1, merged.getAllTags(500).size());
        assertEquals("Harper & Sons", merged.getSubfieldData(410, 'a'));
        assertEquals("Harper, Tom", merged.getAuthorizedTag().getSubfieldData('a'));
        assertEquals(5, marc.getAllTags().size()); // the record merged into is left as it was
    }
}
