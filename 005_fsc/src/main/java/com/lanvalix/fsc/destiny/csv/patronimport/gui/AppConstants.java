/*
 * Holds two parallel string tables and builds a lookup map in each direction from them. One table
 * holds the patron field labels shown to the user and the other holds the property keys those
 * fields are stored under. Entries correspond by position, so index i of one array names the same
 * field as index i of the other. The class has only static members and a private constructor, so
 * it is never instantiated.
 */
package com.lanvalix.fsc.destiny.csv.patronimport.gui;

import java.util.HashMap;

public class AppConstants
{
    private AppConstants()
    {
    }
    
    /**
     * Matches the shared start of the five field_variable entries in PROPERTY_FIELD_OPTIONS; for
     * example, field_variable3 begins with it.
     */
    public static final String FIELD_VARIABLE_PREFIX = "field_variable";

    // The first entry is empty so unused columns map to index zero.
    public static final String[] DESTINY_FIELD_OPTIONS = {


            "", 
            "Short Site Name", 
            "Barcode",
            "District ID", 
            "Last Name",
            "First Name",
            "Middle Name", 
            "Nickname", 
            "Patron Type",
            "Access Level", 
            "Status", 
            "Gender", 
            "Homeroom",
            "Grade Level",
            "Card Expires", 
            "Acceptable Use Policy Filed",
            "Is Teacher", 
            "User Defined 1", 
            "User Defined 2", 
            "User Defined 3",
            "User Defined 4", 
            "User Defined 5", 
            "Graduation Year", 
            "Birth Date",
            "User Name", 
            "Password",
            "Email 1", 
            "Email 2", 
            "Address 1 Line 1", 
            "Address 1 Line 2", 
            "Address 1 City",
            "Address 1 State", 
            "Address 1 Postal Code",
            "Address 1 Phone 1", 
            "Address 1 Phone 2", 
            "Address 2 Line 1",
            "Address 2 Line 2", 
            "Address 2 City", 
            "Address 2 State", 
            "Address 2 Postal Code",
            "Address 2 Phone 1", 
            "Address 2 Phone 2", 
            "Asset Group",            
            "Variable 1",
            "Variable 2",
            "Variable 3",
            "Variable 4",
            "Variable 5",
    };

    /**
     * Must keep the same length and order as DESTINY_FIELD_OPTIONS, because loadArrays pairs the
     * two by index. Index 2, for example, pairs Barcode with field_barcode, and inserting a key
     * here without its label there would shift every later pairing.
     */
    public static final String[] PROPERTY_FIELD_OPTIONS = {

            "", 
            "field_siteShortName", 
            "field_barcode",
            "field_districtID", 
            "field_lastName",
            "field_firstName", 
            "field_middleName",
            "field_nickname", 
            "field_patronType",
            "field_accessLevel", 
            "field_status",
            "field_gender", 
            "field_homeroom",
            "field_gradeLevel", 
            "field_cardExpires",
            "field_isAcceptableUsePolicyOnFile", 
            "field_isTeacher",
            "field_userDefined1", 
            "field_userDefined2",  
            "field_userDefined3",  
            "field_userDefined4",  
            "field_userDefined5",  
            "field_graduationYear", 
            "field_birthdate", 
            "field_username",
            "field_password",
            "field_emailPrimary",  
            "field_emailSecondary",  
            "field_addressPrimaryLine1", 
            "field_addressPrimaryLine2", 
            "field_addressPrimaryCity",          
            "field_addressPrimaryState",         
            "field_addressPrimaryZipCode",      
            "field_addressPrimaryPhoneNumberPrimary",    
            "field_addressPrimaryPhoneNumberSecondary",  
            "field_addressSecondaryLine1", 
            "field_addressSecondaryLine2", 
            "field_addressSecondaryCity",          
            "field_addressSecondaryState",         
            "field_addressSecondaryZipCode",      
            "field_addressSecondaryPhoneNumberPrimary",  
            "field_addressSecondaryPhoneNumberSecondary",
            "field_assetGroup",            
            "field_variable1",
            "field_variable2",
            "field_variable3",
            "field_variable4",
            "field_variable5",
    };

    /**
     * Must stay below both arrays, since static fields initialize in textual order; placed above
     * them, loadArrays would receive null and fail. The map is a raw HashMap, so get returns
     * Object and the String values need a cast.
     */
    public static HashMap destinyToPropMap = loadArrays(DESTINY_FIELD_OPTIONS, PROPERTY_FIELD_OPTIONS);
    /**
     * Reverse lookup built from the same pairs; the empty entry at index zero maps "" to "" in
     * both directions.
     */
    public static HashMap propToDestinyMap = loadArrays(PROPERTY_FIELD_OPTIONS, DESTINY_FIELD_OPTIONS);
    
    /**
     * Walks source and reads target at the same index, so a target shorter than source throws
     * ArrayIndexOutOfBoundsException, while extra target entries are ignored. A value that appears
     * twice in source keeps only the pairing from its last position, because put overwrites.
     */
    private static HashMap loadArrays(Object[] source, Object[] target)
    {
        HashMap result = new HashMap();
        for (int i = 0; i < source.length; i++)
        {
            result.put(source[i], target[i]);
        }
        return result;
    }
}
