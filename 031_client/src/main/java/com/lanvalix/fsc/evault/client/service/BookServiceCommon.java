package com.lanvalix.fsc.evault.client.service;

import com.lanvalix.fsc.evault.client.data.BookMetaDataCollectionVO;
import com.lanvalix.fsc.evault.client.data.BookMetaDataVO;
import com.lanvalix.fsc.evault.client.data.EpubHighlightCollectionVO;
import com.lanvalix.fsc.evault.client.data.OrcStatusVO;
import com.lanvalix.fsc.evault.client.data.PageHighlightCollectionVO;
import com.lanvalix.fsc.evault.client.data.PageViewCollectionVO;
import com.lanvalix.fsc.evault.client.data.SearchResultCollectionVO;
import com.lanvalix.fsc.evault.client.data.SvgStatusVO;
import com.lanvalix.fsc.evault.client.data.TextToSpeechVO;
import com.lanvalix.fsc.evault.client.data.WordCollectionVO;
import com.lanvalix.fss.acapela.client.Result;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

/**
 * Web Service interface for common Ebook services.
 */
@Path("/ebook")
public interface BookServiceCommon {

  /**
   * This relative path has no leading slash and ends in a slash, so appending a resource name
   * gives acapela/rest/ followed by that name. Interface fields are implicitly public static
   * final, so the modifiers here change nothing.
   */
  public static final String TTS_REST = "acapela/rest/";

  /**
   * Returns an XML view of a book
   * @param ebentityId   The book/entity to retrieve
   * @param orcId        Get the specific ORC file given an ORC Version Container ID
   * @return the book info in XML format
   */
  @GET
  @Path("/{id}.xml")
  @Produces({MediaType.APPLICATION_XML})
  Response findBookInfo(
      @PathParam(value = "id") Long ebentityId,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId,
      @QueryParam(value = "returnUnencryptedContent") Boolean returnUnencryptedContent);

  /**
   * Returns a JSON view of a book
   * @param ebentityId   The book/entity to retrieve
   * @param orcId        Get the specific ORC file given an ORC Version Container ID
   * @return the book info in JSON format
   */
  @GET
  @Path("/{id}/info")
  @Produces({MediaType.APPLICATION_JSON})
  Response findBookInfoJSON(
      @PathParam(value = "id") Long ebentityId,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId,
      @QueryParam(value = "returnUnencryptedContent") Boolean returnUnencryptedContent);

