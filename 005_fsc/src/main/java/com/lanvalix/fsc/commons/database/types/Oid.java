package com.lanvalix.fsc.commons.database.types;

import java.io.Serializable;

/**
 * Equality compares the long value, and valueOf always builds a new instance, so compare with
 * equals, never ==. INVALID_OID and ZERO are equal.
 */
public final class Oid implements Serializable, Comparable<Oid>{
	private static final long serialVersionUID = 1L;

    public static final Oid MINUS_1=Oid.valueOf(-1);
    public static final Oid INVALID_OID = Oid.valueOf(0);
    public static final Oid ZERO = Oid.valueOf(0);
    public static final Oid ONE = Oid.valueOf(1);
    public static final Oid TWO = Oid.valueOf(2);
    public static final Oid THREE = Oid.valueOf(3);
    public static final Oid FOUR = Oid.valueOf(4);
    public static final Oid FIVE = Oid.valueOf(5);
    public static final Oid SIX = Oid.valueOf(6);
    public static final Oid SEVEN = Oid.valueOf(7);
    public static final Oid EIGHT = Oid.valueOf(8);
    public static final Oid NINE = Oid.valueOf(9);
    public static final Oid TEN = Oid.valueOf(10);
    public static final Oid ONE_HUNDRED = Oid.valueOf(100);
    
    public static final Oid MINUS_8888 = Oid.valueOf(-8888);

    private final long oid;

    /**
     * Constructor for oids.
     * Delegates to {@link #Oid(long)}
     */
    public Oid(int newOid){
        this((long)newOid);
    }

    /**
     * Constructor for oids.
     * Delegates to {@link #Oid(long)}
     */
    public Oid(Long newOid){
        // A null argument throws NullPointerException on unboxing.
        this(newOid.longValue());
    }

    /**
     * Constructor for oids.
     * Delegates to {@link #Oid(long)}
     */
    public Oid(Integer newOid){
        // A null argument throws NullPointerException on unboxing.
        this(newOid.longValue());
    }

    /**
     * Constructor for oids.
     * @param newOid long that represents the oid to create.
     */
    public Oid(long newOid){
        this.oid=newOid;
    }

    /**
     * @return The oid value as an int.
     * The caller is repsonsible for making sure
     * the conversion from long to int works.
     */
    public int intValue(){
        // Keeps the low 32 bits, e.g. 4294967297L gives 1.
        return (int)oid;
    }

    /**
     * @return The oid value as a long.
     */
    public long longValue(){
        return this.oid;
    }

    /**
     * @return The oid value as a String
     */
    public String toString(){
        return String.valueOf(this.oid);
    }

    /**
     * Truncates exactly as intValue does.
     */
    public Integer toInteger() {
        return (int)this.oid;
    }
    
    public Long toLong() {
        return this.oid;
    }

    /**
     * Factory method for creating instances of {@link #Oid(long)}
     */
    public static Oid valueOf(long newOid){
        return new Oid(newOid);
    }

    /**
     * Factory method for creating instances of {@link #Oid(long)}
     */
    public static Oid valueOf(int newOid){
        return new Oid(newOid);
    }

    /**
     * Factory method for creating instances of {@link #Oid(long)}
     */
    public static Oid valueOf(Long newOid){
        return new Oid(newOid);
    }


    /**
     * Factory method for creating instances of {@link #Oid(long)}
     */
    public static Oid valueOf(Integer newOid){
        return new Oid(newOid);
    }

    /**
     * @param obj Object to compare to
     * @return Indication as to whether or not two Oid objects are equal.
     */
    public boolean equals(Object obj) {
        if(obj instanceof Oid == false){
            return false;
        }
        Oid that_oid = (Oid)obj;
        return this.oid==that_oid.oid;
    }

    /**
     * @return The hash code for this <Code>Oid</Code>,
     * the oid value truncated to an int.
     */
    public int hashCode() {
        return (int)this.oid;
    }
    
    /**
     * Orders by the truncated int values, not the full long. A null argument gives -1.
     */
    public int compareTo(Oid other){
        if(other!=null){
            return this.intValue() - other.intValue();
        }
        return -1;
    }

}
