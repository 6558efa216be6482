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

    /** A value object has no DcpiField binding for a tag, or the binding could not be used. */
    public static class DcpiFieldException extends Exception {

        private static final long serialVersionUID = 1L;

        public DcpiFieldException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * @return the value of the tag's primary DcpiField binding: a list as it is, anything else as
     *         text, null for none
     * @throws DcpiFieldException when the object has no binding for the tag
     */
    public static Object getDcpiFieldValue(Object valueObject, DcpiTagName tag) throws DcpiFieldException {
        if (valueObject != null && tag != null) {
            for (Method m : valueObject.getClass().getMethods()) {
                DcpiField field = m.getAnnotation(DcpiField.class);
                if (field != null && field.value() == tag && field.primaryField()) {
                    try {
                        Object value = valueObject.getClass().getMethod("get" + m.getName().substring(3)).invoke(valueObject);
                        return value == null || value instanceof java.util.List ? value : String.valueOf(value);
                    } catch (Exception ex) {
                        throw new DcpiFieldException("No getter for " + m.getName(), ex);
                    }
                }
            }
        }
        throw new DcpiFieldException("No DcpiField " + tag + " in " + valueObject, null);
    }

    /**
     * Hands the text to every DcpiField binding of the tag, converted to its type: a number that
     * does not parse gives 0; null leaves an int and an adder alone and clears an object. An
     * object without a binding for the tag is left alone.
     *
     * @throws DcpiFieldException when the object or the tag is null, or a binding fails
     */
    public static void setDcpiFieldValue(Object valueObject, DcpiTagName tag, String value) throws DcpiFieldException {
        if (valueObject == null || tag == null) {
            throw new DcpiFieldException("No value object or tag", null);
        }
        for (Method m : valueObject.getClass().getMethods()) {
            DcpiField field = m.getAnnotation(DcpiField.class);
            if (field == null || field.value() != tag || m.getParameterTypes().length != 1) {
                continue;
            }
            Class<?> type = m.getParameterTypes()[0];
            if (value == null && (type.isPrimitive() || m.getName().startsWith("add"))) {
                continue;
            }
            Object argument = value;
            if (value != null && type != String.class) {
                long number;
                try {
                    number = Long.parseLong(value.trim());
                } catch (NumberFormatException ex) {
                    number = 0;
                }
                argument = type == int.class || type == Integer.class ? (Object) Integer.valueOf((int) number) : Long.valueOf(number);
            }
            try {
                m.invoke(valueObject, argument);
            } catch (Exception ex) {
                throw new DcpiFieldException("Failed to set " + m.getName(), ex);
            }
        }
    }
}
