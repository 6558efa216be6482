/*
 * Enumerates three checkout types, each pairing an int code with a display label, and maps a code
 * back to its constant.
 */
package com.lanvalix.fsc.discovery.web.api.data;

public enum CheckoutTypes {

   // What are the available checkout types
   CHECKOUT_TYPE_ONLINE(1, "Online"),
   CHECKOUT_TYPE_DOWNLOAD(2, "Download"),
   CHECKOUT_TYPE_READ_ONLINE(3, "Read Online");

   private final int value;
   private final String desc;

   /**
    * Compile-time copies of the codes, usable as switch case labels where getValue() cannot be;
    * they must stay equal to the codes passed to the constants above.
    */
   public static final int CONST_CHECKOUT_TYPE_ONLINE = 1;
   public static final int CONST_CHECKOUT_TYPE_DOWNLOAD = 2;
   public static final int CONST_CHECKOUT_TYPE_READ_ONLINE = 3;

   private CheckoutTypes(int value, String desc) {
      this.value = value;
      this.desc = desc;
   }

   /**
    * Compares the code against each constant in turn, so 2 returns CHECKOUT_TYPE_DOWNLOAD, while
    * any code other than 1, 2 or 3, such as 0 or 4, returns null.
    */
   public static CheckoutTypes getTransactionTypes(int type) {

      CheckoutTypes tt = null;

      if (type == CHECKOUT_TYPE_ONLINE.getValue()) {
         tt = CHECKOUT_TYPE_ONLINE;
      } else if (type == CHECKOUT_TYPE_DOWNLOAD.getValue()) {
         tt = CHECKOUT_TYPE_DOWNLOAD;
      } else if (type == CHECKOUT_TYPE_READ_ONLINE.getValue()) {
         tt = CHECKOUT_TYPE_READ_ONLINE;
      }
      return tt;
   }

   public int getValue() {
      return value;
   }

   public String getDesc() {
      return desc;
   }

}
