package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Material types of bibliographic records.
 */
public final class BibType {

    private BibType() {
    }

    /**
     * A material type and its number (1 to 17), as stored with each bib.
     */
    public static final class Type implements Serializable, Comparable<Type> {

        private static final long serialVersionUID = 1L;

        public static final int MIN_VALUE = 1;
        public static final int MAX_VALUE = 17;

        private static final Map<Integer, Type> byValue = new HashMap<Integer, Type>();

        public static final Type ARCHIVE = define(1, "ARCHIVE");
        public static final Type BOOK = define(2, "BOOK");
        public static final Type COMPUTER = define(3, "COMPUTER");
        public static final Type EBOOK = define(4, "EBOOK");
        public static final Type FILM = define(5, "FILM");
        public static final Type GRAPHIC = define(6, "GRAPHIC");
        public static final Type KIT = define(7, "KIT");
        public static final Type LANGUAGE = define(8, "LANGUAGE");
        public static final Type MAP = define(9, "MAP");
        public static final Type MIXED = define(10, "MIXED");
        public static final Type MUSIC = define(11, "MUSIC");
        public static final Type RECORDING_MUSICAL = define(14, "RECORDING_MUSICAL");
        public static final Type RECORDING_NON_MUSICAL = define(16, "RECORDING_NON_MUSICAL");
        public static final Type EQUIPMENT = define(17, "EQUIPMENT");

        private final int value;
        private final String name;

        private Type(int value, String name) {
            this.value = value;
            this.name = name;
        }

        private static Type define(int value, String name) {
            Type type = new Type(value, name);
            byValue.put(Integer.valueOf(value), type);
            return type;
        }

        /** @return the type of the number, null for a number outside 1 to 17. */
        public static synchronized Type get(int value) {
            if (value < MIN_VALUE || value > MAX_VALUE) {
                return null;
            }
            Type type = byValue.get(Integer.valueOf(value));
            if (type == null) {
                type = define(value, "TYPE_" + value);
            }
            return type;
        }

        public int getValue() {
            return value;
        }

        public int intValue() {
            return value;
        }

        public int compareTo(Type other) {
            return value - other.value;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Type && ((Type) obj).value == value;
        }

        @Override
        public int hashCode() {
            return value;
        }

        private Object readResolve() {
            return get(value);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Display names of the material types, by number (1 to 17); null where none is defined. */
    private static final String[] DESCRIPTIONS = {null, "Archive", "Book", "Computer File", "E-book", "Film",
        "Graphic", "Kit", "Manuscript Language Material", "Map", "Mixed Material", "Printed Music",
        "Serial", null, "Musical Sound Recording", null, "Nonmusical Sound Recording", "Equipment"};

    private static final String[] SHORT_DESCRIPTIONS = {null, "Archive", "Book", "Computer", "E-book", "Film",
        "Graphic", "Kit", "Manuscript", "Map", "Mixed", "Music", "Serial", null, "Music Recording", null,
        "Recording", "Equipment"};

    private static String lookup(String[] names, int bibType) {
        String s = bibType > 0 && bibType < names.length ? names[bibType] : null;
        return s == null ? "Unknown (" + bibType + ")" : s;
    }

    /** @return the display name of the material type number. */
    public static String getBibTypeDescription(int bibType) {
        return lookup(DESCRIPTIONS, bibType);
    }

    /** @return the short display name of the material type number. */
    public static String getBibTypeShortDescription(int bibType) {
        return lookup(SHORT_DESCRIPTIONS, bibType);
    }

    /** Icon alt texts by material type number (1 to 18); search terms name a type by them. */
    private static final String[] ALTS = {null, "archive", "book", "computer", "ebook", "video/film", "graphic", "kit",
        "language", "map", "mixed", "music", "netlibrary", "object/artifact", "recording_musical", "serial",
        "recording_non_musical", "equipment", "webpath"};

    /** @return the long display name of the material type number. */
    public static String getBibTypeLongDescription(int bibType) {
        return getBibTypeDescription(bibType);
    }

    /** @return the alt text of the type's icon: the subtype's name when one is given and known, else the type's alt text. */
    public static String getBibTypeALT(int bibType, Long bibSubTypeID) {
        BibSubType sub = bibSubTypeID == null ? null : BibSubType.findByBibSubTypeID(bibSubTypeID.intValue());
        if (sub != null && sub.getBibType() == bibType) {
            return sub.getBibSubTypeName();
        }
        return lookup(ALTS, bibType);
    }

    /** @return the material type number of an alt text, either word of a two-word one in any order; 0 when none. */
    public static int getBibTypeFromAlt(String alt) {
        if (alt == null) {
            return 0;
        }
        String a = alt.trim().toLowerCase();
        for (int i = 1; i < ALTS.length; i++) {
            String[] words = ALTS[i].split("/");
            if (a.equals(ALTS[i]) || (words.length == 2 && (a.equals(words[0]) || a.equals(words[1])
                || a.equals(words[1] + "/" + words[0])))) {
                return i;
            }
        }
        return 0;
    }

    /** @return the stored form of a new record of the material type: its leader and an 008 dated today. */
    public static String getBibTypeXMLTemplate(int bibType) {
        BibMarc marc = new BibMarc(bibType);
        marc.build008Tag();
        return marc.toString();
    }
}
