package com.lanvalix.fsc.destiny.util.marc.punctuators;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.objectors.DoesSubfieldMatch;
import com.lanvalix.fsc.destiny.util.marc.objectors.ISubfieldObjector;

/**
 * A rule of ISBD punctuation for the subfields of a tag, applied unless one of its objectors
 * objects. Control subfields (numeric codes such as $2 or $5) take no punctuation and are skipped
 * when the previous or last subfield is looked for.
 */
public abstract class SubfieldPunctuator {

    /** Trailing punctuation that the remove rules drop (with blanks). */
    static final String TRAILING_PUNCTUATION = " .,;:/=+?![";

    static final String HYPHEN_SEMICOLON_QUESTION_SNGLQUOTE_DBLQUOTE_EXCLAMATION = "[-;?'\"!]$";
    static final String INITIAL_AND_PERIOD = "(?<![\\p{L}\\p{N}])\\p{L}\\.$";
    static final String ELIPSIS_QUESTION_SNGLQUOTE_DBLQUOTE_EXCLAMATION = "(\\.\\.\\.|[?'\"!])$";

    static final ISubfieldObjector ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT =
        new DoesSubfieldMatch(HYPHEN_SEMICOLON_QUESTION_SNGLQUOTE_DBLQUOTE_EXCLAMATION);
    static final ISubfieldObjector ENDING_WITH_INITIAL_AND_PERIOD = new DoesSubfieldMatch(INITIAL_AND_PERIOD);
    static final ISubfieldObjector NOT_ENDING_WITH_INITIAL_AND_PERIOD = new DoesSubfieldMatch("^(?!.*" + INITIAL_AND_PERIOD + ")");
    static final ISubfieldObjector D_ENDING_HYPHEN = new DoesSubfieldMatch('d', "-$");
    static final ISubfieldObjector Q_ENDING_CLOSE_PAREN = new DoesSubfieldMatch('q', "\\)$");

    protected final ISubfieldObjector[] objectors;

    protected SubfieldPunctuator(ISubfieldObjector[] objectors) {
        this.objectors = objectors == null ? new ISubfieldObjector[0] : objectors;
    }

    /** Applies the rule to the tag's subfields. */
    public abstract void punctuate(SubfieldTag tag);

    /** @return the rules of the groups, one after another. */
    public static SubfieldPunctuator[] rules(SubfieldPunctuator[]... groups) {
        java.util.List<SubfieldPunctuator> l = new java.util.ArrayList<SubfieldPunctuator>();
        for (SubfieldPunctuator[] g : groups) {
            l.addAll(java.util.Arrays.asList(g));
        }
        return l.toArray(new SubfieldPunctuator[l.size()]);
    }

    static ISubfieldObjector[] objectors(ISubfieldObjector... list) {
        return list;
    }

    static boolean isControl(Subfield s) {
        return Character.isDigit(s.getCode());
    }

    static char firstSubfieldCode(SubfieldTag tag) {
        List<Subfield> subs = tag.getAllSubfields();
        return subs.isEmpty() ? ' ' : subs.get(0).getCode();
    }

    /** @return whether one of the objectors objects to the subfield of the tag. */
    static boolean objects(ISubfieldObjector[] list, SubfieldTag tag, Subfield s) {
        char first = firstSubfieldCode(tag);
        for (ISubfieldObjector o : list) {
            if (o.isObjectionable(first, tag.getFirstIndicator(), tag.getSecondIndicator(), s.getCode(), s.getData())) {
                return true;
            }
        }
        return false;
    }

    /** @return the last subfield that is no control subfield nor one that the tag leaves unpunctuated, or null. */
    static Subfield lastSubfield(SubfieldTag tag) {
        List<Subfield> subs = tag.getAllSubfields();
        String unpunctuated = tag.getUnpunctuatedSubfieldCodes();
        for (int i = subs.size() - 1; i >= 0; i--) {
            if (!isControl(subs.get(i)) && unpunctuated.indexOf(subs.get(i).getCode()) < 0) {
                return subs.get(i);
            }
        }
        return null;
    }

    /** @return the subfield before index i that is no control subfield, or null. */
    static Subfield previousSubfield(List<Subfield> subs, int i) {
        for (int j = i - 1; j >= 0; j--) {
            if (!isControl(subs.get(j))) {
                return subs.get(j);
            }
        }
        return null;
    }

    /** @return data without the characters of chars at its end. */
    static String stripTrailing(String data, String chars) {
        int end = data.length();
        while (end > 0 && chars.indexOf(data.charAt(end - 1)) >= 0) {
            end--;
        }
        return data.substring(0, end);
    }
}
