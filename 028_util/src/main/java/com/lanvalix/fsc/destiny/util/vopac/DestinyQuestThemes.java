package com.lanvalix.fsc.destiny.util.vopac;

/**
 * The Quest themes a site can choose; a site stores the chosen theme's folder.
 */
public final class DestinyQuestThemes {

    public static final DestinyQuestTheme THEME_BLUEMAZE = new DestinyQuestTheme("Blue Maze", "bluemaze");
    public static final DestinyQuestTheme THEME_OCEAN = new DestinyQuestTheme("Ocean", "ocean");

    private static final DestinyQuestTheme[] THEMES = {THEME_BLUEMAZE, THEME_OCEAN};

    private DestinyQuestThemes() {
    }

    /** @return the theme stored under the folder, null for none. */
    public static DestinyQuestTheme lookupTheme(String cssFolder) {
        for (DestinyQuestTheme theme : THEMES) {
            if (theme.getCssFolder().equals(cssFolder)) {
                return theme;
            }
        }
        return null;
    }
}
