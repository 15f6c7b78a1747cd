package com.zenvotro.whiteboardsharedlet;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Vector;

//=======================================================================
//A freehand stroke (pen or eraser): the lines it is drawn from, kept in
//the coordinates they were made in; the stroke is drawn relative to the
//top left point of its lines, its offset
//=======================================================================
public class Pen extends Shape {
  private Vector m_lines = new Vector(); //LineCoordinates of the stroke

  public Pen(int x1, int y1, int x2, int y2) {
    super(x1, y1, x2, y2);
    m_lines.addElement(new LineCoordinate(x1, y1, x2, y2));
  }

// --------------------------------------------------------------------------
/**
 * draw a line with a square brush of lineWidth whose top left corner
 * follows the line from (x1, y1) to (x2, y2).
 *
 * @param  g a graphics.
 * @return void
 */
  public static void handDrawing(Graphics g, int x1, int y1, int x2, int y2, int lineWidth) {
    for (int i = 0; i < lineWidth; i++) {
      for (int j = 0; j < lineWidth; j++) {
        g.drawLine(x1 + i, y1 + j, x2 + i, y2 + j);
      }
    }
  }

  public void addLine(LineCoordinate lc) {
    m_lines.addElement(lc);
  }

  public Vector getLines() {
    return m_lines;
  }

// --------------------------------------------------------------------------
/**
 * the rectangle from the top left to the bottom right point of the lines.
 *
 * @param  - none.
 * @return Rectangle.
 */
  private Rectangle span() {
    LineCoordinate lc = (LineCoordinate) m_lines.elementAt(0);
    Rectangle r = new Rectangle(lc.m_x1, lc.m_y1, 0, 0);
    for (int i = 0; i < m_lines.size(); i++) {
      lc = (LineCoordinate) m_lines.elementAt(i);
      r.add(lc.m_x1, lc.m_y1);
      r.add(lc.m_x2, lc.m_y2);
    }
    return r;
  }

// --------------------------------------------------------------------------
/**
 * get the top left point of the lines.
 *
 * @param  - none.
 * @return Point.
 */
  public Point getOffset() {
    return span().getLocation();
  }

// --------------------------------------------------------------------------
/**
 * the width of the lines, from the leftmost to the rightmost point.
 */
  public int getLinesWidth() {
    return span().width + 1;
  }

// --------------------------------------------------------------------------
/**
 * the height of the lines, from the top to the bottom point.
 */
  public int getLinesHeight() {
    return span().height + 1;
  }

  public void draw(Graphics g) {
    g.setColor(m_colorChoice);
    Point off = getOffset();
    for (int i = 0; i < m_lines.size(); i++) {
      LineCoordinate lc = (LineCoordinate) m_lines.elementAt(i);
      handDrawing(g, lc.m_x1 - off.x, lc.m_y1 - off.y, lc.m_x2 - off.x, lc.m_y2 - off.y, m_lineWidth);
    }
  }

  public boolean isOnObject(Point p) {
    Point off = getOffset();
    int o = (m_lineWidth - 1) / 2;
    for (int i = 0; i < m_lines.size(); i++) {
      LineCoordinate lc = (LineCoordinate) m_lines.elementAt(i);
      if (Line2D.ptSegDist(lc.m_x1 - off.x + o, lc.m_y1 - off.y + o, lc.m_x2 - off.x + o,
                           lc.m_y2 - off.y + o, p.x, p.y) <= m_lineWidth / 2 + TOLERANCE) {
        return true;
      }
    }
    return false;
  }

  public Object clone() {
    LineCoordinate first = (LineCoordinate) m_lines.elementAt(0);
    Pen pen = new Pen(first.m_x1, first.m_y1, first.m_x2, first.m_y2);
    for (int i = 1; i < m_lines.size(); i++) {
      pen.addLine((LineCoordinate) m_lines.elementAt(i));
    }
    return copyTo(pen);
  }
}
