package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A material subtype: a finer kind within a material type ({@link BibType}), such as DVD within
 * Film. A record names its subtype in a 926 tag ($a "Destiny Material Type", $b the subtype's
 * name); the library row keeps its ID (BibSubTypeID).
 */
public final class BibSubType implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The name that sorts last in every list. */
    public static final String OTHER = "Other";

    /** Medium of publication for a citation (MLA style). */
    public enum MLAMedium {
        PRINT("Print"),
        DIGITAL_FILE("Digital file"),
        PDF("PDF file"),
        FILM("Film"),
        DVD("DVD"),
        VIDEOCASSETTE("Videocassette"),
        PICTURE("Photograph"),
        MS("MS"),
        MAP("Map"),
        AUDIO_RECORDING("Audio recording");

        private final String medium;

        private MLAMedium(String medium) {
            this.medium = medium;
        }

        /** @return the text a citation prints for the medium. */
        public String asMedium() {
            return medium;
        }
    }

    private static final Map<Integer, BibSubType> BY_ID = new LinkedHashMap<Integer, BibSubType>();

    static {
        define(3, 101, "Archive");
        define(3, 102, "Document");
        define(3, 103, "Executable");
        define(3, 104, "Game");
        define(3, 105, "Media File");
        define(3, 106, OTHER);
        define(3, 157, "Interactive Multimedia");
        define(5, 111, "Blu-ray Disc");
        define(5, 112, "DVD");
        define(5, 113, "Film");
        define(5, 114, "HD-DVD");
        define(5, 115, "VHS");
        define(5, 116, "Filmstrip");
        define(5, 117, "Transparency");
        define(5, 118, "Video CD");
        define(5, 119, OTHER);
        define(5, 152, "Playaway View");
        define(5, 158, "Podcast");
        define(5, 159, "Vidcast");
        define(5, 160, "Sony ProDATA");
        define(5, 170, "Streaming Video");
        define(14, 121, "Audio Cassette");
        define(14, 122, "Compact Disc");
        define(14, 123, "Digital Audio Tape");
        define(14, 124, "DVD-A");
        define(14, 125, "MiniDisc");
        define(14, 126, "MP3");
        define(14, 127, "Super Audio CD");
        define(14, 128, OTHER);
        define(14, 134, "MP4");
        define(14, 145, "Podcast");
        define(2, 135, "Braille");
        define(2, 136, OTHER);
        define(2, 137, "Hardcover");
        define(2, 138, "Large Print");
        define(2, 139, "Paperback");
        define(2, 140, "Picture Book");
        define(2, 154, "Reference - Dictionary");
        define(2, 155, "Reference - Encyclopedia");
        define(2, 156, "Reference - Other");
        define(16, 141, "Audio Cassette");
        define(16, 142, "Compact Disc");
        define(16, 143, "Digital Audio Tape");
        define(16, 144, "DVD-A");
        define(16, 146, "MiniDisc");
        define(16, 147, "MP3");
        define(16, 148, "MP4");
        define(16, 149, "Podcast");
        define(16, 150, "Super Audio CD");
        define(16, 151, OTHER);
        define(16, 153, "Playaway");
        define(16, 161, "Audiobook - Digital");
        define(9, 162, "Atlases");
        define(9, 163, "Globes");
        define(9, 164, "Maps");
        define(9, 165, OTHER);
        define(15, 166, "Journal");
        define(15, 167, "Magazine");
        define(15, 168, "Newspaper");
        define(15, 169, OTHER);
    }

    /** Name order ignoring case, with {@link #OTHER} last. */
    private static final Comparator<BibSubType> BY_NAME = new Comparator<BibSubType>() {
        public int compare(BibSubType a, BibSubType b) {
            boolean aOther = OTHER.equals(a.name);
            boolean bOther = OTHER.equals(b.name);
            if (aOther != bOther) {
                return aOther ? 1 : -1;
            }
            return a.name.compareToIgnoreCase(b.name);
        }
    };

    private final int bibType;
    private final int bibSubTypeID;
    private final String name;

    private BibSubType(int bibType, int bibSubTypeID, String name) {
        this.bibType = bibType;
        this.bibSubTypeID = bibSubTypeID;
        this.name = name;
    }

    private static void define(int bibType, int bibSubTypeID, String name) {
        BY_ID.put(Integer.valueOf(bibSubTypeID), new BibSubType(bibType, bibSubTypeID, name));
    }

    public int getBibType() {
        return bibType;
    }

    public int getBibSubTypeID() {
        return bibSubTypeID;
    }

    public Long getBibSubTypeIDAsLong() {
        return Long.valueOf(bibSubTypeID);
    }

    public String getBibSubTypeName() {
        return name;
    }

    /** @return the subtype with the ID, or null. */
    public static BibSubType findByBibSubTypeID(int bibSubTypeID) {
        return BY_ID.get(Integer.valueOf(bibSubTypeID));
    }

    /** @return the subtype of the material type with the name (exact), or null. */
    public static BibSubType findByBibTypeAndName(int bibType, String name) {
        for (BibSubType t : BY_ID.values()) {
            if (t.bibType == bibType && t.name.equals(name)) {
                return t;
            }
        }
        return null;
    }

    /** @return the name of the subtype with the ID, or null. */
    public static String getBibSubTypeText(int bibSubTypeID) {
        BibSubType t = findByBibSubTypeID(bibSubTypeID);
        return t == null ? null : t.name;
    }

    /**
     * @param excludeOther leave out the catch-all {@link #OTHER}
     * @return the subtypes of the material type, by name ignoring case, {@link #OTHER} last
     */
    public static List<BibSubType> findAllBibSubTypesByBibTypeID(int bibType, boolean excludeOther) {
        List<BibSubType> l = new ArrayList<BibSubType>();
        for (BibSubType t : BY_ID.values()) {
            if (t.bibType == bibType && !(excludeOther && OTHER.equals(t.name))) {
                l.add(t);
            }
        }
        Collections.sort(l, BY_NAME);
        return l;
    }

    @Override
    public String toString() {
        return name;
    }
}
