package com.zenvotro.whiteboardsharedlet;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

//=======================================================================
//A filled rectangle
//=======================================================================
public class FilledRect extends Shape {

  public FilledRect(int x1, int y1, int x2, int y2) {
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
    Rectangle r = outline();
    g.fillRect(r.x, r.y, r.width + 1, r.height + 1);
  }

// --------------------------------------------------------------------------
/**
 * test if a point, in the shape's own coordinates, is on the drawing.
 *
 * @param  p A Point.
 * @return boolean.
 */
  public boolean isOnObject(Point p) {
    Rectangle r = outline();
    return new Rectangle(r.x - TOLERANCE, r.y - TOLERANCE, r.width + 1 + 2 * TOLERANCE, r.height + 1 + 2 * TOLERANCE).contains(p);
  }

  public Object clone() {
    return copyTo(new FilledRect(m_x1, m_y1, m_x2, m_y2));
  }
}
