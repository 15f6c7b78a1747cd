/*
 * Drives a shared whiteboard: it turns mouse, keyboard, popup and control events on a WBCanvas
 * into shapes and text areas, and sends local changes to other participants as text messages whose
 * properties describe each change, while applying the same kinds of messages received from them.
 * Each shape or text writer is a child component of the canvas, tracked under a string id of the
 * form user id, underscore, counter in two hashtables, with its XYConstraints kept in a third. A
 * transparent overlay panel may sit at child index 0 to catch mouse events, and overlayIndex and
 * componentCount mark where the drawings start and end among the canvas children; hit tests walk
 * that range from front to back. At construction the board's state is requested from peers and
 * replayed through applyMessage, the same path live messages take. capabilityChanged switches the
 * whole board between editable and read-only.
 */
package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_Destination;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_MulticastDestinationSelector;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_StreamSubscriber;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CapabilityListener;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.util.misc.LogManager;
import com.zenvotro.util.ui.ZenvotroMessageDialog;
import com.zenvotro.util.ui.dialog.ZenvotroDialogEvent;
import com.zenvotro.util.ui.dialog.ZenvotroDialogListener;
import com.borland.jbcl.layout.XYConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Implements all these listener interfaces itself, so one instance receives control and popup
 * actions, mouse events from the canvas, overlay and text writers, color choices, popup events,
 * stream messages and capability changes.
 */
