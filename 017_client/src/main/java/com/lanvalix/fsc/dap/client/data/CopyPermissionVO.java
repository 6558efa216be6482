/*
 * The result of a copy-permission check, marshalled as copyPermission. It holds an allowed flag,
 * allowances in characters and as a percent of the total, remaining amounts, a matching set of
 * "After" amounts, two override flags and an error code. The class only carries values: it
 * computes nothing and does not check that the fields agree with each other. JAXB leaves out
 * Integer elements that are null, but always writes the boolean ones.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "copyPermission")
public class CopyPermissionVO implements Serializable {
   
   private static final long serialVersionUID = 1L;
   /**
    * A primitive, so it reads false until set.
    */
   protected boolean allowed;

   /**
    * Allowances are given in two units, a character count and a percent of the total.
    */
   protected Integer charactersAllowed;
   protected Integer percentOfTotalAllowed;

   /**
    * There are three remaining measures: characters, percent and percent of total.
    */
   protected Integer charactersRemaining;
   protected Integer percentRemaining;
   protected Integer percentOfTotalRemaining;

   /**
    * These three mirror the remaining fields above, with the same units and an "After" suffix.
    */
   protected Integer charactersRemainingAfter;
   protected Integer percentRemainingAfter;
   protected Integer percentOfTotalRemainingAfter;
   
   /**
    * These two flags are independent of each other and of allowed. Nothing here stops both from
    * being true.
    */
   protected boolean alwaysAllow;
   protected boolean neverAllow;
   
   /**
    * Stays null unless set, so JAXB writes no errorCode element for a result that has none.
    */
   protected ErrorCode errorCode;

   @XmlElement(name = "allowed")
   public boolean isAllowed() {
   
      return allowed;
   }

   
   public void setAllowed(boolean allowed) {
   
      this.allowed = allowed;
   }

   @XmlElement(name = "charactersAllowed")
   public Integer getCharactersAllowed() {
   
      return charactersAllowed;
   }

   
   public void setCharactersAllowed(Integer copyCharactersAllowed) {
   
      this.charactersAllowed = copyCharactersAllowed;
   }

   @XmlElement(name = "percentOfTotalAllowed")
   public Integer getPercentOfTotalAllowed() {
   
      return percentOfTotalAllowed;
   }

   
   public void setPercentOfTotalAllowed(Integer copyPercentOfTotalAllowed) {
   
      this.percentOfTotalAllowed = copyPercentOfTotalAllowed;
   }

   @XmlElement(name = "charactersRemaining")
   public Integer getCharactersRemaining() {
   
      return charactersRemaining;
   }

   
   public void setCharactersRemaining(Integer copyCharactersRemaining) {
   
      this.charactersRemaining = copyCharactersRemaining;
   }

   @XmlElement(name = "percentRemaining")
   public Integer getPercentRemaining() {
   
      return percentRemaining;
   }

   
   public void setPercentRemaining(Integer copyPercentRemaining) {
   
      this.percentRemaining = copyPercentRemaining;
   }

   @XmlElement(name = "percentOfTotalRemaining")
   public Integer getPercentOfTotalRemaining() {
   
      return percentOfTotalRemaining;
   }

   
   public void setPercentOfTotalRemaining(Integer percentOfTotalRemaining) {
   
      this.percentOfTotalRemaining = percentOfTotalRemaining;
   }

   @XmlElement(name = "charactersRemainingAfter")
   public Integer getCharactersRemainingAfter() {
   
      return charactersRemainingAfter;
   }

   
   public void setCharactersRemainingAfter(Integer copyCharactersRemainingAfter) {
   
      this.charactersRemainingAfter = copyCharactersRemainingAfter;
   }

   @XmlElement(name = "percentRemainingAfter")
   public Integer getPercentRemainingAfter() {
   
      return percentRemainingAfter;
   }

   
   public void setPercentRemainingAfter(Integer copyPercentRemainingAfter) {
   
      this.percentRemainingAfter = copyPercentRemainingAfter;
   }

   @XmlElement(name = "percentOfTotalRemainingAfter")
   public Integer getPercentOfTotalRemainingAfter() {
   
      return percentOfTotalRemainingAfter;
   }

   
   public void setPercentOfTotalRemainingAfter(Integer percentOfTotalRemainingAfter) {
   
      this.percentOfTotalRemainingAfter = percentOfTotalRemainingAfter;
   }

   
   @XmlElement(name = "alwaysAllow")
   public boolean isAlwaysAllow() {
   
      return alwaysAllow;
   }

   
   public void setAlwaysAllow(boolean alwaysAllow) {
   
      this.alwaysAllow = alwaysAllow;
   }

   
   @XmlElement(name = "neverAllow")
   public boolean isNeverAllow() {
   
      return neverAllow;
   }

   
   public void setNeverAllow(boolean neverAllow) {
   
      this.neverAllow = neverAllow;
   }

   
   @XmlElement(name = "errorCode")
   public ErrorCode getErrorCode() {
   
      return errorCode;
   }

   
   public void setErrorCode(ErrorCode errorCode) {
   
      this.errorCode = errorCode;
   }

   /**
    * JAXB writes each constant by its name, for example SelectionTooBig, so renaming a constant
    * changes the XML.
    */
   public static enum ErrorCode {
      CopyQuotaHasBeenUsed,
      PublisherDoesNotAllowCopy,
      SelectionTooBig
   }

}
