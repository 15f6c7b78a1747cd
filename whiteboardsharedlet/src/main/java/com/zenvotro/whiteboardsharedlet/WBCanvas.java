/*
 * A Swing panel that acts as the whiteboard view inside the sharedlet framework. It hands out a
 * Java renderer for "application/java" and builds a popup menu of six edit commands, each also
 * bound to a Ctrl key. It looks up the whiteboard control through the naming context and wraps it
 * in a WBLogic. It also keeps a list of active child components, which it hides while it paints
 * the panel into an off-screen background image.
 */
package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.naming.NamingException;
import com.zenvotro.sharedlet.JavaViewRenderer;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewRenderer;
import com.zenvotro.util.misc.LogManager;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuListener;

//=======================================================================
//WBCanvas extends JPanel
//Providing the display surface, which contains offscreen and onscreen
//graphics, for whiteboard drawing tool. All buffered images are encapsulated
//in this surface
//The class also provide methods for public tools for employment
//=======================================================================
public class WBCanvas extends JPanel implements SharedletView {

  private XYLayout layout;

  private JPopupMenu popupMenu;
  private Hashtable  menuItems;

  private SharedletViewRenderer   renderer;
  private String id = "Whiteboard Canvas";

  private WBLogic logic;

  private Image      background;
  private Vector     activeComponents = new Vector(); //tools like text field et the surface

  //constant
  final static int TEXT_MODE  = 0;
  final static int SHAPE_MODE = 1;
  /**
   * Holds TEXT_MODE or SHAPE_MODE and starts in text mode.
   */
  private int      mode       = TEXT_MODE;

  /**
   * menuCommands, menuKeys and the labels in initialPopupMenu are parallel arrays, so index i of
   * each describes the same menu entry; changing one means changing all three in the same order.
   */
  private String[] menuCommands = {"cut", "copy", "paste", "uncut", "front", "back"};
  private char[] menuKeys = {'X', 'C', 'V', 'Z', 'F', 'B'};

  public WBCanvas() {
    super();
    //create the renderer for this view
    renderer = new JavaViewRenderer(this, this);

    //create the popup menu for the view
    initialPopupMenu();

    //layout and size
    layout = new XYLayout();
    setLayout(layout);

    this.setPreferredSize(new Dimension(1000,800));
    this.setBackground(Color.white);
    this.setBorder(null);
    this.setDoubleBuffered(true);

    //the logic for this view
    Context ic = ContextManager.getInitialContext();
    // If the lookup fails, the error is logged and control stays null; WBLogic is still built, so
    // it receives a null control.
    WBControl control = null;
    try {
      control = (WBControl)ic.lookup(
        "sharedlets/application/x-sharedlet-whiteboard" +
        "/views/com.zenvotro.whiteboardsharedlet.WBControl");
    } catch ( NamingException e ) {
      LogManager.err("whiteboard canvas","Unable to get whiteboard control view", e);
    }
    logic = new WBLogic(control, this);
  }

  public String getID() {
    return id;
  }

  /**
   * Only the exact type "application/java" gets the renderer, any other type gets null, and a null
   * mimeType throws NullPointerException.
   */
  public SharedletViewRenderer getRenderer( String mimeType) {
    if ( mimeType.equals("application/java") )
      return renderer;
    else
      return null;
  }

  public void loadDocument( URL docURL) {
  }


  public void initialPopupMenu() {
    String[] item;
    item = new String[]{"Cut", "Copy", "Paste", "Uncut", "Move to Front", "Move to Back"};

    popupMenu  = new JPopupMenu();
    menuItems  = new Hashtable();

    for (int i = 0; i < item.length; i++) {
      JMenuItem mi = new JMenuItem(item[i]);
      mi.setActionCommand(menuCommands[i]);
      // The accelerator fires on key press (the third argument is false), while addActionListener
      // binds the same key on release.
      mi.setAccelerator(KeyStroke.getKeyStroke(menuKeys[i], InputEvent.CTRL_MASK, false));

      menuItems.put(menuCommands[i], mi);
      // The separator is added just before the "front" item, splitting the four clipboard commands
      // from the two ordering commands.
      if (menuCommands[i].equals("front"))
        popupMenu.addSeparator();
      popupMenu.add(mi);
      //defult disabled
      setPopupMenuItemEnabled (menuCommands[i], false);
    }

    popupMenu.pack();
  }


