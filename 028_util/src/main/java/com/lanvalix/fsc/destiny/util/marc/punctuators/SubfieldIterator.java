package com.lanvalix.fsc.destiny.util.marc.punctuators;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;

/**
 * A cursor over the subfields of a tag for the punctuation rules. It starts before the first
 * subfield (index -1) and may stand after the last (index size). The subfields it hands out are
 * copies; {@link #updateCurrent(Subfield)} puts a changed one back. Control subfields (numeric
 * codes, and $w) are never found by the searches.
 */
public class SubfieldIterator {

    private final List<Subfield> subfields;
    private int index = -1;

    public SubfieldIterator(SubfieldTag tag) {
        this.subfields = tag.getAllSubfields();
    }

    static boolean isControl(char code) {
        return Character.isDigit(code) || code == 'w';
    }

    public int currentIndex() {
        return index;
    }

    public int size() {
        return subfields.size();
    }

    public int firstIndex() {
        return subfields.isEmpty() ? -1 : 0;
    }

    public int lastIndex() {
        return subfields.size() - 1;
    }

    public boolean hasNext() {
        return index < subfields.size() - 1;
    }

    public boolean hasPrevious() {
        return index > 0;
    }

    /** @return the subfield at the cursor itself, or null when the cursor stands outside the subfields. */
    public Subfield getRaw() {
        return index >= 0 && index < subfields.size() ? subfields.get(index) : null;
    }

    /** @return a copy of the subfield at the cursor, or null when the cursor stands outside the subfields. */
    public Subfield get() {
        Subfield s = getRaw();
        return s == null ? null : s.clone();
    }

    /** Moves to the next subfield; @return its copy, or null past the last. */
    public Subfield next() {
        if (index < subfields.size()) {
            index++;
        }
        return get();
    }

    /** Moves to the previous subfield; @return its copy, or null before the first. */
    public Subfield previous() {
        if (index > -1) {
            index--;
        }
        return get();
    }

    /** Puts the subfield in place of the one at the cursor; @return the one it replaced. */
    public Subfield updateCurrent(Subfield sub) {
        Subfield old = getRaw();
        if (old != null) {
            subfields.set(index, sub);
        }
        return old;
    }

    /** @return a copy of the nearest subfield before the cursor that is no control subfield, or null; the cursor stays. */
    public Subfield findPrevSubfieldExceptControl() {
        for (int i = Math.min(index, subfields.size()) - 1; i >= 0; i--) {
            if (!isControl(subfields.get(i).getCode())) {
                return subfields.get(i).clone();
            }
        }
        return null;
    }

    /** Moves to the next subfield with the code after the cursor; @return its copy, or null (the cursor then stands past the last). */
    public Subfield findNextSubfieldMatching(char code) {
        return find(index + 1, code);
    }

    /** Moves to the first subfield with the code; @return its copy, or null (the cursor then stands past the last). */
    public Subfield gotoFirstSubfieldMatching(char code) {
        return find(0, code);
    }

    private Subfield find(int from, char code) {
        if (isControl(code)) {
            return null;
        }
        for (int i = Math.max(from, 0); i < subfields.size(); i++) {
            if (subfields.get(i).getCode() == code) {
                index = i;
                return get();
            }
        }
        index = subfields.size();
        return null;
    }

    /** Moves to the last subfield that is no control subfield; @return its copy, or null when there is none. */
    public Subfield gotoLastNonControlSubfield() {
        for (int i = subfields.size() - 1; i >= 0; i--) {
            if (!isControl(subfields.get(i).getCode())) {
                index = i;
                return get();
            }
        }
        return null;
    }
}
