/*
 * Round-trip unit tests for the SIF data classes. Each test method builds an object tree through
 * constructors, setters and add methods, and requires toXML to reproduce a hand-written XML string
 * character for character. It then parses that same string with parseFromString on a fresh
 * instance, requires exactly one object back, and compares its fields with the built object or
 * with literals. The expected strings end every element with CRLF and indent two spaces per
 * nesting level, so any change to element order, attribute order, indentation or line endings in a
 * serializer breaks these tests. Ids and dates that vary per run come from UUID.getUUID and
 * TimestampHelper and are spliced into the expected text.
 */
package com.lanvalix.fsc.destiny.util.sif.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.UUID;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.sif.data.common.Address;
import com.lanvalix.fsc.destiny.util.sif.data.common.AlertMsg;
import com.lanvalix.fsc.destiny.util.sif.data.common.Demographics;
import com.lanvalix.fsc.destiny.util.sif.data.common.ElectronicId;
import com.lanvalix.fsc.destiny.util.sif.data.common.Email;
import com.lanvalix.fsc.destiny.util.sif.data.common.Ethnicity;
import com.lanvalix.fsc.destiny.util.sif.data.common.GradYear;
import com.lanvalix.fsc.destiny.util.sif.data.common.GridLocation;
import com.lanvalix.fsc.destiny.util.sif.data.common.Name;
import com.lanvalix.fsc.destiny.util.sif.data.common.OtherId;
import com.lanvalix.fsc.destiny.util.sif.data.common.PhoneNumber;
import com.lanvalix.fsc.destiny.util.sif.data.common.SIF_ExtendedElement;
import com.lanvalix.fsc.destiny.util.sif.data.common.SIF_ExtendedElements;
import com.lanvalix.fsc.destiny.util.sif.data.common.Street;
import com.lanvalix.fsc.destiny.util.sif.data.common.Time;
import com.lanvalix.fsc.destiny.util.sif.data.common.Title;
import com.lanvalix.fsc.destiny.util.sif.data.hr.Billing;
import com.lanvalix.fsc.destiny.util.sif.data.hr.Payment;
import com.lanvalix.fsc.destiny.util.sif.data.hr.StaffAssignment;
import com.lanvalix.fsc.destiny.util.sif.data.infra.Authentication;
import com.lanvalix.fsc.destiny.util.sif.data.infra.AuthenticationInfo;
import com.lanvalix.fsc.destiny.util.sif.data.library.CircTx;
import com.lanvalix.fsc.destiny.util.sif.data.library.DueInfo;
import com.lanvalix.fsc.destiny.util.sif.data.library.FineInfo;
import com.lanvalix.fsc.destiny.util.sif.data.library.HoldInfo;
import com.lanvalix.fsc.destiny.util.sif.data.library.ItemElectronicId;
import com.lanvalix.fsc.destiny.util.sif.data.library.LibraryPatronStatus;
import com.lanvalix.fsc.destiny.util.sif.data.library.Message;
import com.lanvalix.fsc.destiny.util.sif.data.sis.PrincipalInfo;
import com.lanvalix.fsc.destiny.util.sif.data.sis.SchoolInfo;
import com.lanvalix.fsc.destiny.util.sif.data.sis.StaffAssigned;
import com.lanvalix.fsc.destiny.util.sif.data.sis.StaffPersonal;
import com.lanvalix.fsc.destiny.util.sif.data.sis.StudentAddress;
import com.lanvalix.fsc.destiny.util.sif.data.sis.StudentPersonal;
import com.lanvalix.fsc.destiny.util.sif.data.sis.StudentSchoolEnrollment;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.List;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * A JUnit 3 style test case. Each test method takes no arguments and declares Exception, so a
 * failure thrown inside toXML or parseFromString fails that test without local handling. The
 * static suite method decides which methods run and wraps them in a UtilTestSetup.
 */
