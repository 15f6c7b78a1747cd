package com.zenvotro.whiteboardsharedlet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

//***********************************************************************
//ColorIcon is class used for color line selection
//***********************************************************************
public class ColorIcon extends Component {
  /**
   * Size of the filled swatch. It is painted from the top-left corner and does not have to match
   * the component's own bounds.
   */
  private int  width, height;
  private Color color;

  public ColorIcon(int width, int height, Color color) {
    this.width   = width;
    this.height  = height;
    this.color = color;
  }

  //These little color icon is painted by this method
  public void paint(Graphics g) {
    super.paint(g);
    g.setColor(color);
    // The fill uses the stored width and height, so the swatch shows the color chosen by
    // setColorChoice.
    g.fillRect(0, 0, width, height);
  }

  //return the choice of color
  public Color getColorChoice() {
    return color;
  }

  //set the choice of color
  public void setColorChoice(Color color) {
    this.color = color;
  }
}
