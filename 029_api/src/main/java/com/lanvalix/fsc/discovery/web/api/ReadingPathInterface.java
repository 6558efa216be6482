/*
 * Declares the reading-path web contract: saving and listing paths, reading and setting a path's
 * books, listing its students, completing, reopening and deleting a path, finding students, and
 * marking one book as started, finished or restarted. Paths are addressed by a Long readingPathID
 * in the URL and books by ktsID. Several methods share a URI and are told apart only by HTTP verb.
 */
package com.lanvalix.fsc.discovery.web.api;

import com.lanvalix.fsc.dap.client.data.ReadingPathStudentVO;
import com.lanvalix.fsc.dap.client.data.ReadingPathVO;
import com.lanvalix.fsc.destiny.session.backoffice.data.StudentSearchResultVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.discovery.web.api.data.ReadingPathMinimizedVO;
import com.lanvalix.fsc.discovery.web.api.data.SearchResult;
import com.lanvalix.fsc.ws.client.ClientPath;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("readingpath")
public interface ReadingPathInterface {

	static final String CONFIGURATION_SCOPE = "discovery.shelf";

	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	ReadingPathVO saveReadingPath(ReadingPathVO readingPath) throws BaseException;

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	List<ReadingPathMinimizedVO> getReadingPaths() throws BaseException, DiscoveryAPIException;
	
	/**
	 * Reads use /books/{readingPathID}, but setReadingPathBooks posts to /books with no ID in the
	 * URL, so a write names its path only through the ReadingPathMinimizedVO body.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	@Path("/books/{readingPathID}")
	public SearchResult getReadingPathBooks(@PathParam("readingPathID") Long readingPathID) 
			throws BaseException, DiscoveryAPIException;
	
	/**
	 * GET /users/{readingPathID} sits beside GET /users used by findStudents, and the extra path
	 * segment is what selects this method.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	@Path("/users/{readingPathID}")
	public List<ReadingPathStudentVO> getReadingPathStudents(@PathParam("readingPathID") Long readingPathID)
			throws BaseException, DiscoveryAPIException;

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/books")
	public void setReadingPathBooks(ReadingPathMinimizedVO readingPath);

	@POST
	@Path("/complete/{readingPathID}")
	public boolean completeReadingPath(@PathParam("readingPathID") Long readingPathID) throws BaseException;

	@POST
	@Path("/reopen/{readingPathID}")
	public boolean reopenReadingPath(@PathParam("readingPathID") Long readingPathID) throws BaseException;
	
	@GET
	@Path("/users")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public List<StudentSearchResultVO> findStudents(@QueryParam("q") String query) throws BaseException;


	/**
	 * These three book-status POSTs differ only in the final path word (finish, start or restart),
	 * and each takes the book's ktsID rather than a readingPathID.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/book/status/finish/{ktsID}")
	public boolean setReadingPathBookStatusFinish(@PathParam("ktsID") Long ktsID) throws BaseException;

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/book/status/start/{ktsID}")
	public boolean setReadingPathBookStatusStart(@PathParam("ktsID") Long ktsID) throws BaseException;

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/book/status/restart/{ktsID}")
	public boolean setReadingPathBookStatusRestart(@PathParam("ktsID") Long ktsID) throws BaseException;

	/**
	 * DELETE on /{readingPathID} declares no exception, so failures cannot reach the caller as a
	 * declared BaseException.
	 */
	@DELETE
	@Path("/{readingPathID}")
	public void deleteReadingPath(@PathParam("readingPathID") Long readingPathID);
}
