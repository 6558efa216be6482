/*
 * Lists library material types, each with a fixed integer id, and resolves an id back to its
 * constant. A static map from id to constant is filled once when the class loads, after every
 * constant has been built. Each lookup is then a single hash get rather than a scan of values().
 */
package com.lanvalix.fsc.howk.provider.api.enums;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Hold library material types.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public enum UDMaterialType {
	/**
	 * Id -1 is an ordinary entry, so findById(-1) returns this constant, but it is not used as a
	 * fallback.
	 */
	UNKNOWN(-1),
	COMPUTER_ARCHIVE(6),
	COMPUTER_DOCUMENT(7),
	COMPUTER_EXECUTABLE(8),
	COMPUTER_MEDIA_FILE(9),
	COMPUTER_GAME(10),
	COMPUTER_INTERACTIVE_MULTIMEDIA(11),
	COMPUTER_OTHER(12),
	RECORDING_MUSICAL_AUDIO_CASSETTE(13),
	RECORDING_MUSICAL_COMPACT_DISC(14),
	RECORDING_MUSICAL_DIGITAL_AUDIO_TAPE(15),
	RECORDING_MUSICAL_DVD_A(16),
	RECORDING_MUSICAL_MINIDISC(17),
	RECORDING_MUSICAL_MP3(18),
	RECORDING_MUSICAL_MP4(19),
	RECORDING_MUSICAL_PODCAST(20),
	RECORDING_MUSICAL_PLAYAWAY(21),
	RECORDING_MUSICAL_SUPER_AUDIO_CD(22),
	RECORDING_MUSICAL_OTHER(23),
	FILM_BLURAY_DISC(24),
	FILM_DVD(25),
	FILM_FILM(26),
	FILM_FILMSTRIP(27),
	FILM_HD_DVD(28),
	FILM_SAFARI_MONTAGE(29),
	FILM_SONY_PRODATA(30),
	FILM_TRANSPARENCY(31),
	FILM_VHS(32),
	FILM_VIDCAST(33),
	FILM_PLAYAWAY_VIEW(34),
	FILM_STREAMING_VIDEO(35),
	FILM_PODCAST(36),
	FILM_VIDEO_CD(37),
	FILM_OTHER(38),
	BOOK_HARDCOVER(39),
	BOOK_PAPERBACK(40),
	BOOK_PICTURE_BOOK(41),
	BOOK_LARGE_PRINT(42),
	BOOK_BRAILLE(43),
	BOOK_REFERENCE_DICTIONARY(44),
	BOOK_REFERENCE_ENCYCLOPEDIA(45),
	BOOK_REFERENCE_OTHER(46),
	BOOK_OTHER(47),
	MAP_ATLASES(48),
	MAP_GLOBES(49),
	MAP_MAPS(50),
	MAP_OTHER(51),
	SERIAL_JOURNAL(52),
	SERIAL_MAGAZINE(53),
	SERIAL_NEWSPAPER(54),
	SERIAL_OTHER(55),
	ARCHIVE(56),
	BOOK(57),
	COMPUTER(58),
	EBOOK(59),
	FILM(60),
	GRAPHIC(61),
	KIT(62),
	LANGUAGE(63),
	MAP(64),
	MIXED(65),
	MUSIC(66),
	NETLIBRARY(67),
	OBJECT(68),
	RECORDING_MUSICAL(69),
	SERIAL(70),
	RECORDING_NON_MUSICAL(71),
	EQUIPMENT(72),
	LANVALIX_EBOOK(73),
	RESOLD_MATERIAL_TYPE_AUDIOBOOK(75),
	RESOLD_MATERIAL_TYPE_INTERACTIVE(76),
	RECORDING_NON_MUSICAL_AUDIO_CASSETTE(77),
	RECORDING_NON_MUSICAL_COMPACT_DISC(78),
	RECORDING_NON_MUSICAL_DIGITAL_AUDIO_TAPE(79),
	RECORDING_NON_MUSICAL_DVD_A(80),
	RECORDING_NON_MUSICAL_MINIDISC(81),
	RECORDING_NON_MUSICAL_MP3(82),
	RECORDING_NON_MUSICAL_MP4(83),
	RECORDING_NON_MUSICAL_PODCAST(84),
	RECORDING_NON_MUSICAL_PLAYAWAY(85),
	RECORDING_NON_MUSICAL_SUPER_AUDIO_CD(86),
	RECORDING_NON_MUSICAL_OTHER(87),
	LANVALIX_AUDIO_BOOK(88),
	GENERIC_AUDIO_BOOK_V4(89),
	RESOLD_MATERIAL_TYPE_LIGHTBOX_V9(90),
	
	/**
	 * Ids jump from 90 to 100, and 74 is also skipped, so those ids have no constant.
	 */
	LANVALIX_ETEXTBOOK(100);

	/**
	 * The id passed to the constructor, which is never changed afterwards.
	 */
	private int value;

	// Maps each id to its material type.
	private static final Map<Integer, UDMaterialType> lookup = new HashMap<Integer, UDMaterialType>();

	static {
		// Keys are ids. If two constants shared an id, the later one in declaration order would
		// overwrite the earlier one.
		for (UDMaterialType s : EnumSet.allOf(UDMaterialType.class))
			lookup.put(s.asInteger(), s);
	}

	private UDMaterialType(int newValue) {
		value = newValue;
	}

	public int intIdValue() {
		return value;
	}

	/**
	 * Returns the same id as intIdValue, autoboxed to an Integer so it can serve as a map key.
	 */
	public Integer asInteger() {
		return value;
	}

	/**
	 * An unmatched id returns null rather than UNKNOWN; for example, findById(74) or findById(5)
	 * yields null, so callers must check the result.
	 */
	public static UDMaterialType findById(final int value) {
		return lookup.get(value);
	}
}
