/*
 * Declares the JAX-RS contract under /enlight/book; RESTEasy can serve it or build a client proxy
 * from it. Most calls pick a book by ktsId in the path and return page images, reflowed text,
 * fonts, search hits, highlights or download blocks. Some calls take several steps. print returns
 * an identifier that downloadPrintResult then takes as its pdfId. getTextToSpeech starts speech,
 * and getAudio, getTimings and killTts then use an id together with a jsessionid path segment. The
 * offline upload calls accept XML bodies only.
 */
package com.lanvalix.fsc.dap.client.service.enlight;

import com.lanvalix.fsc.dap.client.data.AudiobookLastAccessedHistoryVO;
import com.lanvalix.fsc.dap.client.data.CopyPermissionVO;
import com.lanvalix.fsc.dap.client.data.CopyTextVO;
import com.lanvalix.fsc.evault.client.data.EpubHighlightCollectionVO;
import com.lanvalix.fsc.evault.client.data.PageHighlightCollectionVO;
import com.lanvalix.fsc.evault.client.data.PageViewCollectionVO;
import com.lanvalix.fsc.evault.client.data.SearchResultCollectionVO;
import com.lanvalix.fss.acapela.client.Result;
import com.lanvalix.fss.acapela.client.Voices;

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
import org.jboss.resteasy.annotations.cache.Cache;

@Path("/enlight/book")
public interface BookService {
	/**
	 * This call takes ktsId as a String, so any path text reaches the method. Calls that declare
	 * Long answer 404 when the segment is not numeric. A missing browserAgent arrives as null.
	 */
	@GET
	@Path("/{ktsId}/info")
	@Produces(MediaType.APPLICATION_JSON)
	Response findBookInfoWithCheckoutStatus(
			@PathParam("ktsId") String ktsId, @QueryParam("browserAgent") String browserAgent);

	@GET
	@Path("/{ktsId}/verify")
	@Produces(MediaType.APPLICATION_JSON)
	Response verifyCheckoutStatus(
			@PathParam("ktsId") Long ktsId);

	/**
	 * A request without useBigThumbnail passes null, not false.
	 */
	@GET
	@Path("/{ktsId}/coverImage.jpg")
	@Produces("image/jpeg")
	Response findBookCoverImage(
			@PathParam("ktsId") String ktsId, @QueryParam("useBigThumbnail") Boolean useBigThumbnail);

	@GET
	@Path("/{ktsId}/pages/background-{pagenumber}.jpg")
	@Produces("image/jpeg")
	@Cache
	Response findBookBackgroundImage(
			@PathParam("ktsId") String ktsId, @PathParam("pagenumber") Integer pageNumber);

	@GET
	@Path("/{ktsId}/search")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	SearchResultCollectionVO searchBook(
			@PathParam("ktsId") String ktsId, @QueryParam("value") String value);

	/**
	 * The words to highlight arrive as a single query string, not as a list.
	 */
	@GET
	@Path("/{ktsId}/highlight")
	@Produces(MediaType.APPLICATION_JSON)
	PageHighlightCollectionVO getWordHighlightsOnPage(
			@PathParam("ktsId") String ktsId, @QueryParam("pageNumber") Integer pageNumber, @QueryParam("words") String words);
	
	/**
	 * EPUB highlights are chosen by a startIndex to endIndex range instead of a page number.
	 */
	@GET
    @Path("/{ktsId}/epub/highlight")
    @Produces(MediaType.APPLICATION_JSON)
    EpubHighlightCollectionVO getEpubHighlights (
            @PathParam("ktsId") Long ktsId,@QueryParam("startIndex") Integer startIndex,
            @QueryParam("endIndex") Integer endIndex, @QueryParam("words") String words);

	/**
	 * This call has no ktsId path segment; the item is chosen by the id query parameter.
	 */
	@GET
	@Path("/orcStatus")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	Response getOrcStatus(@QueryParam("browserAgent") String browserAgent, @QueryParam("id") Long id);

	/**
	 * This call serves the same page as findBookTextReflowJson below, as XML instead of JSON; the
	 * extension in the path picks which method runs.
	 */
	@GET
	@Path("/{ktsId}/reflowtext/{pageNumber}.xml")
	@Produces(MediaType.TEXT_XML)
	Response findBookTextReflow(
			@PathParam("ktsId") Long ktsId, @PathParam("pageNumber") Integer pageNumber);

