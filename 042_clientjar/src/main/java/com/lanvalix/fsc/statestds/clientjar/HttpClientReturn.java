/*
 * Holds what HTTPHelper.executeServerGet returns: the cache lifetime in milliseconds taken from
 * the response, and the body text, which is null when there was no body.
 */
package com.lanvalix.fsc.statestds.clientjar;

public class HttpClientReturn
{
   private static final long serialVersionUID = 1L;
   
   private long   timeout;
   private String payload;
   
   
   /**
    * Package-private and without setters, so a result is fixed once HTTPHelper builds it.
    */
   HttpClientReturn(long timeoutInMillis, String payload)
   {
	   this.timeout  =timeoutInMillis;
	   this.payload  =payload;
   }


   public long getTimeoutInMillis()
   {
	   return this.timeout;
   }


   public  String getPayload()
   {
	   return this.payload;
   }
   
   

}
