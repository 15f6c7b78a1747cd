package com.zenvotro.whiteboardsharedlet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTextArea;

//=======================================================================
//The text area placed on the whiteboard canvas by the text tool
//=======================================================================
public class TextWriter
  extends JTextArea
  implements Cloneable {
  protected boolean m_isSelected = false; //selected text shows a border

// --------------------------------------------------------------------------
/**
 * set selection status.
 *
 * @param  b selection status.
 * @return void
 */
  public void setStatus(boolean b) {
    m_isSelected = b;
    repaint();
  }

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
 * test if a point of the canvas is in the text bounds, one pixel around included.
 *
 * @param  p A Point.
 * @return boolean
 */
  public boolean isInBounds(Point p) {
    Rectangle bounds = getBounds();
    bounds.grow(1, 1);
    return bounds.contains(p);
  }

// --------------------------------------------------------------------------
/**
 * paint the border, and a frame around the text while it is selected.
 *
 * @param  g a graphics.
 * @return void
 */
  protected void paintBorder(Graphics g) {
    super.paintBorder(g);
    if (m_isSelected) {
      g.setColor(Color.gray);
      g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }
  }

// --------------------------------------------------------------------------
/**
 * clone itself: same text, font, colours, margin and bounds, not selected.
 *
 * @param  - none
 * @return Object - a clone of this object
 */
  public Object clone() {
    TextWriter writer = new TextWriter();
    writer.setText(getText());
    writer.setFont(getFont());
    writer.setForeground(getForeground());
    writer.setBackground(getBackground());
    writer.setOpaque(isOpaque());
    writer.setMargin(getMargin());
    writer.setBounds(getBounds());
    return writer;
  }
}
