/*
 * Generates random test data (strings, digits, names, e-mail addresses, barcodes, site names and
 * phone numbers) from Math.random, with the character mix chosen by a system property. Most random
 * picks go through getNumber, whose rejection loop returns a whole number from bottom to top; with
 * bottom 0 it stops at top-1, so it doubles as an array index. getCharacterEncoding rereads the
 * property on every call and returns one of three mode codes, and getChars, getFunnyWord and the
 * Destiny name methods branch on it: plain English characters, text that inserts U+00FD, or text
 * that inserts U+015F as well. Strings of a set length are assembled from UnicodeHelper alphabet
 * tables by drawing whole entries until the length is met exactly. The class holds no mutable
 * fields, so calls need no setup or order beyond the system properties read at call time.
 */
package com.lanvalix.fsc.sif.testing.testobjects;

import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.Assert;

import com.lanvalix.fsc.common.UnicodeHelper;

/**
 * Static helper class to obtain random strings and numbers that are internationalized per
 * on the body of a java property <code>com.lanvalix.fsc.destiny.test.encoding</code>.
 * 
 *
 */
public class RandomHelper {
	/**
	 * Read on every call of getCharacterEncoding; the values ASCII7 and ISO-8859-1, in any case,
	 * select those modes, and any other value or no property selects Unicode.
	 */
	private static final String KEY_CHARACTER_ENCODING = "com.lanvalix.fsc.destiny.test.encoding";
	
	/**
	 * Mode codes returned by getCharacterEncoding and accepted by buildString; buildString sends
	 * any other value to getChars, which then follows the property.
	 */
	public static final int CHARACTER_ENCODING_UNICODE = 0;
	public static final int CHARACTER_ENCODING_ISO_8859_1 = 1;
	public static final int CHARACTER_ENCODING_ASCII7 = 2;
	
	/**
	 * Used when the property is missing or holds an unrecognised value.
	 */
	private static final int DEFAULT_CHARACTER_ENCODING = CHARACTER_ENCODING_UNICODE;

	// Barcode type understood by getBarcode(String barcodeType, boolean, boolean).
	// Tests should call getBarcode(String barcodeType, boolean, boolean)
	// rather than getBarcodeAsset and getBarcodePatron.
	public static final String BARCODE_TYPE_LANVALIX_CLASSIC = "Lanvalix Classic";
	
	/**
	 * Lengths used by the username and password overloads that take no length; buildString cuts a
	 * longer prefix down to these lengths.
	 */
	public static final int DEFAULT_USERNAME_LENGTH = 8;
	public static final int DEFAULT_PASSWORD_LENGTH = 7;
	

	// Simple array of uppercase English alphabet as strings.
	public static final String [] ALPHABET_UPPERCASE_ENGLISH = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	// Word parts combined by getFunnyWord().
	private static final String [] FIRST_PART = { "Jump", "Cipher", "Funny", "Stick", "Pin", "Bag", "Nail", "Toe", "Tank",
												  "Fahrvergnuegen", "Cap", "Nerd", "TV", "Phone", "Plastic", "Paper", "Shirt", "Spot", "Wavy", "Square",
												  "Asprin", "Eye", "Lamp", "Lobster", "Flea", "Hotdog", "Rice", "Pudding", "Tooth", "Home", "Taco", "Brown",
												  "Strawberry", "Floating", "Jello", "Rim" };

	private static final String [] SECOND_PART = { "Face", "Mongrel", "Book", "Trident", "Flounder", "Rabbit", "Toker",
												   "Burglar", "Seat", "Juice", "Waste", "Hair", "Poem", "Scooper", "Muncher", "Vacuum", "Farm", "Grease",
												   "Slime", "Probe", "Pusher", "Popper", "Puller", "Wiper", "Tunnel", "Bag", "Bucket", "Liner", "Sludge",
												   "Jam", "Slapper", "Factory", "Burn", "Flab", "Pincher", "Falling", "Snorkle", "Squatter", "Harbor", "Lip",
												   "Twilight", "Slamming", "Wrinkle", "Car", "Fork", "Shot", "Speaker" };
	
	/**
	 * Returns a FIRST_PART word joined to a SECOND_PART word, with joining characters that depend
	 * on the encoding mode, or a Destiny name plus a number when either switch property is set.
	 */
	public static String getFunnyWord() {   
		
		String result = null;
				
		// Either property set to any value selects the fallback branch, which returns a first
		// name, a space, a last name and a number from 1 to 100 run together, such as the last
		// name followed directly by 37.
		if( System.getProperty("NO_FUNNY_WORDS") == null && System.getProperty("INSIDE_JBOSS") == null ) {		
	    
	        // getNumber with bottom 0 returns 0 to length-1, so each value is a valid index into
	        // its own array even though the two arrays differ in size.
	        int randomValue1 = new Double(getNumber( 0, FIRST_PART.length, 0 )).intValue();
	        int randomValue2 = new Double(getNumber( 0, SECOND_PART.length, 0 )).intValue();
	
	        switch( getCharacterEncoding() ) {
	        	// U+00FD lies inside ISO-8859-1, so this mode joins the parts with a character
	        	// that encoding can represent; the Unicode branch also adds U+015F, which lies
	        	// outside it.
	        	case CHARACTER_ENCODING_ISO_8859_1: {
	        		result =  FIRST_PART[randomValue1] + '\u00FD' + SECOND_PART[randomValue2];
	        		break;
	        	}
	        	case CHARACTER_ENCODING_ASCII7: {
	        		result =  FIRST_PART[randomValue1] + SECOND_PART[randomValue2];
	        		break;
	        	}
	        	
	        	case CHARACTER_ENCODING_UNICODE:
	        	default: {
	        		result =  FIRST_PART[randomValue1] + '\u00FD' + '\u015F' + SECOND_PART[randomValue2];
	        		break;
	        	}
	        }
			
		}
		else {
			result = getDestinyName() + (int)getNumber( 1, 100, 0 );
		}
	        
       return result;
   }

