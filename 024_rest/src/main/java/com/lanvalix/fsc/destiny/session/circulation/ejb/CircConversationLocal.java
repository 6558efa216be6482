package com.lanvalix.fsc.destiny.session.circulation.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link CircConversationBean}
 */
@Local
public interface CircConversationLocal extends CircConversation
{}