  /**
   * Returns an ORC page
   * 
   * @param ebentityId the book id
   * @param pageIndex the page number
   * @param orcId ORC version id
   * @param isKtsId request if the id parameter is a KTS or HAMP book id
   * @param browserAgent the user agent string sent by the browser
   * @return orc content file
   */
  @GET
  @Path("/{id}/pages/{pagenumber}.xml")
  @Produces({MediaType.APPLICATION_OCTET_STREAM})
  Response findBookPage(
      @PathParam(value = "id") Long ebentityId,
      @PathParam(value = "pagenumber") String pageIndex,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "serviceType") Integer serviceType,
      @QueryParam(value = "userId") Long userId,
      @QueryParam(value = "isKtsId") Boolean isKtsId,
      @QueryParam(value = "browserAgent") String browserAgent);

  /**
   * Template matching prefers the candidate with more literal characters. So coverImage.jpg and
   * coverImageBig.jpg go to their own methods and never reach here with imagename set to
   * coverImage. The name is a String, so any segment without a slash is passed through unparsed.
   */
  @GET
  @Path("/{id}/images/{imagenumber}.jpg")
  @Produces({"image/jpeg"})
  Response findBookImage(
      @PathParam(value = "id") Long ebentityId,
      @PathParam(value = "imagenumber") String imagename,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * This method shares the images folder with the .jpg methods, and only the suffix picks it.
   * pageNumber is a String, so JAX-RS does not reject non-numeric values before the implementation
   * sees them.
   */
  @GET
  @Path("/{id}/images/{pageNumber}.png")
  @Produces({"image/png"})
  Response findBookTextImagePng(
      @PathParam(value = "id") Long ebentityId,
      @PathParam(value = "pageNumber") String pageNumber,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * maxWidth and maxHeight are primitive int with no default given, so a missing query parameter
   * reaches the implementation as 0, not null. A non-numeric value makes JAX-RS fail the request
   * before the method runs.
   */
  @GET
  @Path("/{id}/images/coverImage.jpg")
  @Produces({"image/jpeg"})
  Response findBookCoverImage(
      @PathParam(value = "id") Long ebentityId,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "maxWidth") int maxWidth,
      @QueryParam(value = "maxHeight") int maxHeight,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * The parameter rules match findBookCoverImage, so a missing maxWidth or maxHeight arrives as 0.
   * The literal name coverImageBig.jpg wins over the {imagenumber}.jpg template.
   */
  @GET
  @Path("/{id}/images/coverImageBig.jpg")
  @Produces({"image/jpeg"})
  Response findBookCoverImageBig(
      @PathParam(value = "id") Long ebentityId,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "maxWidth") int maxWidth,
      @QueryParam(value = "maxHeight") int maxHeight,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * The four font methods share the {fontname} template and differ only in the literal suffix,
   * which selects the method and is not part of fontname. The default template pattern excludes
   * slashes, so fontname is always a single path segment.
   */
  @GET
  @Path("/{id}/fonts/{fontname}.swf")
  @Produces({"application/x-shockwave-flash"})
  Response findBookFontSwf(
      @PathParam(value = "id") Long ebentityId,
      @PathParam(value = "fontname") String fontname,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  @GET
  @Path("/{id}/fonts/{fontname}.otf")
  @Deprecated
  @Produces({MediaType.APPLICATION_OCTET_STREAM})
  Response findBookFontOtf(
      @PathParam(value = "id") Long ebentityId,
      @PathParam(value = "fontname") String fontname,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * This is the only font endpoint taking returnUnencryptedContent. If the flag is left off, the
   * Boolean arrives as null, so the implementation decides what an absent flag means.
   */
  @GET
  @Path("/{id}/fonts/{fontname}.ttf")
  @Produces({MediaType.APPLICATION_OCTET_STREAM})
  Response findBookFontTtf(
      @PathParam(value = "id") Long ebentityId,
      @PathParam(value = "fontname") String fontname,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId,
      @QueryParam(value = "returnUnencryptedContent") Boolean returnUnencryptedContent);

  /**
   * Deprecated like the .otf method, and still routed while the mapping stays.
   */
  @GET
  @Path("/{id}/fonts/{fontname}.svg")
  @Deprecated
  @Produces({"image/svg+xml"})
  Response findBookFontSvg(
      @PathParam(value = "id") Long ebentityId,
      @PathParam(value = "fontname") String fontname,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * A request for background-5.jpg goes to findBookBackgroundImage, which has more literal
   * characters, and never reaches here with pageNumber background-5. A missing maxWidth or
   * maxHeight arrives as 0, while a missing serviceType, userId or isKtsId arrives as null.
   */
  @GET
  @Path("/{id}/pages/{pageNumber}.jpg")
  @Produces({"image/jpeg"})
  Response findBookPageImage(
      @PathParam(value = "id") Long ebentityId,
      @PathParam(value = "pageNumber") String pageNumber,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "maxWidth") int maxWidth,
      @QueryParam(value = "maxHeight") int maxHeight,
      @QueryParam(value = "serviceType") Integer serviceType,
      @QueryParam(value = "userId") Long userId,
      @QueryParam(value = "isKtsId") Boolean isKtsId,
      @QueryParam(value = "browserAgent") String browserAgent);

  /**
   * Gets the main book file.
   */
  @GET
  @Path("/{id}.pdf")
  @Produces({"application/pdf"})
  Response findBookPdf(@PathParam(value = "id") Long id, @QueryParam(value = "orcId") Long orcId, @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * pagenumber holds only the text after background-, for example 5 for background-5.jpg. The .png
   * method below uses the same prefix and differs only in suffix.
   */
  @GET
  @Path("/{id}/pages/background-{pagenumber}.jpg")
  @Produces({"image/jpeg"})
  Response findBookBackgroundImage(
      @PathParam(value = "id") Long ebentityId,
      @PathParam(value = "pagenumber") String pagenumber,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "serviceType") Integer serviceType,
      @QueryParam(value = "userId") Long userId,
      @QueryParam(value = "isKtsId") Boolean isKtsId,
      @QueryParam(value = "browserAgent") String browserAgent);

  /**
   * Get a background image that has the corresponding text of the page on it
   */
  @GET
  @Path("/{id}/pages/background-{pagenumber}.png")
  @Produces({"image/png"})
  Response findBookBackgroundImagePng(
      @PathParam(value = "id") Long ebentityId,
      @PathParam(value = "pagenumber") String pagenumber,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "serviceType") Integer serviceType,
      @QueryParam(value = "userId") Long userId,
      @QueryParam(value = "isKtsId") Boolean isKtsId,
      @QueryParam(value = "browserAgent") String browserAgent);

  /**
   * Generate SVG of PDF page
   */
  @GET
  @Path("/{id}/pages/{pagenumber}.svg")
  @Produces({"image/svg+xml"})
  Response findBookSvg(
      @PathParam(value = "id") Long ebentityId,
      @PathParam(value = "pagenumber") String pagenumber,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * batchId is a boxed Long, so leaving it out passes null. The two sprite methods take the same
   * batchId, orcId and isKtsId set.
   */
  @GET
  @Path("/{id}/thumbnails.zip")
  @Produces({"application/zip"})
  Response findBookPageThumbnails(
      @PathParam(value = "id") Long ebentityId,
      @QueryParam(value = "batchId") Long batchId,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * gets all known words for the given page
   * 
   * @return the page words
   */
  @GET
  @Path("/{id}/{pageNumber}.words.xml")
  @Produces({MediaType.APPLICATION_XML})
  Response findBookPageWords(
      @PathParam(value = "id") Long ebentityId,
      @PathParam(value = "pageNumber") String pageNumber,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * gets all known characters for the given page
   * 
   * @return the page characters
   */
  @GET
  @Path("/{id}/{pageNumber}.characters.xml")
  @Produces({MediaType.APPLICATION_XML})
  Response findBookPageCharacters(
      @PathParam(value = "id") Long ebentityId,
      @PathParam(value = "pageNumber") String pageNumber,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * Gets the byte offsets of all words on the page
   * @return a map of word ID to byte offset
   */
  @GET
  @Path("/{id}/{pageNumber}.word-boundary.json.gz")
  @Produces({MediaType.APPLICATION_JSON})
  Response findPageWordBoundaries(
      @PathParam(value = "id") Long ebentityId,
      @PathParam(value = "pageNumber") String pageNumber,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * Gets book metadata for the given books.
   * 
   * @return the metadata of the matching ebentities
   */
  @GET
  @Path("/find/metadata")
  @Produces({MediaType.TEXT_XML})
  @GZIP
  BookMetaDataCollectionVO findBookMetaData(
      @QueryParam(value = "ids") Long[] kts_ids,
      @QueryParam(value = "includeInactive") Boolean includeInactive,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * Retrieve any word highlights for an ORC
   * @return xml of highlight locations
   */
  @GET
  @Path("/{id}/highlight")
  @Produces({MediaType.TEXT_XML})
  @GZIP
  PageHighlightCollectionVO getWordHighlightsOnPage(
      @PathParam(value = "id") Long ebentityId,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "pageNumber") Integer pageNumber,
      @QueryParam(value = "words") String words,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * Gets the character count of a book
   * @return the character count
   */
  @GET
  @Path("/{id}/characterCount")
  @Produces({MediaType.TEXT_PLAIN})
  Integer getCharacterCount(
      @PathParam(value = "id") Long ebentityId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * Gets the page count of a book
   * @return the page count
   */
  @GET
  @Path("/{id}/pageCount")
  @Produces({MediaType.TEXT_PLAIN})
  Integer getPageCount(
      @PathParam(value = "id") Long ebentityId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  @POST
  @Path("/textToSpeech")
  @Consumes({MediaType.TEXT_XML})
  @Produces({MediaType.TEXT_XML})
  @GZIP
  TextToSpeechVO textToSpeech(WordCollectionVO words);

  @GET
  @Path("/textToSpeech/offsets")
  @Produces({MediaType.TEXT_XML})
  Response getTextToSpeechTimingOffsets(
      @QueryParam(value = "url") String encodedUrl);

  /**
   * The decoding rule matches the offsets method: the url parameter is decoded once before the
   * implementation sees it. A missing parameter gives null.
   */
  @GET
  @Path("/textToSpeech/audio")
  @Produces({"audio/mpeg"})
  Response getTextToSpeechAudio(
      @QueryParam(value = "url") String encodedUrl);

  /**
   * Determine if a book's svg cache is ready to show to the device's user agent
   * @param browserAgent The device's user agent information
   * @param ebentityId the book's id
   */
  @GET
  @Path("/svgStatus")
  @Produces({MediaType.TEXT_XML})
  @GZIP
  SvgStatusVO getSvgStatus(
      @QueryParam(value = "browserAgent") String browserAgent,
      @QueryParam(value = "id") Long ebentityId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * Gets the status of an orc version
   * @param orcId orc version to check
   * @param browserAgent the browser calling the service
   * @return orc status value object
   */
  @GET
  @Path("/orcStatus")
  @Produces({MediaType.TEXT_XML})
  @GZIP
  OrcStatusVO getOrcStatus(
      @QueryParam(value = "browserAgent") String browserAgent,
      @QueryParam(value = "id") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * Uploads offline pageview information from a device.
   * @param userId The user id of the user viewing the book
   * @param pageViews A collection of offline page view information.
   */
  @POST
  @Path("/uploadOfflinePageViewHistory/{userId}")
  @Consumes({MediaType.TEXT_XML})
  Response uploadOfflinePageViewHistory(
      @PathParam(value = "userId") Long userId,
      PageViewCollectionVO pageViews);

  /**
   * Uploads basic pageview information for storage
   * @param pageViews A collection of page view information.
   */
  @POST
  @Path("/pageViews")
  @Consumes({MediaType.TEXT_XML})
  Response uploadPageViews(
      PageViewCollectionVO pageViews);

  /**
   * Gets the book info for a specific ISBN
   * @param isbn isbn of book requested
   * @return a book meta data value object
   */
  @GET
  @Path("/findByISBN")
  @Produces({MediaType.TEXT_XML})
  @GZIP
  BookMetaDataVO findByISBN(@QueryParam(value = "isbn") String isbn);

  /**
   * Returns the reflow text of a page as JSON
   * 
   * @param ebentityId the book id
   * @param pageNumber the page number
   * @param orcId ORC version id
   * @param returnUnencryptedContent whether the content should be returned unencrypted
   * @param isKtsId request if the id parameter is a KTS or HAMP book id
   * @param browserAgent the user agent string sent by the browser
   */
  @GET
  @Path("/{bookId}/reflowtext/{pageNumber}")
  @Produces({MediaType.APPLICATION_JSON})
  Response findBookTextReflowJSON(
      @PathParam(value = "bookId") Long ebentityId,
      @PathParam(value = "pageNumber") String pageNumber,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "returnUnencryptedContent") Boolean returnUnencryptedContent,
      @QueryParam(value = "serviceType") Integer serviceType,
      @QueryParam(value = "userId") Long userId,
      @QueryParam(value = "isKtsId") Boolean isKtsId,
      @QueryParam(value = "browserAgent") String browserAgent);

  /**
   * Returns the reflow text of an orc file
   * 
   * @param ebentityId the book id
   * @param pageNumber the page number
   * @param orcId ORC version id
   * @param isKtsId request if the id parameter is a KTS or HAMP book id
   * @param browserAgent the user agent string sent by the browser
   * @return text reflow contents
   */
  @GET
  @Path("/{bookId}/reflowtext/{pageNumber}.xml")
  @Produces({MediaType.APPLICATION_OCTET_STREAM})
  Response findBookTextReflow(
      @PathParam(value = "bookId") Long ebentityId,
      @PathParam(value = "pageNumber") String pageNumber,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "returnUnencryptedContent") Boolean returnUnencryptedContent,
      @QueryParam(value = "serviceType") Integer serviceType,
      @QueryParam(value = "userId") Long userId,
      @QueryParam(value = "isKtsId") Boolean isKtsId,
      @QueryParam(value = "browserAgent") String browserAgent);

  /**
   * Returns the ORC package of a book as a ZIP
   */
  @GET
  @Path("/{id}.orc")
  @Produces({"application/zip"})
  Response findBookOrc(
      @PathParam(value = "id") Long ebentityId,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "serviceType") Integer serviceType,
      @QueryParam(value = "userId") Long userId,
      @QueryParam(value = "isKtsId") Boolean isKtsId,
      @QueryParam(value = "startPageIndex") Integer startPageIndex,
      @QueryParam(value = "endPageIndex") Integer endPageIndex,
      @QueryParam(value = "includeCommonContent") Boolean includeCommonContent);

  /**
   * Provide a png sprite of a book's thumbnails
   * @param ebentityId The book id
   * @param orcId The ORC package to get the sprite of
   * @param isKtsId Indicate that the id parameter is a KTS id
   * @return the sprite image
   */
  @GET
  @Path("/{id}/thumbnails-sprite.png")
  @Produces({"image/png"})
  Response getThumbnailsSpritePng(
      @PathParam(value = "id") Long ebentityId,
      @QueryParam(value = "batchId") Long batchId,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * Provide a jpeg sprite of a book's thumbnails
   * @param ebentityId The book id
   * @param orcId The ORC package to get the sprite of
   * @param isKtsId Indicate that the id parameter is a KTS id
   * @return the sprite image
   */
  @GET
  @Path("/{id}/thumbnails-sprite.jpeg")
  @Produces({"image/jpeg"})
  Response getThumbnailsSpriteJpeg(
      @PathParam(value = "id") Long ebentityId,
      @QueryParam(value = "batchId") Long batchId,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * Gets a file that is part of an ePub book.
   * 
   * @param ebentityId The KTS id for the book.
   * @param name The name of the file in the book: "META-INF/container.xml" or "OPS/Content.opf", for instance.
   * @param orcId If you want to specify a specific repackaging, you may overwrite it with this ID.
   * @param isKtsId Whether or not the ID is a KTS ID.  Set to true.
   */
  @GET
  @Path("/{id}/epub/{name : .+}")
  Response getEpubPart(
      @PathParam(value = "id") Long ebentityId,
      @PathParam(value = "name") String name,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId,
      @QueryParam(value = "returnUnencryptedContent") Boolean returnUnencryptedContent);

  /**
   * Gets the book info of an ePub book as JSON
   * 
   * @param orcId ORC version id
   * @param returnUnencryptedContent whether the content should be returned unencrypted
   * @param isKtsId request if the id parameter is a KTS or HAMP book id
   */
  @GET
  @Path("/{id}/epub/bookinfo.json")
  @Produces({MediaType.APPLICATION_JSON})
  Response getBookInfoEpubPart(
      @PathParam(value = "id") Long ebentityId,
      @QueryParam(value = "orcId") Long orcId,
      @QueryParam(value = "isKtsId") Boolean isKtsId,
      @QueryParam(value = "returnUnencryptedContent") Boolean returnUnencryptedContent);

  /**
   * Gets the words in a given range from an ePub book.
   * 
   * Multiple pages indicated by start/endIndex, offset indicates character index in start/end page.
   *  
   * @param ebentityId KTS id of an epub book
   * @param startIndex first page to consider
   * @param endIndex last page to consider
   * @param startOffset start character offset of the starting page to consider
   * @param endOffset end character offset of the ending page to consider
   * @param isKtsId set to true
   * @return a HTTP response with the words in the range
   */
  @GET
  @Path("/{id}/epubWordsInRange")
  Response getEpubWordsInRange(
      @PathParam(value = "id") Long ebentityId,
      @QueryParam(value = "startIndex") Integer startIndex,
      @QueryParam(value = "endIndex") Integer endIndex,
      @QueryParam(value = "startOffset") Integer startOffset,
      @QueryParam(value = "endOffset") Integer endOffset,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * The literal highlight segment outranks the {name : .+} template of getEpubPart, so getEpubPart
   * never serves an ePub file named highlight at that level; bookinfo.json is shadowed the same
   * way. A missing startIndex, endIndex or isKtsId arrives as null.
   */
  @GET
  @Path("/{id}/epub/highlight")
  @Produces({MediaType.TEXT_XML})
  @GZIP
  EpubHighlightCollectionVO getEpubHighlights(
      @PathParam(value = "id") Long ebentityId,
      @QueryParam(value = "startIndex") Integer startIndex,
      @QueryParam(value = "endIndex") Integer endIndex,
      @QueryParam(value = "words") String words,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * Returns the total size of the download (in bytes) for all parts of a book.
   * 
   * @param ebentityId The KTS book to look up.
   * @param isKtsId Set to true.
   * @return The total size of the download in bytes.
   */
  @GET
  @Path("/{id}/downloadSize")
  @Produces({MediaType.TEXT_PLAIN})
  Long getDownloadSize(
      @PathParam(value = "id") Long ebentityId,
      @QueryParam(value = "isKtsId") Boolean isKtsId);

  /**
   * Returns list of words within the given rectangles
   * @deprecated
   * @param orcId
   * @param pageNumber
   * @param rectanglesJson
   */
  @GET
  @Path("/{orcId}/rectangleWords")
  @Deprecated
  Response getWordsForRectangle(
      @PathParam(value = "orcId") Long orcId,
      @QueryParam(value = "pageNumber") String pageNumber,
      @QueryParam(value = "rectangles") String rectanglesJson);

  /**
   * Returns list of words within the given rectangles
   * @param orcId
   * @param pageNumber
   * @param rectanglesJson
   */
  @POST
  @Path("/{orcId}/{pageNumber}/copyText")
  @Produces({MediaType.APPLICATION_JSON})
  Response copyText(
      @PathParam(value = "orcId") Long orcId,
      @PathParam(value = "pageNumber") String pageNumber,
      @FormParam(value = "rectangles") String rectanglesJson);

  /**
   * Get the Acapela audio voiceUrl and timingOffsetUrls for highlighting these words
   */
  @GET
  @Path("/tts")
  @Produces({MediaType.APPLICATION_JSON})
  Result getTextToSpeech(
      @QueryParam(value = "id") Long ktsId,
      @QueryParam(value = "pageNumber") Integer pageNumber,
      @QueryParam(value = "startIndex") Integer startIndex,
      @QueryParam(value = "endIndex") Integer endIndex,
      @QueryParam(value = "startOffset") Integer startOffset,
      @QueryParam(value = "endOffset") Integer endOffset,
      @QueryParam(value = "voiceName") String voiceName,
      @QueryParam(value = "voiceSpeed") Integer voiceSpeed);

  /**
   * Downloads some number of ePub files as a ZIP
   * @param ktsId KTS id of an ePub book
   * @param fileNames Names of the files for the book, as found in the "files" block of the book "meta" JSON
   * @param isKtsId Set to true.
   * @return An HTTP response with a ZIP file.
   */
  @GET
  @Path("/{ktsId}/downloadEpubFiles")
  @Produces({"application/zip"})
  Response downloadEpubFiles(
      @PathParam(value = "ktsId") Long ktsId,
      @QueryParam(value = "fileNames") String[] fileNames,
      @QueryParam(value = "isKtsId") Boolean isKtsId);
  
  /**
   * Searches an ePub file.
   * 
   * 
   * @param ebentityId the KTS id of the ePub book
   * @param query the search query typed in by the user
   * @param isKtsId set this to true
   * @return a SearchResultCollectionVO containing search results
   */
  @GET
  @Path("/{id}/search")
  @Produces({MediaType.TEXT_XML})
  @GZIP
  SearchResultCollectionVO searchBook(
	      @PathParam(value = "id") Long ebentityId,
	      @QueryParam(value = "orcId") Long orcId,
	      @QueryParam(value = "query") String query,
	      @QueryParam(value = "isKtsId") Boolean isKtsId);
}