public class WBLogic implements ActionListener,
                                  MouseListener,
                                  MouseMotionListener,
                                  ColorSelectionListener,
                                  PopupMenuListener,
                                  GMS_MessageListener,
                                  CapabilityListener
{

    /**
     * Tool and command names. The same strings serve as action commands from the control and the
     * canvas popup, as MESSAGE_TYPE values on the wire, and some also as property keys, so
     * changing one changes the protocol with peers running this code.
     */
    public static final String TOOL_TEXT = "text";
    public static final String TOOL_SELECT = "select";
    public static final String TOOL_SELECTANDCUT = "selectcut";
    public static final String TOOL_CUT = "cut";
    public static final String TOOL_COPY = "copy";
    public static final String TOOL_PASTE = "paste";
    public static final String TOOL_UNDELETE = "uncut";
    public static final String TOOL_MOVETOFRONT = "front";
    public static final String TOOL_MOVETOBACK = "back";
    public static final String TOOL_LINE = "line";
    public static final String TOOL_RECT = "rect";
    public static final String TOOL_PEN = "pen";
    public static final String TOOL_OVAL = "oval";
    public static final String TOOL_FILLEDRECT = "frect";
    public static final String TOOL_FILLEDOVAL = "foval";
    public static final String TOOL_CLEAR = "clear";
    public static final String TOOL_ERASER = "eraser";
    /**
     * Font property names; each is also an action command and a message type, and in a TEXTCHANGED
     * message a property key whose value is a font name, a size, or 1 or 0 for a flag.
     */
    public static final String FONTNAME = "fontname";
    public static final String FONTSIZE = "fontsize";
    public static final String FONTBOLD = "bold";
    public static final String FONTITALIC = "italic";
    public static final String FONTUNDERLINE = "underline";

    /**
     * Used both as message types for a change to one existing component and as property keys that
     * carry the line width or RGB color of a newly drawn shape.
     */
    public static final String LINEWIDTHSELECTED = "linewidth";
    public static final String COLORSELECTED = "color";

    /**
     * Property keys of whiteboard messages; a message without MESSAGE_TYPE or USERID is logged and
     * dropped on receipt.
     */
    public static final String MESSAGE_TYPE = "messagetype";
    public static final String COMPONENTID = "componentid";
    public static final String MESSAGE_PARAMETER = "message_parameter";
    /**
     * MOVING is the only message type that is applied even when it carries this user's own id.
     */
    public static final String MOVING = "moving";
    public static final String TEXTCHANGED = "textchanged";
    public static final String TEXTINPUT = "textinput";
    public static final String USERID = "userid";

    private WBControl control;
    private WBCanvas canvas;
    /**
     * Number of canvas children, counting the overlay panel while it is shown; drawings occupy
     * indices overlayIndex up to componentCount - 1. It starts at 1 for the overlay added in the
     * constructor.
     */
    private int componentCount = 1;
    /**
     * 1 while the overlay panel is on the canvas at index 0, 0 while it is removed. It is also the
     * index where new drawings are inserted, so each lands in front of the older ones, just behind
     * the overlay, since lower child indices paint on top in Swing.
     */
    private int overlayIndex = 1;
    /**
     * XYConstraints of each shape and text writer; positions set with setBounds are written here
     * as well so a later layout keeps them.
     */
    private Hashtable constraintsByComponent = new Hashtable();
    private JPanel overlayPanel;
    /**
     * Constraints of the overlay, updated in place by the resize listener while the overlay is
     * shown.
     */
    private XYConstraints panelConstraints;
    /**
     * TextWriters on the board, used to switch editability on all of them at once; null entries
     * are pruned when met.
     */
    private Vector textWriters = new Vector();

    private CommunicationService communicationService;
    /**
     * Incoming messages arrive through a subscriber on the public stream, while state requests and
     * broadcasts go out through a publisher on the private stream.
     */
    private GMS_Stream publicStream;
    private GMS_Stream privateStream;
    private GMS_StreamPublisher publisher;
    private GMS_StreamSubscriber subscriber;
    private CapabilitiesManager capabilitiesManager;
    private User user;
    /**
     * This user's id string; it tags outgoing messages and prefixes each locally created component
     * id.
     */
    private String userId;
    /**
     * True while this user holds the whiteboard capability; the mouse and action handlers ignore
     * events while it is false.
     */
    private boolean whiteboardEnabled = false;
    /**
     * onMessage drops messages until this is set, which happens inside requestState.
     */
    private boolean ready = false;
    /**
     * Stroke width used for the eraser, which draws white pen strokes.
     */
    static final int s_eraserSize = 9;

    /**
     * map from component (shapes and text) to component id
     */
    private Hashtable idByComponent = new Hashtable();

    /**
     * map from component id to component (shapes and text)
     */
    private Hashtable componentById = new Hashtable();
    /**
     * Highest counter used in this user's component ids; it is incremented before each new id and
     * raised when a replayed message shows a higher one, so ids are not reused.
     */
    private int idCounter = 0;
    private WBData data = new WBData();
    /**
     * Scratch map reused for each outgoing message: senders clear it, fill it, then call
     * broadcastMessage, which copies it into a new message.
     */
    private Hashtable messageProperties = new Hashtable();
    private Shape pendingShape = null;
    /**
     * Component hit by the press while select-and-cut is active; the release cuts only if it hits
     * the same component.
     */
    private Component cutCandidate = null;

    /**
     * drawing is set while a shape or stroke is being dragged out, moving while a selected
     * component is being dragged; commitDrawing broadcasts the result and resets them.
     */
    private boolean drawing = false;
    private boolean moving = false;
    /**
     * Set when a press under the select tool lands inside the component already selected; the
     * click that follows then redoes the hit test.
     */
    private boolean pressedOnSelection = false;

    /**
     * messageLock serializes the state replay and incoming messages; drawLock serializes
     * commitDrawing.
     */
    private Object messageLock = new String();
    private Object drawLock = new String();
    /**
     * Created on first use by clearAction and reused until deactivate disposes it.
     */
    private ZenvotroMessageDialog clearDialog = null;

    // Constructor Section
    public WBLogic (WBControl control,
                    WBCanvas canvas)
    {
        this.canvas = canvas;
        this.control = control;
        // The overlay is transparent and covers the whole canvas at child index 0, so it takes
        // mouse events over the drawings without hiding them.
        overlayPanel = new JPanel();
        overlayPanel.setOpaque(false);
        panelConstraints = new XYConstraints(0, 0,
                                             this.canvas.getWidth(),
                                             this.canvas.getHeight());
        this.canvas.add(overlayPanel, panelConstraints, 0);
        overlayPanel.setBounds(0, 0,
                               this.canvas.getWidth(),
                               this.canvas.getHeight());
        // Keeps the overlay the size of the canvas; while it is removed for the text tool its
        // constraints are left alone, and showOverlay builds fresh ones when it returns.
        this.canvas.addComponentListener(new ComponentAdapter () {

            public void componentResized(ComponentEvent e) {
                if (overlayIndex == 1) {
                    // resize overlayPanel bounds only if it is visible
                    panelConstraints.setWidth( canvas.getWidth());
                    panelConstraints.setHeight(canvas.getHeight());
                    overlayPanel.setBounds(0, 0,
                                           canvas.getWidth(),
                                           canvas.getHeight());
                }
            }
        });
        // Comms must be set up first: requestState uses the publisher and the private stream, and
        // the capability check below uses the manager found here.
        initComms();
        // Holding messageLock during the replay makes any onMessage call that arrives after ready
        // is set wait until the whole replayed state has been applied.
        synchronized (messageLock) {
            requestState();
        }
        ready = true;

        addListeners();
        // After the replay, componentCount equal to overlayIndex means no drawings exist, so
        // select-and-cut starts disabled; without the capability the whole control is disabled
        // instead.
        if (capabilitiesManager.isCapable(getSharedletMIME(), "whiteboard")) {
            whiteboardEnabled = true;
            if (componentCount == overlayIndex) {
                this.control.setSelectAndCutEnabled(false);
            }
        }
        else {
            this.control.setControlEnabled(false);
        }
    }

    private void initComms()
    {
        // Looks up the services by name and reuses existing streams for this MIME type, creating
        // them only when findStream returns null. Any exception is logged and the remaining fields
        // keep their defaults.
        try {
            Context ctx = ContextManager.getInitialContext();
            communicationService = (CommunicationService) ctx.lookup("services/CommunicationService");
            String mime = getSharedletMIME();
            publicStream = communicationService.
                findStream(mime + "/public");
            if (publicStream == null) { // no public stream -> create public
                // stream
                publicStream = communicationService.createStream(mime + "/public");

            }
            // This object receives the public stream's messages through onMessage.
            subscriber = publicStream.createSubscriber();
            subscriber.setMessageListener(this);

            privateStream = communicationService.findStream(mime + "/private");
            if (privateStream == null) {
                privateStream = communicationService.createStream(mime + "/private");
            }
            publisher = privateStream.createPublisher();
            SessionManager m = (SessionManager) ctx.
                lookup("services/SessionManager");
            user = m.getMyUser();
            userId = user.getUserID().getID();

            capabilitiesManager = (CapabilitiesManager) ctx.
                lookup("services/CapabilitiesManager");
            capabilitiesManager.addCapabilityListener(this);

        }
        catch (Exception ex) {
            LogManager.err("whiteboardSharedlet", "Unable to get comm service",
                           ex);
        }
    }

    /**
     * Asks peers for the current board and replays it. The reply object is a Vector of two
     * parallel Vectors, property names and values; pairs are copied onto one message until a name
     * equals EndOfMsg, then that message is applied and cleared. Example: names [messagetype,
     * userid, componentid, EndOfMsg] give one message built from the first three pairs. Pairs
     * after the last marker are not applied.
     */
    private void requestState()
    {
        GMS_ObjectMessage objReply = null;
        try {
            GMS_TextMessage request = (GMS_TextMessage) publisher.
                createMessage((short) 0, (short) 1);
            request.setText("request");
            GMS_MulticastDestinationSelector destinationSelector = (GMS_MulticastDestinationSelector) publisher.
                createDestinationSelector("GMS_MulticastDestinationSelector");
            GMS_Destination destination = privateStream.
                findDestination(destinationSelector);

            GMS_TextMessage tm = null;
            objReply = (GMS_ObjectMessage) publisher.request(request, destination,
                5000);
            // ready is set before the replay so it is true even when no reply comes back; live
            // messages still wait on messageLock, which the constructor holds around this call.
            ready = true;
            if (objReply != null) {
                Object obj = objReply.getObject();
                Vector v = (Vector) obj;
                if (v != null) {
                    Vector propertyNames = (Vector) (v.elementAt(0));
                    Vector propertyValues = (Vector) (v.elementAt(1));
                    tm = (GMS_TextMessage) publisher.createMessage((short) 0,
                        (short) 1);
                    for (int i = 0; i < propertyNames.size(); i++) {
                        String name = (String) propertyNames.elementAt(i);
                        if (name.equals("EndOfMsg")) {
                            applyMessage(tm);
                            tm.clearProperties();
                            continue;
                        }
                        tm.setProperty(name, propertyValues.elementAt(i));
                    }
                }

            }
            // Replayed text writers start read-only; the text tool makes them editable again.
            setTextEditable(false);
        }
        catch (GXO_Exception gxo_Exception) {
            LogManager.err("WhiteboardSharedlet",
                           "Unable to update sessionLogic state", gxo_Exception);
        }
    }

    /**
     * Runs for each message on the public stream. This user's own messages are skipped because the
     * change was already made locally, except MOVING, whose reapplication sets the same final
     * position again.
     */
    public void onMessage(GMS_Message message) {
        if (!ready) return;
        synchronized (messageLock) {
            try {
                if (message instanceof GMS_TextMessage) {
                    GMS_TextMessage tm = (GMS_TextMessage) message;
                    String uId = (String) (tm.getProperty(USERID));
                    String msgType = (String) (tm.getProperty(MESSAGE_TYPE));
                    // Messages lacking either tag are logged and dropped.
                    if (uId == null || msgType == null) {
                        LogManager.err("whiteboardsharedlet onMessage",
                                       "message without user id or message type ignored");
                        return;
                    }
                    if (!uId.equals(userId) || msgType.equals(MOVING)) {
                        applyMessage(tm);
                    }
                }
            }
            catch (GXO_Exception ex) {
                LogManager.err("whiteboardsharedlet", "error on message", ex);
            }
        }
    }

    /**
     * Applies one message by its MESSAGE_TYPE, each branch returning once handled.
     * NumberFormatException and ClassCastException from malformed properties are caught at the
     * end, so such a message is logged and ignored from the point where it failed.
     */
    private void applyMessage (GMS_TextMessage tm) {
        try {
            String msgType = (String) tm.getProperty(MESSAGE_TYPE);
            String uId = (String) tm.getProperty(USERID);
            String componentID = (String) (tm.getProperty(COMPONENTID));
            if (msgType == null || uId == null) {
                LogManager.err("whiteboardsharedlet onMessage",
                               "message without user id or message type ignored");
                return;
            }
            // For ids of this user, seen during the replay, the number after the last underscore
            // raises idCounter. Example: id u7_12 with idCounter at 5 sets it to 12, so the next
            // local id is u7_13.
            if (uId.equals(userId) && componentID != null) {
                int position = componentID.lastIndexOf("_");
                int seq = Integer.parseInt(componentID.substring(position + 1,
                    componentID.length()));
                if (idCounter < seq) {
                    idCounter = seq;
                }
            }

            // Color change of one component, the RGB int carried as a decimal string. The
            // control's color is updated only when that component is the selection under the
            // select tool or the text area under the text tool.
            if (msgType.equals(COLORSELECTED)) {
                Color cl = new Color(Integer.parseInt( (String) (tm.
                    getProperty(MESSAGE_PARAMETER))));
                Component co = (Component) componentById.get(componentID);
                if (co != null) {
                    if (data.getSelectedComponent() != null &&
                        co == data.getSelectedComponent()) {
                        if (data.getCurrentTool().equals(TOOL_SELECT)) {
                            control.setColor(cl);
                        }
                    }
                    else if (data.getTextArea() != null &&
                             co == data.getTextArea() &&
                             data.getCurrentTool().equals(TOOL_TEXT)) {
                        control.setColor(cl);
                    }
                    applyColor(co, cl);
                }
                else {
                    LogManager.err(
                        "whiteboardsharedlet onMessage",
                        "no such component to make a color change, componentID = " +
                        componentID);
                }
                return;
            }

            // Line width change; the control is updated only when the component is the selection
            // under the select tool, and lineWidthChanged then resizes the component for the new
            // stroke.
            if (msgType.equals(LINEWIDTHSELECTED)) {
                int width = Integer.parseInt( (String) (tm.getProperty(
                    MESSAGE_PARAMETER)));
                Component co = (Component) componentById.get(componentID);
                if (co != null) {
                    if (data.getSelectedComponent() != null &&
                        co == data.getSelectedComponent() &&
                        data.getCurrentTool().equals(TOOL_SELECT)) {
                        control.setLineWidth(width);
                    }
                    lineWidthChanged(co, width);
                }
                else {
                    LogManager.err(
                        "whiteboardsharedlet onMessage",
                        "no such component to make a line width change, " +
                        "componentID = "
                        + componentID);
                }
                return;
            }

            // A new drawing. An id that already exists is ignored, so a repeated message does not
            // create a second shape. destination_x and destination_y, when present, place the
            // shape at that exact location instead of deriving it from the points.
            if (msgType.equals(TOOL_LINE) || msgType.equals(TOOL_RECT) ||
                msgType.equals(TOOL_OVAL) || msgType.equals(TOOL_FILLEDRECT) ||
                msgType.equals(TOOL_FILLEDOVAL) || msgType.equals(TOOL_PEN) ||
                msgType.equals(TOOL_ERASER)) {
                if (componentById.containsKey(componentID)) {
                    LogManager.err("whiteboardsharedlet onMessage",
                                   "this componentID already exist on this computer, componentID = " +
                                   componentID);
                    return;
                }
                Color color = new Color(Integer.parseInt( (String) (tm.getProperty(
                    COLORSELECTED))));
                int lineWidth = Integer.parseInt( (String) (tm.getProperty(
                    LINEWIDTHSELECTED)));
                Point destinationPoint = null;
                if (tm.getProperty("destination_x") != null) {
                    int x = Integer.parseInt( (String) (tm.
                        getProperty("destination_x")));
                    int y = Integer.parseInt( (String) (tm.
                        getProperty("destination_y")));
                    destinationPoint = new Point(x, y);
                }

                Shape shape;
                // Pen and eraser strokes carry linecounts segments as properties such as line0_fx,
                // line0_fy, line0_sx and line0_sy; with fewer than one segment there is nothing to
                // build.
                if (msgType.equals(TOOL_PEN) || msgType.equals(TOOL_ERASER)) {
                    Vector lines = new Vector();
                    int linecounts = Integer.parseInt( (String) (tm.
                        getProperty("linecounts")));
                    if (linecounts < 1) {
                        LogManager.err("whiteboardsharedlet onMessage",
                                       "drawing without lines ignored, componentID = " +
                                       componentID);
                        return;
                    }
                    for (int i = 0; i < linecounts; i++) {
                        int fx = Integer.parseInt( (String) tm.
                            getProperty("line" + i + "_fx"));
                        int fy = Integer.parseInt( (String) tm.
                            getProperty("line" + i + "_fy"));
                        int sx = Integer.parseInt( (String) tm.
                            getProperty("line" + i + "_sx"));
                        int sy = Integer.parseInt( (String) tm.
                            getProperty("line" + i + "_sy"));
                        lines.addElement(new LineCoordinate(fx, fy, sx, sy));
                    }
                    shape = createShape(lines, lineWidth, color,
                                        destinationPoint);

                }
                else {
                    // Other shapes carry the two points the sender dragged between.
                    int f_x = Integer.parseInt( (String) (tm.
                        getProperty("first_x")));
                    int f_y = Integer.parseInt( (String) (tm.
                        getProperty("first_y")));
                    int s_x = Integer.parseInt( (String) (tm.
                        getProperty("second_x")));
                    int s_y = Integer.parseInt( (String) (tm.
                        getProperty("second_y")));
                    shape = createShape(msgType, f_x, f_y, s_x, s_y, lineWidth,
                                        color, destinationPoint);
                }

                // Only a shape that was created is registered under the sender's id.
                if (shape != null) {
                    componentById.put(componentID, shape);
                    idByComponent.put(shape, componentID);
                }
                else {
                    LogManager.err(
                        "whiteboardsharedlet onMessage",
                        "can not create new drawing sent from remote user with componentID: "
                        + componentID);
                }
                return;
            }

            // Text messages carry the whole text each time. The first one for an id builds a
            // non-opaque TextWriter with the sent font, color, position and size; later ones only
            // replace the text.
            if (msgType.equals(TEXTCHANGED)) {
                String text = (String) (tm.getProperty(TEXTINPUT));
                TextWriter tArea;
                if (!componentById.containsKey(componentID)) {
                    // first time new text input to this remote text area
                    int x = Integer.parseInt( (String) (tm.getProperty(
                        "destination_x")));
                    int y = Integer.parseInt( (String) (tm.getProperty(
                        "destination_y")));
                    int width = Integer.parseInt( (String) (tm.getProperty(
                        "width")));
                    int height = Integer.parseInt( (String) (tm.getProperty(
                        "height")));
                    Point point = new Point(x, y);

                    String font_name = (String) (tm.getProperty(FONTNAME));
                    int font_size = Integer.parseInt( (String) (tm.getProperty(
                        FONTSIZE)));
                    // Flags are sent as 1 or 0; any positive value counts as set.
                    boolean bold = Integer.parseInt( (String) (tm.getProperty(
                        FONTBOLD))) > 0;
                    boolean italic = Integer.parseInt( (String) (tm.getProperty(
                        FONTITALIC))) > 0;
                    boolean underline = Integer.parseInt( (String) (tm.getProperty(
                        FONTUNDERLINE))) > 0;

                    // The style is Font.BOLD plus Font.ITALIC, so both flags give style 3;
                    // underline is passed separately to WBData.underlined.
                    Font font = WBData.underlined(new Font(font_name,
                                         (bold ? Font.BOLD : 0) +
                                         (italic ? Font.ITALIC : 0), font_size), underline);
                    Color color = new Color(Integer.parseInt( (String) (tm.
                        getProperty(COLORSELECTED))));
                    tArea = new TextWriter();
                    tArea.setBackground(Color.white);
                    tArea.setForeground(color);
                    tArea.setOpaque(false);
                    tArea.setFont(font);
                    tArea.
                        getCaret().
                        setVisible(false);
                    // registerTextWriter sets editability from whiteboardEnabled and adds the
                    // writer in front; setBounds then gives it the size the sender had.
                    registerTextWriter(tArea, componentID, point);
                    tArea.setBounds(x, y, width, height);
                }
                else {
                    tArea = (TextWriter) (componentById.get(componentID));
                }

                tArea.setText(text);
                // setting text may not repaint component immediately
                tArea.repaint(10);
                return;
            }
            // From here on each type except clear needs a component id; a clear message carries
            // none.
            if (componentID == null && !msgType.equals(TOOL_CLEAR)) {
                LogManager.err("whiteboardsharedlet onMessage",
                               "message without component id ignored, message type: " +
                               msgType);
                return;
            }

            // Font change of one text writer: the current font is split into name, size and flags,
            // the one changed property replaced, and the font rebuilt. The control shows the new
            // value only when this writer is the current text area under the select or text tool.
            if (msgType.equals(FONTNAME) || msgType.equals(FONTSIZE) ||
                msgType.equals(FONTBOLD) || msgType.equals(FONTITALIC) ||
                msgType.equals(FONTUNDERLINE)) {
                String parameter = (String) (tm.getProperty(MESSAGE_PARAMETER));
                TextWriter tarea = (TextWriter) (componentById.get(componentID));
                if (tarea != null) {
                    Font font = tarea.getFont();
                    String fontName = font.getName();
                    int size = font.getSize();
                    boolean bold = font.isBold();
                    boolean italic = font.isItalic();
                    boolean underline = WBData.isUnderlined(font);
                    boolean selected = false;
                    if (data.getTextArea() != null &&
                        data.getTextArea() == tarea) {
                        String tool = data.getCurrentTool();
                        if (tool != null &&
                            (tool.equals(TOOL_SELECT) ||
                             tool.equals(TOOL_TEXT))) { // text area is
                                                        // selected
                            selected = true;
                        }
                    }
                    if (msgType.equals(FONTNAME)) {
                        fontName = parameter;
                        if (selected) {
                            control.setFontNameSelectedItem(fontName);
                        }
                    }
                    if (msgType.equals(FONTSIZE)) {
                        size = Integer.parseInt(parameter);
                        if (selected)
                            control.setFontSizeSelectedItem(parameter);
                    }
                    if (msgType.equals(FONTBOLD)) {
                        bold = Integer.parseInt(parameter) > 0;
                        if (selected) {
                            control.setFontPropertySelected(FONTBOLD, bold);
                        }
                    }
                    if (msgType.equals(FONTITALIC)) {
                        italic = Integer.parseInt(parameter) > 0;
                        if (selected)
                            control.setFontPropertySelected(FONTITALIC, italic);
                    }
                    if (msgType.equals(FONTUNDERLINE)) {
                        underline = Integer.parseInt(parameter) > 0;
                        if (selected) {
                            control.setFontPropertySelected(FONTUNDERLINE,
                                underline);
                        }
                    }
                    Font newFont = WBData.underlined(new Font(fontName,
                                            (bold ? Font.BOLD : 0) +
                                            (italic ? Font.ITALIC : 0), size), underline);
                    tarea.setFont(newFont);
                    tarea.repaint(10);
                }
                else {
                    LogManager.err("whiteboardsharedlet onMessage",
                                   "no such component exist on this machine " +
                                   "to make a font change, componentID: " +
                                   componentID);
                }
                return;

            }
            // Moves to an absolute location; width and height stay as they are.
            if (msgType.equals(MOVING)) {
                Component co = (Component) componentById.get(componentID);
                int x = Integer.parseInt( (String) (tm.getProperty(
                    "destination_x")));
                int y = Integer.parseInt( (String) (tm.getProperty(
                    "destination_y")));

                if (co != null) {
                    Point p = new Point(x, y);
                    moveComponent(co, p);
                    canvas.repaint(10);
                }
                else {
                    LogManager.err("whiteboardsharedlet onMessage",
                                   "no such component exist on this machine to make " +
                                   "a moving, componentID: " + componentID);
                }
                return;
            }
            // Restacks with the same reorder used for local commands.
            if (msgType.equals(TOOL_MOVETOFRONT) ||
                msgType.equals(TOOL_MOVETOBACK)) {
                Component co = (Component) componentById.get(componentID);
                if (co != null) {
                    reorder(msgType, co);
                }
                else {
                    LogManager.err("whiteboardsharedlet onMessage",
                                   "no such component exist on this machine " +
                                   "to bring it front or put it back, componentID: " +
                                   componentID);
                }
                return;
            }
            // A peer's cut removes the component here; removeById does not hand it to data, so
            // undelete on this side does not see it.
            if (msgType.equals(TOOL_CUT)) {
                if (componentById.containsKey(componentID)) {
                    removeById(componentID);
                }
                else {
                    LogManager.err("whiteboardsharedlet onMessage",
                                   "no such component exist on this machine to cut it, componentID: " +
                                   componentID);
                }
                return;
            }

            // After a clear nothing is left to select, so a select tool falls back to none and the
            // cursor is reset.
            if (msgType.equals(TOOL_CLEAR)) {
                clearCanvas();
                if (whiteboardEnabled) {
                    control.setSelectAndCutEnabled(false);
                }
                if (data.getCurrentTool().equals(TOOL_SELECT) ||
                    data.getCurrentTool().equals(TOOL_SELECTANDCUT)) {
                    data.setCurrentTool("none");
                }
                updateCursor();

            }
        }
        catch (GXO_Exception ex) {
            LogManager.err("whiteboardsharedlet", "error on message", ex);
        }
        catch (NumberFormatException ex) {
            LogManager.err("whiteboardsharedlet", "malformed message ignored", ex);
        }
        catch (ClassCastException ex) {
            LogManager.err("whiteboardsharedlet", "malformed message ignored", ex);
        }
    }

    public void onRequest(GMS_Message message, GMS_MessageReplyer replyer) {}

    /**
     * The overlay gets the mouse listeners too, because while shown it lies over the drawings and
     * receives their mouse events.
     */
    private void addListeners()
    {
        control.addActionListener(this);
        control.addColorSelectionListener(this);
        canvas.addActionListener(this);
        canvas.addMouseListener(this);
        canvas.addMouseMotionListener(this);
        canvas.addPopupMenuListener(this);
        overlayPanel.addMouseListener(this);
        overlayPanel.addMouseMotionListener(this);
    }

    private void removeListeners()
    {
        control.removeActionListener(this);
        control.removeColorSelectionListener(this);
        canvas.removeActionListener(this);
        canvas.removeMouseListener(this);
        canvas.removeMouseMotionListener(this);
        canvas.removePopupMenuListener(this);
        overlayPanel.removeMouseListener(this);
        overlayPanel.removeMouseMotionListener(this);
    }

    /**
     * Copies each pending property into a new text message, tags it with this user's id and
     * broadcasts it. messageProperties is left as it is, so callers clear it before building the
     * next message.
     */
    private void broadcastMessage()
    {
        try {
            GMS_TextMessage tm = (GMS_TextMessage) publisher.
                createMessage((short) 0, (short) 1);
            Enumeration e = messageProperties.keys();
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                tm.setProperty(name, messageProperties.get(name));
            }
            tm.setProperty(USERID, userId);
            publisher.broadcast(tm);
        }
        catch (GXO_Exception ex) {
            LogManager.err("whiteboard", "Unable to broadcast", ex);
        }
    }

    /**
     * Dispatches commands from the control and the canvas popup. Tool commands switch the tool;
     * edit commands act only when the current tool allows them: cut, copy and restacking need the
     * select tool, paste and undelete are refused under the text tool, and font commands read the
     * value to send from the control.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if (!whiteboardEnabled) {
            return;
        }
        if (command.equals(TOOL_LINE) || command.equals(TOOL_RECT) ||
            command.equals(TOOL_PEN) ||
            command.equals(TOOL_OVAL) || command.equals(TOOL_FILLEDRECT) ||
            command.equals(TOOL_FILLEDOVAL) || command.equals(TOOL_ERASER) ||
            command.equals(TOOL_SELECT) || command.equals(TOOL_SELECTANDCUT)) {
            selectTool(command);
        }
        else if (command.equals(TOOL_TEXT)) {
            // The text tool sets the text cursor directly; selectTextTool then removes the overlay
            // so clicks reach the text writers.
            canvas.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            overlayPanel.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            selectTextTool(command);

        }
        else {
            String currentTool = data.getCurrentTool();

            if (whiteboardEnabled && (command.equals(TOOL_CUT)) &&
                (currentTool.equals(TOOL_SELECT))) {
                cutComponent(data.getSelectedComponent());
            }
            else if (command.equals(TOOL_COPY) &&
                     currentTool.equals(TOOL_SELECT)) {
                copySelection();
            }
            else if (command.equals(TOOL_PASTE) &&
                     !currentTool.equals(TOOL_TEXT)) {
                pasteObject();
            }
            else if (command.equals(TOOL_UNDELETE) &&
                     !currentTool.equals(TOOL_TEXT)) {
                undeleteObject();
            }
            else if (currentTool.equals(TOOL_SELECT) &&
                     (command.equals(TOOL_MOVETOFRONT) ||
                      command.equals(TOOL_MOVETOBACK))) {
                changeOrder(command);
            }
            else if (command.equals(TOOL_CLEAR)) {
                clearAction();
            }
            else if (command.equals(LINEWIDTHSELECTED)) {
                lineWidthSelected(control.getLineWidth());
            }
            else if (command.equals(FONTNAME)) {
                applyFontChange(command, control.getFontType());

            }
            else if (command.equals(FONTSIZE)) {
                applyFontChange(command, control.getFontSize());
            }
            else if (command.equals(FONTBOLD) || command.equals(FONTITALIC) ||
                     command.equals(FONTUNDERLINE)) {
                // The toggle state is sent as 1 or 0.
                if (control.isFontPropertySelected(command)) {
                    applyFontChange(command, new String("1"));
                }
                else {
                    applyFontChange(command, new String("0"));
                }
            }
        }
    }

    /**
     * Switches to a drawing or selection tool. The selection is dropped unless the tool is select,
     * the text area is forgotten when nothing is selected, and all text becomes read-only. The
     * line width chooser is enabled only for tools that take a width, since filled shapes and the
     * eraser use fixed widths; select tools start with it off until a selection enables it.
     */
    private void selectTool(String name)
    {
        data.setCurrentTool(name);
        updateCursor();
        if (!name.equals(TOOL_SELECT))
            data.clearSelectedComponent();

        if (data.getSelectedComponent() == null)
            data.setTextArea(null);
        setTextEditable(false);
        if (!name.equals(TOOL_SELECT) && !name.equals(TOOL_SELECTANDCUT)) {
            control.setColor(data.getColor());
            if (name.equals(TOOL_FILLEDOVAL) || name.equals(TOOL_FILLEDRECT) ||
                name.equals(TOOL_ERASER)) {
                control.setLineWidthChooserEnabled(false);
            }
            else {
                control.setLineWidthChooserEnabled(true);
                control.setLineWidth(data.getLineWidth());
            }
        }
        else {
            control.setLineWidthChooserEnabled(false);
        }
        // Drawing and selecting run on mouse events from the overlay, so it is put back if the
        // text tool had removed it.
        showOverlay();
        if (data.getSelectedComponent() == null) {
            control.setFontChooserEnabled(false);
        }
    }

    /**
     * Reinserts the overlay at index 0 sized to the canvas; this pushes every drawing one index
     * back, which the two counters record. Does nothing while it is already shown.
     */
    private void showOverlay()
    {
        if (overlayIndex == 0) {
            canvas.add(overlayPanel,
                                     new XYConstraints(0, 0,
                canvas.getWidth(),
                canvas.getHeight()), 0);
            overlayPanel.setBounds(0, 0,
                                   canvas.getWidth(),
                                   canvas.getHeight());
            overlayIndex = 1;
            componentCount++;
        }
    }

    /**
     * Removing the overlay makes the drawings start at index 0, so both counters drop by one.
     */
    private void hideOverlay()
    {
        if (overlayIndex == 1) {
            canvas.remove(overlayPanel);
            overlayIndex = 0;
            componentCount--;
        }
    }

    /**
     * Text tool: clears the selection, makes all text editable and removes the overlay so mouse
     * events reach the canvas and the writers; the font controls show the defaults that data holds
     * for new text.
     */
    private void selectTextTool(String name)
    {
        data.setCurrentTool(name);
        data.clearSelectedComponent();
        setTextEditable(true);
        hideOverlay();
        control.setFontChooserEnabled(true);
        control.setLineWidthChooserEnabled(false);
        control.setFontNameSelectedItem(data.getFontType());
        control.setFontSizeSelectedItem(Integer.toString(data.getFontSize()));
        control.setFontPropertySelected(FONTBOLD, data.getBold());
        control.setFontPropertySelected(FONTITALIC, data.getItalic());
        control.setFontPropertySelected(FONTUNDERLINE, data.getUnderline());
        control.setColor(data.getColor());
    }

    /**
     * Sets editability on each tracked writer, clears its text selection and hides its caret;
     * focus is requested for the canvas first, moving it off any writer.
     */
    private void setTextEditable(boolean flag)
    {
        canvas.requestFocus();
        for (int i = 0; i < textWriters.size(); i++) {
            TextWriter txtA = (TextWriter) textWriters.elementAt(i);
            if (txtA != null) {
                txtA.setEditable(flag);
                txtA.setSelectionStart(0);
                txtA.setSelectionEnd(0);
                txtA.getCaret().setVisible(false);
            }
            else {
                // Null entries are removed and i stepped back so the element shifted into slot i
                // is not skipped.
                textWriters.removeElementAt(i);
                i--;
            }
        }
    }

    private void setTextEnabled(boolean flag)
    {
        canvas.requestFocus();
        for (int i = 0; i < textWriters.size(); i++) {
            TextWriter txtA = (TextWriter) textWriters.elementAt(i);
            if (txtA != null) {
                txtA.setEnabled(flag);
                txtA.getCaret().setVisible(false);
            }
            else {
                textWriters.removeElementAt(i);
                i--;
            }
        }
    }

    /**
     * Stores the chosen color as the default for new drawing, then applies and broadcasts it for
     * the selected component or, if there is none, for the current text area. With neither, only
     * the default changes and nothing is sent.
     */
    public void colorSelected(ColorSelectionEvent cse)
    {
        Color color = control.getColor();
        data.setColor(color);
        Component co = data.getSelectedComponent();
        messageProperties.clear();
        messageProperties.put(MESSAGE_TYPE, COLORSELECTED);
        messageProperties.put(MESSAGE_PARAMETER, Integer.toString(color.getRGB()))
            ;
        if (co != null) {
            String componentID = (String) idByComponent.get(co);
            messageProperties.put(COMPONENTID, componentID);
            applyColor(co, color);
            broadcastMessage();
            return;
        }

        co = data.getTextArea();
        if (co != null) {
            String componentID = (String) idByComponent.get(co);
            messageProperties.put(COMPONENTID, componentID);
            applyColor(co, color);
            broadcastMessage();
            // Returns focus to the writer being edited under the text tool, so typing can go on
            // after using the color chooser.
            if ( ( (TextWriter) co).getStatus() &&
                data.getCurrentTool().equals(TOOL_TEXT)) {
                co.requestFocus();
            }
        }
    }

    /**
     * Text writers take the color as foreground. A shape that is currently white keeps white, so
     * eraser strokes, which are white pen shapes, are not recolored.
     */
    private void applyColor(Component co, Color color)
    {
        if (co instanceof TextWriter) {
            ( (TextWriter) co).setForeground(color);
        }
        else {
            if (!( (Shape) co).getColor().equals(Color.white)) {
                ( (Shape) co).setColor(color);
            }
        }
        co.repaint(10);
    }

    /**
     * Stores the width as the default; only a Line, Pen, Oval or Rect selection is resized and
     * broadcast, and any other selection leaves just the default changed.
     */
    public void lineWidthSelected(int i)
    {
        data.setLineWidth(i);
        Component co = data.getSelectedComponent();
        if (co != null && (co instanceof Line || co instanceof Pen ||
                           co instanceof Oval || co instanceof Rect)) {
            lineWidthChanged(co, i);
            String componentID = (String) idByComponent.get(co);
            messageProperties.clear();
            messageProperties.put(MESSAGE_TYPE, LINEWIDTHSELECTED);
            messageProperties.put(COMPONENTID, componentID);
            messageProperties.put(MESSAGE_PARAMETER, Integer.toString(i));
            broadcastMessage();
        }
    }

    /**
     * Resizes a shape's bounds so its stroke stays in place when the width changes: the corner
     * moves by the change in half-width, the size by the change in width. Example: width 1 to 5
     * gives oldOffset 0 and newOffset 2, so x and y move by -2 and width and height grow by 4. The
     * stored constraints get the same values.
     */
    public void lineWidthChanged(Component co, int i)
    {

        int oldWidth = ( (Shape) co).getLineWidth();
        ( (Shape) co).setLineWidth(i);
        Rectangle rect = ( (Shape) co).getBounds();
        int oldOffset = (oldWidth - 1) / 2;
        int newOffset = (i - 1) / 2;
        rect.x = rect.x + oldOffset - newOffset;
        rect.y = rect.y + oldOffset - newOffset;
        rect.width = rect.width + i - oldWidth;
        rect.height = rect.height + i - oldWidth;
        XYConstraints constraints = (XYConstraints) constraintsByComponent.get(
            co);
        constraints.setX(rect.x);
        constraints.setY(rect.y);
        constraints.setHeight(rect.height);
        constraints.setWidth(rect.width);
        ( (Shape) co).setBounds(rect.x, rect.y, rect.width, rect.height);
        ( (Shape) co).repaint(10);

    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    /**
     * A click under the select tool redoes the hit test only when the press landed on the existing
     * selection; other presses already changed the selection in selectOnPress.
     */
    public void mouseClicked(MouseEvent e)
    {
        if (whiteboardEnabled) {
            if ( (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
                checkPopup(e);
            }
            if ( (e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
                Point p = toCanvasPoint(e);
                if ( (data.getCurrentTool().equals(TOOL_SELECT)) &&
                    pressedOnSelection) {
                    selectAt(p);
                }
            }
        }
    }

    /**
     * A left press records the start point for a new shape or stroke, unless a drawing or move is
     * still under way, and then lets select, select-and-cut or the text tool act on the point. A
     * right press may open the popup.
     */
    public void mousePressed(MouseEvent e)
    {
        if (whiteboardEnabled) {

            String currentTool = data.getCurrentTool();
            if ( (e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
                Point canvasPoint = toCanvasPoint(e);
                if ( (currentTool.equals(TOOL_LINE)) ||
                    (currentTool.equals(TOOL_RECT)) ||
                    (currentTool.equals(TOOL_PEN)) ||
                    (currentTool.equals(TOOL_OVAL)) ||
                    (currentTool.equals(TOOL_FILLEDRECT)) ||
                    (currentTool.equals(TOOL_FILLEDOVAL)) ||
                    (currentTool.equals(TOOL_ERASER)) ||
                    (currentTool.equals(TOOL_SELECT)) ||
                    (currentTool.equals(TOOL_SELECTANDCUT))) {
                    // new drawing start
                    if ( (!drawing) && (!moving)) {
                        data.setFirstPoint(canvasPoint);
                        data.setSecondPoint(canvasPoint);
                    }
                    if (currentTool.equals(TOOL_SELECT)) {
                        selectOnPress(canvasPoint);
                    }
                    if (currentTool.equals(TOOL_SELECTANDCUT)) {
                        findCutCandidate(canvasPoint);
                    }
                }
                if (currentTool.equals(TOOL_TEXT)) {
                    handleTextClick(canvasPoint);
                }
            }
            if ( (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
                checkPopup(e);
            }
        }
    }

    /**
     * Right- and middle-button drags are ignored.
     */
    public void mouseDragged(MouseEvent e)
    {

        if (whiteboardEnabled) { // button is down
            if ( (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0 ||
                (e.getModifiers() & MouseEvent.BUTTON2_MASK) != 0) {
                return;
            }
            Point second = toCanvasPoint(e);
            String currentTool = data.getCurrentTool();
            // Shapes stretch from the fixed first point to the current point.
            if ( (currentTool.equals(TOOL_LINE)) ||
                (currentTool.equals(TOOL_RECT)) ||
                (currentTool.equals(TOOL_OVAL)) ||
                (currentTool.equals(TOOL_FILLEDRECT)) ||
                (currentTool.equals(TOOL_FILLEDOVAL))) {
                Point first = data.getFirstPoint();
                updateDrawing(first.x, first.y, second.x, second.y);
                data.setSecondPoint(second);
            }
            // Pen and eraser add a segment from the previous point to the current one, building a
            // polyline.
            if ( (currentTool.equals(TOOL_PEN)) ||
                (currentTool.equals(TOOL_ERASER))) {
                Point last = data.getSecondPoint();
                updateDrawing(last.x, last.y, second.x, second.y);
                data.setSecondPoint(second);
            }
            // Dragging the selection moves it by the mouse delta since the last event, but only
            // while the previous point still lies in the component; a drag that starts or slips
            // outside leaves it in place.
            if ( (currentTool.equals(TOOL_SELECT)) &&
                data.getSelectedComponent() != null) {

                Component co = data.getSelectedComponent();
                Point p = data.getSecondPoint();
                if (co instanceof Shape) {
                    if (! ( (Shape) co).isInBounds(p)) {
                        return;
                    }
                }
                if (co instanceof TextWriter) {
                    if (! ( (TextWriter) co).isInBounds(p)) {
                        return;
                    }
                }
                Point location = new Point(co.getLocation());
                location.translate(second.x - p.x, second.y - p.y);
                moveComponent(co, location);
                data.setSecondPoint(second);
                // new moving starts
                moving = true;
                co.repaint(10);

            }
        }
    }

    /**
     * Moves a component and its stored constraints together, keeping its size; the component must
     * have constraints in constraintsByComponent, as those added here do.
     */
    private void moveComponent(Component co, Point p)
    {
        Rectangle rect = co.getBounds();
        XYConstraints constraints = (XYConstraints) constraintsByComponent.get(
            co);
        constraints.setX(p.x);
        constraints.setY(p.y);
        co.setBounds(p.x, p.y, rect.width, rect.height);
    }

    /**
     * Builds a shape from two points and adds it in front of the existing drawings. The bounds
     * enclose both points plus the stroke: for x values 10 and 30 with width 3, width = 20 + 1 + 2
     * = 23 and offset = 1, so x starts at 9 and the component is 24 wide. The shape receives its
     * points relative to their top-left corner, and a given location overrides the computed
     * corner.
     */
    private Shape createShape(String type, int fx, int fy, int sx, int sy,
                              int lineWidth, Color color, Point location)
    {
        Shape shape;
        Point p;
        // Filled shapes are sized with a width of 1, matching updateDrawing for the same tools.
        if (type.equals(TOOL_FILLEDRECT) || type.equals(TOOL_FILLEDOVAL)) {
            lineWidth = 1;
        }

        int width = Math.abs(fx - sx) + 1 + (lineWidth - 1);
        int height = Math.abs(fy - sy) + 1 + (lineWidth - 1);
        int offset = (lineWidth - 1) / 2;

        if (location == null) {
            p = new Point(Math.min(fx, sx), Math.min(fy, sy));
            p.x = p.x - offset;
            p.y = p.y - offset;
        }
        else {
            p = new Point(location);
        }

        shape = data.createNewShape(type, fx - Math.min(fx, sx), fy -
                                    Math.min(fy, sy), sx - Math.min(fx, sx),
                                    sy - Math.min(fy, sy));
        if (shape != null) {
            shape.setColor(color);
            shape.setLineWidth(lineWidth);
            XYConstraints constraints = new XYConstraints(p.x, p.y, width + 1,
                height + 1);
            constraintsByComponent.put(shape, constraints);
            canvas.add(shape, constraints, overlayIndex);
            shape.setBounds(p.x, p.y, width + 1, height + 1);
            onComponentAdded();
        }
        return shape;
    }

    /**
     * Call after each drawing or text writer is added. When it is the first one on the board,
     * which the count equal to overlayIndex before the increment shows, select-and-cut becomes
     * available.
     */
    private void onComponentAdded () {
        if (componentCount - overlayIndex == 0 && whiteboardEnabled) {
            control.setSelectAndCutEnabled(true);
        }
        componentCount ++;
    }

    /**
     * Call after each removal. When the last drawing goes, select-and-cut is disabled and a select
     * tool falls back to none with the default cursor.
     */
    private void onComponentRemoved () {
        componentCount --;
        if (componentCount - overlayIndex == 0) {
            if (whiteboardEnabled) {
                control.setSelectAndCutEnabled(false);
            }
            if (data.getCurrentTool().equals(TOOL_SELECT) ||
                data.getCurrentTool().equals(TOOL_SELECTANDCUT)) {
                data.setCurrentTool("none");
                canvas.setCursor(Cursor.getDefaultCursor());
                overlayPanel.setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Rebuilds a pen stroke from segments: the first segment creates the Pen, the rest are
     * appended, and the bounds come from the pen's own extent and offset widened by the stroke, as
     * in the two-point createShape. lines must hold at least one segment; applyMessage checks
     * linecounts before calling.
     */
    private Shape createShape(Vector lines, int lineWidth, Color color,
                              Point location)
    {
        LineCoordinate lineCoordinate = (LineCoordinate) lines.elementAt(0);
        Shape shape = data.createNewShape(TOOL_PEN, lineCoordinate.m_x1,
                                          lineCoordinate.m_y1,
                                          lineCoordinate.m_x2,
                                          lineCoordinate.m_y2);
        if (shape != null) {

            shape.setColor(color);
            shape.setLineWidth(lineWidth);
            for (int i = 1; i < lines.size(); i++) {
                ( (Pen) shape).addLine( (LineCoordinate) (lines.elementAt(i)));
            }
            int offset = (lineWidth - 1) / 2;
            int width = ( (Pen) shape).getLinesWidth() + (lineWidth - 1);
            int height = ( (Pen) shape).getLinesHeight() + (lineWidth - 1);
            Point p;
            if (location == null) {
                p = ( (Pen) shape).getOffset();
                p = new Point(p.x - offset, p.y - offset);
            }
            else {
                p = new Point(location);
            }

            XYConstraints constraints = new XYConstraints(p.x, p.y, width + 1,
                height + 1);
            constraintsByComponent.put(shape, constraints);
            canvas.add(shape, constraints, overlayIndex);
            shape.setBounds(p.x, p.y, width + 1, height + 1);
            onComponentAdded();
        }
        return shape;
    }

    /**
     * Announces the shape just finished locally and gives it the next id. Color and width are the
     * current defaults, replaced by white and s_eraserSize for the eraser. Pen and eraser strokes
     * send their segments; other shapes send their first and second mouse points.
     */
    private void broadcastNewDrawing(String type)
    {

        Component co = null;
        messageProperties.clear();
        messageProperties.put(COLORSELECTED,
                              Integer.toString(data.getColor().getRGB()));
        messageProperties.put(LINEWIDTHSELECTED,
                              Integer.toString(data.getLineWidth()));

        if (type.equals(TOOL_PEN)) {
            co = data.getNewDrawingShape();
        }
        if (type.equals(TOOL_ERASER)) {
            co = data.getNewDrawingShape();
            messageProperties.put(COLORSELECTED, Integer.toString(Color.white.
                getRGB()));
            messageProperties.put(LINEWIDTHSELECTED,
                                  Integer.toString(s_eraserSize));
        }

        if (co != null) {
            Vector lines = ( (Pen) co).getLines(); // lines point coordinate
                                                   // relative to pen component
            for (int i = 0; i < lines.size(); i++) {
                LineCoordinate lineCoordinate = (LineCoordinate) (lines.
                    elementAt(i));
                messageProperties.put("line" + i + "_fx",
                                      Integer.toString(lineCoordinate.m_x1));
                messageProperties.put("line" + i + "_fy",
                                      Integer.toString(lineCoordinate.m_y1));
                messageProperties.put("line" + i + "_sx",
                                      Integer.toString(lineCoordinate.m_x2));
                messageProperties.put("line" + i + "_sy",
                                      Integer.toString(lineCoordinate.m_y2));
            }
            messageProperties.put("linecounts", Integer.toString(lines.size()));
            data.clearLines(); // start to accumulate lines seted in drawable
                               // pen component

        }
        if (type.equals(TOOL_LINE) || type.equals(TOOL_RECT) ||
            type.equals(TOOL_OVAL) || type.equals(TOOL_FILLEDRECT) ||
            type.equals(TOOL_FILLEDOVAL)) {
            Point fp = data.getFirstPoint();
            Point sp = data.getSecondPoint();
            co = data.getNewDrawingShape();
            messageProperties.put("first_x", Integer.toString(fp.x));
            messageProperties.put("first_y", Integer.toString(fp.y));
            messageProperties.put("second_x", Integer.toString(sp.x));
            messageProperties.put("second_y", Integer.toString(sp.y));
        }

        // The id is assigned only once a shape exists; otherwise the half-built properties are
        // discarded and an error is logged.
        if (co != null) {
            co.repaint(10);

            idCounter++;
            String componentID = userId + "_" + idCounter; // component id is
                                                           // user id + counter
            idByComponent.put(co, componentID);
            componentById.put(componentID, co);
            messageProperties.put(MESSAGE_TYPE, type);
            messageProperties.put(COMPONENTID, componentID);
            broadcastMessage();
            // Clearing the pending shape makes the next drag start a new one in updateDrawing.
            data.setNewDrawingShape(null);
        }
        else {
            messageProperties.clear();
            LogManager.err("whiteboardsharedlet",
                           "can not generate new drawing on local machine, drawing type: " +
                           type);
        }

    }

    /**
     * Release ends a drawing or move, then under select-and-cut compares the release target with
     * the press target.
     */
    public void mouseReleased(MouseEvent e)
    {
        Point p;
        p = toCanvasPoint(e);
        if (whiteboardEnabled) {
            if ( (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
                checkPopup(e);
            }
            if ( (e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
                commitDrawing();
                if (data.getCurrentTool().equals(TOOL_SELECTANDCUT)) {
                    completeCut(p);
                }
            }
        }
    }

    /**
     * Finishes what the mouse was doing: a new drawing is broadcast, and a move sends one MOVING
     * message with the final location rather than one per drag step. Also called before the popup
     * opens, when the capability is lost and on deactivate.
     */
    private void commitDrawing()
    {
        synchronized (drawLock) {
            String currentTool = data.getCurrentTool();
            if (drawing) {
                broadcastNewDrawing(currentTool);
                drawing = false;
                canvas.repaint(10);
            }
            if (moving) {
                if (currentTool.equals(TOOL_SELECT) &&
                    data.getSelectedComponent() != null) {
                    Component co = data.getSelectedComponent();
                    String componentID = (String) idByComponent.get(co);
                    Point location = co.getLocation();
                    messageProperties.clear();
                    messageProperties.put(MESSAGE_TYPE, MOVING);
                    messageProperties.put(COMPONENTID, componentID);
                    messageProperties.put("destination_x",
                                          Integer.toString(location.x));
                    messageProperties.put("destination_y",
                                          Integer.toString(location.y));
                    broadcastMessage();
                    moving = false;
                }
            }
        }
    }

    public void mouseMoved(MouseEvent e) {}

    /**
     * Acts only on the platform's popup trigger, which may arrive on press or release, hence the
     * calls from both handlers. A drawing under way is committed first. Items that need a
     * selection are disabled without one, and undelete and paste follow whether their clipboards
     * hold anything.
     */
    public void checkPopup(MouseEvent e)
    {
        Point p = toCanvasPoint(e);
        if (e.isPopupTrigger()) { // show popup menu
            commitDrawing();
            if (!data.getCurrentTool().equals(TOOL_TEXT)) { // not while the
                                                            // text tool is in
                                                            // use
                canvas.showPopup(p.x, p.y);
                if (data.getSelectedComponent() == null) { // no selected
                                                           // object at popup
                                                           // time
                    canvas.setPopupMenuItemEnabled(TOOL_CUT, false);
                    canvas.setPopupMenuItemEnabled(TOOL_UNDELETE, false);
                    canvas.setPopupMenuItemEnabled(TOOL_COPY, false);
                    canvas.setPopupMenuItemEnabled(TOOL_PASTE, false);
                    canvas.setPopupMenuItemEnabled(TOOL_MOVETOFRONT, false);
                    canvas.setPopupMenuItemEnabled(TOOL_MOVETOBACK, false);
                }
                if (data.getCutClipboard().isEmpty()) {
                    canvas.setPopupMenuItemEnabled(TOOL_UNDELETE, false);
                }
                else {
                    canvas.setPopupMenuItemEnabled(TOOL_UNDELETE, true);
                }
                if (data.getCopyClipboard().isEmpty()) {
                    canvas.setPopupMenuItemEnabled(TOOL_PASTE, false);
                }
                else {
                    canvas.setPopupMenuItemEnabled(TOOL_PASTE, true);
                }
            }
        }
    }

    private void drawStroke(int x1, int y1, int x2, int y2)
    {
        if (!drawing) { // new freehand drawing starts
            drawing = true;
        }

        int lineWidth;
        Color color;
        if (data.getCurrentTool().equals(TOOL_ERASER)) {
            lineWidth = s_eraserSize;
            color = Color.white;
        }
        else {
            lineWidth = data.getLineWidth();
            color = data.getColor();
        }
        Graphics g = canvas.getGraphics();
        g.setColor(color);
        Pen.handDrawing(g, x1 - (lineWidth - 1) / 2, y1 - (lineWidth - 1) / 2,
                        x2 - (lineWidth - 1) / 2, y2 - (lineWidth - 1) / 2,
                        lineWidth);
        data.addLine(x1, y1, x2, y2);

    }

    /**
     * Called for each drag step. The first call creates the shape, adds it in front and stores its
     * constraints; later calls recompute the bounds from the two points or, for pen and eraser,
     * append the segment and take the bounds from the pen's whole extent. Example: a rect from
     * (50,40) to (20,60) with width 1 gives corner (20,40), width 31 and height 21, so a component
     * of 32 by 22.
     */
    private void updateDrawing(int f_x, int f_y, int s_x, int s_y)
    {
        if (!drawing) {
            drawing = true;
        }
        int lineWidth;
        String currentTool = data.getCurrentTool();

        if (currentTool.equals(TOOL_FILLEDRECT) ||
            currentTool.equals(TOOL_FILLEDOVAL)) {
            lineWidth = 1;
        }
        else {
            if (currentTool.equals(TOOL_ERASER)) {
                lineWidth = s_eraserSize;
            }
            else {
                lineWidth = data.getLineWidth();
            }
        }

        int width = Math.abs(f_x - s_x) + 1 + (lineWidth - 1);
        int height = Math.abs(f_y - s_y) + 1 + (lineWidth - 1);
        int offset = (lineWidth - 1) / 2;

        Point p = new Point(Math.min(f_x, s_x), Math.min(f_y, s_y));
        p.x = p.x - offset;
        p.y = p.y - offset;

        // data holds the shape being drawn between drag events; broadcastNewDrawing resets it when
        // the drag ends.
        Shape shape = data.getNewDrawingShape();
        if (shape == null) { // drawing just starts
            shape = data.createNewShape(f_x, f_y, s_x, s_y);
            if (shape != null) {
                if (currentTool.equals(TOOL_ERASER)) {
                    shape.setColor(Color.white);
                }
                else {
                    shape.setColor(data.getColor());
                }
                shape.setLineWidth(lineWidth);
                XYConstraints constraints = new XYConstraints(p.x, p.y,
                    width + 1, height + 1);
                constraintsByComponent.put(shape, constraints);
                canvas.add(shape, constraints, overlayIndex);
                onComponentAdded();
            }

        }
        else {
            if (currentTool.equals(TOOL_PEN) || currentTool.equals(TOOL_ERASER)) {
                ( (Pen) shape).addLine(new LineCoordinate(f_x, f_y, s_x, s_y));
                Point penOffset = ( (Pen) shape).getOffset();
                p.x = penOffset.x;
                p.y = penOffset.y;
                int pen_width = ( (Pen) shape).getLinesWidth();
                int pen_height = ( (Pen) shape).getLinesHeight();
                p.x = p.x - offset;
                p.y = p.y - offset;
                width = pen_width + (lineWidth - 1);
                height = pen_height + (lineWidth - 1);
            }
            XYConstraints constraints = (XYConstraints) constraintsByComponent.
                get(shape);
            constraints.setX(p.x);
            constraints.setY(p.y);
            constraints.setHeight(height + 1);
            constraints.setWidth(width + 1);
        }

        // End points are relative to the top-left of the two points; for the example above they
        // are (30,0) and (0,20).
        shape.setEndPoint(f_x - Math.min(f_x, s_x), f_y - Math.min(f_y, s_y),
                          s_x - Math.min(f_x, s_x), s_y - Math.min(f_y, s_y));

        shape.setBounds(p.x, p.y, width + 1, height + 1);
        shape.repaint(10);
    }

    /**
     * Mouse points are relative to the event's source; points from a text writer are shifted by
     * its location into canvas coordinates, and the overlay sits at 0,0.
     */
    private Point toCanvasPoint(MouseEvent e)
    {
        Component source = (Component) e.getSource();
        Point p = e.getPoint();
        if (source != canvas) {
            Point loc = source.getLocation();
            p.translate(loc.x, loc.y);
        }
        return p;
    }

    /**
     * One per text writer. On each key release, while the text tool is active and this writer is
     * the one being edited, the whole text with font, color, size and location is broadcast as a
     * TEXTCHANGED message, so a peer can create the writer from any single message.
     */
    class MyKeyListener extends KeyAdapter
    {
        private TextWriter writer;
        /**
         * The margin is set only once, the first time the text is non-empty.
         */
        private boolean marginPending = true;

        public MyKeyListener(TextWriter writer)
        {
            this.writer = writer;
        }

        public void keyReleased(KeyEvent e)
        {
            Object source = e.getSource();
            if (source instanceof TextWriter) {
                if ( (TextWriter) source == writer) {
                    TextWriter textArea = data.getTextArea();
                    if (data.getCurrentTool().equals(TOOL_TEXT) &&
                        textArea == writer) {
                        String componentID = (String) idByComponent.get(writer);
                        messageProperties.clear();
                        putTextProperties(writer);
                        messageProperties.put(COMPONENTID, componentID);
                        Point location = writer.getLocation();
                        messageProperties.put("destination_x",
                                              Integer.toString(location.x));
                        messageProperties.put("destination_y",
                                              Integer.toString(location.y));

                        // once the text is no longer empty, a small margin is
                        // set around it
                        String text = writer.getText();
                        if (text.length() > 0 && marginPending) {
                            writer.setMargin(new Insets(1, 4, 1, 6));
                            writer.revalidate();
                            marginPending = false;
                        }

                        writer.repaint(10);
                        broadcastMessage();
                    }
                }
            }
        }
    }

    /**
     * Fills the properties a TEXTCHANGED receiver needs to create or update the writer; callers
     * add the id and location.
     */
    private void putTextProperties(TextWriter writer)
    {
        Font font = writer.getFont();
        messageProperties.put(MESSAGE_TYPE, TEXTCHANGED);
        messageProperties.put(FONTNAME, font.getName());
        messageProperties.put(FONTSIZE, Integer.toString(font.getSize()));
        messageProperties.put(FONTBOLD, (font.isBold() ? "1" : "0"));
        messageProperties.put(FONTITALIC, (font.isItalic() ? "1" : "0"));
        messageProperties.put(FONTUNDERLINE, (WBData.isUnderlined(font) ? "1" : "0"));
        messageProperties.put(COLORSELECTED,
                              Integer.toString(writer.getForeground().getRGB()));
        messageProperties.put(TEXTINPUT, writer.getText());
        Rectangle bounds = writer.getBounds();
        messageProperties.put("width", Integer.toString(bounds.width));
        messageProperties.put("height", Integer.toString(bounds.height));

    }

    /**
     * An empty writer is removed locally and its id dropped; no message is sent for it.
     */
    private void removeIfEmpty(TextWriter writer)
    {
        String text = writer.getText();
        if (text.length() == 0) {
            textWriters.removeElement(writer);
            if (idByComponent.containsKey(writer)) {
                String componentID = (String) idByComponent.get(writer);
                idByComponent.remove(writer);
                componentById.remove(componentID);
                canvas.remove(writer);
                onComponentRemoved();
                canvas.repaint(10);
                if (data.getTextArea() == writer) {
                    data.setTextArea(null);
                }

            }

        }
    }

    /**
     * Walks the drawings from the front; the first writer containing the point becomes the current
     * text area and is made editable. If the loop ends without a hit, i equals componentCount and
     * a new writer with a new id is created at the point; peers learn of it only with the first
     * key release in it.
     */
    private void handleTextClick(Point canvasPoint)
    {
        // Check if the point is on any existing text area
        int i;
        for (i = overlayIndex; i < componentCount; i++) {
            Component co = canvas.getComponent(i);
            if (co instanceof TextWriter) {
                if ( ( (TextWriter) co).isInBounds(canvasPoint)) {
                    data.setTextArea( (TextWriter) co);
                    syncFontControls();
                    data.refreshMyFont();
                    ( (TextWriter) co).
                        getCaret().
                        setVisible(true);
                    ( (TextWriter) co).setEditable(true);
                    ( (TextWriter) co).requestFocus();
                    break;
                }
            }
        }

        // Point not on any existing text, so create a new text area
        if (i >= componentCount) {
            TextWriter writer = data.createNewTextArea(canvasPoint);
            idCounter++;
            registerTextWriter(writer, userId + "_" + idCounter, canvasPoint);
            writer.
                getCaret().
                setVisible(true);
            writer.requestFocus();
            syncFontControls();
        }
        canvas.repaint(10);
    }

    /**
     * Losing focus removes the writer if it is empty. Gaining focus shows the caret only under the
     * text tool for a writer whose status is set; otherwise, while the board is editable, focus is
     * sent back to the canvas.
     */
    class MyFocusListener implements FocusListener
    {
        public void focusLost(FocusEvent e)
        {
            Object source = e.getSource();
            TextWriter writer = (TextWriter) source;
            removeIfEmpty(writer);
            writer.getCaret().setVisible(false);
        }

        public void focusGained(FocusEvent e)
        {
            Object source = e.getSource();
            TextWriter writer = (TextWriter) source;
            if (whiteboardEnabled) {
                if (writer.getStatus() && data.getCurrentTool() == TOOL_TEXT) {
                    writer.getCaret().setVisible(true);
                    writer.repaint(100);
                }
                else {
                    canvas.requestFocus();
                }
            }
        }
    }

    /**
     * registerTextWriter maps a text writer to its component id, adds the
     * mouse, key and focus listeners and places it on the canvas.
     *
     * @param writer TextWriter
     * @param componentID String
     * @param p location on the canvas
     */
    private void registerTextWriter(TextWriter writer, String componentID,
                                    Point p)
    {
        if (writer != null) {
            idByComponent.put(writer, componentID);
            componentById.put(componentID, writer);
            writer.addMouseListener(this);
            writer.addMouseMotionListener(this);
            writer.addKeyListener(new MyKeyListener(writer));
            // Editability follows the capability, so writers arriving for a user without it stay
            // read-only.
            if (whiteboardEnabled) {
                writer.setEditable(true);
            }
            else {
                writer.setEditable(false);
            }
            XYConstraints constraints = new XYConstraints(p.x, p.y, -1, -1);
            constraintsByComponent.put(writer, constraints);
            canvas.add(writer, constraints, overlayIndex);
            onComponentAdded();
            textWriters.addElement(writer);
            writer.addFocusListener(new MyFocusListener());
            writer.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        }
    }

    /**
     * Redoes the hit test at a click and refreshes the menu and controls from its result.
     */
    private void selectAt(Point p)
    {
        updateSelectionMenu(hitTestSelect(p));
    }

    /**
     * Takes the index from hitTestSelect, where componentCount means no hit. With the overlay
     * shown and drawings at indices 1 to 3, a hit at 1 is frontmost so move-to-front is disabled,
     * and a hit at 3 is backmost so move-to-back is disabled. A shape selection loads its color,
     * and its width for stroked kinds; a text selection loads the font controls.
     */
    private void updateSelectionMenu(int i)
    {
        if (i >= componentCount) {
            data.clearSelectedComponent();
        }

        Component co = data.getSelectedComponent();
        if (co != null) {
            canvas.setPopupMenuItemEnabled(TOOL_CUT, true);
            canvas.setPopupMenuItemEnabled(TOOL_COPY, true);
            if (i > overlayIndex) {
                canvas.setPopupMenuItemEnabled(TOOL_MOVETOFRONT, true);
            }
            else {
                canvas.setPopupMenuItemEnabled(TOOL_MOVETOFRONT, false);
            }
            if (i < componentCount - 1) {
                canvas.setPopupMenuItemEnabled(TOOL_MOVETOBACK, true);
            }
            else {
                canvas.setPopupMenuItemEnabled(TOOL_MOVETOBACK, false);
            }
            if (co instanceof Line || co instanceof Pen || co instanceof Oval
                || co instanceof Rect) {
                control.setLineWidth( ( (Shape) co).getLineWidth());
                control.setLineWidthChooserEnabled(true);

            }
            else {
                control.setLineWidthChooserEnabled(false);
            }

            if (co instanceof Shape) {
                control.setColor( ( (Shape) co).getColor());
            }
            else {
                syncFontControls();
            }
        }
        else { //co == null
            control.setLineWidthChooserEnabled(false);
        }
        if (data.getTextArea() == null) {
            control.setFontChooserEnabled(false);
        }
        else {
            control.setFontChooserEnabled(true);
        }
        canvas.repaint(10);
    }

    private void syncFontControls()
    {
        TextWriter writer = data.getTextArea();
        if (writer != null) {
            Font font = writer.getFont();
            String fontName = font.getName();
            int size = font.getSize();
            boolean bold = font.isBold();
            boolean italic = font.isItalic();
            boolean underline = WBData.isUnderlined(font);
            control.setColor(writer.getForeground());
            control.setFontNameSelectedItem(fontName);
            control.setFontSizeSelectedItem(Integer.toString(size));
            control.setFontPropertySelected(FONTBOLD, bold);
            control.setFontPropertySelected(FONTITALIC, italic);
            control.setFontPropertySelected(FONTUNDERLINE, underline);
        }
    }

    /**
     * Adds at the given child index, where -1 appends at the end, the back of the stacking order.
     * Text writers get constraints with -1 for width and height, shapes their explicit size; the
     * bounds are set explicitly either way.
     */
    private void addObject(Object co, int x, int y, int width, int height,
                           int index)
    {
        XYConstraints constraints;
        if (co instanceof TextWriter) {
            constraints = new XYConstraints(x, y, -1, -1);
            canvas.add( (Component) co, constraints, index);
        }
        else {
            constraints = new XYConstraints(x, y, width, height);
            canvas.add( (Component) co, constraints, index);
        }
        ( (Component) co).setBounds(x, y, width, height);
        constraintsByComponent.put(co, constraints);
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

    public void popupMenuCanceled(PopupMenuEvent e) {}

    /**
     * Same front-to-back hit test as hitTestSelect: a shape counts when the point is in its bounds
     * and isOnObject accepts it, a text writer when the point is in its bounds.
     */
    private void findCutCandidate(Point canvasPoint)
    {
        cutCandidate = null;
        for (int i = overlayIndex; i < componentCount; i++) {
            Component testComponent = canvas.getComponent(i);

            if (testComponent instanceof Shape) {
                if ( ( (Shape) testComponent).isInBounds(canvasPoint)) {
                    // if point is near the drawing
                    Point onComponent = new Point();
                    // isOnObject takes coordinates relative to the shape's top-left corner.
                    onComponent.x = canvasPoint.x -
                        ( (Shape) testComponent).getLocation().x;
                    onComponent.y = canvasPoint.y -
                        ( (Shape) testComponent).getLocation().y;
                    if ( ( (Shape) testComponent).isOnObject(onComponent)) {
                        cutCandidate = testComponent;
                        break;
                    }
                }
            }
            else if (testComponent instanceof TextWriter) {
                if ( ( (TextWriter) testComponent).isInBounds(canvasPoint)) {
                    cutCandidate = testComponent;
                    break;
                }
            }
        }
    }

    private void selectOnPress(Point canvasPoint)
    {
        pressedOnSelection = false;
        Component selectedComponent = data.getSelectedComponent();
        // if press hits the already selected component, remember it so the
        // following click selects again
        if (selectedComponent != null) {
            if (selectedComponent instanceof Shape) {
                if ( ( (Shape) selectedComponent).isInBounds(canvasPoint)) {
                    pressedOnSelection = true;
                    return;
                }
            }
            else {
                if ( ( (TextWriter) selectedComponent).isInBounds(canvasPoint)) {
                    pressedOnSelection = true;
                    return;
                }
            }
        }
        // Otherwise the selection changes on the press itself, so a drag can start moving the
        // newly hit component at once.
        updateSelectionMenu(hitTestSelect(canvasPoint));
    }

    /**
     * Selects the first hit in data, front to back, and returns its index; returns componentCount
     * when nothing is hit, leaving the selection to the caller.
     */
    private int hitTestSelect(Point canvasPoint)
    {
        int i;
        for (i = overlayIndex; i < componentCount; i++) {
            Component testComponent = canvas.getComponent(i);

            if (testComponent instanceof Shape) {
                if ( ( (Shape) testComponent).isInBounds(canvasPoint)) {
                    // if point is near the drawing
                    Point onComponent = new Point();
                    onComponent.x = canvasPoint.x -
                        ( (Shape) testComponent).getLocation().x;
                    onComponent.y = canvasPoint.y -
                        ( (Shape) testComponent).getLocation().y;
                    if ( ( (Shape) testComponent).isOnObject(onComponent)) {
                        data.selectShapeComponent( (Shape) testComponent);
                        break;
                    }
                }
            }
            else if (testComponent instanceof TextWriter) {
                if ( ( (TextWriter) testComponent).isInBounds(canvasPoint)) {
                    data.selectTextComponent( (TextWriter) testComponent);
                    break;

                }
            }
        }
        return i;
    }

    /**
     * Repeats the hit test at the release point; the cut happens only when it finds the same
     * component the press found, so pressing on one object and releasing on another cuts nothing.
     * When both find nothing, cutComponent receives null and does nothing.
     */
    private void completeCut(Point canvasPoint)
    {
        Component pointComponent = null;
        for (int i = overlayIndex; i < componentCount; i++) {
            Component testComponent = canvas.getComponent(i);
            if (testComponent instanceof Shape) {
                if ( ( (Shape) testComponent).isInBounds(canvasPoint)) {
                    // if point is near the drawing
                    Point onComponent = new Point();
                    onComponent.x = canvasPoint.x -
                        ( (Shape) testComponent).getLocation().x;
                    onComponent.y = canvasPoint.y -
                        ( (Shape) testComponent).getLocation().y;
                    if ( ( (Shape) testComponent).isOnObject(onComponent)) {
                        pointComponent = testComponent;
                        break;
                    }
                }
            }
            else if (testComponent instanceof TextWriter) {
                if ( ( (TextWriter) testComponent).isInBounds(canvasPoint)) {
                    pointComponent = testComponent;
                    break;
                }
            }
        }
        if (cutCandidate == pointComponent) {
            cutComponent(pointComponent);
        }
        cutCandidate = null;

    }

    /**
     * data.cut receives the component before it is removed, and undeleteObject later takes an
     * object back from data; peers are only told to remove it.
     */
    private void cutComponent(Component co)
    {
        if (co != null) {
            data.cut(co);
            String componentID = (String) idByComponent.get(co);
            removeById(componentID);
            messageProperties.clear();
            messageProperties.put(MESSAGE_TYPE, TOOL_CUT);
            messageProperties.put(COMPONENTID, componentID);
            broadcastMessage();
            canvas.setPopupMenuItemEnabled(TOOL_CUT, false);
        }
    }

    /**
     * Removes a component from the canvas and from every map; callers pass a known id, either
     * checked or taken from idByComponent.
     */
    private void removeById(String componentID) {
        Component co = (Component) componentById.get(componentID);
        canvas.remove(co);
        constraintsByComponent.remove(co);
        onComponentRemoved();
        if (data.getSelectedComponent() != null &&
            data.getSelectedComponent() == co) {
            data.clearSelectedComponent();
        }
        if (co instanceof TextWriter) {
            textWriters.removeElement(co);
        }
        idByComponent.remove(co);
        componentById.remove(componentID);
        canvas.repaint(10);

    }

    private void copySelection()
    {
        data.copy();
    }

    /**
     * Restores the object data returns as deleted, at its old bounds and in front, under a new id;
     * its full state is broadcast so peers build it as a new component.
     */
    private void undeleteObject()
    {
        Object pasteObject = data.getDeletedObject();
        if (pasteObject != null) {
            onComponentAdded();
            idCounter++;
            String componentID = userId + "_" + idCounter;
            idByComponent.put(pasteObject, componentID);
            componentById.put(componentID, pasteObject);

            Rectangle bounds = ( (Component) pasteObject).getBounds();
            addObject(pasteObject, bounds.x, bounds.y, bounds.width,
                      bounds.height, overlayIndex);

            canvas.repaint(10);

            if (pasteObject instanceof TextWriter) {
                textWriters.addElement(pasteObject);
            }

            broadcastComponentState(componentID);
        }
    }

    // broadcast current state of component
    private void broadcastComponentState(String componentID)
    {
        // Builds the same properties as a new drawing or a TEXTCHANGED message, plus destination_x
        // and destination_y so receivers place it exactly where it is here.
        messageProperties.clear();
        Point location;
        Component co = (Component) componentById.get(componentID);
        if (co != null) {
            messageProperties.put(COMPONENTID, componentID);
            location = co.getLocation();
            messageProperties.put("destination_x", Integer.toString(location.x));
            messageProperties.put("destination_y", Integer.toString(location.y));
            if (co instanceof TextWriter) {
                putTextProperties( (TextWriter) co);
            }
            else {
                messageProperties.put(COLORSELECTED,
                                      Integer.toString( ( (Shape) co).getColor().
                    getRGB()));
                messageProperties.put(LINEWIDTHSELECTED,
                                      Integer.toString( ( (Shape) co).getLineWidth()));
                if (co instanceof Pen) {
                    Vector lines = ( (Pen) co).getLines(); // lines point
                                                           // coordinate
                                                           // relative to pen
                                                           // component
                    messageProperties.put("linecounts",
                                          Integer.toString(lines.size()));
                    for (int i = 0; i < lines.size(); i++) {
                        LineCoordinate lineCoordinate = (LineCoordinate) (lines.
                            elementAt(i));
                        messageProperties.put("line" + i + "_fx",
                                              Integer.toString(lineCoordinate.
                            m_x1));
                        messageProperties.put("line" + i + "_fy",
                                              Integer.toString(lineCoordinate.
                            m_y1));
                        messageProperties.put("line" + i + "_sx",
                                              Integer.toString(lineCoordinate.
                            m_x2));
                        messageProperties.put("line" + i + "_sy",
                                              Integer.toString(lineCoordinate.
                            m_y2));
                    }
                    messageProperties.put(MESSAGE_TYPE, TOOL_PEN);

                }
                else {
                    Point fp = ( (Shape) co).getFirstPoint();
                    Point sp = ( (Shape) co).getSecondPoint();
                    messageProperties.put("first_x",
                                          Integer.toString(fp.x));
                    messageProperties.put("first_y",
                                          Integer.toString(fp.y));
                    messageProperties.put("second_x",
                                          Integer.toString(sp.x));
                    messageProperties.put("second_y",
                                          Integer.toString(sp.y));
                    // These checks run in order and each match overwrites MESSAGE_TYPE, so the
                    // last matching class decides the type sent.
                    if (co instanceof Line) {
                        messageProperties.put(MESSAGE_TYPE, TOOL_LINE);
                    }
                    if (co instanceof Rect) {
                        messageProperties.put(MESSAGE_TYPE, TOOL_RECT);
                    }
                    if (co instanceof Oval) {
                        messageProperties.put(MESSAGE_TYPE, TOOL_OVAL);
                    }
                    if (co instanceof FilledRect) {
                        messageProperties.put(MESSAGE_TYPE, TOOL_FILLEDRECT);
                    }
                    if (co instanceof FilledOval) {
                        messageProperties.put(MESSAGE_TYPE, TOOL_FILLEDOVAL);
                    }
                }

            }
            broadcastMessage();
        }
    }

    /**
     * Pastes a clone of data's copied object 5 pixels right and down of the source, wrapping
     * modulo the canvas size, or the preferred size while the canvas size is still 0. Example: x
     * 298 on a 300-wide canvas gives 303 % 300 = 3. The source's bounds are moved as well, so
     * repeated pastes step a further 5 pixels each time.
     */
    private void pasteObject()
    {
        Object pasteObject = data.getPasteObject();
        Rectangle bounds = null;
        Object pasteObj = null;
        if (pasteObject != null) {

            if (pasteObject instanceof Shape) {
                pasteObj = ( (Shape) pasteObject).clone();
                if (pasteObj != null) {
                    bounds = ( (Shape) pasteObject).getBounds();
                    if ( canvas.getWidth() != 0) {
                        bounds.x = (bounds.x + 5) % canvas.getWidth();
                    }
                    else {
                        bounds.x = (bounds.x + 5) % canvas.
                            getPreferredSize().width;
                    }
                    if ( canvas.getHeight() != 0) {
                        bounds.y = (bounds.y + 5) % canvas.getHeight();
                    }
                    else {
                        bounds.y = (bounds.y + 5) % canvas.
                            getPreferredSize().height;
                    }
                    ( (Shape) pasteObject).setBounds(bounds);
                    ( (Shape) pasteObj).setStatus(false);

                }
            }
            else {
                // Text clones get the mouse and key listeners and join textWriters, as
                // registerTextWriter gives new writers.
                pasteObj = ( (TextWriter) pasteObject).clone();
                if (pasteObj != null) {
                    bounds = ( (TextWriter) pasteObject).getBounds();
                    if ( canvas.getWidth() != 0) {
                        bounds.x = (bounds.x + 5) % canvas.
                            getWidth();
                    }
                    else {
                        bounds.x = (bounds.x + 5) % canvas.
                            getPreferredSize().width;
                    }
                    if ( canvas.getHeight() != 0) {
                        bounds.y = (bounds.y + 5) % canvas.
                            getHeight();
                    }
                    else {
                        bounds.y = (bounds.y + 5) % canvas.
                            getPreferredSize().height;
                    }
                    ( (TextWriter) pasteObject).setBounds(bounds);
                    ( (TextWriter) pasteObj).setStatus(false);
                    ( (TextWriter) pasteObj).addMouseListener(this);
                    ( (TextWriter) pasteObj).addMouseMotionListener(this);
                    ( (TextWriter) pasteObj).addKeyListener(new MyKeyListener(
                        (TextWriter) pasteObj));
                    ( (TextWriter) pasteObj).setOpaque(false);
                    textWriters.addElement(pasteObj);
                }

            }

            // The clone is added in front, counted, given a new id and its state broadcast.
            if (pasteObj != null) {
                addObject(pasteObj, bounds.x, bounds.y, bounds.width,
                          bounds.height, overlayIndex);
                onComponentAdded();
                idCounter++;
                String componentID = userId + "_" + idCounter;
                idByComponent.put(pasteObj, componentID);
                componentById.put(componentID, pasteObj);
                canvas.repaint(10);
                broadcastComponentState(componentID);
            }

        }
    }

    /**
     * After moving to the front only move-to-back applies, and the reverse; the local restack runs
     * before the message is sent.
     */
    private void changeOrder(String order)
    {
        Component selectedComponent = data.getSelectedComponent();
        if (selectedComponent != null) {
            String componentID = (String) idByComponent.get(
                selectedComponent);
            messageProperties.clear();
            messageProperties.put(MESSAGE_TYPE, order);
            messageProperties.put(COMPONENTID, componentID);
            if (order.equals(TOOL_MOVETOFRONT)) {
                canvas.setPopupMenuItemEnabled(TOOL_MOVETOFRONT, false);
                canvas.setPopupMenuItemEnabled(TOOL_MOVETOBACK, true);
            }
            else {
                canvas.setPopupMenuItemEnabled(TOOL_MOVETOFRONT, true);
                canvas.setPopupMenuItemEnabled(TOOL_MOVETOBACK, false);
            }
            reorder(order, selectedComponent);
            broadcastMessage();
        }
    }

    /**
     * Restacks by removing and re-adding: at overlayIndex it becomes the frontmost drawing, with
     * -1 it is appended as the backmost. componentCount is unchanged, since one child leaves and
     * the same one returns.
     */
    private void reorder(String order, Component component)
    {
        Rectangle rect = component.getBounds();
        canvas.remove(component);
        constraintsByComponent.remove(component);
        if (order.equals(TOOL_MOVETOFRONT)) {
            addObject(component, rect.x, rect.y, rect.width, rect.height,
                      overlayIndex);
        }
        else {
            addObject(component, rect.x, rect.y, rect.width, rect.height, -1);
        }
        canvas.repaint(10);
    }

    /**
     * Under the text tool the value also becomes the default for new text. If a text area is
     * current, its font is changed and the change broadcast, then focus returns to it when editing
     * with the text tool.
     */
    private void applyFontChange(String name, String value)
    {
        if (data.getCurrentTool().equals(TOOL_TEXT)) {
            if (name.equals(FONTNAME)) {
                data.setFontType(value);
            }
            if (name.equals(FONTSIZE)) {
                data.setFontSize(Integer.parseInt(value));
            }
            if (name.equals(FONTBOLD)) {
                data.setBold(Integer.parseInt(value) > 0);
            }
            if (name.equals(FONTITALIC)) {
                data.setItalic(Integer.parseInt(value) > 0);
            }
            if (name.equals(FONTUNDERLINE)) {
                data.setUnderline(Integer.parseInt(value) > 0);
            }
        }

        TextWriter writer = data.getTextArea();
        if (writer != null) {
            writer.getCaretPosition();
            setFontOf(name, writer, value);
            writer.repaint(10);

            String componentID = (String) idByComponent.get(writer);

            messageProperties.clear();
            messageProperties.put(MESSAGE_TYPE, name);
            messageProperties.put(COMPONENTID, componentID);
            messageProperties.put(MESSAGE_PARAMETER, value);
            broadcastMessage();
            if (writer.getStatus() &&
                data.getCurrentTool().equals(TOOL_TEXT)) {
                writer.requestFocus();
            }
        }
    }

    /**
     * Rebuilds the writer's font with one property replaced; size and flags arrive as decimal
     * strings, flags as 1 or 0.
     */
    private void setFontOf(String property, TextWriter writer, String value)
    {
        Font font = writer.getFont();
        String fontName = font.getName();
        int size = font.getSize();
        boolean bold = font.isBold();
        boolean italic = font.isItalic();
        boolean underline = WBData.isUnderlined(font);
        if (property.equals(FONTNAME)) {
            fontName = value;
        }
        if (property.equals(FONTSIZE)) {
            size = Integer.parseInt(value);
        }
        if (property.equals(FONTBOLD)) {
            bold = Integer.parseInt(value) > 0;
        }
        if (property.equals(FONTITALIC)) {
            italic = Integer.parseInt(value) > 0;
        }
        if (property.equals(FONTUNDERLINE)) {
            underline = Integer.parseInt(value) > 0;
        }
        Font newFont = WBData.underlined(new Font(fontName,
                                (bold ? Font.BOLD : 0) +
                                (italic ? Font.ITALIC : 0), size), underline);
        writer.setFont(newFont);
    }

    /**
     * Only opens the confirmation dialog; clearing happens in MyClearAllListener.
     */
    public void clearAction()
    {
        if (clearDialog == null) {
            clearDialog = new ZenvotroMessageDialog(control,
                                                  "Are you sure you want to clear all?",
                                                  "Warning",
                                                  2,
                                                  2,
                                                  null);
            clearDialog.addZenvotroDialogListener(new MyClearAllListener());
        }
        clearDialog.setVisible(true);
        TextWriter current = data.getTextArea();
        if (current != null && current.getStatus() &&
            data.getCurrentTool().equals(TOOL_TEXT)) {
            current.requestFocus();
        }
    }

    /**
     * Clears only when the dialog reports option 3 and the board is editable, then sends
     * TOOL_CLEAR so peers clear too.
     */
    class MyClearAllListener implements ZenvotroDialogListener {

        public void dialogActionPerformed(ZenvotroDialogEvent ev) {
            if (ev.getSelectedOption() == 3 &&
            whiteboardEnabled) {
                clearCanvas();
                control.setSelectAndCutEnabled(false);
                if (data.getCurrentTool().equals(TOOL_SELECT) ||
                        data.getCurrentTool().equals(TOOL_SELECTANDCUT)) {
                    data.setCurrentTool("none");
                }
                updateCursor();
                messageProperties.clear();
                messageProperties.put(MESSAGE_TYPE, TOOL_CLEAR);
                broadcastMessage();
            }
        }
    }

    /**
     * removeAll also takes off the overlay, so it is put back if it was shown and the count reset
     * to match an empty board; idCounter restarts at 0.
     */
    private void clearCanvas()
    {
        canvas.removeAll();
        constraintsByComponent.clear();
        componentById.clear();
        idByComponent.clear();
        textWriters.removeAllElements();
        idCounter = 0;
        // put the overlay panel back if it was shown
        if (overlayIndex == 1) {
            canvas.add(overlayPanel,
                                      new XYConstraints(0, 0,
                canvas.getWidth(),
                canvas.getHeight()), 0);
            overlayPanel.setBounds(0, 0,
                                   canvas.getWidth(),
                                   canvas.getHeight());
            componentCount = 1;
        }
        else {
            componentCount = 0;
        }

        data.clearSelectedComponent();
        data.setTextArea(null);
        canvas.repaint(10);
    }

    /**
     * The cursor follows the tool on both canvas and overlay, since either may be under the mouse;
     * null, none and other tools get the default. Nothing changes without the capability.
     */
    private void updateCursor() {

        if (whiteboardEnabled) {
            String tool = data.getCurrentTool();
            if (tool == null) {
                canvas.setCursor(Cursor.getDefaultCursor());
                overlayPanel.setCursor(Cursor.getDefaultCursor());
                return;
            }
            if (tool.equals(TOOL_SELECTANDCUT)) {
                canvas.setCursor(new Cursor(Cursor.HAND_CURSOR));
                overlayPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }
            else if (tool.equals(TOOL_PEN) || tool.equals(TOOL_LINE) ||
                     tool.equals(TOOL_RECT) || tool.equals(TOOL_OVAL) ||
                     tool.equals(TOOL_FILLEDOVAL) ||
                     tool.equals(TOOL_FILLEDRECT)) {
                canvas.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
                overlayPanel.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
            }
            else if (tool.equals(TOOL_TEXT)) {
                canvas.setCursor(new Cursor(Cursor.TEXT_CURSOR));
                overlayPanel.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            }
            else {
                canvas.setCursor(Cursor.getDefaultCursor());
                overlayPanel.setCursor(Cursor.getDefaultCursor());
            }
        }

    }


    /**
     * Prefix of both stream names and the sharedlet id passed to the capability check.
     */
    public String getSharedletMIME()
    {
        return "application/x-sharedlet-whiteboard";
    }

    public void modeChanged(short param) {}

    public void roleChanged(String role) {}

    public void remoteCapabilityChanged(String remoteCapability,
                                        boolean isCapable,
                                        UserID userID) {}

    /**
     * Gaining the whiteboard capability restores editing, with the overlay shown except under the
     * text tool. Losing it commits anything under way, shows the overlay, drops the selection and
     * text area, and switches off the advanced panel.
     */
    public void capabilityChanged(String capability, boolean isCapable)
    {
        if (capability.equals("whiteboard")) {
            whiteboardEnabled = isCapable;
            control.setControlEnabled(isCapable);
            setTextEditable(isCapable);
            if (isCapable) {
                if (componentCount == overlayIndex) {
                    control.setSelectAndCutEnabled(false);
                }
                if (data.getCurrentTool().equals(TOOL_TEXT)) {
                    hideOverlay();
                }
                else {
                    showOverlay();
                }
            }
            else {
                commitDrawing();
                showOverlay();
                data.clearSelectedComponent();
                data.setTextArea(null);
                control.switchOffAdvancedPanel();
                canvas.repaint(10);
            }
        }
    }

    /**
     * Closes the clear dialog and commits any drawing or move under way before the selection is
     * dropped and text made read-only.
     */
    public void deactivate() {
        if (clearDialog != null) {
            clearDialog.setVisible(false);
            clearDialog.dispose();
            clearDialog = null;
        }
        commitDrawing();
        data.clearSelectedComponent();
        data.setTextArea(null);
        setTextEditable(false);
    }
}
