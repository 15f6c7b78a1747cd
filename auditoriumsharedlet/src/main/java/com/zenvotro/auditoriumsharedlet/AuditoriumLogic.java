/*
 * Keeps the auditorium display in step with the session: for every known user it tracks role,
 * state (ok, trouble or question), speaking flag and note text in hash tables keyed by user ID
 * string, and draws each user as an icon label plus a name label in the auditorium view and the
 * list view. Changes arrive through onMessage as object messages whose type property selects the
 * branch, while onRequest answers point-to-point requests for instant messages, moderatable
 * queries and phone-user commands. The constructor must run in order: icons, then service lookups,
 * then popups and listeners, then initialParticipants, which loads a state snapshot and only then
 * sets m_isReady so onMessage starts acting. Mouse handlers feed a hover popup and right-click
 * control menus whose commands come back through actionPerformed and change remote capabilities or
 * roles. Normal-user tables are guarded by m_lockForNormalUser and phone-user handling by
 * m_lockForPhoneUser.
 */
package com.zenvotro.auditoriumsharedlet;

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
import com.zenvotro.gxo.GMS_UserDestinationSelector;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CapabilityListener;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.PermissionDeniedException;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.sharedlet.SharedletManager;
import com.zenvotro.util.io.StreamUtil;
import com.zenvotro.util.misc.LogManager;
import com.zenvotro.util.ui.ZenvotroMessageDialog;
import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.Timer;

public class AuditoriumLogic implements ActionListener, MouseListener, MouseMotionListener, GMS_MessageListener, CapabilityListener {

    private AuditoriumView m_auditoriumView;
    private ListView m_listView;
    private Auditorium m_parent;
    private CommunicationService m_commService;
    /**
     * The private-stream publisher sends broadcastMessage updates and the multicast snapshot
     * request; the public-stream publisher sends the point-to-point requests and builds reply
     * messages.
     */
    private GMS_StreamPublisher m_publisherForPrivate;
    private GMS_StreamPublisher m_publisherForPublic;
    private GMS_StreamSubscriber m_subscriberForPublic;
    private GMS_StreamSubscriber m_subscriberForPhoneUser;
    private GMS_Stream m_streamForPrivate;
    private GMS_Stream m_streamForPublic;
    private SessionManager m_sessionManager;
    private Context m_ctx = null;
    private CapabilitiesManager m_capabilitiesManager = null;
    private SharedletManager m_sharedletManager = null;
    private User m_myUser = null;
    private String m_myRole = null;
    /**
     * ID string of the local user, compared with incoming IDs to spot this machine's own messages
     * and to keep the control popup from opening on oneself.
     */
    private String m_myUserID;
    /**
     * ID of the phone user last right-clicked; createNewDialog captures it when the "Set Label"
     * dialog is built.
     */
    private String m_phoneUserID = "";
    /**
     * User last right-clicked in checkPopup; null until then. Clear, control toggles, remote role
     * changes and instant messages all act on this user.
     */
    private User m_selectedUser = null;
    private UserInfoPopup m_userInfoPopup;
    /**
     * Pointer position and source component from the latest enter or move event, read by
     * UserInfoPopup when its timer fires.
     */
    private Point m_currentMouseLocation;
    private Object m_currentObjectMouseOn;
    /**
     * Users currently shown on this machine. m_userID2State and its sibling tables can also hold
     * users not shown here (from the snapshot or after they left), so code checks the state table
     * to know a user exists and this table to know the user is displayed.
     */
    private Hashtable m_userID2User = new Hashtable();
    /**
     * Values are OK, TROUBLE or QUESTION.
     */
    private Hashtable m_userID2State = new Hashtable();
    /**
     * Free text from the latest trouble, question or clear message, shown in the hover popup;
     * reset to "ok!" when a user is (re)added or becomes host.
     */
    private Hashtable m_userID2Content = new Hashtable();
    /**
     * Lowercase role names; "host" and "participant" get their own icons and every other role is
     * drawn with the moderator icons.
     */
    private Hashtable m_userID2Role = new Hashtable();
    /**
     * "t" while the user is speaking, otherwise "f"; picks the speaking variant of each icon.
     */
    private Hashtable m_userID2Speak = new Hashtable();
    /**
     * Both the icon label and the name label of a user map to the same ID, so a click or hover on
     * either view resolves to the user; the JLabel object itself is the key.
     */
    private Hashtable m_icon_name2UserID = new Hashtable();
    private Hashtable m_userID2Icon = new Hashtable();
    private Hashtable m_userID2Name = new Hashtable();
    /**
     * Phone-user counterparts of the tables above; m_phoneUserID2UserName holds the display name
     * and is also the membership test used by phoneUserSpeaking and the "Set Label" dialog.
     */
    private Hashtable m_phoneIcon_Name2UserID = new Hashtable();
    private Hashtable m_phoneUserID2Icon = new Hashtable();
    private Hashtable m_phoneUserID2Name = new Hashtable();
    private Hashtable m_phoneUserID2UserName = new Hashtable();
    /**
     * Each lock is a distinct object made with new String(), so its monitor is not shared with any
     * interned string literal.
     */
    private Object m_lockForNormalUser = new String();
    private Object m_lockForPhoneUser = new String();
    /**
     * Moderatable element name to the sharedlet MIME type owning it, rebuilt by
     * createModeratableHash each time a control popup opens; actionPerformed treats any command
     * found among its keys as a capability toggle.
     */
    private Hashtable m_moderation2SharedletMIME = new Hashtable();
    /**
     * Moderatable names the selected remote user reported as enabled in the last getRemoteInfo
     * reply.
     */
    private Vector m_remoteModeratables = new Vector();
    /**
     * Role reported by the selected remote user; popupForNormalUser resets it to null before
     * asking, and shows no control popup if it stays null.
     */
    private String m_remoteRole = null;
    /**
     * These strings serve as message property keys, message type values and popup action commands;
     * QUESTION and TROUBLE are also state values and dialog titles.
     */
    static final String USER = "user";
    static final String MESSAGETYPE = "messagetype";
    static final String MESSAGECONTENT = "messagecontent";
    static final String INSTANTMESSAGE = "Instant Message";
    static final String CLEAR = "clear";
    static final String GIVECONTROL = "give";
    static final String REMOVECONTROL = "remove";
    static final String OK = "ok";
    static final String QUESTION = "Question";
    static final String TROUBLE = "Trouble";
    static final String SPEAK = "speak";
    static final String ROLE_CHANGE = "role";
    static final String JOIN = "join";
    static final String LEFT = "left";
    static final String MODERATABLE = "mymoderatable";
    /**
     * Size taken from the participant icon and given as the preferred size of every icon label,
     * normal and phone.
     */
    private int m_iconWidth;
    private int m_iconHeight;
    /**
     * Raised by addParticipant and addPhoneUser, lowered by removeParticipant and removePhoneUser,
     * and pushed to the parent after each change.
     */
    private int m_userCounts = 0;
    private ControlPopupMenu m_controlPopupMenu;
    /**
     * onMessage drops every message while this is false, so nothing is applied before the snapshot
     * tables are in place.
     */
    private boolean m_isReady = false;
    /**
     * Numbers of displayed users in trouble or with a question; each decrement is clamped at zero.
     */
    private int m_troubleCounts = 0;
    private int m_questionCounts = 0;
    private ImageIcon m_questionIcon;
    private ImageIcon m_questionSpeakIcon;
    private ImageIcon m_troubleIcon;
    private ImageIcon m_troubleSpeakIcon;
    private ImageIcon m_hostIcon;
    private ImageIcon m_hostSpeakIcon;
    private ImageIcon m_moderatorIcon;
    private ImageIcon m_moderatorSpeakIcon;
    private ImageIcon m_participantIcon;
    private ImageIcon m_participantSpeakIcon;
    private ImageIcon m_phoneUserIcon;
    private ImageIcon m_phoneUserSpeakIcon;
    /**
     * Reused by createDialog while open and set back to null when the dialog is submitted or
     * cancelled, so at most one question and one trouble dialog are tracked.
     */
    private JDialog m_questionDialog = null;
    private JDialog m_troubleDialog = null;

    /**
     * Wires the logic to the parent sharedlet and its two views; each step relies on fields filled
     * by the ones before it.
     */
    public AuditoriumLogic(Auditorium auditorium, AuditoriumView auditoriumView, ListView listView) {
        m_auditoriumView = auditoriumView;
        m_listView = listView;
        m_parent = auditorium;
        // Icons come first because addNewUser, called from initialParticipants, reads them and the
        // icon size.
        initialIcons();
        initialServices();
        m_userInfoPopup = new UserInfoPopup(this);
        // Needs m_capabilitiesManager, which initialServices fills; it stays null if that lookup
        // failed.
        m_controlPopupMenu = new ControlPopupMenu(m_parent, m_capabilitiesManager);
        m_controlPopupMenu.addActionListener(this);
        m_listView.addMouseListenerOnTable(this);
        m_listView.addMouseMotionListenerOnTable(this);
        // Loads the session snapshot and builds labels for everyone in it before the local user is
        // announced to the parent.
        initialParticipants();
        addMyUser();
    }

    /**
     * Also used as the prefix of the two stream names, giving "/public" and "/private" channels
     * per sharedlet type.
     */
    public String getSharedletMIME() {
        return "application/x-sharedlet-auditorium";
    }

    /**
     * Hands the parent the local user's "first last" display name and the lowercase role read in
     * initialServices.
     */
    public void addMyUser() {
        String userName = m_myUser.getFirstName() + " " + m_myUser.getLastName();
        m_parent.addMyUser(userName, m_myRole);
    }

