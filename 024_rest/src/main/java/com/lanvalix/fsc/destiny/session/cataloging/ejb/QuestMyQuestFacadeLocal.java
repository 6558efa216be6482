package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link QuestMyQuestFacadeBean}
 */
@Local
public interface QuestMyQuestFacadeLocal extends QuestMyQuestFacade
{}
