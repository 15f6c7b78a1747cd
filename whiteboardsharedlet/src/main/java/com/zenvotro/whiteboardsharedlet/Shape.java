package com.zenvotro.whiteboardsharedlet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

//=======================================================================
//The class describes basic shape
//This is an abstract class, defines the fisrt two point coordinates, 
//selection flag etc.
//======================================================================= 
public abstract class Shape
  extends Component
  implements Cloneable {
// --------------------------------------------------------------------------
  protected int     m_x1, m_x2, m_y1, m_y2; //end point coordinate of line
  /**
   * When true, paint draws the dashed selection border on top of the shape.
   */
  protected boolean m_isSelected     = false; //the status when drawing shape
  protected Color   m_colorChoice    = Color.black; //Color selected by user
  /**
   * With a length of 2 and a gap of 2, border dashes start every 4 pixels: 0-2, 4-6, 8-10.
   */
  protected int     m_lineLength     = 2; //the length of line in selection border
  protected int     m_gap            = 2; //the gap between lines in selection border
  protected int     m_lineWidth      = 1;
  protected static final int TOLERANCE = 3; //pixels around a drawing that still hit it

// --------------------------------------------------------------------------
/**
 * whiteboard shape constructor.
 *
 * @param  x1 integer coordinate.
 * @param  y1 integer coordinate.
 * @param  x2 integer coordinate.
 * @param  y2 integer coordinate.
 */
  public Shape(int x1, int y1, int x2, int y2) {
    super();
    // Goes through setEndPoint so that a new shape keeps the x1 <= x2 order from the start.
    setEndPoint(x1, y1, x2, y2);
  }

// --------------------------------------------------------------------------
/**
 * set end point coordinate of a line.
 *
 * @param  x1 integer coordinate.
 * @param  y1 integer coordinate.
 * @param  x2 integer coordinate.
 * @param  y2 integer coordinate.
 * @return void
 */
  public void setEndPoint( int x1, int y1, int x2, int y2) {
    // Swaps whole points to keep x1 <= x2, so each y stays paired with its x. y1 can still be
    // greater than y2. For example, (10,5)-(3,8) is stored as (3,8)-(10,5).
    if (x1 > x2) { // reposition if needed
      m_x1 = x2;
      m_y1 = y2;
      m_x2 = x1;
      m_y2 = y1;
    } else {
      m_x1 = x1;
      m_y1 = y1;
      m_x2 = x2;
      m_y2 = y2;
    }
  }

// --------------------------------------------------------------------------
/**
 * clone itself.
 *
 * @param  - none
 * @return Object - a clone of this object
 */
  public abstract Object clone();

// --------------------------------------------------------------------------
/**
 * give a new shape this shape's colour, line width and bounds.
 *
 * @param  s the new shape.
 * @return Object - s
 */
  protected Object copyTo(Shape s) {
    s.setColor(m_colorChoice);
    s.setLineWidth(m_lineWidth);
    s.setBounds(getBounds());
    return s;
  }

// --------------------------------------------------------------------------
/**
 * the outline of a box shape: the corner nearest the origin and the size the
 * line width adds to, in the shape's own coordinates.
 *
 * @return Rectangle.
 */
  protected Rectangle outline() {
    return new Rectangle(Math.min(m_x1, m_x2), Math.min(m_y1, m_y2),
                         Math.abs(m_x2 - m_x1) + m_lineWidth - 1, Math.abs(m_y2 - m_y1) + m_lineWidth - 1);
  }

// --------------------------------------------------------------------------
/**
 * draw shape on a graphics.
 *
 * @param  g a graphics.
 * @return void
 */
  public abstract void draw(Graphics g);

// --------------------------------------------------------------------------
/**
 * paint the Shape on a graphics.
 *
 * @param  g a graphics.
 * @return void
 */
  public void paint(Graphics g) {
    // The border is drawn after the shape so that it is not covered by it.
    draw(g);
    if (m_isSelected)
      drawBorder(g);
  }

// --------------------------------------------------------------------------
/**
 * draw selection border.
 *
 * @param  g a graphics.
 * @return void
 */
  public void drawBorder(Graphics g) {
    int     x, x1;
    Rectangle r;
    int     w, h;

    x     = 0;
    x1    = m_lineLength;

    g.setColor(Color.black);
    r = getBounds();
    // The border is drawn in local coordinates from 0 to width-1 and height-1, which are the last
    // drawable pixels.
    w = r.width - 1;
    h = r.height - 1;
    while (x < w) {
      // Clamps the last dash so it stops at the edge. For example, a width of 11 gives w = 10 and
      // dashes 0-2, 4-6, 8-10.
      x1 = Math.min(x1, w); //in case the length is out of bounds
      g.drawLine(x, 0, x1, 0); //top line
      g.drawLine(x, h, x1, h); //bottom line
      x  = x + m_gap + m_lineLength; //move the position of segement line
      x1 = x1 + m_gap + m_lineLength;
    }

//for y direction    
    x     = 0;
    x1    = m_lineLength;
    // The same loop is reused for the vertical sides. Here w runs along the height and h holds the
    // x of the right edge.
    w     = r.height - 1;
    h     = r.width - 1;

    while (x < w) {
      x1 = Math.min(x1, w);
      g.drawLine(0, x, 0, x1); //left line
      g.drawLine(h, x, h, x1); //right line
      x  = x + m_gap + m_lineLength;
      x1 = x1 + m_gap + m_lineLength;
    }
  }

// --------------------------------------------------------------------------
/**
 * test if a point in Shape bounds.
 *
 * @param  p A Point.
 * @return boolean
 */
  public boolean isInBounds (Point p) {
    Rectangle bounds = getBounds();
    int       w      = bounds.width;
    int       h      = bounds.height;

    // Accepts points up to one pixel outside the bounds on every side. The point is compared
    // against getBounds, which is in parent coordinates.
    if ( (p.x >= bounds.x - 1) && (p.x <= bounds.x + w + 1) &&
        (p.y >= bounds.y - 1) && (p.y <= bounds.y + h + 1))
      return true;
    else
      return false;
  }

// --------------------------------------------------------------------------
/**
 * test if an object on shape.
 *
 * @param  p A Point.
 * @return boolean.
 */
  public abstract boolean isOnObject (Point p);

// --------------------------------------------------------------------------
/**
 * return selection flag.
 *
 * @param  - none
 * @return boolean.
 */
  public boolean getStatus() {
    return m_isSelected;
  }

// --------------------------------------------------------------------------
/**
 * set selection status.
 *
 * @param  b selection status.
 * @return void
 */
  public void setStatus(boolean b) {
    m_isSelected = b;
    // Repaints so the selection border appears or disappears straight away.
    repaint();
  }

// --------------------------------------------------------------------------
/**
 * switch selection status.
 *
 * @param  - none.
 * @return void
 */
  public void switchStatus() {
    m_isSelected = !m_isSelected;
    repaint();
  }

// --------------------------------------------------------------------------
/**
 * get Color.
 *
 * @param  - none.
 * @return Color.
 */
  public Color getColor() {
    return m_colorChoice;
  }

// --------------------------------------------------------------------------
/**
 * set Color of line.
 *
 * @param  col Color.
 * @return void
 */
  public void setColor(Color col) {
    m_colorChoice = col;
    repaint();
  }

// --------------------------------------------------------------------------
/**
 * set the thickness of line.
 *
 * @param  width width.
 * @return void
 */
  public void setLineWidth(int width) {
    m_lineWidth = width;
    repaint();
  }

// --------------------------------------------------------------------------
/**
 * get the thickness of line.
 *
 * @param  - none.
 * @return integer thickness
 */
  public int getLineWidth() {
    return m_lineWidth;
  }

// --------------------------------------------------------------------------
/**
 * get first point of shape.
 *
 * @param  - none.
 * @return Point.
 */
  public Point getFirstPoint() {
    // Returns a new Point on every call, so changing it does not move the shape.
    return new Point(m_x1, m_y1);
  }

// --------------------------------------------------------------------------
/**
 * get second point of shape.
 *
 * @param  - none.
 * @return Point.
 */
  public Point getSecondPoint() {
    return new Point(m_x2, m_y2);
  }
}
