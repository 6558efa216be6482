package com.lanvalix.fsc.destiny.util;

/** The collections a title or copy belongs to, with the numbers stored in CollectionType columns. */
public final class CollectionType {

    public enum Type {
        LIBRARY(0), TEXTBOOK(1), MEDIA(2), WEBPATH(3), ASSET(4);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    private CollectionType() {
    }
}
