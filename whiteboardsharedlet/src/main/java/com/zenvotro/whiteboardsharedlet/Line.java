package com.zenvotro.whiteboardsharedlet;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Line2D;

//=======================================================================
//A straight line drawn at its line width
//=======================================================================
public class Line extends Shape {

  public Line(int x1, int y1, int x2, int y2) {
    super(x1, y1, x2, y2);
  }

// --------------------------------------------------------------------------
/**
 * draw shape on a graphics.
 *
 * @param  g a graphics.
 * @return void
 */
  public void draw(Graphics g) {
    g.setColor(m_colorChoice);
    Pen.handDrawing(g, m_x1, m_y1, m_x2, m_y2, m_lineWidth);
  }

// --------------------------------------------------------------------------
/**
 * test if a point, in the shape's own coordinates, is on the drawing.
 *
 * @param  p A Point.
 * @return boolean.
 */
  public boolean isOnObject(Point p) {
    int o = (m_lineWidth - 1) / 2;
    return Line2D.ptSegDist(m_x1 + o, m_y1 + o, m_x2 + o, m_y2 + o, p.x, p.y)
      <= m_lineWidth / 2 + TOLERANCE;
  }

  public Object clone() {
    return copyTo(new Line(m_x1, m_y1, m_x2, m_y2));
  }
}
