/*
 * Drives the whiteboard end to end through its Swing views. setUp opens a host and a participant
 * in one Launcher meeting and takes each user's control and canvas from their window's content
 * pane. Each test fires mouse, key and action events at one user's views, then polls the other
 * user's canvas until the expected drawings arrive or about five seconds pass. The static helpers
 * walk component trees to find buttons, combo boxes and dialogs, and build synthetic events.
 * tearDown disposes every window so the next test finds no popups or dialogs from this one.
 */
package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.concepts.UserID;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.Launcher;
import com.zenvotro.util.ui.ImageButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The whiteboard jobs: a host and a participant in one meeting of the stand-in host, each in a
 * window of their own.
 */
public class WhiteboardJobsTest {
    /**
     * MIME type the capabilities are checked and granted under; the session logic's private stream
     * in the rules test uses the same prefix.
     */
    static final String MIME = "application/x-sharedlet-whiteboard";
    private Launcher meeting;
    private WBControl aliceControl, bobControl;
    private WBCanvas aliceCanvas, bobCanvas;
    /**
     * Looked up after the host opens and before the participant does; used to check and change who
     * may moderate the "Whiteboard" view.
     */
    private CapabilitiesManager aliceCapabilities;

    @Before
    public void setUp() throws Exception {
        meeting = new Launcher(new String[] {"com.zenvotro.whiteboardsharedlet.WhiteboardSharedlet"});
        // Each opened content pane holds the control at index 0 and the canvas at index 1; the
        // casts below fail with ClassCastException if that order changes.
        Container views = meeting.open("alice", "host").getContentPane();
        aliceCapabilities = (CapabilitiesManager) ContextManager.getInitialContext()
            .lookup("services/CapabilitiesManager");
        aliceControl = (WBControl) views.getComponent(0);
        aliceCanvas = (WBCanvas) views.getComponent(1);
        views = meeting.open("bob", "participant").getContentPane();
        bobControl = (WBControl) views.getComponent(0);
        bobCanvas = (WBCanvas) views.getComponent(1);
    }