   public static String getDestinyName() { 
	   	return getDestinyName( true );
   }

	   /**
	    * The first and last names are drawn independently, each already ending in two generated
	    * characters, and are joined by one space or by nothing.
	    */
	   public static String getDestinyName(boolean includeSpaceSeperator) { 
	        String spaceSeperator = "";
	        
	        if( includeSpaceSeperator ) {
                spaceSeperator = " ";
	        }
	        
		    return getDestinyFirstName() + spaceSeperator + getDestinyLastName();
	   }


   /**
    * Scales Math.random over [0, Integer.MAX_VALUE), so the result runs from 0 to
    * Integer.MAX_VALUE - 1 and is never negative.
    */
   public static int getInteger() {
      return (int)(Math.random() * Integer.MAX_VALUE);
   }

	/**
	 * Truncates getNumber, so its range rules apply: getInteger(1, 6) gives 1 to 6, while
	 * getInteger(0, 6) gives 0 to 5.
	 */
	public static int getInteger(int start, int end) {
		return (int) getNumber(start, end, 0);
	}

	/**
	 * Returns a random whole number in [bottom, top] plus an optional random fraction with
	 * decimalPlaces digits; bottom must not exceed top, because otherwise no draw can pass the
	 * loop test.
	 */
	public static double getNumber(long bottom, long top, int decimalPlaces) {
		// Starts below bottom so that the loop body runs at least once.
		double result = bottom - 1;
		double modifier = 0;
		
	   	// Math.random()*top + bottom covers [bottom, top+bottom), and draws above top are thrown
	   	// away and redrawn. For bottom 10 and top 14, floors from 10 to 23 come up and only 10 to
	   	// 14 pass. With bottom 0 the floor can never reach top.
	   	while( result < bottom || result > top ) {
		  result = Math.floor(Math.random() * top + bottom);
		}
		
		// For 2 places the modifier is 100, decimal is 0 to 99, and 0.00 to 0.99 is added. For 0
		// places the modifier is 1, decimal is always 0, and the whole number comes back
		// unchanged.
		modifier = Math.pow( 10, decimalPlaces);
		
		int decimal = (int)(Math.random() * modifier);
		
		result += decimal / modifier;

		return result;
	}

	/**
	 * Draws an alphabet uniformly and then one of its entries uniformly, so each entry of a short
	 * alphabet comes up more often than each entry of a long one. Because entries are Strings, one
	 * that would push the buffer past the target is dropped and another draw is made; the result
	 * is exactly requestedNumberOfCharacters long, and a request of zero or less returns the empty
	 * string.
	 */
	private static String getCharsFromAlphabets( String [][] alphabets, int requestedNumberOfCharacters ) {
		StringBuffer theBuffer = new StringBuffer();
		int theNumberOfAlphabets = alphabets.length;
		
		while( theBuffer.length() < requestedNumberOfCharacters ) {
			// Randomly pick one of the available alphabets.
			int theAlphabetIndex = (int)getNumber( 0, theNumberOfAlphabets, 0 );
			int theNumberOfAlphabetCharacters = alphabets[theAlphabetIndex].length;

			// Randomly select a character from the alphabet.
			String theCharacter = alphabets[theAlphabetIndex][(int)getNumber( 0, theNumberOfAlphabetCharacters, 0 ) ];

			// Verify that the chosen character does not exceed the requested boundary.
			if( (theBuffer.length() + theCharacter.length()) <= requestedNumberOfCharacters ) {
				// Character selected is within proper boundaries, add it to the buffer.
				theBuffer.append( theCharacter );
			}
		}

		return theBuffer.toString();
	}
	
	/**
	 * Same filling rule as getCharsFromAlphabets, applied to one alphabet: entries that would
	 * overshoot are redrawn, the result has exactly the requested length, and a request of zero or
	 * less returns the empty string.
	 */
	private static String getCharsFromSingleAlphabet( String [] alphabet, int requestedNumberOfCharacters ) {
		StringBuffer theBuffer = new StringBuffer();
		int theNumberOfAlphabetCharacters = alphabet.length;
		
		while( theBuffer.length() < requestedNumberOfCharacters ) {
			// Randomly select a character from the alphabet.
			String theCharacter = alphabet[(int)getNumber( 0, theNumberOfAlphabetCharacters, 0 ) ];

			// Verify that the chosen character does not exceed the requested boundary.
			if( (theBuffer.length() + theCharacter.length()) <= requestedNumberOfCharacters ) {
				// Character selected is within proper boundaries, add it to the buffer.
				theBuffer.append( theCharacter );
			}
		}

		return theBuffer.toString();
	}

