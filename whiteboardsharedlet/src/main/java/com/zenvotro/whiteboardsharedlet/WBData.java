/*
 * Holds the whiteboard's editing state: the two drag points, the current tool name, text style,
 * line width and color, the current text editor, the selected component, pending freehand
 * segments, the shape being drawn, and two single-object clipboards. The select and clear methods
 * keep selectedComponent and textArea consistent and switch the selection flags on the components
 * they touch. cut places the original in the cut clipboard and a clone in the copy clipboard.
 * getDeletedObject takes from the cut clipboard once, and getPasteObject reads the copy clipboard
 * without clearing it. createNewShape turns a tool name into the matching Shape subclass.
 */
package com.zenvotro.whiteboardsharedlet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.font.TextAttribute;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class WBData
  implements Serializable,
  Cloneable {
  private Point     firstPoint    = null;
  private Point     secondPoint   = null;

  private String    currentTool   = "none";
  private String    fontType      = "Serif";
  private int       fontSize      = 12;
  private int       lineWidth     = 1;
  private Color     color         = Color.black;
  private TextWriter textArea     = null;
  private boolean   bold          = false;
  private boolean   italic        = false;
  private boolean   underline     = false;

  private Vector    lines         = new Vector();
  private Shape     newDrawingShape = null;
  private Component selectedComponent = null;

  private Clipboard cutClipboard  = new Clipboard();
  private Clipboard copyClipboard = new Clipboard();

//--------------------------------------------------------------------------

  public Object clone() {
    // Points and color are copied into new objects, and the RGB copy keeps the alpha. The selected
    // component, the text editor and the clipboard contents are shared by reference. lines and
    // newDrawingShape are not carried over, so the copy starts with an empty line list and no
    // drawing shape.
    WBData newdata = new WBData();

    if (firstPoint != null)
      newdata.setFirstPoint(new Point(firstPoint.x, firstPoint.y));

    if (secondPoint != null)
      newdata.setSecondPoint(new Point(secondPoint.x, secondPoint.y));

    newdata.setCurrentTool( this.getCurrentTool() );
    newdata.setFontType( this.getFontType() );
    newdata.setFontSize( this.getFontSize() );

    newdata.setBold( bold );
    newdata.setItalic( italic );
    newdata.setUnderline( underline );

    newdata.setLineWidth( lineWidth );
    newdata.setColor( new Color( color.getRGB() ) );

    newdata.setSelectedComponent(this.getSelectedComponent());
    // Going through setTextArea means the shared editor's status is set to true again as a side
    // effect of cloning.
    newdata.setTextArea(this.getTextArea());
    newdata.getCutClipboard().setObject(this.getCutClipboard().getObject());
    newdata.getCopyClipboard().setObject(this.getCopyClipboard().getObject());
    return newdata;

  }

//--------------------------------------------------------------------------
  public void setFirstPoint (Point p) {
    firstPoint = p;
  }

//--------------------------------------------------------------------------
  public Point getFirstPoint () {
    return firstPoint;
  }

//--------------------------------------------------------------------------
  public void setSecondPoint (Point p) {
    secondPoint = p;
  }

//--------------------------------------------------------------------------
  public Point getSecondPoint () {
    return secondPoint;
  }

//--------------------------------------------------------------------------
  public void setCurrentTool (String tool) {
    currentTool = tool;
  }

//--------------------------------------------------------------------------
  public String getCurrentTool () {
    return currentTool;
  }

//--------------------------------------------------------------------------
  public void setFontType (String type) {
    fontType = type;
  }

//--------------------------------------------------------------------------
  public String getFontType () {
    return fontType;
  }

//--------------------------------------------------------------------------
  public void setFontSize (int size) {
    fontSize = size;
  }

//--------------------------------------------------------------------------
  public int getFontSize () {
    return fontSize;
  }

//--------------------------------------------------------------------------
  public void setLineWidth (int width) {
    lineWidth = width;
  }

//--------------------------------------------------------------------------
  public int getLineWidth () {
    return lineWidth;
  }

//--------------------------------------------------------------------------
  public void setColor (Color col) {
    color = col;
  }

//--------------------------------------------------------------------------
  public Color getColor () {
    return color;
  }

//--------------------------------------------------------------------------
  public void setTextArea (TextWriter text) {
    // The old editor is deselected before the new one is selected. Passing null only deselects,
    // and passing the current editor sets its status false and then true.
    if ( textArea != null ) textArea.setStatus(false);
    textArea = text;
    if (textArea != null) textArea.setStatus(true);
  }

//--------------------------------------------------------------------------
  public void refreshMyFont () {
    // With no editor nothing changes. Otherwise the style fields are read back from the editor's
    // font and foreground, so the next new text area uses the same style.
    if (textArea != null) {
      Font textFont = textArea.getFont();
      fontType  = textFont.getName();
      fontSize  = textFont.getSize();
      bold      = textFont.isBold();
      italic    = textFont.isItalic();
      underline = isUnderlined(textFont);
      color     = textArea.getForeground();
    }
  }

//--------------------------------------------------------------------------
  public TextWriter createNewTextArea (Point p) {
    // The new editor becomes textArea, but selectedComponent is left unchanged.
    if (textArea != null)  textArea.setStatus(false);

    textArea = new TextWriter();
    textArea.setBackground(Color.white);
    textArea.setForeground(color);
    textArea.setOpaque(false);
    // BOLD and ITALIC are separate bits, so adding them gives BOLD|ITALIC when both are set and 0
    // (plain) when neither is.
    Font font = underlined(new Font( fontType, (bold ? Font.BOLD : 0) +
                         (italic ? Font.ITALIC : 0), fontSize), underline);

    textArea.setFont(font);
    textArea.setText("");
    // The width is fixed at 54 and the height scales with font size using integer division: size
    // 12 gives 20, size 18 gives 30, size 10 gives 200/12 = 16.
    textArea.setBounds(p.x, p.y, 54, 20*fontSize/12);
    textArea.setMargin (new Insets(1,4,1,50));

    textArea.setStatus(true); // just created so select it
    return textArea;
  }

//--------------------------------------------------------------------------
  public TextWriter getTextArea () {
    return textArea;
  }

//--------------------------------------------------------------------------
  public void setUnderline (boolean b) {
    underline = b;
  }

  public boolean getUnderline () {
    return underline;
  }

//--------------------------------------------------------------------------
  // A font style has no underline flag; underline is the UNDERLINE attribute of the font.
  static Font underlined (Font font, boolean b) {
    // When b is false the same font object is returned, and when b is true deriveFont returns a
    // new font that also carries the underline attribute.
    if (!b) return font;
    Hashtable attributes = new Hashtable();
    attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
    return font.deriveFont(attributes);
  }

  static boolean isUnderlined (Font font) {
    // Calling equals on UNDERLINE_ON handles a font that has no underline attribute: get returns
    // null and the result is false.
    return TextAttribute.UNDERLINE_ON.equals(font.getAttributes().get(TextAttribute.UNDERLINE));
  }

//--------------------------------------------------------------------------
  public void setBold (boolean b) {
    bold = b;
  }

  public boolean getBold () {
    return bold;
  }

//--------------------------------------------------------------------------
  public void setItalic (boolean b) {
    italic = b;
  }

  public boolean getItalic () {
    return italic;
  }

//--------------------------------------------------------------------------
  public void setSelectedComponent ( Component comp ) {
    selectedComponent = comp;
  }

//--------------------------------------------------------------------------
  public Component getSelectedComponent () {
    return selectedComponent;
  }

//--------------------------------------------------------------------------
  public void setCutClipboard (Clipboard clipboard) {
    cutClipboard = clipboard;
  }

  public Clipboard getCutClipboard () {
    return cutClipboard;
  }

//--------------------------------------------------------------------------
  public void setCopyClipboard (Clipboard clipboard) {
    copyClipboard = clipboard;
  }

  public Clipboard getCopyClipboard () {
    return copyClipboard;
  }

//--------------------------------------------------------------------------
  public void clearSelectedComponent() {
    // The selected component must be a TextWriter or a Shape, since any other type fails the cast.
    // Clearing a text selection also clears textArea.
    if (selectedComponent != null) {
      if (selectedComponent instanceof TextWriter) {
        ((TextWriter) selectedComponent).setStatus(false);
        selectedComponent.repaint();
        selectedComponent = null;
        this.textArea = null;
      } else {
        ((Shape) selectedComponent).setStatus(false);
        selectedComponent.repaint();
        selectedComponent = null;
      }
    }
  }

//--------------------------------------------------------------------------
  public void cut( Component comp) {
    // A null comp is ignored. The original goes to the cut clipboard for later removal, and a
    // clone goes to the copy clipboard so a paste yields an independent object. Any non-Shape is
    // treated as a TextWriter.
    if ( comp != null ) {
      cutClipboard.setObject(comp);
      if (comp instanceof Shape)
        copyClipboard.setObject( ((Shape)comp).clone());
      else
        copyClipboard.setObject( ((TextWriter)comp).clone());
    }
  }

//--------------------------------------------------------------------------
  public void copy() {
    // Only the copy clipboard changes, so a pending cut is kept.
    if (selectedComponent != null) {
      if (selectedComponent instanceof Shape)
        copyClipboard.setObject( ((Shape)selectedComponent).clone());
      else
        copyClipboard.setObject( ((TextWriter)selectedComponent).clone());
    }
  }

//--------------------------------------------------------------------------
  public Object getDeletedObject() {
    // Take-once: a second call returns null until the next cut.
    Object obj =  cutClipboard.getObject();
    if (obj != null)
      cutClipboard.clearClipboard();
    return obj;
  }

//--------------------------------------------------------------------------
  public Object getPasteObject() {
    // The clipboard is not cleared, so each call returns the same object until the next cut or
    // copy.
    return copyClipboard.getObject();
  }

//--------------------------------------------------------------------------
  public void selectShapeComponent(Shape comp) {
    // Three cases. With nothing selected, comp becomes selected. Selecting the current shape again
    // deselects it. Any other selection is deselected first, and if it was text, textArea is
    // cleared too.
    if (selectedComponent == null) {
      comp.setStatus(true);
      selectedComponent = comp;
    } else if (selectedComponent == comp) {
      comp.setStatus(false);
      selectedComponent = null;
    } else {
      if (selectedComponent instanceof Shape)
        ((Shape)selectedComponent).setStatus(false);
      else {
        ((TextWriter)selectedComponent).setStatus(false);
        this.textArea = null;
      }
      comp.setStatus(true);
      selectedComponent = comp;
    }
  }

//--------------------------------------------------------------------------
  public void selectTextComponent(TextWriter comp) {
    // Same three cases as selectShapeComponent, but textArea is kept equal to the selected editor
    // and set to null when the editor is deselected.
    if (selectedComponent == null) {
      comp.setStatus(true);
      selectedComponent = comp;
      this.textArea = comp;
    } else if (selectedComponent == comp) {
      comp.setStatus(false);
      selectedComponent = null;
      this.textArea = null;
    } else {
      if (selectedComponent instanceof Shape)
        ((Shape)selectedComponent).setStatus(false);
      else
        ((TextWriter)selectedComponent).setStatus(false);
      comp.setStatus(true);
      selectedComponent = comp;
      this.textArea = comp;
    }
  }

//--------------------------------------------------------------------------
  public void addLine (int x1, int y1, int x2, int y2) {
    // Each segment is appended in call order, and getLines returns this live Vector rather than a
    // copy.
    LineCoordinate lc = new LineCoordinate(x1, y1, x2, y2);
    lines.addElement (lc);
  }

//--------------------------------------------------------------------------
  public void clearLines () {
    lines.removeAllElements();
  }

//--------------------------------------------------------------------------
  public Vector getLines () {
    return lines;
  }

//--------------------------------------------------------------------------
  public Shape createNewShape (String toolName,
                               int x1, int y1, int x2, int y2) {
    // The tool names are distinct, so at most one test matches. An unknown tool such as the
    // default "none" returns null, "pen" and "eraser" both give a Pen, and a null toolName throws
    // NullPointerException.
    Shape shape = null;

    if (toolName.equals("line")) shape = new Line(x1, y1, x2, y2);
    if (toolName.equals("rect")) shape = new Rect(x1, y1, x2, y2);
    if (toolName.equals("pen") || toolName.equals("eraser"))
       shape = new Pen(x1, y1, x2, y2);
    if (toolName.equals("oval"))  shape = new Oval(x1, y1, x2, y2);
    if (toolName.equals("frect")) shape = new FilledRect(x1, y1, x2, y2);
    if (toolName.equals("foval")) shape = new FilledOval(x1, y1, x2, y2);

    return shape;
  }

  public Shape createNewShape (int x1, int y1, int x2, int y2) {
    // The result replaces newDrawingShape even when it is null.
    newDrawingShape = createNewShape (currentTool, x1, y1, x2, y2);
    return newDrawingShape;
  }

//--------------------------------------------------------------------------
  public Shape getNewDrawingShape() { return newDrawingShape; }
  public void setNewDrawingShape( Shape s ) { newDrawingShape = s; }
}