	@GET
	@Path("/{ktsId}/reflowtext/{pageNumber}.js")
	@Produces(MediaType.APPLICATION_JSON)
	Response findBookTextReflowJson(
			@PathParam("ktsId") Long ktsId, @PathParam("pageNumber") Integer pageNumber);

	@GET
	@Path("/{ktsId}/images/{pageNumber}.png")
	@Produces("image/png")
	@Cache
	Response findBookTextImagePng(
			@PathParam("ktsId") String ktsId, @PathParam("pageNumber") Integer pageNumber);

	/**
	 * The template removes the ".ttf" suffix, so "/5/fonts/Serif.ttf" gives fontname "Serif".
	 */
	@GET
	@Path("/{ktsId}/fonts/{fontname}.ttf")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	Response findBookFontTtf(
			@PathParam("ktsId") Long ktsId, @PathParam("fontname") String fontname);

	/**
	 * "12.characters.js" gives pageNumber 12, and the response is gzip-compressed.
	 */
	@GET
	@Path("/{ktsId}/{pageNumber}.characters.js")
	@Produces("application/json")
	@GZIP
	Response findBookPageCharacters(@PathParam("ktsId") Long ktsId, @PathParam("pageNumber") Integer pageNumber);

	@GET
	@Path("/closeBook")
	Response closeBook(
			@QueryParam("ktsId") Long ktsId);
	
	 /**
	  * page, pages and serviceType are optional query parameters; any one left out arrives as
	  * null.
	  */
	 @GET
     @Path("/{ktsId}/download")
     @Produces(MediaType.APPLICATION_OCTET_STREAM)
     @GZIP
     Response downloadBookBlock(
             @PathParam("ktsId") Long ktsId, @QueryParam("page") Integer page, @QueryParam("pages") Integer pages,
             @QueryParam("serviceType") Integer serviceType);

	/**
	 * Repeated "resource" form fields are collected into the array, so resource=a&resource=b gives
	 * ["a", "b"].
	 */
	@POST
	@Path("/resources")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	@GZIP
	Response downloadMultipleResources(@FormParam("resource") String[] resource);

	/**
	 * Only text/xml bodies are accepted; JAX-RS rejects any other Content-Type with 415 before the
	 * method runs.
	 */
	@POST
	@Path("/uploadOfflinePageViewHistory")
	@Consumes({MediaType.TEXT_XML})
	Response uploadOfflinePageViewHistory(PageViewCollectionVO pageViewCollection);

	@POST
	@Path("/uploadOfflineAudiobookLastAccessedHistory")
	@Consumes({MediaType.TEXT_XML})
	Response uploadOfflineAudiobookLastAccessedHistory(AudiobookLastAccessedHistoryVO audiobookLastAccessedHistory);

	@GET
    @Path("/{ktsId}/{pageNumber}.word-boundary.json")
    @Produces(MediaType.APPLICATION_JSON)
    Response findPageWordBoundaries(@PathParam("ktsId") Long ktsId, @PathParam("pageNumber") Integer pageNumber);

    /**
     * Both the book and the sprite batch are numeric path segments, so
     * "/7/thumbnails-sprite/2.jpeg" gives ktsId 7 and batchId 2.
     */
    @GET
    @Path("/{ktsId}/thumbnails-sprite/{batchId}.jpeg")
    @Produces("image/jpeg")
    Response getThumbnailsSpriteJpeg(
            @PathParam("ktsId") Long ktsId, @PathParam("batchId") Long batchId);

	/**
	 * Requests a printable file for a page range of the book and returns
	 * its identifier as plain text.
	 *
	 * @param ktsId identifier of the book to print
	 * @param fromPage the page to start the print range
	 * @param toPage the page to end the print range
	 * @param serviceType the type of service to be used
	 */
	@POST
	@Path("/{ktsId}/print")
	@Produces(MediaType.TEXT_PLAIN)
	String print (
			@PathParam("ktsId") Long ktsId, @FormParam("fromPage") Integer fromPage,
			@FormParam("toPage") Integer toPage, @FormParam("serviceType") Integer serviceType);

	/**
	 * Downloads the printable PDF file with the given identifier.
	 *
	 * @param pdfId the identifier of the printable resource
	 */
	@GET
	@Path("/print/{pdfId}.pdf")
	public Response downloadPrintResult (
			@PathParam("pdfId") String pdfId);

