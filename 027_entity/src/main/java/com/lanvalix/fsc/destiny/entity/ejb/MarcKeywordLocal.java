package com.lanvalix.fsc.destiny.entity.ejb;

import javax.ejb.Local;

/**
  * Local interface for MarcKeyword.
  */
@Local()
public interface MarcKeywordLocal 
	extends MarcKeyword
{

}
