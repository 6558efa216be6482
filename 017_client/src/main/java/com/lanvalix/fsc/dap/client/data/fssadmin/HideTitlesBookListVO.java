package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The titles of a shelf that may be hidden, with their state.
 */
@XmlRootElement(name = "hideTitlesList")
public class HideTitlesBookListVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<HideTitlesBookVO> books = new ArrayList<HideTitlesBookVO>();

	@XmlElement(name = "hideTitles")
	public List<HideTitlesBookVO> getBooks()
	{
		return books;
	}

	public void setBooks(List<HideTitlesBookVO> books)
	{
		this.books = books;
	}
}
