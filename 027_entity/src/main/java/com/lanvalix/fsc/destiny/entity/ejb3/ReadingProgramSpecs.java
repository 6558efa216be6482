/*
 * Shared reading-program constants: integer program identifiers from 0 (none) to 4, default code
 * and level strings for Lexile and Fountas and Pinnell, and string bounds for reading level and
 * point value.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.QuizPointValue;
import com.lanvalix.fsc.destiny.util.QuizReadingLevel;

public class ReadingProgramSpecs {
  
  public static final int READING_PROGRAM_NONE = 0;
  public static final int READING_PROGRAM_AR = 1;
  public static final int READING_PROGRAM_RC = 2;
  public static final int READING_PROGRAM_LEXILE = 3;
  public static final int READING_PROGRAM_FOUNTAS_AND_PINNELL = 4;
  
  public static final String LEXILE_CODE_DEFAULT = String.valueOf( 0 );
  public static final String LEXILE_FROM_LEVEL_DEFAULT = "1";
  public static final String LEXILE_TO_LEVEL_DEFAULT = "1000";
  public static final String FOUNTAS_AND_PINNELL_CODE_DEFAULT = "-1";
  /**
   * Computed once at class load from raw values formatted by QuizReadingLevel and QuizPointValue,
   * so these bounds follow those classes' formatting.
   */
  public static final String MAX_READING_LEVEL = new QuizReadingLevel(200l).getAsString();
  public static final String MIN_READING_LEVEL = new QuizReadingLevel(0l).getAsString();
  public static final String MAX_POINT_VALUE = new QuizPointValue(1300l).getAsString();
  public static final String MIN_POINT_VALUE = new QuizPointValue(0l).getAsString();
  
}