    /**
     * Each image is read as bytes from a resource next to the Auditorium class; if any read
     * throws, the error is logged and that icon and every later one stay null.
     */
    public void initialIcons() {
        try {
            m_participantIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("part.gif")));
            m_participantSpeakIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("partSpeak.gif")));
            m_hostIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("lead.gif")));
            m_hostSpeakIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("leadSpeak.gif")));
            m_moderatorIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("pres.gif")));
            m_moderatorSpeakIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("presSpeak.gif")));
            m_troubleIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("prob.gif")));
            m_troubleSpeakIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("probSpeak.gif")));
            m_questionIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("ques.gif")));
            m_questionSpeakIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("quesSpeak.gif")));
            m_phoneUserIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("phone.gif")));
            m_phoneUserSpeakIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("phonespeak.gif")));
            // Only the participant icon's size is measured; it stands for all twelve icons.
            m_iconHeight = m_participantIcon.getIconHeight();
            m_iconWidth = m_participantIcon.getIconWidth();
        } catch (IOException ie) {
            LogManager.err("Auditorium logic", "can not load in image file");
        }
    }

    /**
     * Finds each named stream or creates it when absent, so whichever instance starts first sets
     * up the channels. Any exception is logged and every field after the failing step stays null.
     */
    public void initialServices() {
        try {
            m_ctx = ContextManager.getInitialContext();
            m_commService = (CommunicationService) m_ctx.lookup("services/CommunicationService");
            m_streamForPublic = m_commService.findStream(getSharedletMIME() + "/public");
            if (m_streamForPublic == null) {
                // Create a public /private channel
                m_streamForPublic = m_commService.createStream(getSharedletMIME() + "/public");
            }
            m_publisherForPublic = m_streamForPublic.createPublisher();
            m_subscriberForPublic = m_streamForPublic.createSubscriber();
            // This object receives the messages and requests arriving on the public stream through
            // onMessage and onRequest.
            m_subscriberForPublic.setMessageListener(this);

            m_streamForPrivate = m_commService.findStream(getSharedletMIME() + "/private");
            if (m_streamForPrivate == null) {
                // Create a public /private channel
                m_streamForPrivate = m_commService.createStream(getSharedletMIME() + "/private");
            }
            m_publisherForPrivate = m_streamForPrivate.createPublisher();
            m_sessionManager = (SessionManager) m_ctx.lookup("services/SessionManager");
            // The local user and its ID are needed by addMyUser, broadcastMessage and the self
            // checks in onMessage.
            m_myUser = m_sessionManager.getMyUser();
            m_myUserID = m_myUser.getUserID().getID();
            m_capabilitiesManager = (CapabilitiesManager) m_ctx.lookup("services/CapabilitiesManager");
            m_capabilitiesManager.addCapabilityListener(this);
            m_capabilitiesManager.addCapabilityListener((CapabilityListener)m_capabilitiesManager);
            m_sharedletManager = (SharedletManager) m_ctx.lookup("services/SharedletManager");
            // Lowercased so it compares with the "host" and "participant" literals and with the
            // value roleChanged computes.
            m_myRole = m_capabilitiesManager.getCurrentApplicationRole().toLowerCase();
        } catch (Exception e) {
            LogManager.err("AuditoriumSharedlet", "Unable to get comm service", e);
        }
    }

    /**
     * The message body is the User the change is about and the messagetype property picks one
     * branch; except for JOIN, a branch acts only when the user is in m_userID2State and touches
     * icons only when the user is also in m_userID2User. Holding m_lockForNormalUser keeps
     * initialParticipants and other messages from interleaving.
     */
    public void onMessage(GMS_Message m) {
        if (!m_isReady) {
            return;
        }
        String messageType;
        synchronized (m_lockForNormalUser) {
            try {
                if (m instanceof GMS_ObjectMessage) {
                    GMS_ObjectMessage msg = (GMS_ObjectMessage) m;
                    User user = (User) msg.getObject();
                    String userID = user.getUserID().getID();
                    messageType = (String) msg.getProperty(MESSAGETYPE);
                    String messageText = (String) msg.getProperty(MESSAGECONTENT);
                    /*
                     * Let me explain about this mechanism first
                     * 1)we assume that the m_userID2User will have all the peers ready except
                     * one, that is my own user
                     * 2)Because we assume that clients will change their state frequently,
                     * for example, troulbe first and then question. So we will only keep
                     * the latest states for each client
                     */
                    if (messageType.equals(OK) || messageType.equals(CLEAR)) {
                        // The old state is read before it is overwritten so the right counter can
                        // be lowered; for example a user in TROUBLE with a trouble count of 2
                        // leaves it at 1.
                        if (m_userID2State.containsKey(userID)) {
                            String state = (String) m_userID2State.get(userID);
                            m_userID2State.put(userID, OK);
                            m_userID2Content.put(userID, messageText);
                            if (m_userID2User.containsKey(userID)) {
                                if (state.equals(TROUBLE)) {
                                    // change in the number of participants with problems
                                    m_troubleCounts--;
                                    // Clamping keeps the shown count from going negative when
                                    // clears outnumber the increments this instance saw.
                                    if (m_troubleCounts < 0) {
                                        m_troubleCounts = 0;
                                    }
                                    m_parent.setTroubleCounts(m_troubleCounts);
                                }
                                if (state.equals(QUESTION)) {
                                    // change in the number of participants with question
                                    m_questionCounts--;
                                    if (m_questionCounts < 0) {
                                        m_questionCounts = 0;
                                    }
                                    m_parent.setQuestionCounts(m_questionCounts);
                                }
                                // update the icon to reflect the change
                                JLabel iconLabel = (JLabel) m_userID2Icon.get(userID);
                                // With the state back to OK the icon depends only on role and
                                // speaking flag; roles other than host and participant fall
                                // through to the moderator icons.
                                String role = (String) m_userID2Role.get(userID);
                                String speak = (String) m_userID2Speak.get(userID);
                                if (role.equals("participant")) {
                                    if (speak.equals("t")) {
                                        iconLabel.setIcon(m_participantSpeakIcon);
                                    } else {
                                        iconLabel.setIcon(m_participantIcon);
                                    }
                                } else if (role.equals("host")) {
                                    if (speak.equals("t")) {
                                        iconLabel.setIcon(m_hostSpeakIcon);
                                    } else {
                                        iconLabel.setIcon(m_hostIcon);
                                    }
                                } else {
                                    if (speak.equals("t")) {
                                        iconLabel.setIcon(m_moderatorSpeakIcon);
                                    } else {
                                        iconLabel.setIcon(m_moderatorIcon);
                                    }
                                }
                                // The Swing repaint(long) overload asks for a repaint within the
                                // given number of milliseconds; the label and both views are
                                // refreshed because the label may sit in either.
                                iconLabel.repaint(100);
                                m_listView.repaint(100);
                                m_auditoriumView.repaint(100);
                            }
                            // A clear for the local user also tells the parent to drop its
                            // never-mind display, whether or not the user is shown.
                            if (userID.equals(m_myUserID)) {
                                m_parent.clearNeverMind();
                            }
                        } else {
                            LogManager.err("Auditorium onMessage", "clear message, but no such user exists on this machine " + user.toString());
                        }
                    }
                    // A trouble message from a host is ignored entirely, note text included. Only
                    // a real change of state raises the count; moving from QUESTION to TROUBLE,
                    // for example, adds one to trouble and takes one from question.
                    if (messageType.equals(TROUBLE)) {
                        if (m_userID2State.containsKey(userID)) {
                            String state = (String) m_userID2State.get(userID);
                            String role = (String) m_userID2Role.get(userID);
                            if (!role.equals("host")) { // only for non-host
                                if (!state.equals(TROUBLE)) { //newly trouble, update the count and m_userID2state
                                    m_userID2State.put(userID, messageType);
                                    if (m_userID2User.containsKey(userID)) { // update the icon
                                        // change in the number of participants with problems
                                        m_troubleCounts++;
                                        m_parent.setTroubleCounts(m_troubleCounts);
                                        if (state.equals(QUESTION)) {
                                            // change in the number of participants with question
                                            m_questionCounts--;
                                            if (m_questionCounts < 0) {
                                                m_questionCounts = 0;
                                            }
                                            m_parent.setQuestionCounts(m_questionCounts);
                                        }
                                        JLabel iconLabel = (JLabel) m_userID2Icon.get(userID);
                                        String speak = (String) m_userID2Speak.get(userID);
                                        if (speak.equals("t")) {
                                            iconLabel.setIcon(m_troubleSpeakIcon);
                                        } else {
                                            iconLabel.setIcon(m_troubleIcon);
                                        }
                                        iconLabel.repaint(10);
                                        m_listView.repaint(10);
                                        m_auditoriumView.repaint(10);
                                    }
                                }
                                // The note is updated even when the state was already TROUBLE, so
                                // the hover popup shows the latest text.
                                m_userID2Content.put(userID, messageText);
                            }
                        } else {
                            LogManager.err("Auditorium onMessage", "touble message, but no such user exists on this machine " + user.toString());
                        }
                    }
                    // Mirror of the trouble branch: hosts are skipped, a change into QUESTION
                    // raises the question count and lowers the trouble count if the user was in
                    // trouble.
                    if (messageType.equals(QUESTION)) {
                        if (m_userID2State.containsKey(userID)) {
                            String state = (String) m_userID2State.get(userID);
                            String speak = (String) m_userID2Speak.get(userID);
                            String role = (String) m_userID2Role.get(userID);
                            if (!role.equals("host")) {
                                if (!state.equals(QUESTION)) {
                                    m_userID2State.put(userID, messageType);
                                    if (m_userID2User.containsKey(userID)) {
                                        m_questionCounts++;
                                        m_parent.setQuestionCounts(m_questionCounts);
                                        if (state.equals(TROUBLE)) {
                                            // change in the number of participants with trouble
                                            m_troubleCounts--;
                                            if (m_troubleCounts < 0) {
                                                m_troubleCounts = 0;
                                            }
                                            m_parent.setTroubleCounts(m_troubleCounts);
                                        }
                                        JLabel iconLabel = (JLabel) m_userID2Icon.get(userID);
                                        if (speak.equals("t")) {
                                            iconLabel.setIcon(m_questionSpeakIcon);
                                        } else {
                                            iconLabel.setIcon(m_questionIcon);
                                        }
                                        iconLabel.repaint(100);
                                        m_listView.repaint(100);
                                        m_auditoriumView.repaint(100);
                                    }
                                }
                                m_userID2Content.put(userID, messageText);
                            }
                        } else {
                            LogManager.err("Auditorium onMessage", "question message, but no such user exist on this machine " + user.toString());
                        }
                    }
                    // The flag is stored even for users not displayed, so a later JOIN that
                    // restores them keeps the right speaking icon.
                    if (messageType.equals(SPEAK)) {
                        // this all participants will receive this message
                        // update the sessionLogic hashtable only when we have this user on this side
                        if (m_userID2State.containsKey(userID)) {
                            m_userID2Speak.put(userID, messageText);
                            if (m_userID2User.containsKey(userID)) {
                                // update the GUI aspect
                                String state = (String) m_userID2State.get(userID);
                                JLabel iconLabel = (JLabel) m_userID2Icon.get(userID);
                                String role = (String) m_userID2Role.get(userID);

                                // A host's icon ignores state; for other roles a trouble or
                                // question state outranks the role, and only the speaking variant
                                // changes.
                                if (role.equals("host")) {
                                    if (messageText.equals("t")) {
                                        iconLabel.setIcon(m_hostSpeakIcon);
                                    } else {
                                        iconLabel.setIcon(m_hostIcon);
                                    }
                                } else if (role.equals("participant")) {
                                    if (messageText.equals("t")) {
                                        if (state.equals(TROUBLE)) {
                                            iconLabel.setIcon(m_troubleSpeakIcon);
                                        } else if (state.equals(QUESTION)) {
                                            iconLabel.setIcon(m_questionSpeakIcon);
                                        } else {
                                            iconLabel.setIcon(m_participantSpeakIcon);
                                        }
                                    } else {
                                        if (state.equals(TROUBLE)) {
                                            iconLabel.setIcon(m_troubleIcon);
                                        } else if (state.equals(QUESTION)) {
                                            iconLabel.setIcon(m_questionIcon);
                                        } else {
                                            iconLabel.setIcon(m_participantIcon);
                                        }
                                    }
                                } else {
                                    if (messageText.equals("t")) {
                                        if (state.equals(TROUBLE)) {
                                            iconLabel.setIcon(m_troubleSpeakIcon);
                                        } else if (state.equals(QUESTION)) {
                                            iconLabel.setIcon(m_questionSpeakIcon);
                                        } else {
                                            iconLabel.setIcon(m_moderatorSpeakIcon);
                                        }
                                    } else {
                                        if (state.equals(TROUBLE)) {
                                            iconLabel.setIcon(m_troubleIcon);
                                        } else if (state.equals(QUESTION)) {
                                            iconLabel.setIcon(m_questionIcon);
                                        } else {
                                            iconLabel.setIcon(m_moderatorIcon);
                                        }
                                    }
                                }
                                iconLabel.repaint(100);
                                m_listView.repaint(100);
                                m_auditoriumView.repaint(100);
                            }
                        }

                    }
                    // Acts only when the new role differs from the stored one. If the user has no
                    // icon a throwaway label is used, so the same state bookkeeping still runs
                    // with nothing on screen.
                    if (messageType.equals(ROLE_CHANGE)) {
                        if (m_userID2State.containsKey(userID)) {
                            String role = (String) m_userID2Role.get(userID);
                            if (!role.equals(messageText)) {
                                // if newly change the role
                                m_userID2Role.put(userID, messageText);
                                String state = (String) m_userID2State.get(userID);
                                String speak = (String) m_userID2Speak.get(userID);
                                JLabel label = null;
                                if (m_userID2Icon.containsKey(userID)) {
                                    label = (JLabel) m_userID2Icon.get(userID);
                                }
                                if (label == null) {
                                    label = new JLabel();
                                }
                                // With state OK the icon just follows the new role and speaking
                                // flag.
                                if (state.equals(OK)) {
                                    // if this guy does not have problem
                                    if (messageText.equals("participant")) {
                                        // update the Icon
                                        if (speak.equals("t")) {
                                            label.setIcon(m_participantSpeakIcon);
                                        } else {
                                            label.setIcon(m_participantIcon);
                                        }
                                    } else if (messageText.equals("host")) {
                                        if (speak.equals("t")) {
                                            label.setIcon(m_hostSpeakIcon);
                                        } else {
                                            label.setIcon(m_hostIcon);
                                        }
                                    } else {
                                        if (speak.equals("t")) {
                                            label.setIcon(m_moderatorSpeakIcon);
                                        } else {
                                            label.setIcon(m_moderatorIcon);
                                        }
                                    }
                                } else if (state.equals(TROUBLE) || state.equals(QUESTION)) {
                                    // for this guy who has problem
                                    if (messageText.equals("host")) {
                                        // then this problem be considered as sovled
                                        if (speak.equals("t")) {
                                            label.setIcon(m_hostSpeakIcon);
                                        } else {
                                            label.setIcon(m_hostIcon);
                                        }
                                        m_userID2State.put(userID, OK);
                                        m_userID2Content.put(userID, "ok!");
                                        if (m_userID2User.containsKey(userID)) {
                                            if (state.equals(TROUBLE)) {
                                                // change in the number of participants with problems
                                                m_troubleCounts--;
                                                if (m_troubleCounts < 0) {
                                                    m_troubleCounts = 0;
                                                }
                                                m_parent.setTroubleCounts(m_troubleCounts);
                                            } else if (state.equals(QUESTION)) {
                                                m_questionCounts--;
                                                if (m_questionCounts < 0) {
                                                    m_questionCounts = 0;
                                                }
                                                m_parent.setQuestionCounts(m_questionCounts);
                                            }
                                        }
                                    }
                                }
                                // Becoming "participant" demotes the label in the auditorium view;
                                // any other role promotes it.
                                if (m_userID2User.containsKey(userID)) {
                                    if (messageText.equals("participant")) {
                                        m_auditoriumView.demote(label);
                                    } else {
                                        m_auditoriumView.promote(label);
                                    }
                                    label.repaint(100);
                                    m_listView.repaint(100);
                                    m_auditoriumView.repaint(100);
                                }
                            }
                        }

                    }
                    // Three cases: a user unknown to the state table is added fresh with state OK
                    // and speaking "f"; a known user not on screen is redrawn; a user already on
                    // screen is only logged.
                    if (messageType.equals(JOIN)) {
                        // if newly join then send in the info dispay accordingly

                        //get the role
                        LogManager.log("Auditorium", "=========user join " + userID + " role:" + messageText);
                        // we maintain a set of user to role mapping in the sessionLogic we can get the role from it.
                        if (!m_userID2State.containsKey(userID)) {
                            // a new user
                            LogManager.log("Auditorium", "=========add user " + userID + " role:" + messageText);
                            String role = messageText;
                            // addNewUser reads only its arguments and the icon tables, so it can
                            // run before the state tables get their entries here.
                            addNewUser(user, OK, role, "f");
                            m_userID2User.put(userID, user);
                            m_userID2State.put(userID, OK);
                            m_userID2Content.put(userID, "ok!");
                            m_userID2Speak.put(userID, "f");
                            m_userID2Role.put(userID, role);
                        } else if (!m_userID2User.containsKey(userID)) {
                            /*
                             * if unmachted with the user state, initial the display for this user and update the user state
                             */
                            m_userID2User.put(userID, user);
                            String state = (String) m_userID2State.get(userID);
                            String role = (String) m_userID2Role.get(userID);
                            String speak = (String) m_userID2Speak.get(userID);
                            // A user returning with the same role is redrawn from the stored state
                            // and speaking flag; with a different role all state is reset as if
                            // new.
                            if (role.equals(messageText)) {
                                // this guy has not change
                                addNewUser(user, state, role, speak);
                            } else {
                                // this guy has been changed, but just assume he is a new out
                                addNewUser(user, OK, messageText, "f");
                                m_userID2State.put(userID, OK);
                                m_userID2Content.put(userID, "ok!");
                                m_userID2Speak.put(userID, "f");
                                m_userID2Role.put(userID, messageText);
                            }
                        } else {
                            LogManager.err("AuditoriumSharedlet", "the new user coming in already exists, the userID: " + userID);
                        }
                    }
                    // Only the display entry and labels are removed; the state, role, note and
                    // speaking tables keep the user, which is how a later JOIN can restore them.
                    if (messageType.equals(LEFT)) {
                        if (m_userID2User.containsKey(userID)) {
                            removeParticipant(user);
                        }
                    }
                }
            } catch (GXO_Exception e) {
                LogManager.err("AuditoriumSharedlet", "error on message", e);
            }
        }
    }

    /**
     * Linear scan over the keys of a table keyed by User objects, matching by UserID equality;
     * returns the stored key instance or null when none matches.
     */
    public User findKey(Hashtable myHash, User user) {
        User userKey;
        Enumeration enumeration = myHash.keys();
        while (enumeration.hasMoreElements()) {
            userKey = (User) enumeration.nextElement();
            if (userKey.getUserID().equals(user.getUserID())) {
                return userKey;
            }
        }
        return null;
    }

    /**
     * Synchronizes on the request message itself. Three request kinds are answered: an instant
     * message, a query for the moderatables enabled on this machine, and phone-user commands.
     */
    public void onRequest(GMS_Message m, GMS_MessageReplyer r) {
        synchronized (m) {
            try {
                if (m instanceof GMS_ObjectMessage) {
                    GMS_ObjectMessage msg = (GMS_ObjectMessage) m;
                    String messageType = (String) msg.getProperty(MESSAGETYPE);
                    String messageText = (String) msg.getProperty(MESSAGECONTENT);
                    User sender = (User) msg.getObject();
                    if (messageType.equals(INSTANTMESSAGE)) {
                        msg = (GMS_ObjectMessage) m_publisherForPublic.createMessage((short) 3, (short) 3);
                        // The reply goes out before the parent is notified, so the sender's timed
                        // request is answered before the local notification runs.
                        r.reply(m, msg);
                        m_parent.notifyInstantMsg(sender, messageText);
                    }
                }
                if (m instanceof GMS_TextMessage) {
                    GMS_TextMessage msg = (GMS_TextMessage) m;
                    String messageType = (String) msg.getProperty(MESSAGETYPE);
                    // The request carries moderatable name to MIME pairs as properties; a pair is
                    // echoed only if its MIME is a loaded sharedlet type and the element is
                    // enabled locally. The messagetype property is enumerated too, and passes only
                    // if its value is listed as a sharedlet type.
                    if (messageType != null && messageType.equals(MODERATABLE)) {
                        GMS_TextMessage response = (GMS_TextMessage) m_publisherForPublic.createMessage((short) 0, (short) 1);
                        response.setText("I got your request");
                        Enumeration names = msg.getPropertyNames();
                        Vector sharedletMIMEs = m_sharedletManager.getSharedletTypes();
                        while (names.hasMoreElements()) {
                            String moderatable = (String) names.nextElement();
                            String sharedletMIME = (String) msg.getProperty(moderatable);
                            if (sharedletMIMEs.contains(sharedletMIME)) {
                                if (m_capabilitiesManager.isLocalModeratable(sharedletMIME, moderatable)) {
                                    response.setProperty(moderatable, sharedletMIME);
                                }
                            }
                        }
                        String role = m_capabilitiesManager.getCurrentApplicationRole();
                        // The local role travels under the MODERATABLE key, which is why
                        // getRemoteInfo skips that key when collecting moderatable names.
                        response.setProperty(MODERATABLE, role);
                        r.reply(m, response);
                    }else if (messageType != null && messageType.equals("phoneuser")){
                        // The "label" property carries the phone user's ID as used in every phone
                        // table. Each command is tested on its own, and a reply is sent whatever
                        // the command was.
                        synchronized (m_lockForPhoneUser) {
                            String command = (String) msg.getProperty("command");
                            String label = (String) msg.getProperty("label");
                            String name = (String) msg.getProperty("name");
                            String isSpeaking =(String) msg.getProperty("isSpeaking");
                            if (command.equals("PhoneUserJoin")){
                                addPhoneUser(label,name,isSpeaking);
                            }
                            if (command.equals("PhoneUserLeft")){
                                removePhoneUser(label);
                            }
                            if (command.equals("speaking")){
                                phoneUserSpeaking(label,isSpeaking);
                            }
                            GMS_TextMessage response = (GMS_TextMessage) m_publisherForPublic.createMessage((short) 0, (short) 1);
                            response.setText("I got your request");
                            r.reply(m, response);
                        }
                    }
                }

            } catch (GXO_Exception e) {
                LogManager.err("Auditorium", "Error while handling instant message request", e);
            }
        }
    }

    /**
     * AWT marks the popup trigger on press or release depending on the platform, so all three
     * events forward right-button clicks and checkPopup keeps only the one flagged by
     * isPopupTrigger.
     */
    public void mouseClicked(MouseEvent e) {
        if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {  //right mouse
            {
                checkPopup(e);
            }
        }
    }

    public void mousePressed(MouseEvent e) {
        if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {  //right mouse
            {
                checkPopup(e);
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {  //right mouse
            {
                checkPopup(e);
            }
        }
    }

    /**
     * Leaving a label or the table hides the hover popup and stops both timers.
     */
    public void mouseExited(MouseEvent e) {
        m_userInfoPopup.stop();
    }

    /**
     * Records where the pointer is and over which component, then arms the show timer so the popup
     * appears after the pointer rests for the show delay.
     */
    public void mouseEntered(MouseEvent e) {
        m_currentMouseLocation = e.getPoint();
        m_currentObjectMouseOn = e.getSource();
        m_userInfoPopup.start();
    }

    /**
     * Each move resets the show delay, and hides the popup if it was showing.
     */
    public void mouseMoved(MouseEvent e) {
        m_currentMouseLocation = e.getPoint();
        m_currentObjectMouseOn = e.getSource();
        m_userInfoPopup.restart();
    }

    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Fixed commands are tested first, then moderatable names, then role names, so a moderatable
     * or role equal to a fixed command would never reach its own branch.
     */
    public void actionPerformed(ActionEvent ae) {
        String command = ae.getActionCommand();

        if (command.equals(INSTANTMESSAGE)) {
            // Instant message and "Set Label" dialogs are placed near the hovered label, question
            // and trouble dialogs near the menu item that fired.
            createDialog(INSTANTMESSAGE, (Component) m_currentObjectMouseOn);
            return;
        }

        if (command.equals(CLEAR)) {
            clearProblem();
            return;
        }
        if (command.equals(OK)) {
            // The local user's own clear is sent as CLEAR with note OK, which onMessage handles
            // like an OK message.
            broadcastMessage(m_myUser, CLEAR, OK);
            return;
        }

        if (command.equals(GIVECONTROL)) {
            giveallControl();
            return;
        }

        if (command.equals(REMOVECONTROL)) {
            removeallControl();
            return;
        }
        if (command.equals(QUESTION)) {
            createDialog(QUESTION, (Component) ae.getSource());
            return;
        }

        if (command.equals(TROUBLE)) {
            createDialog(TROUBLE, (Component) ae.getSource());
            return;
        }
        if (command.equals("phonelabel")){
            createDialog("Set Label",(Component) m_currentObjectMouseOn);
            return;
        }
        // these are for each moderatables
        if (m_moderation2SharedletMIME.containsKey(command)) {
            toggleUserCapability(command, (MenuItem) ae.getSource());
            return;
        }

        // these are for the display for the role of this remote user
        Vector applicationRoles = m_capabilitiesManager.getApplicationRoles();
        // A role chosen from the popup is sent only when it differs from the role the selected
        // user last reported; a permission refusal is logged.
        if (applicationRoles.contains(command)) {
            try {
                if (!m_remoteRole.equals(command)) {
                    m_capabilitiesManager.setRemoteApplicationRole(m_selectedUser.getUserID(), command);
                }
            } catch (PermissionDeniedException e) {
                LogManager.err("auditorium set remote role", "Permission denied for setRemoteApplicationRole for user: " + m_selectedUser.getUserID().toString(), e);
            }
        }
    }

    /**
     * The User goes as the message body so receivers take the user ID from it; type and text go as
     * properties. A failed send is only logged.
     */
    public void broadcastMessage(User user, String messageType, String messageText) {
        try {
            // broadcast to all ...
            GMS_ObjectMessage msg = (GMS_ObjectMessage) m_publisherForPrivate.createMessage((short) 0, (short) 3);
            msg.setObject(user);
            msg.setProperty(MESSAGETYPE, messageType);
            msg.setProperty(MESSAGECONTENT, messageText);
            m_publisherForPrivate.broadcast(msg);
        } catch (com.zenvotro.gxo.GXO_Exception ex) {
            LogManager.err("auditorium", "Unable to broadcast", ex);
        }
    }
    // clear the problem or question

    public void clearProblem() {
        // Clears the selected user's trouble or question by broadcasting on that user's behalf.
        broadcastMessage(m_selectedUser, CLEAR, OK);
    }

    /**
     * The item's current checkbox state decides between enabling and disabling the element for the
     * selected user; the item must be a CheckboxMenuItem.
     */
    public void toggleUserCapability(String moderation, MenuItem item) {
        String sharedletMIME = (String) m_moderation2SharedletMIME.get(moderation);
        try {
            if (((CheckboxMenuItem) item).getState()) {
                //add in the moderation
                m_capabilitiesManager.enableRemoteModeratable(sharedletMIME, moderation, m_selectedUser.getUserID());
            } else {
                //remove the moderation
                m_capabilitiesManager.disableRemoteModeratable(sharedletMIME, moderation, m_selectedUser.getUserID());
            }
        } catch (PermissionDeniedException e) {
            LogManager.err("auditorium give control", "Permission denied for enableRemoteModeratable of user: " + m_selectedUser.getUserID().toString(), e);
        }
    }

    /**
     * Enables every element in m_moderation2SharedletMIME not yet enabled for the selected user; a
     * refusal for one element is logged and the loop goes on. The map is filled when the popup
     * opens, before this command can arrive.
     */
    public void giveallControl() {
        Enumeration enumeration = m_moderation2SharedletMIME.keys();
        String moderation;
        String sharedletMIME;
        while (enumeration.hasMoreElements()) {
            moderation = (String) enumeration.nextElement();
            sharedletMIME = (String) m_moderation2SharedletMIME.get(moderation);
            try {
                if (!m_capabilitiesManager.isRemoteModeratable(sharedletMIME, moderation, m_selectedUser.getUserID())) {
                    m_capabilitiesManager.enableRemoteModeratable(sharedletMIME, moderation, m_selectedUser.getUserID());
                }
            } catch (PermissionDeniedException e) {
                LogManager.err("auditorium give all control", "Permission denied for enableRemoteModeratable for user: " + m_selectedUser.getUserID().toString(), e);
            }
        }
    }

    /**
     * Mirror of giveallControl: disables each element currently enabled for the selected user,
     * logging refusals one by one.
     */
    public void removeallControl() {
        Enumeration enumeration = m_moderation2SharedletMIME.keys();
        String moderation;
        String sharedletMIME;
        while (enumeration.hasMoreElements()) {
            moderation = (String) enumeration.nextElement();
            sharedletMIME = (String) m_moderation2SharedletMIME.get(moderation);
            try {
                if (m_capabilitiesManager.isRemoteModeratable(sharedletMIME, moderation, m_selectedUser.getUserID())) {
                    m_capabilitiesManager.disableRemoteModeratable(sharedletMIME, moderation, m_selectedUser.getUserID());
                }
            } catch (PermissionDeniedException e) {
                LogManager.err("auditorium remove all control", "Permission denied for disableRemoteModeratable for user: " + m_selectedUser.getUserID().toString(), e);
            }
        }
    }

    /**
     * A JLabel source is an icon in the auditorium view; otherwise the source is the list table
     * and the label is looked up at the click point. Normal users are checked before phone users.
     */
    private void checkPopup(MouseEvent e) {
        Point location = e.getPoint();
        //get the label that mouse click
        if (e.isPopupTrigger()) {
            JLabel label;
            if (e.getSource() instanceof JLabel) {
                label = (JLabel) e.getSource();
            } else {
                label = (JLabel) m_listView.getValueAt(location);
            }
            // check if it is normal user
            if (m_icon_name2UserID.containsKey(label)) {
                String userID = (String) m_icon_name2UserID.get(label);
                if (userID != null) {
                    m_selectedUser = (User) m_userID2User.get(userID);
                    popupForNormalUser(userID, (Component) e.getSource(), location);
                }
            } else if (m_phoneIcon_Name2UserID.containsKey(label)) {
                //check if it is phone user
                m_phoneUserID = (String) m_phoneIcon_Name2UserID.get(label);
                m_controlPopupMenu.showPopupForPhoneUser((Component) e.getSource(), location.x, location.y);
            }
        }
    }

    /**
     * No popup for oneself. Any local role other than participant gets the control popup after a
     * blocking round trip to the remote user; participants get the plain popup.
     */
    private void popupForNormalUser(String userID, Component label, Point location) {
        // mouse on the label
        if (m_selectedUser != null && !userID.equals(m_myUserID)) {
            String role = m_capabilitiesManager.getCurrentApplicationRole().toLowerCase();
            String state = (String) m_userID2State.get(userID);
            if (!role.equals("participant")) {
                /*
                 * update the moderations of this remote site or user
                 */
                // updated also the information in the sharedlet
                createModeratableHash();
                // get the remote user's moderations and role
                m_remoteRole = null;
                // Waits up to 2000 ms for the remote reply on the calling thread, which here is
                // the mouse event handler.
                getRemoteInfo();
                // for moderations
                Hashtable moderatable2Able = new Hashtable();
                // Each local moderatable element becomes "t" when the remote user reported it
                // enabled and "f" otherwise, which the menu turns into checkbox states.
                Enumeration enumeration = m_moderation2SharedletMIME.keys();
                String moderatable;
                while (enumeration.hasMoreElements()) {
                    moderatable = (String) enumeration.nextElement();
                    if (m_remoteModeratables.contains(moderatable)) {
                        moderatable2Able.put(moderatable, "t");
                    } else {
                        moderatable2Able.put(moderatable, "f");
                    }

                }
                // now for role
                Vector applicationRoles = m_capabilitiesManager.getApplicationRoles();
                // Only a host gets the list of roles, so only hosts can change another user's role
                // from the popup.
                if (!role.equals("host")) {
                    applicationRoles = null;
                }
                if (m_remoteRole != null) {
                    boolean clear = false;
                    // The clear entry is offered only while the selected user is in trouble or has
                    // a question.
                    if (state.equals(TROUBLE) || state.equals(QUESTION)) {
                        clear = true;
                    }
                    m_controlPopupMenu.showPopup(moderatable2Able, applicationRoles, m_remoteRole, label, location.x, location.y, clear);
                }
            } else {
                //for participants
                m_controlPopupMenu.showPopup(label, location.x, location.y);
            }
        }

    }

    /**
     * Clears and refills the element-to-MIME map from every loaded sharedlet type; if two types
     * share an element name, the later type wins.
     */
    private void createModeratableHash() {
        m_moderation2SharedletMIME.clear();
        Vector v;
        Vector sharedletMIMEs = m_sharedletManager.getSharedletTypes();
        for (int i = 0; i < sharedletMIMEs.size(); i++) {
            v = m_capabilitiesManager.getModeratableElements((String) sharedletMIMEs.elementAt(i));
            for (int j = 0; j < v.size(); j++) {
                m_moderation2SharedletMIME.put(v.elementAt(j), sharedletMIMEs.elementAt(i));
            }
        }
    }

    /**
     * Sends every local element and MIME pair to the selected user and waits 2000 ms. On a reply
     * the remote list is replaced and m_remoteRole set; with no reply the old list stays but
     * m_remoteRole remains null, which keeps popupForNormalUser from showing the menu.
     */
    private void getRemoteInfo() {
        GMS_TextMessage response = null;

        // send a request to the selected user and wait for reply
        try {
            GMS_TextMessage msg = (GMS_TextMessage) m_publisherForPublic.createMessage((short) 0, (short) 1);
            msg.setProperty(MESSAGETYPE, MODERATABLE);
            msg.setText("requestRemoteModeratables");
            //set all the moderatables
            Enumeration enumeration = m_moderation2SharedletMIME.keys();
            String moderatable;
            while (enumeration.hasMoreElements()) {
                moderatable = (String) enumeration.nextElement();
                msg.setProperty(moderatable, m_moderation2SharedletMIME.get(moderatable));
            }

            GMS_UserDestinationSelector selector = (GMS_UserDestinationSelector) m_publisherForPublic.createDestinationSelector("GMS_UserDestinationSelector");
            selector.setUserID(m_selectedUser.getUserID());
            GMS_Destination dst = m_streamForPublic.findDestination(selector);
            response = (GMS_TextMessage) m_publisherForPublic.request(msg, dst, 2000);

            if (response == null) {
                LogManager.err("remote moderatable request", "No reply.");
            } else {
                m_remoteModeratables.removeAllElements();
                m_remoteRole = (String) response.getProperty(MODERATABLE);
                enumeration = response.getPropertyNames();
                String remoteModeratable;
                while (enumeration.hasMoreElements()) {
                    remoteModeratable = (String) enumeration.nextElement();
                    // The MODERATABLE key carries the remote role, not an element name.
                    if (!remoteModeratable.equals(MODERATABLE)) {
                        m_remoteModeratables.addElement(remoteModeratable);
                    }
                }
            }

        } catch (GXO_Exception e) {
            LogManager.err("Remote modearatoable request", "Unable to send request message to user: " + m_selectedUser.getUserID().toString(), e);
        }
    }

    /**
     * Multicasts a request on the private stream and waits up to 5000 ms for one reply whose body
     * is a Vector of five tables: state, note, role, speaking flag and User, in that order. The
     * tables are replaced wholesale, so the sender must keep that order.
     */
    private void updateStateForNormalUser() {
        GMS_ObjectMessage response = null;

        // sending a multicast request and wait for reply
        try {
            GMS_TextMessage requestMsg = (GMS_TextMessage) m_publisherForPrivate.createMessage((short) 0, (short) 1);
            requestMsg.setText("request");
            GMS_MulticastDestinationSelector selector = (GMS_MulticastDestinationSelector) m_publisherForPrivate.createDestinationSelector("GMS_MulticastDestinationSelector");

            GMS_Destination dst = m_streamForPrivate.findDestination(selector);
            response = (GMS_ObjectMessage) m_publisherForPrivate.request(requestMsg, dst, 5000);
            // Set as soon as the request returns, before the tables are swapped;
            // initialParticipants sets it again after drawing.
            m_isReady = true;
            if (response != null) {
                //convert it
                Vector v = (Vector) response.getObject();
                m_userID2State = (Hashtable) v.elementAt(0);
                m_userID2Content = (Hashtable) v.elementAt(1);
                m_userID2Role = (Hashtable) v.elementAt(2);
                m_userID2Speak = (Hashtable) v.elementAt(3);
                m_userID2User = (Hashtable) v.elementAt(4);
            } else {
                m_userID2State = new Hashtable();
                m_userID2Content = new Hashtable();
                m_userID2Role = new Hashtable();
                m_userID2Speak = new Hashtable();
                m_userID2User = new Hashtable();
            }
        } catch (GXO_Exception e) {
            LogManager.err("AuditoriumSharedlet", "Unable to update sessionLogic state", e);
        }
    }

    /**
     * Asks this user's own destination on the public stream for the phone-user list and waits 2000
     * ms. The reply body is a Vector of a user ID to name table and a speaking table; a phone user
     * counts as speaking when its ID is a key in the second table, whatever the value.
     */
    public void updateStateForPhoneUser() {
        GMS_ObjectMessage response = null;

        // request the phone user list and wait for reply
        try {
            GMS_TextMessage requestMsg = (GMS_TextMessage) m_publisherForPublic.createMessage((short) 0, (short) 1);
            requestMsg.setText("requestphone");
            GMS_UserDestinationSelector selector = (GMS_UserDestinationSelector) m_publisherForPublic.createDestinationSelector("GMS_UserDestinationSelector");
            selector.setUserID(m_myUser.getUserID());

            GMS_Destination dst = m_streamForPublic.findDestination(selector);
            response = (GMS_ObjectMessage) m_publisherForPublic.request(requestMsg, dst, 2000);
            if (response != null) {
                //convert it
                Vector v = (Vector) response.getObject();
                Hashtable userID2UserName = (Hashtable) v.elementAt(0);
                Hashtable userID2Speak = (Hashtable) v.elementAt(1);
                Enumeration enumeration = userID2UserName.keys();
                while(enumeration.hasMoreElements()){
                    String userID = (String) enumeration.nextElement();
                    String name = (String) userID2UserName.get(userID);
                    if (userID2Speak.containsKey(userID)){
                        addPhoneUser(userID, name, "t");
                    }else{
                        addPhoneUser(userID, name, "f");
                    }
                }
            } else {
                // A missing reply is only logged; phone users can still arrive later through
                // "phoneuser" requests in onRequest.
                LogManager.err("auditoriumSharedlet", "Unable to get phoneuser list commsharedlet may be loaded late that VA, commsharedlet will send user info later");
            }
        } catch (GXO_Exception ex) {
            LogManager.err("auditoriumSharedlet", "Unable to broadcast the phone user msg", ex);
        }
    }

    /**
     * Holds the normal-user lock so no message is applied halfway through. addNewUser raises the
     * trouble and question counts for users already in those states, so the counts pushed
     * afterwards match the snapshot.
     */
    public void initialParticipants() {
        /*
         * Before this, we should update the data from the Communication sharedlet
         */
        synchronized (m_lockForNormalUser) {
            updateStateForNormalUser();
            Enumeration enumeration = m_userID2User.keys();
            String userID;
            String state;
            User user;
            String role;
            String speak;
            while (enumeration.hasMoreElements()) {
                userID = (String) enumeration.nextElement();
                // Users already holding an icon are skipped so a repeat call does not draw them
                // twice.
                if (!m_userID2Icon.containsKey(userID)) {
                    state = (String) m_userID2State.get(userID);
                    role = (String) m_userID2Role.get(userID);
                    speak = (String) m_userID2Speak.get(userID);
                    user = (User) m_userID2User.get(userID);
                    addNewUser(user, state, role, speak);
                }
            }
            m_parent.setTroubleCounts(m_troubleCounts);
            m_parent.setQuestionCounts(m_questionCounts);
        }
        m_isReady = true;
    }
    /**
     * Unknown phone IDs are ignored; a known ID switches between the speaking and plain phone
     * icons.
     */
    private void phoneUserSpeaking(String label, String isSpeaking){
        if (m_phoneUserID2UserName.containsKey(label)){
            JLabel iconLabel = (JLabel)m_phoneUserID2Icon.get(label);
            if (iconLabel != null){
                if (isSpeaking.equals("t")){
                    iconLabel.setIcon(m_phoneUserSpeakIcon);
                }else{
                    iconLabel.setIcon(m_phoneUserIcon);
                }
            }
            m_listView.repaint(100);
            m_auditoriumView.repaint(100);
        }
    }

    /**
     * A null or empty name, or the spelling "Phone caller", becomes "Phone Caller", which the
     * hover popup treats as no custom name. A duplicate ID is logged and the existing labels are
     * kept.
     */
    private void addPhoneUser(String userID, String name, String isSpeaking) {
        if (name == null){
            name = new String("Phone Caller");
        }else if (name.length() == 0){
            name = new String("Phone Caller");
        }else if (name.equals("Phone caller")){
            name = new String("Phone Caller");
        }
        if (!m_phoneUserID2Icon.containsKey(userID)) {
            JLabel nameLabel = new JLabel(name);
            JLabel iconLabel = null;
            if (isSpeaking.equals("t")){
                iconLabel = new JLabel(m_phoneUserSpeakIcon);
            }else{
                iconLabel = new JLabel(m_phoneUserIcon);
            }
            iconLabel.setPreferredSize(new Dimension(m_iconWidth, m_iconHeight));
            // Both labels map back to the ID so clicks and hovers in either view find the phone
            // user.
            m_phoneIcon_Name2UserID.put(iconLabel, userID);
            m_phoneIcon_Name2UserID.put(nameLabel, userID);
            m_phoneUserID2Icon.put(userID, iconLabel);
            m_phoneUserID2Name.put(userID, nameLabel);
            m_phoneUserID2UserName.put(userID, name);
            iconLabel.addMouseListener(this);
            iconLabel.addMouseMotionListener(this);
            m_auditoriumView.addPhoneUser(iconLabel);
            m_listView.addPhoneUser(iconLabel, nameLabel);
            // Phone users count toward the same user total as normal users.
            m_userCounts++;
            m_parent.setUserCount(m_userCounts);
        } else {
            LogManager.err("AuditoriumSharedlet", "Duplicate phone user");
        }
    }

    /**
     * Acts only when both labels exist, so an unknown or already removed ID changes nothing and
     * the count stays put.
     */
    private void removePhoneUser(String userID) {
        if (userID != null) {
            JLabel nameLabel = (JLabel) m_phoneUserID2Name.get(userID);
            JLabel iconLabel = (JLabel) m_phoneUserID2Icon.get(userID);
            if (nameLabel != null && iconLabel != null) {
                m_listView.removePhoneUser(iconLabel);
                m_auditoriumView.removePhoneUser(iconLabel);
                m_phoneUserID2Icon.remove(userID);
                m_phoneUserID2Name.remove(userID);
                m_phoneIcon_Name2UserID.remove(nameLabel);
                m_phoneIcon_Name2UserID.remove(iconLabel);
                m_phoneUserID2UserName.remove(userID);
                m_userCounts--;
                m_parent.setUserCount(m_userCounts);
            }
        }
    }

    /**
     * Draws or refreshes one normal user. A new ID gets fresh labels; a known ID reuses its labels
     * with a new name and icon. In both cases icon precedence is trouble, then question, then
     * role, and the matching counter is raised.
     */
    private void addNewUser(User user, String state, String role, String speak) {
        String userID = user.getUserID().getID();
        // When the snapshot or a rejoin shows the local user in trouble or with a question, the
        // parent switches to its never-mind display unless the user is host.
        if (userID.equals(m_myUserID) && ( state.equals(TROUBLE) || state.equals(QUESTION))) {
            if (!role.equals("host")) {
                // I need to display the neverMind icon
                m_parent.changeToNeverMind(state);
            }
        }
        if (!m_userID2Icon.containsKey(userID)) {
            String name = user.getFirstName() + " " + user.getLastName();
            JLabel nameLabel = new JLabel(name);
            JLabel iconLabel = null;
            if (state.equals(TROUBLE)) {
                if (speak.equals("t")) {
                    iconLabel = new JLabel(m_troubleSpeakIcon);
                } else {
                    iconLabel = new JLabel(m_troubleIcon);
                }
                m_troubleCounts++;
            } else if (state.equals(QUESTION)) {
                if (speak.equals("t")) {
                    iconLabel = new JLabel(m_questionSpeakIcon);
                } else {
                    iconLabel = new JLabel(m_questionIcon);
                }
                m_questionCounts++;
            } else {
                if (role.equals("host")) {
                    if (speak.equals("t")) {
                        iconLabel = new JLabel(m_hostSpeakIcon);
                    } else {
                        iconLabel = new JLabel(m_hostIcon);
                    }

                } else if (role.equals("participant")) {
                    if (speak.equals("t")) {
                        iconLabel = new JLabel(m_participantSpeakIcon);
                    } else {
                        iconLabel = new JLabel(m_participantIcon);
                    }

                } else {
                    if (speak.equals("t")) {
                        iconLabel = new JLabel(m_moderatorSpeakIcon);
                    } else {
                        iconLabel = new JLabel(m_moderatorIcon);
                    }
                }
            }
            // Fixes the label size so icon layout does not depend on which image is showing.
            iconLabel.setPreferredSize(new Dimension(m_iconWidth, m_iconHeight));
            m_icon_name2UserID.put(iconLabel, userID);
            m_icon_name2UserID.put(nameLabel, userID);
            m_userID2Icon.put(userID, iconLabel);
            m_userID2Name.put(userID, nameLabel);
            addParticipant(role, iconLabel, nameLabel, true);
        } else {
            JLabel nameLabel = (JLabel) m_userID2Name.get(userID);
            String name = user.getFirstName() + " " + user.getLastName();
            nameLabel.setText(name);
            JLabel iconLabel = (JLabel) m_userID2Icon.get(userID);
            if (state.equals(TROUBLE)) {
                if (speak.equals("t")) {
                    iconLabel.setIcon(m_troubleSpeakIcon);
                } else {
                    iconLabel.setIcon(m_troubleIcon);
                }
                m_troubleCounts++;
            } else if (state.equals(QUESTION)) {
                if (speak.equals("t")) {
                    iconLabel.setIcon(m_questionSpeakIcon);
                } else {
                    iconLabel.setIcon(m_questionIcon);
                }
                m_questionCounts++;
            } else {
                if (role.equals("host")) {
                    if (speak.equals("t")) {
                        iconLabel.setIcon(m_hostSpeakIcon);
                    } else {
                        iconLabel.setIcon(m_hostIcon);
                    }

                } else if (role.equals("participant")) {
                    if (speak.equals("t")) {
                        iconLabel.setIcon(m_participantSpeakIcon);
                    } else {
                        iconLabel.setIcon(m_participantIcon);
                    }
                } else {
                    if (speak.equals("t")) {
                        iconLabel.setIcon(m_moderatorSpeakIcon);
                    } else {
                        iconLabel.setIcon(m_moderatorIcon);
                    }
                }
            }
            // Passing false stops addParticipant from adding the mouse listeners a second time to
            // a reused label.
            addParticipant(role, iconLabel, nameLabel, false);
        }
    }

    /**
     * Adds the labels to both views and pushes user, trouble and question counts to the parent.
     * Mouse listeners are attached only when newUser is true, since reused labels already carry
     * them.
     */
    public void addParticipant(String role, JLabel iconLabel, JLabel nameLabel, boolean newUser) {
        if (newUser) {
            iconLabel.addMouseListener(this);
            iconLabel.addMouseMotionListener(this);

        }
        //update the auditorioView
        m_auditoriumView.addParticipant(role, iconLabel);
        //update the ListView
        m_listView.addParticipant(iconLabel, nameLabel);
        m_userCounts++;
        m_parent.setUserCount(m_userCounts);
        m_parent.setTroubleCounts(m_troubleCounts);
        m_parent.setQuestionCounts(m_questionCounts);
    }

    /**
     * This function gets called by the event handler to handle network event
     * of receving a RemoveUser and take appropriate visual actions
     */
    public void removeParticipant(User user) {
        // The label tables are kept, so a rejoin goes through addNewUser's reuse branch. The state
        // entry is also kept, and its value decides which counter drops here.
        if (user != null) {
            String userID = user.getUserID().getID();
            String state = (String) m_userID2State.get(userID);
            JLabel iconLabel = (JLabel) m_userID2Icon.get(userID);
            //update the user hash
            m_userID2User.remove(userID);
            //update the ListView
            m_listView.removeParticipant(iconLabel);
            //update the auditoriumView
            m_auditoriumView.removeParticipant(iconLabel);
            //update the counts of users
            m_userCounts--;
            if (state.equals(TROUBLE)) {
                // change in the number of participants with problems
                m_troubleCounts--;
                if (m_troubleCounts < 0) {
                    m_troubleCounts = 0;
                }
                m_parent.setTroubleCounts(m_troubleCounts);
            }
            if (state.equals(QUESTION)) {
                // change in the number of participants with questions
                m_questionCounts--;
                if (m_questionCounts < 0) {
                    m_questionCounts = 0;
                }
                m_parent.setQuestionCounts(m_questionCounts);
            }
            m_parent.setUserCount(m_userCounts);

        }
    }
    /*
     * This is the function used to wrap the lines provide the max length of a word
     */

    private String lineWrap(int width, String content) {
        String wraped = new String();
        StringTokenizer st0 = new StringTokenizer(content, "\n");
        int length;
        int numsInOneLine;
        String line;
        String word;
        StringTokenizer st1;
        while (st0.hasMoreTokens()) {
            wraped += "\n";
            line = st0.nextToken();
            st1 = new StringTokenizer(line, " ");
            length = 0;
            numsInOneLine = 0;
            while (st1.hasMoreTokens()) {
                word = st1.nextToken();
                // A word that fits with room to spare is followed by a space; one that fills the
                // line exactly ends it with "\n".
                if (length + word.length() < width) {
                    wraped += word + " ";
                    numsInOneLine++;
                    length += word.length() + 1;
                } else if (length + word.length() == width) {
                    wraped += word + "\n";
                    numsInOneLine = 0;
                    length = 0;
                } else {
                    if (numsInOneLine > 0) {
                        wraped += "\n";
                    }
                    //have to divide the word into more than one line
                    while (true) {
                        if (word.length() < width) {
                            wraped += word + " ";
                            length = word.length() + 1;
                            break;
                        } else if (word.length() == width) {
                            wraped += word + "\n";
                            length = 0;
                            break;
                        } else {
                            wraped += word.substring(0, width) + "\n";
                            word = word.substring(width);
                            length = 0;
                        }
                    }
                    // A leftover fragment counts as one word already on the new line.
                    if (length == 0) {
                        numsInOneLine = 0;
                    } else {
                        numsInOneLine = 1;
                    }
                }
            }
        }
        return wraped;
    }

    /**
     * Modal variant: showConfirmDialog returns only after the user closes it. Instant messages go
     * to the selected user, questions and troubles come from the local user, and only OK with
     * non-empty text sends anything; any other type leaves option at -1.
     */
    public void createDialog(String dialogType) {
        String title = "";
        User user = null;
        JTextArea message = new JTextArea();
        message.setText("");
        message.setEditable(true);
        message.setLineWrap(true);
        message.setWrapStyleWord(true);
        message.requestFocus();
        JScrollPane messagePane = new JScrollPane(message);
        messagePane.setPreferredSize(new Dimension(150, 60));
        messagePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        int option = -1;
        if (dialogType.equals(INSTANTMESSAGE)) {
            user = m_selectedUser;
            title = "Instant Message To: " + m_selectedUser.getFirstName() + " " + m_selectedUser.getLastName();
            option = JOptionPane.showConfirmDialog(m_parent, messagePane, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
        } else if (dialogType.equals(QUESTION) || dialogType.equals(TROUBLE)) {
            user = m_myUser;
            title = dialogType;
            option = JOptionPane.showConfirmDialog(m_parent, messagePane, title, JOptionPane.OK_CANCEL_OPTION);
        }
        if (option == JOptionPane.OK_OPTION && message.getText().length() > 0) {
            if (dialogType.equals(INSTANTMESSAGE)) {
                sendInstantMessage(user, message.getText());
            } else {
                // it is a trouble or question
                // bcz this causes that our state changes, so we will not be able
                // to receive question for ourselves
                m_parent.changeToNeverMind(dialogType);
                broadcastMessage(user, dialogType, message.getText());
            }
        }
    }

    /**
     * Builds a non-modal dialog whose target is fixed now: the instant message recipient or the
     * phone ID is read at creation, so later right-clicks do not retarget an open dialog. Question
     * and trouble dialogs are stored for reuse.
     */
    public JDialog createNewDialog(String dialogType) {
        JDialog d = new JDialog();
        // set the dialog size 
        d.setSize(new Dimension(300, 150));
        User user = null;
        if (dialogType.equals(INSTANTMESSAGE)) {
            user = m_selectedUser;
            d.setTitle("Instant Message To: " + m_selectedUser.getFirstName() + " " + m_selectedUser.getLastName());
        } else if (dialogType.equals(QUESTION) || dialogType.equals(TROUBLE)) {
            user = m_myUser;
            d.setTitle(dialogType);
            if (dialogType.equals(QUESTION)) {
                m_questionDialog = d;
            } else {
                m_troubleDialog = d;
            }
        } else if (dialogType.equals("Set Label")) {
            d.setTitle(dialogType);
            // The label dialog is shorter because it holds a one-line text field instead of a
            // scrolling area.
            d.setSize(new Dimension(300,110));
        }
        JButton o = new JButton("Submit");
        JButton c = new JButton("Cancel");

        o.setPreferredSize(new Dimension(70, 26));
        o.setMargin(new Insets(1, 2, 1, 2));
        c.setPreferredSize(new Dimension(70, 26));
        c.setMargin(new Insets(1, 2, 1, 2));

        //layout all the user interface
        d.getContentPane().setLayout(new GridBagLayout());

        if (dialogType.equals("Set Label")) {
            JTextField phoneLabel = new JTextField();
            phoneLabel.setPreferredSize(new Dimension(100,25));
            constrain(d.getContentPane(), phoneLabel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 5, 5, 5, 5);
            // Uses the phone-ID constructor of MyDialogActionListener, which pairs with the
            // JTextField cast in its handler.
            o.addActionListener(new MyDialogActionListener(d, m_phoneUserID, phoneLabel, dialogType));
        } else {
            JTextArea message = new JTextArea();
            message.requestFocus();
            JScrollPane messagePane = new JScrollPane(message);
            messagePane.setPreferredSize(new Dimension(200, 50));
            constrain(d.getContentPane(), messagePane, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0, 1.0, 5, 5, 5, 5);
            o.addActionListener(new MyDialogActionListener(d, user, message, dialogType));
        }
        c.addActionListener(new MyDialogActionListenerForStop(d, dialogType));
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 1));
        p.setPreferredSize(new Dimension(150, 28));
        p.add(o);
        p.add(c);
        // Buttons go in row 1 under the input in row 0; zero weights keep the button row at its
        // preferred height.
        constrain(d.getContentPane(), p, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 5, 5, 5);
        return d;
    }

    /**
     * Instant message and label dialogs are always new; question and trouble dialogs are reused
     * while one is still tracked. The dialog is centred on the given component before being shown.
     */
    public void createDialog(String dialogType, Component objectRef) {
        JDialog d = null;
        if (dialogType.equals(INSTANTMESSAGE)) {
            //create new dialog
            d = createNewDialog(dialogType);
        } else if (dialogType.equals(QUESTION) || dialogType.equals(TROUBLE)) {
            //reuse the existing dialog if there is one
            if (dialogType.equals(QUESTION)) {
                if (m_questionDialog != null) {
                    d = m_questionDialog;
                } else {
                    d = createNewDialog(dialogType);
                }
            } else {
                if (m_troubleDialog != null) {
                    d = m_troubleDialog;
                } else {
                    d = createNewDialog(dialogType);
                }
            }
        } else if (dialogType.equals("Set Label")) {
            d = createNewDialog(dialogType);
        }
        if (d != null) {
            d.setLocationRelativeTo(objectRef);
            d.setVisible(true);
        }
    }


    /**
     * Cancel hides and disposes the dialog and drops the stored question or trouble reference, so
     * the next request builds a new one.
     */
    class MyDialogActionListenerForStop implements ActionListener {

        private JDialog m_d;
        private String m_dialogType;

        MyDialogActionListenerForStop(JDialog d, String dialogType) {
            m_d = d;
            m_dialogType = dialogType;
        }

        public void actionPerformed(ActionEvent ae) {
            m_d.setVisible(false);
            m_d.dispose();
            if (m_dialogType.equals(QUESTION)) {
                m_questionDialog = null;
            }
            if (m_dialogType.equals(TROUBLE)) {
                m_troubleDialog = null;
            }
        }
    }

    /**
     * Submit handler; m_message is a JTextArea for message dialogs and a JTextField for the label
     * dialog, and the cast in actionPerformed relies on dialogType to tell them apart.
     */
    class MyDialogActionListener implements ActionListener {

        private JDialog m_d;
        private User m_user = null;
        private Component m_message;
        private String m_dialogType;
        private String m_phoneID = null;

        MyDialogActionListener(JDialog d, User user, Component message, String dialogType) {
            m_d = d;
            m_user = user;
            m_message = message;
            m_dialogType = dialogType;
        }

        /**
         * The String second argument selects this constructor, used only for the label dialog.
         */
        MyDialogActionListener(JDialog d, String phoneID, Component message, String dialogType) {
            m_d = d;
            m_phoneID = phoneID;
            m_message = message;
            m_dialogType = dialogType;
        }

        /**
         * The dialog closes before sending. Question and trouble notes are broadcast as typed; a
         * label is applied only when non-empty and only to a phone ID still present.
         */
        public void actionPerformed(ActionEvent e) {
            m_d.setVisible(false);
            m_d.dispose();
            if (m_dialogType.equals(INSTANTMESSAGE)) {
                sendInstantMessage(m_user, ((JTextArea) m_message).getText());
            } else if (m_dialogType.equals(TROUBLE) || m_dialogType.equals(QUESTION)) {
                // it is a trouble or question
                // bcz this causes that our state changes, so we will not be able
                // to receive question for ourselves
                m_parent.changeToNeverMind(m_dialogType);
                broadcastMessage(m_user, m_dialogType, ((JTextArea) m_message).getText());
            } else if (m_dialogType.equals("Set Label")) {
                String inputValue = ((JTextField) m_message).getText();
                if (inputValue != null && inputValue.length() > 0) {
                    if (m_phoneUserID2UserName.containsKey(m_phoneID)) {
                        m_phoneUserID2UserName.put(m_phoneID,inputValue);
                        JLabel nameLabel = (JLabel)m_phoneUserID2Name.get(m_phoneID);
                        nameLabel.setText(inputValue);
                        nameLabel.repaint(100);
                        m_listView.repaint(100);
                        m_auditoriumView.repaint(100);
                    }
                }
            }
            // Forgetting the stored dialog lets the next question or trouble command build a fresh
            // one.
            if (m_dialogType.equals(QUESTION)) {
                m_questionDialog = null;
            }
            if (m_dialogType.equals(TROUBLE)) {
                m_troubleDialog = null;
            }
        }
    }

    /**
     * Sends the text with the local user as body to the recipient's destination and waits up to
     * 2000 ms. No reply, or a reply whose message type is not 3 (the value onRequest passes first
     * when building its reply), or a send error all show the same error dialog.
     */
    public void sendInstantMessage(User user, String message) {
        // instant messaging via gxo request 
        GMS_ObjectMessage response = null;
        try {
            GMS_ObjectMessage msg = (GMS_ObjectMessage) m_publisherForPublic.createMessage((short) 0, (short) 3);
            msg.setProperty(MESSAGETYPE, INSTANTMESSAGE);
            msg.setProperty(MESSAGECONTENT, message);
            msg.setObject(m_myUser);

            GMS_UserDestinationSelector selector = (GMS_UserDestinationSelector) m_publisherForPublic.createDestinationSelector("GMS_UserDestinationSelector");
            selector.setUserID(user.getUserID());
            GMS_Destination dst = m_streamForPublic.findDestination(selector);
            response = (GMS_ObjectMessage) m_publisherForPublic.request(msg, dst, 2000);
            if (response == null || response.getMessageType() != 3) {
                LogManager.err("Instant message", "No reply.");
                String errMsg = "Instant messsage to " + user.getFirstName() + " " + user.getLastName() + " can not be sent, please try later.";
                ZenvotroMessageDialog dialog = new ZenvotroMessageDialog(m_parent, errMsg, "Connection Error",
                        JOptionPane.YES_OPTION);
                dialog.setVisible(true);
            }
        } catch (GXO_Exception e) {
            LogManager.err("Instant message", "Unable to send instant message to user: " + user.getUserID().toString(), e);
            String errMsg = "Instant messsage to " + user.getFirstName() + " " + user.getLastName() + " can not be sent, please try later.";
            ZenvotroMessageDialog dialog = new ZenvotroMessageDialog(m_parent, errMsg, "Connection Error",
                    JOptionPane.YES_OPTION);
            dialog.setVisible(true);
        }
    }

    /**
     * Places one component in a GridBagLayout container; the container must already use
     * GridBagLayout or the cast fails. Insets are set only when some margin is positive, otherwise
     * the GridBagConstraints default of zero applies.
     */
    public void constrain(Container container, Component component, int grid_x, int grid_y, int grid_width, int grid_height, int fill, int anchor, double weight_x, double weight_y, int top, int left, int bottom, int right) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = grid_x;
        c.gridy = grid_y;
        c.gridwidth = grid_width;
        c.gridheight = grid_height;
        c.fill = fill;
        c.anchor = anchor;
        c.weightx = weight_x;
        c.weighty = weight_y;
        if (top + bottom + left + right > 0) {
            c.insets = new Insets(top, left, bottom, right);
        }
        ((GridBagLayout) container.getLayout()).setConstraints(component, c);
        container.add(component);
    }

    /**
     * The argument is replaced by the role read from the capabilities manager and lowercased; only
     * a real change is broadcast and switches the parent's view, so repeated notices with the same
     * role do nothing.
     */
    public void roleChanged(String newRole) {
        newRole = m_capabilitiesManager.getCurrentApplicationRole();
        newRole = newRole.toLowerCase();
        if (!newRole.equals(m_myRole)) {
            m_myRole = newRole;
            broadcastMessage(m_myUser, ROLE_CHANGE, newRole);
            m_parent.changeView(m_myRole);
        }

    }

    /**
     * Part of CapabilityListener; mode and capability changes need no display update here.
     */
    public void modeChanged(short newMode) {
    }

    public void remoteCapabilityChanged(String capability, boolean enabled, UserID userid) {
    }

    public void capabilityChanged(String capability, boolean enabled) {
    }

    /**
     * Releases the control menu and disposes the hover window.
     */
    public void deactivate(){
        m_controlPopupMenu.deactivate();
        m_userInfoPopup.dispose();
    }

    /**
     * Hover window shared by both views. The show timer (500 ms) and hide timer (5000 ms) both
     * call actionPerformed, which tells them apart by m_on: while hidden any tick shows the popup,
     * while shown any tick hides it.
     */
    static class UserInfoPopup extends JWindow implements ActionListener {

        private JTextArea m_userProfileInPopup;
        private Timer m_showTimer;
        private Timer m_hideTimer;
        private int m_showDelay;
        private int m_dismissDelay;
        private boolean m_on;
        private final AuditoriumLogic logic;

        public UserInfoPopup(AuditoriumLogic logic) {
            this.logic = logic;
            m_showDelay = 500;
            m_dismissDelay = 5000;
            m_on = false;
            windowInit();
            m_userProfileInPopup = new JTextArea();
            m_userProfileInPopup.setOpaque(false);
            m_userProfileInPopup.setLineWrap(true);
            m_userProfileInPopup.setWrapStyleWord(true);
            getContentPane().setLayout(new XYLayout());
            XYConstraints xyconstraints = new XYConstraints(0, 0, 100, -1);
            getContentPane().add(m_userProfileInPopup, xyconstraints);
            // Hue 0.17, saturation 0.12 and brightness 0.99 give a pale, nearly white tint.
            float h = 0.17f;
            float s = 0.12f;
            float b = 0.99f;

            getContentPane().setBackground(Color.getHSBColor(h, s, b));
            m_showTimer = new Timer(m_showDelay, this);
            m_hideTimer = new Timer(m_dismissDelay, this);

        }

        /**
         * Resolves the hovered label the same way checkPopup does. For a normal user it shows the
         * name and either "Host" or the stored note; for a phone user it shows "Phone Caller" plus
         * a custom name if one was set. The window sits 20 px below the pointer.
         */
        public void actionPerformed(ActionEvent ae) {
            if (!m_on) {
                //get the userID by associated with the label object on mouse
                User user = null;
                JLabel label;
                String userID = "";
                Point location;
                if (logic.m_currentObjectMouseOn instanceof JLabel) {
                    label = (JLabel) logic.m_currentObjectMouseOn;
                    // An icon label gives its own screen origin; for the table the list view's
                    // origin is used, and in both cases the stored pointer offset is added.
                    location = label.getLocationOnScreen();
                } else {
                    label = (JLabel) logic.m_listView.getValueAt(logic.m_currentMouseLocation);
                    location = logic.m_listView.getLocationOnScreen();
                }
                if (logic.m_icon_name2UserID.containsKey(label)) {
                    // for normal participants
                    userID = (String) logic.m_icon_name2UserID.get(label);
                    if (userID != null && userID.length() > 0) {
                        user = (User) logic.m_userID2User.get(userID);
                    }
                    if (user != null) {
                        m_userProfileInPopup.setText(user.getFirstName() + " " + user.getLastName());
                        String content;
                        String role = (String) logic.m_userID2Role.get(userID);
                        if (role.equals("host")) {
                            content = new String("Host");
                        } else {
                            content = new String((String) logic.m_userID2Content.get(userID));
                        }
                        m_userProfileInPopup.append("\n" + content);
                        setLocation(location.x + logic.m_currentMouseLocation.x, location.y + logic.m_currentMouseLocation.y + 20);
                        setVisible(true);
                        pack();
                        setVisible(true);
                        m_on = true;
                        m_showTimer.stop();
                        m_hideTimer.start();
                    } else {
                        m_showTimer.stop();
                        m_hideTimer.stop();
                    }
                } else {
                    if (logic.m_phoneIcon_Name2UserID.containsKey(label)) {
                        // for phone participants
                        userID = (String) logic.m_phoneIcon_Name2UserID.get(label);
                        if (userID != null && userID.length() > 0) {
                            m_userProfileInPopup.setText("Phone Caller");
                            if (!((String)logic.m_phoneUserID2UserName.get(userID)).equals("Phone Caller")){
                                m_userProfileInPopup.append("\n"+(String)logic.m_phoneUserID2UserName.get(userID));
                            }
                            setLocation(location.x + logic.m_currentMouseLocation.x, location.y + logic.m_currentMouseLocation.y + 20);
                            setVisible(true);
                            pack();
                            setVisible(true);
                            m_on = true;
                            m_showTimer.stop();
                            m_hideTimer.start();
                        } else {
                            m_showTimer.stop();
                            m_hideTimer.stop();
                        }
                    }
                }
            } else {
                m_on = false;
                setVisible(false);
                m_hideTimer.stop();
            }
        }

        /**
         * If the popup is up it is hidden and the show delay starts over; otherwise the pending
         * show delay is reset.
         */
        public void restart() {
            if (m_on) {
                m_on = false;
                setVisible(false);
                m_showTimer.start();
                m_hideTimer.stop();
            } else {
                m_showTimer.restart();
            }

        }

        public void start() {
            m_showTimer.start();
        }

        /**
         * Stops both timers and hides the window so no pending tick shows it again.
         */
        public void stop() {
            m_showTimer.stop();
            m_hideTimer.stop();
            m_on = false;
            this.setVisible(false);
        }
    }
}
