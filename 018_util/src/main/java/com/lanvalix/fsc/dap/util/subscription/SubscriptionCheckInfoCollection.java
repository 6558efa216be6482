/*
 * Turns the SUB_CHECK_RESULTS response, which JAXB unmarshals into a list of raw DOM child
 * elements, into SubscriptionCheckInfo records. getSubscriptionCheckInfos first scans for the
 * FSCCustomerNumber element, then makes one record for each SERVICE_ID_n element and each
 * top-level ERROR_STRING element, in document order. Child values are read through
 * getValueFromNodeList_NullSafe, and other element names are skipped.
 */
package com.lanvalix.fsc.dap.util.subscription;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * This class handles the unmarshalling of the SUB_CHECK_RESULTS xml file from the service. 
 * 
 * 
 * <?xml version="1.0" encoding="UTF-8"?>
 * <SUB_CHECK_RESULTS>
 *   <FSCCustomerNumber>...</FSCCustomerNumber>
 *   <SERVICE_ID_41>
 *     <RESULT_CODE>0</RESULT_CODE>
 *     <START_DATE>01Apr2016</START_DATE>
 *     <EXP_DATE>31May2019</EXP_DATE>
 *     <GRACE>0</GRACE>
 *     <ERROR_STRING>Success</ERROR_STRING>
 *   </SERVICE_ID_41>
 *   <SERVICE_ID_40>
 *     <RESULT_CODE>1</RESULT_CODE>
 *     <ERROR_STRING>No Purchase Order</ERROR_STRING>
 *   </SERVICE_ID_40>
 * </SUB_CHECK_RESULTS> 
 */

@XmlRootElement(name="SUB_CHECK_RESULTS")
public class SubscriptionCheckInfoCollection {
  
  private static final String SERVICE_ID = "SERVICE_ID_";
  private static final String FSC_CUSTOMER_NUMBER = "FSCCustomerNumber";
  private static final String RESULT_CODE = "RESULT_CODE";
  private static final String START_DATE = "START_DATE";
  private static final String EXP_DATE = "EXP_DATE";
  private static final String GRACE = "GRACE";
  private static final String ERROR_STRING = "ERROR_STRING";
  
  /**
   * Filled by JAXB with the child elements of the root, through the XmlAnyElement mapping on the
   * getter.
   */
  private List<Element> elements = new ArrayList<Element>();

  @XmlAnyElement(lax = true)
  public List<Element> getElements() {
    return elements;
  }

  public void setElements(List<Element> elements) {
    this.elements = elements;
  }
  
  /**
   * Every record gets the given FLR number and a timestamp from TimestampHelper.getNow(); a null
   * element list gives an empty list.
   */
  public List<SubscriptionCheckInfo> getSubscriptionCheckInfos(String flrCustomerNumber){
    List<SubscriptionCheckInfo> vos = new ArrayList<SubscriptionCheckInfo>();
    if(getElements() != null){
      String fscCustomerNumber = null;
      for(Element element : getElements()){
        if(!FSC_CUSTOMER_NUMBER.equals(element.getNodeName())){
          continue;
        }
        NodeList children = element.getChildNodes();
        // The FSC number comes from the first child node of the first FSCCustomerNumber element
        // that yields a non-null value; if there is none it stays null for all records.
        fscCustomerNumber = getValueFromNodeList_NullSafe(children, 0);
        if(fscCustomerNumber != null){
          //this theoretically only ever happens at most once - but just in case loop until we get it and stop otherwise
          break;
        }
      }
      for(Element element : getElements()){
        String nodeName = element.getNodeName();
        if(!(nodeName.startsWith(SERVICE_ID) || ERROR_STRING.equals(nodeName))){
          continue;
        }
        SubscriptionCheckInfo vo = new SubscriptionCheckInfo();
        vo.setFlrCustomerNumber(flrCustomerNumber);
        vo.setLastDateUpdatedBySubChecker(TimestampHelper.getNow());
        NodeList elementNodeList = element.getChildNodes();
        // Records made from a top-level ERROR_STRING carry only the FLR number, timestamp and
        // error text, so with no result code isActive is false for them.
        if(nodeName.startsWith(SERVICE_ID)){
          vo.setFscCustomerNumber(fscCustomerNumber);
          // For SERVICE_ID_41 the text after the prefix is "41", giving id 41; a non-numeric
          // suffix makes Integer.valueOf throw NumberFormatException.
          vo.setSubscriptionServiceID(Integer.valueOf(nodeName.substring(nodeName.indexOf(SERVICE_ID) + SERVICE_ID.length())));
          // Child nodes include whitespace text between the elements; these have no children, so
          // their value is "" and their name "#text" matches no field.
          for(int i = 0; i < elementNodeList.getLength(); i++){
            Node n = elementNodeList.item(i);
            NodeList children = n.getChildNodes();
            // For RESULT_CODE holding 0 the first child is the text node "0", so the value is "0".
            String value = getValueFromNodeList_NullSafe(children, 0);
            if(value != null){
              String name = n.getNodeName();
              if(RESULT_CODE.equals(name)){
                // An empty RESULT_CODE or GRACE element yields "", and Integer.valueOf("") throws
                // NumberFormatException.
                vo.setResultCode(Integer.valueOf(value));
              } else if (START_DATE.equals(name)){
                vo.setStartDate(value);
              } else if (EXP_DATE.equals(name)){
                vo.setExpDate(value);
              } else if (GRACE.equals(name)){
                vo.setGrace(Integer.valueOf(value));
              } else if (ERROR_STRING.equals(name)){
                vo.setErrorString(value);
              }
            }
          }
        } else {
          //an error string exists outside of the main SERVICE_ID loop - assume it applies prior to the Service ID options
          vo.setErrorString(getValueFromNodeList_NullSafe(elementNodeList, 0));
        }
        vos.add(vo);
      }
    }
    return vos;
  }
  /**
   * Returns null for a null list, "" when no node sits at the index, and otherwise that node's
   * value, which is its text for a text node and null for an element node.
   */
  private String getValueFromNodeList_NullSafe(NodeList nodeList, int index){
    String returnValue = null;
    if(nodeList != null){
      if(nodeList.item(index) != null){
        returnValue = nodeList.item(index).getNodeValue();
      } else {
        returnValue = "";
      }
    }
    return returnValue;
  }
}
