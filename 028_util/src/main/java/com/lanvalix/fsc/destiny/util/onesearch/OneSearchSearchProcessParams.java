package com.lanvalix.fsc.destiny.util.onesearch;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * What a OneSearch search sends: up to three terms with their fields (wf_keyword, wf_title ...)
 * and the operators that join them, the databases to search, the customer, the user type, the
 * search's ID and, when paging, the link of the next set.
 */
public class OneSearchSearchProcessParams {
    private String term1;
    private String term2;
    private String term3;
    private String field1;
    private String field2;
    private String field3;
    private String operator2;
    private String operator3;
    private List checkedDatabases;
    private String customerNumber;
    private String userType;
    private Long searchID;
    private String nextSetLink;

    public String getTerm1() {
        return term1;
    }

    public void setTerm1(String term1) {
        this.term1 = term1;
    }

    public String getTerm2() {
        return term2;
    }

    public void setTerm2(String term2) {
        this.term2 = term2;
    }

    public String getTerm3() {
        return term3;
    }

    public void setTerm3(String term3) {
        this.term3 = term3;
    }

    public String getField1() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getField2() {
        return field2;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public String getField3() {
        return field3;
    }

    public void setField3(String field3) {
        this.field3 = field3;
    }

    public String getOperator2() {
        return operator2;
    }

    public void setOperator2(String operator2) {
        this.operator2 = operator2;
    }

    public String getOperator3() {
        return operator3;
    }

    public void setOperator3(String operator3) {
        this.operator3 = operator3;
    }

    public List getCheckedDatabases() {
        return checkedDatabases;
    }

    public void setCheckedDatabases(List checkedDatabases) {
        this.checkedDatabases = checkedDatabases;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public Long getSearchID() {
        return searchID;
    }

    public void setSearchID(Long searchID) {
        this.searchID = searchID;
    }

    public String getNextSetLink() {
        return nextSetLink;
    }

    public void setNextSetLink(String nextSetLink) {
        this.nextSetLink = nextSetLink;
    }

    /** @return term 1 URL-encoded (UTF-8), "" for none. */
    public String getEscapedTerm1() {
        return escape(term1);
    }

    /** @return term 2 URL-encoded (UTF-8), "" for none. */
    public String getEscapedTerm2() {
        return escape(term2);
    }

    /** @return term 3 URL-encoded (UTF-8), "" for none. */
    public String getEscapedTerm3() {
        return escape(term3);
    }

    private static String escape(String term) {
        try {
            return term == null ? "" : URLEncoder.encode(term, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
