package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * Where a patron stands with reviewing a title.
 */
public class BibReviewPatronStatus implements Serializable {
	private static final long serialVersionUID = 1L;
}
