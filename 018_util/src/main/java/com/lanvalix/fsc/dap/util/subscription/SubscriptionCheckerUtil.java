/*
 * Asks the subscription check service over HTTP about one customer number and a set of service
 * types and returns the parsed results. The URL is DAPConfig's check URL plus query parameters for
 * action, number kind, service ids and customer number. The response is unmarshalled by JAXB
 * through a SAX reader with external entities and external DTD loading turned off, and
 * SubscriptionCheckInfoCollection turns the elements into records.
 */
package com.lanvalix.fsc.dap.util.subscription;

import com.lanvalix.fsc.dap.util.BaseException;
import com.lanvalix.fsc.dap.util.DAPConfig;
import com.lanvalix.fsc.dap.util.URLHelper;
import com.lanvalix.fsc.dap.util.http.HttpRequestHelper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;

public final class SubscriptionCheckerUtil {

  /**
   * Synchronized on the class, so concurrent calls run one at a time; a null helper is replaced by
   * a new HttpRequestHelper.
   */
  public static synchronized List<SubscriptionCheckInfo> getSubcriptionCheckInfos(
      HttpRequestHelper httpRequestHelper, String action, boolean isFlrCustomerNumber, String customerNumber, SubscriptionType... serviceTypes)
      throws BaseException {
    List<SubscriptionCheckInfo> vos = new ArrayList<SubscriptionCheckInfo>();
    if (httpRequestHelper == null) {
      httpRequestHelper = new HttpRequestHelper();
    }
    String commaDelimitedServiceIds = "";
    // CLASSROOM then DISTRICT_MANAGER gives "41,40", and no types gives "". A null array or null
    // element throws NullPointerException here, before the try, so it is not wrapped.
    for (SubscriptionType serviceType : serviceTypes) {
      if (commaDelimitedServiceIds.length() > 0) {
        commaDelimitedServiceIds += ",";
      }
      commaDelimitedServiceIds += serviceType.getServiceId();
    }
    try {
      String url = DAPConfig.getSubcheckURL();
      url = URLHelper.addHREFParam(url, "action", action);
      url = URLHelper.addHREFParam(url, "isflrnumber", isFlrCustomerNumber ? "1" : "0");
      url = URLHelper.addHREFParam(url, "service", commaDelimitedServiceIds);
      url = URLHelper.addHREFParam(url, "customernumber", customerNumber);
      String response = httpRequestHelper.doGet(url);
      // A null response leaves the empty list.
      if(response != null) {
        Unmarshaller unmarshaller = JAXBContext.newInstance(SubscriptionCheckInfoCollection.class).createUnmarshaller();
        // parse without resolving external entities
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // The response string is re-encoded as UTF-8 bytes for the parser.
        SAXSource source = new SAXSource(parserFactory.newSAXParser().getXMLReader(),
            new InputSource(new ByteArrayInputStream(response.getBytes("UTF-8"))));
        SubscriptionCheckInfoCollection subColl = (SubscriptionCheckInfoCollection) unmarshaller.unmarshal(source);
        if(subColl != null) {
          // customerNumber is stored as the FLR number on each record, whatever
          // isFlrCustomerNumber says.
          vos = subColl.getSubscriptionCheckInfos(customerNumber);
        }
      }
      return vos;
    } catch (Exception ex) {
      // Any exception inside the try, including parse errors and NumberFormatException from the
      // collection, is wrapped here with its cause kept.
      throw new BaseException("Error calling Subchecker", ex);
    }
  }
}
