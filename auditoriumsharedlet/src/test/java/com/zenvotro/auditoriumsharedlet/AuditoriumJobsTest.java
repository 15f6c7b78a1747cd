/*
 * JUnit jobs for the auditorium: a Launcher loads the auditorium and whiteboard sharedlets, opens
 * a host, a moderator and a participant, and each test drives one user's view and checks what the
 * others show. Views update asynchronously, so the helpers walk Swing component trees and poll up
 * to 100 times at 50 ms, about five seconds, for a label text, button, icon or dialog. The test
 * object also listens on the public stream so it can answer the phone list request. setUp's open
 * order fixes who is on stage and which view is component 0 or 1 of a window.
 */
package com.zenvotro.auditoriumsharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GMS_UserDestinationSelector;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.Launcher;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Menu;
import java.awt.PopupMenu;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The auditorium jobs: a host, a moderator and a participant in one meeting with the whiteboard.
 */
public class AuditoriumJobsTest implements GMS_MessageListener {
    /**
     * Same value as AuditoriumSharedletInfo.g_sharedletMIME; send and phone find their streams by
     * adding "/private" or "/public" to it.
     */
    static final String MIME = "application/x-sharedlet-auditorium";
    private Launcher meeting;
    private Auditorium alice, mia, bob;
    /**
     * Bob's whiteboard view, used to check whether the host has given him control of the pen.
     */
    private Container bobWhiteboard;
    private CommunicationService aliceComm;

    @Before
    public void setUp() throws Exception {
        // Sharedlets are named by class; each opened window gets one view per sharedlet, in this
        // order.
        meeting = new Launcher(new String[] {"com.zenvotro.auditoriumsharedlet.AuditoriumSharedlet",
                                             "com.zenvotro.whiteboardsharedlet.WhiteboardSharedlet"});
        // Component 0 of the content pane is the auditorium view, as the first sharedlet listed.
        alice = (Auditorium) meeting.open("alice", "host").getContentPane().getComponent(0);
        // Looked up after alice opens; send, phone and onRequest all publish through it.
        aliceComm = (CommunicationService) ContextManager.getInitialContext().lookup("services/CommunicationService");
        mia = (Auditorium) meeting.open("mia", "moderator").getContentPane().getComponent(0);
        Container views = meeting.open("bob", "participant").getContentPane();
        bob = (Auditorium) views.getComponent(0);
        // Component 1 is the whiteboard, the second sharedlet listed.
        bobWhiteboard = (Container) views.getComponent(1);
    }