    @After
    public void tearDown() throws Exception {
        // invokeAndWait disposes the windows on the event dispatch thread and blocks until that is
        // done, so the next setUp starts without leftover windows.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    windows[i].dispose();
                }
            }
        });
    }

    // ------------------------------------------------------------ helpers
    /** Every component of the type under c, in tree order. */
    static Vector all(Container c, Class type) {
        // Depth-first walk in which a match is added before its own children, so results follow
        // tree order; every Swing component is a Container, so the walk reaches inside buttons and
        // combo boxes too.
        Vector found = new Vector();
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (type.isInstance(child)) {
                found.addElement(child);
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /** The button with the action command, in the window trees (popups included). */
    static AbstractButton button(String command) {
        // Searches every window rather than one view, because popup menus opened from the control
        // live in windows of their own.
        Window[] windows = Window.getWindows();
        for (int w = 0; w < windows.length; w++) {
            Vector buttons = all(windows[w], AbstractButton.class);
            for (int i = 0; i < buttons.size(); i++) {
                AbstractButton b = (AbstractButton) buttons.elementAt(i);
                // The isShowing check passes over buttons in hidden popups and in windows that
                // Window.getWindows still lists, so the same command in an old window is not
                // picked.
                if (command.equals(b.getActionCommand()) && b.isShowing()) {
                    return b;
                }
            }
        }
        // Callers dereference the result at once, so a missing button surfaces as a
        // NullPointerException.
        return null;
    }

    /**
     * Unlike the window search, looks only under one container and returns the first match in tree
     * order whether or not it is showing.
     */
    static AbstractButton button(Container c, String command) {
        Vector buttons = all(c, AbstractButton.class);
        for (int i = 0; i < buttons.size(); i++) {
            if (command.equals(((AbstractButton) buttons.elementAt(i)).getActionCommand())) {
                return (AbstractButton) buttons.elementAt(i);
            }
        }
        return null;
    }

    /** Clicks the arrow that expands and collapses the advanced rows. */
    static void arrow(WBControl control) {
        // Relies on the expand arrow being the last ImageButton in the control's tree; each call
        // toggles the rows, as the 150 and 40 pixel heights in the last test show.
        mouse((Component) all(control, ImageButton.class).lastElement(), MouseEvent.MOUSE_CLICKED, 5, 5,
              InputEvent.BUTTON1_MASK);
    }

    /** The message pane of the dialog that is showing. */
    static JOptionPane dialog() {
        // Returns the first showing window's first JOptionPane; calling setValue on it answers the
        // dialog as a user's choice would.
        Window[] windows = Window.getWindows();
        for (int w = 0; w < windows.length; w++) {
            if (windows[w].isShowing() && all(windows[w], JOptionPane.class).size() > 0) {
                return (JOptionPane) all(windows[w], JOptionPane.class).elementAt(0);
            }
        }
        return null;
    }

    /** Presses and releases Ctrl and the key. */
    static void ctrl(Component c, int key) {
        // The key carries no character, only its code with the Ctrl mask, so only key-code
        // handling on the canvas reacts.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_MASK, key, KeyEvent.CHAR_UNDEFINED));
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, InputEvent.CTRL_MASK, key, KeyEvent.CHAR_UNDEFINED));
    }

    static void mouse(Component c, int id, int x, int y, int modifiers) {
        // The popup-trigger flag is set only when the modifiers are exactly BUTTON3_MASK, so
        // right-button presses open the canvas popup and left ones never do.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1,
                                       modifiers == InputEvent.BUTTON3_MASK, 0));
    }

    /** Presses at the first point, drags through the others and releases at the last. */
    static void drag(Component canvas, int[] xy) {
        // xy is a flat list of x,y pairs: {10,10,20,15,30,25,40,40} presses at (10,10), drags to
        // (20,15), (30,25) and (40,40), and releases at (40,40); a single pair presses and
        // releases at one point with no drag.
        mouse(canvas, MouseEvent.MOUSE_PRESSED, xy[0], xy[1], InputEvent.BUTTON1_MASK);
        for (int i = 2; i < xy.length; i += 2) {
            mouse(canvas, MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1], InputEvent.BUTTON1_MASK);
        }
        mouse(canvas, MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1], InputEvent.BUTTON1_MASK);
    }

    /**
     * Only direct children of the canvas count, unlike all(); child index is AWT paint order, so
     * index 0 is the topmost drawing.
     */
    static Vector drawings(Container canvas, Class type) {
        Vector found = new Vector();
        for (int i = 0; i < canvas.getComponentCount(); i++) {
            if (type.isInstance(canvas.getComponent(i))) {
                found.addElement(canvas.getComponent(i));
            }
        }
        return found;
    }

    /** Waits up to five seconds for the canvas to hold count drawings of the type. */
    static Vector waitFor(Container canvas, Class type, int count) throws InterruptedException {
        // At most 100 checks 50 ms apart, about five seconds; after a timeout whatever is present
        // is returned, so the caller's assertion reports the real count.
        for (int i = 0; i < 100 && !placed(drawings(canvas, type), count); i++) {
            Thread.sleep(50);
        }
        return drawings(canvas, type);
    }

    /** There are count drawings, each with its bounds set. */
    static boolean placed(Vector drawings, int count) {
        for (int i = 0; i < drawings.size(); i++) {
            // A drawing with empty bounds has been added but not yet placed, so comparing its
            // geometry would be premature.
            if (((Component) drawings.elementAt(i)).getBounds().isEmpty()) {
                return false;
            }
        }
        // The count must match exactly, so a surplus keeps waiting too, and a count of zero
        // succeeds as soon as the canvas is empty.
        return drawings.size() == count;
    }

    static void pause() throws InterruptedException {
        // A fixed wait is used where a test checks that nothing arrives, since absence cannot be
        // polled for.
        Thread.sleep(300);
    }

    // ------------------------------------------------------------ jobs
    @Test
    public void rolesOfTheInfoDecideWhoDraws() throws Exception {
        WhiteboardSharedletInfo info = new WhiteboardSharedletInfo();
        // The info lists the control view first and the canvas second, and the host may moderate
        // the "Whiteboard" view, so only alice's pen button is enabled.
        assertEquals("Whiteboard", ((WBControlInfo) info.getViewInfos().elementAt(0)).getID());
        assertEquals("Whiteboard Canvas", ((WBCanvasInfo) info.getViewInfos().elementAt(1)).getID());
        assertTrue(aliceCapabilities.isLocalModeratable(MIME, "Whiteboard"));
        assertTrue(button(aliceControl, "pen").isEnabled());
        assertFalse(button(bobControl, "pen").isEnabled());
    }

    @Test
    public void eachShapeDrawnReachesTheOtherUser() throws Exception {
        String[] tools = {"line", "rect", "oval", "frect", "foval"};
        Class[] types = {Line.class, Rect.class, Oval.class, FilledRect.class, FilledOval.class};
        for (int i = 0; i < tools.length; i++) {
            // Each tool is chosen by firing its action command on the control, then dragged 50
            // pixels further right: for i = 2 the oval goes from (120,20) through (140,30) to
            // (160,60).
            aliceControl.fireActionEvent(new java.awt.event.ActionEvent(aliceControl, 0, tools[i]));
            drag(aliceCanvas, new int[] {20 + 50 * i, 20, 40 + 50 * i, 30, 60 + 50 * i, 60});
            Vector got = waitFor(bobCanvas, types[i], 1);
            assertEquals(tools[i], 1, got.size());
            // The same drawing must land at identical bounds on both canvases.
            assertEquals(((Component) drawings(aliceCanvas, types[i]).elementAt(0)).getBounds(),
                         ((Component) got.elementAt(0)).getBounds());
        }
    }

    @Test
    public void penStrokesReachTheOtherUserWhole() throws Exception {
        button(aliceControl, "pen").doClick();
        // Four points make three segments in this first stroke at the default width.
        drag(aliceCanvas, new int[] {10, 10, 20, 15, 30, 25, 40, 40});
        arrow(aliceControl);
        button(aliceControl, WBControl.LINEWIDTHPOPUP).doClick();
        ((AbstractButton) all((Container) button("linewidth").getParent(), AbstractButton.class).elementAt(3)).doClick();
        drag(aliceCanvas, new int[] {100, 100, 140, 120});
        Vector strokes = waitFor(bobCanvas, Pen.class, 2);
        assertEquals(2, strokes.size());
        // Newer drawings take index 0, so index 1 is the first, three-segment stroke and index 0
        // the width 9 one.
        Pen pen = (Pen) strokes.elementAt(1);
        assertEquals(3, pen.getLines().size());
        assertEquals(Color.black, pen.getColor());
        assertEquals(((Component) drawings(aliceCanvas, Pen.class).elementAt(1)).getBounds(), pen.getBounds());
        assertEquals(9, ((Pen) strokes.elementAt(0)).getLineWidth());
        // the width 9 brush reaches 4 pixels past the last point
        final BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bobCanvas.paint(image.getGraphics());
            }
        });
        // The image is TYPE_INT_RGB, whose getRGB also returns a full alpha byte, hence the mask;
        // (144,124) is 4 pixels past the end point (140,120) and black, while (146,126) is 6 past
        // and white.
        assertEquals(0, image.getRGB(144, 124) & 0xffffff);
        assertEquals(0xffffff, image.getRGB(146, 126) & 0xffffff);
    }

    @Test
    public void typedTextWithItsFontReachesTheOtherUser() throws Exception {
        button(aliceControl, "text").doClick();
        // A left press with the text tool places a TextWriter on alice's canvas at that point.
        mouse(aliceCanvas, MouseEvent.MOUSE_PRESSED, 100, 100, InputEvent.BUTTON1_MASK);
        TextWriter writer = (TextWriter) waitFor(aliceCanvas, TextWriter.class, 1).elementAt(0);
        writer.setText("hello");
        // setText changes the area without a key event; the key release after it imitates the end
        // of typing.
        writer.dispatchEvent(new KeyEvent(writer, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_O, 'o'));
        TextWriter got = (TextWriter) waitFor(bobCanvas, TextWriter.class, 1).elementAt(0);
        // The text area can reach bob before its content, so the text is polled on its own.
        for (int i = 0; i < 100 && !"hello".equals(got.getText()); i++) {
            Thread.sleep(50);
        }
        assertEquals("hello", got.getText());

        arrow(aliceControl);
        // The second combo box in the control's tree is the one whose "24" entry the assertions
        // read as the font size.
        JComboBox size = (JComboBox) all(aliceControl, JComboBox.class).elementAt(1);
        size.setPopupVisible(true);
        size.setSelectedItem("24");
        size.setPopupVisible(false);
        button(aliceControl, "bold").doClick();
        for (int i = 0; i < 100 && !got.getFont().isBold(); i++) {
            Thread.sleep(50);
        }
        assertEquals(24, got.getFont().getSize());
        assertTrue(got.getFont().isBold());

        // underline reaches bob on this text, and the next text starts underlined
        aliceControl.setFontPropertySelected(WBLogic.FONTUNDERLINE, true);
        aliceControl.fireActionEvent(new ActionEvent(aliceControl, 0, WBLogic.FONTUNDERLINE));
        for (int i = 0; i < 100 && !underlined(got); i++) {
            Thread.sleep(50);
        }
        assertTrue(underlined(got));
        mouse(aliceCanvas, MouseEvent.MOUSE_PRESSED, 300, 300, InputEvent.BUTTON1_MASK);
        // The second text, pressed at (300,300), is the newest and so sits at index 0 on both
        // canvases.
        writer = (TextWriter) waitFor(aliceCanvas, TextWriter.class, 2).elementAt(0);
        writer.setText("next");
        writer.dispatchEvent(new KeyEvent(writer, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_T, 't'));
        TextWriter next = (TextWriter) waitFor(bobCanvas, TextWriter.class, 2).elementAt(0);
        // A different area that is both underlined and bold shows the font settings carry over to
        // the next text.
        assertTrue(next != got && underlined(next) && next.getFont().isBold());
    }

    static boolean underlined(TextWriter text) {
        // Underline lives in the font's attribute map; when it is absent the lookup gives null and
        // the check is false.
        return TextAttribute.UNDERLINE_ON.equals(text.getFont().getAttributes().get(TextAttribute.UNDERLINE));
    }

    @Test
    public void selectedDrawingMovesAndTakesColourAndWidthForAll() throws Exception {
        button(aliceControl, "line").doClick();
        drag(aliceCanvas, new int[] {50, 50, 100, 100});
        Shape line = (Shape) waitFor(bobCanvas, Line.class, 1).elementAt(0);
        arrow(aliceControl);
        button(aliceControl, "select").doClick();
        // Pressing on the line at (75,75) and releasing at (105,95) moves it by (30,20), so its
        // corner goes from (50,50) to (80,70).
        drag(aliceCanvas, new int[] {75, 75, 95, 85, 105, 95});
        for (int i = 0; i < 100 && line.getX() == 50; i++) {
            Thread.sleep(50);
        }
        assertEquals(80, line.getX());
        assertEquals(70, line.getY());

        // Pressing the control's second JLabel picks the colour that the selected line must show
        // as red on bob's side.
        mouse((Component) all(aliceControl, JLabel.class).elementAt(1), MouseEvent.MOUSE_PRESSED, 2, 2,
              InputEvent.BUTTON1_MASK);
        button(aliceControl, WBControl.LINEWIDTHPOPUP).doClick();
        ((AbstractButton) all((Container) button("linewidth").getParent(), AbstractButton.class).elementAt(2)).doClick();
        for (int i = 0; i < 100 && line.getLineWidth() != 5; i++) {
            Thread.sleep(50);
        }
        assertEquals(Color.red, line.getColor());
        assertEquals(5, line.getLineWidth());
    }

    @Test
    public void popupAndCtrlKeysCutPasteUncutAndReorderForAll() throws Exception {
        arrow(aliceControl);
        button(aliceControl, "rect").doClick();
        drag(aliceCanvas, new int[] {10, 10, 60, 60});
        button(aliceControl, "line").doClick();
        drag(aliceCanvas, new int[] {100, 100, 150, 150});
        waitFor(bobCanvas, Shape.class, 2);
        button(aliceControl, "select").doClick();
        // A click at (10,30) lies on the rectangle's left edge and selects it; the line, drawn
        // later, is still on top at index 0.
        mouse(aliceCanvas, MouseEvent.MOUSE_PRESSED, 10, 30, InputEvent.BUTTON1_MASK);
        mouse(aliceCanvas, MouseEvent.MOUSE_RELEASED, 10, 30, InputEvent.BUTTON1_MASK);
        assertTrue(drawings(bobCanvas, Shape.class).elementAt(0) instanceof Line);
        // Ctrl+F brings the selected rectangle to the front, index 0, on bob's canvas as well.
        ctrl(aliceCanvas, KeyEvent.VK_F);
        pause();
        assertTrue(drawings(bobCanvas, Shape.class).elementAt(0) instanceof Rect);

        // Right presses at (200,200), on no drawing, open the canvas popup; copy and paste add a
        // third drawing, cut takes one away, and Ctrl+Z restores it.
        mouse(aliceCanvas, MouseEvent.MOUSE_PRESSED, 200, 200, InputEvent.BUTTON3_MASK);
        button("copy").doClick();
        mouse(aliceCanvas, MouseEvent.MOUSE_PRESSED, 200, 200, InputEvent.BUTTON3_MASK);
        button("paste").doClick();
        assertEquals(3, waitFor(bobCanvas, Shape.class, 3).size());
        mouse(aliceCanvas, MouseEvent.MOUSE_PRESSED, 200, 200, InputEvent.BUTTON3_MASK);
        button("cut").doClick();
        assertEquals(2, waitFor(bobCanvas, Shape.class, 2).size());
        ctrl(aliceCanvas, KeyEvent.VK_Z);
        assertEquals(3, waitFor(bobCanvas, Shape.class, 3).size());
    }

    @Test
    public void selectAndCutRemovesTheDrawingForAll() throws Exception {
        button(aliceControl, "line").doClick();
        drag(aliceCanvas, new int[] {50, 50, 100, 50});
        waitFor(bobCanvas, Line.class, 1);
        button(aliceControl, "selectcut").doClick();
        // A press and release at (300,300) hits nothing, so the line stays on both boards.
        drag(aliceCanvas, new int[] {300, 300});
        pause();
        assertEquals(1, drawings(bobCanvas, Line.class).size());
        // (70,51) is one pixel below the horizontal line at y = 50 and still counts as a hit, so
        // the line is cut everywhere.
        drag(aliceCanvas, new int[] {70, 51});
        assertEquals(0, waitFor(bobCanvas, Line.class, 0).size());
        assertEquals(0, drawings(aliceCanvas, Line.class).size());
    }

    @Test
    public void clearAllAfterTheWarningEmptiesEveryBoard() throws Exception {
        button(aliceControl, "pen").doClick();
        drag(aliceCanvas, new int[] {10, 10, 30, 30});
        waitFor(bobCanvas, Pen.class, 1);
        button(aliceControl, "clear").doClick();
        // Answering the warning with NO keeps the stroke; only YES clears both boards.
        dialog().setValue(new Integer(JOptionPane.NO_OPTION));
        pause();
        assertEquals(1, drawings(bobCanvas, Pen.class).size());
        button(aliceControl, "clear").doClick();
        dialog().setValue(new Integer(JOptionPane.YES_OPTION));
        assertEquals(0, waitFor(bobCanvas, Pen.class, 0).size());
        assertEquals(0, drawings(aliceCanvas, Pen.class).size());
    }

    @Test
    public void lateJoinerGetsEverythingSinceTheLastClear() throws Exception {
        arrow(aliceControl);
        button(aliceControl, "oval").doClick();
        drag(aliceCanvas, new int[] {10, 10, 80, 40});
        button(aliceControl, "text").doClick();
        mouse(aliceCanvas, MouseEvent.MOUSE_PRESSED, 200, 200, InputEvent.BUTTON1_MASK);
        TextWriter writer = (TextWriter) waitFor(aliceCanvas, TextWriter.class, 1).elementAt(0);
        writer.setText("agenda");
        writer.dispatchEvent(new KeyEvent(writer, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
        waitFor(bobCanvas, TextWriter.class, 1);
        // Element 1 of what join returns is carol's canvas; it is checked without polling, so the
        // replayed drawings must already be on it when join returns.
        Container late = (Container) ((Vector) meeting.join("carol", "participant")).elementAt(1);
        assertEquals(1, drawings(late, Oval.class).size());
        assertEquals("agenda", ((TextWriter) drawings(late, TextWriter.class).elementAt(0)).getText());
    }

    @Test
    public void grantingWhiteboardEnablesTheParticipantAtOnce() throws Exception {
        // Granting bob the view enables his tools at once and his line reaches alice; after
        // revoking, his next drag must add nothing to alice's board.
        aliceCapabilities.enableRemoteModeratable(MIME, "Whiteboard", new UserID("bob"));
        assertTrue(button(bobControl, "pen").isEnabled());
        button(bobControl, "line").doClick();
        drag(bobCanvas, new int[] {10, 10, 40, 40});
        assertEquals(1, waitFor(aliceCanvas, Line.class, 1).size());
        aliceCapabilities.disableRemoteModeratable(MIME, "Whiteboard", new UserID("bob"));
        assertFalse(button(bobControl, "pen").isEnabled());
        drag(bobCanvas, new int[] {50, 50, 90, 90});
        pause();
        assertEquals(1, drawings(aliceCanvas, Line.class).size());
    }

    @Test
    public void controlArrowAndPopupsSwitchVariantsAndWidth() throws Exception {
        arrow(aliceControl);
        // One arrow click expands the control to 150 pixels high; the second click at the end
        // collapses it to 40.
        assertEquals(150, aliceControl.getPreferredSize().height);
        button(aliceControl, WBControl.OVALPOPUP).doClick();
        // Choosing the filled variant from the oval popup changes the visible button's command to
        // "foval", and the next drag draws a FilledOval.
        button(WBControl.FILLEDOVAL).doClick();
        assertEquals("foval", button(aliceControl, "foval").getActionCommand());
        drag(aliceCanvas, new int[] {10, 10, 50, 50});
        assertEquals(1, waitFor(bobCanvas, FilledOval.class, 1).size());
        button(aliceControl, "line").doClick();
        button(aliceControl, WBControl.LINEWIDTHPOPUP).doClick();
        ((AbstractButton) all((Container) button("linewidth").getParent(), AbstractButton.class).elementAt(3)).doClick();
        assertEquals(9, aliceControl.getLineWidth());
        // Picking a width leaves the popup button's tooltip as "Line Width".
        assertEquals("Line Width", button(aliceControl, WBControl.LINEWIDTHPOPUP).getToolTipText());
        arrow(aliceControl);
        assertEquals(40, aliceControl.getPreferredSize().height);
    }
}
