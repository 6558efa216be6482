package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link CopyAEDBean}
 */
@Local
public interface CopyAEDLocal extends CopyAED
{}
