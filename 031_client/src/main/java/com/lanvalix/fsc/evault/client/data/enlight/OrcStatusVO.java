/*
 * Reports per-book format flags and limits as an <orcStatus> element: whether SVG, PNG, reflow and
 * character output are enabled, the SVG version and compression, and a preview page limit. The
 * book is keyed both by the primitive bookId and by a nullable ktsId, held separately with nothing
 * linking them.
 */
package com.lanvalix.fsc.evault.client.data.enlight;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "orcStatus")
public class OrcStatusVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive long, so it marshals as 0 when never set; the one-argument constructor is the
	 * only shortcut for filling it.
	 */
	private long bookId;
	private boolean svgEnabled;
	private boolean svgCompressed;
	private String svgVersion;
	private boolean reflowEnabled;
	private boolean pngEnabled;
	private boolean charactersEnabled;
	private Long ktsId;
	/**
	 * Starts at -1 rather than 0, so a limit that was never set marshals as -1 and stays distinct
	 * from an explicit 0.
	 */
	private int previewPageLimit = -1;

	/**
	 * Needed because declaring the long constructor removes Java's implicit default one, and JAXB
	 * requires a no-argument constructor to create instances when unmarshalling.
	 */
	public OrcStatusVO() {
	}

	public OrcStatusVO(long bookId) {
		this.bookId = bookId;
	}

	@XmlElement(name = "bookId")
	public long getBookId() {
		return bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	@XmlElement(name = "svgEnabled")
	public boolean isSvgEnabled() {
		return svgEnabled;
	}

	public void setSvgEnabled(boolean hasOrc) {
		this.svgEnabled = hasOrc;
	}

	@XmlElement(name = "svgCompressed")
	public boolean isSvgCompressed() {
		return svgCompressed;
	}

	public void setSvgCompressed(boolean orcCompressed) {
		this.svgCompressed = orcCompressed;
	}

	@XmlElement(name = "svgVersion")
	public String getSvgVersion() {
		return svgVersion;
	}

	public void setSvgVersion(String orcVersion) {
		this.svgVersion = orcVersion;
	}

	@XmlElement(name = "reflowEnabled")
	public boolean isReflowEnabled() {
		return reflowEnabled;
	}

	public void setReflowEnabled(boolean hasReflow) {
		this.reflowEnabled = hasReflow;
	}

	@XmlElement(name = "pngEnabled")
	public boolean isPngEnabled() {
		return pngEnabled;
	}

	public void setPngEnabled(boolean pngEnabled) {
		this.pngEnabled = pngEnabled;
	}

	@XmlElement(name = "ktsId")
	public Long getKtsId() {
		return ktsId;
	}

	public void setKtsId(Long ktsId) {
		this.ktsId = ktsId;
	}

	@XmlElement(name = "previewPageLimit")
	public int getPreviewPageLimit() {
		return previewPageLimit;
	}

	public void setPreviewPageLimit(int previewPageLimit) {
		this.previewPageLimit = previewPageLimit;
	}

	@XmlElement(name = "charactersEnabled")
	public boolean isCharactersEnabled() {
		return charactersEnabled;
	}

	public void setCharactersEnabled(boolean hasCharacters) {
		this.charactersEnabled = hasCharacters;
	}

}
