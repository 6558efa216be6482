package com.lanvalix.fsc.ws.client.impl;

/**
 * Helper class used to support the signing of parameter values in HTTP requests.
 */
public class SortedParameter implements Comparable<SortedParameter> {

    private String name = null;
    private String value = null;
    private int ordinal = -1;

    public SortedParameter(String name, String value, int ordinal) {
        this.name = name;
        this.value = value;
        this.ordinal = ordinal;
    }

    /**
     *  Sort names by case-sensitive natural name order then by value (case-sensitive)
     *  then by ordinal. For most parameters, names should be unique, so values are compared
     *  simply to place non-standard values consistently.
     *
     *  @param that Object to be compared.
     *  @return A negative integer, zero, or a positive integer as this object is less than,
     *  equal to, or greater than the specified object
     */
    @Override
    public int compareTo(SortedParameter that) {
        // String.compareTo orders by UTF-16 code unit, so "Z" sorts before "a". A null name or
        // value throws NullPointerException.
        int compare = this.name.compareTo(that.name);

        //if names are equal sort by value
        if(compare == 0) {
            compare = this.value.compareTo(that.value);
            if(compare == 0) {
                // The ordinal tie-break keeps identical name/value pairs distinct, so a sorted set
                // keeps both, in ordinal order.
                compare = this.ordinal - that.ordinal;
            }
        }

        return compare;

    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

}
