/*
 * Holds an advanced search query together with the customer number, user type and search ID, and
 * turns them into OneSearchSearchProcessParams for a OneSearch request. buildParams copies the
 * three search terms and the selected databases across unchanged. It then maps the query's numeric
 * search types to wf_ field names and its numeric connectors to AND, OR or NOT through the two
 * private switch methods. Unknown codes fall back to keyword and AND, so no code makes the build
 * fail.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchProcessParams;

import java.io.Serializable;

public class OneSearchQueryData implements Serializable {

   private static final long serialVersionUID = 1L;
   private static DestinyLogger logger = new DestinyLogger("onesearchquerydata", OneSearchQueryData.class);

   public static final String ONE_SEARCH_TYPE_TITLE = "wf_title";
   public static final String ONE_SEARCH_TYPE_AUTHOR = "wf_author";
   public static final String ONE_SEARCH_TYPE_KEYWORD = "wf_keyword";
   public static final String ONE_SEARCH_TYPE_ABSTRACT = "wf_abstract";
   public static final String ONE_SEARCH_TYPE_SUBJECT = "wf_subject";

   public static final String ONE_SEARCH_OPERATOR_AND = "AND";
   public static final String ONE_SEARCH_OPERATOR_OR = "OR";
   public static final String ONE_SEARCH_OPERATOR_NOT = "NOT";

   public static final String ONE_SEARCH_USERTYPE_GUEST = "guest";
   public static final String ONE_SEARCH_USERTYPE_STUDENT = "student";
   public static final String ONE_SEARCH_USERTYPE_STAFF = "staff";

   /**
    * Package-private and not copied, so changes the caller makes to this query after construction
    * show up in the next buildParams call.
    */
   AdvancedSearchQueryData query; // This will carry all of our one search query entries, we just have to translate them
                                  // before we send
   String customerNumber;
   String userType;
   Long searchID;

   public OneSearchQueryData(AdvancedSearchQueryData query, String customerNumber, String userType, Long searchID) {
      this.query = query;
      this.customerNumber = customerNumber;
      this.userType = userType;
      this.searchID = searchID;
   }

   public OneSearchSearchProcessParams buildParams() throws BaseException {
      OneSearchSearchProcessParams params = new OneSearchSearchProcessParams();
      params.setTerm1(query.search1);
      params.setTerm2(query.search2);
      params.setTerm3(query.search3);

      params.setField1(buildFieldFromQueryField(query.searchType1));
      params.setField2(buildFieldFromQueryField(query.searchType2));
      params.setField3(buildFieldFromQueryField(query.searchType3));

      // The connector after term 1 is stored as operator 2 and the one after term 2 as operator 3;
      // no operator 1 is set.
      params.setOperator2(buildOperatorFromQueryOperator(query.andOrNot1));
      params.setOperator3(buildOperatorFromQueryOperator(query.andOrNot2));

      // The database selection is passed by reference; it is not filtered or validated here.
      params.setCheckedDatabases(query.selectedOneSearchDatabases);
      params.setCustomerNumber(customerNumber);

      params.setUserType(userType);

      params.setSearchID(searchID);
      return params;
   }


   /**
    * Codes 0 to 3 give wf_keyword, wf_title, wf_author and wf_subject. Codes 4 and 5, and any code
    * outside the switch, fall to the wf_keyword default, so a searchType of 5 or 9 yields
    * "wf_keyword".
    */
   private String buildFieldFromQueryField(int searchType) {
      String type = ONE_SEARCH_TYPE_KEYWORD;
      switch (searchType) {
         case 0: //Keyword
            type = ONE_SEARCH_TYPE_KEYWORD;
            break;
         case 1: //title
            type = ONE_SEARCH_TYPE_TITLE;
            break;
         case 2: //Author
            type = ONE_SEARCH_TYPE_AUTHOR;
            break;
         case 3: //Subject
            type = ONE_SEARCH_TYPE_SUBJECT;
            break;
         case 4: //Start of series Title
            type = ONE_SEARCH_TYPE_KEYWORD;
            break;
         case 5: //ISBN/ISSN
            type = ONE_SEARCH_TYPE_KEYWORD;
            break;
      }

      return type;
   }

   /**
    * Codes 0, 1 and 2 give AND, OR and NOT. Any other code, for example 7 or -1, keeps the AND
    * default.
    */
   private String buildOperatorFromQueryOperator(int opType) {
      String type = ONE_SEARCH_OPERATOR_AND;
      switch (opType) {
         case 0: //And
            type = ONE_SEARCH_OPERATOR_AND;
            break;
         case 1: //Or
            type = ONE_SEARCH_OPERATOR_OR;
            break;
         case 2: //Not
            type = ONE_SEARCH_OPERATOR_NOT;
            break;
      }

      return type;
   }
}
