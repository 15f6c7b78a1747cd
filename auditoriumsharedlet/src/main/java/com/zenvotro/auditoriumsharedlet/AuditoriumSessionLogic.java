/*
 * Keeps the server-side state of an auditorium session in five tables keyed by the user's ID
 * string: state, content text, role, speak flag and the User object. init looks up the
 * communication, session and capabilities services, finds or creates a public and a private
 * stream, listens on the private one and publishes on both. Object messages arriving on the
 * private stream update the tables and are rebroadcast on the public stream, and requests are
 * answered with all five tables in one Vector. Session join and leave events add, refresh or
 * detach a user and announce it publicly. Message and request handling share m_lock, while join
 * and leave share a separate lock, so the two groups are not serialized against each other.
 */
package com.zenvotro.auditoriumsharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_StreamSubscriber;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.PermissionDeniedException;
import com.zenvotro.sharedlet.SessionEvent;
import com.zenvotro.sharedlet.SessionListener;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.sharedlet.SharedletSessionLogic;
import com.zenvotro.util.misc.LogManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AuditoriumSessionLogic implements SharedletSessionLogic, GMS_MessageListener, SessionListener
{
    private Vector m_participants = new Vector();
    /**
     * State per user ID, set here to "ok", "Trouble" or "Question"; a key here means the user has
     * joined on this machine.
     */
    private Hashtable m_userID2State = new Hashtable();
    /**
     * Text shown for each user: "ok!", "Host", or the text of the last Trouble or Question
     * message.
     */
    private Hashtable m_userID2Content = new Hashtable();
    private Hashtable m_userID2Role = new Hashtable();
    /**
     * Speak flag per user ID, "f" on join, otherwise whatever text the last "speak" message
     * carried.
     */
    private Hashtable m_userID2Speak = new Hashtable();
    /**
     * Only this table loses its entry on leave, so a user ID present elsewhere but absent here
     * marks a returning user in userJoined.
     */
    private Hashtable m_userID2User = new Hashtable();

    /**
     * new String() gives each instance its own lock object, unlike a string literal, which is
     * shared across the JVM.
     */
    private Object m_lock = new String();
    private Object m_lockForJoinAndLeave = new String();

    private Context m_ctx = null;

    private SessionManager m_sessionManager = null;
    private CapabilitiesManager m_capabilitiesManager = null;

    private CommunicationService m_commService = null;

    private GMS_Stream m_streamForPublic = null;
    private GMS_Stream m_streamForPrivate = null;


    private GMS_StreamPublisher m_publisherForPublic;
    private GMS_StreamPublisher m_publisherForPrivate;
    private GMS_StreamSubscriber m_subscriberForPublic;
    private GMS_StreamSubscriber m_subscriberForPrivate;


    public AuditoriumSessionLogic()
    {
    }

    /**
     * Must run before any other method, since every other path uses the fields set here; any
     * exception is only logged, leaving the fields after the failing step null.
     */
    public void init(Context ctx)
    {
        m_ctx = ctx;

        // for communication service
        try {
            m_commService = (CommunicationService) m_ctx.lookup("services/CommunicationService");
            // An existing stream with the same name is reused, so only the first lookup for each
            // name creates one.
            m_streamForPublic = m_commService.findStream("application/x-sharedlet-auditorium/public");
            if (m_streamForPublic == null) {
                m_streamForPublic = m_commService.createStream("application/x-sharedlet-auditorium/public");
            }
            // The public stream only gets a publisher here, so this object sends but never
            // receives public messages.
            m_publisherForPublic = m_streamForPublic.createPublisher();

            m_streamForPrivate = m_commService.findStream("application/x-sharedlet-auditorium/private");
            if (m_streamForPrivate == null) {
                m_streamForPrivate = m_commService.createStream("application/x-sharedlet-auditorium/private");
            }
            m_subscriberForPrivate = m_streamForPrivate.createSubscriber();
            // Registering this object as listener is what delivers private-stream messages to
            // onMessage.
            m_subscriberForPrivate.setMessageListener(this);
            m_publisherForPrivate = m_streamForPrivate.createPublisher();

            m_sessionManager = (SessionManager) m_ctx.lookup("services/SessionManager");
            // Makes the session manager call userJoined and userLeft for this session.
            m_sessionManager.addSessionListener(this);

            m_capabilitiesManager = (CapabilitiesManager) m_ctx.lookup("services/CapabilitiesManager");
        } catch (Exception e)
        {
            LogManager.err("AuditoriumSharedlet", "Unable to get comm service", e);
        }
    }


    /**
     * Handles only object messages whose payload is a User; the type checks are independent, so at
     * most one branch matches a given type. For example a "Question" from a joined user with text
     * "why?" sets the state to "Question" and the content to "why?", then the same type and text
     * go out on the public stream.
     */
    public void onMessage(GMS_Message m)
    {
        synchronized (m_lock)
        {
            try
            {
                if (m instanceof GMS_ObjectMessage)
                {
                    GMS_ObjectMessage msg = (GMS_ObjectMessage) m;
                    User user = (User) msg.getObject();
                    String userID = user.getUserID().getID();
                    String messageType = (String) msg.getProperty("messagetype");
                    String messageText = (String) msg.getProperty("messagecontent");

                    if (messageType.equals("clear"))
                    {
                        // clear resets a joined user to the same defaults a non-host gets on join;
                        // unknown users are only logged.
                        if (m_userID2State.containsKey(userID))
                        {
                            m_userID2State.put(userID, "ok");
                            m_userID2Content.put(userID, "ok!");
                        } else
                        {
                            LogManager.err("Auditorium SessionLogic onMessage", "ok or clear message, but no such user exists on this machine " + user.toString());
                        }
                    }
                    if (messageType.equals("Trouble"))
                    {
                        if (m_userID2State.containsKey(userID))
                        {
                            m_userID2State.put(userID, "Trouble");
                            m_userID2Content.put(userID, messageText);
                        } else
                        {
                            LogManager.err("Auditorium SessionLogic onMessage", "trouble message, but no such user exists on this machine " + user.toString());
                        }
                    }
                    if (messageType.equals("Question"))
                    {
                        if (m_userID2State.containsKey(userID))
                        {
                            m_userID2State.put(userID, "Question");
                            m_userID2Content.put(userID, messageText);
                        } else
                        {
                            LogManager.err("Auditorium SessionLogic onMessage", "question message, but no such user exists on this machine " + user.toString());
                        }
                    }
                    // Unlike the three state types, role and speak updates for unknown users are
                    // skipped without logging.
                    if (messageType.equals("role") && m_userID2State.containsKey(userID))
                    {
                        m_userID2Role.put(userID, messageText);
                    }

                    if (messageType.equals("speak") && m_userID2State.containsKey(userID))
                    {
                        m_userID2Speak.put(userID, messageText);
                    }

                    // Every object message is rebroadcast, including unknown types and messages
                    // from users not in the tables.
                    broadcastMessage(user, messageType, messageText);
                }

            } catch (GXO_Exception e)
            {
                LogManager.err("AuditoriumSharedletSessionLogic", "error on message", e);

            }
        }
    }

    /**
     * Linear scan that casts each key to User and returns the first whose user ID equals the given
     * user's ID, or null if none match.
     */
    public User findKey(Hashtable myHash, User user)
    {
        Enumeration enumeration = myHash.keys();

        while (enumeration.hasMoreElements())
        {
            User userKey = (User) enumeration.nextElement();
            if (userKey.getUserID().equals(user.getUserID()))
            {
                return userKey;
            }
        }

        return null;

    }


    /**
     * Replies with the five tables in the fixed order state, content, role, speak, user, which the
     * receiver must read by index. Holding m_lock keeps onMessage from updating the tables while
     * the reply is built.
     */
    public void onRequest(GMS_Message message, GMS_MessageReplyer replyer)
    {
        synchronized (m_lock)
        {

            try
            {
                GMS_ObjectMessage response = (GMS_ObjectMessage) m_publisherForPrivate.createMessage(
                        (short) 0,
                        (short) 3);
                Vector v = new Vector();

                v.addElement(m_userID2State);
                v.addElement(m_userID2Content);
                v.addElement(m_userID2Role);
                v.addElement(m_userID2Speak);

                v.addElement(m_userID2User);

                response.setObject(v);
                replyer.reply(message, response);
            } catch (GXO_Exception e)
            {
                LogManager.err("Auditorium sharedlet", "Unable to reply to state update request", e);

            }
        }
    }

    /**
     * Sends the User as the payload with the same "messagetype" and "messagecontent" property
     * names onMessage reads, so public messages mirror the inbound format; send failures are
     * logged and dropped.
     */
    public void broadcastMessage(User user, String messageType, String messageText)
    {
        try
        {
            GMS_ObjectMessage msg = (GMS_ObjectMessage) m_publisherForPublic.createMessage(
                    (short) 1, (short) 3);
            msg.setObject(user);
            msg.setProperty("messagetype", messageType);
            msg.setProperty("messagecontent", messageText);
            m_publisherForPublic.broadcast(msg);

        } catch (GXO_Exception ex)
        {
            LogManager.err("Auditorium session logic server", "Unable to broadcast", ex);
        }

    }

    /**
     * suspend, shutdown and resume take no action.
     */
    public void suspend()
    {

    }

    public void shutdown()
    {
    }

    public void resume()
    {
    }


    /**
     * The role is taken from the capabilities manager, then from the user's "role" property, then
     * defaults to "participant"; a null or empty value at each step falls through, so with no
     * remote role and a property of "" the role becomes "participant". A PermissionDeniedException
     * is logged and also falls through.
     */
    public void userJoined(SessionEvent se)
    {
        synchronized (m_lockForJoinAndLeave)
        {
            User user = (User) se.getSource();
            String userID = user.getUserID().getID();

            String role = null;

            try
            {
                role = m_capabilitiesManager.getRemoteApplicationRole(user.getUserID());
                if (role != null)
                    LogManager.log("AuditoriumSessionLogic", "================== use join " + user + " role: " + role);
            } catch (PermissionDeniedException pe)
            {
                LogManager.err("Auditorium sessionLogic", "no permission to get remote role " + pe);
            }
            if (role == null || role.length() == 0)
            {
                role = (String) user.getProperty("role");
            }
            // default is participant
            if (role == null || role.length() == 0)
            {
                role = "participant";
            }

            LogManager.log("AuditoriumSessionLogic", "========== user join " + user.toString() + " real role: " + role);

            // A first-time user gets a full set of default entries and a "join" broadcast carrying
            // the role.
            if (!m_userID2State.containsKey(userID))
            {
                m_userID2State.put(userID, "ok");
                m_userID2Role.put(userID, role);
                m_userID2Speak.put(userID, "f");
                m_userID2User.put(userID, user);

                // The lower-case comparison means "Host" or "HOST" also get "Host" as content.
                if (role.toLowerCase().equals("host"))
                {
                    m_userID2Content.put(userID, "Host");
                } else
                    m_userID2Content.put(userID, "ok!");

                broadcastMessage(user, "join", role);
            } else
            {
                // A known user ID without a User entry has left and is rejoining; if they are
                // still present, the event is only logged and nothing is broadcast.
                if (!m_userID2User.containsKey(userID))
                {
                    m_userID2User.put(userID, user);
                    String oldRole = (String) m_userID2Role.get(userID);
                    // When the role is unchanged, the earlier state, content and speak flag are
                    // kept, so a pending Question survives a rejoin.
                    if (!oldRole.equals(role))
                    {
                        m_userID2State.put(userID, "ok");
                        m_userID2Content.put(userID, "ok!");
                        m_userID2Speak.put(userID, "f");
                        m_userID2Role.put(userID, role);
                    }
                    broadcastMessage(user, "join", role);


                } else
                {
                    LogManager.err("Auditorium sessionLogic onMessage", "join message, but this user exists on this machine " + user.toString());
                }
            }

        }
    }


    /**
     * Only the User entry is removed, so the other tables keep the user's state for a later
     * rejoin; a repeated leave event finds no entry and broadcasts nothing.
     */
    public void userLeft(SessionEvent se)
    {
        synchronized (m_lockForJoinAndLeave)
        {
            User user = (User) se.getSource();
            String userID = user.getUserID().getID();
            if (m_userID2User.containsKey(userID))
            {
                m_userID2User.remove(userID);
                broadcastMessage(user, "left", "a user left");
            }

        }
    }


}
