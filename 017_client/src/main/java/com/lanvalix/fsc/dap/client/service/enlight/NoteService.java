/*
 * Declares the HTTP contract rooted at /enlight/note for notes and highlights, notebook syncing,
 * shared notes, share options and tags. Most writes take HTML form fields, and a few take a whole
 * NoteVO or NoteActionCollectionVO body in XML or JSON. Reads take query or path parameters.
 * Responses are JSON value objects, mostly gzip-compressed through RESTEasy's GZIP annotation.
 * Several methods share a URI and are told apart only by HTTP verb or by the digits-only id
 * pattern, so changing a path or verb can send requests to a different method.
 */
package com.lanvalix.fsc.dap.client.service.enlight;

import com.lanvalix.fsc.dap.client.data.DictionaryResultVO;
import com.lanvalix.fsc.dap.client.data.NoteActionCollectionVO;
import com.lanvalix.fsc.dap.client.data.NoteCollectionVO;
import com.lanvalix.fsc.dap.client.data.NoteSearchResultCollectionVO;
import com.lanvalix.fsc.dap.client.data.NoteVO;
import com.lanvalix.fsc.dap.client.data.NotebookDataVO;
import com.lanvalix.fsc.dap.client.data.SharedNoteCollectionVO;
import com.lanvalix.fsc.dap.client.data.SharedNoteCommentVO;
import com.lanvalix.fsc.dap.client.data.SharedNoteUserGroupShareOptionsVO;
import com.lanvalix.fsc.dap.client.data.SharedNoteVO;
import com.lanvalix.fsc.dap.client.data.TagCollectionVO;
import com.lanvalix.fsc.dap.client.data.TagVO;
import com.lanvalix.fsc.dap.client.data.UserGroupVO;
import com.lanvalix.fsc.dap.client.data.UserGroupsVO;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

@Path("/enlight/note")
public interface NoteService
{
	/**
	 * Bound to the resource root with POST, while GET on the same root goes to find, so only the
	 * verb picks between them. startIndex and startOffset bind as Integer, so an absent field
	 * arrives as null rather than zero; every other field is a String that is null when missing.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public NoteVO createNote(@FormParam("content") String content, @FormParam("ktsId") String ktsId, @FormParam("label") String label, @FormParam("pageNumber") String pageNumber, @FormParam("pageLabel") String pageLabel, @FormParam("publicFlag") String publicFlag, @FormParam("type") String type, @FormParam("startIndex") Integer startIndex, @FormParam("startOffset") Integer startOffset);

	@GET
	@Path("/notebook")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP	
	public NotebookDataVO getNotebook();

	/**
	 * Overload of the bare /notebook route with a trailing segment bound to Long; a non-numeric
	 * segment fails conversion, and JAX-RS answers 404 before the method runs.
	 */
	@GET
	@Path("/notebook/{ktsid}")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public NotebookDataVO getNotebook(@PathParam("ktsid") Long bookId);

	/**
	 * Each input is a single raw query string even where the name is plural, so how several ids or
	 * timestamps are packed into one value is fixed by the implementation, and callers must match
	 * it.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	@Path("/notebookUpdatesSinceTime")
	public NotebookDataVO getNotebookUpdatesSinceTime(@QueryParam("ktsIds") String ktsIds, @QueryParam("lastSynchedTimestamps") String lastSynchedTimestamps, @QueryParam("allUnsharedNoteIds") String allUnsharedNoteIds, @QueryParam("allSharedNoteIds") String allSharedNoteIds);
	
	/**
	 * The \d+ pattern matches only all-digit ids, so literal paths under the same root such as
	 * /delete, /search or /all are never read as an id. It shares this URI with getNote and is
	 * selected by POST.
	 */
	@POST	
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	@Path("/{id: \\d+}")
	public NoteVO updateNote(@PathParam("id") Long id, @FormParam("content") String updateContent, @FormParam("label") String label, @FormParam("publicFlag") String updatePublicFlag);

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public NoteVO find(@QueryParam("ktsId") String ktsId, @QueryParam("pageNumber") Integer pageNumber);

	@GET
	@Path("/{id: \\d+}")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP	
	NoteVO getNote(@PathParam("id") Long noteID);

