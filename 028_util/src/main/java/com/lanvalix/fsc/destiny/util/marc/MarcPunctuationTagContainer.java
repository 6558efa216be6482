package com.lanvalix.fsc.destiny.util.marc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The punctuation a record's tags lack: each tag that its rules would change, beside the changed
 * tag, by tag number. The changes chosen are applied to the record.
 */
public class MarcPunctuationTagContainer {

    private final BibMarc marc;
    private final ArrayList<MarcPunctuationTag> tagList = new ArrayList<MarcPunctuationTag>();

    public MarcPunctuationTagContainer(BibMarc marc) {
        this.marc = marc;
        for (Tag t : marc.getAllTags()) {
            if (t instanceof SubfieldTag) {
                SubfieldTag modified = ((SubfieldTag) t).clone();
                modified.punctuateMe();
                if (!modified.equals(t)) {
                    tagList.add(new MarcPunctuationTag((SubfieldTag) t, modified));
                }
            }
        }
        Collections.sort(tagList, new Comparator<MarcPunctuationTag>() {
            public int compare(MarcPunctuationTag a, MarcPunctuationTag b) {
                return a.getOriginalTag().getTagNumber() - b.getOriginalTag().getTagNumber();
            }
        });
    }

    public ArrayList<MarcPunctuationTag> getTagList() {
        return tagList;
    }

    /** Puts each chosen punctuated tag in place of its original in the record. */
    public void applySuggestions() {
        for (MarcPunctuationTag t : tagList) {
            if (t.isSelectedModifiedTag()) {
                marc.updateTag(t.getOriginalTag().getTagID(), t.getModifiedTag());
            }
        }
    }

    public BibMarc getMarcRecord() {
        return marc;
    }
}
