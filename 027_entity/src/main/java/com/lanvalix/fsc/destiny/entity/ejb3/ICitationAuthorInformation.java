package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Minimal interface to get access to 0-3 authors for citations
 * 
 */

public interface ICitationAuthorInformation {
	
	// Get the first author's last name
	public String getAuthor1LastName();

	// Get the first author's first name
	public String getAuthor1FirstName();

	// Get the first author's middle initial
	public String getAuthor1MiddleInitial();

	// Get the second author's last name
	public String getAuthor2LastName();

	// Get the second author's first name
	public String getAuthor2FirstName();

	// Get the second author's middle initial
	public String getAuthor2MiddleInitial();

	// Get the third author's last name
	public String getAuthor3LastName();

	// Get the third author's first name
	public String getAuthor3FirstName();

	// Get the third author's middle initial
	public String getAuthor3MiddleInitial();
}
