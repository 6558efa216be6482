package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The titles that may be pushed to the shelves of a district.
 */
@XmlRootElement(name = "pushTitlesList")
public class PushTitlesBookListVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<PushTitlesBookVO> books = new ArrayList<PushTitlesBookVO>();

	@XmlElement(name = "pushTitles")
	public List<PushTitlesBookVO> getBooks()
	{
		return books;
	}

	public void setBooks(List<PushTitlesBookVO> books)
	{
		this.books = books;
	}
}
