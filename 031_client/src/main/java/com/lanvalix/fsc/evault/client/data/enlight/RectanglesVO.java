/*
 * Holds a list of RectangleVO entries, which starts empty and can be read or replaced as a whole.
 */
package com.lanvalix.fsc.evault.client.data.enlight;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a collection of {@link RectangleVO}s
 */
public class RectanglesVO {
  private List<RectangleVO> rectangles = new ArrayList<RectangleVO>();

  public List<RectangleVO> getRectangles() {
    return rectangles;
  }

  /**
   * Keeps the passed list itself rather than a copy, so a null argument makes the getter return
   * null.
   */
  public void setRectangles(List<RectangleVO> rectangles) {
    this.rectangles = rectangles;
  }
}
