package com.lanvalix.fsc.destiny.util.dcpi;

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
}