	/**
	 * Draws only from UnicodeHelper.ALPHABET_ENGLISH; getEmail lowercases the result, so it does
	 * not depend on the case of that table.
	 */
	private static String getASCII7Chars(int numberOfChars) {
		return getCharsFromSingleAlphabet( UnicodeHelper.ALPHABET_ENGLISH, numberOfChars );
	}

	/**
	 * Builds one English character, then U+00FD, then numberOfChars-2 characters from the English
	 * and core-product alphabets, so a request for 5 gives 1 + 1 + 3. The first character is
	 * produced unconditionally, so 0 or a negative count still returns one character.
	 */
	private static String getISO_8859_1Chars(int numberOfChars) {
		String result = getASCII7Chars(1);

		if(numberOfChars > 1) {
			result += '\u00FD';
			
			if( numberOfChars > 2 ) {
				final String [][] ISO_8859_1_SAMPLE_ALPHABETS = { UnicodeHelper.ALPHABET_ENGLISH,
																  UnicodeHelper.ALPHABET_CORE_PRODUCTS };
				
				// Now get any remaining characters required.
				result += getCharsFromAlphabets( ISO_8859_1_SAMPLE_ALPHABETS, numberOfChars - 2 );
			}
		}
		
		return result;
	}

	/**
	 * Follows the same scheme as the ISO-8859-1 builder, with U+015F as a third fixed character
	 * and the rest drawn from English, French, Spanish and Turkish; a request for 6 gives 1 + 1 +
	 * 1 + 3, and counts below 1 still give one character.
	 */
	private static String getUnicodeChars(int numberOfChars) {
		String result = getASCII7Chars(1);

		if(numberOfChars > 1) {
			result += '\u00FD';
			
			if( numberOfChars > 2 ) {
				result += '\u015F';
				
				if( numberOfChars > 3 ) {
					final String [][] SAMPLE_UNICODE_ALPHABETS = { UnicodeHelper.ALPHABET_ENGLISH, 
																   UnicodeHelper.ALPHABET_FRENCH, 
																   UnicodeHelper.ALPHABET_SPANISH,
																   UnicodeHelper.ALPHABET_TURKISH };

					result += getCharsFromAlphabets( SAMPLE_UNICODE_ALPHABETS, numberOfChars - 3 );
				}
			}
		}
		
		return result;
	}

	private static String getUppercaseEnglishChars( int numberOfChars ) {
		return getCharsFromSingleAlphabet( ALPHABET_UPPERCASE_ENGLISH, numberOfChars );
	}

	/**
	 * Returns numberOfStrings strings that are all different, each of a random length from 1 to
	 * numberOfChars in the current encoding mode. The map acts as a set of strings already handed
	 * out: a duplicate draw is thrown away, and the do-while repeats until an unseen string turns
	 * up for that slot.
	 */
	public static String[] getCharsArray(int numberOfChars, int numberOfStrings) {
		String[] results = new String[numberOfStrings];
		HashMap map = new HashMap();

		for(int i = 0; i < results.length; i++) {
			boolean inserted;
			do {
				// Since bottom is 1, the length runs from 1 to numberOfChars inclusive.
				int j = getInteger(1, numberOfChars);
				String temp = getChars(j);
				if(! map.containsKey(temp)) {
					map.put(temp, new Long(1));
					results[i] = temp;
					inserted = true;
				}
				else {
					inserted = false;
				}
			}
			while(!inserted);
		}
		return results;
	}

	/**
	 * Reads the encoding mode now rather than once, so one run can produce different character
	 * sets if the property changes between calls.
	 */
	public static String getChars(int numberOfChars) {
		String result = null;
		
		switch( getCharacterEncoding() ) {
			case CHARACTER_ENCODING_ISO_8859_1: {
				result = getISO_8859_1Chars(numberOfChars);
				break;
			}
			case CHARACTER_ENCODING_ASCII7: {
				result = getASCII7Chars(numberOfChars);
				break;
			}
					
			case CHARACTER_ENCODING_UNICODE:
			default: {
				result = getUnicodeChars( numberOfChars );
				break;
			}
		}
		
		return result;
	}

	// Language codes: 0 English, 1 French, 2 Spanish, 3 Turkish, 24 core products.
	private static String[] getAlphabetForLanguage( int unicodeHelper_language ) {
		String [] alphabet = null;

		// Any code not listed leaves alphabet null; getCharsFromAlphabet then returns null and
		// getFullAlphabetChars returns the empty string.
		switch( unicodeHelper_language ) {
			case 0: { alphabet = UnicodeHelper.ALPHABET_ENGLISH; break; }
			case 1: { alphabet = UnicodeHelper.ALPHABET_FRENCH; break; }
			case 2: { alphabet = UnicodeHelper.ALPHABET_SPANISH; break; }
			case 3: { alphabet = UnicodeHelper.ALPHABET_TURKISH; break; }
			case 24: { alphabet = UnicodeHelper.ALPHABET_CORE_PRODUCTS; break; }
		}

	    return alphabet;
	}
	
