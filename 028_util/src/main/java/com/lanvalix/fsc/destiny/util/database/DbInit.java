package com.lanvalix.fsc.destiny.util.database;

/**
 * The stock rows a new district's database starts with.
 */
public final class DbInit {

    /** The textbook departments a district starts with (beside "Undefined"). */
    public static final String[] DEFAULT_DEPARTMENT_DATA = { "English", "Fine Arts", "Foreign Language", "Mathematics",
                                                            "Physical Education", "Science", "Social Studies" };

    private DbInit() {
    }
}