public class SIFObjectsTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Holds the UtilTestSetup built by suite. It is static because suite is static. Each call to
     * suite replaces it with the wrapper around the newly selected tests.
     */
    private static UtilTestSetup setup;

    /**
     * Takes the test name in the JUnit 3 form and passes it straight to DestinyTestCase, which
     * uses it to identify the method being run.
     */
    public SIFObjectsTest( String name )
    {
        super( name );
    }

    /**
     * Round trip for an Address with a nested Street and GridLocation. It shows that nested
     * objects are written inside their parent with one more level of indent, and that child
     * element order is set by the serializer, not by the order in which values are supplied.
     */
    public void testAddress( ) throws Exception
    {
        // Expected serialization: Type is the only attribute on Address, StatePr and Country are
        // empty elements that carry only a Code attribute, and Street and GridLocation are
        // indented one level deeper than the other children.
        String XML = 
            "<Address Type=\"01\">\r\n" +
            "  <Street>\r\n" +
            "    <Line1>3299 Elm Blvd SW</Line1>\r\n" +
            "    <Line2>Happy Haven Apartments</Line2>\r\n" +
            "    <Line3>Apt A12</Line3>\r\n" +
            "    <Complex>Happy Haven</Complex>\r\n" +
            "    <StreetNumber>3299</StreetNumber>\r\n" +
            "    <StreetName>Elm</StreetName>\r\n" +
            "    <StreetType>Blvd</StreetType>\r\n" +
            "    <StreetSuffix>SW</StreetSuffix>\r\n" +
            "    <AptNumPrefix>A</AptNumPrefix>\r\n" +
            "    <AptNumber>12</AptNumber>\r\n" +
            "  </Street>\r\n" +
            "  <City>Woodstock</City>\r\n" +
            "  <County>McHenry</County>\r\n" +
            "  <StatePr Code=\"IL\"/>\r\n" +
            "  <Country Code=\"US\"/>\r\n" +
            "  <PostalCode>60098</PostalCode>\r\n" +
            "  <GridLocation>\r\n" +
            "    <Latitude>42.314N</Latitude>\r\n" +
            "    <Longitude>-88.448W</Longitude>\r\n" +
            "  </GridLocation>\r\n" +
            "</Address>\r\n";

        // Ten Street fields are set here. StreetPrefix, AptType and AptNumSuffix stay unset and
        // have no elements in the expected text, so toXML must leave out unset fields rather than
        // write empty elements.
        Street street = new Street();
        // The setters are called in alphabetical order, yet the expected text starts with Line1
        // and puts AptNumPrefix before AptNumber. The output order therefore comes from the Street
        // serializer alone, and reordering these calls must not change it.
        street.setAptNumber( "12" );
        street.setAptNumPrefix( "A" );
        street.setComplex( "Happy Haven" );
        street.setLine1( "3299 Elm Blvd SW" );
        street.setLine2( "Happy Haven Apartments" );
        street.setLine3( "Apt A12" );
        street.setStreetName( "Elm" );
        street.setStreetNumber( "3299" );
        street.setStreetSuffix( "SW" );
        street.setStreetType( "Blvd" );

        // Address setters are also called out of document order: GridLocation is attached before
        // PostalCode and StatePr, but is written last in the expected text.
        Address address = new Address();
        address.setType( "01" );
        address.setCity( "Woodstock" );
        // setCountryCode and setStatePrCode fill the Code attribute of the empty Country and
        // StatePr elements, not element text, which is why no closing tag appears for either.
        address.setCountryCode( "US" );
        address.setCounty( "McHenry" );
        // GridLocation and Street go in through add methods, but after parsing they are read back
        // with getGridLocation and getStreet as single objects. The test relies on exactly one of
        // each being present.
        address.addGridLocation( new GridLocation( "42.314N", "-88.448W" ) );
        address.setPostalCode( "60098" );
        address.setStatePrCode( "IL" );
        address.addStreet( street );

        // Exact string comparison. One extra space or a missing CRLF fails here, before parsing is
        // exercised at all.
        assertEquals( XML, address.toXML() );
        // parseFromString is an instance method, so a throwaway Address is created only to call
        // it. It returns a raw List, and the size is checked before the cast at index 0, so a
        // parse that finds nothing fails with a message instead of an index error.
        List list = (new Address()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        address = (Address) list.get( 0 );
        // Only three fields are compared after parsing, one from each level of nesting: City from
        // the Address, the street name from Street, and the latitude from GridLocation.
        assertEquals( "City", "Woodstock", address.getCity() );
        assertEquals( "Street name", "Elm", address.getStreet().getStreetName() );
        assertEquals( "Latitude", "42.314N", address.getGridLocation().getLatitude() );
    }

    /**
     * Single-element object: the Type becomes an attribute and the message becomes the element
     * text. The expected string is one line with a trailing CRLF and no indent.
     */
    public void testAlertMsg( ) throws Exception
    {
        String XML = 
            "<AlertMsg Type=\"Legal\">Pay your fees!</AlertMsg>\r\n";

        // The two-argument constructor takes the type first and the text second, the same order as
        // attribute then content in the output.
        AlertMsg msg = new AlertMsg("Legal", "Pay your fees!");
        assertEquals( XML, msg.toXML() );
        List list = (new AlertMsg()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        AlertMsg msg1 = (AlertMsg) list.get( 0 );
        // The parsed values are compared with the built object rather than with literals, so the
        // check follows whatever the constructor stored.
        assertEquals( "Type", msg.getType(), msg1.getType() );
        assertEquals( "Value", msg.getValue(), msg1.getValue() );
    }
    
    /**
     * Round trip for Authentication holding one AuthenticationInfo and one extended element. The
     * parent carries three reference attributes, and the AuthenticationInfo sits one indent level
     * inside it.
     */
    public void TestAuthentication( ) throws Exception
    {
        // Two fresh UUIDs are made each run, so the expected XML has to be built by concatenation
        // and differs from run to run. Both sides of the comparison use the same two strings.
        String refId1 = UUID.getUUID();
        String refId2 = UUID.getUUID();
        
        // Attributes must appear as RefId, SifRefId, SifRefIdType. On Password, Algorithm comes
        // before KeyName, and KeyName is written even with an empty value.
        String XML = 
            "<Authentication RefId=\"" + refId1 + "\" SifRefId=\"" + refId2 + "\" SifRefIdType=\"StudentPersonal\">\r\n" +
            "  <AuthenticationInfo>\r\n" +
            "    <System Type=\"Application\">Lanvalix Destiny</System>\r\n" +
            "    <Username>testuser</Username>\r\n" +
            "    <DistinguishedName>testuser.host.example</DistinguishedName>\r\n" +
            "    <Password Algorithm=\"base64\" KeyName=\"\">0102030405=</Password>\r\n" +
            "  </AuthenticationInfo>\r\n" +
            "  <SIF_ExtendedElements>\r\n" +
            "    <SIF_ExtendedElement Name=\"SpecialCode\">123ABC!</SIF_ExtendedElement>\r\n" +
            "  </SIF_ExtendedElements>\r\n" +
            "</Authentication>\r\n";
        
        // Extended elements are collected in a SIF_ExtendedElements container, which is then
        // handed to the parent with one setter call rather than adding entries to the parent
        // directly.
        SIF_ExtendedElements see = new SIF_ExtendedElements();
        SIF_ExtendedElement se = new SIF_ExtendedElement("SpecialCode", "123ABC!");
        see.addSIF_ExtendedElement(se);

        AuthenticationInfo ai = new AuthenticationInfo();
        ai.setSystemType("Application");
        ai.setSystem("Lanvalix Destiny");
        ai.setUsername("testuser");
        ai.setDistinguishedName("testuser.host.example");
        ai.setPasswordAlgorithm("base64");
        // An empty key name is passed on purpose. The expected text shows it still written as an
        // attribute with an empty value, so an empty string here produces output.
        ai.setPasswordKeyName("");
        ai.setPassword("0102030405=");
        
        Authentication a = new Authentication();
        a.setRefId(refId1);
        a.setSifRefId(refId2);
        a.setSifRefIdType("StudentPersonal");
        // AuthenticationInfo is added through an add method and comes back through
        // getAuthenticationInfoList, so a parent may hold more than one.
        a.addAuthenticationInfo(ai);
        a.setSIF_ExtendedElements(see);

        assertEquals( XML, a.toXML() );
        // Parses the expected text with a throwaway Authentication and requires a single top-level
        // object back.
        List list = (new Authentication()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        Authentication a1 = (Authentication ) list.get( 0 );
        assertEquals( "refId", a.getRefId(), a1.getRefId() );
        assertEquals( "sifRefId", a.getSifRefId(), a1.getSifRefId() );
        assertEquals( "sifRefIdType", a.getSifRefIdType(), a1.getSifRefIdType() );
        assertEquals( "authentication info count", 1, a.getAuthenticationInfoList().size() );
        AuthenticationInfo ai1 = (AuthenticationInfo) a.getAuthenticationInfoList().get(0);
        assertEquals( "system", ai.getSystem(), ai1.getSystem() );
        assertEquals( "system type", ai.getSystemType(), ai1.getSystemType() );
        assertEquals( "username", ai.getUsername(), ai1.getUsername() );
        assertEquals( "distinguished name", ai.getDistinguishedName(), ai1.getDistinguishedName() );
        assertEquals( "password", ai.getPassword(), ai1.getPassword() );
        assertEquals( "password algorithm", ai.getPasswordAlgorithm(), ai1.getPasswordAlgorithm() );
        assertEquals( "password keyname", ai.getPasswordKeyName(), ai1.getPasswordKeyName() );
        SIF_ExtendedElements see1 = a.getSIF_ExtendedElements();
        SIF_ExtendedElement se1 = (SIF_ExtendedElement) see1.getSIF_ExtendedElements().get(0);
        assertEquals( "Value", se.getValue(), se1.getValue() );
    }

    /**
     * Serializes the same AuthenticationInfo on its own. At top level its children sit two spaces
     * in, not four, so the extra indent in the nested case comes from the parent's nesting depth,
     * not from AuthenticationInfo itself.
     */
    public void TestAuthenticationInfo( ) throws Exception
    {
        String XML = 
            "<AuthenticationInfo>\r\n" +
            "  <System Type=\"Application\">Lanvalix Destiny</System>\r\n" +
            "  <Username>testuser</Username>\r\n" +
            "  <DistinguishedName>testuser.host.example</DistinguishedName>\r\n" +
            "  <Password Algorithm=\"base64\" KeyName=\"\">0102030405=</Password>\r\n" +
            "</AuthenticationInfo>\r\n";
        
        AuthenticationInfo ai = new AuthenticationInfo();
        // System type and system name are separate setters. They become the Type attribute and the
        // text of the System element.
        ai.setSystemType("Application");
        ai.setSystem("Lanvalix Destiny");
        ai.setUsername("testuser");
        ai.setDistinguishedName("testuser.host.example");
        // Algorithm and KeyName become attributes of the Password element, while the value passed
        // to setPassword becomes its text. The password string is compared only as opaque text.
        ai.setPasswordAlgorithm("base64");
        ai.setPasswordKeyName("");
        ai.setPassword("0102030405=");
        
        assertEquals( XML, ai.toXML() );
        // After parsing, each of the seven AuthenticationInfo values is compared with the built
        // object, including the empty key name.
        List list = (new AuthenticationInfo()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        AuthenticationInfo ai1 = (AuthenticationInfo) list.get( 0 );
        assertEquals( "system", ai.getSystem(), ai1.getSystem() );
        assertEquals( "system type", ai.getSystemType(), ai1.getSystemType() );
        assertEquals( "username", ai.getUsername(), ai1.getUsername() );
        assertEquals( "distinguished name", ai.getDistinguishedName(), ai1.getDistinguishedName() );
        assertEquals( "password", ai.getPassword(), ai1.getPassword() );
        assertEquals( "password algorithm", ai.getPasswordAlgorithm(), ai1.getPasswordAlgorithm() );
        assertEquals( "password keyname", ai.getPasswordKeyName(), ai1.getPasswordKeyName() );
    }

    /**
     * Round trip for a Billing record. The billing date is today's date converted by
     * SIFBaseObject.TimestampToSIFDate, so the expected text is assembled at run time.
     */
    public void testBilling( ) throws Exception
    {
        String refID = UUID.getUUID();
        String entityID = UUID.getUUID();
        // Converting the current time once and using the same string in both the expected XML and
        // the setter keeps the two sides equal, whatever format TimestampToSIFDate produces.
        String billingDate = SIFBaseObject.TimestampToSIFDate(TimestampHelper.getNow());
        String desc = "Fine - damaged book";
        
        // Element order is EntityId, BillingDate, TransactionDescription, BilledAmount, then the
        // extended elements. The amount is held as a string, so the text set is the text written.
        String XML = 
            "<Billing RefId=\"" + refID + "\">\r\n" +
            "  <EntityId>" + entityID + "</EntityId>\r\n" +
            "  <BillingDate>" + billingDate + "</BillingDate>\r\n" +
            "  <TransactionDescription>" + desc + "</TransactionDescription>\r\n" +
            "  <BilledAmount>5.23</BilledAmount>\r\n" +
            "  <SIF_ExtendedElements>\r\n" +
            "    <SIF_ExtendedElement Name=\"SpecialCode\">123ABC!</SIF_ExtendedElement>\r\n" +
            "  </SIF_ExtendedElements>\r\n" +
            "</Billing>\r\n";
        
        SIF_ExtendedElements see = new SIF_ExtendedElements();
        SIF_ExtendedElement se = new SIF_ExtendedElement("SpecialCode", "123ABC!");
        see.addSIF_ExtendedElement(se);

        // The amount is set first but written fourth, so the Billing serializer, not the call
        // order, fixes element positions.
        Billing bill = new Billing();
        bill.setBilledAmount("5.23");
        bill.setBillingDate(billingDate);
        bill.setEntityId(entityID);
        bill.setRefId(refID);
        bill.setTransactionDescription(desc);
        bill.setSIF_ExtendedElements(see);
        
        assertEquals( XML, bill.toXML() );
        // Parses with a throwaway Billing and requires a single object back before reading index
        // 0.
        List list = (new Billing()).parseFromString(XML);
        assertEquals("wrong number of objects returned", 1, list.size());
        Billing bill1 = (Billing) list.get( 0 );
        assertEquals( "Billed amount", bill.getBilledAmount(), bill1.getBilledAmount() );
        assertEquals( "Billing date", bill.getBillingDate(), bill1.getBillingDate() );
        assertEquals( "Entity ID", bill.getEntityId(), bill1.getEntityId() );
        assertEquals( "RefID", bill.getRefId(), bill1.getRefId() );
        assertEquals( "Transaction Description", bill.getTransactionDescription(), bill1.getTransactionDescription() );
        // The extended elements are read from the parsed bill, and only the value of the first
        // entry is compared. Its Name attribute is not checked here.
        SIF_ExtendedElements see1 = bill1.getSIF_ExtendedElements();
        SIF_ExtendedElement se1 = (SIF_ExtendedElement) see1.getSIF_ExtendedElements().get(0);
        assertEquals( "Value", se.getValue(), se1.getValue() );
    }

    /**
     * Round trip for a circulation record holding one DueInfo, one FineInfo and one HoldInfo.
     * CircTx itself has no attributes, only child elements.
     */
    public void testCircTx( ) throws Exception
    {
        // DueInfo and FineInfo each contain a Time whose zone is an attribute. FineInfo and
        // HoldInfo carry a Type attribute, while DueInfo has none.
        String XML = 
            "<CircTx>\r\n" +
            "  <ItemTitle>The amusement park mystery</ItemTitle>\r\n" +
            "  <ItemElectronicId Type=\"Barcode\">T 12586</ItemElectronicId>\r\n" +
            "  <CallNumber>FIC WAR</CallNumber>\r\n" +
            "  <CopyPrice>18.00</CopyPrice>\r\n" +
            "  <DueInfo>\r\n" +
            "    <Date>20030812</Date>\r\n" +
            "    <Time Zone=\"UTC-0500\">00:00:00</Time>\r\n" +
            "  </DueInfo>\r\n" +
            "  <FineInfo Type=\"Damaged\">\r\n" +
            "    <Date>20060130</Date>\r\n" +
            "    <Time Zone=\"UTC-0500\">17:05:00</Time>\r\n" +
            "    <Description>Torn cover</Description>\r\n" +
            "    <Amount>1.25</Amount>\r\n" +
            "  </FineInfo>\r\n" +
            "  <HoldInfo Type=\"Ready\">\r\n" +
            "    <DatePlaced>20060130</DatePlaced>\r\n" +
            "    <DateNeeded>20060205</DateNeeded>\r\n" +
            "    <MadeAvailable>20060212</MadeAvailable>\r\n" +
            "    <Expires>20060222</Expires>\r\n" +
            "  </HoldInfo>\r\n" +
            "</CircTx>\r\n";

        // Time is built with the zone first and the clock value second, matching the Zone
        // attribute and the element text. The due time here is midnight.
        DueInfo dueInfo = new DueInfo();
        dueInfo.setDate( "20030812" );
        dueInfo.setTime( new Time("UTC-0500", "00:00:00") );

        FineInfo fineInfo = new FineInfo();
        fineInfo.setType( "Damaged" );
        fineInfo.setDate( "20060130" );
        fineInfo.setTime( new Time("UTC-0500", "17:05:00") );
        fineInfo.setDescription( "Torn cover" );
        fineInfo.setAmount( "1.25" );

        // HoldInfo dates are set out of document order. The serializer writes DatePlaced,
        // DateNeeded, MadeAvailable, Expires regardless of the order used here.
        HoldInfo holdInfo = new HoldInfo();
        holdInfo.setType( "Ready" );
        holdInfo.setDateNeeded( "20060205" );
        holdInfo.setDatePlaced( "20060130" );
        holdInfo.setExpires( "20060222" );
        holdInfo.setMadeAvailable( "20060212" );

        // The item id uses ItemElectronicId: it has the same Type-plus-text shape as the patron
        // ElectronicId, but a different element name.
        ItemElectronicId iid = new ItemElectronicId("Barcode", "T 12586");

        // DueInfo and ItemElectronicId are single values set by setters, while fines and holds go
        // through add methods and are read back as lists.
        CircTx circTx = new CircTx();
        circTx.setItemTitle("The amusement park mystery");
        circTx.setItemElectronicId(iid);
        circTx.setDueInfo(dueInfo);
        circTx.addFineInfo(fineInfo);
        circTx.addHoldInfo(holdInfo);
        circTx.setCallNumber("FIC WAR");
        circTx.setCopyPrice("18.00");
        
        assertEquals( XML, circTx.toXML() );
        // Parses with a throwaway CircTx. Both the exact size and a non-empty size are asserted
        // before index 0 is read.
        List list = (new CircTx()).parseFromString(XML);
        assertEquals( "wrong number of objects returned", 1, list.size() );
        assertTrue( "circtx list empty", list.size() > 0 );

        CircTx circTx1 = (CircTx) list.get( 0 );

        // Each scalar field of the parsed CircTx is compared with the built one first, then the
        // nested objects are opened one by one.
        assertEquals( "title", circTx.getItemTitle(), circTx1.getItemTitle() );
        assertEquals( "item id type", circTx.getItemElectronicId().getType(), circTx1.getItemElectronicId().getType() );
        assertEquals( "item id", circTx.getItemElectronicId().getValue(), circTx1.getItemElectronicId().getValue() );
        assertEquals( "call number", circTx.getCallNumber(), circTx1.getCallNumber() );
        assertEquals( "copy price", circTx.getCopyPrice(), circTx1.getCopyPrice() );

        assertEquals( "due date", circTx.getDueInfo().getDate(), circTx1.getDueInfo().getDate() );
        // The due date comes from the parsed DueInfo, and its Time's zone and value are compared
        // separately because Time holds them as two fields.
        DueInfo dueInfo1 = circTx1.getDueInfo();
        assertEquals( "due time zone", dueInfo.getTime().getZone(), dueInfo1.getTime().getZone() );
        assertEquals( "due time", dueInfo.getTime().getValue(), dueInfo1.getTime().getValue() );

        // only one fine and one hold are in the XML, so only the first of each is checked
        assertTrue( "fineinfo list empty", circTx1.getFineInfoList().size() > 0 );
        // Every FineInfo field is compared, including both parts of its nested Time, so a parse
        // that drops the zone or the clock value is caught.
        FineInfo fineInfo1 = (FineInfo) circTx1.getFineInfoList().get(0);
        assertEquals( "type", fineInfo.getType(), fineInfo1.getType() );
        assertEquals( "date", fineInfo.getDate(), fineInfo1.getDate() );
        assertEquals( "time zone", fineInfo.getTime().getZone(), fineInfo1.getTime().getZone() );
        assertEquals( "time", fineInfo.getTime().getValue(), fineInfo1.getTime().getValue() );
        assertEquals( "description", fineInfo.getDescription(), fineInfo1.getDescription() );
        assertEquals( "amount", fineInfo.getAmount(), fineInfo1.getAmount() );

        assertTrue( "holdinfo list empty", circTx1.getHoldInfoList().size() > 0 );
        // HoldInfo has no Time. Its type and four dates are compared as plain strings.
        HoldInfo holdInfo1 = (HoldInfo) circTx1.getHoldInfoList().get(0);
        assertEquals( "type", holdInfo.getType(), holdInfo1.getType() );
        assertEquals( "date placed", holdInfo.getDatePlaced(), holdInfo1.getDatePlaced() );
        assertEquals( "date needed", holdInfo.getDateNeeded(), holdInfo1.getDateNeeded() );
        assertEquals( "expires", holdInfo.getExpires(), holdInfo1.getExpires() );
        assertEquals( "made available on", holdInfo.getMadeAvailable(), holdInfo1.getMadeAvailable() );
    }

    /**
     * Round trip for Demographics with one Ethnicity. Coded fields are written as empty elements
     * with a Code attribute, and the rest as elements with text.
     */
    public void testDemographics( ) throws Exception
    {
        // Expected order: Ethnicity, Gender, birth date and its verification, place, county and
        // state of birth, the three country codes, arrival date, citizenship, English proficiency,
        // language, dwelling, marital status. This order is independent of the setter order below.
        String XML = 
            "<Demographics Type=\"123\">\r\n" +
            "  <Ethnicity Type=\"A\" Code=\"B\">\r\n" +
            "    <Proportion>25</Proportion>\r\n" +
            "  </Ethnicity>\r\n" +
            "  <Gender>Unspecified</Gender>\r\n" +
            "  <BirthDate>19960127</BirthDate>\r\n" +
            "  <BirthDateVerification>IBOE</BirthDateVerification>\r\n" +
            "  <PlaceOfBirth>Woodstock</PlaceOfBirth>\r\n" +
            "  <CountyOfBirth>McHenry</CountyOfBirth>\r\n" +
            "  <StateOfBirth Code=\"IL\"/>\r\n" +
            "  <CountryOfBirth Code=\"USA\"/>\r\n" +
            "  <CountryOfCitizenship Code=\"USA\"/>\r\n" +
            "  <CountryOfResidency Code=\"USA\"/>\r\n" +
            "  <CountryArrivalDate>19960127</CountryArrivalDate>\r\n" +
            "  <CitizenshipStatus>Y</CitizenshipStatus>\r\n" +
            "  <EnglishProficiency Code=\"12\"/>\r\n" +
            "  <Language Code=\"English\"/>\r\n" +
            "  <DwellingArrangement>LWP</DwellingArrangement>\r\n" +
            "  <MaritalStatus>M</MaritalStatus>\r\n" +
            "</Demographics>\r\n";
        
        // Ethnicity arguments are type, code, proportion. Type and Code become attributes in that
        // order, and the proportion becomes a child element.
        Ethnicity eth = new Ethnicity("A", "B", "25");

        Demographics dem = new Demographics();
        dem.setType("123");
        dem.setBirthDate("19960127");
        dem.setBirthDateVerification("IBOE");
        dem.setCitizenshipStatus("Y");
        dem.setCountryArrivalDate("19960127");
        // The country, state of birth, English proficiency and language setters take only the code
        // and produce an empty element with Code set. The other setters produce element text.
        dem.setCountryOfBirth("USA");
        dem.setCountryOfCitizenship("USA");
        dem.setCountryOfResidency("USA");
        dem.setCountyOfBirth("McHenry");
        dem.setDwellingArrangement("LWP");
        dem.setEnglishProficiency("12");
        dem.setEthnicity(eth);
        dem.setGender("Unspecified");
        dem.setLanguage("English");
        dem.setMaritalStatus("M");
        dem.setPlaceOfBirth("Woodstock");
        dem.setStateOfBirth("IL");
        
        assertEquals( XML, dem.toXML() );
        // Parses with a throwaway Demographics, then compares every field, including the three
        // parts of the nested Ethnicity.
        List list = (new Demographics()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        Demographics dem1 = (Demographics) list.get( 0 );
        assertEquals( "type", dem.getType(), dem1.getType() );
        assertEquals( "birthdate", dem.getBirthDate(), dem1.getBirthDate() );
        assertEquals( "birthdate verification", dem.getBirthDateVerification(), dem1.getBirthDateVerification() );
        assertEquals( "citizenship status", dem.getCitizenshipStatus(), dem1.getCitizenshipStatus() );
        assertEquals( "country arrival date", dem.getCountryArrivalDate(), dem1.getCountryArrivalDate() );

        assertEquals( "country of birth", dem.getCountryOfBirth(), dem1.getCountryOfBirth() );
        assertEquals( "country of citizenship", dem.getCountryOfCitizenship(), dem1.getCountryOfCitizenship() );
        assertEquals( "country of residency", dem.getCountryOfResidency(), dem1.getCountryOfResidency() );

        assertEquals( "county of birth", dem.getCountyOfBirth(), dem1.getCountyOfBirth() );

        assertEquals( "dwelling arrangement", dem.getDwellingArrangement(), dem1.getDwellingArrangement() );

        assertEquals( "english proficiency", dem.getEnglishProficiency(), dem1.getEnglishProficiency() );

        // Ethnicity is a nested object, so it is fetched from the parsed Demographics and compared
        // field by field.
        Ethnicity eth1 = dem1.getEthnicity();
        assertEquals( "enthicity code", eth.getCode(), eth1.getCode() );
        assertEquals( "enthicity proportion", eth.getProportion(), eth1.getProportion() );
        assertEquals( "enthicity type", eth.getType(), eth1.getType() );

        assertEquals( "gender", dem.getGender(), dem1.getGender() );
        assertEquals( "language", dem.getLanguage(), dem1.getLanguage() );
        assertEquals( "marital status", dem.getMaritalStatus(), dem1.getMaritalStatus() );

        assertEquals( "place of birth", dem.getPlaceOfBirth(), dem1.getPlaceOfBirth() );
        assertEquals( "state of birth", dem.getStateOfBirth(), dem1.getStateOfBirth() );
    }

    /**
     * Round trip for DueInfo alone, with a date and a Time. At top level, its Date and Time
     * children are indented two spaces.
     */
    public void testDueInfo( ) throws Exception
    {
        String XML = 
            "<DueInfo>\r\n" +
            "  <Date>20060214</Date>\r\n" +
            "  <Time Zone=\"UTC-0500\">17:05:00</Time>\r\n" +
            "</DueInfo>\r\n";
        
        // The zone and clock value go into one Time object, which DueInfo then holds through
        // setTime.
        Time time = new Time("UTC-0500", "17:05:00");
        DueInfo dueInfo = new DueInfo();
        dueInfo.setDate("20060214");
        dueInfo.setTime(time);
        
        assertEquals( XML, dueInfo.toXML() );
        // Parses the DueInfo back and compares its date and both parts of its Time.
        List list = (new DueInfo()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        DueInfo dueInfo1 = (DueInfo) list.get( 0 );
        assertEquals( "date", dueInfo.getDate(), dueInfo1.getDate() );
        assertEquals( "time zone", dueInfo.getTime().getZone(), dueInfo1.getTime().getZone() );
        assertEquals( "time", dueInfo.getTime().getValue(), dueInfo1.getTime().getValue() );
    }

    /**
     * ElectronicId is a single element with a Type attribute and the id as text. The value
     * contains a space, which must survive both directions.
     */
    public void testElectronicId( ) throws Exception
    {
        String XML = 
            "<ElectronicId Type=\"Barcode\">P 12345</ElectronicId>\r\n";
        
        ElectronicId id = new ElectronicId("Barcode", "P 12345");
        assertEquals( XML, id.toXML() );
        // Parses with a throwaway ElectronicId and compares type and value with the constructed
        // one.
        List list = (new ElectronicId()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        ElectronicId id1 = (ElectronicId) list.get( 0 );
        assertEquals( "Type", id.getType(), id1.getType() );
        assertEquals( "Value", id.getValue(), id1.getValue() );
    }

    /**
     * Email uses the same Type-plus-text shape as ElectronicId.
     */
    public void testEmail( ) throws Exception
    {
        String XML = 
            "<Email Type=\"Primary\">testuser@host.example</Email>\r\n";
        
        Email email = new Email("Primary", "testuser@host.example");
        assertEquals( XML, email.toXML() );
        List list = (new Email()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        // The variable is reused for the parsed object, so the checks compare against literal
        // values rather than the built object.
        email = (Email) list.get( 0 );
        assertEquals( "Primary", email.getType() );
        assertEquals( "testuser@host.example", email.getValue() );
    }

    /**
     * The proportion is free text: the percent sign survives serialization and parsing unchanged,
     * and the value is never treated as a number.
     */
    public void testEthnicity( ) throws Exception
    {
        String XML = 
            "<Ethnicity Type=\"USDA\" Code=\"A\">\r\n" +
            "  <Proportion>50%</Proportion>\r\n" +
            "</Ethnicity>\r\n";
        
        // The three-argument constructor fills type, code and proportion in that order.
        Ethnicity eth = new Ethnicity("USDA", "A", "50%");
        assertEquals( XML, eth.toXML() );
        
        List list = (new Ethnicity()).parseFromString(XML);
        assertEquals( "wrong number of objects returned", 1, list.size() );
        Ethnicity eth1 = (Ethnicity) list.get( 0 );
        assertEquals( "type", eth.getType(), eth1.getType() );
        assertEquals( "code", eth.getCode(), eth1.getCode() );
        assertEquals( "proportion", eth.getProportion(), eth1.getProportion() );
    }

    /**
     * Latitude and longitude are strings with a hemisphere letter, and they round-trip unchanged
     * with the letter included.
     */
    public void testGridLocation( ) throws Exception
    {
        String XML = 
            "<GridLocation>\r\n" +
            "  <Latitude>42.333N</Latitude>\r\n" +
            "  <Longitude>-88.266W</Longitude>\r\n" +
            "</GridLocation>\r\n";
        
        // The constructor order is latitude then longitude, the same as the child element order in
        // the expected text.
        GridLocation gl = new GridLocation("42.333N", "-88.266W");
        assertEquals( XML, gl.toXML() );
        
        List list = (new GridLocation()).parseFromString(XML);
        assertEquals( "wrong number of objects returned", 1, list.size() );
        // The variable is reused for the parsed object, so both coordinates are checked against
        // literals.
        gl = (GridLocation) list.get( 0 );
        assertEquals( "Latitude", "42.333N", gl.getLatitude() );
        assertEquals( "Longitude", "-88.266W", gl.getLongitude() );
    }

    /**
     * Round trip for HoldInfo alone. The Type attribute sits on the opening tag and four date
     * children follow.
     */
    public void testHoldInfo( ) throws Exception
    {
        String XML = 
            "<HoldInfo Type=\"Ready\">\r\n" +
            "  <DatePlaced>20060130</DatePlaced>\r\n" +
            "  <DateNeeded>20060205</DateNeeded>\r\n" +
            "  <MadeAvailable>20060212</MadeAvailable>\r\n" +
            "  <Expires>20060222</Expires>\r\n" +
            "</HoldInfo>\r\n";

        // The dates are set in a different order from the expected text, which again shows that
        // element order comes from the class.
        HoldInfo holdInfo = new HoldInfo();
        holdInfo.setType( "Ready" );
        holdInfo.setDateNeeded( "20060205" );
        holdInfo.setDatePlaced( "20060130" );
        holdInfo.setExpires( "20060222" );
        holdInfo.setMadeAvailable( "20060212" );
        
        assertEquals( XML, holdInfo.toXML() );

        // Parses with a throwaway HoldInfo and compares the type and all four dates.
        List list = (new HoldInfo()).parseFromString(XML);
        assertEquals( "wrong number of objects returned", 1, list.size() );
        HoldInfo holdInfo1 = (HoldInfo) list.get( 0 );
        assertEquals( "type", holdInfo.getType(), holdInfo1.getType() );
        assertEquals( "date placed", holdInfo.getDatePlaced(), holdInfo1.getDatePlaced() );
        assertEquals( "date needed", holdInfo.getDateNeeded(), holdInfo1.getDateNeeded() );
        assertEquals( "expires", holdInfo.getExpires(), holdInfo1.getExpires() );
        assertEquals( "made available on", holdInfo.getMadeAvailable(), holdInfo1.getMadeAvailable() );
    }
    /**
     * Round trip for FineInfo alone, with date, Time, description and amount under a Type
     * attribute.
     */
    public void testFineInfo( ) throws Exception
    {
        String XML = 
            "<FineInfo Type=\"Damaged\">\r\n" +
            "  <Date>20060130</Date>\r\n" +
            "  <Time Zone=\"UTC-0500\">17:05:00</Time>\r\n" +
            "  <Description>Torn cover</Description>\r\n" +
            "  <Amount>1.25</Amount>\r\n" +
            "</FineInfo>\r\n";

        // The zone and clock value are packed into one Time before it is attached to the fine.
        Time time = new Time("UTC-0500", "17:05:00");
        FineInfo fineInfo = new FineInfo();
        fineInfo.setType("Damaged");
        fineInfo.setDate("20060130");
        fineInfo.setTime(time);
        fineInfo.setDescription("Torn cover");
        // The amount is a string, so 1.25 is written exactly as given, with no rounding or
        // reformatting in the tested path.
        fineInfo.setAmount("1.25");
        
        assertEquals( XML, fineInfo.toXML() );
        // Parses with a throwaway FineInfo and compares all six values, including the Time's zone
        // and value separately.
        List list = (new FineInfo()).parseFromString(XML);
        assertEquals( "wrong number of objects returned", 1, list.size() );
        FineInfo fineInfo1 = (FineInfo) list.get( 0 );
        assertEquals( "type", fineInfo.getType(), fineInfo1.getType() );
        assertEquals( "date", fineInfo.getDate(), fineInfo1.getDate() );
        assertEquals( "time zone", fineInfo.getTime().getZone(), fineInfo1.getTime().getZone() );
        assertEquals( "time", fineInfo.getTime().getValue(), fineInfo1.getTime().getValue() );
        assertEquals( "description", fineInfo.getDescription(), fineInfo1.getDescription() );
        assertEquals( "amount", fineInfo.getAmount(), fineInfo1.getAmount() );
    }
    /**
     * The graduation year is held as text under a Type attribute. The year is passed as a string,
     * not a number.
     */
    public void testGradYear( ) throws Exception
    {
        String XML = 
            "<GradYear Type=\"Projected\">2008</GradYear>\r\n";
        
        GradYear gry = new GradYear("Projected", "2008");
        assertEquals( XML, gry.toXML() );
        
        // Parses with a throwaway GradYear and compares type and value with the constructed one.
        List list = (new GradYear()).parseFromString(XML);
        assertEquals( "wrong number of objects returned", 1, list.size() );
        GradYear gry1 = (GradYear) list.get( 0 );
        assertEquals( "type", gry.getType(), gry1.getType() );
        assertEquals( "value", gry.getValue(), gry1.getValue() );
    }

    /**
     * Same shape as the ElectronicId test, under the ItemElectronicId element name that CircTx
     * uses for the borrowed item.
     */
    public void testItemElectronicId( ) throws Exception
    {
        String XML = 
            "<ItemElectronicId Type=\"Barcode\">P 12345</ItemElectronicId>\r\n";
        
        ItemElectronicId id = new ItemElectronicId("Barcode", "P 12345");
        assertEquals( XML, id.toXML() );
        // Parses with a throwaway ItemElectronicId and compares type and value.
        List list = (new ItemElectronicId()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        ItemElectronicId id1 = (ItemElectronicId) list.get( 0 );
        assertEquals( "Type", id.getType(), id1.getType() );
        assertEquals( "Value", id.getValue(), id1.getValue() );
    }

    /**
     * The largest nested round trip. A patron record holds three electronic ids, one full CircTx,
     * two Messages, six counters and an extended element, and all are checked level by level after
     * parsing.
     */
    public void testLibraryPatronStatus( ) throws Exception
    {
        // SifRefId is a fixed literal here rather than a UUID, so this expected text is the same
        // on every run. Attribute order is SifRefId, SifRefIdType, LibraryType, and counters
        // follow the messages.
        String XML = 
            "<LibraryPatronStatus SifRefId=\"53220EF8021311D68E8C00039303AE9C\" SifRefIdType=\"StaffPersonal\" LibraryType=\"F\">\r\n" +
            "  <ElectronicId Type=\"Barcode\">P 7050</ElectronicId>\r\n" +
            "  <ElectronicId Type=\"Magstripe\">50</ElectronicId>\r\n" +
            "  <ElectronicId Type=\"PIN\">9876</ElectronicId>\r\n" +
            "  <CircTx>\r\n" +
            "    <ItemTitle>The amusement park mystery</ItemTitle>\r\n" +
            "    <ItemElectronicId Type=\"Barcode\">T 12586</ItemElectronicId>\r\n" +
            "    <CallNumber>FIC WAR</CallNumber>\r\n" +
            "    <CopyPrice>18.00</CopyPrice>\r\n" +
            "    <DueInfo>\r\n" +
            "      <Date>20030812</Date>\r\n" +
            "      <Time Zone=\"UTC-0500\">00:00:00</Time>\r\n" +
            "    </DueInfo>\r\n" +
            "    <FineInfo Type=\"Damaged\">\r\n" +
            "      <Date>20060130</Date>\r\n" +
            "      <Time Zone=\"UTC-0500\">17:05:00</Time>\r\n" +
            "      <Description>Torn cover</Description>\r\n" +
            "      <Amount>1.25</Amount>\r\n" +
            "    </FineInfo>\r\n" +
            "    <HoldInfo Type=\"Ready\">\r\n" +
            "      <DatePlaced>20060130</DatePlaced>\r\n" +
            "      <DateNeeded>20060205</DateNeeded>\r\n" +
            "      <MadeAvailable>20060212</MadeAvailable>\r\n" +
            "      <Expires>20060222</Expires>\r\n" +
            "    </HoldInfo>\r\n" +
            "  </CircTx>\r\n" +
            "  <Message Priority=\"Normal\">\r\n" +
            "    <Text>Normal message</Text>\r\n" +
            "  </Message>\r\n" +
            "  <Message Priority=\"Urgent\">\r\n" +
            "    <Text>This is the urgent message</Text>\r\n" +
            "  </Message>\r\n" +
            "  <NumCheckouts>3</NumCheckouts>\r\n" +
            "  <NumOverdues>1</NumOverdues>\r\n" +
            "  <NumFines>1</NumFines>\r\n" +
            "  <FineAmount>7.85</FineAmount>\r\n" +
            "  <NumRefunds>0</NumRefunds>\r\n" +
            "  <RefundAmount>0.00</RefundAmount>\r\n" +
            "  <SIF_ExtendedElements>\r\n" +
            "    <SIF_ExtendedElement Name=\"SpecialCode\">123ABC!</SIF_ExtendedElement>\r\n" +
            "  </SIF_ExtendedElements>\r\n" +
            "</LibraryPatronStatus>\r\n";

        // The extended element container is built first and attached last, just before
        // serialization.
        SIF_ExtendedElements see = new SIF_ExtendedElements();
        SIF_ExtendedElement se = new SIF_ExtendedElement("SpecialCode", "123ABC!");
        see.addSIF_ExtendedElement(se);

        // Electronic ids are written in the order they are added, so reordering these three calls
        // would change the expected text.
        LibraryPatronStatus lps = new LibraryPatronStatus();
        lps.setSifRefId("53220EF8021311D68E8C00039303AE9C");
        lps.setSifRefIdType("StaffPersonal");
        lps.setLibraryType("F");
        lps.addElectronicId(new ElectronicId("Barcode", "P 7050"));
        lps.addElectronicId(new ElectronicId("Magstripe", "50"));
        lps.addElectronicId(new ElectronicId("PIN", "9876"));

        // The CircTx built below repeats the one from the CircTx test. Nested one level deeper,
        // each of its lines gains two more spaces of indent in the expected text.
        DueInfo dueInfo = new DueInfo();
        dueInfo.setDate( "20030812" );
        dueInfo.setTime( new Time("UTC-0500", "00:00:00") );

        FineInfo fineInfo = new FineInfo();
        fineInfo.setType( "Damaged" );
        fineInfo.setDate( "20060130" );
        fineInfo.setTime( new Time("UTC-0500", "17:05:00") );
        fineInfo.setDescription( "Torn cover" );
        fineInfo.setAmount( "1.25" );

        HoldInfo holdInfo = new HoldInfo();
        holdInfo.setType( "Ready" );
        holdInfo.setDateNeeded( "20060205" );
        holdInfo.setDatePlaced( "20060130" );
        holdInfo.setExpires( "20060222" );
        holdInfo.setMadeAvailable( "20060212" );

        ItemElectronicId iid = new ItemElectronicId("Barcode", "T 12586");

        CircTx circTx = new CircTx();
        circTx.setItemTitle( "The amusement park mystery" );
        circTx.setItemElectronicId( iid );
        circTx.setDueInfo( dueInfo );
        circTx.addFineInfo( fineInfo );
        circTx.addHoldInfo( holdInfo );
        circTx.setCallNumber( "FIC WAR" );
        circTx.setCopyPrice( "18.00" );

        // The finished CircTx is added to the patron. CircTx entries are held as a list and read
        // back with getCircTxList.
        lps.addCircTx(circTx);

        // This Message has no Date or Time, and the expected text has only a Text child, so unset
        // Message fields are left out of the output.
        Message message1 = new Message();
        message1.setPriority( "Normal" );
        message1.setText( "Normal message" );

        // Messages keep their add order. The parse check later expects Normal at index 0 and
        // Urgent at index 1.
        lps.addMessage( message1 );

        Message message2 = new Message();
        message2.setPriority( "Urgent" );
        message2.setText( "This is the urgent message" );

        lps.addMessage( message2 );

        // Counters and amounts are strings. Zero values such as 0 and 0.00 are still written,
        // because they are set and not empty.
        lps.setNumCheckouts("3");
        lps.setNumOverdues("1");
        lps.setNumFines("1");
        lps.setFineAmount("7.85");
        lps.setNumRefunds("0");
        lps.setRefundAmount("0.00");

        lps.setSIF_ExtendedElements(see);

        // All patron content, including the nested circulation record and both messages, must
        // match the expected text exactly.
        assertEquals( XML, lps.toXML() );
        // Parses with a throwaway LibraryPatronStatus and requires a single top-level object.
        List list = (new LibraryPatronStatus()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        LibraryPatronStatus lps1 = (LibraryPatronStatus) list.get(0);
        // The CircTx list is checked for content before get at index 0, so a missing transaction
        // fails as an assertion rather than an index error.
        assertTrue( "circtx list empty", lps1.getCircTxList().size() > 0 );
        CircTx circTx1 = (CircTx) lps1.getCircTxList().get(0);
        assertNotNull( "circTx", circTx1 );

        assertEquals( "title", circTx.getItemTitle(), circTx1.getItemTitle() );
        assertEquals( "item id type", circTx.getItemElectronicId().getType(), circTx1.getItemElectronicId().getType() );
        assertEquals( "item id", circTx.getItemElectronicId().getValue(), circTx1.getItemElectronicId().getValue() );
        assertEquals( "call number", circTx.getCallNumber(), circTx1.getCallNumber() );
        assertEquals( "copy price", circTx.getCopyPrice(), circTx1.getCopyPrice() );

        // The parsed CircTx is compared with the one built above, field by field, in the same way
        // as the standalone CircTx test.
        assertEquals( "due date", circTx.getDueInfo().getDate(), circTx1.getDueInfo().getDate() );
        DueInfo dueInfo1 = circTx1.getDueInfo();
        // A non-null check on the DueInfo comes after its date has already been read.
        assertNotNull( "dueinfo", dueInfo1 );
        assertEquals( "due time zone", dueInfo.getTime().getZone(), dueInfo1.getTime().getZone() );
        assertEquals( "due time", dueInfo.getTime().getValue(), dueInfo1.getTime().getValue() );

        // only one fine and one hold are in the XML, so only the first of each is checked
        assertTrue( "fineinfo list empty", circTx1.getFineInfoList().size() > 0 );
        FineInfo fineInfo1 = (FineInfo) circTx1.getFineInfoList().get(0);
        assertNotNull( "fineInfo", fineInfo1 );
        assertEquals( "type", fineInfo.getType(), fineInfo1.getType() );
        assertEquals( "date", fineInfo.getDate(), fineInfo1.getDate() );
        assertEquals( "time zone", fineInfo.getTime().getZone(), fineInfo1.getTime().getZone() );
        assertEquals( "time", fineInfo.getTime().getValue(), fineInfo1.getTime().getValue() );
        assertEquals( "description", fineInfo.getDescription(), fineInfo1.getDescription() );
        assertEquals( "amount", fineInfo.getAmount(), fineInfo1.getAmount() );

        assertTrue( "holdinfo list empty", circTx1.getHoldInfoList().size() > 0 );
        HoldInfo holdInfo1 = (HoldInfo) circTx1.getHoldInfoList().get(0);
        assertNotNull("holdInfo", holdInfo1);
        assertEquals( "type", holdInfo.getType(), holdInfo1.getType() );
        assertEquals( "date placed", holdInfo.getDatePlaced(), holdInfo1.getDatePlaced() );
        assertEquals( "date needed", holdInfo.getDateNeeded(), holdInfo1.getDateNeeded() );
        assertEquals( "expires", holdInfo.getExpires(), holdInfo1.getExpires() );
        assertEquals( "made available on", holdInfo.getMadeAvailable(), holdInfo1.getMadeAvailable() );
        
        // Exactly two messages must come back. The assertion text says too few, but more than two
        // fails as well.
        assertEquals( "too few messages", 2, lps1.getMessageList().size() );
        // Both priority and text are compared for each message, by position, so a parse that
        // reverses their order fails.
        Message msg1 = (Message) lps1.getMessageList().get(0);
        assertEquals( "message1 priority", message1.getPriority(), msg1.getPriority() );
        assertEquals( "message1 text", message1.getText(), msg1.getText() );
        msg1 = (Message) lps1.getMessageList().get(1);
        assertEquals( "message2 priority", message2.getPriority(), msg1.getPriority() );
        assertEquals( "message2 text", message2.getText(), msg1.getText() );
        
        // The counters are compared against literals, not against the built object.
        assertEquals( "numCheckouts", "3", lps1.getNumCheckouts() );
        assertEquals( "numOverdues", "1", lps1.getNumOverdues() );
        assertEquals( "numFines", "1", lps1.getNumFines() );
        assertEquals( "fineAmount", "7.85", lps1.getFineAmount() );
        assertEquals( "numRefunds", "0", lps1.getNumRefunds() );
        assertEquals( "refundAmount", "0.00", lps1.getRefundAmount() );

        // The extended element containers are compared through getXmlBaseElementName, then the
        // value of the first entry.
        SIF_ExtendedElements see1 = lps1.getSIF_ExtendedElements();
        assertEquals( "Name", see.getXmlBaseElementName(), see1.getXmlBaseElementName() );
        SIF_ExtendedElement se1 = (SIF_ExtendedElement) see1.getSIF_ExtendedElements().get(0);
        assertEquals( "Value", se.getValue(), se1.getValue() );
    }
    
    /**
     * Message with all three children: Date, then Time with its Zone attribute, then Text, under a
     * Priority attribute.
     */
    public void testMessage( ) throws Exception
    {
        String XML = 
            "<Message Priority=\"Urgent\">\r\n" +
            "  <Date>20060214</Date>\r\n" +
            "  <Time Zone=\"UTC-0500\">17:05:00</Time>\r\n" +
            "  <Text>This is an urgent message!</Text>\r\n" +
            "</Message>\r\n";

        // The same zone and clock pair as in the other fine and due tests, attached to the message
        // through setTime.
        Time time = new Time("UTC-0500", "17:05:00");
        Message message = new Message();
        message.setPriority("Urgent");
        message.setDate("20060214");
        message.setTime(time);
        message.setText("This is an urgent message!");

        assertEquals( XML, message.toXML());
        
        // Parses with a throwaway Message and compares priority, date, both parts of the Time, and
        // text.
        List list = (new Message()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        Message message1 = (Message) list.get( 0 );
        assertEquals( "priority", message.getPriority(), message1.getPriority() );
        assertEquals( "date", message.getDate(), message1.getDate() );
        assertEquals( "time zone", message.getTime().getZone(), message1.getTime().getZone() );
        assertEquals( "time", message.getTime().getValue(), message1.getTime().getValue() );
        assertEquals( "text", message.getText(), message1.getText() );
    }
    
    /**
     * Name with every field set. The expected order is Prefix, LastName, FirstName, MiddleName,
     * Suffix, PreferredName, SortName, FullName, which differs from the setter order below.
     */
    public void testName( ) throws Exception
    {
        String XML = 
            "<Name Type=\"Legal\">\r\n" +
            "  <Prefix>Ms.</Prefix>\r\n" +
            "  <LastName>Roe</LastName>\r\n" +
            "  <FirstName>Jane</FirstName>\r\n" +
            "  <MiddleName>Marie</MiddleName>\r\n" +
            "  <Suffix>I</Suffix>\r\n" +
            "  <PreferredName>The Queen</PreferredName>\r\n" +
            "  <SortName>ROE,JANE MARIE</SortName>\r\n" +
            "  <FullName>Jane Marie Roe</FullName>\r\n" +
            "</Name>\r\n";
        
        // Setters run alphabetically, yet the output follows document order, so Name's serializer
        // fixes the sequence.
        Name name = new Name();
        name.setFirstName("Jane");
        name.setFullName("Jane Marie Roe");
        name.setLastName("Roe");
        name.setMiddleName("Marie");
        name.setPreferredName("The Queen");
        name.setPrefix("Ms.");
        // The sort name and full name are stored as given. Nothing in the shown code derives them
        // from the other parts.
        name.setSortName("ROE,JANE MARIE");
        name.setSuffix("I");
        name.setType("Legal");
        
        assertEquals( XML, name.toXML() );
        // Parses with a throwaway Name and compares all nine values, including Type.
        List list = (new Name()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        Name name1 = (Name) list.get( 0 );
        assertEquals( "firstname", name.getFirstName(), name1.getFirstName() );
        assertEquals( "fullname", name.getFullName(), name1.getFullName() );
        assertEquals( "lastname", name.getLastName(), name1.getLastName() );
        assertEquals( "middlename", name.getMiddleName(), name1.getMiddleName() );
        assertEquals( "preferredname", name.getPreferredName(), name1.getPreferredName() );
        assertEquals( "prefix", name.getPrefix(), name1.getPrefix() );
        assertEquals( "sortname", name.getSortName(), name1.getSortName() );
        assertEquals( "suffix", name.getSuffix(), name1.getSuffix() );
        assertEquals( "type", name.getType(), name1.getType() );
    }

    /**
     * OtherId is a single element with a Type attribute and the id as text.
     */
    public void testOtherId( ) throws Exception
    {
        String XML = "<OtherId Type=\"MyID\">12345</OtherId>\r\n";

        OtherId oid = new OtherId("MyID", "12345");
        assertEquals( XML, oid.toXML() );
        // Parses with a throwaway OtherId and compares type and value with the constructed one.
        List list = (new OtherId()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        OtherId oid1 = (OtherId) list.get( 0 );
        assertEquals( "type", oid.getType(), oid1.getType() );
        assertEquals( "value", oid.getValue(), oid1.getValue() );
    }

    /**
     * Like Billing, but with ReceivedDate, ReceivedAmount and ReceivedTransactionId. The date
     * again comes from the current time, converted once and reused on both sides.
     */
    public void testPayment( ) throws Exception
    {
        String refID = UUID.getUUID();
        String entityID = UUID.getUUID();
        String receivedDate = SIFBaseObject.TimestampToSIFDate(TimestampHelper.getNow());
        String desc = "Cash payment";
        
        // Element order is EntityId, ReceivedDate, TransactionDescription, ReceivedAmount,
        // ReceivedTransactionId, then the extended elements.
        String XML = 
            "<Payment RefId=\"" + refID + "\">\r\n" +
            "  <EntityId>" + entityID + "</EntityId>\r\n" +
            "  <ReceivedDate>" + receivedDate + "</ReceivedDate>\r\n" +
            "  <TransactionDescription>" + desc + "</TransactionDescription>\r\n" +
            "  <ReceivedAmount>5.23</ReceivedAmount>\r\n" +
            "  <ReceivedTransactionId>45-2321</ReceivedTransactionId>\r\n" +
            "  <SIF_ExtendedElements>\r\n" +
            "    <SIF_ExtendedElement Name=\"SpecialCode\">123ABC!</SIF_ExtendedElement>\r\n" +
            "  </SIF_ExtendedElements>\r\n" +
            "</Payment>\r\n";
        
        SIF_ExtendedElements see = new SIF_ExtendedElements();
        SIF_ExtendedElement se = new SIF_ExtendedElement("SpecialCode", "123ABC!");
        see.addSIF_ExtendedElement(se);

        Payment pay = new Payment();
        pay.setEntityId(entityID);
        pay.setReceivedAmount("5.23");
        pay.setReceivedDate(receivedDate);
        pay.setReceivedTransactionId("45-2321");
        pay.setRefId(refID);
        // The description is passed as a literal equal to desc, which the expected text uses.
        // Changing one without the other breaks the string match.
        pay.setTransactionDescription("Cash payment");
        pay.setSIF_ExtendedElements(see);
        
        assertEquals( XML, pay.toXML() );
        // Parses with a throwaway Payment and compares the six values, then the first extended
        // element's value.
        List list = (new Payment()).parseFromString(XML);
        assertEquals( "wrong number of objects returned", 1, list.size() );
        Payment pay1 = (Payment) list.get( 0 );
        assertEquals( "Entity ID", pay.getEntityId(), pay1.getEntityId() );
        assertEquals( "Received amount", pay.getReceivedAmount(), pay1.getReceivedAmount() );
        assertEquals( "Received date", pay.getReceivedDate(), pay1.getReceivedDate() );
        assertEquals( "Received transaction id", pay.getReceivedTransactionId(), pay1.getReceivedTransactionId() );
        assertEquals( "RefID", pay.getRefId(), pay1.getRefId() );
        assertEquals( "Transaction Description", pay.getTransactionDescription(), pay1.getTransactionDescription() );
        SIF_ExtendedElements see1 = pay1.getSIF_ExtendedElements();
        SIF_ExtendedElement se1 = (SIF_ExtendedElement) see1.getSIF_ExtendedElements().get(0);
        assertEquals( "Value", se.getValue(), se1.getValue() );
    }

    /**
     * The constructor order is type, format, value, but the expected element writes Format before
     * Type. Attribute order is therefore set by PhoneNumber's serializer, not by argument order.
     */
    public void testPhoneNumber( ) throws Exception
    {
        String XML = 
            "<PhoneNumber Format=\"US\" Type=\"Primary\">123-456-7890</PhoneNumber>\r\n";
        
        PhoneNumber pn = new PhoneNumber("Primary", "US", "123-456-7890");
        assertEquals( XML, pn.toXML() );
        // Parses with a throwaway PhoneNumber and compares type, format and value.
        List list = (new PhoneNumber()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        PhoneNumber pn1 = (PhoneNumber) list.get( 0 );
        assertEquals( "type", pn.getType(), pn1.getType() );
        assertEquals( "format", pn.getFormat(), pn1.getFormat() );
        assertEquals( "value", pn.getValue(), pn1.getValue() );
    }

    /**
     * PrincipalInfo has two text children and no attributes. Its constructor takes the name first
     * and the title second.
     */
    public void testPrincipalInfo( ) throws Exception
    {
        String XML = 
            "<PrincipalInfo>\r\n" +
            "  <ContactName>Dr. Pat Sample</ContactName>\r\n" +
            "  <ContactTitle>Director of Learning</ContactTitle>\r\n" +
            "</PrincipalInfo>\r\n";
        
        PrincipalInfo pi = new PrincipalInfo("Dr. Pat Sample", "Director of Learning");
        assertEquals( XML, pi.toXML() );
        // Parses with a throwaway PrincipalInfo and compares both contact fields.
        List list = (new PrincipalInfo()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        PrincipalInfo pi1 = (PrincipalInfo) list.get( 0 );
        assertEquals( "name", pi.getContactName(), pi1.getContactName() );
        assertEquals( "title", pi.getContactTitle(), pi1.getContactTitle() );
    }

    /**
     * The constructor's first argument becomes the Name attribute and the second becomes the
     * element text.
     */
    public void testSIF_ExtendedElement( ) throws Exception
    {
        String XML = 
            "<SIF_ExtendedElement Name=\"SpecialCode\">123ABC!</SIF_ExtendedElement>\r\n";
        
        SIF_ExtendedElement se = new SIF_ExtendedElement("SpecialCode", "123ABC!");
        assertEquals( XML, se.toXML() );
        // Parses a single extended element, then compares getXmlBaseElementName on both objects,
        // then the value.
        List list = (new SIF_ExtendedElement()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        SIF_ExtendedElement se1 = (SIF_ExtendedElement) list.get( 0 );
        assertEquals( "Name", se.getXmlBaseElementName(), se1.getXmlBaseElementName() );
        assertEquals( "Value", se.getValue(), se1.getValue() );
    }
    
    /**
     * A container with one entry. The child line is indented two spaces inside the container, as
     * it is wherever a parent embeds the container.
     */
    public void testSIF_ExtendedElements( ) throws Exception
    {
        String XML = 
            "<SIF_ExtendedElements>\r\n" +
            "  <SIF_ExtendedElement Name=\"SpecialCode\">123ABC!</SIF_ExtendedElement>\r\n" +
            "</SIF_ExtendedElements>\r\n";
        
        SIF_ExtendedElements see = new SIF_ExtendedElements();
        SIF_ExtendedElement se = new SIF_ExtendedElement("SpecialCode", "123ABC!");
        see.addSIF_ExtendedElement(se);
        
        assertEquals( XML, see.toXML() );
        // Parses the container with a throwaway instance, then reads the first entry from
        // getSIF_ExtendedElements to compare its value.
        List list = (new SIF_ExtendedElements()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        SIF_ExtendedElements see1 = (SIF_ExtendedElements) list.get( 0 );
        assertEquals( "Name", see.getXmlBaseElementName(), see1.getXmlBaseElementName() );
        SIF_ExtendedElement se1 = (SIF_ExtendedElement) see1.getSIF_ExtendedElements().get(0);
        assertEquals( "Value", se.getValue(), se1.getValue() );
    }
    
    /**
     * Round trip for SchoolInfo with a principal, two phone numbers, one address and an extended
     * element. The record's own id and the district reference are fresh UUIDs.
     */
    public void testSchoolInfo( ) throws Exception
    {
        String refId = UUID.getUUID();
        String LEAInfoRefId = UUID.getUUID();
        
        // The district is written as an empty SchoolDistrict element whose LEAInfoRefId attribute
        // holds the id. The PhoneNumber lines come before Address, even though the address is
        // added first below.
        String XML = 
            "<SchoolInfo RefId=\"" + refId + "\">\r\n" +
            "  <LocalId>ABcDE</LocalId>\r\n" +
            "  <StatePrId>IL-33433</StatePrId>\r\n" +
            "  <NCESId>03-233</NCESId>\r\n" +
            "  <SchoolName>Sample Elementary</SchoolName>\r\n" +
            "  <SchoolDistrict LEAInfoRefId=\"" + LEAInfoRefId + "\"/>\r\n" +
            "  <SchoolURL>http://www.district.example/sample</SchoolURL>\r\n" +
            "  <PrincipalInfo>\r\n" +
            "    <ContactName>Dr. Pat Sample</ContactName>\r\n" +
            "    <ContactTitle>Director of Learning</ContactTitle>\r\n" +
            "  </PrincipalInfo>\r\n" +
            "  <PhoneNumber Format=\"NA\" Type=\"Primary\">815 555-0100</PhoneNumber>\r\n" +
            "  <PhoneNumber Format=\"NA\" Type=\"Secondary\">815 555-1212</PhoneNumber>\r\n" +
            "  <Address Type=\"01\">\r\n" +
            "    <Street>\r\n" +
            "      <Line1>3299 Elm Blvd SW</Line1>\r\n" +
            "      <Line2>Happy Haven Apartments</Line2>\r\n" +
            "      <Line3>Apt A12</Line3>\r\n" +
            "      <Complex>Happy Haven</Complex>\r\n" +
            "      <StreetNumber>3299</StreetNumber>\r\n" +
            "      <StreetName>Elm</StreetName>\r\n" +
            "      <StreetType>Blvd</StreetType>\r\n" +
            "      <StreetSuffix>SW</StreetSuffix>\r\n" +
            "      <AptNumPrefix>A</AptNumPrefix>\r\n" +
            "      <AptNumber>12</AptNumber>\r\n" +
            "    </Street>\r\n" +
            "    <City>Woodstock</City>\r\n" +
            "    <County>McHenry</County>\r\n" +
            "    <StatePr Code=\"IL\"/>\r\n" +
            "    <Country Code=\"US\"/>\r\n" +
            "    <PostalCode>60098</PostalCode>\r\n" +
            "    <GridLocation>\r\n" +
            "      <Latitude>42.314N</Latitude>\r\n" +
            "      <Longitude>-88.448W</Longitude>\r\n" +
            "    </GridLocation>\r\n" +
            "  </Address>\r\n" +
            "  <Title1Status>SchoolWide</Title1Status>\r\n" +
            "  <OperationalStatus>Full</OperationalStatus>\r\n" +
            "  <CongressionalDistrict>1st</CongressionalDistrict>\r\n" +
            "  <SIF_ExtendedElements>\r\n" +
            "    <SIF_ExtendedElement Name=\"SpecialCode\">123ABC!</SIF_ExtendedElement>\r\n" +
            "  </SIF_ExtendedElements>\r\n" +
            "</SchoolInfo>\r\n";
        
        SIF_ExtendedElements see = new SIF_ExtendedElements();
        SIF_ExtendedElement se = new SIF_ExtendedElement("SpecialCode", "123ABC!");
        see.addSIF_ExtendedElement(se);

        PrincipalInfo pi = new PrincipalInfo("Dr. Pat Sample", "Director of Learning");

        Street street = new Street();
        street.setAptNumber( "12" );
        street.setAptNumPrefix( "A" );
        street.setComplex( "Happy Haven" );
        street.setLine1( "3299 Elm Blvd SW" );
        street.setLine2( "Happy Haven Apartments" );
        street.setLine3( "Apt A12" );
        street.setStreetName( "Elm" );
        street.setStreetNumber( "3299" );
        street.setStreetSuffix( "SW" );
        street.setStreetType( "Blvd" );

        Address address = new Address();
        address.setType( "01" );
        address.setCity( "Woodstock" );
        address.setCountryCode( "US" );
        address.setCounty( "McHenry" );
        address.addGridLocation( new GridLocation( "42.314N", "-88.448W" ) );
        address.setPostalCode( "60098" );
        address.setStatePrCode( "IL" );
        address.addStreet( street );
        
        PhoneNumber phoneFirst = new PhoneNumber("Primary", "NA", "815 555-0100");
        PhoneNumber phoneSecond = new PhoneNumber("Secondary", "NA", "815 555-1212");
        
        // Setters and add calls below follow no particular order. The expected text fixes the
        // order as ids, name, district, URL, principal, phones, address, then status fields.
        SchoolInfo si = new SchoolInfo();
        si.setLocalId("ABcDE");
        si.setNcesId("03-233");
        si.setRefId(refId);
        // setSchoolDistrict takes the LEA reference id and stores it for the attribute, and
        // getSchoolDistrict returns that id.
        si.setSchoolDistrict(LEAInfoRefId);
        si.setSchoolName("Sample Elementary");
        si.setStatePrId("IL-33433");
        si.setSchoolURL("http://www.district.example/sample");
        // PrincipalInfo goes through an add method but is read back by getPrincipalInfo as a
        // single object.
        si.addPrincipalInfo(pi);
        si.addAddress(address);
        // Two phone numbers are added. Their order here is their order in the output and in
        // getPhoneNumberList after parsing.
        si.addPhoneNumber(phoneFirst);
        si.addPhoneNumber(phoneSecond);
        si.setTitle1Status("SchoolWide");
        si.setOperationalStatus("Full");
        si.setCongressionalDistrict("1st");
        si.setSIF_ExtendedElements(see);
        
        assertEquals( XML, si.toXML() );

        // Parses with a throwaway SchoolInfo and requires a single object before checking its
        // fields.
        List list = (new SchoolInfo()).parseFromString(XML);
        assertEquals("wrong number of objects returned", 1, list.size());
        SchoolInfo si1 = (SchoolInfo) list.get( 0 );

        assertEquals( "local id", si.getLocalId(), si1.getLocalId() );
        assertEquals( "NCES id", si.getNcesId(), si1.getNcesId() );
        assertEquals( "refid", si.getRefId(), si1.getRefId() );
        assertEquals( "school district id", si.getSchoolDistrict(), si1.getSchoolDistrict() );
        assertEquals( "school name", si.getSchoolName(), si1.getSchoolName() );
        assertEquals( "state id", si.getStatePrId(), si1.getStatePrId() );
        assertEquals( "school URL", si.getSchoolURL(), si1.getSchoolURL() );

        PrincipalInfo pi1 = si1.getPrincipalInfo();
        assertEquals( "principal name", pi.getContactName(), pi1.getContactName() );
        assertEquals( "principal title", pi.getContactTitle(), pi1.getContactTitle() );

        // The list variable is reused for each child collection, and its size is checked before
        // every get.
        list = si1.getPhoneNumberList();
        assertEquals( "wrong number of objects returned", 2, list.size() );
        PhoneNumber ph1 = (PhoneNumber) list.get( 0 );
        assertEquals( "PhoneFirst", phoneFirst.getFormat(), ph1.getFormat() );
        assertEquals( "PhoneFirst", phoneFirst.getType(), ph1.getType() );
        assertEquals( "PhoneFirst", phoneFirst.getValue(), ph1.getValue() );
        ph1 = (PhoneNumber) list.get( 1 );
        assertEquals( "PhoneSecond", phoneSecond.getFormat(), ph1.getFormat() );
        assertEquals( "PhoneSecond", phoneSecond.getType(), ph1.getType() );
        assertEquals( "PhoneSecond", phoneSecond.getValue(), ph1.getValue() );

        list = si1.getAddressList();
        assertEquals( "wrong number of objects returned", 1, list.size() );
        address = (Address) list.get( 0 );
        assertEquals( "City", "Woodstock", address.getCity() );
        assertEquals( "Street name", "Elm", address.getStreet().getStreetName() );
        assertEquals( "Latitude", "42.314N", address.getGridLocation().getLatitude() );

        assertEquals( "title 1 status", si.getTitle1Status(), si1.getTitle1Status() );
        assertEquals( "operational status", si.getOperationalStatus(), si1.getOperationalStatus() );
        assertEquals( "congressional district", si.getCongressionalDistrict(), si1.getCongressionalDistrict() );

        // The extended element containers are compared by base element name, then by the first
        // entry's value.
        SIF_ExtendedElements see1 = si1.getSIF_ExtendedElements();
        assertEquals( "Name", see.getXmlBaseElementName(), see1.getXmlBaseElementName() );
        SIF_ExtendedElement se1 = (SIF_ExtendedElement) see1.getSIF_ExtendedElements().get(0);
        assertEquals( "Value", se.getValue(), se1.getValue() );
    }
    
    /**
     * Round trip for StaffAssignment with four generated ids, a school year taken from the current
     * year, and several coded fields.
     */
    public void testStaffAssignment( ) throws Exception
    {
        String refId = UUID.getUUID();
        String schoolInfoRefId = UUID.getUUID();
        String staffPersonalRefId = UUID.getUUID();
        String employeeRefId = UUID.getUUID();
        // Concatenating with an empty string turns the year from TimestampHelper.getCurrentYear
        // into the String used for the SchoolYear attribute.
        String schoolYear = "" + TimestampHelper.getCurrentYear();

        // Four attributes in a fixed order: RefId, SchoolInfoRefId, SchoolYear,
        // StaffPersonalRefId. The tag is split across several literals, so the single spaces
        // between attributes must be kept.
        String XML = 
            "<StaffAssignment RefId=\"" + refId + "\" " +
                "SchoolInfoRefId=\"" + schoolInfoRefId + "\" " +
                "SchoolYear=\"" + schoolYear + "\" " +
                "StaffPersonalRefId=\"" + staffPersonalRefId + "\"" +
                ">\r\n" +
            "  <Description>5th grade Red team</Description>\r\n" +
            "  <JobStartDate>20050815</JobStartDate>\r\n" +
            "  <JobEndDate>20060630</JobEndDate>\r\n" +
            "  <JobFTE>1.00</JobFTE>\r\n" +
            "  <JobFunction Code=\"0210\"/>\r\n" +
            "  <TeachingAssignment Code=\"1304\"/>\r\n" +
            "  <GradeClassification Code=\"0794\"/>\r\n" +
            "  <ItinerantTeacher>No</ItinerantTeacher>\r\n" +
            "  <InstructionalLevel>0571</InstructionalLevel>\r\n" +
            "  <HRId EmployeePersonalRefId=\"" + employeeRefId + "\"/>\r\n" +
            "  <SIF_ExtendedElements>\r\n" +
            "    <SIF_ExtendedElement Name=\"SpecialCode\">123ABC!</SIF_ExtendedElement>\r\n" +
            "  </SIF_ExtendedElements>\r\n" +
            "</StaffAssignment>\r\n";

        SIF_ExtendedElements see = new SIF_ExtendedElements();
        SIF_ExtendedElement se = new SIF_ExtendedElement("SpecialCode", "123ABC!");
        see.addSIF_ExtendedElement(se);

        StaffAssignment assignment = new StaffAssignment();
        assignment.setRefId(refId);
        assignment.setSchoolInfoRefId(schoolInfoRefId);
        assignment.setSchoolYear(schoolYear);
        assignment.setStaffPersonalRefId(staffPersonalRefId);
        assignment.setDescription("5th grade Red team");
        assignment.setJobStartDate("20050815");
        assignment.setJobEndDate("20060630");
        assignment.setJobFTE("1.00");
        // The code setters for job function, teaching assignment and grade classification produce
        // empty elements with a Code attribute. Instructional level and itinerant teacher stay as
        // plain text.
        assignment.setJobFunctionCode("0210");
        assignment.setTeachingAssignmentCode("1304");
        assignment.setGradeClassificationCode("0794");
        assignment.setItinerantTeacher("No");
        assignment.setInstructionalLevel("0571");
        // The HR employee reference becomes the EmployeePersonalRefId attribute of an empty HRId
        // element.
        assignment.setHrIdEmployeePersonalRefId(employeeRefId);
        assignment.setSIF_ExtendedElements(see);
        
        assertEquals( XML, assignment.toXML() );
        // Parses with a throwaway StaffAssignment and compares the fourteen values one by one,
        // then the extended element.
        List list = (new StaffAssignment()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        StaffAssignment assignment1 = (StaffAssignment) list.get( 0 );
        assertEquals( "refid", assignment.getRefId(), assignment1.getRefId() );
        assertEquals( "schoolinforefid", assignment.getSchoolInfoRefId(), assignment1.getSchoolInfoRefId() );
        assertEquals( "schoolyear", assignment.getSchoolYear(), assignment1.getSchoolYear() );
        assertEquals( "staffpersonalrefid", assignment.getStaffPersonalRefId(), assignment1.getStaffPersonalRefId() );
        assertEquals( "description", assignment.getDescription(), assignment1.getDescription() );
        assertEquals( "job start date", assignment.getJobStartDate(), assignment1.getJobStartDate() );
        assertEquals( "job end date", assignment.getJobEndDate(), assignment1.getJobEndDate() );
        assertEquals( "job FTE", assignment.getJobFTE(), assignment1.getJobFTE() );
        assertEquals( "job function code", assignment.getJobFunctionCode(), assignment1.getJobFunctionCode() );
        assertEquals( "teaching assignment code", assignment.getTeachingAssignmentCode(), assignment1.getTeachingAssignmentCode() );
        assertEquals( "grade classification code", assignment.getGradeClassificationCode(), assignment1.getGradeClassificationCode() );
        assertEquals( "itinerant teacher", assignment.getItinerantTeacher(), assignment1.getItinerantTeacher() );
        assertEquals( "instructional level", assignment.getInstructionalLevel(), assignment1.getInstructionalLevel() );
        assertEquals( "HR id", assignment.getHrIdEmployeePersonalRefId(), assignment1.getHrIdEmployeePersonalRefId() );
        SIF_ExtendedElements see1 = assignment.getSIF_ExtendedElements();
        assertEquals( "Name", see.getXmlBaseElementName(), see1.getXmlBaseElementName() );
        SIF_ExtendedElement se1 = (SIF_ExtendedElement) see1.getSIF_ExtendedElements().get(0);
        assertEquals( "Value", se.getValue(), se1.getValue() );
    }

    /** Compares two strings and fails with a report of where they first differ. */
    public void validateEquals(String expected, String actual) throws Exception
    {
        // Every finding goes into one buffer, so a single failure message can report both a length
        // difference and the first differing offset.
        StringBuffer err = new StringBuffer();
        int len1 = expected.length();
        int len2 = actual.length();
        // The length check runs first. When actual is longer, its tail beyond expected's length is
        // added. Example: expected abc and actual abcde give lengths 3 and 5 and extra data de.
        if (len1 != len2)
        {
            err.append("String lengths do not match. Expected length of " + len1 + " and got length of " + len2 + "\r\n");
            if (len2 > len1)
                err.append("Extra data found on the actual data:\r\n"+ actual.substring(len1) );
        }
        // j is the shorter of the two lengths, so the scan below never reads past the end of
        // either string.
        int j = (len2 > len1)? len1 : len2;
        int i = 0;
        // i stops at the first index where the characters differ, or at j if the shorter string
        // matches the start of the longer one.
        while (i < j && expected.charAt(i) == actual.charAt(i)) { i++; }
        // A mismatch is reported whenever the scan stopped before the end of expected. When actual
        // only adds characters after a full match, i equals len1 and only the length report is
        // given. Example: expected abcd against abXd stops at 2.
        if (i != len1)
        {
            err.append("String mismatch at offset " + i + "\r\n");
            // When a long actual is shorter than expected, the report shows actual from 100
            // characters before the stop point to its end. Otherwise both strings are shown from
            // one character before the mismatch, so abcd against abXd shows bcd and bXd. At offset
            // 0, only the offset line is written.
            if (i >= 100 && len1 > len2 && len2 > 100)
                err.append("Data ended near \r\n" + actual.substring(i-100) + "\r\n");
            else if (i > 0)
            {
                err.append("Expected: " + expected.substring(i-1) + "\r\n");
                err.append("  Actual: " + actual.substring(i-1) + "\r\n");
            }
        }
        // Throwing AssertionFailedError makes JUnit count this as a failure rather than an error,
        // with the full text built above as its message.
        if (err.length() > 0)
        {
            throw new AssertionFailedError(err.toString());
        }
    }

    /**
     * Attribute-only element: Type and StaffPersonalRefId, written self-closing with no text or
     * children.
     */
    public void testStaffAssigned( ) throws Exception
    {
        String refId = UUID.getUUID();
        String XML = 
            "<StaffAssigned Type=\"Advisor\" StaffPersonalRefId=\"" + refId + "\"/>\r\n";
        
        StaffAssigned sa = new StaffAssigned("Advisor", refId);
        assertEquals( XML, sa.toXML() );
        // Parses with a throwaway StaffAssigned and compares the type and the staff reference id.
        List list = (new StaffAssigned()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        StaffAssigned sa1 = (StaffAssigned) list.get( 0 );
        assertEquals( "type", sa.getType(), sa1.getType() );
        assertEquals( "staff refid", sa.getStaffPersonalRefId(), sa1.getStaffPersonalRefId() );
    }

    /**
     * Round trip for a full staff record covering repeated ids, titles, emails and phones, a
     * nested Demographics and Address, an employee link, and an extended element.
     */
    public void testStaffPersonal( ) throws Exception
    {
        String refId = UUID.getUUID();
        
        // Name leaves out Suffix, SortName and FullName, which are unset below. Title and Email
        // repeat once per added entry, and EmployeeLink is an empty element with a single
        // attribute.
        String XML = 
            "<StaffPersonal RefId=\"" + refId + "\">\r\n" +
            "  <LocalId>3422</LocalId>\r\n" +
            "  <StatePrId>93422</StatePrId>\r\n" +
            "  <ElectronicId Type=\"Barcode\">P1234</ElectronicId>\r\n" +
            "  <ElectronicId Type=\"PIN\">9876</ElectronicId>\r\n" +
            "  <OtherId Type=\"06\">999</OtherId>\r\n" +
            "  <OtherId Type=\"07\">1999</OtherId>\r\n" +
            "  <Name Type=\"01\">\r\n" +
            "    <Prefix>Mr.</Prefix>\r\n" +
            "    <LastName>Doe</LastName>\r\n" +
            "    <FirstName>John</FirstName>\r\n" +
            "    <MiddleName>Robert</MiddleName>\r\n" +
            "    <PreferredName>Jack</PreferredName>\r\n" +
            "  </Name>\r\n" +
            "  <Title>Principal</Title>\r\n" +
            "  <Title>Headmaster</Title>\r\n" +
            "  <Email Type=\"Primary\">jdoe@district.example</Email>\r\n" +
            "  <Email Type=\"Secondary\">jack@mail.example</Email>\r\n" +
            "  <Demographics Type=\"123\">\r\n" +
            "    <Ethnicity Type=\"A\" Code=\"B\">\r\n" +
            "      <Proportion>25</Proportion>\r\n" +
            "    </Ethnicity>\r\n" +
            "    <Gender>Unspecified</Gender>\r\n" +
            "    <BirthDate>19960127</BirthDate>\r\n" +
            "    <BirthDateVerification>IBOE</BirthDateVerification>\r\n" +
            "    <PlaceOfBirth>Woodstock</PlaceOfBirth>\r\n" +
            "    <CountyOfBirth>McHenry</CountyOfBirth>\r\n" +
            "    <StateOfBirth Code=\"IL\"/>\r\n" +
            "    <CountryOfBirth Code=\"USA\"/>\r\n" +
            "    <CountryOfCitizenship Code=\"USA\"/>\r\n" +
            "    <CountryOfResidency Code=\"USA\"/>\r\n" +
            "    <CountryArrivalDate>19960127</CountryArrivalDate>\r\n" +
            "    <CitizenshipStatus>Y</CitizenshipStatus>\r\n" +
            "    <EnglishProficiency Code=\"12\"/>\r\n" +
            "    <Language Code=\"English\"/>\r\n" +
            "    <DwellingArrangement>LWP</DwellingArrangement>\r\n" +
            "    <MaritalStatus>M</MaritalStatus>\r\n" +
            "  </Demographics>\r\n" +
            "  <Address Type=\"01\">\r\n" +
            "    <Street>\r\n" +
            "      <Line1>3299 Elm Blvd SW</Line1>\r\n" +
            "      <Line2>Happy Haven Apartments</Line2>\r\n" +
            "      <Line3>Apt A12</Line3>\r\n" +
            "      <Complex>Happy Haven</Complex>\r\n" +
            "      <StreetNumber>3299</StreetNumber>\r\n" +
            "      <StreetName>Elm</StreetName>\r\n" +
            "      <StreetType>Blvd</StreetType>\r\n" +
            "      <StreetSuffix>SW</StreetSuffix>\r\n" +
            "      <AptNumPrefix>A</AptNumPrefix>\r\n" +
            "      <AptNumber>12</AptNumber>\r\n" +
            "    </Street>\r\n" +
            "    <City>Woodstock</City>\r\n" +
            "    <County>McHenry</County>\r\n" +
            "    <StatePr Code=\"IL\"/>\r\n" +
            "    <Country Code=\"US\"/>\r\n" +
            "    <PostalCode>60098</PostalCode>\r\n" +
            "    <GridLocation>\r\n" +
            "      <Latitude>42.314N</Latitude>\r\n" +
            "      <Longitude>-88.448W</Longitude>\r\n" +
            "    </GridLocation>\r\n" +
            "  </Address>\r\n" +
            "  <PhoneNumber Format=\"NA\" Type=\"Primary\">815 555-0100</PhoneNumber>\r\n" +
            "  <PhoneNumber Format=\"NA\" Type=\"Secondary\">815 555-1212</PhoneNumber>\r\n" +
            "  <EmployeeLink EmployeePersonalRefId=\"1652D3E34F419D75101A8C3D00AA001A\"/>\r\n" +
            "  <SIF_ExtendedElements>\r\n" +
            "    <SIF_ExtendedElement Name=\"SpecialCode\">123ABC!</SIF_ExtendedElement>\r\n" +
            "  </SIF_ExtendedElements>\r\n" +
            "</StaffPersonal>\r\n";

        SIF_ExtendedElements see = new SIF_ExtendedElements();
        SIF_ExtendedElement se = new SIF_ExtendedElement("SpecialCode", "123ABC!");
        see.addSIF_ExtendedElement(se);
        
        ElectronicId eidFirst = new ElectronicId("Barcode", "P1234");
        ElectronicId eidSecond = new ElectronicId("PIN", "9876");

        OtherId oidFirst = new OtherId("06", "999");
        OtherId oidSecond = new OtherId("07", "1999");
        
        // Only six Name fields are set here, against nine in the Name test, so this also covers
        // leaving out unset Name children inside a larger record.
        Name name = new Name();
        name.setType("01");
        name.setPrefix("Mr.");
        name.setLastName("Doe");
        name.setMiddleName("Robert");
        name.setFirstName("John");
        name.setPreferredName("Jack");

        // Title takes only its text. Repeated titles are written and read back in add order.
        Title titleFirst = new Title("Principal");
        Title titleSecond = new Title("Headmaster");

        Email emailFirst = new Email("Primary", "jdoe@district.example");
        Email emailSecond = new Email("Secondary", "jack@mail.example");

        Ethnicity eth = new Ethnicity("A", "B", "25");

        Demographics dem = new Demographics();
        dem.setType("123");
        dem.setBirthDate("19960127");
        dem.setBirthDateVerification("IBOE");
        dem.setCitizenshipStatus("Y");
        dem.setCountryArrivalDate("19960127");
        dem.setCountryOfBirth("USA");
        dem.setCountryOfCitizenship("USA");
        dem.setCountryOfResidency("USA");
        dem.setCountyOfBirth("McHenry");
        dem.setDwellingArrangement("LWP");
        dem.setEnglishProficiency("12");
        dem.setEthnicity(eth);
        dem.setGender("Unspecified");
        dem.setLanguage("English");
        dem.setMaritalStatus("M");
        dem.setPlaceOfBirth("Woodstock");
        dem.setStateOfBirth("IL");
        
        Street street = new Street();
        street.setAptNumber( "12" );
        street.setAptNumPrefix( "A" );
        street.setComplex( "Happy Haven" );
        street.setLine1( "3299 Elm Blvd SW" );
        street.setLine2( "Happy Haven Apartments" );
        street.setLine3( "Apt A12" );
        street.setStreetName( "Elm" );
        street.setStreetNumber( "3299" );
        street.setStreetSuffix( "SW" );
        street.setStreetType( "Blvd" );

        Address address = new Address();
        address.setType( "01" );
        address.setCity( "Woodstock" );
        address.setCountryCode( "US" );
        address.setCounty( "McHenry" );
        address.addGridLocation( new GridLocation( "42.314N", "-88.448W" ) );
        address.setPostalCode( "60098" );
        address.setStatePrCode( "IL" );
        address.addStreet( street );

        PhoneNumber phoneFirst = new PhoneNumber("Primary", "NA", "815 555-0100");
        PhoneNumber phoneSecond = new PhoneNumber("Secondary", "NA", "815 555-1212");
        
        // StaffPersonal uses setName for its single Name, while the student record below uses
        // addName.
        StaffPersonal staff = new StaffPersonal();
        staff.setRefId(refId);
        staff.setLocalId("3422");
        staff.setStatePrId("93422");
        staff.addElectronicId(eidFirst);
        staff.addElectronicId(eidSecond);
        staff.addOtherId(oidFirst);
        staff.addOtherId(oidSecond);
        staff.setName(name);
        staff.addTitle(titleFirst);
        staff.addTitle(titleSecond);
        staff.addEmail(emailFirst);
        staff.addEmail(emailSecond);
        staff.setDemographics(dem);
        staff.addAddress(address);
        staff.addPhoneNumber(phoneFirst);
        staff.addPhoneNumber(phoneSecond);
        // The employee link id is a fixed literal, so it appears unchanged in the expected text on
        // every run.
        staff.setEmployeeLinkEmployeePersonalRefId("1652D3E34F419D75101A8C3D00AA001A");
        staff.setSIF_ExtendedElements(see);
        
        // validateEquals runs first and throws with an offset report on any difference, so the
        // plain assertEquals after it is reached only when the strings already match.
        validateEquals( XML, staff.toXML() );

        assertEquals( XML, staff.toXML() );
        // Parses with a throwaway StaffPersonal, then checks each repeated collection for its
        // exact size before indexing into it.
        List list = (new StaffPersonal()).parseFromString(XML);
        assertEquals("wrong number of objects returned", 1, list.size());
        StaffPersonal staff1 = (StaffPersonal) list.get( 0 );

        // Both electronic ids must come back in add order, with types and values compared by
        // position.
        list = staff1.getElectronicIdList();
        assertEquals( "wrong number of objects returned", 2, list.size() );
        ElectronicId eid1 = (ElectronicId) list.get( 0 );
        assertEquals( "Type", eidFirst.getType(), eid1.getType() );
        assertEquals( "Value", eidFirst.getValue(), eid1.getValue() );
        eid1 = (ElectronicId) list.get( 1 );
        assertEquals( "Type", eidSecond.getType(), eid1.getType() );
        assertEquals( "Value", eidSecond.getValue(), eid1.getValue() );

        list = staff1.getOtherIdList();
        assertEquals( "wrong number of objects returned", 2, list.size() );
        OtherId oid1 = (OtherId) list.get( 0 );
        assertEquals( "Type", oidFirst.getType(), oid1.getType() );
        assertEquals( "Value", oidFirst.getValue(), oid1.getValue() );
        oid1 = (OtherId) list.get( 1 );
        assertEquals( "Type", oidSecond.getType(), oid1.getType() );
        assertEquals( "Value", oidSecond.getValue(), oid1.getValue() );
        
        // Only the six Name fields that were set are compared. The unset ones are not read.
        Name name1 = staff1.getName();
        assertEquals( "Type", name.getType(), name1.getType() );
        assertEquals( "Prefix", name.getPrefix(), name1.getPrefix() );
        assertEquals( "LastName", name.getLastName(), name1.getLastName() );
        assertEquals( "MiddleName", name.getMiddleName(), name1.getMiddleName() );
        assertEquals( "FirstName", name.getFirstName(), name1.getFirstName() );
        assertEquals( "PreferredName", name.getPreferredName(), name1.getPreferredName() );

        list = staff1.getTitleList();
        assertEquals( "wrong number of objects returned", 2, list.size() );
        Title title1 = (Title) list.get( 0 );
        assertEquals( "TitleFirst", titleFirst.getValue(), title1.getValue() );
        title1 = (Title) list.get( 1 );
        assertEquals( "TitleSecond", titleSecond.getValue(), title1.getValue() );

        list = staff1.getEmailList();
        assertEquals( "wrong number of objects returned", 2, list.size() );
        Email email1 = (Email) list.get( 0 );
        assertEquals( "EmailFirst", emailFirst.getValue(), email1.getValue() );
        email1 = (Email) list.get( 1 );
        assertEquals( "EmailSecond", emailSecond.getValue(), email1.getValue() );

        // The Demographics checks repeat those of the standalone test, this time on the object
        // nested in the parsed staff record.
        Demographics dem1 = staff1.getDemographics();
        assertEquals( "type", dem.getType(), dem1.getType() );
        assertEquals( "birthdate", dem.getBirthDate(), dem1.getBirthDate() );
        assertEquals( "birthdate verification", dem.getBirthDateVerification(), dem1.getBirthDateVerification() );
        assertEquals( "citizenship status", dem.getCitizenshipStatus(), dem1.getCitizenshipStatus() );
        assertEquals( "country arrival date", dem.getCountryArrivalDate(), dem1.getCountryArrivalDate() );

        assertEquals( "country of birth", dem.getCountryOfBirth(), dem1.getCountryOfBirth() );
        assertEquals( "country of citizenship", dem.getCountryOfCitizenship(), dem1.getCountryOfCitizenship() );
        assertEquals( "country of residency", dem.getCountryOfResidency(), dem1.getCountryOfResidency() );

        assertEquals( "county of birth", dem.getCountyOfBirth(), dem1.getCountyOfBirth() );

        assertEquals( "dwelling arrangement", dem.getDwellingArrangement(), dem1.getDwellingArrangement() );
        assertEquals( "english proficiency", dem.getEnglishProficiency(), dem1.getEnglishProficiency() );

        Ethnicity eth1 = dem1.getEthnicity();
        assertEquals( "enthicity code", eth.getCode(), eth1.getCode() );
        assertEquals( "enthicity proportion", eth.getProportion(), eth1.getProportion() );
        assertEquals( "enthicity type", eth.getType(), eth1.getType() );

        assertEquals( "gender", dem.getGender(), dem1.getGender() );
        assertEquals( "language", dem.getLanguage(), dem1.getLanguage() );
        assertEquals( "marital status", dem.getMaritalStatus(), dem1.getMaritalStatus() );
        assertEquals( "place of birth", dem.getPlaceOfBirth(), dem1.getPlaceOfBirth() );
        assertEquals( "state of birth", dem.getStateOfBirth(), dem1.getStateOfBirth() );

        // One address is expected. As in the Address test, one field from each nesting level is
        // compared.
        list = staff1.getAddressList();
        assertEquals( "wrong number of objects returned", 1, list.size() );
        address = (Address) list.get( 0 );
        assertEquals( "City", "Woodstock", address.getCity() );
        assertEquals( "Street name", "Elm", address.getStreet().getStreetName() );
        assertEquals( "Latitude", "42.314N", address.getGridLocation().getLatitude() );

        list = staff1.getPhoneNumberList();
        assertEquals( "wrong number of objects returned", 2, list.size() );
        PhoneNumber ph1 = (PhoneNumber) list.get( 0 );
        assertEquals( "PhoneFirst", phoneFirst.getFormat(), ph1.getFormat() );
        assertEquals( "PhoneFirst", phoneFirst.getType(), ph1.getType() );
        assertEquals( "PhoneFirst", phoneFirst.getValue(), ph1.getValue() );
        ph1 = (PhoneNumber) list.get( 1 );
        assertEquals( "PhoneSecond", phoneSecond.getFormat(), ph1.getFormat() );
        assertEquals( "PhoneSecond", phoneSecond.getType(), ph1.getType() );
        assertEquals( "PhoneSecond", phoneSecond.getValue(), ph1.getValue() );

        // The employee link is read back through its own getter and compared with the built
        // object.
        assertEquals( "EmployeeRefId", staff.getEmployeeLinkEmployeePersonalRefId(), staff1.getEmployeeLinkEmployeePersonalRefId() );
        SIF_ExtendedElements see1 = staff1.getSIF_ExtendedElements();
        assertEquals( "Name", see.getXmlBaseElementName(), see1.getXmlBaseElementName() );
        SIF_ExtendedElement se1 = (SIF_ExtendedElement) see1.getSIF_ExtendedElements().get(0);
        assertEquals( "Value", se.getValue(), se1.getValue() );
    }

    /**
     * Street with thirteen fields set. StreetPrefix sits between StreetNumber and StreetName, and
     * AptType comes before AptNumPrefix, AptNumber and AptNumSuffix.
     */
    public void testStreet( ) throws Exception
    {
        String XML = 
            "<Street>\r\n" +
            "  <Line1>3299 Elm Blvd SW</Line1>\r\n" +
            "  <Line2>Happy Haven Apartments</Line2>\r\n" +
            "  <Line3>Apt A12</Line3>\r\n" +
            "  <Complex>Happy Haven</Complex>\r\n" +
            "  <StreetNumber>3299</StreetNumber>\r\n" +
            "  <StreetPrefix>N</StreetPrefix>\r\n" +
            "  <StreetName>Elm</StreetName>\r\n" +
            "  <StreetType>Blvd</StreetType>\r\n" +
            "  <StreetSuffix>SW</StreetSuffix>\r\n" +
            "  <AptType>GF</AptType>\r\n" +
            "  <AptNumPrefix>A</AptNumPrefix>\r\n" +
            "  <AptNumber>12</AptNumber>\r\n" +
            "  <AptNumSuffix>B</AptNumSuffix>\r\n" +
            "</Street>\r\n";

        // The setters again run mostly alphabetically, while the output follows the document order
        // shown above.
        Street street = new Street();
        street.setAptNumber("12");
        street.setAptNumPrefix("A");
        street.setAptNumSuffix("B");
        street.setAptType("GF");
        street.setComplex("Happy Haven");
        street.setLine1("3299 Elm Blvd SW");
        street.setLine2("Happy Haven Apartments");
        street.setLine3("Apt A12");
        street.setStreetPrefix("N");
        street.setStreetName("Elm");
        street.setStreetNumber("3299");
        street.setStreetSuffix("SW");
        street.setStreetType("Blvd");

        assertEquals( XML, street.toXML() );
        
        List list = (new Street()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        Street street1 = (Street) list.get( 0 );
        // Each of the thirteen getters on the parsed Street is compared with the built object.
        assertEquals( "Apt Type", street.getAptType(), street1.getAptType() );
        assertEquals( "Apt Number Prefix", street.getAptNumPrefix(), street1.getAptNumPrefix() );
        assertEquals( "Apt Number", street.getAptNumber(), street1.getAptNumber() );
        assertEquals( "Apt Number Suffix", street.getAptNumSuffix(), street1.getAptNumSuffix() );
        assertEquals( "Complex", street.getComplex(), street1.getComplex() );
        assertEquals( "Line1", street.getLine1(), street1.getLine1() );
        assertEquals( "Line2", street.getLine2(), street1.getLine2() );
        assertEquals( "Line3", street.getLine3(), street1.getLine3() );
        assertEquals( "Street Number", street.getStreetNumber(), street1.getStreetNumber() );
        assertEquals( "Street Prefix", street.getStreetPrefix(), street1.getStreetPrefix() );
        assertEquals( "Street Name", street.getStreetName(), street1.getStreetName() );
        assertEquals( "Street Type", street.getStreetType(), street1.getStreetType() );
        assertEquals( "Street Suffix", street.getStreetSuffix(), street1.getStreetSuffix() );
    }
    
    /**
     * Wraps a full Address under PickupOrDropoff and DayOfWeek attributes. The inner Address and
     * its Street are each indented one extra level.
     */
    public void testStudentAddress( ) throws Exception
    {
        String XML = 
            "<StudentAddress PickupOrDropoff=\"Both\" DayOfWeek=\"MoTuWeThFr\">\r\n" +
            "  <Address Type=\"01\">\r\n" +
            "    <Street>\r\n" +
            "      <Line1>3299 Elm Blvd SW</Line1>\r\n" +
            "      <Line2>Happy Haven Apartments</Line2>\r\n" +
            "      <Line3>Apt A12</Line3>\r\n" +
            "      <Complex>Happy Haven</Complex>\r\n" +
            "      <StreetNumber>3299</StreetNumber>\r\n" +
            "      <StreetName>Elm</StreetName>\r\n" +
            "      <StreetType>Blvd</StreetType>\r\n" +
            "      <StreetSuffix>SW</StreetSuffix>\r\n" +
            "      <AptNumPrefix>A</AptNumPrefix>\r\n" +
            "      <AptNumber>12</AptNumber>\r\n" +
            "    </Street>\r\n" +
            "    <City>Woodstock</City>\r\n" +
            "    <County>McHenry</County>\r\n" +
            "    <StatePr Code=\"IL\"/>\r\n" +
            "    <Country Code=\"US\"/>\r\n" +
            "    <PostalCode>60098</PostalCode>\r\n" +
            "    <GridLocation>\r\n" +
            "      <Latitude>42.314N</Latitude>\r\n" +
            "      <Longitude>-88.448W</Longitude>\r\n" +
            "    </GridLocation>\r\n" +
            "  </Address>\r\n" +
            "</StudentAddress>\r\n";


        Street street = new Street();
        street.setAptNumber( "12" );
        street.setAptNumPrefix( "A" );
        street.setComplex( "Happy Haven" );
        street.setLine1( "3299 Elm Blvd SW" );
        street.setLine2( "Happy Haven Apartments" );
        street.setLine3( "Apt A12" );
        street.setStreetName( "Elm" );
        street.setStreetNumber( "3299" );
        street.setStreetSuffix( "SW" );
        street.setStreetType( "Blvd" );

        Address address = new Address();
        address.setType( "01" );
        address.setCity( "Woodstock" );
        address.setCountryCode( "US" );
        address.setCounty( "McHenry" );
        address.addGridLocation( new GridLocation( "42.314N", "-88.448W" ) );
        address.setPostalCode( "60098" );
        address.setStatePrCode( "IL" );
        address.addStreet( street );
        
        // Constructor order: the pickup-or-dropoff value, the day-of-week string, then the Address
        // object, which is written as the only child.
        StudentAddress sa = new StudentAddress("Both", "MoTuWeThFr", address);
        
        assertEquals( XML, sa.toXML() );
        // Parses with a throwaway StudentAddress and compares the two attributes, then reaches
        // into the Address for city, street name and latitude.
        List list = (new StudentAddress()).parseFromString(XML);
        assertEquals( "wrong number of objects returned", 1, list.size() );
        StudentAddress sa1 = (StudentAddress) list.get( 0 );
        assertEquals( "PickupOrDropoff", sa.getPickupOrDropoff(), sa1.getPickupOrDropoff() );
        assertEquals( "DayOfWeek", sa.getDayOfWeek(), sa1.getDayOfWeek() );
        assertEquals( "City", sa.getAddress().getCity(), sa1.getAddress().getCity() );
        assertEquals( "Street name", sa.getAddress().getStreet().getStreetName(), sa1.getAddress().getStreet().getStreetName() );
        assertEquals( "Latitude", sa1.getAddress().getGridLocation().getLatitude(), sa1.getAddress().getGridLocation().getLatitude() );
    }
    
    /**
     * Round trip for a full student record. Compared with the staff record, it adds an alert
     * message, graduation years and a StudentAddress, and has no titles or employee link.
     */
    public void testStudentPersonal( ) throws Exception
    {
        String refId = UUID.getUUID();
        
        // AlertMsg is written first, before LocalId. Two GradYear entries follow the emails, and
        // the StudentAddress nests an Address whose Street children end up eight spaces in.
        String XML = 
            "<StudentPersonal RefId=\"" + refId + "\">\r\n" +
            "  <AlertMsg Type=\"Legal\">This is a legal alert</AlertMsg>\r\n" +
            "  <LocalId>3422</LocalId>\r\n" +
            "  <StatePrId>93422</StatePrId>\r\n" +
            "  <ElectronicId Type=\"Barcode\">P1234</ElectronicId>\r\n" +
            "  <ElectronicId Type=\"PIN\">9876</ElectronicId>\r\n" +
            "  <OtherId Type=\"06\">999</OtherId>\r\n" +
            "  <OtherId Type=\"07\">1999</OtherId>\r\n" +
            "  <Name Type=\"01\">\r\n" +
            "    <Prefix>Mr.</Prefix>\r\n" +
            "    <LastName>Doe</LastName>\r\n" +
            "    <FirstName>John</FirstName>\r\n" +
            "    <MiddleName>Robert</MiddleName>\r\n" +
            "    <PreferredName>Jack</PreferredName>\r\n" +
            "  </Name>\r\n" +
            "  <Email Type=\"Primary\">jdoe@district.example</Email>\r\n" +
            "  <Email Type=\"Secondary\">jack@mail.example</Email>\r\n" +
            "  <GradYear Type=\"Original\">2008</GradYear>\r\n" +
            "  <GradYear Type=\"Projected\">2007</GradYear>\r\n" +
            "  <Demographics Type=\"123\">\r\n" +
            "    <Ethnicity Type=\"A\" Code=\"B\">\r\n" +
            "      <Proportion>25</Proportion>\r\n" +
            "    </Ethnicity>\r\n" +
            "    <Gender>Unspecified</Gender>\r\n" +
            "    <BirthDate>19960127</BirthDate>\r\n" +
            "    <BirthDateVerification>IBOE</BirthDateVerification>\r\n" +
            "    <PlaceOfBirth>Woodstock</PlaceOfBirth>\r\n" +
            "    <CountyOfBirth>McHenry</CountyOfBirth>\r\n" +
            "    <StateOfBirth Code=\"IL\"/>\r\n" +
            "    <CountryOfBirth Code=\"USA\"/>\r\n" +
            "    <CountryOfCitizenship Code=\"USA\"/>\r\n" +
            "    <CountryOfResidency Code=\"USA\"/>\r\n" +
            "    <CountryArrivalDate>19960127</CountryArrivalDate>\r\n" +
            "    <CitizenshipStatus>Y</CitizenshipStatus>\r\n" +
            "    <EnglishProficiency Code=\"12\"/>\r\n" +
            "    <Language Code=\"English\"/>\r\n" +
            "    <DwellingArrangement>LWP</DwellingArrangement>\r\n" +
            "    <MaritalStatus>M</MaritalStatus>\r\n" +
            "  </Demographics>\r\n" +
            "  <StudentAddress PickupOrDropoff=\"Dropoff\" DayOfWeek=\"MoWeFr\">\r\n" +
            "    <Address Type=\"01\">\r\n" +
            "      <Street>\r\n" +
            "        <Line1>3299 Elm Blvd SW</Line1>\r\n" +
            "        <Line2>Happy Haven Apartments</Line2>\r\n" +
            "        <Line3>Apt A12</Line3>\r\n" +
            "        <Complex>Happy Haven</Complex>\r\n" +
            "        <StreetNumber>3299</StreetNumber>\r\n" +
            "        <StreetName>Elm</StreetName>\r\n" +
            "        <StreetType>Blvd</StreetType>\r\n" +
            "        <StreetSuffix>SW</StreetSuffix>\r\n" +
            "        <AptNumPrefix>A</AptNumPrefix>\r\n" +
            "        <AptNumber>12</AptNumber>\r\n" +
            "      </Street>\r\n" +
            "      <City>Woodstock</City>\r\n" +
            "      <County>McHenry</County>\r\n" +
            "      <StatePr Code=\"IL\"/>\r\n" +
            "      <Country Code=\"US\"/>\r\n" +
            "      <PostalCode>60098</PostalCode>\r\n" +
            "      <GridLocation>\r\n" +
            "        <Latitude>42.314N</Latitude>\r\n" +
            "        <Longitude>-88.448W</Longitude>\r\n" +
            "      </GridLocation>\r\n" +
            "    </Address>\r\n" +
            "  </StudentAddress>\r\n" +
            "  <PhoneNumber Format=\"NA\" Type=\"Primary\">815 555-0100</PhoneNumber>\r\n" +
            "  <PhoneNumber Format=\"NA\" Type=\"Secondary\">815 555-1212</PhoneNumber>\r\n" +
            "  <SIF_ExtendedElements>\r\n" +
            "    <SIF_ExtendedElement Name=\"SpecialCode\">123ABC!</SIF_ExtendedElement>\r\n" +
            "  </SIF_ExtendedElements>\r\n" +
            "</StudentPersonal>\r\n";

        SIF_ExtendedElements see = new SIF_ExtendedElements();
        SIF_ExtendedElement se = new SIF_ExtendedElement("SpecialCode", "123ABC!");
        see.addSIF_ExtendedElement(se);

        ElectronicId eidFirst = new ElectronicId("Barcode", "P1234");
        ElectronicId eidSecond = new ElectronicId("PIN", "9876");

        OtherId oidFirst = new OtherId("06", "999");
        OtherId oidSecond = new OtherId("07", "1999");

        Name name = new Name();
        name.setType("01");
        name.setPrefix("Mr.");
        name.setLastName("Doe");
        name.setMiddleName("Robert");
        name.setFirstName("John");
        name.setPreferredName("Jack");

        Email emailFirst = new Email("Primary", "jdoe@district.example");
        Email emailSecond = new Email("Secondary", "jack@mail.example");

        GradYear gradYearFirst = new GradYear("Original", "2008");
        GradYear gradYearSecond = new GradYear("Projected", "2007");

        Ethnicity eth = new Ethnicity("A", "B", "25");

        Demographics dem = new Demographics();
        dem.setType("123");
        dem.setBirthDate("19960127");
        dem.setBirthDateVerification("IBOE");
        dem.setCitizenshipStatus("Y");
        dem.setCountryArrivalDate("19960127");
        dem.setCountryOfBirth("USA");
        dem.setCountryOfCitizenship("USA");
        dem.setCountryOfResidency("USA");
        dem.setCountyOfBirth("McHenry");
        dem.setDwellingArrangement("LWP");
        dem.setEnglishProficiency("12");
        dem.setEthnicity(eth);
        dem.setGender("Unspecified");
        dem.setLanguage("English");
        dem.setMaritalStatus("M");
        dem.setPlaceOfBirth("Woodstock");
        dem.setStateOfBirth("IL");
        
        Street street = new Street();
        street.setAptNumber( "12" );
        street.setAptNumPrefix( "A" );
        street.setComplex( "Happy Haven" );
        street.setLine1( "3299 Elm Blvd SW" );
        street.setLine2( "Happy Haven Apartments" );
        street.setLine3( "Apt A12" );
        street.setStreetName( "Elm" );
        street.setStreetNumber( "3299" );
        street.setStreetSuffix( "SW" );
        street.setStreetType( "Blvd" );

        Address address = new Address();
        address.setType( "01" );
        address.setCity( "Woodstock" );
        address.setCountryCode( "US" );
        address.setCounty( "McHenry" );
        address.addGridLocation( new GridLocation( "42.314N", "-88.448W" ) );
        address.setPostalCode( "60098" );
        address.setStatePrCode( "IL" );
        address.addStreet( street );
        
        // This StudentAddress uses Dropoff and MoWeFr, values different from those in the
        // StudentAddress test.
        StudentAddress sa = new StudentAddress("Dropoff", "MoWeFr", address);
        
        PhoneNumber phoneFirst = new PhoneNumber("Primary", "NA", "815 555-0100");
        PhoneNumber phoneSecond = new PhoneNumber("Secondary", "NA", "815 555-1212");

        AlertMsg msg = new AlertMsg("Legal", "This is a legal alert");
        
        StudentPersonal student = new StudentPersonal();
        student.setRefId(refId);
        // The alert is added after the ref id is set, but it is written right after the opening
        // tag, ahead of LocalId.
        student.addAlertMsg(msg);
        student.setLocalId("3422");
        student.setStatePrId("93422");
        student.addElectronicId(eidFirst);
        student.addElectronicId(eidSecond);
        student.addOtherId(oidFirst);
        student.addOtherId(oidSecond);
        // addName is used here, while after parsing getName returns a single Name.
        student.addName(name);
        student.addEmail(emailFirst);
        student.addEmail(emailSecond);
        // Two GradYears with different types are read back in add order, but only their values are
        // compared.
        student.addGradYear(gradYearFirst);
        student.addGradYear(gradYearSecond);
        student.setDemographics(dem);
        student.addStudentAddress(sa);
        student.addPhoneNumber(phoneFirst);
        student.addPhoneNumber(phoneSecond);
        student.setSIF_ExtendedElements(see);
        
        validateEquals( XML, student.toXML() );

        assertEquals( XML, student.toXML() );
        // Parses with a throwaway StudentPersonal and requires a single object. The result is held
        // in a variable named staff1.
        List list = (new StudentPersonal()).parseFromString(XML);
        assertEquals("wrong number of objects returned", 1, list.size());
        StudentPersonal staff1 = (StudentPersonal) list.get( 0 );

        list = staff1.getElectronicIdList();
        assertEquals( "wrong number of objects returned", 2, list.size() );
        ElectronicId eid1 = (ElectronicId) list.get( 0 );
        assertEquals( "Type", eidFirst.getType(), eid1.getType() );
        assertEquals( "Value", eidFirst.getValue(), eid1.getValue() );
        eid1 = (ElectronicId) list.get( 1 );
        assertEquals( "Type", eidSecond.getType(), eid1.getType() );
        assertEquals( "Value", eidSecond.getValue(), eid1.getValue() );

        list = staff1.getOtherIdList();
        assertEquals( "wrong number of objects returned", 2, list.size() );
        OtherId oid1 = (OtherId) list.get( 0 );
        assertEquals( "Type", oidFirst.getType(), oid1.getType() );
        assertEquals( "Value", oidFirst.getValue(), oid1.getValue() );
        oid1 = (OtherId) list.get( 1 );
        assertEquals( "Type", oidSecond.getType(), oid1.getType() );
        assertEquals( "Value", oidSecond.getValue(), oid1.getValue() );
        
        Name name1 = staff1.getName();
        assertEquals( "Type", name.getType(), name1.getType() );
        assertEquals( "Prefix", name.getPrefix(), name1.getPrefix() );
        assertEquals( "LastName", name.getLastName(), name1.getLastName() );
        assertEquals( "MiddleName", name.getMiddleName(), name1.getMiddleName() );
        assertEquals( "FirstName", name.getFirstName(), name1.getFirstName() );
        assertEquals( "PreferredName", name.getPreferredName(), name1.getPreferredName() );

        list = staff1.getEmailList();
        assertEquals( "wrong number of objects returned", 2, list.size() );
        Email email1 = (Email) list.get( 0 );
        assertEquals( "EmailFirst", emailFirst.getValue(), email1.getValue() );
        email1 = (Email) list.get( 1 );
        assertEquals( "EmailSecond", emailSecond.getValue(), email1.getValue() );

        // The graduation years are checked for an exact count of two, then compared by position.
        list = staff1.getGradYearList();
        assertEquals( "wrong number of objects returned", 2, list.size() );
        GradYear gradYear = (GradYear) list.get( 0 );
        assertEquals( "GradYearFirst", gradYearFirst.getValue(), gradYear.getValue() );
        gradYear = (GradYear) list.get( 1 );
        assertEquals( "GradYearSecond", gradYearSecond.getValue(), gradYear.getValue() );

        Demographics dem1 = staff1.getDemographics();
        assertEquals( "type", dem.getType(), dem1.getType() );
        assertEquals( "birthdate", dem.getBirthDate(), dem1.getBirthDate() );
        assertEquals( "birthdate verification", dem.getBirthDateVerification(), dem1.getBirthDateVerification() );
        assertEquals( "citizenship status", dem.getCitizenshipStatus(), dem1.getCitizenshipStatus() );
        assertEquals( "country arrival date", dem.getCountryArrivalDate(), dem1.getCountryArrivalDate() );

        assertEquals( "country of birth", dem.getCountryOfBirth(), dem1.getCountryOfBirth() );
        assertEquals( "country of citizenship", dem.getCountryOfCitizenship(), dem1.getCountryOfCitizenship() );
        assertEquals( "country of residency", dem.getCountryOfResidency(), dem1.getCountryOfResidency() );

        assertEquals( "county of birth", dem.getCountyOfBirth(), dem1.getCountyOfBirth() );

        assertEquals( "dwelling arrangement", dem.getDwellingArrangement(), dem1.getDwellingArrangement() );
        assertEquals( "english proficiency", dem.getEnglishProficiency(), dem1.getEnglishProficiency() );

        Ethnicity eth1 = dem1.getEthnicity();
        assertEquals( "enthicity code", eth.getCode(), eth1.getCode() );
        assertEquals( "enthicity proportion", eth.getProportion(), eth1.getProportion() );
        assertEquals( "enthicity type", eth.getType(), eth1.getType() );

        assertEquals( "gender", dem.getGender(), dem1.getGender() );
        assertEquals( "language", dem.getLanguage(), dem1.getLanguage() );
        assertEquals( "marital status", dem.getMaritalStatus(), dem1.getMaritalStatus() );
        assertEquals( "place of birth", dem.getPlaceOfBirth(), dem1.getPlaceOfBirth() );
        assertEquals( "state of birth", dem.getStateOfBirth(), dem1.getStateOfBirth() );

        // Address fields are reached through getAddress on the parsed StudentAddress and compared
        // with the Address built above.
        list = staff1.getStudentAddressList();
        assertEquals( "wrong number of objects returned", 1, list.size() );
        StudentAddress address1 = (StudentAddress) list.get( 0 );
        assertEquals( "City", address.getCity(), address1.getAddress().getCity() );
        assertEquals( "Street name", address.getStreet().getStreetName(), address1.getAddress().getStreet().getStreetName() );
        assertEquals( "Latitude", address.getGridLocation().getLatitude(), address1.getAddress().getGridLocation().getLatitude() );

        list = staff1.getPhoneNumberList();
        assertEquals( "wrong number of objects returned", 2, list.size() );
        PhoneNumber ph1 = (PhoneNumber) list.get( 0 );
        assertEquals( "PhoneFirst", phoneFirst.getFormat(), ph1.getFormat() );
        assertEquals( "PhoneFirst", phoneFirst.getType(), ph1.getType() );
        assertEquals( "PhoneFirst", phoneFirst.getValue(), ph1.getValue() );
        ph1 = (PhoneNumber) list.get( 1 );
        assertEquals( "PhoneSecond", phoneSecond.getFormat(), ph1.getFormat() );
        assertEquals( "PhoneSecond", phoneSecond.getType(), ph1.getType() );
        assertEquals( "PhoneSecond", phoneSecond.getValue(), ph1.getValue() );

        SIF_ExtendedElements see1 = staff1.getSIF_ExtendedElements();
        assertEquals( "Name", see.getXmlBaseElementName(), see1.getXmlBaseElementName() );
        SIF_ExtendedElement se1 = (SIF_ExtendedElement) see1.getSIF_ExtendedElements().get(0);
        assertEquals( "Value", se.getValue(), se1.getValue() );
    }

    /**
     * Enrollment round trip with five generated ids. The entry date is today and the exit date is
     * the end of the current year, both converted by TimestampToSIFDate.
     */
    public void testStudentSchoolEnrollment( ) throws Exception
    {
        Timestamp NOW = TimestampHelper.getNow();
        String strNow = SIFBaseObject.TimestampToSIFDate(NOW);
        // gimmeEndOfThisYear supplies the exit date. The test does not compare it with the entry
        // date, so no order between the two is required here.
        String strLater = SIFBaseObject.TimestampToSIFDate(TimestampHelper.gimmeEndOfThisYear());
        
        String refId = UUID.getUUID();
        String studentRefID = UUID.getUUID();
        String schoolInfoRefID = UUID.getUUID();
        String roomInfoRefID = UUID.getUUID();
        String advisorRefID = UUID.getUUID();
        
        // Attributes come out as RefId, StudentPersonalRefId, SchoolInfoRefId, MembershipType,
        // TimeFrame, even though RefId is set after construction.
        String XML = 
            "<StudentSchoolEnrollment RefId=\"" + refId + "\" " + 
             "StudentPersonalRefId=\"" + studentRefID + "\" " + 
             "SchoolInfoRefId=\"" + schoolInfoRefID + "\" " + 
             "MembershipType=\"Home\" " +
             "TimeFrame=\"Current\">\r\n" +
            "  <SchoolYear>2006</SchoolYear>\r\n" +
            "  <EnrollStatus Code=\"B30\"/>\r\n" +
            "  <EntryDate>" + strNow + "</EntryDate>\r\n" +
            "  <EntryType Code=\"D22\"/>\r\n" +
            "  <GradeLevel Code=\"05\"/>\r\n" +
            "  <Homeroom RoomInfoRefId=\"" + roomInfoRefID + "\"/>\r\n" +
            "  <StaffAssigned Type=\"Advisor\" StaffPersonalRefId=\"" + advisorRefID + "\"/>\r\n" +
            "  <ExitDate>" + strLater + "</ExitDate>\r\n" +
            "  <ExitStatus Code=\"1050\"/>\r\n" +
            "  <ExitType Code=\"1060\"/>\r\n" +
            "  <FTE>1.00</FTE>\r\n" +
            "  <FTPTStatus>FullTime</FTPTStatus>\r\n" +
            "  <ResidencyStatus>1653</ResidencyStatus>\r\n" +
            "  <NonResidentAttendReason>0599</NonResidentAttendReason>\r\n" +
            "  <SIF_ExtendedElements>\r\n" +
            "    <SIF_ExtendedElement Name=\"SpecialCode\">123ABC!</SIF_ExtendedElement>\r\n" +
            "  </SIF_ExtendedElements>\r\n" +
            "</StudentSchoolEnrollment>\r\n";
        
        // Constructor arguments: student ref id, school info ref id, membership type, then time
        // frame.
        StudentSchoolEnrollment sse = new StudentSchoolEnrollment(studentRefID, schoolInfoRefID, "Home", "Current");
        sse.setRefId(refId);
        // SchoolYear is the fixed text 2006, unrelated to the dates computed above.
        sse.setSchoolYear("2006");
        sse.setEnrollStatus("B30");
        sse.setEntryDate(strNow);
        sse.setEntryType("D22");
        sse.setGradeLevel("05");
        // The homeroom id becomes the RoomInfoRefId attribute of an empty Homeroom element.
        sse.setHomeroom(roomInfoRefID);
        
        StaffAssigned sa = new StaffAssigned("Advisor", advisorRefID);
        // StaffAssigned entries are added to a list. In the XML, the entry sits between Homeroom
        // and ExitDate.
        sse.addStaffAssigned(sa);
        
        sse.setExitDate(strLater);
        sse.setExitStatus("1050");
        sse.setExitType("1060");
        sse.setFte("1.00");
        sse.setFtptStatus("FullTime");
        sse.setResidencyStatus("1653");
        sse.setNonResidentAttendReason("0599");
        
        SIF_ExtendedElements see = new SIF_ExtendedElements();
        SIF_ExtendedElement se = new SIF_ExtendedElement("SpecialCode", "123ABC!");
        see.addSIF_ExtendedElement(se);
        sse.setSIF_ExtendedElements(see);
        
        assertEquals( XML, sse.toXML() );
        // Parses with a throwaway StudentSchoolEnrollment and compares every value, including the
        // single staff assignment.
        List list = (new StudentSchoolEnrollment()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        StudentSchoolEnrollment sse1 = (StudentSchoolEnrollment) list.get( 0 );
        assertEquals( "refid", sse.getRefId(), sse1.getRefId() );
        assertEquals( "student refid", sse.getStudentPersonalRefId(), sse1.getStudentPersonalRefId() );
        assertEquals( "schoolinfo refid", sse.getSchoolInfoRefId(), sse1.getSchoolInfoRefId() );
        assertEquals( "membership type", sse.getMembershipType(), sse1.getMembershipType() );
        // getTimeframe returns the value written as the TimeFrame attribute.
        assertEquals( "timeframe", sse.getTimeframe(), sse1.getTimeframe() );
        assertEquals( "school year", sse.getSchoolYear(), sse1.getSchoolYear() );
        assertEquals( "enroll status", sse.getEnrollStatus(), sse1.getEnrollStatus() );
        assertEquals( "entry date", sse.getEntryDate(), sse1.getEntryDate() );
        assertEquals( "entry type", sse.getEntryType(), sse1.getEntryType() );
        assertEquals( "grade level", sse.getGradeLevel(), sse1.getGradeLevel() );
        assertEquals( "homeroom", sse.getHomeroom(), sse1.getHomeroom() );
        assertEquals( "wrong number of staff assignments", 1, sse1.getStaffAssignedList().size() );
        StaffAssigned sa1 = (StaffAssigned)sse1.getStaffAssignedList().get(0);
        assertEquals( "staffassigned type", sa.getType(), sa1.getType() );
        assertEquals( "staffassigned refid", sa.getStaffPersonalRefId(), sa1.getStaffPersonalRefId() );
        assertEquals( "exit date", sse.getExitDate(), sse1.getExitDate() );
        assertEquals( "exit status", sse.getExitStatus(), sse1.getExitStatus() );
        assertEquals( "exit type", sse.getExitType(), sse1.getExitType() );
        assertEquals( "FTE", sse.getFte(), sse1.getFte() );
        assertEquals( "FTPT status", sse.getFtptStatus(), sse1.getFtptStatus() );
        assertEquals( "residency status", sse.getResidencyStatus(), sse1.getResidencyStatus() );
        assertEquals( "nonresident attend reason", sse.getNonResidentAttendReason(), sse1.getNonResidentAttendReason() );
        SIF_ExtendedElements see1 = sse1.getSIF_ExtendedElements();
        assertEquals( "Name", see.getXmlBaseElementName(), see1.getXmlBaseElementName() );
        SIF_ExtendedElement se1 = (SIF_ExtendedElement) see1.getSIF_ExtendedElements().get(0);
        assertEquals( "Value", se.getValue(), se1.getValue() );
    }

    /**
     * Time on its own: a Zone attribute and the clock text. The zone here is UTC-0600, not the
     * UTC-0500 used elsewhere.
     */
    public void testTime( ) throws Exception
    {
        String XML = 
            "<Time Zone=\"UTC-0600\">13:33:21</Time>\r\n";
        
        Time time = new Time("UTC-0600", "13:33:21");
        assertEquals( XML, time.toXML() );
        // Parses with a throwaway Time and compares zone and value.
        List list = (new Time()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        Time time1 = (Time) list.get( 0 );
        assertEquals( "zone", time.getZone(), time1.getZone() );
        assertEquals( "time", time.getValue(), time1.getValue() );
    }
    
    /**
     * Title has no attributes, only text, so its serialization is a single line.
     */
    public void testTitle( ) throws Exception
    {
        String XML = 
            "<Title>Supreme Commander</Title>\r\n";
        
        Title title = new Title("Supreme Commander");
        assertEquals( XML, title.toXML() );
        // Parses with a throwaway Title and compares the text.
        List list = (new Title()).parseFromString( XML );
        assertEquals( "wrong number of objects returned", 1, list.size() );
        Title title1 = (Title) list.get( 0 );
        assertEquals( "time", title.getValue(), title1.getValue() );
    }
    
    /**
     * Builds the suite that the JUnit runner calls. The methods are picked by
     * DestinyTestCase.getSpecificTestMethods and wrapped in a UtilTestSetup.
     */
    public static Test suite( )
    {
        // The test_type system property is read only to check whether it is present. Its value is
        // not used here.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A newly created TestSuite holds no tests, so countTestCases is 0 and this branch is
        // taken whether or not test_type is set.
        if (testType!=null || newSuite.countTestCases()<1) 
        {
            // Replaces the empty suite with the one DestinyTestCase.getSpecificTestMethods returns
            // for this class.
            newSuite = DestinyTestCase.getSpecificTestMethods(SIFObjectsTest.class);
        }
        // The wrapper is stored in the static field and returned, so the runner receives the
        // UtilTestSetup, not the bare suite.
        SIFObjectsTest.setup = new UtilTestSetup(newSuite);
        return SIFObjectsTest.setup;
    }

    /**
     * Runs this class from the command line by passing its fully qualified name to
     * DestinyTestRunner.main.
     */
    public static void main(String[] args)
    {
        String[] testCaseName = {SIFObjectsTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
}