	/**
	 * For a known language, returns exactly numberOfChars characters from that one alphabet and
	 * none of the fixed non-ASCII characters that getChars inserts.
	 */
	public static String getCharsFromAlphabet( int unicodeHelper_language, int numberOfChars ) {
	    String [] alphabet = getAlphabetForLanguage( unicodeHelper_language );
	    return alphabet == null ? null : getCharsFromSingleAlphabet( alphabet, numberOfChars );
	}

	/**
	 * Concatenates every entry of the language's alphabet in table order, which gives a string
	 * covering that alphabet completely.
	 */
	public static String getFullAlphabetChars( int unicodeHelper_language ) {
		String [] alphabet = getAlphabetForLanguage( unicodeHelper_language );

		StringBuffer theBuffer = new StringBuffer();
		
		if( alphabet != null ) {
			for( int i = 0; i < alphabet.length; i++ ) {
				theBuffer.append( alphabet[i] );
			}
		}
		
		return theBuffer.toString();
	}
	
	public static String getDigits(int numberOfChars) {
		StringBuffer sb = new StringBuffer();
		for(int index = 0; index < numberOfChars; index++) {
			// getNumber over the char codes of '0' and '9' returns 48 to 57, so the cast always
			// yields one decimal digit character.
			char ch = (char) getNumber('0', '9', 0);
			sb.append(ch);
		}
		return sb.toString();
	}

	public static char getDigitNonZero() {
		// Uses the same technique with the range '1' to '9', so the digit is never zero; classic
		// barcodes use it as their first digit.
		return (char) getNumber('1', '9', 0);
	}

	
	public static String getEmail() {
		final String []SUFFICES = { ".net", ".com", ".org", ".gov", ".co.uk" };
		final String []DOMAINS = { "samplesoft", "demoworks", "testbench", "mockvendor", "frogs", "slashdot", "cnn", "bbc" };
		StringBuffer result = new StringBuffer();
		result.append(getASCII7String(8).toLowerCase());
		result.append("@");
		int whichDomain = (int)getNumber(0, DOMAINS.length, 0);
		int whichSuffix = (int)getNumber(0, SUFFICES.length, 0);
		result.append(DOMAINS[whichDomain]);
		result.append(SUFFICES[whichSuffix]);
		return result.toString();
	}


	public static String getASCII7String( int length ) {
		return getASCII7Chars(length);
	}

	
	/**
	 * Starts from getChars(length) and, for lengths above 5, overwrites between 1 and length/5
	 * random positions with blanks. Positions are drawn from 0 to length-3 and position 0 is
	 * skipped, so the first character and the last two are never blanked. For length 12 there are
	 * up to 2 draws in 0..9, and a repeated position leaves fewer blanks. Lengths of 5 or less
	 * come back without blanks.
	 */
	public static String getPhrase(int length) {
		if( length < 1 ) {
			return "";
		}
		
		int nUpper;
		int divisor = 5;
		StringBuffer s = new StringBuffer(getChars(length));
		
		if( length > 5 ) {
			nUpper = length / 5;
			
			if( nUpper == 0 ) {
				nUpper = 1;
			}
			
			int nRandoms = getInteger(1, nUpper);

			for(int i = 0; i < nRandoms; i++) {
				int pos = getInteger(0, length-2);// never change the last character to a blank
				
				if( pos > 0 ) {
					s.setCharAt(pos, ' ');
				}
			}
		}
		
		return s.toString();
	}

	/**
	 * Uses only uppercase English letters, whatever the encoding property says.
	 */
	public static String getPathnameChars(int numberOfChars) {
		return getUppercaseEnglishChars( numberOfChars );
	}
	   
	/**
	 * The getLoginname overloads forward to the matching getUsername overloads, which all end in
	 * buildString with ASCII7 characters.
	 */
	public static String getLoginname() {
		return getUsername();
	}
			
	public static String getUsername() {
		return getUsername( null, DEFAULT_USERNAME_LENGTH );
	}

	public static String getLoginname(int length) {
		return getUsername( length );
	}	

	public static String getUsername( int length ) {
		return getUsername( null, length );
	}

	public static String getLoginname(String prefix) {
		return getUsername( prefix );
	}

	public static String getUsername( String prefix ) {
		return getUsername( prefix, DEFAULT_USERNAME_LENGTH );
	}

	public static String getLoginname(String prefix, int length) {
		return getUsername( prefix, length );
	}

	/**
	 * Pinned to ASCII7 whatever the property says, so any characters added after the prefix are
	 * English-alphabet only.
	 */
	public static String getUsername( String prefix, int length ) {
		return buildString( CHARACTER_ENCODING_ASCII7, prefix, length );
	}
	
	public static String getPassword() {
		return getPassword( null, DEFAULT_PASSWORD_LENGTH );
	}
	
	public static String getPassword( int length ) {
		return getPassword( null, length );
	}
	
