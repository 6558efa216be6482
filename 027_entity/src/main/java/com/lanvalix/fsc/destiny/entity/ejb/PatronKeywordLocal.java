package com.lanvalix.fsc.destiny.entity.ejb;

import javax.ejb.Local;

/**
 * Local interface for session bean to perform keywording of patron records.
 */
@Local
public interface PatronKeywordLocal extends PatronKeyword
{
}
