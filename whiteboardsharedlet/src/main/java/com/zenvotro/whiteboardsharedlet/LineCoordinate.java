package com.zenvotro.whiteboardsharedlet;

//=======================================================================
//the class to keep the endpoint of a line
//=======================================================================
public class LineCoordinate {
  //four integers represent the coordinate
  public int m_x1, m_y1, m_x2, m_y2;

  /**
   * Keeps the points in the order given, unlike Shape, which reorders them so that x1 <= x2.
   */
  public LineCoordinate(int x1, int y1, int x2, int y2) {
    m_x1 = x1;
    m_x2 = x2;
    m_y1 = y1;
    m_y2 = y2;
  }
}
