package com.lanvalix.fsc.destiny.session.analytics.ssm.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link LogiMetadataSessionBean}
 */
@Local
public interface LogiMetadataSessionLocal extends LogiMetadataSession
{}
