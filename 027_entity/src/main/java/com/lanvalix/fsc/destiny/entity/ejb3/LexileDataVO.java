/*
 * Abstract value object for a Lexile record whose ID, code and integer level are supplied by
 * subclasses, along with initialize and merge, which take a LexileData, and copyThisVO for
 * duplicating the object.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class LexileDataVO implements EntityVO, Serializable
	{
	private static final long serialVersionUID = 1L;

	@Override
	public Serializable getPK()
		{
		// The entity key comes from the subclass's getLexileID, and a Long is already
		// Serializable, so no conversion is needed.
		return getLexileID();
		}

	public abstract void initialize(LexileData lexileData);

	public abstract void merge(LexileData lexileData);

	public abstract LexileDataVO copyThisVO();

	public abstract Long getLexileID();

	public abstract void setLexileID(Long id);

	public abstract String getLexileCode();

	public abstract void setLexileCode(String code);

	public abstract int getLexileLevel();

	public abstract void setLexileLevel(int level);
	}
