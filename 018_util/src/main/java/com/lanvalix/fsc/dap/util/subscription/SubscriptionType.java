package com.lanvalix.fsc.dap.util.subscription;

// Enum for encapsulating the Service IDs - breakup into convenient names
/*
21 = One Search
40 = District Manager
41 = Classroom
 */
public enum SubscriptionType {
  DISTRICT_MANAGER(40),
  CLASSROOM(41),
  ONE_SEARCH(21),
  /**
   * Service ids must stay unique, since the lookup returns the first match.
   */
  WEBPATH(5);

  private Integer serviceId;

  SubscriptionType(Integer serviceid){
    serviceId = serviceid;
  }

  public Integer getServiceId(){
    return serviceId;
  }

  /**
   * A null or unknown id returns null rather than throwing.
   */
  public static SubscriptionType getSubscriptionTypeByServiceId(Integer serviceId){
    for(SubscriptionType type : SubscriptionType.values()){
      if(type.getServiceId().equals(serviceId)){
        return type;
      }
    }
    return null;
  }

  /*
   * easy utility method to get a configured cache key for a particular SubscriptionType
   */
  public String getCacheKey(String flrCustomerNumber) {
    return new SubscriptionCacheKey(flrCustomerNumber, this).getAsKeyString();
  }

}
