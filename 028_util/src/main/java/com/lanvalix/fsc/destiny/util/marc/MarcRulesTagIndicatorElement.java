package com.lanvalix.fsc.destiny.util.marc;

/** One indicator of a tag: its name and the values it may hold (a blank is a value too). */
public class MarcRulesTagIndicatorElement extends MarcRulesTagSubfieldElement {

    private static final long serialVersionUID = 1L;

    private final String name;

    public MarcRulesTagIndicatorElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
