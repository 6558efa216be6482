package com.lanvalix.fsc.destiny.util.vopac;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;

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

    /** @return the theme's style sheet for the user's language, named with its MD5Value.theme.css setting. */
    public String getThemeCSSPath() {
        String md5 = ContextManager.getGlobalSystemProperties().getProperty("MD5Value.theme.css");
        return "/quest/css/" + language() + "/" + cssFolder + "/theme." + md5 + ".css";
    }

    /** @return the theme's preview picture for the user's language. */
    public String getSnapshotImageURL() {
        return "/images/" + language() + "/quest/themes/" + cssFolder + "/snapshot.gif";
    }

    private static String language() {
        return UserContext.getMyContextLocaleHelper().getLanguageIdentiferForLocalizedResources();
    }
}