	public static String getPassword( String prefix ) {
		return getPassword( prefix, DEFAULT_PASSWORD_LENGTH );
	}
	
	/**
	 * Built the same way as a username; only the default length differs, 7 instead of 8.
	 */
	public static String getPassword( String prefix, int length ) {
		return buildString( CHARACTER_ENCODING_ASCII7, prefix, length );
	}
	
	/**
	 * Chooses with equal odds between a classic patron barcode and 10 to 14 uppercase letters.
	 */
	public static String getBarcodePatron() {
		String barcode = null;
		
		// getNumber(1, 2, 0) returns only 1 or 2, so exactly one case runs and barcode is always
		// set.
		int switchValue = new Double(getNumber(1, 2, 0)).intValue();
		
		switch( switchValue ) {
			case 1: {
				barcode = getBarcode( BARCODE_TYPE_LANVALIX_CLASSIC, true, false );
				break;
			}
			case 2: {
				// getNumber with bottom 10 and top 14 gives a length from 10 to 14 inclusive.
				int lengthToGet = new Double(getNumber(10, 14, 0)).intValue();
				barcode = getUppercaseEnglishChars( lengthToGet );
				break;
			}
		}
		
		return barcode;
	}

	public static String getBarcodeAsset() {
		int lengthToGet = new Double(getNumber(10, 14, 0)).intValue();		
		return getBarcode( lengthToGet );
	}

	public static String getBarcode( int length ) {
		return getUppercaseEnglishChars( length );
	}
	
	/**
	 * Through string concatenation, a null prefix becomes the text "null" in front of the letters.
	 */
	public static String getBarcode( String prefix, int suffixLength ) {
		String barcode = prefix;
		barcode += getUppercaseEnglishChars( suffixLength );
		return barcode;
	}
	
	/**
	 * A classic barcode is a two-character tag, a non-zero digit and five more digits, such as "T
	 * 304518". patronBarcode takes precedence over isTextbook, and any other type yields 14
	 * uppercase letters. barcodeType must not be null, because equals is called on it.
	 */
	public static String getBarcode( String barcodeType, boolean patronBarcode, boolean isTextbook ) {
		String result = null;
		
		if( barcodeType.equals( BARCODE_TYPE_LANVALIX_CLASSIC ) ) {
			if( patronBarcode ) {
				result = "P ";
			}
			else {
				if( isTextbook ) {
					result = "X ";
				}
				else {
					result = "T ";
				}
			}

			result += getDigitNonZero();
			result += getDigits(5);						
		}
		else {
			result = getUppercaseEnglishChars( 14 );
		}
		
		return result;
	}
	
	public static String getBarcodePatronClassic() {
		return getBarcode( BARCODE_TYPE_LANVALIX_CLASSIC, true, false );
	}

	   
   	public static String getFirstName() {
      return getFirstName("FN");
   	}

   	/**
   	 * Appends five characters from getChars, so the result follows the encoding mode;
   	 * getFirstName() passes FN as the prefix.
   	 */
   	public static String getFirstName(String prefix) {
	      return prefix + getChars(5);
   	}

   	public static String getLastName() {
      return getLastName("LN");
   	}

   	/**
   	 * Appends ten characters from getChars; getLastName() passes LN as the prefix.
   	 */
   	public static String getLastName(String prefix) {
	      return prefix + getChars(10);
   	}

   	/**
   	 * In every mode getChars(1) yields a single English character, because the non-ASCII
   	 * characters only appear from the second position on.
   	 */
   	public static String getMiddleName() {
      return getChars(1);
   	}
		
	/**
	 * Source names for ASCII7 mode; the list contains some repeats, which simply raises their
	 * odds.
	 */
	private static final String []ASCII7_FIRST_NAMES = { "Ted", "Emil", "Eddie", "RJ", "Dave", "Dan", "Billy", "Dave", "Ray", "Brian",
		                                                  "Eric", "Sue", "Mary", "Don", "Anne", "Horace", "Karin", "Todd", "Kim", "Cary", "Lou",
														  "Ed", "Ralph", "Frank", "Peggy", "Bill", "Mike", "Kim", "Tom", "Greg", "Joe",
														  "Jerry", "Kathy", "Rick", "Bob", "Don", "Neil", "Ross", "Steve", "Tim", "Rob", "Marty",
														  "George", "Simona", "Judy" };

	/**
	 * Names containing U+00E7, which lies inside ISO-8859-1; used in that mode.
	 */
	private static final String []ISO_8859_1_FIRST_NAMES = { "T\u00e7d", "Em\u00e7l", "Edd\u00e7e", "\u00e7J",
		                                                     "D\u00e7ve", "D\u00e7n", "Bil\u00e7y", "Da\u00e7e", "R\u00e7J", "Bri\u00e7n", "Er\u00e7c", "Su\u00e7e",
		                                                     "Ma\u00e7y", "D\u00e7on", "Ann\u00e7e", "Hora\u00e7e", "Kar\u00e7n", "Tod\u00e7d", "Ki\u00e7m",
		                                                     "Car\u00e7y", "Lo\u00e7u", "Ed\u00e7d", "Ral\u00e7h", "Fra\u00e7k", "Peg\u00e7y", "Bil\u00e7l", "Mi\u00e7e",
		                                                     "K\u00e7m", "To\u00e7m", "Gre\u00e7g", "Jo\u00e7e", "Jer\u00e7y", "Kath\u00e7y", "Ric\u00e7k", "Bob\u00e7",
		                                                     "D\u00e7", "Nei\u00e7l", "Ros\u00e7s", "Ste\u00e7e", "Ti\u00e7m", "Ro\u00e7b", "Mart\u00e7y", "Geor\u00e7e",
		                                                     "Simo\u00e7a", "Jud\u00e7y" };

