package com.lanvalix.fsc.destiny.util.webpathsearch;

import java.io.Serializable;

/**
 * One choice of a limiter of a WebPath search result (a grade, domain, language ...), with the
 * number of hits it has and whether it is selected (null: not said).
 */
public class WebPathResultSelectOptionElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String optionId;
    private final String optionName;
    private final int count;
    private final Integer selected;

    public WebPathResultSelectOptionElement(String optionId, String optionName, int count, Integer selected) {
        this.optionId = optionId;
        this.optionName = optionName;
        this.count = count;
        this.selected = selected;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public int getCount() {
        return count;
    }

    public Integer isSelected() {
        return selected;
    }
}
