package com.lanvalix.fsc.destiny.util.vopac;

import java.io.Serializable;

/**
 * A look of the Quest pages: a label and the folder of its style sheets and images.
 */
public class DestinyQuestTheme implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String label;
    private final String cssFolder;

    public DestinyQuestTheme(String label, String cssFolder) {
        this.label = label;
        this.cssFolder = cssFolder;
    }

    public String getLabel() {
        return label;
    }

    public String getCssFolder() {
        return cssFolder;
    }
}