	/**
	 * Names containing U+00E7 followed by U+015F, the second lying outside ISO-8859-1; used in
	 * Unicode mode.
	 */
	private static final String []UNICODE_FIRST_NAMES = { "T\u00e7\u015f", "Em\u00e7\u015f", "Edd\u00e7\u015f",
		                                                  "\u00e7\u015f", "D\u00e7\u015fe", "D\u00e7\u015f", "Bil\u00e7\u015f", "Da\u00e7\u015f", "R\u00e7\u015f",
		                                                  "Bri\u00e7\u015f", "Er\u00e7\u015f", "Su\u00e7\u015f", "Ma\u00e7\u015f", "D\u00e7\u015fn",
		                                                  "Ann\u00e7\u015f", "Hora\u00e7\u015f", "Kar\u00e7\u015f", "Tod\u00e7\u015f", "Ki\u00e7\u015f",
		                                                  "Car\u00e7\u015f", "Lo\u00e7\u015f", "Ed\u00e7\u015f", "Ral\u00e7\u015f", "Fra\u00e7\u015f",
		                                                  "Peg\u00e7\u015f", "Bil\u00e7\u015f", "Mi\u00e7\u015f", "K\u00e7\u015f", "To\u00e7\u015f",
		                                                  "Gre\u00e7\u015f", "Jo\u00e7\u015f", "Jer\u00e7\u015f", "Kath\u00e7\u015f", "Ric\u00e7\u015f",
		                                                  "Bob\u00e7\u015f", "D\u00e7\u015fon", "Nei\u00e7\u015f", "Ros\u00e7\u015f", "Ste\u00e7\u015f",
		                                                  "Ti\u00e7\u015f", "Ro\u00e7\u015f", "Mart\u00e7\u015f", "Geor\u00e7\u015f", "Simo\u00e7\u015f",
		                                                  "Jud\u00e7\u015f" };

	/**
	 * Picks a name from the list for the current mode and appends two generated characters: an
	 * English character and U+00FD in the ISO-8859-1 and Unicode modes, two English characters in
	 * ASCII7 mode. Each list is indexed by its own length, so the lists may differ in size.
	 */
	public static String getDestinyFirstName() {
		String result = null;
		int randomValue = 0;
		
		switch(getCharacterEncoding()) {
			case CHARACTER_ENCODING_ISO_8859_1: {
				
				randomValue = new Double(getNumber(0, ISO_8859_1_FIRST_NAMES.length, 0)).intValue();
				result = ISO_8859_1_FIRST_NAMES[randomValue] + getISO_8859_1Chars(2);
				
				break;
			}
			
			case CHARACTER_ENCODING_ASCII7: {
				
				randomValue = new Double(getNumber(0, ASCII7_FIRST_NAMES.length, 0)).intValue();
				result = ASCII7_FIRST_NAMES[randomValue] + getASCII7Chars(2);
				
				break;
			}

			case CHARACTER_ENCODING_UNICODE:  // intentional fall through
			default: {
				
				randomValue = new Double(getNumber(0, UNICODE_FIRST_NAMES.length, 0)).intValue();
				// getChars reads the property again here instead of calling the Unicode builder
				// directly; with the same setting it yields the same two-character form.
				result = UNICODE_FIRST_NAMES[randomValue] + getChars(2);
				
				break;
			}
		}
		
		return result;
	}
		
	/**
	 * Source names for getDestinyLastName in ASCII7 mode; the other two lists hold forms with
	 * U+00E7, and with U+00E7 plus U+015F.
	 */
	private static final String []ASCII7_LAST_NAMES = { "Pellow", "Ambrick", "Torne",
														 "Feldway", "Crandel", "Hobbins",
														 "Marrick", "Oswent", "Pratley",
														 "Duvane", "Kestrel", "Lorrin",
														 "Brandow", "Hesket", "Vantrell",
														 "Quillon", "Seddick", "Nollard",
														 "Ebbet", "Garrow", "Thistle",
														 "Wendley", "Orvis", "Palmet", 
														 "Rudgel", "Stanwick", "Fenmore", 
														 "Yardell", "Coyle", "Jessop", 
														 "Burrage", "Lintel", "Mossant",
														 "Harwent", "Tolliver", "Grimbly",
														 "Ashcott", "Weltner", "Dornby" };

