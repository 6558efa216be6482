package com.lanvalix.fsc.evault.client.data.enlight;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Provides for returning information about the printing permission for a book.
 * <p>
 * Note about some fields in this data structure.
 * <br>- pagesAllowed is the total limit for the number of pages the book can print
 * <br>- pagesRemaining is how many pages remain printable
 * <br>- percentRemaining is pagesRemaining presented as a percentage
 * <br>- pagesRemainingAfter shows what the pagesRemaining would be if the print job proceeded 
 * <br>- percentRemainingAfter shows the percentage remaining after as an integer
 * </p>
 *
 */
@XmlRootElement(name = "printPermission")
public class PrintPermissionVO implements Serializable {
  /**
   * Fixed at 1. Changing it makes instances serialized under the current value fail to
   * deserialize.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The primitive booleans default to false and are always written to XML. The Integer fields stay
   * null until set, and JAXB leaves null properties out of the output.
   */
  protected boolean allowed;
  protected Integer pagesAllowed;
  protected Integer pagesRemaining;
  /**
   * This is a whole-number percentage, so callers must round; for example, 30 of 120 pages
   * remaining gives 25.
   */
  protected Integer percentRemaining;
  protected Integer pagesRemainingAfter;
  protected Integer percentRemainingAfter;
  /**
   * Nothing in this class keeps alwaysAllow, neverAllow and allowed consistent with each other or
   * with the page counts; each one is set on its own.
   */
  protected boolean alwaysAllow;
  protected boolean neverAllow;
  
  
  /**
   * JAXB needs a no-argument constructor to unmarshal this type.
   */
  public PrintPermissionVO() {
    super();
  }

  /**
   * The element names here form the XML contract, so renaming one breaks readers of the old name.
   */
  @XmlElement(name = "allowed")
  public boolean isAllowed() {
    return allowed;
  }
  
  public void setAllowed(final boolean allowed) {
    this.allowed = allowed;
  }
  
  @XmlElement(name = "pagesAllowed")
  public Integer getPagesAllowed() {
    return pagesAllowed;
  }
  
  public void setPagesAllowed(final Integer copyPagesAllowed) {
    this.pagesAllowed = copyPagesAllowed;
  }
  
  @XmlElement(name = "pagesRemaining")
  public Integer getPagesRemaining() {
    return pagesRemaining;
  }
  
  public void setPagesRemaining(final Integer copyPagesRemaining) {
    this.pagesRemaining = copyPagesRemaining;
  }
  
  @XmlElement(name = "percentRemaining")
  public Integer getPercentRemaining() {
    return percentRemaining;
  }
  
  public void setPercentRemaining(final Integer copyPercentRemaining) {
    this.percentRemaining = copyPercentRemaining;
  }
  
  @XmlElement(name = "pagesRemainingAfter")
  public Integer getPagesRemainingAfter() {
    return pagesRemainingAfter;
  }
  
  public void setPagesRemainingAfter(final Integer copyPagesRemainingAfter) {
    this.pagesRemainingAfter = copyPagesRemainingAfter;
  }
  
  @XmlElement(name = "percentRemainingAfter")
  public Integer getPercentRemainingAfter() {
    return percentRemainingAfter;
  }
  
  public void setPercentRemainingAfter(final Integer copyPercentRemainingAfter) {
    this.percentRemainingAfter = copyPercentRemainingAfter;
  }

  @XmlElement(name = "alwaysAllow")
  public boolean isAlwaysAllow() {
    return alwaysAllow;
  }
  
  public void setAlwaysAllow(final boolean alwaysAllow) {
    this.alwaysAllow = alwaysAllow;
  }

  @XmlElement(name = "neverAllow")
  public boolean isNeverAllow() {
    return neverAllow;
  }
  
  public void setNeverAllow(final boolean neverAllow) {
    this.neverAllow = neverAllow;
  }

}