	/**
	 * Deletion is a POST carrying the id as a form field, not a DELETE on /{id}; returning
	 * Response leaves status and body to the implementation.
	 */
	@POST
	@Path("/delete")
	public Response deleteNote(@FormParam("id") Long id);

	/**
	 * publicFlag binds to Boolean: absent gives null, and Boolean.valueOf reads any text other
	 * than true (ignoring case) as false, so publicFlag=yes searches as false.
	 */
	@GET
	@Path("/search")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public NoteSearchResultCollectionVO search(@QueryParam("ktsId") String ktsId, @QueryParam("text") String text, @QueryParam("publicFlag") Boolean isSharedSearch);

	@GET
	@Path("/find")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP	
	NoteCollectionVO findByBook(@QueryParam("ktsId") String ktsId);	

	/**
	 * Unlike createNote, every position field here, startIndex and startOffset included, is a
	 * String, so number parsing and range checks fall to the implementation.
	 */
	@POST
	@Path("/addHighlight")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public NoteVO addHighlight(@FormParam("ktsId") String ktsId, @FormParam("pageNumber") String pageNumber, @FormParam("pageLabel") String pageLabel, @FormParam("startIndex") String startIndex, @FormParam("endIndex") String endIndex, @FormParam("startOffset") String startOffset, @FormParam("endOffset") String endOffset, @FormParam("colorId") String colorId);

	/**
	 * This id has no digit pattern and binds to String, so any single segment matches, and the
	 * literal suffix keeps it apart from the numeric /{id} routes.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP	
	@Path("/{id}/addNoteToHighlight")
	public NoteVO addNoteToHighlight(@PathParam("id") String id, @FormParam("content") String content, @FormParam("label") String label, @FormParam("publicFlag") String publicFlag);

	@POST
	@Path("/{id}/removeNoteFromHighlight")
	public Response removeNoteFromHighlight(@PathParam("id") String id);

	@GET
	@Path("/all")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP	
	NoteCollectionVO findNotesAndHighlights();	
	
	/**
	 * The shared-note routes use the form or query name ktsID with a capital D, unlike ktsId
	 * elsewhere; parameter names are case-sensitive, so a client must use this exact spelling.
	 */
	@POST
	@Path("/shared/note/add")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public SharedNoteVO addSharedNoteForTitle(@FormParam("ktsID") Long ktsID);	
	
	/**
	 * Returns void, so a successful call yields 204 No Content with no body.
	 */
	@POST
	@Path("/shared/note/delete")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public void deleteSharedNoteForTitle(@FormParam("ktsID") Long ktsID);	

	@GET
	@Path("/shared/usergroup")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP	
	UserGroupVO getSharedNoteUserGroup(@QueryParam("ktsID") Long ktsID);
	
	@POST
	@Path("/shared/user/add")
	public void addSharedNoteUserToGroup(@FormParam("ktsID") Long ktsID, @FormParam("userGuid") String userGuid, @FormParam("lastName") String lastName, @FormParam("firstName") String firstName);	

	@POST
	@Path("/shared/user/remove")
	public void removeSharedNoteUserFromGroup(@FormParam("ktsID") Long ktsID, @FormParam("userGuid") String userGuid);	
		
	/**
	 * The form field noteID binds to the parameter sharedNoteID; renaming the Java parameter is
	 * harmless, but the field name must stay noteID.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/shared/comment/add")
	@GZIP
	public SharedNoteCommentVO addSharedNoteComment(@FormParam("noteID") Long sharedNoteID, @FormParam("recipientGuid") String recipientGuid, @FormParam("comment") String comment);

	@GET
	@Path("/shared/comments")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP	
	SharedNoteCollectionVO getSharedNoteComments();	
	
	/**
	 * Overloaded like getNotebook: the bare path and the path with a Long segment map to separate
	 * methods.
	 */
	@GET
	@Path("/shared/comments/{ktsID}")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP	
	SharedNoteCollectionVO getSharedNoteComments(@PathParam("ktsID") Long ktsId);

	/**
	 * Every position and the selected text arrive as raw query strings, with no parsing or checks
	 * at this layer.
	 */
	@GET
	@Path("/lookupDefinition")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public DictionaryResultVO lookupDefinition(@QueryParam("ktsId") String ktsId, @QueryParam("pageNumber") String pageNumber, @QueryParam("startIndex") String startIndex, @QueryParam("endIndex") String endIndex, @QueryParam("startOffset") String startOffset, @QueryParam("endOffset") String endOffset, @QueryParam("selectedText") String selectedText);

