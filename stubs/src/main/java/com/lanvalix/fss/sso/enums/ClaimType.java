package com.lanvalix.fss.sso.enums;

/**
 * Stand-in for the single sign-on library of the AASP sign-in service, which no registry serves: the claim
 * types that the callers name, each with its URI (the type of a {@code Claim}).
 */
public enum ClaimType {
    FSS_USERNAME("urn:fss:claims:fss_username"),
    FSS_USERPSWD("urn:fss:claims:fss_userpswd"),
    FSS_USER_GUID("urn:fss:claims:fss_user_guid"),
    FSS_USER_FIRSTNAME("urn:fss:claims:fss_user_firstname"),
    FSS_USER_MIDDLENAME("urn:fss:claims:fss_user_middlename"),
    FSS_USER_LASTNAME("urn:fss:claims:fss_user_lastname"),
    FSS_USER_EMAIL("urn:fss:claims:fss_user_email"),
    FSS_USER_DISTRICT_ID("urn:fss:claims:fss_user_district_id"),
    FSS_USER_GRADE("urn:fss:claims:fss_user_grade"),
    FSS_USER_PATRONTYPE("urn:fss:claims:fss_user_patrontype"),
    FSS_USER_BARCODE("urn:fss:claims:fss_user_barcode"),
    FSS_LOCATION_ID("urn:fss:claims:fss_location_id"),
    FSS_LOCATION_NAME("urn:fss:claims:fss_location_name"),
    FSS_LOCATION_TYPE("urn:fss:claims:fss_location_type"),
    FSS_DISTRICT_NAME("urn:fss:claims:fss_district_name"),
    FSS_APPID("urn:fss:claims:fss_appid"),
    FSS_REQUESTING_PARTY("urn:fss:claims:fss_requesting_party"),
    FSS_RETURNTO_URL("urn:fss:claims:fss_returnto_url"),
    FSS_LAUNCH_URL("urn:fss:claims:fss_launch_url"),
    FSS_VENDOR_IDENTIFIER("urn:fss:claims:fss_vendor_identifier"),
    BIBLIONASIUM_ROLE("urn:fss:claims:biblionasium_role"),
    BIBLIONASIUM_TEACHER("urn:fss:claims:biblionasium_teacher"),
    BIBLIONASIUM_TEACHER1_USERGUID("urn:fss:claims:biblionasium_teacher1_userguid"),
    BIBLIONASIUM_TEACHER1_USERNAME("urn:fss:claims:biblionasium_teacher1_username"),
    BIBLIONASIUM_TEACHER1_USERFIRSTNAME("urn:fss:claims:biblionasium_teacher1_userfirstname"),
    BIBLIONASIUM_TEACHER1_USERLASTNAME("urn:fss:claims:biblionasium_teacher1_userlastname"),
    BIBLIONASIUM_TEACHER1_USEREMAIL("urn:fss:claims:biblionasium_teacher1_useremail"),
    BIBLIONASIUM_TEACHER2_USERGUID("urn:fss:claims:biblionasium_teacher2_userguid"),
    BIBLIONASIUM_TEACHER2_USERNAME("urn:fss:claims:biblionasium_teacher2_username"),
    BIBLIONASIUM_TEACHER2_USERFIRSTNAME("urn:fss:claims:biblionasium_teacher2_userfirstname"),
    BIBLIONASIUM_TEACHER2_USERLASTNAME("urn:fss:claims:biblionasium_teacher2_userlastname"),
    BIBLIONASIUM_TEACHER2_USEREMAIL("urn:fss:claims:biblionasium_teacher2_useremail");

    private final String uri;

    private ClaimType(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
