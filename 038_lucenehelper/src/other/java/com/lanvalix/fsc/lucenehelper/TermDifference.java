package com.lanvalix.fsc.lucenehelper;

/**
 * Value object class to store the term differences that occur during the spell checking process.
 */
public class TermDifference implements Comparable {

    /** The term. */
    private String term;
    /** The number of differences between the original term and the matching term. */
    private float difference;

    /** The boost to multiply the weight of the term by in relation to other terms. */
    private float boost;

    /**
     * Instantiates a new term difference.
     *
     * @param term the term
     * @param difference the difference
     * @param boost the boost
     */
    public TermDifference(String term, float difference, float boost) {
        this.term = term;
        this.difference = difference;
        this.boost = boost;
    }

    /**
     * Gets the term.
     *
     * @return the term
     */
    public String getTerm() {
        return term;
    }

    /**
     * Sets the term.
     *
     * @param term the new term
     */
    public void setTerm(String term) {
        this.term = term;
    }

    /**
     * Gets the difference.
     *
     * @return the difference
     */
    public float getDifference() {
        return difference;
    }

    /**
     * Sets the difference.
     *
     * @param difference the new difference
     */
    public void setDifference(float difference) {
        this.difference = difference;
    }

    /**
     * Gets the boost.
     *
     * @return the boost
     */
    public float getBoost() {
        return boost;
    }

    /**
     * Sets the boost.
     *
     * @param boost the new boost
     */
    public void setBoost(float boost) {
        this.boost = boost;
    }

    /**
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        // Non-TermDifference arguments compare as equal.
        int result = 0;
        if (o instanceof TermDifference) {
            TermDifference rhs = (TermDifference) o;
            // Sorts by difference times boost in descending order, e.g. 2 with boost 1.5 (3.0)
            // before 2 with boost 1 (2.0).
            float boostedDiff = getDifference() * getBoost();
            float rhsBoostedDiff = rhs.getDifference() * rhs.getBoost();
            if (boostedDiff < rhsBoostedDiff) {
                result = 1;
            } else if (boostedDiff > rhsBoostedDiff) {
                result = -1;
            } else {
                // Equal products sort by term ascending; a null term throws NullPointerException.
                result = getTerm().compareTo(rhs.getTerm());
            }
        }

        return result;
    }
}