	private static final String []ISO_8859_1_LAST_NAMES = { "Pell\u00e7w", 
															"Ambri\u00e7k", 
															"Tor\u00e7e",
														    "Feldw\u00e7y", 
														    "Crand\u00e7l", 
														    "Hobbi\u00e7s", 
														    "Marri\u00e7k", 
														    "Oswe\u00e7t", 
														    "Pratl\u00e7y", 
														    "Duva\u00e7e",
														    "Kestr\u00e7l", 
														    "Lorr\u00e7n", 
														    "Brand\u00e7w", 
														    "Hesk\u00e7t", 
														    "Vantre\u00e7l",
														    "Quill\u00e7n", 
														    "Seddi\u00e7k", 
														    "Nolla\u00e7d", 
														    "Ebb\u00e7t", 
														    "Garr\u00e7w",
														    "Thist\u00e7e", 
														    "Wendl\u00e7y", 
														    "Orv\u00e7s", 
														    "Palm\u00e7t", 
														    "Rudg\u00e7l",
														    "Stanwi\u00e7k", 
														    "Fenmo\u00e7e", 
														    "Yarde\u00e7l", 
														    "Coy\u00e7e", 
														    "Jess\u00e7p", 
														    "Burra\u00e7e",
														    "Lint\u00e7l", 
														    "Mossa\u00e7t", 
														    "Harwe\u00e7t", 
														    "Tollive\u00e7r", 
														    "Grimb\u00e7y",
														    "Ashco\u00e7t", 
														    "Weltn\u00e7r", 
														    "Dorn\u00e7y" };

	private static final String []UNICODE_LAST_NAMES = { "Pell\u00e7\u015f", 
														  "Ambri\u00e7\u015f", 
														  "Tor\u00e7\u015f",
														  "Feldw\u00e7\u015f", 
														  "Crand\u00e7\u015f", 
														  "Hobbi\u00e7\u015f", 
														  "Marri\u00e7\u015f", 
														  "Oswe\u00e7\u015f", 
														  "Pratl\u00e7\u015f", 
														  "Duva\u00e7\u015f",
														  "Kestr\u00e7\u015f", 
														  "Lorr\u00e7\u015f", 
														  "Brand\u00e7\u015f", 
														  "Hesk\u00e7\u015f", 
														  "Vantre\u00e7\u015f",
														  "Quill\u00e7\u015f", 
														  "Seddi\u00e7\u015f", 
														  "Nolla\u00e7\u015f", 
														  "Ebb\u00e7\u015f", 
														  "Garr\u00e7\u015f",
														  "Thist\u00e7\u015f", 
														  "Wendl\u00e7\u015f", 
														  "Orv\u00e7\u015f", 
														  "Palm\u00e7\u015f", 
														  "Rudg\u00e7\u015f",
														  "Stanwi\u00e7\u015f", 
														  "Fenmo\u00e7\u015f", 
														  "Yarde\u00e7\u015f", 
														  "Coy\u00e7\u015f", 
														  "Jess\u00e7\u015f", 
														  "Burra\u00e7\u015f",
														  "Lint\u00e7\u015f", 
														  "Mossa\u00e7\u015f", 
														  "Harwe\u00e7\u015f", 
														  "Tollive\u00e7\u015f", 
														  "Grimb\u00e7\u015f",
														  "Ashco\u00e7\u015f", 
														  "Weltn\u00e7\u015f", 
														  "Dorn\u00e7\u015f" };

	/**
	 * Works like getDestinyFirstName but draws from the last-name lists, again appending two
	 * generated characters.
	 */
	public static String getDestinyLastName() {
		String result = null;
		int randomValue = 0;
		
		switch(getCharacterEncoding()) {
			case CHARACTER_ENCODING_ISO_8859_1: {
				
				randomValue = new Double(getNumber(0, ISO_8859_1_LAST_NAMES.length, 0)).intValue();
				result = ISO_8859_1_LAST_NAMES[randomValue] + getISO_8859_1Chars(2);
				
				break;
			}
			case CHARACTER_ENCODING_ASCII7: {
				
				randomValue = new Double(getNumber(0, ASCII7_LAST_NAMES.length, 0)).intValue();
				result = ASCII7_LAST_NAMES[randomValue] + getASCII7Chars(2);
				
				break;
			}

			case CHARACTER_ENCODING_UNICODE:  // intentional fall through
			default: {
				
				randomValue = new Double(getNumber(0, UNICODE_LAST_NAMES.length, 0)).intValue();
				result = UNICODE_LAST_NAMES[randomValue] + getChars(2);
				
				break;
			}
		}
		
		return result;
	}


   /**
    * Calls a randomly chosen public no-argument method of this class that returns String and
    * returns its value, which gives a random kind of test string.
    */
   public static String callMethod() {
      Class c = RandomHelper.class;
      java.lang.reflect.Method[] methods = c.getMethods();

      ArrayList methodList = new ArrayList();
      String result = "";

      for (int index = 0; index < methods.length; index++) {
         java.lang.reflect.Method meth = methods[index];
         // getMethods includes inherited public methods, and callMethod itself passes this filter,
         // so a pick can recurse into another random pick.
         if ( "java.lang.String".equals(meth.getReturnType().getName()) && meth.getParameterTypes().length == 0
               ) {
            methodList.add(meth);
         }
      }

      // The index runs from 0 to size-1, as bottom is 0.
      int whichOne = (int)getNumber(0,methodList.size(),0);
      java.lang.reflect.Method methodToCall =
            (java.lang.reflect.Method)methodList.get(whichOne);

		try {
			// A null target works for static methods. Object's toString also passes the filter,
			// and invoking it without a target throws; that exception, or any other from the call,
			// is swallowed and the empty string is returned.
			result = (String)methodToCall.invoke( null, (Object[]) null );
		} catch (Exception ex) {
		}

      return result;
   }

