/*
 * Pairs an FLR customer number with a SubscriptionType and converts that pair to a string key and
 * back. getAsKeyString joins the number and the type's service id with an underscore, and
 * getFromKeyString splits such a string at its first underscore and looks the type up by id.
 * equals and hashCode compare the same two fields, so a key rebuilt from its string matches the
 * original in a map.
 */
package com.lanvalix.fsc.dap.util.subscription;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class SubscriptionCacheKey implements Serializable{
  private static final long serialVersionUID = 1L;
  private String flrCustomerNumber;
  private SubscriptionType subscriptionType;
  /**
   * Leaves both fields null; getFromKeyString fills them through the setters.
   */
  public SubscriptionCacheKey(){}
  public SubscriptionCacheKey(String flrCustomerNumber, SubscriptionType subscriptionType){
    this.flrCustomerNumber = flrCustomerNumber;
    this.subscriptionType = subscriptionType;
  }
  public String getFlrCustomerNumber() {
    return flrCustomerNumber;
  }
  public void setFlrCustomerNumber(String flrCustomerNumber) {
    this.flrCustomerNumber = flrCustomerNumber;
  }
  public SubscriptionType getSubscriptionType() {
    return subscriptionType;
  }
  public void setSubscriptionType(SubscriptionType subscriptionType) {
    this.subscriptionType = subscriptionType;
  }
  public String getAsKeyString(){
    // For number 12345 and CLASSROOM (id 41) this gives "12345_41"; a null type gives
    // "12345_null", which getFromKeyString turns back into null because "null" is not numeric.
    return flrCustomerNumber + "_" + (subscriptionType == null ? null : subscriptionType.getServiceId());
  }
  public static SubscriptionCacheKey getFromKeyString(String stringValue){
    SubscriptionCacheKey key = null;
    // Null input returns null rather than a key.
    if(stringValue != null){
      key = new SubscriptionCacheKey();
      int index = stringValue.indexOf("_");
      if(index < 0){
        return null; //invalid cache key value - should never happen
      }
      // Splits at the first underscore, so "12345_41" yields type text "41" and number "12345".
      // Empty or non-digit type text returns null, and more digits than an int holds make
      // Integer.valueOf throw NumberFormatException.
      String typeString = stringValue.substring(index + 1).trim();
      if(!StringUtils.isNumeric(typeString)){
        return null; //invalid cache key value - should never happen
      }
      // A numeric id that no SubscriptionType carries leaves the type null.
      key.setSubscriptionType(SubscriptionType.getSubscriptionTypeByServiceId(Integer.valueOf(typeString)));
      key.setFlrCustomerNumber(stringValue.substring(0, index));
    }
    return key;
  }
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((flrCustomerNumber == null) ? 0 : flrCustomerNumber.hashCode());
    result = prime * result + ((subscriptionType == null) ? 0 : subscriptionType.hashCode());
    return result;
  }
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof SubscriptionCacheKey))
      return false;
    SubscriptionCacheKey other = (SubscriptionCacheKey) obj;
    if (flrCustomerNumber == null) {
      if (other.flrCustomerNumber != null)
        return false;
    } else if (!flrCustomerNumber.equals(other.flrCustomerNumber))
      return false;
    // Enum constants are singletons, so identity comparison agrees with the enum hashCode used
    // above.
    if (subscriptionType != other.subscriptionType)
      return false;
    return true;
  }
  
  

}
