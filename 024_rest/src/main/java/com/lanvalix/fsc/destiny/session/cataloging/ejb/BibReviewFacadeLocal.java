package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link BibReviewFacadeBean}
 */
@Local
public interface BibReviewFacadeLocal extends BibReviewFacade
{}
