/*
 * One note hit from a search, marshalled as a searchResult element with the note's page, labels,
 * author, matched text fragment, match count, note type, colour and highlight ranges. It is filled
 * either from a whole NoteVO, which is also kept and written as a nested note element, or from
 * loose values through the field-by-field constructors. compareTo orders hits by page number
 * ascending and then by instance count descending. Sorting a list of hits therefore puts the
 * earliest page first and, within a page, the most frequent match first.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.evault.client.data.SearchResultHighlightVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.builder.CompareToBuilder;

@StripInvalidXml
@XmlRootElement(
		name = "searchResult"
		)
public class NoteSearchResultVO
			implements Comparable<NoteSearchResultVO>,Serializable
{
	private static final long serialVersionUID = 1L;

	private Long noteId;
	private Integer pageNumber;
	private String pageLabel;
	private String label;

	private String contentFragment;
	private Integer instanceCount;
	private Integer noteType;
	/**
	 * Protected, unlike the neighbouring fields; the NoteVO constructor fills it from the note's
	 * colorId.
	 */
	protected Long highlightColorId;

	private Long authorId;
	private String authorName;
	private String authorFirstName;
	private String authorLastName;

	/**
	 * Both highlight lists start empty, and no constructor touches them; they change only through
	 * their setters or through the lists the getters return.
	 */
	private List<SearchResultHighlightVO> contentHighlights = new ArrayList<SearchResultHighlightVO>();
	private List<SearchResultHighlightVO> titleHighlights = new ArrayList<SearchResultHighlightVO>();
	
	/**
	 * Set only by the NoteVO constructor or setNoteVO; the loose-value constructors leave it null,
	 * and toString does not print it.
	 */
	private NoteVO noteVO;
	
	public NoteSearchResultVO()
	{
		super();
	}
	
	/**
	 * noteVO must not be null, because it is read at once for its id and other fields. noteType
	 * and authorName are not copied and stay null, and the note's userId becomes authorId.
	 */
	public NoteSearchResultVO( NoteVO noteVO, String textFragment, Integer instances )
	{
		this.noteVO = noteVO;
		this.noteId = noteVO.getId();
		this.pageNumber = noteVO.getPageNumber();
		this.pageLabel = noteVO.getPageLabel();
		this.label = noteVO.getLabel();
		this.highlightColorId = noteVO.getColorId();
		authorId = noteVO.getUserId();
		this.authorFirstName = noteVO.getUserFirstName();
		this.authorLastName = noteVO.getUserLastName();
		this.contentFragment = textFragment;
		this.instanceCount = instances;
	}

	/**
	 * @param noteId
	 * @param pageNumber
	 * @param textFragment
	 */
	public NoteSearchResultVO(Long noteId, Integer pageNumber, String textFragment, String pageLabel, String label, String authorFirstName, String authorLastName, Integer noteType, Long highlightColorId)
	{
		// Leaves instanceCount, authorId, authorName and noteVO null. A null instanceCount matters
		// in compareTo, where such a hit sorts after counted hits on the same page.
		this.noteId = noteId;
		this.pageNumber = pageNumber;
		this.contentFragment = textFragment;
		this.pageLabel = pageLabel;
		this.label = label;
		this.authorFirstName = authorFirstName;
		this.authorLastName = authorLastName;
		this.noteType = noteType;
		this.highlightColorId = highlightColorId;
	}

	/**
	 * @param noteId
	 * @param pageNumber
	 * @param textFragment
	 */
	public NoteSearchResultVO(Long noteId, Integer pageNumber, String textFragment, int instances, String pageLabel, String label, String authorFirstName, String authorLastName, Integer noteType, Long highlightColorId)
	{
		this.noteId = noteId;
		this.pageNumber = pageNumber;
		this.contentFragment = textFragment;
		// The count arrives as a primitive int, so this constructor always sets a non-null
		// instanceCount, unlike the nine-argument form.
		this.instanceCount = new Integer(instances);
		this.pageLabel = pageLabel;
		this.label = label;
		this.authorFirstName = authorFirstName;
		this.authorLastName = authorLastName;
		this.noteType = noteType;
		this.highlightColorId = highlightColorId;
	}


	public NoteSearchResultVO(Long noteId, Integer pageNumber, String textFragment, long authorId, String authorName, String pageLabel, String label, String authorFirstName, String authorLastName, Integer noteType, Long highlightColorId)
	{
		this.noteId = noteId;
		this.pageNumber = pageNumber;
		this.contentFragment = textFragment;
		// authorId arrives as a primitive long, so it is always non-null here, while instanceCount
		// stays null.
		this.authorId = new Long(authorId);
		this.authorName = authorName;
		this.pageLabel = pageLabel;
		this.label = label;
		this.authorFirstName = authorFirstName;
		this.authorLastName = authorLastName;
		this.noteType = noteType;
		this.highlightColorId = highlightColorId;
	}
	/**
	 * @param noteId
	 * @param pageNumber
	 * @param textFragment
	 */
	public NoteSearchResultVO(Long noteId, Integer pageNumber, String textFragment, int instances, long authorId, String authorName, String pageLabel, String label, String authorFirstName, String authorLastName, Integer noteType, Long highlightColorId)
	{
		// Fullest loose-value form: it sets every field except noteVO and the two highlight lists.
		this.noteId = noteId;
		this.pageNumber = pageNumber;
		this.contentFragment = textFragment;
		this.instanceCount = new Integer(instances);
		this.authorId = new Long(authorId);
		this.authorName = authorName;
		this.pageLabel = pageLabel;
		this.label = label;
		this.authorFirstName = authorFirstName;
		this.authorLastName = authorLastName;
		this.noteType = noteType;
		this.highlightColorId = highlightColorId;
	}

	/**
	 * @return the noteId
	 */
	@XmlElement(name="noteId")
	public Long getNoteId()
	{
		return noteId;
	}
	/**
	 * @param noteId the noteId to set
	 */
	public void setNoteId(Long noteId)
	{
		this.noteId = noteId;
	}
	/**
	 * @return the pageNumber
	 */
	@XmlElement(name="pageNumber")
	public Integer getPageNumber()
	{
		return pageNumber;
	}
	/**
	 * @param pageNumber the pageNumber to set
	 */
	public void setPageNumber(Integer pageNumber)
	{
		this.pageNumber = pageNumber;
	}
	/**
	 * @return the textFragment
	 */
	@XmlElement(name="contentFragment")
	public String getContentFragment()
	{
		return contentFragment;
	}
	/**
	 * @param textFragment the textFragment to set
	 */
	public void setContentFragment(String textFragment)
	{
		this.contentFragment = textFragment;
	}
	/**
	 * @return the contentHighlights
	 */
	@XmlElement(name="contentHighlight")
	public List<SearchResultHighlightVO> getContentHighlights()
	{
		return contentHighlights;
	}
	/**
	 * @param highlights the contentHighlights to set
	 */
	public void setContentHighlights(List<SearchResultHighlightVO> highlights)
	{
		this.contentHighlights = highlights;
	}
	
	/**
	 * @return the titleHighlights
	 */
	@XmlElement(name="titleHighlight")
	public List<SearchResultHighlightVO> getTitleHighlights()
	{
		return titleHighlights;
	}
	/**
	 * @param titleHighlights the titleHighlights to set
	 */
	public void setTitleHighlights(List<SearchResultHighlightVO> titleHighlights)
	{
		this.titleHighlights = titleHighlights;
	}
	
	/**
	 * @return the instanceCount
	 */
	@XmlElement(name="instanceCount")
	public Integer getInstanceCount()
	{
		return instanceCount;
	}

	/**
	 * @param instanceCount the instanceCount to set
	 */
	public void setInstanceCount(Integer instanceCount)
	{
		this.instanceCount = instanceCount;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(NoteSearchResultVO that)
	{
		// CompareToBuilder stops at the first non-zero comparison and treats null as less than any
		// value.
		CompareToBuilder builder = new CompareToBuilder();
		// Page comes first, ascending: a hit on page 2 sorts before one on page 4 whatever their
		// counts, and a null page sorts before any numbered page.
		builder.append(this.pageNumber, that.pageNumber);
		// The arguments are swapped to sort by count descending: on the same page, counts 5 and 2
		// put the 5 first. Because of the swap, a null count sorts after any number.
		builder.append(that.instanceCount, this.instanceCount);
		// Returns 0 when page and count both match, even if noteIds differ, so such ties keep
		// whatever order a stable sort leaves them in.
		return builder.toComparison();
	}

	/**
	 * @return the authorId
	 */
	@XmlElement(name="authorId")
	public Long getAuthorId()
	{
		return authorId;
	}

	/**
	 * @param authorId the authorId to set
	 */
	public void setAuthorId(Long authorId)
	{
		this.authorId = authorId;
	}

	/**
	 * @return the authorName
	 */
	@XmlElement(name="authorName")
	public String getAuthorName()
	{
		return authorName;
	}

	/**
	 * @param authorName the authorName to set
	 */
	public void setAuthorName(String authorName)
	{
		this.authorName = authorName;
	}

	/**
	 * @return the pageLabel
	 */
	@XmlElement(name="pageLabel")
	public String getPageLabel()
	{
		return pageLabel;
	}

	/**
	 * @param pageLabel the pageLabel to set
	 */
	public void setPageLabel(String pageLabel)
	{
		this.pageLabel = pageLabel;
	}

	/**
	 * @return the label
	 */
	@XmlElement(name="label")
	public String getLabel()
	{
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * @return the authorFirstName
	 */
	@XmlElement(name="authorFirstName")
	public String getAuthorFirstName()
	{
		return authorFirstName;
	}

	/**
	 * @param authorFirstName the authorFirstName to set
	 */
	public void setAuthorFirstName(String authorFirstName)
	{
		this.authorFirstName = authorFirstName;
	}

	/**
	 * @return the authorLastName
	 */
	@XmlElement(name="authorLastName")
	public String getAuthorLastName()
	{
		return authorLastName;
	}

	/**
	 * @param authorLastName the authorLastName to set
	 */
	public void setAuthorLastName(String authorLastName)
	{
		this.authorLastName = authorLastName;
	}
	
	@XmlElement(name="noteType")
	public Integer getNoteType()
	{
		return noteType;
	}
	
	public void setNoteType(Integer noteType)
	{
		this.noteType = noteType;
	}

	/**
	 * @return the highlightColorId
	 */
	@XmlElement(name="highlightColorId")
	public Long getHighlightColorId()
	{
		return highlightColorId;
	}

	/**
	 * @param highlightColorId the highlightColorId to set
	 */
	public void setHighlightColorId(Long highlightColorId)
	{
		this.highlightColorId = highlightColorId;
	}

	/**
	 * @return the noteVO
	 */
	@XmlElement(name="note")
	public NoteVO getNoteVO()
	{
		return noteVO;
	}

	/**
	 * @param noteVO the noteVO to set
	 */
	public void setNoteVO(NoteVO noteVO)
	{
		this.noteVO = noteVO;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		// Prints every field except noteVO; the highlight lists appear through their own toString.
		builder.append("NoteSearchResultVO [noteId=").append(noteId).append(", pageNumber=").append(pageNumber).append(", pageLabel=").append(pageLabel).append(", label=").append(label)
				.append(", contentFragment=").append(contentFragment).append(", instanceCount=").append(instanceCount).append(", noteType=").append(noteType).append(", highlightColorId=")
				.append(highlightColorId).append(", authorId=").append(authorId).append(", authorName=").append(authorName).append(", authorFirstName=").append(authorFirstName)
				.append(", authorLastName=").append(authorLastName).append(", contentHighlights=").append(contentHighlights).append(", titleHighlights=").append(titleHighlights).append("]");
		return builder.toString();
	}
}
