/*
 * Holds one patron record as text fields plus a nested Match, and connects that record to XML in
 * both directions. addDigesterRules registers Commons Digester rules that build a Patron from a
 * Patron element: it creates the object, copies the action attribute, delegates nested rules to
 * Match, sets one bean property per child element, and finally hands the finished object to its
 * parent. getMapping exposes the static mapping table to the base class. getOmitMap reads
 * per-column settings from properties and reports which columns are marked "omit". The element
 * names in mapping and in the digester rules are kept as two separate lists, so a column added to
 * one must be added to the other or it will not round-trip.
 */
package com.lanvalix.fsc.destiny.csv.patronimport;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.XMLBaseObject;
import com.lanvalix.fsc.destiny.csv.common.ReadOnlyProperties;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.digester.Digester;

/**
 * Every value is kept as an unparsed String, so dates, years and flags such as IsTeacher stay
 * exactly as the XML text supplied them.
 */
public class Patron extends XMLBaseObject implements Serializable
{
    // Each row: element kind, XML element name, then the getters (and attribute names) used to write it out
    public static final String [][] mapping =
    {
            {"RootBegin",   "Patron",               null,     "action",         "getAction"},
            {"Child",       null,                   "getMatch"},
            {"ChildCData",  "SiteShortName",        "getSiteShortName"},
            {"ChildCData",  "Barcode",              "getBarcode"},
            {"ChildCData",  "DistrictID",           "getDistrictID"},
            {"ChildCData",  "LastName",             "getLastName"},
            {"ChildCData",  "FirstName",            "getFirstName"},
            {"ChildCData",  "MiddleName",           "getMiddleName"},
            {"ChildCData",  "Nickname",             "getNickName"},
            {"ChildCData",  "Gender",               "getGender"},
            {"ChildCData",  "PatronType",           "getPatronType"},
            {"ChildCData",  "AccessLevel",          "getAccessLevel"},
            {"ChildCData",  "Status",               "getStatus"},
            {"ChildCData",  "Homeroom",             "getHomeroom"},
            {"ChildCData",  "GradeLevel",           "getGradeLevel"},
            {"ChildCData",  "CardExpires",          "getCardExpires"},
            {"ChildCData",  "IsAcceptableUsePolicyOnFile",  "getAcceptableUsePolicyOnFile"},
            {"ChildCData",  "IsTeacher",            "getTeacher"},
            {"ChildCData",  "UserDefined1",         "getUserDefined1"},
            {"ChildCData",  "UserDefined2",         "getUserDefined2"},
            {"ChildCData",  "UserDefined3",         "getUserDefined3"},
            {"ChildCData",  "UserDefined4",         "getUserDefined4"},
            {"ChildCData",  "UserDefined5",         "getUserDefined5"},
            {"ChildCData",  "GraduationYear",       "getGraduationYear"},
            {"ChildCData",  "BirthDate",            "getBirthDate"},
            {"ChildCData",  "UserName",             "getUserName"},
            {"ChildCData",  "Password",             "getPassword"},
            {"ChildCData",  "EmailPrimary",         "getEmailPrimary"},
            {"ChildCData",  "EmailSecondary",       "getEmailSecondary"},
            {"ChildCData",  "AddressPrimaryLine1",  "getAddressPrimaryLine1"},
            {"ChildCData",  "AddressPrimaryLine2",  "getAddressPrimaryLine2"},
            {"ChildCData",  "AddressPrimaryCity",   "getAddressPrimaryCity"},
            {"ChildCData",  "AddressPrimaryState",  "getAddressPrimaryState"},
            {"ChildCData",  "AddressPrimaryZipCode","getAddressPrimaryZipCode"},
            {"ChildCData",  "AddressSecondaryLine1", "getAddressSecondaryLine1"},
            {"ChildCData",  "AddressSecondaryLine2", "getAddressSecondaryLine2"},
            {"ChildCData",  "AddressSecondaryCity", "getAddressSecondaryCity"},
            {"ChildCData",  "AddressSecondaryState","getAddressSecondaryState"},
            {"ChildCData",  "AddressSecondaryZipCode","getAddressSecondaryZipCode"},
            {"ChildCData",  "AddressPrimaryPhoneNumberPrimary", "getAddressPrimaryPhoneNumberPrimary"},
            {"ChildCData",  "AddressPrimaryPhoneNumberSecondary", "getAddressPrimaryPhoneNumberSecondary"},
            {"ChildCData",  "AddressSecondaryPhoneNumberPrimary", "getAddressSecondaryPhoneNumberPrimary"},
            {"ChildCData",  "AddressSecondaryPhoneNumberSecondary", "getAddressSecondaryPhoneNumberSecondary"},
            {"ChildCData",  "AssetGroup",          "getAssetGroup"},
            {"RootEnd"},
    };

