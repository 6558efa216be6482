/*
 * Client contract for a book reader backend under /enlight/book, where most resources are keyed by
 * an orcId path segment. Methods typed as Response leave status checks and body parsing to the
 * caller, while byte[], Long and the speech Result type are unmarshalled by the proxy. Page
 * images, fonts, reflow text, word lookups and highlights serve page display. The timings, audio
 * and kill endpoints all take the same id and jsessionid pair, and kill stops a running speech
 * generation.
 */
package com.lanvalix.fsc.evault.client.service;

import com.lanvalix.fss.acapela.client.Result;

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

/**
 * enLIGHT BOOK SERVICE
 */
@Path("/enlight/book")
public interface EnlightBookService {

	/**
	 * Finds the details of a book.
	 * 
	 * @param orcId
	 *            , the identifier for the book
	 * @return the details for the book
	 */
	@GET
	@Path("/findBookDetails")
	@Produces({ MediaType.APPLICATION_JSON })
	@GZIP
	Response findBookDetails(@QueryParam("orcId") Long orcId);
	
	@GET
	@Path("/{orcId}/info")
	@Produces({MediaType.APPLICATION_JSON})
	Response findBookInfo(@PathParam("orcId") Long orcId, @QueryParam("browserAgent") String browserAgent);
	
	/**
	 * The query name here is lowercase orcid, unlike orcId elsewhere; changing it changes the
	 * parameter sent over the wire.
	 */
	@GET
	@Path("/orcStatus")
	@Produces({MediaType.APPLICATION_JSON})
	@GZIP
	Response getOrcStatus(@QueryParam("browserAgent") String browserAgent, @QueryParam("orcid") Long orcId);

	/**
	 * pageNumber is a String path segment, so page 12 requests /{orcId}/images/12.png and the PNG
	 * comes back as raw bytes.
	 */
	@GET
	@Path("/{orcId}/images/{pageNumber}.png")
	@Produces({"image/png"})
	byte[] findBookImageTextPng(@PathParam("orcId") Long orcId, @PathParam("pageNumber") String pageNumber); 

	@GET
	@Path("/{orcId}/coverImage.jpg")
	@Produces({"image/jpeg"})
	byte[] findBookCoverImage(@PathParam("orcId") Long orcId, @QueryParam("useBigThumbnail") Boolean useBigThumbnail);

	@GET
	@Path("/{orcId}/pages/background-{pagenumber}.jpg")
	@Produces({"image/jpeg"})
	@Cache
	byte[] findBookBackgroundImage(@PathParam("orcId") Long orcId, @PathParam("pagenumber") String pageNumber);
	
	/**
	 * The Java parameter is named pageNumbers but binds the single {pageNumber} segment, so the
	 * string passed becomes the .js file name as is.
	 */
	@GET
	@Path("/{orcId}/reflowtext/{pageNumber}.js")
	@Produces({MediaType.APPLICATION_JSON})
	Response findBookTextReflow(@PathParam("orcId") Long orcId, @PathParam("pageNumber") String pageNumbers);
	
	/**
	 * The page number forms the file name, e.g. page 3 requests /{orcId}/3.word-boundary.json.
	 */
	@GET
	@Path("/{orcId}/{pageNumber}.word-boundary.json")
	@Produces({MediaType.APPLICATION_JSON})
	Response findPageWordBoundaries(@PathParam("orcId") Long orcId, @PathParam("pageNumber") String pageNumber);

	@GET
	@Path("/{orcId}/rectangleWords")
	Response getWordsForRectangle(@PathParam("orcId") Long orcId, @QueryParam("pageNumber") String pageNumber, @QueryParam("rectangles") String rectangles);

	@GET
	@Path("/{orcId}/epubWordsInRange")
	Response getEpubWordsInRange(@PathParam("orcId") Long orcId,
			@QueryParam("startIndex") Integer startIndex,
			@QueryParam("endIndex") Integer endIndex,
			@QueryParam("startOffset") Integer startOffset,
			@QueryParam("endOffset") Integer endOffset);
			
	/**
	 * words travels as one query value, and the reply is JSON, unlike the XML of
	 * getWordHighlightsOnPage.
	 */
	@GET
	@Path("/{orcId}/epub/highlight")
	@Produces({MediaType.APPLICATION_JSON})
	@GZIP
	Response getEpubHighlights(@PathParam("orcId") Long orcId,
			@QueryParam("startIndex") Integer startIndex,
			@QueryParam("endIndex") Integer endIndex,
			@QueryParam("words") String words);
	
