package com.lanvalix.fsc.evault.client.service;

import com.lanvalix.fsc.evault.client.data.ContentConversionVO;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

/**
 * This is the ORC + more creation service. It will allow client programs to get
 * the next PDF or EPUB to be converted along with meta information needed to do
 * the conversion. The status will also be updated, both while the conversion is
 * happening and at the end of it.
 */
@Path("/conversion")
public interface ContentConversionService {
	/**
	 * Gets the next item in the conversion queue to be processed
	 * 
	 * @param bookId
	 *            If supplied, only get the next for this particular book
	 * @param type
	 *            The conversion type.
	 * @param converterVersion
	 *            The version of the converter software.
	 * @return null if there is no work to do
	 */
	@GET
	@Produces(MediaType.APPLICATION_XML)
	@GZIP
	public ContentConversionVO getNext(@QueryParam("bookId") Long bookId,
			@QueryParam("type") Type type, @QueryParam("converterVersion") String converterVersion);

	/**
	 * The fields are sent as one form-encoded POST, and status goes by its enum constant name.
	 * conversionId is expected to come from a VO returned by getNext. The returned Response should
	 * be read or released by the caller.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	Response updateStatus(@FormParam("conversionId") Long conversionId,
			@FormParam("status") Status status, @FormParam("orcId") Long orcId,
			@FormParam("errorMessage") String errorMessage);

	/**
	 * Constants travel as query values by name. Renaming one changes the wire value, so deprecated
	 * constants stay to keep existing names parseable.
	 */
	public enum Type {
		/**
		 * An ORC will be created if there does not exist one and the PDF will be
		 * converted.
		 * <p>
		 * The content type will be passed in the VO.
		 */
		PDF_TO_ORC,

		/**
		 * Deprecated, but kept so that its name still converts on both ends.
		 */
		@Deprecated
		SVG_ONLY,

		@Deprecated
		OTF_ONLY,

		@Deprecated
		EPUB_TO_PDF,

		@Deprecated
		CHARACTERS_ONLY,

		@Deprecated
		BOOKINFO_ONLY,

		@Deprecated
		REFLOW_ONLY,
		
		/**
		 * An ORC will be created if there does not exist one and the EPUB will be
		 * converted.
		 */
		EPUB_TO_ORC,
		
		/**
		 * Generates a PDF from the encrypted EPUB
		 */
		UNENCRYPTED_CONTENT_PDF,
		
		/**
		 * Generates an EPUB (much like the content returned from the portal)
		 */
		UNENCRYPTED_CONTENT_EPUB

	}

	/**
	 * Sent as the status form field by name, so renaming a constant changes what the server
	 * receives.
	 */
	public enum Status {
		PROCESSING, PROCESSED, ERROR, CANCELLED
	}
}
