package com.lanvalix.fsc.lucenehelper;

import com.lanvalix.fsc.common.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Candidate phrases whose weights are built up from matched document text, so the best one can be
 * picked.
 */
public class CrissCrossList implements Serializable {
	
	private List<CrissCrossElement> crissCrossList = new ArrayList<>();
	private static final String PROPERTY_DIDYOUMEAN_MAX_CRISSCROSS_ELEMENTS = "DID_YOU_MEAN_MAX_CRISSCROSS_ELEMENTS";
	private int maxCrissCrossElements = LuceneWrapper.getIntFromSysProps(PROPERTY_DIDYOUMEAN_MAX_CRISSCROSS_ELEMENTS, 500, false);		// maximum number of CrissCross elements, configurable through a system property

	public void addElement(CrissCrossElement element) {
		// Elements beyond the cap (default 500) are dropped silently, not rejected.
		if (crissCrossList.size() < maxCrissCrossElements) {
			crissCrossList.add(element);			
		}
	}

	/**
	 * Returns null when the list is empty. On a tie the earliest element wins, because only a
	 * strictly greater weight replaces it.
	 */
	public CrissCrossElement getBestElement() {
		CrissCrossElement bestElement = null;
		int bestWeight = -1;
		Iterator<CrissCrossElement> iter = crissCrossList.iterator();
		while (iter.hasNext()) {
			CrissCrossElement elem = iter.next();
			if (elem.getWeight() > bestWeight) {
				bestElement = elem;
				bestWeight = elem.getWeight();
			}
		}
		return bestElement;
	}

	/**
	 * An index past the end, or an element with empty text, gives an empty string rather than an
	 * exception.
	 */
	public String generateQuery(int index) {
		StringBuffer sql = new StringBuffer();
		if (index < crissCrossList.size()) {
			String data = crissCrossList.get(index).toString();
			if (!StringHelper.isEmpty(data)) {
				sql.append("(");
				sql.append(data);
				sql.append(")");
			}
		}
		return sql.toString();
	}


	public int size() {
		return crissCrossList.size();
	}

	public CrissCrossElement get(int index) {
		return crissCrossList.get(index);
	}

	/**
	 * Weight is only added when every word of an element occurs in docData. Both sides are split
	 * on single spaces.
	 */
	public void populateWeight(String docData, float boost) {		
		Iterator<CrissCrossElement> iter = crissCrossList.iterator();
		String[] docWords = docData.split(" ");
		while (iter.hasNext()) {
			CrissCrossElement element = iter.next();
			String eData = element.getData();
			String[] words = eData.split(" ");			// get individual words
			int[] wordIndexes = new int[words.length];	// a place to store the index of each of the words
			boolean foundAll = true;					// assume all the words are in the title
			for (int i=0; i<words.length; i++) {
				String word = words[i].toUpperCase();		
				wordIndexes[i] = getWordOffset(docWords, word);
				if (wordIndexes[i] == -1) {
					// we searched all the document words but didn't find
					// 	this word, so whole thing not found
					foundAll = false;
					break;
				}
			}
			if (foundAll) {
				// The boost scales the weight and the cast truncates, e.g. 7 * 1.5 = 10.5 adds 10.
				element.addWeight((int)(calculateWeight(wordIndexes)*boost));
			}
		}
	}

	/**
	 * Returns the first position matching case-insensitively, or -1 if the word is absent.
	 */
	public int getWordOffset(String[] words, String wordToFind) {
		int result = -1;
		for (int i=0; i<words.length; i++) {
			if (words[i].equalsIgnoreCase(wordToFind)) {
				result = i;
				break;
			}
		}
		return result;
	}


	/**
	 * indexes must not be empty, since an empty set reaches iter.next() and throws
	 * NoSuchElementException.
	 */
	public int calculateWeight(int[] indexes) {
		/**
		 * The indexes are sorted first, then each gap between neighbouring
		 * word positions reduces the starting weight of 10 by the number of
		 * words lying between them.  Adjacent words cost nothing, so the
		 * wider the gaps, the smaller the weight.  If all words matched the
		 * same position the weight is 1, and a weight below zero becomes zero.
		 */
		int result = 10;
		// The set also drops duplicate positions, so a word matched twice at one spot counts once.
		TreeSet mySet = new TreeSet();			// this will be our sorted structure
		for (int index=0; index<indexes.length; index++) {
			mySet.add(new Integer(indexes[index]));
		}
		int first=0;							// used to hold most recent comparable number
		int second=0;
		if (mySet.size() == 1) {
			//then all words matched the exact same place repetative phrases
			result = 1;
		} else {
			Iterator<Integer> iter = mySet.iterator();
			first = iter.next().intValue();		// get the first index in the set
			while (iter.hasNext()) {
				second = iter.next().intValue();
				// For example, positions 2, 3, 6 give 10 - 0 - 2 = 8.
				result = result - (second - first - 1);		// subtract the number of words between index 1 and index 2
				first = second;
			}
			if (result < 0) {			// value below zero is the same as zero
				result = 0;
			}
		}
		return result;
	}

	public void sortByWeight() {
		// Order comes from CrissCrossElement's natural ordering.
		Collections.sort(crissCrossList);
	}

}
