package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * The one-search databases a site may search.
 */
public class VopacOneSearchDatabaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
