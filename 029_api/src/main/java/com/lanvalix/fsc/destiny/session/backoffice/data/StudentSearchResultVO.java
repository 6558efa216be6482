package com.lanvalix.fsc.destiny.session.backoffice.data;

import java.io.Serializable;

/**
 * One student that a search of a site's students found.
 */
public class StudentSearchResultVO implements Serializable {
	private static final long serialVersionUID = 1L;
}