	/**
	 * fontname becomes the file name before .ttf, and the font is returned as an octet stream.
	 */
	@GET
    @Path("/{orcId}/fonts/{fontname}.ttf")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    Response findBookFontTtf(@PathParam("orcId") Long orcId, @PathParam("fontname") String fontname);

	@GET
	@Path("/{orcId}/search")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	Response searchBook(@PathParam("orcId") Long orcId, @QueryParam("value") String term);
	
	/**
	 * The regex .+ lets name span slashes, so a nested path such as OEBPS/ch1.xhtml is passed
	 * through as one value.
	 */
	@GET
	@Path("/{orcId}/epub/{name : .+}")
	@Produces({MediaType.APPLICATION_JSON})
	Response getEpubPart(@PathParam("orcId") Long orcId, @PathParam("name") String name);

	/**
	 * Builds the same URL as getEpubPart with name bookinfo.json; on a JAX-RS server the literal
	 * template is matched ahead of the regex one.
	 */
	@GET
    @Path("/{orcId}/epub/bookinfo.json")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getBookInfoEpubPart(@PathParam("orcId") Long orcId);

	/**
	 * The PNG and JPEG variants differ only in extension and media type; both take the same
	 * batchId.
	 */
	@GET
	@Path("/{orcId}/thumbnails-sprite.png")
	@Produces("image/png")
	Response getThumbnailsSpritePng(@PathParam("orcId") Long orcId, @QueryParam("batchId") Long batchId);
	
	@GET
	@Path("/{orcId}/thumbnails-sprite.jpeg")
	@Produces("image/jpeg")
	Response getThumbnailsSpriteJpeg(@PathParam("orcId") Long orcId, @QueryParam("batchId") Long batchId);
	
	/**
	 * Takes the book as query id rather than a path orcId and returns the unmarshalled Result
	 * instead of a Response.
	 */
	@GET
	@Path("/tts")
	@Produces(MediaType.APPLICATION_JSON)
	com.lanvalix.fss.acapela.client.Result getTextToSpeech(@QueryParam("id") Long id,
			@QueryParam("pageNumber") Integer pageNumber,
			@QueryParam("startIndex") Integer startIndex,
			@QueryParam("endIndex") Integer endIndex,
			@QueryParam("startOffset") Integer startOffset,
			@QueryParam("endOffset") Integer endOffset,
			@QueryParam("voiceName") String voiceName,
			@QueryParam("voiceSpeed") Integer voiceSpeed);
	
	/**
	 * Takes an Integer page number and answers in XML, unlike the JSON of the EPUB highlight call.
	 */
	@GET
	@Path("/{orcId}/highlight")
	@Produces(MediaType.TEXT_XML)
	@GZIP
	Response getWordHighlightsOnPage(@PathParam("orcId") Long orcId,
			@QueryParam("pageNumber") Integer pageNumber,
			@QueryParam("words") String words);

	/**
	 * The plain-text body is converted into a Long by the proxy.
	 */
	@GET
	@Path("/{orcId}/downloadSize")
	@Produces(MediaType.TEXT_PLAIN)
	Long getDownloadSize(@PathParam("orcId") Long orcId);
	
	@GET
	@Path("/voices")
	@Produces(MediaType.APPLICATION_JSON)
	Response getVoices();
	
	/**
	 * id and jsessionid both sit in the path, after the .json suffix here and after .mp3 for
	 * audio.
	 */
	@GET
	@Path("/timings/{id}.json/{jsessionid}")
	@Produces(MediaType.APPLICATION_JSON)
	Response getTimings(@PathParam("id") String id, @PathParam("jsessionid") String jsessionid);
	
	@GET
	@Path("/audio/{id}.mp3/{jsessionid}")
	@Produces("audio/mpeg")
	Response getAudio(@PathParam("id") String id, @PathParam("jsessionid") String jsessionid);
	
	// Kills a running text-to-speech audio generation
	@POST 
	@Path("/kill/{id}/{jsessionid}")
	Response killTts(@PathParam("id") String id, @PathParam("jsessionid") String jsessionid);
}