    @After
    public void tearDown() throws Exception {
        // Runs on the event thread and waits, so every window, dialog and hover window is disposed
        // before the next test opens new ones.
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
    static Vector all(Container c, Class type) {
        // Depth-first, parent before children, so the result order follows the order components
        // were added; c itself is not included.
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

    /** "Users: 3   Trouble: 0   Questions: 0" once the view shows it, else what it shows. */
    static String counts(Auditorium a, String expected) throws InterruptedException {
        // Index 1 because Auditorium adds its top panel first, holding my-user label then the
        // counts label. On timeout the shown text is returned, so the assertion reports what the
        // view says.
        JLabel label = (JLabel) all(a, JLabel.class).elementAt(1);
        for (int i = 0; i < 100 && !label.getText().equals(expected); i++) {
            Thread.sleep(50);
        }
        return label.getText();
    }

    /** The icon label of the named user in the view's list, or null. */
    static JLabel icon(Auditorium a, String name) {
        // The first table is the ListView table: column 1 holds the name label, column 0 the icon
        // label that the auditorium picture also places on stage or in the seats.
        JTable table = (JTable) all(a, JTable.class).elementAt(0);
        for (int row = 0; row < table.getRowCount(); row++) {
            if (((JLabel) table.getValueAt(row, 1)).getText().trim().equals(name)) {
                return (JLabel) table.getValueAt(row, 0);
            }
        }
        return null;
    }

    /** The button, waited for up to five seconds while the user's own view catches up. */
    static JButton buttonSoon(Container c, String text) throws InterruptedException {
        for (int i = 0; i < 100 && button(c, text) == null; i++) {
            Thread.sleep(50);
        }
        return button(c, text);
    }

    /**
     * Compares by reference, so it ends as soon as the label holds a different Icon object; after
     * five seconds it returns whatever is there.
     */
    static Icon iconAfterChange(JLabel label, Icon before) throws InterruptedException {
        for (int i = 0; i < 100 && label.getIcon() == before; i++) {
            Thread.sleep(50);
        }
        return label.getIcon();
    }

    /** The place of the label in the auditorium picture: 0 stage, 1 seats. */
    static int place(Auditorium a, JLabel label) throws InterruptedException {
        // AuditoriumView adds the stage first and the seats second; a label that sits in neither,
        // for example after removal, gives -1.
        Container view = (Container) all(a, AuditoriumView.class).elementAt(0);
        return label.getParent() == view.getComponent(0) ? 0 : label.getParent() == view.getComponent(1) ? 1 : -1;
    }

    /** The colour of the icon at the point: questions are yellow, speaking adds a white mark. */
    static int rgb(Icon icon, int x, int y) {
        // Paints the icon with no component into an opaque image; the mask drops the alpha byte
        // that getRGB returns.
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        icon.paintIcon(null, image.getGraphics(), 0, 0);
        return image.getRGB(x, y) & 0xffffff;
    }

    static JButton button(Container c, String text) {
        Vector buttons = all(c, JButton.class);
        for (int i = 0; i < buttons.size(); i++) {
            // Prefix match, so "Never Mind" finds "Never Mind (question)"; the first match in tree
            // order wins.
            if (((JButton) buttons.elementAt(i)).getText().startsWith(text)) {
                return (JButton) buttons.elementAt(i);
            }
        }
        return null;
    }

    /** The showing dialog whose title starts so, waited for up to five seconds. */
    static JDialog dialog(String title) throws InterruptedException {
        // Returns null after about five seconds, which makes submit fail with a
        // NullPointerException.
        for (int n = 0; n < 100; n++) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof JDialog && windows[i].isShowing()
                    && ((JDialog) windows[i]).getTitle().startsWith(title)) {
                    return (JDialog) windows[i];
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Types the text into the dialog and submits it. */
    static void submit(String title, String text) throws InterruptedException {
        // Fills the dialog's first text component and clicks its Submit button.
        JDialog d = dialog(title);
        ((JTextComponent) all(d.getContentPane(), JTextComponent.class).elementAt(0)).setText(text);
        button(d.getContentPane(), "Submit").doClick();
    }

    static void rightClick(Component c) {
        // A right-button press at (2,2) flagged as popup trigger; tests do this on a user's icon
        // label before each popup command so the popup is built for that user.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                       InputEvent.BUTTON3_MASK, 2, 2, 1, true, MouseEvent.BUTTON3));
    }

    /** The user's message on the private stream, as the user's own logic sends it. */
    static void send(CommunicationService comm, String user, String type, String content) throws GXO_Exception {
        // Publishes on the private stream as the named user: the User object carries the name, and
        // the properties carry the message type and content.
        GMS_StreamPublisher publisher = comm.findStream(MIME + "/private").createPublisher();
        GMS_ObjectMessage m = (GMS_ObjectMessage) publisher.createMessage((short) 0, (short) 3);
        m.setObject(new User(user, user, ""));
        m.setProperty("messagetype", type);
        m.setProperty("messagecontent", content);
        publisher.broadcast(m);
    }

    private GMS_Message phone(String command, String label, String name, String speaking) throws GXO_Exception {
        // A phone-user event on the public stream, sent as a request to alice only; it waits up to
        // 2000 ms and returns the reply, which the join step expects to be non-null.
        GMS_Stream stream = aliceComm.findStream(MIME + "/public");
        GMS_StreamPublisher publisher = stream.createPublisher();
        GMS_TextMessage m = (GMS_TextMessage) publisher.createMessage((short) 0, (short) 1);
        m.setProperty("messagetype", "phoneuser");
        m.setProperty("command", command);
        m.setProperty("label", label);
        m.setProperty("name", name);
        m.setProperty("isSpeaking", speaking);
        GMS_UserDestinationSelector to = (GMS_UserDestinationSelector) publisher
            .createDestinationSelector("GMS_UserDestinationSelector");
        to.setUserID(new UserID("alice"));
        return publisher.request(m, stream.findDestination(to), 2000);
    }

    /** Answers the phone list request as the communication sharedlet would. */
    public void onRequest(GMS_Message request, GMS_MessageReplyer replyer) {
        try {
            // Only the "requestphone" request is answered: a Vector of two Hashtables keyed by
            // phone label, names first and speaking flags second, so label "p7" is "Ann on the
            // phone" and speaking.
            if ("requestphone".equals(((GMS_TextMessage) request).getText())) {
                Hashtable names = new Hashtable();
                names.put("p7", "Ann on the phone");
                Hashtable speaking = new Hashtable();
                speaking.put("p7", "t");
                Vector v = new Vector();
                v.addElement(names);
                v.addElement(speaking);
                GMS_ObjectMessage reply = (GMS_ObjectMessage) aliceComm.findStream(MIME + "/public")
                    .createPublisher().createMessage((short) 0, (short) 3);
                reply.setObject(v);
                replyer.reply(request, reply);
            }
        } catch (GXO_Exception e) {
            // The listener method cannot throw the checked GXO_Exception, so it is wrapped.
            throw new RuntimeException(e);
        }
    }

    public void onMessage(GMS_Message message) {
    }

    // ------------------------------------------------------------ jobs
    @Test
    public void eachRoleOpensTheAuditoriumWithEveryoneInIt() throws Exception {
        // setUp took each user's Auditorium from the window the launcher opened for the role
        assertEquals("alice  (host)", ((JLabel) all(alice, JLabel.class).elementAt(0)).getText());
        // The role in each label follows the role the launcher opened the user with.
        assertEquals("mia  (moderator)", ((JLabel) all(mia, JLabel.class).elementAt(0)).getText());
        assertEquals("bob  (participant)", ((JLabel) all(bob, JLabel.class).elementAt(0)).getText());
        // bob came last: the session logic told his view of alice and mia
        assertEquals("Users: 3   Trouble: 0   Questions: 0", counts(bob, "Users: 3   Trouble: 0   Questions: 0"));
        // Host and moderator sit on the stage, the participant in the seats, as
        // AuditoriumView.addParticipant decides.
        assertEquals(0, place(bob, icon(bob, "alice")));
        assertEquals(0, place(bob, icon(bob, "mia")));
        assertEquals(1, place(bob, icon(bob, "bob")));
    }

    @Test
    public void usersWhoJoinAndLeaveComeAndGoEverywhere() throws Exception {
        assertEquals("Users: 3   Trouble: 0   Questions: 0", counts(alice, "Users: 3   Trouble: 0   Questions: 0"));
        assertEquals(0, place(alice, icon(alice, "alice")));
        assertEquals(0, place(alice, icon(alice, "mia")));
        assertEquals(1, place(alice, icon(alice, "bob")));
        // Host and moderator are drawn with different Icon objects.
        assertNotSame(icon(alice, "alice").getIcon(), icon(alice, "mia").getIcon());
        // Leaving takes bob out of the count and out of the list in every remaining view.
        meeting.leave("bob");
        assertEquals("Users: 2   Trouble: 0   Questions: 0", counts(alice, "Users: 2   Trouble: 0   Questions: 0"));
        assertNull(icon(alice, "bob"));
        counts(mia, "Users: 2   Trouble: 0   Questions: 0");
        assertNull(icon(mia, "bob"));
    }

    @Test
    public void questionAndTroubleAreSeenByAllAndClearedByNeverMindOrClear() throws Exception {
        // Kept to check below that never-mind restores this exact Icon object.
        Icon seated = icon(mia, "bob").getIcon();
        button(bob, "Question").doClick();
        submit("Question", "what is on slide 3?");
        // The question reaches the host's counts and the moderator's icon for bob, and bob's own
        // view swaps to the never-mind button only.
        assertEquals("Users: 3   Trouble: 0   Questions: 1", counts(alice, "Users: 3   Trouble: 0   Questions: 1"));
        Icon asking = iconAfterChange(icon(mia, "bob"), seated);
        assertNotSame(seated, asking);
        assertNotNull(buttonSoon(bob, "Never Mind"));
        assertNull(button(bob, "Question"));
        button(bob, "Never Mind").doClick();
        assertEquals("Users: 3   Trouble: 0   Questions: 0", counts(alice, "Users: 3   Trouble: 0   Questions: 0"));
        // assertSame: withdrawing returns bob's icon to the very object it had before the
        // question.
        assertSame(seated, iconAfterChange(icon(mia, "bob"), asking));
        assertNotNull(buttonSoon(bob, "Question"));

        button(bob, "Trouble").doClick();
        submit("Trouble", "no sound");
        assertEquals("Users: 3   Trouble: 1   Questions: 0", counts(alice, "Users: 3   Trouble: 1   Questions: 0"));
        // The host's "clear" command, aimed at bob by the right-click, removes his trouble in the
        // moderator's view and gives bob his Question button back.
        rightClick(icon(alice, "bob"));
        alice.m_logic.actionPerformed(new ActionEvent(this, 0, "clear"));
        assertEquals("Users: 3   Trouble: 0   Questions: 0", counts(mia, "Users: 3   Trouble: 0   Questions: 0"));
        assertNotNull(buttonSoon(bob, "Question"));
    }

    /** Clicks the item of the control popup that the right-click built: its check toggles. */
    static void clickControl(Auditorium a, String moderatable) throws Exception {
        // The popup is private to the logic, so it is read by reflection.
        Field field = AuditoriumLogic.class.getDeclaredField("m_controlPopupMenu");
        field.setAccessible(true);
        PopupMenu popup = (PopupMenu) field.get(a.m_logic);
        for (int i = 0; i < popup.getItemCount(); i++) {
            if (popup.getItem(i).getLabel().equals("Give Control")) {
                Menu control = (Menu) popup.getItem(i);
                for (int j = 0; j < control.getItemCount(); j++) {
                    CheckboxMenuItem item = (CheckboxMenuItem) control.getItem(j);
                    if (item.getLabel().equals(moderatable)) {
                        // AWT setState fires no ItemEvent, so the test flips the check and
                        // dispatches the event itself.
                        item.setState(!item.getState());
                        item.dispatchEvent(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, moderatable,
                                                         item.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
                    }
                }
            }
        }
    }

    @Test
    public void hostGivesAndTakesControlOfEachLoadedSharedlet() throws Exception {
        // The first button of bob's whiteboard stays disabled until the host ticks "Whiteboard"
        // under Give Control; ticking again takes it away.
        AbstractButton pen = (AbstractButton) all(bobWhiteboard, AbstractButton.class).elementAt(0);
        assertFalse(pen.isEnabled());
        rightClick(icon(alice, "bob"));
        clickControl(alice, "Whiteboard");
        assertTrue(pen.isEnabled());
        rightClick(icon(alice, "bob"));
        clickControl(alice, "Whiteboard");
        assertFalse(pen.isEnabled());
    }

    @Test
    public void instantMessageReachesTheUserOrTellsTheSenderItFailed() throws Exception {
        rightClick(icon(alice, "bob"));
        // The host's command opens a dialog titled for bob; what is submitted appears in bob's
        // dialog as the JOptionPane message.
        alice.m_logic.actionPerformed(new ActionEvent(this, 0, "Instant Message"));
        submit("Instant Message To: bob", "see you at noon");
        JOptionPane received = (JOptionPane) all(dialog("Instant Message From: alice"), JOptionPane.class).elementAt(0);
        assertEquals("see you at noon", received.getMessage());

        rightClick(icon(alice, "bob"));
        // Bob leaves after the right-click, so the popup still aims at him and sending ends in a
        // "Connection Error" dialog.
        meeting.leave("bob");
        alice.m_logic.actionPerformed(new ActionEvent(this, 0, "Instant Message"));
        submit("Instant Message To: bob", "still there?");
        assertNotNull(dialog("Connection Error"));
    }

    @Test
    public void roleChangeReachesEveryViewAndTheUsersOwn() throws Exception {
        button(bob, "Question").doClick();
        submit("Question", "may I show my slides?");
        counts(alice, "Users: 3   Trouble: 0   Questions: 1");
        rightClick(icon(alice, "bob"));
        alice.m_logic.actionPerformed(new ActionEvent(this, 0, "moderator"));
        // Polls both views until bob's label has moved to the stage in each.
        for (int i = 0; i < 100 && (place(mia, icon(mia, "bob")) != 0 || place(alice, icon(alice, "bob")) != 0); i++) {
            Thread.sleep(50);
        }
        assertEquals(0, place(mia, icon(mia, "bob")));
        assertEquals("bob  (moderator)", ((JLabel) all(bob, JLabel.class).elementAt(0)).getText());
        // his question still stands, so he can still withdraw it
        assertNotNull(button(bob, "Never Mind"));
        assertNull(button(bob, "Question"));
        rightClick(icon(alice, "bob"));
        alice.m_logic.actionPerformed(new ActionEvent(this, 0, "host"));
        // As host, changeView drops my state and shows no buttons; the question count returns to
        // zero for everyone.
        for (int i = 0; i < 100 && button(bob, "Never Mind") != null; i++) {
            Thread.sleep(50);
        }
        assertNull(button(bob, "Never Mind"));
        assertNull(button(bob, "Question"));
        assertEquals("Users: 3   Trouble: 0   Questions: 0", counts(alice, "Users: 3   Trouble: 0   Questions: 0"));
        rightClick(icon(alice, "bob"));
        alice.m_logic.actionPerformed(new ActionEvent(this, 0, "participant"));
        // Back to participant: bob returns to the seats and, with no state left, gets the Question
        // button.
        for (int i = 0; i < 100 && place(alice, icon(alice, "bob")) != 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, place(alice, icon(alice, "bob")));
        assertNotNull(buttonSoon(bob, "Question"));
    }

    @Test
    public void speakMessagesSwitchTheSpeakingIcon() throws Exception {
        JLabel label = icon(mia, "bob");
        Icon quiet = label.getIcon();
        // A speak message with content "t" swaps bob's icon; "f" gives back the same quiet Icon
        // object.
        send(aliceComm, "bob", "speak", "t");
        Icon speaking = iconAfterChange(label, quiet);
        assertNotSame(quiet, speaking);
        send(aliceComm, "bob", "speak", "f");
        assertSame(quiet, iconAfterChange(label, speaking));
    }

    @Test
    public void phoneCallersJoinSpeakLeaveAndAreRelabelled() throws Exception {
        GMS_Stream stream = aliceComm.findStream(MIME + "/public");
        // Subscribing this test lets onRequest answer the phone list request that
        // updateStateForPhoneUser sends.
        stream.createSubscriber().setMessageListener(this);
        alice.m_logic.updateStateForPhoneUser();
        assertNotNull(icon(alice, "Ann on the phone"));

        assertNotNull(phone("PhoneUserJoin", "p1", "", "f"));
        // A caller joining with an empty name is listed as "Phone Caller".
        JLabel caller = icon(alice, "Phone Caller");
        Icon quiet = caller.getIcon();
        phone("speaking", "p1", "", "t");
        assertNotSame(quiet, caller.getIcon());
        // Five users: the three members, Ann from the phone list and the new caller.
        assertEquals("Users: 5   Trouble: 0   Questions: 0", counts(alice, "Users: 5   Trouble: 0   Questions: 0"));

        rightClick(caller);
        // "phonelabel" opens a "Set Label" dialog; the submitted text becomes the caller's name in
        // the list.
        alice.m_logic.actionPerformed(new ActionEvent(this, 0, "phonelabel"));
        submit("Set Label", "Front desk");
        assertNotNull(icon(alice, "Front desk"));
        phone("PhoneUserLeft", "p1", "", "f");
        assertNull(icon(alice, "Front desk"));
        // The caller leaving removes the relabelled entry and drops the count back to four.
        assertEquals("Users: 4   Trouble: 0   Questions: 0", counts(alice, "Users: 4   Trouble: 0   Questions: 0"));
    }

    @Test
    public void hoveringAUserShowsNameAndState() throws Exception {
        JLabel label = icon(alice, "bob");
        // Entering bob's label opens a hover JWindow whose first text component shows his name and
        // state.
        label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_ENTERED, 0, 0, 3, 3, 0, false));
        JTextComponent text = null;
        for (int n = 0; n < 100 && text == null; n++) {
            Thread.sleep(50);
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof JWindow && windows[i].isShowing()
                    && all(windows[i], JTextComponent.class).size() > 0) {
                    text = (JTextComponent) all(windows[i], JTextComponent.class).elementAt(0);
                }
            }
        }
        assertEquals("bob \nok!", text.getText());
    }

