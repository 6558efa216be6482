/*
 * Holds the full metadata record for one audiobook: identifiers, titles, chapter list,
 * contributors, media URLs, sizes and flags, all kept as plain fields with getter and setter
 * pairs. The object's identity for hashing and equality depends on id alone, so two records with
 * the same id are equal even if every other field differs. The class also has two text helpers.
 * concatStrings joins any string list with commas. gimmeString builds a readable dump of the
 * record and calls FindawayChapterVO.gimmeString for each chapter. FindawayAudiobookVO and
 * FindawayAudiobookLicenseVO wrap this record, and FindawayCheckoutWithBookInfoVO reads its title,
 * authors, cover URL and size.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;
import java.util.List;

public class FindawayAudiobookDetailVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The only field used by hashCode and equals, so changing it after the object is placed in a
	 * hash-based collection will make the object unreachable there.
	 */
	String id;
	String title;
	String sub_title;
	/**
	 * Each chapter's own gimmeString is used when this record is dumped, so a null element in this
	 * list throws a NullPointerException in gimmeString.
	 */
	List<FindawayChapterVO> chapters;
	String description;
	String abridgement;
	List<String> authors;
	String cover_url;
	String sample_url;
	/**
	 * Kept as text; FindawayCheckoutWithBookInfoVO parses it with Long.valueOf, so only a blank
	 * value or a plain decimal number avoids an exception there.
	 */
	String actual_size;
	String publisher;
	String runtime;
	List<String> narrators;
	String copyright;
	List<String> series;
	String grade_level;
	String street_date;
	String language;
	List<String> awards;
	List<String> bisac_codes;
	Boolean drm_free;
	Boolean chapterized;
	String metadata_sig;
	String modified_date;

	/**
	 * Joins the list's elements with commas and no spaces; it does not read any field of this
	 * object, so any list can be passed.
	 */
	public String concatStrings(List<String> list) {
		// A null list returns null rather than an empty string, while an empty list returns ""
		// because the loop body never runs.
		String concattedString = null;
		if (list != null) {
			StringBuilder builder = new StringBuilder();
			// The separator starts empty and becomes a comma after the first element, so
			// ["A","B","C"] gives "A,B,C" with no leading or trailing comma; a null element is
			// appended as the text "null".
			String comma = "";
			for(String string : list) {
				builder.append(comma).append(string);
				comma = ",";
			}
			concattedString = builder.toString();
		}
		return concattedString;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSub_title() {
		return sub_title;
	}

	public void setSub_title(String sub_title) {
		this.sub_title = sub_title;
	}

	public List<FindawayChapterVO> getChapters() {
		return chapters;
	}

	public void setChapters(List<FindawayChapterVO> chapters) {
		this.chapters = chapters;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAbridgement() {
		return abridgement;
	}

	public void setAbridgement(String abridgement) {
		this.abridgement = abridgement;
	}

	public List<String> getAuthors() {
		return authors;
	}

	public void setAuthors(List<String> authors) {
		this.authors = authors;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public String getSample_url() {
		return sample_url;
	}

	public void setSample_url(String sample_url) {
		this.sample_url = sample_url;
	}

	public String getActual_size() {
		return actual_size;
	}

	public void setActual_size(String actual_size) {
		this.actual_size = actual_size;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getRuntime() {
		return runtime;
	}

	public void setRuntime(String runtime) {
		this.runtime = runtime;
	}

	public List<String> getNarrators() {
		return narrators;
	}

	public void setNarrators(List<String> narrators) {
		this.narrators = narrators;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public List<String> getSeries() {
		return series;
	}

	public void setSeries(List<String> series) {
		this.series = series;
	}

	public String getGrade_level() {
		return grade_level;
	}

	public void setGrade_level(String grade_level) {
		this.grade_level = grade_level;
	}

	public String getStreet_date() {
		return street_date;
	}

	public void setStreet_date(String street_date) {
		this.street_date = street_date;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public List<String> getAwards() {
		return awards;
	}

	public void setAwards(List<String> awards) {
		this.awards = awards;
	}

	public Boolean getChapterized() {
		return chapterized;
	}

	public void setChapterized(Boolean chapterized) {
		this.chapterized = chapterized;
	}

	public String getMetadata_sig() {
		return metadata_sig;
	}

	public void setMetadata_sig(String metadata_sig) {
		this.metadata_sig = metadata_sig;
	}

	public String getModified_date() {
		return modified_date;
	}

	public void setModified_date(String modified_date) {
		this.modified_date = modified_date;
	}

	/**
	 * Hashes only id, which matches equals; a null id gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class must match, so a subclass instance is never equal to a plain instance
		// even when their ids agree.
		if (getClass() != obj.getClass())
			return false;
		FindawayAudiobookDetailVO other = (FindawayAudiobookDetailVO) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Builds a "name=value" listing that skips every null field, with list fields shown in braces
	 * and their elements joined by commas.
	 */
	public String gimmeString() {
		StringBuilder builder = new StringBuilder("FindawayAudiobookVO=[");
		if(this.getId() != null) {
			builder.append("id=").append(this.getId());
		}
		if(this.getTitle() != null) {
			builder.append(",title=").append(this.getTitle());
		}
		if(this.getSub_title() != null) {
			builder.append(",sub_title=").append(this.getSub_title());
		}
		// Reads the chapters field directly instead of through its getter and delegates each
		// element's text to FindawayChapterVO.gimmeString.
		if(chapters != null) {
			builder.append(",chapters={");
			String comma = "";
			for(FindawayChapterVO chapter : chapters) {
				builder.append(comma).append(chapter.gimmeString());
				comma = ",";
			}
			builder.append("}");
		}
		if(this.getDescription() != null) {
			builder.append(",description=").append(this.getDescription());
		}
		if(this.getAbridgement() != null) {
			builder.append(",abridgement=").append(this.getAbridgement());
		}
		if(authors != null) {
			builder.append(",authors={");
			String comma="";
			for(String author : authors) {
				builder.append(comma).append(author);
				comma=",";
			}
			builder.append("}");
		}
		if(this.getCover_url() != null) {
			builder.append(",cover_url=").append(this.getCover_url());
		}
		if(this.getSample_url() != null) {
			builder.append(",sample_url=").append(this.getSample_url());
		}
		if(this.getActual_size() != null) {
			builder.append(",actual_size=").append(this.getActual_size());
		}
		if(this.getPublisher() != null) {
			builder.append(",publisher=").append(this.getPublisher());
		}
		if(this.getRuntime() != null) {
			builder.append(",runtime=").append(this.getRuntime());
		}
		if(narrators != null) {
			// The label here is written as "narrator", not "narrators", so code that parses this
			// text must look for that key.
			builder.append(",narrator={");
			String comma="";
			for(String narrator : narrators) {
				builder.append(comma).append(narrator);
				comma=",";
			}
			builder.append("}");
		}
		if(this.getCopyright() != null) {
			builder.append(",copyright=").append(this.getCopyright());
		}
		if(series != null) {
			builder.append(",series={");
			String comma="";
			for(String series_item : series) {
				builder.append(comma).append(series_item);
				comma=",";
			}
			builder.append("}");
		}
		if(this.getGrade_level() != null) {
			builder.append(",grade_level=").append(this.getGrade_level());
		}
		if(this.getStreet_date() != null) {
			builder.append(",street_date=").append(this.getStreet_date());
		}
		if(this.getLanguage() != null) {
			builder.append(",language=").append(this.getLanguage());
		}
		if(awards != null) {
			builder.append(",awards={");
			String comma="";
			for(String award : awards) {
				builder.append(comma).append(award);
				comma=",";
			}
			builder.append("}");
		}
		if(this.getChapterized() != null) {
			// String.valueOf turns the Boolean into "true" or "false"; the null check before it
			// keeps the text "null" out of the output.
			builder.append(",chapterized=").append(String.valueOf(this.getChapterized()));
		}
		if(this.getMetadata_sig() != null) {
			builder.append(",metadata_sig=").append(this.getMetadata_sig());
		}
		if(this.getModified_date() != null) {
			builder.append(",modified_date=").append(this.getModified_date());
		}
		return builder.toString();
	}

	public List<String> getBisac_codes() {
		return bisac_codes;
	}

	public void setBisac_codes(List<String> bisac_codes) {
		this.bisac_codes = bisac_codes;
	}

	public Boolean getDrm_free() {
		return drm_free;
	}

	public void setDrm_free(Boolean drm_free) {
		this.drm_free = drm_free;
	}

}