	/**
	 * characterCount travels with the permission query, so the server can check it against the
	 * size of the intended copy.
	 */
	@GET
	@Path("/{ktsId}/copypermission")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	CopyPermissionVO getCopyPermission(@PathParam("ktsId") Long ktsId, @QueryParam("characterCount") Integer characterCount);

	/**
	 * The range to copy is given as start and end index/offset pairs, sent as form fields on a
	 * POST.
	 */
	@POST
	@Path("/{ktsId}/copytext")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	CopyTextVO copyText(
			@PathParam("ktsId") Long ktsId, @FormParam("pageNumber") Integer pageNumber, @FormParam("startIndex") Integer startIndex, @FormParam("startOffset") Integer startOffset,
			@FormParam("endIndex") Integer endIndex, @FormParam("endOffset") Integer endOffset);

	/**
	 * The ".+" regex lets name span slashes, so "OEBPS/ch1.xhtml" arrives whole. JAX-RS prefers
	 * templates with more literal characters, so bookinfo.json, wordsinrange and highlight under
	 * /epub still go to their own methods.
	 */
	@GET
	@Path("/{ktsId}/epub/{name : .+}")
	Response getEpubPart(
			@PathParam("ktsId") Long ktsId, @PathParam("name") String name);

	@GET
	@Path("/{ktsId}/epub/bookinfo.json")
	Response getBookInfoEpubPart(
			@PathParam("ktsId") Long ktsId);

	@GET
	@Path("/{ktsId}/epub/wordsinrange")
	@Produces(MediaType.TEXT_PLAIN)
	Response getEpubWordsInRange(
			@PathParam("ktsId") Long ktsId, @QueryParam("startIndex") Integer startIndex, @QueryParam("endIndex") Integer endIndex,
			@QueryParam("startOffset") Integer startOffset, @QueryParam("endOffset") Integer endOffset);

	/**
	 * The text range uses the same index/offset pairs as copyText, and voiceName and voiceSpeed
	 * choose how it is spoken.
	 */
	@GET
	@Path("/tts")
	@Produces(MediaType.APPLICATION_JSON)
	Result getTextToSpeech(@QueryParam("id") Long id, @QueryParam("pageNumber") Integer pageNumber,
			@QueryParam("startIndex") Integer startIndex, @QueryParam("endIndex") Integer endIndex,
			@QueryParam("startOffset") Integer startOffset, @QueryParam("endOffset") Integer endOffset,
			@QueryParam("voiceName") String voiceName, @QueryParam("voiceSpeed") Integer voiceSpeed);

	/**
	 * The literal ".mp3" sits between the two segments, so "/audio/abc.mp3/S1" gives id "abc" and
	 * jsessionId "S1".
	 */
	@GET
	@Path("/audio/{id}.mp3/{jsessionid}")
	@Produces("audio/mpeg")
	Response getAudio(@PathParam("id") String id, @PathParam("jsessionid") String jsessionId);

	@GET
	@Path("/timings/{id}.json/{jsessionid}")
	@Produces(MediaType.APPLICATION_JSON)
	Response getTimings(@PathParam("id") String id, @PathParam("jsessionid") String jsessionId);

	@POST
	@Path("/kill/{id}/{jsessionid}")
	Response killTts(@PathParam("id") String id, @PathParam("jsessionid") String jsessionId);

	@GET
	@Path("/voices")
	@Produces(MediaType.APPLICATION_JSON)
	Voices getVoices();
	
	/**
	 * The size is returned as plain text, not JSON.
	 */
	@GET
	@Path("/{ktsId}/downloadSize")
	@Produces(MediaType.TEXT_PLAIN)
	Response getDownloadSize (@PathParam("ktsId") Long ktsId);
	
	/**
	 * Repeated fileNames query parameters fill the array, and the reply is a zip archive.
	 */
	@GET
	@Path("/{ktsId}/download/epub")
	@Produces("application/zip")
	Response getEpubFiles (@PathParam("ktsId") Long ktsId,
	        @QueryParam("fileNames") String[] fileNames);
	
	@POST
	@Path("/{ktsId}/epub/finalizeEpubDownload")
	@Produces(MediaType.TEXT_PLAIN)
	Response finalizeEpubDownload(@PathParam("ktsId") Long ktsId);
}