    /**
     * Filled from the "action" attribute of the Patron element, not from a child element. The
     * RootBegin row pairs the same attribute name with getAction.
     */
    private String action;
    /**
     * The only non-String field. Its rules are registered by Match itself under this element's
     * path, and the mapping row for it carries no element name.
     */
    private Match match;
    private String barcode;
    private String siteShortName;
    private String lastName;
    private String firstName;
    private String middleName;
    private String gender;
    private String districtID;
    private String patronType;
    private String accessLevel;
    private String status;
    private String cardExpires;
    private String userDefined1;
    private String userDefined2;
    private String userDefined3;
    private String userDefined4;
    private String userDefined5;
    private String graduationYear;
    private String birthDate;
    private String userName;
    private String password;
    private String emailPrimary;
    private String emailSecondary;
    private String addressPrimaryLine1;
    private String addressPrimaryLine2;
    private String addressPrimaryCity;
    private String addressPrimaryState;
    private String addressPrimaryZipCode;
    private String addressPrimaryPhoneNumberPrimary;
    private String addressPrimaryPhoneNumberSecondary;
    private String addressSecondaryLine1;
    private String addressSecondaryLine2;
    private String addressSecondaryCity;
    private String addressSecondaryState;
    private String addressSecondaryZipCode;
    private String addressSecondaryPhoneNumberPrimary;
    private String addressSecondaryPhoneNumberSecondary;
    private String teacher;
    private String gradeLevel;
    private String homeroom;
    /**
     * The XML element is "Nickname" while the property is "nickName". The digester rule and the
     * mapping row both spell out this pairing, so renaming either side breaks it.
     */
    private String nickName;
    /**
     * Bound to the element "IsAcceptableUsePolicyOnFile"; the "Is" prefix is dropped from the
     * property and getter names.
     */
    private String acceptableUsePolicyOnFile;
    private String assetGroup;

    /**
     * Passes "Patron" to the base class as the element name; the second argument is left null.
     */
    public Patron()
    {
        super("Patron", null);
    }

