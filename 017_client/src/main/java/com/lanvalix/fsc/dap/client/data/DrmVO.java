/*
 * Holds a book's rights settings (read aloud, view, copy/paste, text-only, download count,
 * copy/print/preview percentages, page and character counts) and marshals them through JAXB as the
 * "drm" element. It is filled from a BookMetaDataVO by the one-argument constructor and written
 * back with updateBookMetaData. Two read-only XML properties, previewPageLimit and
 * printBookNumPages, are computed on each call from totalBookPages and the matching percentage
 * rather than stored.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.util.DAPConfig;
import com.lanvalix.fsc.evault.client.data.BookMetaDataVO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "drm")
public class DrmVO implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * Read once from DAPConfig when the class initializes and shared by every instance;
    * getPreviewPageLimit uses it as the lower bound for a nonzero preview.
    */
   private static int minNumberOfPreviewPages = DAPConfig.getMinimumNumberOfPreviewPages();
   
   private Integer copyFromBookPercentage;
   private Integer printBookPercentage;
   private Integer previewPercentage;
   
   private Boolean canCopyPaste;
   private Boolean canReadAloud;
   private Boolean canView;
   private Integer numberOfDownloadsAllowed;
   
   private Boolean textOnlyMode;
   
   private Integer totalBookPages;
   private Integer characterCount;

   public DrmVO()
   {
      super();
   }
   
   /**
    * Null numeric fields on the source become 0 here, so a DrmVO built this way has no null counts
    * or percentages; a null vo throws NullPointerException on the first call.
    */
   public DrmVO(BookMetaDataVO vo)
   {
      this();
      setCanReadAloud(vo.isReadAloud());
      setCanView(vo.isCanView());
      setCharacterCount(vo.getCharacters() == null? 0: vo.getCharacters().intValue());
      setTotalBookPages(vo.getPages() == null? 0: vo.getPages().intValue());
      setCopyFromBookPercentage(vo.getCopyPercent() == null? 0: vo.getCopyPercent().intValue());
      setPreviewPercentage(vo.getPreviewPercent() == null? 0: vo.getPreviewPercent().intValue());
      setPrintBookPercentage(vo.getPrintPercent() == null? 0: vo.getPrintPercent().intValue());
      setTextOnlyMode(vo.isTextOnlyMode());
      setCanCopyPaste(vo.isCopyPasteSupported());
      // The download flag is widened to a count: true gives the configured maximum of offline
      // copies, false gives 0; updateBookMetaData turns it back into a flag with "count > 0".
      if (vo.isK12DrmCanDownload())
      	setNumberOfDownloadsAllowed(DAPConfig.getMaxOfflineCopies());
      else
      	setNumberOfDownloadsAllowed(0);
   }
   
   /**
    * Null Booleans are written as false, while the Integer fields are passed through unchanged and
    * may still be null when this object was built with the no-argument constructor.
    */
   public void updateBookMetaData(BookMetaDataVO bookMetaDataVO)
   {
      bookMetaDataVO.setReadAloud(canReadAloud != null && canReadAloud);
      bookMetaDataVO.setCanView(canView != null && canView);
      bookMetaDataVO.setCharacters(characterCount);
      bookMetaDataVO.setPages(totalBookPages);
      bookMetaDataVO.setCopyPercent(copyFromBookPercentage);
      bookMetaDataVO.setPreviewPercent(previewPercentage);
      bookMetaDataVO.setPrintPercent(printBookPercentage);
      bookMetaDataVO.setTextOnlyMode(textOnlyMode != null && textOnlyMode);
      bookMetaDataVO.setCopyPasteSupported(canCopyPaste != null && canCopyPaste);
      bookMetaDataVO.setK12DrmCanDownload(numberOfDownloadsAllowed != null && numberOfDownloadsAllowed > 0);
   }

   @XmlElement(name = "copyFromBookPercentage")
   public Integer getCopyFromBookPercentage()
   {
      return copyFromBookPercentage;
   }

   public void setCopyFromBookPercentage(Integer copyFromBookPercentage)
   {
      this.copyFromBookPercentage = copyFromBookPercentage;
   }

   @XmlElement(name = "printBookPercentage")
   public Integer getPrintBookPercentage()
   {
      return printBookPercentage;
   }

   public void setPrintBookPercentage(Integer printBookPercentage)
   {
      this.printBookPercentage = printBookPercentage;
   }

   @XmlElement(name = "previewPercentage")
   public Integer getPreviewPercentage()
   {
      return previewPercentage;
   }

   public void setPreviewPercentage(Integer previewPagePercentage)
   {
      this.previewPercentage = previewPagePercentage;
   }

   /**
    * Rounds pages times percent / 100 to the nearest page, with halves rounded up. For example,
    * 200 pages at 3% gives 6. If the minimum is 10, the result becomes 10, but an 8-page book is
    * capped at 8. If either input is null, the result is 0.
    */
   @XmlElement(name = "previewPageLimit")
   public Integer getPreviewPageLimit()
   {
      Integer pageLimit = 0;
      if(getTotalBookPages() != null && getPreviewPercentage() != null)
      {
         int calcPages = (int)Math.round(getTotalBookPages() * getPreviewPercentage() / 100.0);
         // A 0% preview stays at 0; the minimum applies only when some preview is allowed.
         if((getPreviewPercentage() > 0) && (calcPages < minNumberOfPreviewPages))
         {
            calcPages = minNumberOfPreviewPages;
            // The minimum must never exceed the book itself.
            if (calcPages > getTotalBookPages())
            	calcPages = getTotalBookPages();
         }
         pageLimit = calcPages;
      }
      return pageLimit;
   }

   /**
    * Uses the same rounding as the preview limit but has no minimum: 150 pages at 15% is 22.5,
    * which rounds to 23.
    */
   @XmlElement(name = "printBookNumPages")
   public Integer getPrintBookNumPages()
   {
      if(getTotalBookPages() != null && getPrintBookPercentage() != null)
      {
         return (int)Math.round(getTotalBookPages() * getPrintBookPercentage() / 100.0);
      }
      return 0;
   }

   @XmlElement(name = "canReadAloud")
   public Boolean getCanReadAloud()
   {
      return canReadAloud;
   }

   public void setCanReadAloud(Boolean canReadAloud)
   {
      this.canReadAloud = canReadAloud;
   }

   @XmlElement(name = "canView")
   public Boolean getCanView()
   {
      return canView;
   }

   public void setCanView(Boolean canView)
   {
      this.canView = canView;
   }

   @XmlElement(name = "canCopyPaste")
   public Boolean getCanCopyPaste()
   {
      return canCopyPaste;
   }

   public void setCanCopyPaste(Boolean canCopyPaste)
   {
      this.canCopyPaste = canCopyPaste;
   }

   @XmlElement(name = "numberOfDownloadsAllowed")
   public Integer getNumberOfDownloadsAllowed()
   {
   	// Null is replaced by 1 and stored, so reading the value can change the object.
   	if (numberOfDownloadsAllowed == null)
   		numberOfDownloadsAllowed = 1;
   	
      return numberOfDownloadsAllowed;
   }

   public void setNumberOfDownloadsAllowed(Integer numberOfDownloadsAllowed)
   {
   	// Null is stored as 1, so the field is null only if neither this setter nor the getter has
   	// run.
   	if (numberOfDownloadsAllowed == null)
   		numberOfDownloadsAllowed = 1;
   	
      this.numberOfDownloadsAllowed = numberOfDownloadsAllowed;
   }

   @XmlElement(name = "textOnlyMode")
   public Boolean getTextOnlyMode()
   {
      return textOnlyMode;
   }

   public void setTextOnlyMode(Boolean textOnlyMode)
   {
      this.textOnlyMode = textOnlyMode;
   }

   @XmlElement(name = "totalBookPages")
   public Integer getTotalBookPages()
   {
      return totalBookPages;
   }

   public void setTotalBookPages(Integer totalBookPages)
   {
      this.totalBookPages = totalBookPages;
   }

   @XmlElement(name = "characterCount")
   public Integer getCharacterCount()
   {
      return characterCount;
   }

   public void setCharacterCount(Integer characterCount)
   {
      this.characterCount = characterCount;
   }
}
