/*
 * Collects availability entries for a shelf, plus error messages and an id, under a shelf root
 * element. Both lists start empty, so addTitle and findTitle work on a new object, while setTitles
 * and setMessages replace the list reference itself.
 */
package com.lanvalix.fsc.shelfapi.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement (name = "shelf")
public class ShelfAvailabilityVO implements Serializable 
{
	private static final long serialVersionUID = 1L;
	List<ShelfAvailabilityTitleVO> titles = new ArrayList<ShelfAvailabilityTitleVO>();
	List<String> messages = new ArrayList<String>();
	private Long id = null;
	
	public void addTitle(ShelfAvailabilityTitleVO pTitle)
	{
		titles.add(pTitle);
	}

	// Linear scan returning the first title whose ktsid equals the argument, or null when the
	// argument is null, the list is empty or nothing matches; any later duplicates are never
	// returned.
	public ShelfAvailabilityTitleVO findTitle (Long pKtsID)
	{
		ShelfAvailabilityTitleVO result = null;
		if (pKtsID != null)
		{
			Iterator iterator = titles.iterator();
			while (iterator.hasNext())
			{
				ShelfAvailabilityTitleVO title = (ShelfAvailabilityTitleVO) iterator.next();
				if (pKtsID.equals(title.getKtsID()))
				{
					result = title;
					break;
				}
			}
		}
		return result;
	}
	@XmlElement (name = "title")
	public List<ShelfAvailabilityTitleVO> getTitles() {
		return titles;
	}
	
	public void setTitles(List<ShelfAvailabilityTitleVO> pTitles) {
		titles = pTitles;
	}
	// Messages are written as error elements, not messages.
	@XmlElement (name = "error")
	public List<String> getMessages() {
		return messages;
	}

	public void setMessages(List<String> pMessages) {
		messages = pMessages;
	}

	@XmlElement (name = "id")
	public Long getId() {
		return id;
	}

	public void setId(Long pId) {
		id = pId;
	}
	

}