    /**
     * firstObj chooses which parent method receives the finished Patron, and root is the pattern
     * prefix this element sits under.
     */
    @Override
    public void addDigesterRules(Digester digester, boolean firstObj, String root)
    {
        root = root == null ? "*/" : root;
        // Prefix for the nested Match rules, built from the base element name so Match patterns
        // sit under this element.
        String me = root + getXmlBaseElementName() + "/";

        //create my object
        digester.addObjectCreate(root + "Patron", Patron.class);

        //setup my properties
        digester.addSetProperties(root + "Patron", "action", "action");

        //create my children
        new Match().addDigesterRules(digester, false, me);

        //setup my child-cdata methods
        digester.addBeanPropertySetter(root + "Patron/SiteShortName", "siteShortName");
        digester.addBeanPropertySetter(root + "Patron/Barcode", "barcode");
        digester.addBeanPropertySetter(root + "Patron/DistrictID", "districtID");
        digester.addBeanPropertySetter(root + "Patron/LastName", "lastName");
        digester.addBeanPropertySetter(root + "Patron/FirstName", "firstName");
        digester.addBeanPropertySetter(root + "Patron/MiddleName", "middleName");
        // One of the few rules where the element name and the property name differ ("Nickname"
        // versus "nickName").
        digester.addBeanPropertySetter(root + "Patron/Nickname", "nickName");
        digester.addBeanPropertySetter(root + "Patron/Gender", "gender");
        digester.addBeanPropertySetter(root + "Patron/PatronType", "patronType");
        digester.addBeanPropertySetter(root + "Patron/AccessLevel", "accessLevel");
        digester.addBeanPropertySetter(root + "Patron/Status", "status");
        digester.addBeanPropertySetter(root + "Patron/Homeroom", "homeroom");
        digester.addBeanPropertySetter(root + "Patron/GradeLevel", "gradeLevel");
        digester.addBeanPropertySetter(root + "Patron/CardExpires", "cardExpires");
        // The element carries an "Is" prefix that the property does not, so the bean setter called
        // is setAcceptableUsePolicyOnFile.
        digester.addBeanPropertySetter(root + "Patron/IsAcceptableUsePolicyOnFile", "acceptableUsePolicyOnFile");
        // Likewise, "IsTeacher" is stored through setTeacher.
        digester.addBeanPropertySetter(root + "Patron/IsTeacher", "teacher");
        digester.addBeanPropertySetter(root + "Patron/UserDefined1", "userDefined1");
        digester.addBeanPropertySetter(root + "Patron/UserDefined2", "userDefined2");
        digester.addBeanPropertySetter(root + "Patron/UserDefined3", "userDefined3");
        digester.addBeanPropertySetter(root + "Patron/UserDefined4", "userDefined4");
        digester.addBeanPropertySetter(root + "Patron/UserDefined5", "userDefined5");
        digester.addBeanPropertySetter(root + "Patron/GraduationYear", "graduationYear");
        digester.addBeanPropertySetter(root + "Patron/BirthDate", "birthDate");
        digester.addBeanPropertySetter(root + "Patron/UserName", "userName");
        digester.addBeanPropertySetter(root + "Patron/Password", "password");
        digester.addBeanPropertySetter(root + "Patron/EmailPrimary", "emailPrimary");
        digester.addBeanPropertySetter(root + "Patron/EmailSecondary", "emailSecondary");
        digester.addBeanPropertySetter(root + "Patron/AddressPrimaryLine1", "addressPrimaryLine1");
        digester.addBeanPropertySetter(root + "Patron/AddressPrimaryLine2", "addressPrimaryLine2");
        digester.addBeanPropertySetter(root + "Patron/AddressPrimaryCity", "addressPrimaryCity");
        digester.addBeanPropertySetter(root + "Patron/AddressPrimaryState", "addressPrimaryState");
        digester.addBeanPropertySetter(root + "Patron/AddressPrimaryZipCode", "addressPrimaryZipCode");
        digester.addBeanPropertySetter(root + "Patron/AddressSecondaryLine1", "addressSecondaryLine1");
        digester.addBeanPropertySetter(root + "Patron/AddressSecondaryLine2", "addressSecondaryLine2");
        digester.addBeanPropertySetter(root + "Patron/AddressSecondaryCity", "addressSecondaryCity");
        digester.addBeanPropertySetter(root + "Patron/AddressSecondaryState", "addressSecondaryState");
        digester.addBeanPropertySetter(root + "Patron/AddressSecondaryZipCode", "addressSecondaryZipCode");
        digester.addBeanPropertySetter(root + "Patron/AddressPrimaryPhoneNumberPrimary", "addressPrimaryPhoneNumberPrimary");
        digester.addBeanPropertySetter(root + "Patron/AddressPrimaryPhoneNumberSecondary", "addressPrimaryPhoneNumberSecondary");
        digester.addBeanPropertySetter(root + "Patron/AddressSecondaryPhoneNumberPrimary", "addressSecondaryPhoneNumberPrimary");
        digester.addBeanPropertySetter(root + "Patron/AddressSecondaryPhoneNumberSecondary", "addressSecondaryPhoneNumberSecondary");
        // Each element listed here must also have a matching ChildCData row in mapping, or it will
        // be read but not written back, or written but not read.
        digester.addBeanPropertySetter(root + "Patron/AssetGroup", "assetGroup");

        //add myself to my parent
        digester.addSetNext(root + "Patron", firstObj ? "add" : "addPatron");
    }

