package com.lanvalix.fsc.destiny.util.marc;

/** A tag of a record and the same tag as its punctuation rules would have it, with whether to take the change. */
public class MarcPunctuationTag {

    private final SubfieldTag originalTag;
    private final SubfieldTag modifiedTag;
    private boolean selectedModifiedTag;

    public MarcPunctuationTag(SubfieldTag originalTag, SubfieldTag modifiedTag) {
        this.originalTag = originalTag;
        this.modifiedTag = modifiedTag;
    }

    public SubfieldTag getOriginalTag() {
        return originalTag;
    }

    public SubfieldTag getModifiedTag() {
        return modifiedTag;
    }

    public boolean isSelectedModifiedTag() {
        return selectedModifiedTag;
    }

    public void setSelectedModifiedTag(boolean selectedModifiedTag) {
        this.selectedModifiedTag = selectedModifiedTag;
    }
}