  /**
   * Depends on initialPopupMenu having filled menuItems, which the constructor does first. Each
   * command reaches the listener in two ways: through its menu item, and through a Ctrl key
   * released anywhere in the focused window.
   */
  public void addActionListener(ActionListener listener) {
    for (int i = 0; i < menuCommands.length; i++) {
      JMenuItem mi = (JMenuItem)menuItems.get(menuCommands[i]);
      mi.addActionListener (listener);

      //register CTRL-key
      registerKeyboardAction(
        listener,
        menuCommands[i],
        KeyStroke.getKeyStroke(menuKeys[i], InputEvent.CTRL_MASK, true),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
  }

  public void removeActionListener(ActionListener listener) {
    Enumeration e = menuItems.keys();
    while (e.hasMoreElements()) {
      String cmd = (String)e.nextElement();
      JMenuItem mi = (JMenuItem)menuItems.get(cmd);
      mi.removeActionListener (listener);

    }
    //unregister the CTRL-keys that lead to this listener
    for (int i = 0; i < menuKeys.length; i++) {
      // The key is unbound only if the listener registered for it is the one being removed, so a
      // key bound to a different listener stays active.
      KeyStroke key = KeyStroke.getKeyStroke(menuKeys[i], InputEvent.CTRL_MASK, true);
      if (getActionForKeyStroke(key) == listener) unregisterKeyboardAction(key);
    }
  }

  public void addPopupMenuListener (PopupMenuListener l) {
    popupMenu.addPopupMenuListener (l);
  }

  public void removePopupMenuListener (PopupMenuListener l) {
    popupMenu.removePopupMenuListener (l);
  }

  public void showPopup(int x, int y) {
    popupMenu.show(this, x, y);
  }

  /**
   * command must be one of menuCommands; any other string makes get return null and setEnabled
   * throw NullPointerException.
   */
  public void setPopupMenuItemEnabled(String command, boolean b){
    JMenuItem mi = (JMenuItem)menuItems.get(command);
    mi.setEnabled (b);
  }

  public void createBackground() {
    // The image takes the preferred size (1000x800 by default), not the current on-screen size.
    background = createImage(this.getPreferredSize().width, this.getPreferredSize().height);
    // createImage returns null while the panel is not displayable, and in that case no background
    // is built.
    if (background != null) {
      Graphics g = background.getGraphics();
      // use graphics g to paint all component without grab
      Component comp;

      // Active components are hidden so that super.paint leaves them out of the snapshot, and the
      // second loop shows them again afterwards.
      for (int i = 0; i < activeComponents.size(); i++) {
        comp = (Component)activeComponents.elementAt(i);
        if (comp != null) {
          comp.setVisible(false); //make all texttyper invisible
        }
      }
      super.paint(g);
      g.dispose();

      for (int i = 0; i < activeComponents.size(); i++) {
        comp = (Component)activeComponents.elementAt(i);
        if (comp != null) {
          comp.setVisible(true);
        }
      }
    }
  }

  public void refresh() {
    createBackground();
    repaint();
  }

  /**
   * Any value other than the two constants is ignored and the mode stays unchanged.
   */
  public void setMode(int m) {
    if (m == SHAPE_MODE) { //shape mode
      mode = SHAPE_MODE;
    }
    if (m == TEXT_MODE) { //text mode
      mode = TEXT_MODE;
    }
  }

  public int getMode() {
    return mode;
  }

  /**
   * Components already in the list are not added twice. A BorderComponent goes to index 0 and any
   * other component is appended at the end.
   */
  public void addActiveComponent(Component comp) {
    if (!activeComponents.contains(comp)) {
      if (comp instanceof BorderComponent) { //border component, always lay in the high layer to be painted
        activeComponents.insertElementAt(comp, 0);
      } else
        activeComponents.addElement(comp);
    }

  }

  public void removeActiveComponent(Component comp) {
    if (activeComponents.contains(comp)) {
      activeComponents.removeElement(comp);
    }
  }

  public void clearActiveComponents()  {
    activeComponents.removeAllElements();
  }

  public void deactivate() {
    if ( logic != null ) {
      logic.deactivate();
    }
  }

  public void activate() {
  }

}