    /**
     * Returns a raw HashMap whose keys are XML element names and whose values are Long 1. Only the
     * presence of a key matters; columns that are not marked are simply absent.
     */
    public static HashMap getOmitMap(ReadOnlyProperties props)
    {
        HashMap map = new HashMap();

        // The scan runs over mapping, so the RootBegin row is also checked, under the key
        // "field_patron".
        for (int i = 0; i < Patron.mapping.length; ++i)
        {
            // Skips the RootEnd row, which has only one entry. Every other row has an element
            // name, possibly null, at index 1.
            if (Patron.mapping[i].length >= 2)
            {
                String col = Patron.mapping[i][1];

                // The first lookup lowercases only the first letter. For example, "LastName" gives
                // the key "field_lastName".
                String key = "field_" + StringHelper.makeFirstCharLowerCase(col);
                String prop = props.getProperty(key);

                // Falls back to an all-lowercase key, so "LastName" then tries "field_lastname".
                // The null check keeps this fallback from running for the Child row, whose element
                // name is null.
                if (StringHelper.isEmpty(prop) && col != null)
                {
                    key = "field_" + col.toLowerCase();
                    prop = props.getProperty(key);
                }

                if (!StringHelper.isEmpty(prop))
                {
                    // Strips every space and brace before splitting on commas. For example, "{ 20,
                    // omit }" becomes "20,omit", which splits into ["20", "omit"].
                    String[] oper = prop.replaceAll("[ {}]","").split(",");

                    // Only the last token counts, and the match is case-sensitive. "20,omit" marks
                    // the column, while "omit,20" or "20,Omit" does not.
                    if ("omit".equals(oper[oper.length - 1]))
                    {
                        map.put(col, new Long(1));
                    }
                }
            }
        }

        return map;
    }


    /**
     * Returns the shared static array itself, so any change a caller makes to it is seen by every
     * Patron.
     */
    @Override
    public String[][] getMapping()
    {
        return mapping;
    }

