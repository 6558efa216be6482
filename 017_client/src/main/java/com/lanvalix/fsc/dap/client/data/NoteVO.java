/*
 * Full record of one note, marshalled as a note element. It carries the note's page and position
 * on the page, its text, author, colour, sharing state, comments and tags, plus what BaseVO
 * supplies, such as the id. NoteSearchResultVO copies the id, page number, page label, label,
 * colorId, userId and user name fields out of it when built from a note. Every member is a plain
 * property with no checks, so values and collections stay exactly as callers set them.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(
		name = "note"
		)
public class NoteVO
		extends BaseVO
{
	private static final long serialVersionUID = 1L;

	protected Integer pageNumber;
	protected Integer type;
	protected String  label;
	protected String  content;
	protected String  selectedText;
	/**
	 * The word and character index pairs start as null explicitly, which is the same as the
	 * default; no setter checks that a start is at most its end.
	 */
	protected Integer startWordIndex = null;
	protected Integer endWordIndex = null;
	protected Integer startCharIndex = null;
	protected Integer endCharIndex = null;
	/**
	 * startIndex/endIndex and startOffset/endOffset are separate from the word and character pairs
	 * above; nothing here keeps the four pairs consistent with each other.
	 */
	protected Integer startIndex;
	protected Integer endIndex;
	protected Integer startOffset;
	protected Integer endOffset;
	/**
	 * The icon position is stored as floats with no range check.
	 */
	protected Float   iconX;
	protected Float   iconY;
	protected String  pageLabel;
	protected Long    ktsId;
	protected Long    userId;
	protected String	userFirstName;
	protected String	userLastName;
	/**
	 * publicFlag defaults to null while shared defaults to false, so an unset publicFlag is left
	 * out when marshalled, whereas shared is written as false.
	 */
	protected Boolean publicFlag;
	protected Long 	colorId;
	private ContentSource contentSource;
	private Boolean shared = false;
	/**
	 * This single group id is kept apart from the userGroupIDs set below; setting one does not
	 * update the other.
	 */
	private Long userGroupID;
	private UserVO owner;
	protected String clientId;
	/**
	 * The collections start empty, so the getters return a usable collection on a new note; each
	 * setter swaps in the caller's object, null included.
	 */
	private List<SharedNoteCommentVO> comments = new ArrayList<SharedNoteCommentVO>();
	private Set<UserVO> sharedUsers = new HashSet<UserVO>();
	/**
	 * sharedUserIDs and sharedUsers are filled independently; nothing here derives one from the
	 * other or from the shared flag.
	 */
	private Set<Long> sharedUserIDs= new HashSet<Long>();
	private Set<Long> userGroupIDs = new HashSet<Long>();
	private List<TagVO> tags = new ArrayList<TagVO>();


	@XmlElement(name="pageNumber")
	public Integer getPageNumber()
	{
		return pageNumber;
	}
	public void setPageNumber(Integer pageNumber)
	{
		this.pageNumber = pageNumber;
	}

	@XmlElement(name="label")
	public String getLabel()
	{
		return label;
	}
	public void setLabel(String label)
	{
		this.label = label;
	}

	@XmlElement(name="content")
	public String getContent()
	{
		return content;
	}
	public void setContent(String content)
	{
		this.content = content;
	}

	@XmlElement(name="selectedText")
	public String getSelectedText()
	{
		return selectedText;
	}
	public void setSelectedText(String selectedText)
	{
		this.selectedText = selectedText;
	}

	@XmlElement(name="startWordIndex")
	public Integer getStartWordIndex()
	{
		return startWordIndex;
	}
	public void setStartWordIndex(Integer startWordIndex)
	{
		this.startWordIndex = startWordIndex;
	}

	@XmlElement(name="endWordIndex")
	public Integer getEndWordIndex()
	{
		return endWordIndex;
	}
	public void setEndWordIndex(Integer endWordIndex)
	{
		this.endWordIndex = endWordIndex;
	}


	@XmlElement(name="startCharIndex")
	public Integer getStartCharIndex()
	{
		return startCharIndex;
	}
	public void setStartCharIndex(Integer startCharIndex)
	{
		this.startCharIndex = startCharIndex;
	}

	@XmlElement(name="endCharIndex")
	public Integer getEndCharIndex()
	{
		return endCharIndex;
	}
	public void setEndCharIndex(Integer endCharIndex)
	{
		this.endCharIndex = endCharIndex;
	}



	@XmlElement(name="startIndex")
	public Integer getStartIndex()
	{
		return startIndex;
	}
	public void setStartIndex(Integer startIndex)
	{
		this.startIndex = startIndex;
	}

	@XmlElement(name="endIndex")
	public Integer getEndIndex()
	{
		return endIndex;
	}
	public void setEndIndex(Integer endIndex)
	{
		this.endIndex = endIndex;
	}

	@XmlElement(name="startOffset")
	public Integer getStartOffset()
	{
		return startOffset;
	}
	public void setStartOffset(Integer startOffset)
	{
		this.startOffset = startOffset;
	}

	@XmlElement(name="endOffset")
	public Integer getEndOffset()
	{
		return endOffset;
	}
	public void setEndOffset(Integer endOffset)
	{
		this.endOffset = endOffset;
	}

	@XmlElement(name="iconX")
	public Float getIconX()
	{
		return iconX;
	}
	public void setIconX(Float iconX)
	{
		this.iconX = iconX;
	}

	@XmlElement(name="iconY")
	public Float getIconY()
	{
		return iconY;
	}
	public void setIconY(Float iconY)
	{
		this.iconY = iconY;
	}


	@XmlElement(name="pageLabel")
	public String getPageLabel()
	{
		return pageLabel;
	}
	public void setPageLabel(String pageLabel)
	{
		this.pageLabel = pageLabel;
	}


	@XmlElement(name="ktsId")
	public Long getKtsId()
	{
		return ktsId;
	}
	public void setKtsId(Long ktsId)
	{
		this.ktsId = ktsId;
	}

	/**
	 * userId and the user name fields become authorId, authorFirstName and authorLastName in a
	 * NoteSearchResultVO built from this note.
	 */
	@XmlElement(name="userId")
	public Long getUserId()
	{
		return userId;
	}
	public void setUserId(Long userId)
	{
		this.userId = userId;
	}

	@XmlElement(name="type")
	public Integer getType()
	{
		return type;
	}

	public void setType(Integer type)
	{
		this.type = type;
	}


	@XmlElement(name="publicFlag")
	public Boolean getPublicFlag()
	{
		return publicFlag;
	}

	public void setPublicFlag(Boolean publicFlag)
	{
		this.publicFlag = publicFlag;
	}

	/**
	 * @return the userFirstName
	 */
	@XmlElement(name="userFirstName")
	public String getUserFirstName()
	{
		return userFirstName;
	}

	/**
	 * @param userFirstName the userFirstName to set
	 */
	public void setUserFirstName(String userFirstName)
	{
		this.userFirstName = userFirstName;
	}

	/**
	 * @return the userLastName
	 */
	@XmlElement(name="userLastName")
	public String getUserLastName()
	{
		return userLastName;
	}

	/**
	 * @param userLastName the userLastName to set
	 */
	public void setUserLastName(String userLastName)
	{
		this.userLastName = userLastName;
	}

	/**
	 * colorId becomes highlightColorId in a NoteSearchResultVO built from this note.
	 */
	@XmlElement(name="colorId")
	public Long getColorId()
	{
		return colorId;
	}

	public void setColorId(Long colorId)
	{
		this.colorId = colorId;
	}

	/**
	 * @return the shared
	 */
	@XmlElement(name="shared")
	public Boolean getShared()
	{
		return shared;
	}

	/**
	 * @param shared the shared to set
	 */
	public void setShared(Boolean shared)
	{
		this.shared = shared;
	}

	/**
	 * @return the owner
	 */
	@XmlElement(name="owner")
	public UserVO getOwner()
	{
		return owner;
	}

	/**
	 * @param owner the owner to set
	 */
	public void setOwner(UserVO owner)
	{
		this.owner = owner;
	}

	/**
	 * @return the userGroupID
	 */
	@XmlElement
	public Long getUserGroupID()
	{
		return userGroupID;
	}

	/**
	 * @param userGroupID the userGroupID to set
	 */
	public void setUserGroupID(Long userGroupID)
	{
		this.userGroupID = userGroupID;
	}

	/**
	 * With no name given, the element takes the property name, here comments; the same holds for
	 * the other unnamed XmlElement getters below.
	 */
	@XmlElement
	public List<SharedNoteCommentVO> getComments()
	{
		return comments;
	}

	public void setComments(List<SharedNoteCommentVO> comments)
	{
		this.comments = comments;
	}

	@XmlElement
	public List<TagVO> getTags()
	{
		return tags;
	}

	public void setTags(List<TagVO> tags)
	{
		this.tags = tags;
	}

	/**
	 * @return the clientId
	 */
	@XmlElement
	public String getClientId()
	{
		return clientId;
	}

	/**
	 * @param clientId the clientId to set
	 */
	public void setClientId(String clientId)
	{
		this.clientId = clientId;
	}

	/**
	 * @return the sharedUsers
	 */
	@XmlElement
	public Set<UserVO> getSharedUsers()
	{
		return sharedUsers;
	}

	/**
	 * @param sharedUsers the sharedUsers to set
	 */
	public void setSharedUsers(HashSet<UserVO> sharedUsers)
	{
		// The setter takes a HashSet while the getter returns a Set, so a caller holding another
		// Set type must copy it into a HashSet first; setSharedUserIDs works the same way.
		this.sharedUsers = sharedUsers;
	}

	/**
	 * @return the sharedUserIDs
	 */
	@XmlElement
	public Set<Long> getSharedUserIDs()
	{
		return sharedUserIDs;
	}

	/**
	 * @param sharedUserIDs the sharedUserIDs to set
	 */
	public void setSharedUserIDs(HashSet<Long> sharedUserIDs)
	{
		this.sharedUserIDs = sharedUserIDs;
	}

	/**
	 * Unlike the properties above, this getter and getContentSource carry no XmlElement
	 * annotation.
	 */
	public Set<Long> getUserGroupIDs()
	{
		return userGroupIDs;
	}

	public void setUserGroupIDs(Set<Long> groupIDs)
	{
		this.userGroupIDs = groupIDs;
	}
	
	public ContentSource getContentSource()
	{
		return contentSource;
	}
	
	public void setContentSource(ContentSource contentSource)
	{
		this.contentSource = contentSource;
	}
}
