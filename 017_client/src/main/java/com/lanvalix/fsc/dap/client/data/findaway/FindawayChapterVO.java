/*
 * Describes one audiobook chapter by its duration, part number and chapter number, all nullable
 * Longs. Equality and hashing use all three values together. The class offers two text forms:
 * toString produces JSON-like text that always lists every field, and gimmeString lists only the
 * non-null fields. FindawayAudiobookDetailVO calls gimmeString for each chapter when it dumps its
 * own contents.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;

public class FindawayChapterVO implements Serializable {

	private static final long serialVersionUID = 1L;

	Long duration;
	Long part_number;
	Long chapter_number;
	
	public Long getDuration() {
		return duration;
	}
	public void setDuration(Long duration) {
		this.duration = duration;
	}
	public Long getPart_number() {
		return part_number;
	}
	public void setPart_number(Long part_number) {
		this.part_number = part_number;
	}
	public Long getChapter_number() {
		return chapter_number;
	}
	public void setChapter_number(Long chapter_number) {
		this.chapter_number = chapter_number;
	}
	
	/**
	 * Always writes all three keys in the order chapter_number, part_number, duration, and a null
	 * value appears as the bare word null. For example, chapter 3 of part 1 lasting 600 gives
	 * {"chapter_number":3,"part_number":1,"duration":600}.
	 */
	@Override
	public String toString() {
		return "{\"chapter_number\":" + chapter_number + ",\"part_number\":" + part_number + ",\"duration\":" + duration + 
				"}";
	}
	
	
	/**
	 * Uses the same three fields as equals, so equal chapters always hash alike; with all three
	 * fields null the result is 29791, which is 31 cubed.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((chapter_number == null) ? 0 : chapter_number.hashCode());
		result = prime * result + ((duration == null) ? 0 : duration.hashCode());
		result = prime * result + ((part_number == null) ? 0 : part_number.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FindawayChapterVO other = (FindawayChapterVO) obj;
		if (chapter_number == null) {
			if (other.chapter_number != null)
				return false;
		} else if (!chapter_number.equals(other.chapter_number))
			return false;
		if (duration == null) {
			if (other.duration != null)
				return false;
		} else if (!duration.equals(other.duration))
			return false;
		if (part_number == null) {
			if (other.part_number != null)
				return false;
		} else if (!part_number.equals(other.part_number))
			return false;
		return true;
	}
	
	/**
	 * Appends each field only when it is non-null, so a chapter with only duration 120 gives
	 * "FindawayChapterVO(duration=120)" and an empty chapter gives "FindawayChapterVO()".
	 */
	public String gimmeString() {
		StringBuilder stringBuilder = new StringBuilder("FindawayChapterVO(");
		if(this.getDuration() != null) {
			stringBuilder.append("duration=").append(this.getDuration().longValue());
		}
		if(this.getChapter_number() != null) {
			stringBuilder.append("chapter_number=").append(this.getChapter_number().longValue());
		}
		if(this.getPart_number() != null) {
			stringBuilder.append("part_number=").append(this.getPart_number().longValue());
		}
		stringBuilder.append(")");
		return stringBuilder.toString();
	}
	
}