    @Test
    public void lateViewGetsStateRoleAndSpeakingFromTheSessionLogic() throws Exception {
        // Builds up a question, speaking and a role change so a later joiner has state to learn.
        button(bob, "Question").doClick();
        submit("Question", "budget?");
        send(aliceComm, "bob", "speak", "t");
        rightClick(icon(alice, "bob"));
        alice.m_logic.actionPerformed(new ActionEvent(this, 0, "moderator"));
        counts(alice, "Users: 3   Trouble: 0   Questions: 1");
        Thread.sleep(300);
        // join returns the new user's views; element 0 is the auditorium.
        Auditorium carol = (Auditorium) meeting.join("carol", "participant").elementAt(0);
        assertEquals("Users: 4   Trouble: 0   Questions: 1", counts(carol, "Users: 4   Trouble: 0   Questions: 1"));
        // Carol sees the question count, bob on the stage, and his icon drawn with the question
        // colour plus the speaking mark at the checked pixels.
        assertEquals(0, place(carol, icon(carol, "bob")));
        assertEquals(0xe0c020, rgb(icon(carol, "bob").getIcon(), 1, 1));
        assertEquals(0xffffff, rgb(icon(carol, "bob").getIcon(), 12, 12));
        meeting.leave("bob");
        counts(alice, "Users: 3   Trouble: 0   Questions: 0");
        // A joiner after bob left sees neither bob nor his question.
        Auditorium dave = (Auditorium) meeting.join("dave", "participant").elementAt(0);
        assertEquals("Users: 4   Trouble: 0   Questions: 0", counts(dave, "Users: 4   Trouble: 0   Questions: 0"));
        assertNull(icon(dave, "bob"));
    }
}
