package com.lanvalix.fsc.destiny.util.marc.punctuators;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.objectors.ISubfieldObjector;
import com.lanvalix.fsc.destiny.util.marc.objectors.IsSubfieldSecondIndicatorEqualTo;
import com.lanvalix.fsc.destiny.util.marc.objectors.IsTagFirstSubfieldCodeEqualTo;

/** Puts a string (a separator) at the end of each subfield of a code that another subfield follows. */
public class AddStringToCurrentSubfield extends SubfieldPunctuator {

    public static final AddStringToCurrentSubfield SUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_CODE_T =
        new AddStringToCurrentSubfield('t', " --", objectors(IsSubfieldSecondIndicatorEqualTo.NOT_ZERO, IsTagFirstSubfieldCodeEqualTo.T));

    private final char code;
    private final String add;

    public AddStringToCurrentSubfield(char code, String add, ISubfieldObjector[] objectors) {
        super(objectors);
        this.code = code;
        this.add = add;
    }

    @Override
    public void punctuate(SubfieldTag tag) {
        List<Subfield> subs = tag.getAllSubfields();
        Subfield last = lastSubfield(tag);
        for (Subfield s : subs) {
            if (s.getCode() == code && s != last && !objects(objectors, tag, s) && !s.getData().endsWith(add)) {
                s.setData(s.getData() + add);
            }
        }
    }
}
