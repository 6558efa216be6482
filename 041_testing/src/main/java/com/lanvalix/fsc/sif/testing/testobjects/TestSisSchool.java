package com.lanvalix.fsc.sif.testing.testobjects;

import java.io.Serializable;

/**
 * A type safe representation of a test school, as the SIF test framework adds, processes and finds it.
 */
public class TestSisSchool extends TestObjectBase
                           implements Serializable
{
    private String schoolInfoRefId = UUID.getUUID();

    public String getPK() {
        return schoolInfoRefId;
    }

    public String toString() {
        return PRIMARY_KEY_FIELD + "=" + schoolInfoRefId;
    }
}
