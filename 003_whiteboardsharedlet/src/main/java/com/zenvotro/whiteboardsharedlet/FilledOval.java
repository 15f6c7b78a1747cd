package com.zenvotro.whiteboardsharedlet;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Ellipse2D;

//=======================================================================
//A filled oval
//=======================================================================
public class FilledOval extends Shape {

  public FilledOval(int x1, int y1, int x2, int y2) {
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
    int x = Math.min(m_x1, m_x2);
    int y = Math.min(m_y1, m_y2);
    int w = Math.abs(m_x2 - m_x1) + m_lineWidth - 1;
    int h = Math.abs(m_y2 - m_y1) + m_lineWidth - 1;
    g.fillOval(x, y, w + 1, h + 1);
  }

// --------------------------------------------------------------------------
/**
 * test if a point, in the shape's own coordinates, is on the drawing.
 *
 * @param  p A Point.
 * @return boolean.
 */
  public boolean isOnObject(Point p) {
    int x = Math.min(m_x1, m_x2);
    int y = Math.min(m_y1, m_y2);
    int w = Math.abs(m_x2 - m_x1) + m_lineWidth - 1;
    int h = Math.abs(m_y2 - m_y1) + m_lineWidth - 1;
    return new Ellipse2D.Double(x - TOLERANCE, y - TOLERANCE, w + 1 + 2 * TOLERANCE, h + 1 + 2 * TOLERANCE).contains(p);
  }

  public Object clone() {
    return copyTo(new FilledOval(m_x1, m_y1, m_x2, m_y2));
  }
}
