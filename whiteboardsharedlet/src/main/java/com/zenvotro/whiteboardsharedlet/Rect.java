package com.zenvotro.whiteboardsharedlet;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

//=======================================================================
//A rectangle outline drawn at its line width
//=======================================================================
public class Rect extends Shape {

  public Rect(int x1, int y1, int x2, int y2) {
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
    for (int i = 0; i < m_lineWidth; i++) {
      g.drawRect(r.x + i, r.y + i, r.width - 2 * i, r.height - 2 * i);
    }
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
    int in = m_lineWidth + TOLERANCE; // inside the outline
    return new Rectangle(r.x - TOLERANCE, r.y - TOLERANCE, r.width + 1 + 2 * TOLERANCE, r.height + 1 + 2 * TOLERANCE).contains(p)
      && !new Rectangle(r.x + in, r.y + in, r.width + 1 - 2 * in, r.height + 1 - 2 * in).contains(p);
  }

  public Object clone() {
    return copyTo(new Rect(m_x1, m_y1, m_x2, m_y2));
  }
}