	/**
	 * Takes a whole batch of note actions as one XML or JSON body and answers with a note
	 * collection.
	 */
	@POST
	@Path("/uploadNoteData")
	@Consumes({MediaType.TEXT_XML, MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})		
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public NoteCollectionVO uploadNoteData(NoteActionCollectionVO desktopNoteActionCollectionVO);

	/**
	 * The /sharednote/{ktsId}/usergroup routes sit apart from the /shared/... routes above.
	 * unassigned is a primitive boolean with no default, so leaving it out binds false.
	 */
	@GET
	@Path("/sharednote/{ktsId}/usergroup")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public UserGroupsVO getSharedNoteUserGroups(@PathParam("ktsId") Long ktsId, @QueryParam("unassigned") boolean unassigned);

	/**
	 * POST and DELETE on the same base path add and remove a group; here the group id comes from
	 * the form body, while removal takes it as a further path segment.
	 */
	@POST
	@Path("/sharednote/{ktsId}/usergroup")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public void addUserGroupToSharedNote(@PathParam("ktsId") Long ktsId, @FormParam("userGroupId") Long userGroupId);

	@DELETE
	@Path("/sharednote/{ktsId}/usergroup/{usergroupId}")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public void deleteUserGroupFromSharedNote(@PathParam("ktsId") Long ktsId, @PathParam("usergroupId") Long userGroupId);

	@GET
	@Path("/sharednote/{ktsid}/usergroup/{userGroupId}/shareoptions")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public SharedNoteUserGroupShareOptionsVO getShareOptions(@PathParam("ktsid") Long bookId, @PathParam("userGroupId") Long userGroupId);

	/**
	 * Expects a url-encoded body on PUT. Repeated tagId fields collect into the array, for example
	 * two tagId fields give two elements. Each of the four flags defaults to true when absent, so
	 * a caller that omits one turns that sharing on, not off.
	 */
	@PUT
	@Path("/sharednote/{ktsid}/usergroup/{userGroupId}/shareoptions")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public void saveShareOptions(@PathParam("ktsid") Long bookId, @PathParam("userGroupId") Long userGroupId, @FormParam("tagId") Long[] tagIds, @DefaultValue("true") @FormParam("sharePageNotes") boolean sharePageNotes, @DefaultValue("true") @FormParam("shareHighlights") boolean shareHighlights, @DefaultValue("true") @FormParam("showTagsWithSharedContent") boolean showTagsWithSharedContent, @DefaultValue("true") @FormParam("shareContentWithoutTags") boolean shareContentWithoutTags);

	/**
	 * Names only the book, with no group segment, unlike deleteUserGroupFromSharedNote, which
	 * targets one group.
	 */
	@DELETE
	@Path("/sharednote/{ktsid}/usergroup")
	public void deleteShareOptions(@PathParam("ktsid") Long bookId);

	/**
	 * colors has no default, so omitting it binds false.
	 */
	@GET
    @Path("/tag")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
	public TagCollectionVO getTags(@QueryParam("colors") boolean includeColors);

	@PUT
	@Path("/tag/{tagid}")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	public TagVO updateTag(@PathParam("tagid") Long tagId, @FormParam("name") String tagName);

	// Variants taking the note as a request body instead of form parameters
	@POST
	@Path("/json/createnote")		
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes({MediaType.TEXT_XML, MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	public NoteVO createJsonNote(NoteVO note);

	/**
	 * No id travels in the path, so the note to update can only be identified from the NoteVO
	 * body.
	 */
	@PUT
	@Path("/json/updatenote")		
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes({MediaType.TEXT_XML, MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP		
	public NoteVO updateJsonNote(NoteVO note);

	/**
	 * Body counterpart of addNoteToHighlight: the id stays in the path, and the note fields come
	 * from a NoteVO in XML or JSON instead of form fields.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes({MediaType.TEXT_XML, MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP	
	@Path("/{id}/addJsonNoteToHighlight")
	public NoteVO addJsonNoteToHighlight(@PathParam("id") String id, NoteVO note);

}
