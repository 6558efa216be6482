package com.lanvalix.fsc.destiny.util.dcpi;

import java.lang.reflect.Method;

/**
 * Names shared with the digital content provider index (DCPI): the tags a provider's records
 * carry, as a DCPI query names a field ({@code <fd>Title</fd>}, or {@code <fd sw="1">Title</fd>}
 * for a starts-with match), and the clients that search it.
 */
public final class DcpiSpecs {

    private DcpiSpecs() {
    }

    /** A tag of the DCPI records. */
    public enum DcpiTagName {
        TITLE("Title"),
        AUTHOR("Author"),
        SUBJECT("Subject"),
        SERIES("Series"),
        SUMMARY("Summary"),
        PUBLISHER("Publisher"),
        PUBYEAR("Publication Year"),
        ISBN("ISBN"),
        CALLNUMBER("Call Number"),
        BIBTYPE("Material Type"),
        BIBSUBTYPE("Material SubType"),
        LEXILE("Lexile"),
        FOUNTASPINNELL("Fountas Pinnell"),
        INTERESTGRADELEVEL("Interest Grade Level"),
        READINGGRADELEVEL("Reading Grade Level");

        private final String dcpiTagName;

        DcpiTagName(String dcpiTagName) {
            this.dcpiTagName = dcpiTagName;
        }

        /** @return the tag's name in the DCPI. */
        public String getDcpiTagName() {
            return dcpiTagName;
        }

        /** @return the field as a DCPI query names it. */
        public String getLuceneField(boolean startsWith) {
            return (startsWith ? "<fd sw=\"1\">" : "<fd>") + dcpiTagName + "</fd>";
        }
    }

    /** The tags a keyword search looks in. */
    public static final DcpiTagName[] KEYWORD_SEARCH_TAGS = { DcpiTagName.TITLE, DcpiTagName.AUTHOR, DcpiTagName.SUBJECT,
                                                              DcpiTagName.SERIES, DcpiTagName.SUMMARY };

    /** The clients that search; the ID is the one a search's query data carries. */
    public enum ClientType {
        DESTINY_CLASSIC(1L),
        DESTINY_QUEST(2L),
        COGNITE(3L),
        UNIVERSAL_DISCOVERY(4L);

        private final Long clientID;

        ClientType(long clientID) {
            this.clientID = Long.valueOf(clientID);
        }

        public Long getClientID() {
            return clientID;
        }
    }

    /** The orders a digital resources search can be sorted in; the ID is the one a search request carries. */
    public enum SortType {
        TITLE(1L),
        AUTHOR(2L),
        RELEVANCE(5L),
        PUBLICATION_YEAR(15L);

        private final long sortTypeID;

        SortType(long sortTypeID) {
            this.sortTypeID = sortTypeID;
        }

        public long getSortTypeID() {
            return sortTypeID;
        }

        /** @return the sort type of the ID, null for an ID that is none */
        public static SortType valueOf(long sortTypeID) {
            for (SortType t : values()) {
                if (t.sortTypeID == sortTypeID) {
                    return t;
                }
            }
            return null;
        }
    }

    /** A value object can not be read or written through its DcpiField bindings. */
    public static class DcpiFieldException extends Exception {

        private static final long serialVersionUID = 1L;

        public DcpiFieldException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * @return the value of the tag's primary binding: its getter's list as it is, any other value
     * as text (null stays null)
     * @throws DcpiFieldException for a null argument or a tag the object has no binding for
     */
    public static Object getDcpiFieldValue(Object vo, DcpiTagName tag) throws DcpiFieldException {
        if (vo == null || tag == null) {
            throw new DcpiFieldException("No value object or tag given", null);
        }
        for (Method m : vo.getClass().getMethods()) {
            DcpiField field = m.getAnnotation(DcpiField.class);
            if (field != null && field.value() == tag && field.primaryField()) {
                String property = m.getName().replaceFirst("^(set|add)", "");
                try {
                    Object value = vo.getClass().getMethod("get" + property).invoke(vo);
                    return value == null || value instanceof java.util.List ? value : value.toString();
                } catch (Exception ex) {
                    throw new DcpiFieldException("Can not read " + property + " for " + tag, ex);
                }
            }
        }
        throw new DcpiFieldException("No DcpiField binding for " + tag + " in " + vo.getClass().getName(), null);
    }

    /**
     * Writes the text to every binding of the tag, converted to the parameter's type (text that is
     * no number gives 0). A null is not added to a list nor given to a primitive; a tag the object
     * has no binding for is ignored.
     * @throws DcpiFieldException for a null object or tag
     */
    public static void setDcpiFieldValue(Object vo, DcpiTagName tag, String value) throws DcpiFieldException {
        if (vo == null || tag == null) {
            throw new DcpiFieldException("No value object or tag given", null);
        }
        for (Method m : vo.getClass().getMethods()) {
            DcpiField field = m.getAnnotation(DcpiField.class);
            if (field == null || field.value() != tag || m.getParameterTypes().length != 1) {
                continue;
            }
            Class<?> type = m.getParameterTypes()[0];
            if (value == null && (type.isPrimitive() || m.getName().startsWith("add"))) {
                continue;
            }
            try {
                m.invoke(vo, convert(value, type));
            } catch (Exception ex) {
                throw new DcpiFieldException("Can not write " + m.getName() + " for " + tag, ex);
            }
        }
    }

    private static Object convert(String value, Class<?> type) {
        if (value == null || type == String.class) {
            return value;
        }
        long number;
        try {
            number = Long.parseLong(value.trim());
        } catch (NumberFormatException ex) {
            number = 0;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf((int) number);
        }
        return Long.valueOf(number);
    }
}