    public String getAccessLevel()
    {
        return accessLevel;
    }
    public void setAccessLevel( String accessLevel )
    {
        this.accessLevel = accessLevel;
    }
    /**
     * Read through the RootBegin row to write the action attribute.
     */
    public String getAction()
    {
        return action;
    }
    /**
     * Called by the set-properties rule when the Patron element carries an action attribute; if
     * the attribute is absent, the field is left unchanged.
     */
    public void setAction( String action )
    {
        this.action = action;
    }
    public String getAddressPrimaryCity()
    {
        return addressPrimaryCity;
    }
    public void setAddressPrimaryCity( String addressPrimaryCity )
    {
        this.addressPrimaryCity = addressPrimaryCity;
    }
    public String getAddressPrimaryLine1()
    {
        return addressPrimaryLine1;
    }
    public void setAddressPrimaryLine1( String addressPrimaryLine1 )
    {
        this.addressPrimaryLine1 = addressPrimaryLine1;
    }
    public String getAddressPrimaryLine2()
    {
        return addressPrimaryLine2;
    }
    public void setAddressPrimaryLine2( String addressPrimaryLine2 )
    {
        this.addressPrimaryLine2 = addressPrimaryLine2;
    }
    public String getAddressPrimaryPhoneNumberPrimary()
    {
        return addressPrimaryPhoneNumberPrimary;
    }
    public void setAddressPrimaryPhoneNumberPrimary( String addressPrimaryPhoneNumberPrimary )
    {
        this.addressPrimaryPhoneNumberPrimary = addressPrimaryPhoneNumberPrimary;
    }
    public String getAddressPrimaryPhoneNumberSecondary()
    {
        return addressPrimaryPhoneNumberSecondary;
    }
    public void setAddressPrimaryPhoneNumberSecondary( String addressPrimaryPhoneNumberSecondary )
    {
        this.addressPrimaryPhoneNumberSecondary = addressPrimaryPhoneNumberSecondary;
    }
    public String getAddressPrimaryState()
    {
        return addressPrimaryState;
    }
    public void setAddressPrimaryState( String addressPrimaryState )
    {
        this.addressPrimaryState = addressPrimaryState;
    }
    public String getAddressPrimaryZipCode()
    {
        return addressPrimaryZipCode;
    }
    public void setAddressPrimaryZipCode( String addressPrimaryZipCode )
    {
        this.addressPrimaryZipCode = addressPrimaryZipCode;
    }
    public String getAddressSecondaryCity()
    {
        return addressSecondaryCity;
    }
    public void setAddressSecondaryCity( String addressSecondaryCity )
    {
        this.addressSecondaryCity = addressSecondaryCity;
    }
    public String getAddressSecondaryLine1()
    {
        return addressSecondaryLine1;
    }
    public void setAddressSecondaryLine1( String addressSecondaryLine1 )
    {
        this.addressSecondaryLine1 = addressSecondaryLine1;
    }
    public String getAddressSecondaryLine2()
    {
        return addressSecondaryLine2;
    }
    public void setAddressSecondaryLine2( String addressSecondaryLine2 )
    {
        this.addressSecondaryLine2 = addressSecondaryLine2;
    }
    public String getAddressSecondaryPhoneNumberPrimary()
    {
        return addressSecondaryPhoneNumberPrimary;
    }
    public void setAddressSecondaryPhoneNumberPrimary( String addressSecondaryPhoneNumberPrimary )
    {
        this.addressSecondaryPhoneNumberPrimary = addressSecondaryPhoneNumberPrimary;
    }
    public String getAddressSecondaryPhoneNumberSecondary()
    {
        return addressSecondaryPhoneNumberSecondary;
    }
    public void setAddressSecondaryPhoneNumberSecondary( String addressSecondaryPhoneNumberSecondary )
    {
        this.addressSecondaryPhoneNumberSecondary = addressSecondaryPhoneNumberSecondary;
    }
    public String getAddressSecondaryState()
    {
        return addressSecondaryState;
    }
    public void setAddressSecondaryState( String addressSecondaryState )
    {
        this.addressSecondaryState = addressSecondaryState;
    }
    public String getAddressSecondaryZipCode()
    {
        return addressSecondaryZipCode;
    }
    public void setAddressSecondaryZipCode( String addressSecondaryZipCode )
    {
        this.addressSecondaryZipCode = addressSecondaryZipCode;
    }
    public String getBarcode()
    {
        return barcode;
    }
    public void setBarcode( String barcode )
    {
        this.barcode = barcode;
    }
    public String getBirthDate()
    {
        return birthDate;
    }
    public void setBirthDate( String birthDate )
    {
        this.birthDate = birthDate;
    }
    /**
     * Held as the raw text from the CardExpires element; no date parsing or check is done here.
     */
    public String getCardExpires()
    {
        return cardExpires;
    }
    public void setCardExpires( String cardExpires )
    {
        this.cardExpires = cardExpires;
    }
    public String getDistrictID()
    {
        return districtID;
    }
    public void setDistrictID( String districtID )
    {
        this.districtID = districtID;
    }
    public String getEmailPrimary()
    {
        return emailPrimary;
    }
    public void setEmailPrimary( String emailPrimary )
    {
        this.emailPrimary = emailPrimary;
    }
    public String getEmailSecondary()
    {
        return emailSecondary;
    }
    public void setEmailSecondary(String emailSecondary)
    {
        this.emailSecondary = emailSecondary;
    }
    public String getFirstName()
    {
        return firstName;
    }
    public void setFirstName( String firstName )
    {
        this.firstName = firstName;
    }
    public String getGender()
    {
        return gender;
    }
    public void setGender( String gender )
    {
        this.gender = gender;
    }
    public String getGradeLevel()
    {
        return gradeLevel;
    }
    public void setGradeLevel( String gradeLevel )
    {
        this.gradeLevel = gradeLevel;
    }
    /**
     * The year is kept as text, so a non-numeric value is accepted as given.
     */
    public String getGraduationYear()
    {
        return graduationYear;
    }
    public void setGraduationYear( String graduationYear )
    {
        this.graduationYear = graduationYear;
    }
    public String getHomeroom()
    {
        return homeroom;
    }
    public void setHomeroom( String homeroom )
    {
        this.homeroom = homeroom;
    }
    public String getLastName()
    {
        return lastName;
    }
    public void setLastName( String lastName )
    {
        this.lastName = lastName;
    }
    /**
     * Named in the mapping Child row, which has no element name, so the Match object supplies its
     * own output.
     */
    public Match getMatch()
    {
        return match;
    }
    /**
     * Reached when the nested Match rules attach their object to this Patron.
     */
    public void setMatch(Match match)
    {
        this.match = match;
    }
    public String getMiddleName()
    {
        return middleName;
    }
    public void setMiddleName( String middleName )
    {
        this.middleName = middleName;
    }
    /**
     * Named "getNickName" in the mapping row, although the element written is "Nickname".
     */
    public String getNickName()
    {
        return nickName;
    }
    /**
     * The bean property setter looks this method up by the property name "nickName", so it must
     * keep this exact spelling.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public String getPassword()
    {
        return password;
    }
    public void setPassword( String password )
    {
        this.password = password;
    }
    public String getPatronType()
    {
        return patronType;
    }
    public void setPatronType( String patronType )
    {
        this.patronType = patronType;
    }
    public String getSiteShortName()
    {
        return siteShortName;
    }
    public void setSiteShortName( String siteShortName )
    {
        this.siteShortName = siteShortName;
    }
    public String getStatus()
    {
        return status;
    }
    public void setStatus( String status )
    {
        this.status = status;
    }
    public String getUserDefined1()
    {
        return userDefined1;
    }
    public void setUserDefined1( String userDefined1 )
    {
        this.userDefined1 = userDefined1;
    }
    public String getUserDefined2()
    {
        return userDefined2;
    }
    public void setUserDefined2( String userDefined2 )
    {
        this.userDefined2 = userDefined2;
    }
    public String getUserDefined3()
    {
        return userDefined3;
    }
    public void setUserDefined3( String userDefined3 )
    {
        this.userDefined3 = userDefined3;
    }
    public String getUserDefined4()
    {
        return userDefined4;
    }
    public void setUserDefined4( String userDefined4 )
    {
        this.userDefined4 = userDefined4;
    }
    public String getUserDefined5() {
        return userDefined5;
    }
    public void setUserDefined5( String userDefined5 )
    {
        this.userDefined5 = userDefined5;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName( String userName )
    {
        this.userName = userName;
    }
    /**
     * Receives the text of the IsAcceptableUsePolicyOnFile element unchanged; no conversion to a
     * boolean is done.
     */
    public void setAcceptableUsePolicyOnFile( String acceptableUsePolicyOnFile )
    {
        this.acceptableUsePolicyOnFile = acceptableUsePolicyOnFile;
    }
    /**
     * Receives the text of the IsTeacher element unchanged, whatever value it holds.
     */
    public void setTeacher( String teacher )
    {
        this.teacher = teacher;
    }
    public String getAcceptableUsePolicyOnFile()
    {
        return acceptableUsePolicyOnFile;
    }
    /**
     * Named as the getter in the IsTeacher mapping row.
     */
    public String getTeacher()
    {
        return teacher;
    }
    /**
     * The AssetGroup mapping row is the last ChildCData row, so its element is written just before
     * the RootEnd row.
     */
    public String getAssetGroup()
    {
        return assetGroup;
    }
    /**
     * Set from the AssetGroup element by the last bean property rule registered in
     * addDigesterRules.
     */
    public void setAssetGroup( String assetGroup )
    {
        this.assetGroup = assetGroup;
    }
}
