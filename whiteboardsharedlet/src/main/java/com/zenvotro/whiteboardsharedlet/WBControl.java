/*
 * Builds the whiteboard's tool palette: a Swing panel of drawing-tool buttons, shape and
 * line-width popup menus, colour swatches and font controls, and passes the user's choices on to
 * registered listeners. The constructor loads icons from class resources into keyed tables, builds
 * sub-panels from those tables, lays out the collapsed view (basic tools plus an expand strip),
 * then attaches shared listeners; the order matters because each builder looks up components made
 * by earlier ones. ControlActionListener turns button, menu-item and combo-box actions into
 * selection and border changes and fires action events onward, ColorHandler handles swatch presses
 * and notifies ColorSelectionListeners, and MyMouseListener draws hover borders. They share
 * selectedButton, color, lineWidth and the enabled state of the popup items.
 */
package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.sharedlet.JavaViewRenderer;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewRenderer;
import com.zenvotro.util.io.StreamUtil;
import com.zenvotro.util.misc.LogManager;
import com.zenvotro.util.ui.ZenvotroToolTipManager;
import com.zenvotro.util.ui.ImageButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class WBControl extends JPanel implements  SharedletView {
	
	/**
	 * The value "arrow" is both the action command and the resource name of the arrow icon loaded
	 * in initialButton; the oval's dropdown is that loaded button, while the RECTPOPUP and
	 * LINEWIDTHPOPUP buttons are built afterwards and reuse its icon.
	 */
	public final static String OVALPOPUP     = "arrow";
	public final static String RECTPOPUP     = "arrow2";
	public final static String LINEWIDTHPOPUP= "linepopup";
	/**
	 * Action commands of the items inside the oval and rectangle popups; they key popupItems, and
	 * choosing one copies the item icon's description (such as "foval") into the shape button's
	 * action command.
	 */
	public final static String OVAL          = "myOval";
	public final static String RECT          = "myRect";
	public final static String FILLEDOVAL    = "myFilledOval";
	public final static String FILLEDRECT    = "myFilledRect";

	/**
	 * Fixed at construction and returned unchanged by getID.
	 */
	private String id;
	private SharedletViewRenderer renderer;
	
	/**
	 * buttons maps action-command names to JButtons, and toggleButtons maps "bold", "italic" and
	 * "underline" to JToggleButtons; when an icon load throws IOException the error is logged and
	 * that name gets no entry.
	 */
	private Hashtable buttons, toggleButtons;
	/**
	 * Holds the font name and size boxes so the enable and listener loops can treat both alike.
	 */
	private Vector comboBoxes = new Vector();
	private JComboBox comboBox, fontNameBox, fontSizeBox;
	private JPopupMenu ovalPopup, rectPopup, linePopup;
	/**
	 * colorLabelToColor and colorToLabel are inverse maps between swatch labels and their Colors;
	 * popupItems maps OVAL, FILLEDOVAL, RECT and FILLEDRECT to their menu items.
	 */
	private Hashtable colorLabelToColor, colorToLabel, popupItems;
	/**
	 * lineWidthItems maps a width string such as "5" to its menu item, and lineWidthItemValues
	 * maps each item back to that string; both are keyed through Integer.toString of a lineWidths
	 * entry.
	 */
	private Hashtable lineWidthItems, lineWidthItemValues;
	/**
	 * Current drawing colour; it has to be one of the swatch colours, since setColor and the hover
	 * code look up its label in colorToLabel.
	 */
	private Color color          = Color.black;
	/**
	 * Active tool button, or null before the first pick and after setSelectAndCutEnabled(false)
	 * drops a select tool; the border methods compare against it so the active tool keeps its
	 * lowered border.
	 */
	private JButton selectedButton=null;
	private JPanel basicToolPanel, advancedToolPanel, colorPanel, fontPanel,
				   separatorPanel, arrowPanel;
	private ImageButton arrowButton;
	/**
	 * Entry i pairs with resource "linewidth(i+1).gif", so width 5 at index 2 is shown by
	 * linewidth3.gif.
	 */
	private int[] lineWidths = {1,3,5,9};
	private int lineWidth;
	/**
	 * Last value given to setLineWidthChooserEnabled; setControlEnabled(true) restores the chooser
	 * to this value, and since it starts false the line-width buttons start disabled.
	 */
	private boolean lineWidthChooserEnabled = false;
	private Vector colorLabels              = new Vector();
	private Vector colorSelectionListeners  = new Vector();
	private Vector actionListeners          = new Vector();
	/**
	 * One handler instance of each kind is shared by every component that addListeners wires up.
	 */
	private ColorHandler colorHandler       = new ColorHandler();
	private ControlActionListener controlActionListener
                                        = new ControlActionListener();
	private MyMouseListener mouseListener = new MyMouseListener();
	
	
	/**
	 * constructor
	 */
	public WBControl () {
		super();
		
		// The renderer wraps this panel; getRenderer hands it out only for the "application/java"
		// type.
		id="Whiteboard Control";
		renderer= new JavaViewRenderer(this,this);
		// initial interface
     	initialButton();
	    // Every builder below reads tables filled by initialButton, and initialAdvancedToolPanel
	    // also needs lineWidthItems from initialPopupMenu, so these calls must keep this order.
	    initialToolTips();
	    initialPopupMenu();
	    initialBasicToolPanel();
	    initialAdvancedToolPanel();
	    initialColorPanel();
	    initialSeperator();
	    initialArrowPanel();
	    initialFontPanel();
		// 40 is the collapsed height; switchOnAdvancedPanel raises it to 150, which covers the
		// expanded rows 25+25+18+10+54+10 = 142 plus insets, and switchOffAdvancedPanel puts it
		// back to 40.
		setPreferredSize(new Dimension(140, 40));
		basicToolPanel.setPreferredSize(new Dimension(140, 25));
		advancedToolPanel.setPreferredSize(new Dimension(140, 25));
		colorPanel.setPreferredSize(new Dimension(140, 18));
		fontPanel.setPreferredSize(new Dimension(140, 54));
		separatorPanel.setPreferredSize(new Dimension(140, 10));
		arrowPanel.setPreferredSize(new Dimension(140, 10));
		
		// layout
		setLayout(new GridBagLayout());
		// Collapsed layout: basic tools in row 0 and the expand strip in row 1. The trailing four
		// numbers are the top, left, bottom and right insets, so the strip gets 1 pixel above and
		// below.
		addToPanel(this, basicToolPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 
		           GridBagConstraints.NORTHWEST, 1, 0, 1,0,0,0);
		addToPanel(this, arrowPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, 
		           GridBagConstraints.NORTHWEST, 1, 0, 1,0,1,0);
		// other inits
		addListeners();
		setControlEnabled(true);		
	}
	
	public String getID() {
	   return id;
    }
	
	/**
	 * Any other MIME type gets null.
	 */
	public SharedletViewRenderer getRenderer(String mimeType) {
	   if (mimeType.equals("application/java")) {
	      return renderer;
       }
       else {
          return null;
       }
    }
	
	
	
	/**
	 * initial buttons in panels
	 */
	public void initialButton(){
		
		// tool buttons
        String iconNames[] = {
           "pen", "line", "text", "clear",
           "eraser","selectcut", "select", "oval", "rect","arrow"
        };
		
		// Each icon is read from the class resource "<name>.gif" and keeps its name as
		// description. The button is 4 pixels larger than the icon to fit the 2-pixel EmptyBorder
		// that clearBorder puts on every side.
		buttons = new Hashtable();
		for (int i = 0; i < iconNames.length; i++) {
			try {
				ImageIcon icon = new ImageIcon(StreamUtil.inputStreamToBytes(
                                      WBControl.class.getResourceAsStream(iconNames[i]+".gif")));
				icon.setDescription(iconNames[i]);
				JButton button = new JButton(icon);				
				button.setActionCommand(iconNames[i]);
				button.setPreferredSize(new Dimension(icon.getIconWidth()+4,
						                       	      icon.getIconHeight()+4));
				clearBorder(button, true);
				button.setFocusPainted(false);
				buttons.put(iconNames[i], button);
			} catch (IOException ee) {
				LogManager.err("Whiteboard Control View","can not load in image file");
			}
		}
		// The OVALPOPUP button comes from the loop above, so arrow.gif has to load for the two
		// extra arrow buttons to get an icon.
		ImageIcon arrowIcon = (ImageIcon) ((JButton)buttons.get(OVALPOPUP)).getIcon();
		JButton arrow2Button = new JButton(arrowIcon);
		arrow2Button.setActionCommand(RECTPOPUP);
		clearBorder(arrow2Button, true);
		arrow2Button.setPreferredSize(new Dimension(arrowIcon.getIconWidth()+4,
				                 					arrowIcon.getIconHeight()+4));
		arrow2Button.setFocusPainted(false);
		buttons.put(RECTPOPUP, arrow2Button);
		
		JButton lineWidthPopupButton = new JButton(arrowIcon);
		lineWidthPopupButton.setActionCommand(LINEWIDTHPOPUP);
		lineWidthPopupButton.setPreferredSize(new Dimension(arrowIcon.getIconWidth()+4,
                					arrowIcon.getIconHeight()+4));
		clearBorder(lineWidthPopupButton, true);
		lineWidthPopupButton.setFocusPainted(false);
		buttons.put(LINEWIDTHPOPUP, lineWidthPopupButton);
		
		// This button shows the current width and has no icon until initialAdvancedToolPanel sets
		// one. Its "none" command makes ControlActionListener only clear borders and return.
		JButton lineWidthButton = new JButton();
		lineWidthButton.setPreferredSize(new Dimension(25, arrowIcon.getIconHeight()+4));
		lineWidthButton.setMinimumSize(new Dimension(25, arrowIcon.getIconHeight()+4));
		lineWidthButton.setActionCommand("none");
		clearBorder(lineWidthButton, true);
		lineWidthButton.setFocusPainted(false);
		buttons.put("linewidth", lineWidthButton);
		
		// toggle buttons
		String[] toggleIconNames = {"bold", "italic", "underline"};
		toggleButtons = new Hashtable();
		for (int i = 0; i < toggleIconNames.length; i++) {
			try {
				ImageIcon icon = new ImageIcon(StreamUtil.inputStreamToBytes(
                		WBControl.class.getResourceAsStream(toggleIconNames[i]+".gif")));
				icon.setDescription(toggleIconNames[i]);
				// Toggle buttons start unselected and are sized to the icon plus the same 4-pixel
				// border allowance.
				JToggleButton toggleButton = new JToggleButton(icon, false);
				toggleButton.setActionCommand(toggleIconNames[i]);
				toggleButton.setPreferredSize(new Dimension(icon.getIconWidth()+4,
															icon.getIconHeight()+4));
			    clearBorder(toggleButton, true);
				toggleButton.setFocusPainted(false);
				toggleButtons.put(toggleIconNames[i], toggleButton);
			} catch (IOException ee) {
				LogManager.err("Whiteboard Control View","can not load in image file");
			}
		}
		
		// font buttons
		String[] fontNames = 
			{"Serif", "Monospaced"};
		// Defaults are index 0 ("Serif") for the name and index 2 ("12") for the size.
		fontNameBox = new JComboBox(fontNames);
		fontNameBox.setActionCommand("fontname");
		fontNameBox.setSelectedIndex(0);
		fontNameBox.setPreferredSize(new Dimension(100, 25));
		comboBoxes.addElement(fontNameBox);
		
		
	    String[] fontSizes = {
	    		"8", "10", "12", "16", "18", "20", "24"
	    };
		fontSizeBox = new JComboBox(fontSizes);
		fontSizeBox.setActionCommand("fontsize");
		fontSizeBox.setSelectedIndex(2);
		fontSizeBox.setPreferredSize(new Dimension(50, 25));
		comboBoxes.addElement(fontSizeBox);				
		
		// color buttons	
		colorLabelToColor = new Hashtable();
		colorToLabel = new Hashtable();
        // Colour j pairs with resource "color(j+1).gif". colorLabels keeps this order, so
        // initialColorPanel lays the swatches out in it. Color.equals compares RGBA values, so any
        // Color with the same components finds its label in colorToLabel.
        Color[] colors = new Color[] {
                new Color(0,0,0),//black
                new Color(255,0,0),//red
                new Color(255,255,0),//yellow
                new Color(0,255,0),//green
                new Color(51,153,204),//cyan
                new Color(0,0,255),//blue
                new Color(255,0,255),//pink
                new Color(153,102,51)//brown
           
        };
		for (int j = 0; j < colors.length; j++) {
			try {
				String iconName = new StringBuffer(
						               "color").append
						               (Integer.toString(
						            		j+1)).append(".gif").toString();
				ImageIcon colorIcon = new ImageIcon(StreamUtil.inputStreamToBytes(
						WBControl.class.getResourceAsStream(iconName)));
				JLabel colorLabel = new JLabel(colorIcon);
				colorLabel.setPreferredSize(new Dimension(colorIcon.getIconWidth()+4,
													      colorIcon.getIconWidth()+4));
				clearBorder(colorLabel, true);
				colorLabelToColor.put(colorLabel, colors[j]);
				colorToLabel.put(colors[j], colorLabel);
				colorLabels.addElement(colorLabel);
			} catch (IOException ee) {
				LogManager.err("Whiteboard Control View","can not load in image file");
			}
		}
		// Gives the starting colour's swatch (black) the forced lowered border, which setColor
		// later moves between swatches.
		setSelectedBorder((JLabel)colorToLabel.get(color), true);
	}	
	
	/**
	 * initial all the tooltips
	 */
	private void initialToolTips() {
		// Each tooltip is shown by a ZenvotroToolTipManager with a 2000 ms delay. setToolTipText
		// registers the component with Swing's shared ToolTipManager, so the unregister call must
		// come after it, or the default manager would also show the tip.
		ToolTipManager noTipMgr = ToolTipManager.sharedInstance();
		ZenvotroToolTipManager myTipMgr = new ZenvotroToolTipManager();
		myTipMgr.setInitialDelay(2000);
		
		// Tool buttons
		JButton button = (JButton)buttons.get("pen");
		myTipMgr.registerComponent(button);
		button.setToolTipText("Pen");
		noTipMgr.unregisterComponent(button);
				
		button = (JButton)buttons.get("line");
		myTipMgr.registerComponent(button);
		button.setToolTipText("Line");
		noTipMgr.unregisterComponent(button);
				
		button = (JButton)buttons.get("text");
		myTipMgr.registerComponent(button);
		button.setToolTipText("Text");
		noTipMgr.unregisterComponent(button);
		
		button = (JButton)buttons.get("selectcut");
		myTipMgr.registerComponent(button);
		button.setToolTipText("Cut");
		noTipMgr.unregisterComponent(button);
				
		button = (JButton)buttons.get("clear");
		myTipMgr.registerComponent(button);
		button.setToolTipText("Clear All");
		noTipMgr.unregisterComponent(button);
				
		button = (JButton)buttons.get("select");
		myTipMgr.registerComponent(button);
		button.setToolTipText("Selector");
		noTipMgr.unregisterComponent(button);
		
		button = (JButton)buttons.get("oval");
		myTipMgr.registerComponent(button);
		button.setToolTipText("Oval");
		noTipMgr.unregisterComponent(button);
				
		button = (JButton)buttons.get("rect");
		myTipMgr.registerComponent(button);
		button.setToolTipText("Rectangle");
		noTipMgr.unregisterComponent(button);
		// line width button
		button = (JButton)buttons.get("linewidth");
		myTipMgr.registerComponent(button);
		button.setToolTipText("Line Width");
		noTipMgr.unregisterComponent(button);
		// line width popup button
		button = (JButton)buttons.get(LINEWIDTHPOPUP);
		myTipMgr.registerComponent(button);
		button.setToolTipText("Line Width");
		noTipMgr.unregisterComponent(button);
		// arrow of rect button
		button = (JButton)buttons.get(RECTPOPUP);
		myTipMgr.registerComponent(button);
		button.setToolTipText("Rectangle");
		noTipMgr.unregisterComponent(button);
		// arrow of oval button
		button = (JButton)buttons.get(OVALPOPUP);
		myTipMgr.registerComponent(button);
		button.setToolTipText("Oval");
		noTipMgr.unregisterComponent(button);
		
		// Toggle buttons
		JToggleButton toggleButton = (JToggleButton)toggleButtons.get("bold");
		myTipMgr.registerComponent(toggleButton);
		toggleButton.setToolTipText("Bold");
		noTipMgr.unregisterComponent(toggleButton);
		
		toggleButton = (JToggleButton)toggleButtons.get("italic");
		myTipMgr.registerComponent(toggleButton);
		toggleButton.setToolTipText("Italic");
		noTipMgr.unregisterComponent(toggleButton);
	}
	
	/**
	 * initial the oval, rect and line width popup menus
	 */
	public void initialPopupMenu() {
			
		// popups
		ovalPopup = new JPopupMenu();
		// One FlowLayout with zero gaps is shared by every menu item, so each item holds only its
		// centred icon label.
		popupItems = new Hashtable();
		FlowLayout flowlayout = new FlowLayout(FlowLayout.CENTER);
	    flowlayout.setHgap(0);
	    flowlayout.setVgap(0);
	    // The plain-oval item reuses the oval button's icon, whose description "oval" restores
	    // that button's command when chosen; the filled item's icon carries "foval".
	    ImageIcon icon = (ImageIcon) ((JButton)buttons.get("oval")).getIcon();
	    JLabel label = new JLabel(icon, SwingConstants.CENTER);
	    label.setPreferredSize(new Dimension(icon.getIconWidth() + 4, 
				                icon.getIconHeight() + 4));
	    JMenuItem item = new JMenuItem();
	    item.setLayout(flowlayout);
	    item.setPreferredSize(new Dimension(icon.getIconWidth() + 4, 
									        icon.getIconHeight() + 4));
	    item.add(label);
	    item.setActionCommand(OVAL);
	    item.setBackground(Color.white);
	    popupItems.put(OVAL, item);
	    ovalPopup.add(item);
	    try{
    		ImageIcon filledOvalIcon = new ImageIcon(StreamUtil.inputStreamToBytes(
    				WBControl.class.getResourceAsStream("foval.gif")));
    		filledOvalIcon.setDescription("foval");
    		JLabel oval = new JLabel(filledOvalIcon, SwingConstants.CENTER);
    	    oval.setPreferredSize(new Dimension(filledOvalIcon.getIconWidth() + 4, 
    	    									filledOvalIcon.getIconHeight() + 4));
    	    JMenuItem filledOvalItem = new JMenuItem();
    	    filledOvalItem.setLayout(flowlayout);
    	    filledOvalItem.setPreferredSize(new Dimension(filledOvalIcon.getIconWidth() + 4, 
    	    										      filledOvalIcon.getIconHeight() + 4));
    	    filledOvalItem.add(oval);
    	    filledOvalItem.setActionCommand(FILLEDOVAL);
    	    filledOvalItem.setBackground(Color.white);
    	    popupItems.put(FILLEDOVAL, filledOvalItem);
    	    ovalPopup.add(filledOvalItem);		       
	      }catch(IOException ee){
			LogManager.err("Whiteboard Control View","can not load in image file");
	   	}
	    // pack sizes the popup to its items before its first show.
	    ovalPopup.pack();
	    
	    rectPopup = new JPopupMenu();
	    // Mirrors the oval popup: the plain item reuses the rect button's icon, described "rect",
	    // and the filled item's icon is described "frect".
	    ImageIcon icon2    = (ImageIcon) ((JButton)buttons.get("rect")).getIcon();
	    JLabel label2  = new JLabel(icon2, SwingConstants.CENTER);
	    label2.setPreferredSize(new Dimension(icon2.getIconWidth() + 4, 
				                icon2.getIconHeight() + 4));
	    JMenuItem item2 = new JMenuItem();
	    item2.setLayout(flowlayout);
	    item2.setPreferredSize(new Dimension(icon2.getIconWidth() + 4, 
									         icon2.getIconHeight() + 4));
	    item2.add(label2);
	    item2.setActionCommand(RECT);
	    item2.setBackground(Color.white);
	    popupItems.put(RECT, item2);
	    rectPopup.add(item2);
	    try{
    		ImageIcon filledRectIcon = new ImageIcon(StreamUtil.inputStreamToBytes(
    				WBControl.class.getResourceAsStream("frect.gif")));
    		filledRectIcon.setDescription("frect");
    		JLabel rect = new JLabel(filledRectIcon,SwingConstants.CENTER);
    		rect.setPreferredSize(new Dimension(filledRectIcon.getIconWidth() + 4, 
    	    									filledRectIcon.getIconHeight() + 4));
    	    JMenuItem filledRectItem = new JMenuItem();
    	    filledRectItem.setLayout(flowlayout);
    	    filledRectItem.setPreferredSize(new Dimension(filledRectIcon.getIconWidth() + 4, 
    	    										      filledRectIcon.getIconHeight() + 4));
    	    filledRectItem.add(rect);
    	    filledRectItem.setActionCommand(FILLEDRECT);
    	    filledRectItem.setBackground(Color.white);
    	    popupItems.put(FILLEDRECT, filledRectItem);
    	    rectPopup.add(filledRectItem);		       
         }catch(IOException ee){
			LogManager.err("Whiteboard Control View","can not load in image file");
		}
	    rectPopup.pack();
	    
	    /* popup for line width */
	    linePopup = new JPopupMenu();
	    lineWidthItems = new Hashtable();
	    lineWidthItemValues = new Hashtable();
	    // All width items share the command "linewidth", so the handler reads the width back from
	    // lineWidthItemValues by source item. For i = 2 this loads linewidth3.gif and maps it to
	    // the key "5".
	    int len = lineWidths.length;
	    ImageIcon[] icons = new ImageIcon[len];
	    for(int i = 0; i<len; i++){
		    try{
				String iconName = 
					new StringBuffer("linewidth").append
					                (Integer.toString(
					               i+1)).append(".gif").toString();
				icons[i] = new ImageIcon(StreamUtil.inputStreamToBytes(
						WBControl.class.getResourceAsStream(iconName)));
				JLabel linewidthi = new JLabel(icons[i], SwingConstants.CENTER);
				// Labels are 21 pixels high and the item is 2 pixels wider than its label.
				linewidthi.setPreferredSize(new Dimension(icons[i].getIconWidth(), 21));
				JMenuItem linewidthItem = new JMenuItem();
				linewidthItem.setLayout(flowlayout);
				linewidthItem.setBackground(Color.white);
				linewidthItem.setPreferredSize(new Dimension(icons[i].getIconWidth()+2, 
        	                                                 21));
				linewidthItem.add(linewidthi);
				linewidthItem.setActionCommand("linewidth");
				lineWidthItems.put(Integer.toString(lineWidths[i]), linewidthItem);
				lineWidthItemValues.put(linewidthItem, Integer.toString(lineWidths[i]));
				linePopup.add(linewidthItem);
			}catch(IOException ee){
				LogManager.err("Whiteboard Control View","can not load in image file");
			}

	    }	    		
	}
	
	/**
	 * Builds the non-toggling image strip shown between the swatches and the font row in the
	 * expanded view; ImageButton gets nine names, the first two groups of three being the same
	 * "up" images and the last three null, and an IOException is only logged.
	 */
	public void initialSeperator(){
		
		separatorPanel = new JPanel(new GridBagLayout());
		ImageButton separator = new ImageButton(this.getClass());
		String imageNames[] = new String[] {
			"advUp_left.gif","advUp_mid.gif","advUp_right.gif",
			"advUp_left.gif","advUp_mid.gif","advUp_right.gif",
			null, null, null
		};
		
		try{
			separator.setImages(imageNames);
		}catch(IOException e){
			LogManager.err("Whiteboard Control View","can not load in strechable "+
					"image file"+e);
		}
		separator.setToggle(false);
		separator.setPreferredSize(new Dimension(140,10));
		addToPanel(separatorPanel, separator, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL,
                    GridBagConstraints.NORTHWEST, 1, 0, 0, 0, 0, 0);
		separatorPanel.setBorder(null);
		
	}
	
	/**
	 * Builds the toggling expand strip that heads the collapsed view. Its first image group uses
	 * the "down" images and the second the "up" ones. Its listener maps getState 1 to
	 * switchOnAdvancedPanel and 0 to switchOffAdvancedPanel.
	 */
	public void initialArrowPanel(){
		
		arrowPanel = new JPanel(new GridBagLayout());
		arrowButton = new ImageButton(this.getClass());
		String imageNames[] = new String[] {
			"advDwn_left.gif","advDwn_mid.gif","advDwn_right.gif",
			"advUp_left.gif", "advUp_mid.gif", "advUp_right.gif",
			null, null, null
		};
		
		try{
			arrowButton.setImages(imageNames);
		}catch(IOException e){
			LogManager.err("Whiteboard Control View","can not load in strechable "+
					"image file"+e);
		}
		arrowButton.setToggle(true);
		arrowButton.setPreferredSize(new Dimension(140,10));
		addToPanel(arrowPanel, arrowButton, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL,
                    GridBagConstraints.NORTHWEST, 1, 0, 0, 0, 0, 0);
		arrowPanel.setBorder(null);
		arrowButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				short arrowState = arrowButton.getState();
				// state 1 = expanded, state 0 = collapsed
				if (arrowState == 1){
					switchOnAdvancedPanel();
				}
				if (arrowState == 0){
				   switchOffAdvancedPanel();
				}
			}
		});
	}

	/**
	 * Collapses to the starting layout: every expanded row and the strip are removed, then the
	 * strip goes back to row 1 under the basic tools. Removing a panel that isn't a child has no
	 * effect on Container.remove, so a second call changes nothing. Setting the strip's state to 0
	 * keeps it in step when this is called from outside.
	 */
	public void switchOffAdvancedPanel(){
		removePanelComponent(this, arrowPanel);
		removePanelComponent(this, fontPanel);
	    removePanelComponent(this, separatorPanel);
		removePanelComponent(this, colorPanel);
		removePanelComponent(this, advancedToolPanel);
		addToPanel(this, arrowPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL,
	               GridBagConstraints.NORTHWEST, 1, 0, 1,0,1,0);
		setPreferredSize(new Dimension(140, 40));
	    arrowButton.setState((short) 0);
	    revalidate();
	    repaint();
	}
	
	/**
	 * Moves the strip from row 1 to row 5 and fills rows 1 to 4 with the advanced tools, swatches,
	 * separator and font controls. revalidate and repaint are needed because the grid changes
	 * while the panel is showing.
	 */
	public void switchOnAdvancedPanel(){
		removePanelComponent(this, arrowPanel);
		addToPanel(this, advancedToolPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL,
		           GridBagConstraints.NORTHWEST, 1, 0, 1,0,0,0);
		addToPanel(this, colorPanel, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL,
		           GridBagConstraints.NORTHWEST, 1, 0, 1,0,0,0);
		addToPanel(this, separatorPanel, 0, 3, 1, 1, GridBagConstraints.HORIZONTAL,
	               GridBagConstraints.NORTHWEST, 1, 0, 1,0,0,0);
		addToPanel(this, fontPanel, 0, 4, 1, 1, GridBagConstraints.HORIZONTAL,
			       GridBagConstraints.NORTHWEST, 1, 0, 1,0,0,0);
		addToPanel(this, arrowPanel, 0, 5, 1, 1, GridBagConstraints.HORIZONTAL,
	    		   GridBagConstraints.NORTHWEST, 1, 0, 1,0,1,0);
		setPreferredSize(new Dimension(140, 150));
		revalidate();
		repaint();
	}

	/**
	 * initial baisc tool panel
	 */
	public void initialBasicToolPanel(){
		
		// Places pen, line, text, selectcut and clear in columns 0 to 4 with no fill, weight or
		// insets.
		basicToolPanel = new JPanel(new GridBagLayout());

		String[] basicIconNames = {"pen", "line", "text","selectcut","clear"};
		for (int i = 0; i < basicIconNames.length; i++) {
				JButton button = (JButton)buttons.get(basicIconNames[i]);
				addToPanel(basicToolPanel, button, i, 0, 1, 1, 
						   GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 
						   0, 0, 0, 0, 0, 0);
			}
	}
	
	/**
	 * initial advanced tool panel
	 */
	public void initialAdvancedToolPanel(){
		// Row layout, columns 0 to 6: select, oval, oval arrow, rect, rect arrow, line-width
		// display, line-width arrow.
		advancedToolPanel = new JPanel(new GridBagLayout());
		JButton button;

		button = (JButton)buttons.get("select");
		addToPanel(advancedToolPanel, button, 0, 0, 1, 1, 
				   GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 
				   0, 0, 0, 0, 0, 0);
		button = (JButton)buttons.get("oval");
		addToPanel(advancedToolPanel, button, 1, 0, 1, 1, 
				   GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 
				   0, 0, 0, 0, 0, 0);
		button = (JButton)buttons.get(OVALPOPUP);
		addToPanel(advancedToolPanel, button, 2, 0, 1, 1, 
				   GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 
				   0, 0, 0, 0, 0, 0);
		button = (JButton)buttons.get("rect");
		addToPanel(advancedToolPanel, button, 3, 0, 1, 1, 
				   GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 
				   0, 0, 0, 0, 0, 0);
		button = (JButton)buttons.get(RECTPOPUP);
		addToPanel(advancedToolPanel, button, 4, 0, 1, 1, 
				   GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 
				   0, 0, 0, 0, 0, 0);
		
		// Starts at width 1. The item for the current width is the only disabled, grey one, which
		// keeps it from being chosen again; setLineWidth and the "linewidth" action keep that
		// rule. The display button copies the item's label icon.
		lineWidth = lineWidths[0];
		JMenuItem item = (JMenuItem)lineWidthItems.get(Integer.toString(lineWidth));
		item.setEnabled(false);
		item.setBackground(Color.lightGray);
		JLabel label = (JLabel)item.getComponent(0);
		button = (JButton)buttons.get("linewidth");
		button.setIcon(label.getIcon());
		addToPanel(advancedToolPanel, button, 5, 0, 1, 1, 
				   GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 
				   0, 0, 0, 0, 0, 0);
		button = (JButton)buttons.get(LINEWIDTHPOPUP);
		addToPanel(advancedToolPanel, button, 6, 0, 1, 1, 
				   GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 
				   0, 0, 0, 0, 0, 0);
	
	}
	
	/**
	 * initial the color panel 
	 *
	 */
	public void initialColorPanel(){
		
		// One column per loaded swatch, in colorLabels order.
		colorPanel = new JPanel(new GridBagLayout());
		JLabel colorLabel;
		for (int i = 0; i < colorLabels.size(); i++) {
				colorLabel = (JLabel)colorLabels.elementAt(i);
				addToPanel(colorPanel, colorLabel, i,0,1,1,
					   GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
					   0, 0, 0,0,0, 0);		
		}
		
	}
	
	/**
	 * initial the font panel
	 *
	 */
	public void initialFontPanel(){
		
		// Two rows. Row 0 has "Font:" and the name box spanning five columns. Row 1 has "Size:",
		// the size box in columns 1 to 2, and bold and italic in columns 3 and 4, each with a
		// 2-pixel bottom inset.
		fontPanel = new JPanel(new GridBagLayout());
		JLabel fontNameLabel= new JLabel("Font:");
		fontNameLabel.setPreferredSize(new Dimension(40,25));
		addToPanel(fontPanel, fontNameLabel, 0,0,1,1,
				   GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
                  0,0,0,0,0,0);
		addToPanel(fontPanel, fontNameBox, 1, 0, 5, 1,
				   GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 
				   0, 0, 0,0,0,0);
		JLabel fontSizeLabel = new JLabel("Size:");
		fontSizeLabel.setPreferredSize(new Dimension(40,25));
		addToPanel(fontPanel, fontSizeLabel, 0,1,1,1,
				   GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 
				   0, 0, 0,0,0,0);
		addToPanel(fontPanel, fontSizeBox, 1,1,2,1,
				   GridBagConstraints.NONE,GridBagConstraints.NORTHWEST, 
				   0, 0, 2,0,0,0);
		String[] toggleNames  = {"bold", "italic"};
		for (int i = 0; i < toggleNames.length; i++) {
			JToggleButton toggleButton = (JToggleButton)toggleButtons.get(toggleNames[i]);
			addToPanel(fontPanel, toggleButton, i+3, 1,1,1,
					   GridBagConstraints.NONE,GridBagConstraints.NORTHWEST, 
					   0, 0, 2,0,0,0);
		}
	}
	

    /**
     * The panel must use GridBagLayout or the cast below throws ClassCastException. Insets are set
     * only when the four values sum above zero; otherwise the zero defaults of GridBagConstraints
     * stay. The last four arguments are top, left, bottom and right, which differs from the x/y
     * order of the other pairs.
     */
    private void addToPanel(Container panel, Component c,
                            int x, int y, int nx, int ny,
                            int fill, int anchor, double wx, double wy,
                            int top, int left, int bottom, int right) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = nx;
        gbc.gridheight = ny;
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.weightx = wx;
        gbc.weighty = wy;
        if (top+bottom+left+right > 0) {
           gbc.insets= new Insets(top, left, bottom, right);
        }
        GridBagLayout gbl = (GridBagLayout) panel.getLayout();
        // GridBagLayout stores a copy of the constraints, so a fresh object per call does no harm.
        gbl.setConstraints(c, gbc);
        panel.add(c);

    }
    
    private void removePanelComponent(Container panel, Component c){
    	// Drops the component's stored constraints as well as the component, so a later addToPanel
    	// starts from new constraints.
    	GridBagLayout gbl = (GridBagLayout) panel.getLayout();
    	gbl.removeLayoutComponent(c);
    	panel.remove(c);
    }
    /**
     * set selected button
     */
    public void setSelectedButton(JButton jb) {
    	
    	// Makes jb the active tool: darker background and lowered border, while the previous tool
    	// goes back to the panel background and an empty border. Callers pass a button that
    	// differs from selectedButton, since the reset below would undo jb's own styling. Picking
    	// the cut tool ("selectcut") disables the swatches; any other tool enables them.
    	if(jb.getActionCommand().equals("selectcut")){
    		enableColorLabels(false);	
    	}else{
    		enableColorLabels(true);
    	}
    	// setSelectedBorder derives its bevel shades from the background, so the darker background
    	// has to be set first.
    	jb.setBackground(basicToolPanel.getBackground().darker());
    	setSelectedBorder(jb);
		if (selectedButton != null) {			
			selectedButton.setBackground(basicToolPanel.getBackground());
			clearBorder(selectedButton, true);
			selectedButton.repaint();
		}
		selectedButton = jb;
		jb.repaint();
    }
    
    /**
     * clear the border of component jc
     * @param jc the target compoent to be cleared
     * @param force force to clear
     */
    public void clearBorder(JComponent jc, boolean force) {
       	
			// With force false the active tool keeps its border. The 2-pixel empty border matches
			// BevelBorder's 2-pixel insets, so swapping between the two never moves the icon.
			if (force || (jc != selectedButton)) {
			   jc.setBorder(new EmptyBorder(2,2,2,2));
			}		   
    }
    
    /**
     * set the mouse over border
     */
    public void setMouseOverBorder(JComponent jc, boolean force) {
    	    // Raised bevel with shades two steps brighter and darker than the background. It isn't
    	    // applied to disabled components, and without force it isn't applied to the active
    	    // tool either.
    	    Color bg = jc.getBackground(); 
        	Color bright = jc.getBackground().brighter().brighter(); 
		    Color dark = jc.getBackground().darker().darker(); 
		    Border mouseOverBorder =  
		        new BevelBorder(BevelBorder.RAISED, bright, bg, dark, bg); 
		    if(((force)||(jc != selectedButton))&&(jc.isEnabled())){		        
    	        jc.setBorder(mouseOverBorder);
		    }
    }
    
    public void setSelectedBorder(JComponent jc) {
    	setSelectedBorder(jc, false);
    }
    /**
     * set selected border
     */
    public void setSelectedBorder(JComponent jc, boolean force) {
    	// Both variants are lowered bevels. The forced one, used for colour swatches, shades inner
    	// and outer edges alike; the plain one, used for buttons and toggles, leaves the inner
    	// edges in the background colour.
    	Color bg = jc.getBackground(); 
    	Color bright = jc.getBackground().brighter().brighter(); 
	    Color dark = jc.getBackground().darker().darker();
	    Border selectedBorder; 
	    if(force){
	    selectedBorder = 
		        new BevelBorder(BevelBorder.LOWERED,  
	                bright, bright, dark, dark); 
	    }else{
	    selectedBorder = 
	        new BevelBorder(BevelBorder.LOWERED,  
                bright, bg, dark, bg);
	    }  
		jc.setBorder(selectedBorder);
    }

    
    /**
     * Calls listeners in the order they were added, on the calling thread.
     */
    public void fireActionEvent(ActionEvent e) {
    	   for (int i=0; i<actionListeners.size();i++){
    	   	  ((ActionListener)actionListeners.elementAt(i)).actionPerformed(e);
    	   }
    }
    
    /**
     * Exactly one of the two items ends enabled and white and the other disabled and grey, flipped
     * according to item1's current state.
     */
    public void switchEnable(JMenuItem item1, JMenuItem item2){
    	if(item1.isEnabled()){
    		item1.setEnabled(false);
    		item1.setBackground(Color.lightGray);
    		item2.setEnabled(true);
    		item2.setBackground(Color.white);
    	}
    	else{
    		item1.setEnabled(true);
    		item1.setBackground(Color.white);
    		item2.setEnabled(false);
    		item2.setBackground(Color.lightGray);
    	}
    }
    
    public void addActionListener(ActionListener a){
    	  actionListeners.addElement(a);
    }
    
    public void removeActionListener(ActionListener a){
    	  actionListeners.removeElement(a);
    }
    
    /**
     * Call once: a second call would attach every handler again and each event would be handled
     * twice. Swatches get both the colour and hover handlers, while popup and width menu items get
     * only the action handler, so they show no hover borders.
     */
    public void addListeners() {
		Enumeration enum1 = buttons.elements();
		while (enum1.hasMoreElements()) {
			JButton button = (JButton) enum1.nextElement();
		    button.addActionListener(controlActionListener);
		    button.addMouseListener(mouseListener); 
		}
		enum1 = toggleButtons.elements();
		while (enum1.hasMoreElements()) {
			JToggleButton toggleButton = (JToggleButton) enum1.nextElement();
		    toggleButton.addActionListener(controlActionListener);
		    toggleButton.addMouseListener(mouseListener); 
		}
		for (int i = 0; i < comboBoxes.size(); i++) {
			((JComboBox)comboBoxes.elementAt(i)).addActionListener(controlActionListener);
			((JComboBox)comboBoxes.elementAt(i)).addMouseListener(mouseListener); 
		}
		enum1 = colorLabelToColor.keys();
		while (enum1.hasMoreElements()) {
			JLabel label = (JLabel) enum1.nextElement();
			label.addMouseListener(colorHandler);
			label.addMouseListener(mouseListener);
		}
		
		enum1 = popupItems.elements();
		while(enum1.hasMoreElements()){
			JMenuItem item = (JMenuItem) enum1.nextElement();
			item.addActionListener(controlActionListener);
		}
		
		enum1 = lineWidthItemValues.keys();
		while(enum1.hasMoreElements()){
			JMenuItem item = (JMenuItem) enum1.nextElement();
			item.addActionListener(controlActionListener);
		}
	}
    
    /**
     * Enables or disables every tool button. On enable the line-width chooser returns to its
     * remembered flag; on disable it is turned off without changing that flag.
     */
    public void setControlEnabled(boolean b) {
    	Enumeration enum1 = buttons.elements();
    	while(enum1.hasMoreElements())
    		((JButton)enum1.nextElement()).setEnabled(b);
    	
    	if (b) {
    		// Line width button
    		setLineWidthChooserEnabled(lineWidthChooserEnabled);
    	} else {
    		// Line width buttons
    		enableLineWidthButton(false);
    	}
    		
    	// Font controls follow b only while the text tool is active and are disabled otherwise.
    	// For example, with the pen active, setControlEnabled(true) still leaves them disabled.
    	if(selectedButton != (JButton)buttons.get("text")){
    		enum1 = toggleButtons.elements();
    		while(enum1.hasMoreElements())
    			((JToggleButton)enum1.nextElement()).setEnabled(false);
    		for (int i = 0; i < comboBoxes.size(); i++) {
    			((JComboBox)comboBoxes.elementAt(i)).setEnabled(false);
    		}
    	}else{
    		enum1 = toggleButtons.elements();
    		while(enum1.hasMoreElements())
    			((JToggleButton)enum1.nextElement()).setEnabled(b);
    		for (int i = 0; i < comboBoxes.size(); i++) {
    			((JComboBox)comboBoxes.elementAt(i)).setEnabled(b);
    		}
    	}
    	// Swatches follow b unless the cut tool is active, in which case they stay as they are.
    	// With no tool picked they are disabled.
    	if(selectedButton != null){
    		if(!selectedButton.getActionCommand().equals("selectcut")){
        		enableColorLabels(b);
    		}
    	}else{
    		enableColorLabels(false);
    	}
    }
    
    public void enableColorLabels(boolean b){
    	// ColorHandler ignores presses on disabled swatches, and setMouseOverBorder skips disabled
    	// components.
    	Enumeration enum1 = colorLabelToColor.keys();
    	while(enum1.hasMoreElements()){
    		((JLabel)enum1.nextElement()).setEnabled(b);
    	}
    }
    
    public String getFontType() {
        // The box isn't editable, so its selected item is always one of the strings from
        // initialButton.
        return (String) fontNameBox.getSelectedItem();
    }
    
    public String getFontSize() {
        return (String) fontSizeBox.getSelectedItem();
    }
    
    public void setFontNameSelectedItem(String item) {
    	// JComboBox only selects a value already in the list, so an unlisted value such as "Arial"
    	// leaves the choice as it was. The action event that setSelectedItem fires is not passed
    	// on, because the list popup is closed.
    	fontNameBox.setSelectedItem(item);
    }
    
    public void setFontSizeSelectedItem(String item) {
    	fontSizeBox.setSelectedItem(item);
    }
    
    public boolean isFontPropertySelected(String name) {
    	// name must be "bold", "italic" or "underline"; any other name finds no button.
    	return ((JToggleButton)toggleButtons.get(name)).isSelected();
    }
    
    public void setFontPropertySelected(String name, boolean b) {
    	JToggleButton toggleButton = (JToggleButton)toggleButtons.get(name);
    	// setSelected changes the model without firing an ActionEvent, so action listeners are not
    	// told. The border is updated here to match.
    	toggleButton.setSelected(b);
    	if (b) {
    		setSelectedBorder(toggleButton);
    	} else {
     		clearBorder(toggleButton, true);
    	}
    	toggleButton.repaint();
    }
  
    public Color getColor() {
        return color;
    }
    
    public void setColor(Color c) {
    	// Moves the forced selected border from the old swatch to the new one without notifying
    	// colour listeners. c must be one of the eight swatch colours, or no label is found for
    	// it.
    	if (!color.equals(c)) {
    		clearBorder((JLabel)colorToLabel.get(color), true);
    		color = c;
    		setSelectedBorder((JLabel)colorToLabel.get(color), true);
    	}
    }
    
    public void addColorSelectionListener(ColorSelectionListener csl) {
    	colorSelectionListeners.addElement(csl);
    }
    
    public void removeColorSelectionListener(ColorSelectionListener csl) {
    	colorSelectionListeners.removeElement(csl);
    }
    
    public void setFontChooserEnabled(boolean b) {
 
    	// Sets the font controls directly, without the text-tool check that setControlEnabled
    	// applies.
    	fontNameBox.setEnabled(b);
    	fontSizeBox.setEnabled(b);
    	
    	Enumeration enum1 = toggleButtons.elements();
    	while(enum1.hasMoreElements())
    		((JToggleButton)enum1.nextElement()).setEnabled(b);
    	repaint();
    	
    }
    
    public void setLineWidth(int w) {
    	// w must be a value in lineWidths and no event is fired. From width 1, setLineWidth(5)
    	// greys out item "5", re-enables item "1", sets lineWidth to 5 and shows linewidth3.gif on
    	// the display button. The label is read before the item variable is reused for the old
    	// width.
    	if (lineWidth != w){
    		JMenuItem item = ((JMenuItem)lineWidthItems.get(Integer.toString(w)));
    		item.setEnabled(false);
    		item.setBackground(Color.lightGray);
    	    JLabel label = (JLabel)item.getComponent(0);
    	    item = ((JMenuItem)lineWidthItems.get(Integer.toString(lineWidth)));
    	    item.setEnabled(true);
    		item.setBackground(Color.white);
    	    lineWidth = w;
    	    ((JButton)buttons.get("linewidth")).setIcon(label.getIcon());
    	    linePopup.repaint();
    	}
    }
    
    public int getLineWidth() {
    	return lineWidth;
    }
    
    public void setLineWidthChooserEnabled(boolean b) {
    	// Storing the flag lets setControlEnabled(true) bring the chooser back to this state
    	// later.
    	enableLineWidthButton(b);
    	lineWidthChooserEnabled = b;
    }
    
    public void enableLineWidthButton(boolean b) {
    	((JButton)buttons.get("linewidth")).setEnabled(b);
    	((JButton)buttons.get(LINEWIDTHPOPUP)).setEnabled(b);
    }
    
    /**
     * true shows clear as pressed and disables the whole control, clear included; false restores
     * the clear button and re-enables everything under setControlEnabled's rules.
     */
    public void setClearButtonSelected(boolean b) {
       JComponent jc;
       jc = (JButton)buttons.get("clear");
       if (b) {
       	jc.setBackground(basicToolPanel.getBackground().darker());
       	setSelectedBorder(jc);
       	setControlEnabled(false);
       } else {
       	jc.setBackground(basicToolPanel.getBackground());
       	clearBorder(jc, true);
		setControlEnabled(true);
       }
       repaint(10);
    }
    
    /**
     * For each of selectcut, select and clear: when disabling a button that is still held down,
     * its press is cancelled first.
     */
    public void setSelectAndCutEnabled(boolean b) {
  		JButton button;
  		button = (JButton)buttons.get("selectcut");
  		if (!b && button.getModel().isPressed()) {
  			ButtonModel model = button.getModel();
  			// armed is cleared before pressed because DefaultButtonModel fires an action when a
  			// press is released while armed; this order drops the press without starting the tool.
  			model.setArmed(false);
  			model.setPressed(false);
  		}
  		button.setEnabled(b);
  		clearBorder(button, true);
  		
  		button = (JButton)buttons.get("select");
  		if (!b && button.getModel().isPressed()) {
  			ButtonModel model = button.getModel();
  			model.setArmed(false);
  			model.setPressed(false);
  		}
  		button.setEnabled(b);
  		clearBorder(button, true);
  		
  		button = (JButton)buttons.get("clear");
  		if (!b && button.getModel().isPressed()) {
  			ButtonModel model = button.getModel();
  			model.setArmed(false);
  			model.setPressed(false);
  		}
  		button.setEnabled(b);
  		clearBorder(button, true);
  		
  		// Disabling while a select tool is active clears the selection, so a later
  		// setControlEnabled treats the control as having no tool and disables the swatches.
  		if((!b)&&((selectedButton==(JButton)buttons.get("selectcut"))
  		           ||(selectedButton ==(JButton)buttons.get("select")))){
  			selectedButton.setBackground(basicToolPanel.getBackground());
  			clearBorder(selectedButton, true);
  			selectedButton = null;
  		}
  		((JButton)buttons.get("selectcut")).repaint(10);
  		((JButton)buttons.get("select")).repaint(10);
  		((JButton)buttons.get("clear")).repaint(10);
    }
  
	/**
	 * Handles action events from tool buttons, toggles, combo boxes and popup items. Each event
	 * first clears hover borders on the oval, rect and line-width button pairs, leaving the active
	 * tool's border. Then the command decides the branch, and most branches end by firing an
	 * action event to this panel's listeners.
	 */
	class ControlActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			final String command = e.getActionCommand();
			clearBorder((JButton)buttons.get(OVALPOPUP), false);
			clearBorder((JButton)buttons.get("oval"), false);
			clearBorder((JButton)buttons.get(RECTPOPUP), false);
			clearBorder((JButton)buttons.get("rect"), false);
			clearBorder((JButton)buttons.get(LINEWIDTHPOPUP), false);
			clearBorder((JButton)buttons.get("linewidth"), false);
			// The line-width display button sends "none", so clicking it only clears borders.
			if(command.equals("none"))
				return;
			
			// Opens the oval popup just under the oval button in advancedToolPanel coordinates and
			// does nothing if it is already open. The hover borders stay on both buttons because
			// MyMouseListener ignores entry and exit while a popup is open.
			if(command.equals(OVALPOPUP)){
				JButton arrow = (JButton) e.getSource();
				if(!ovalPopup.isShowing()){
					JButton ovalButton = (JButton)buttons.get("oval");
				    Point p= ovalButton.getLocation();
				    Dimension d = ovalButton.getSize();
		            ovalPopup.show(advancedToolPanel, 
		            		        p.x,
		            		        p.y+d.height);
		            setMouseOverBorder(arrow, false);
		            setMouseOverBorder(ovalButton, false);
				}
				return;
			}
			if(command.equals(RECTPOPUP)){
				JButton arrow = (JButton) e.getSource();
				if(!rectPopup.isShowing()){
					JButton rectButton = (JButton)buttons.get("rect");
				    Point p= rectButton.getLocation();
				    rectButton.getSize();
		            rectPopup.show(advancedToolPanel, 
		            		        p.x,
		            		        p.y+rectButton.getSize().height);
		            setMouseOverBorder(arrow, false);
		            setMouseOverBorder(rectButton, false);
				}
				return;
			}
			if(command.equals(LINEWIDTHPOPUP)){
				JButton lineWidthPopupButton = (JButton) e.getSource();
				if(!linePopup.isShowing()){
					JButton lineWidthButton = (JButton)buttons.get("linewidth");
				    Point p= lineWidthButton.getLocation();
				    lineWidthButton.getSize();
				    linePopup.show(advancedToolPanel, 
		            		        p.x,
		            		        p.y+lineWidthButton.getSize().height);
		            setMouseOverBorder(lineWidthPopupButton, false);
		            setMouseOverBorder(lineWidthButton, false);
				}
				return;
			}

			// Puts the chosen item's icon on the shape button and uses the icon's description
			// ("oval" or "foval") as the button's command, so later clicks on that button send the
			// chosen variant. The event fires even if the button was already active, so listeners
			// learn of a variant change.
			if(command.equals(OVAL) || command.equals(FILLEDOVAL)){
				JButton button = (JButton) buttons.get("oval");
                // Component 0 of each popup item is the icon label added in initialPopupMenu.
                final ImageIcon icon = (ImageIcon)((JLabel) ((JMenuItem)popupItems.get(command)).getComponent(0)).getIcon();
				button.setIcon(icon);
				button.setActionCommand(icon.getDescription());
				if(button != selectedButton){
				    setSelectedButton(button);
				}
				ActionEvent ae = new ActionEvent(button, 0, 
                         button.getActionCommand());
                fireActionEvent(ae);
                return;
			}
			
			if(command.equals(RECT) || command.equals(FILLEDRECT)){
				JButton button = (JButton) buttons.get("rect");
				final ImageIcon icon = (ImageIcon)((JLabel) ((JMenuItem)popupItems.get(command)).getComponent(0)).getIcon();
				button.setIcon(icon);
				button.setActionCommand(icon.getDescription());
				if(button != selectedButton){
				    setSelectedButton(button);
				}
				ActionEvent ae = new ActionEvent(button, 0, 
						                         button.getActionCommand());
                fireActionEvent(ae);
                
                return;
			}
			
			
			// Greys out the chosen item, re-enables the previous width's item and sets lineWidth
			// from lineWidthItemValues; for example the third item gives "5", so lineWidth becomes
			// 5. The current item is disabled and can't fire, so the source always differs from
			// it. The event goes out with the display button as source.
			if(command.equals("linewidth")){
				JMenuItem item = (JMenuItem) e.getSource();
				JLabel label   = (JLabel) item.getComponent(0);
				item.setEnabled(false);
        		item.setBackground(Color.lightGray);
        	    
        	    int width = Integer.parseInt((String)lineWidthItemValues.get(item));
        	    item = ((JMenuItem)lineWidthItems.get(Integer.toString(lineWidth)));
        	    item.setEnabled(true);
        		item.setBackground(Color.white);
        	    lineWidth = width;
        	    JButton lineWidthButton = (JButton)buttons.get("linewidth");
        	    lineWidthButton.setIcon(label.getIcon());
        	    
        	    ActionEvent ae = new ActionEvent(lineWidthButton, 0, 
                        command);
                fireActionEvent(ae);
        	    
                return;
			}
			// Clicking the active tool again returns without forwarding. clear is never made the
			// active tool, since its pressed look comes from setClearButtonSelected, but its event
			// is still forwarded below.
			if(e.getSource() instanceof JButton){
			    JButton selectBtn = (JButton) e.getSource();
			    if(selectedButton == selectBtn){
			    	return;
			    }else{
			    	if (selectBtn != (JButton)buttons.get("clear")) {
			    		setSelectedButton(selectBtn);
			    	}
			    }
		    }
			
		    // A toggle's border follows its new selected state before the event is forwarded.
		    if(e.getSource() instanceof JToggleButton){
			    JToggleButton tb = (JToggleButton) e.getSource();
			    if (tb.isSelected()) {
			    	setSelectedBorder(tb);
			    } else {
			     	clearBorder(tb, true);
			    }
			    tb.repaint();
		    }
		    
			// Programmatic setSelectedItem calls also fire action events with the list closed;
			// returning here forwards only picks made while the list is open.
			if((e.getSource() instanceof JComboBox)&&
			   !((JComboBox)e.getSource()).isPopupVisible()){
				return;
			}
			// Forwards the original event, so its source is the clicked component and its command
			// is, for example, "pen", "bold" or "fontsize".
			fireActionEvent(e);
		}
    } // end of ControlActionListener

    /**
     * Hover feedback for buttons, toggles, combo boxes and swatches. Entry adds a raised border
     * and exit clears it, with the same exceptions in both handlers.
     */
    class MyMouseListener extends MouseAdapter {
    	
        public void mouseEntered(MouseEvent e) {
        	// Selected toggles keep their lowered border.
        	if ((e.getSource() instanceof JToggleButton) && 
        			((JToggleButton)e.getSource()).isSelected()) {
        		return;
        	}
        	
        	// While any popup is open nothing changes, so the pair that opened it keeps its raised
        	// border.
        	if (linePopup.isShowing() ||
        		ovalPopup.isShowing() ||
           	    rectPopup.isShowing() ) {
        		
        	} else {
        		
	            // Disabled buttons and the current colour's swatch keep their borders.
	            if ((e.getSource() instanceof JButton)&&
	            		(!((JButton)e.getSource()).isEnabled())) {
	            	return;
	            }
	            if ((e.getSource() instanceof JLabel)&&
	            		((JLabel)e.getSource() == (JLabel)
	            						colorToLabel.get(color))) {
	            	return;
	            } 	
	        	setMouseOverBorder((JComponent)e.getSource(), false);
	        	// The shape and line-width buttons each pair with their arrow button, so entering
	        	// either one highlights both as one control.
	        	if (e.getSource() instanceof JButton) {
	        		JButton eventSource = (JButton) e.getSource();
					if(eventSource == (JButton)buttons.get(OVALPOPUP)){
					    JComponent oval = (JButton)buttons.get("oval");
					    setMouseOverBorder(oval, false);
					    return;
					}
					if(eventSource == (JButton)buttons.get(RECTPOPUP)){
					    JComponent rect = (JButton)buttons.get("rect");
					    setMouseOverBorder(rect, false);
					    return;
					}
					if(eventSource == (JButton)buttons.get("oval")){
					    JComponent arrow = (JButton)buttons.get(OVALPOPUP);
					    setMouseOverBorder(arrow, false);
					    return;
					}
					if(eventSource == (JButton)buttons.get("rect")){
					    JComponent arrow2 = (JButton)buttons.get(RECTPOPUP);
					    setMouseOverBorder(arrow2, false);
					    return;
					}
					if(eventSource == (JButton)buttons.get("linewidth")){
					    JComponent lineWidthPopupButton = (JButton)buttons.get(LINEWIDTHPOPUP);
					    setMouseOverBorder(lineWidthPopupButton, false);
					    return;
					}
					if(eventSource == (JButton)buttons.get(LINEWIDTHPOPUP)){
					    JComponent lineWidthButton = (JButton)buttons.get("linewidth");
					    setMouseOverBorder(lineWidthButton, false);
					    return;
					}
				}	
        	}
        }

        /**
         * Undoes mouseEntered with clearBorder(false), under the same exceptions and for the same
         * partner buttons, and leaves the active tool's border as it is.
         */
        public void mouseExited(MouseEvent e) {
        	if ((e.getSource() instanceof JToggleButton) && 
        			((JToggleButton)e.getSource()).isSelected()) {
        		return;
        	}
        	
        	if (linePopup.isShowing() ||
        		ovalPopup.isShowing() ||
           	    rectPopup.isShowing() ) {
        		
        	} else {
        		
	        	if ((e.getSource() instanceof JButton)&&
	        			(!((JButton)e.getSource()).isEnabled())) {
	        		return;
	        	}
	        	if ((e.getSource() instanceof JLabel)&&
	        			((JLabel)e.getSource() == (JLabel)
	        							colorToLabel.get(color))) {
	        		return;
	        	}
	        	clearBorder((JComponent)e.getSource(), false);
	        	if (e.getSource() instanceof JButton) {
	        		JButton eventSource = (JButton) e.getSource();
					if(eventSource == (JButton)buttons.get(OVALPOPUP)){
					    JComponent oval = (JButton)buttons.get("oval");
					    clearBorder(oval, false);
					    return;
					}
					if(eventSource == (JButton)buttons.get(RECTPOPUP)){
					    JComponent rect = (JButton)buttons.get("rect");
					    clearBorder(rect, false);
					    return;
					}
					if(eventSource == (JButton)buttons.get("oval")){
					    JComponent arrow = (JButton)buttons.get(OVALPOPUP);
					    clearBorder(arrow, false);
					    return;
					}
					if(eventSource == (JButton)buttons.get("rect")){
					    JComponent arrow2 = (JButton)buttons.get(RECTPOPUP);
					    clearBorder(arrow2, false);
					    return;
					}
					if(eventSource == (JButton)buttons.get("linewidth")){
					    JComponent lineWidthPopupButton = (JButton)buttons.get(LINEWIDTHPOPUP);
					    clearBorder(lineWidthPopupButton, false);
					    return;
					}
					if(eventSource == (JButton)buttons.get(LINEWIDTHPOPUP)){
					    JComponent lineWidthButton = (JButton)buttons.get("linewidth");
					    clearBorder(lineWidthButton, false);
					    return;
					}
				}
        	}
        }
    } // end of MyMouseListener
    
	class ColorHandler extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			// Reacts only to presses with the left button, read from the BUTTON1_MASK modifier
			// bit.
			if ((e.getModifiers() & InputEvent.BUTTON1_MASK) ==
														 InputEvent.BUTTON1_MASK) {
				if(!((JLabel)e.getSource()).isEnabled()){
		    		return;
		    	}
				JLabel colorLabel = (JLabel) e.getSource();
				Color chosenColor = (Color)colorLabelToColor.get(colorLabel);
     			// Pressing the swatch of the current colour sends no event.
     			if (color.equals(chosenColor)) {
    				return;
    			}
    			// Moves the swatch border, then sends one ColorSelectionEvent, with the label as
    			// source and the chosen colour, to each listener in the order they were added.
    			setColor(chosenColor);
				ColorSelectionEvent cse = 
					new ColorSelectionEvent(e.getSource());
				cse.setColor(chosenColor);
				for (int i = 0; i < colorSelectionListeners.size(); i++) {
					ColorSelectionListener csl = (ColorSelectionListener)colorSelectionListeners.elementAt(i);
					csl.colorSelected(cse);
				}
			}
		}
	} // end of ColorHandler
	/**
	 * activate, deactivate and loadDocument have empty bodies, so these lifecycle calls leave the
	 * control's state as it is.
	 */
	public void deactivate() {
	}
	public void activate() {
	}
	public void loadDocument(URL url) {
	}

} // end of WBControl