   public static String getSiteName() {
      return getSiteName("");
   }

   /**
    * A non-blank prefix goes in after a leading space, with nothing between it and the word.
    * Prefix "N" gives " N", the funny word, a space, the current time in milliseconds and a number
    * from 1 to 100 with no separator.
    */
   public static String getSiteName(String prefix) {
       String result = "";
       
       if( prefix != null && prefix.trim().length() > 0 ) {
          result += " " + prefix; 
       }

       result += getFunnyWord() + " " + System.currentTimeMillis() + (int)getNumber( 1, 100, 0 );

       return result;
   }

   public static String getSiteShortName() {
      return getSiteShortName("");
   }

   public static String getSiteShortName( String prefix ) {
   	  // The shorter overloads use 10, the largest length the assertion accepts.
   	  final int MAX_LENGTH = 10;
      return getSiteShortName( prefix, MAX_LENGTH );
   }

   /**
    * Fails a JUnit assertion unless length is from 1 to 10. Builds a number from 1 to 1000 plus a
    * funny word, puts any non-blank prefix in front, cuts to length and trims. With prefix "S",
    * number 42 and word "CapFarm" this gives "S42CapFarm" for length 10 and "S42Ca" for length 5.
    */
   public static String getSiteShortName( String prefix, int length ) {
      Assert.assertTrue( length > 0 && length <= 10 );      
       
      String result = (int)getNumber(1, 1000, 0) + getFunnyWord();

      if( prefix != null && prefix.trim().length() > 0 ) {
         result = prefix + result;
      }
 
      if( result.length() > length ) {
         result = result.substring(0, length );
      }

      return result.trim();
   }

   private static final String[] someStates = {"AR", "DC", "FL", "IL", "IN", "MI", "WI",};

   public static String getStateCode() {
	   	int ix = ((int)getNumber(0L, someStates.length-1, 0));
   		return someStates[ix];
   }

   public static String getPhoneNumber() {
	    // Every bottom is above 0 and the ranges are inclusive, so the parts always have 3, 3 and
	    // 4 digits, as in "(412) 587-3306".
	    return "(" + (int)getNumber(100L, 999L, 0) + ") " + (int)getNumber(100L, 999L, 0) + "-" + (int)getNumber(1000L, 9999L, 0);
   }

   /**
    * Rereads the property on each call, so a change takes effect at once; only the three mode
    * codes are ever returned.
    */
   public static int getCharacterEncoding() {
	   String characterEncodingValue = System.getProperty(KEY_CHARACTER_ENCODING);
	   int theCharacterEncoding = DEFAULT_CHARACTER_ENCODING;
	   
	   if( characterEncodingValue != null ) { 
	      if( characterEncodingValue.equalsIgnoreCase("ASCII7") ){
	    	  theCharacterEncoding = CHARACTER_ENCODING_ASCII7;
	      }
	      else { 
	         if( characterEncodingValue.equalsIgnoreCase("ISO-8859-1") ){
	    	     theCharacterEncoding = CHARACTER_ENCODING_ISO_8859_1;
	         }
	      }
	   }

	   return theCharacterEncoding;
   }

   /**
    * Puts the prefix first and fills up to length with characters of the given mode, cutting if
    * the prefix alone is too long; a null prefix counts as empty.
    */
   public static String buildString( int encoding, String prefix, int length ) {
	   String result = "";
	      
	   if( prefix != null ) {
		      result += prefix;		   
	   }
	      
	   // For prefix "ab" and length 8 this gives 6 suffix characters; for a 10-character prefix it
	   // is -2, and no suffix is added.
	   int numberOfSuffixChars = length - result.length();
	   
	   if( numberOfSuffixChars > 0 ) {
		   switch( encoding ) {
		   		case CHARACTER_ENCODING_UNICODE: {
		   			result += getUnicodeChars(numberOfSuffixChars);
		   			break;
		   		}
		   		case CHARACTER_ENCODING_ISO_8859_1: {
		   			result += getISO_8859_1Chars(numberOfSuffixChars);
		   			break;
		   		}
		   		case CHARACTER_ENCODING_ASCII7: {
		   			result += getASCII7Chars(numberOfSuffixChars);
		   			break;
		   		}
		   		// Reached for codes other than the three modes; getChars then follows the system
		   		// property instead.
		   		default: {
		   			result += getChars(numberOfSuffixChars);
		   			break;
		   		}
		   }
	   }
	 
	   // Cuts a prefix longer than length. The trim can then leave a result shorter than length:
	   // prefix "user " with length 5 gets no suffix and returns "user".
	   if( result.length() > length) {
	       result = result.substring(0, length );
	   }

	   return result.trim();
   }
}
