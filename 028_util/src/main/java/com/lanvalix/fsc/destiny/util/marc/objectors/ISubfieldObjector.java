package com.lanvalix.fsc.destiny.util.marc.objectors;

/**
 * A condition under which a punctuation rule leaves a subfield alone. It sees the tag's first
 * subfield code, the tag's indicators, and the code and data of the subfield in question.
 */
public interface ISubfieldObjector {

    boolean isObjectionable(char firstSubfieldCode, char firstIndicator, char secondIndicator, char subfieldCode, String data);
}
