package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * The Lexile codes and measures of a search's titles.
 */
public class VopacLimiterLexile implements Serializable {
	private static final long serialVersionUID = 1L;

	private VopacLimiterRange<String> codeRange = new VopacLimiterRange<String>(this);
	private VopacLimiterRange<Integer> measureRange = new VopacLimiterRange<Integer>(this);

	public void addCode(String code) {
		codeRange.add(code);
	}

	public void addMeasure(int measure) {
		measureRange.add(measure);
	}

	public VopacLimiterRange<String> getCodeRange() {
		return codeRange;
	}

	public VopacLimiterRange<Integer> getMeasureRange() {
		return measureRange;
	}
}
