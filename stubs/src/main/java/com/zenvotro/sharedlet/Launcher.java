package com.zenvotro.sharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Stand-in for the collaboration host: one meeting in this JVM. It loads the sharedlets named
 * on the command line, makes and initialises their session logics, then lets each user
 * "name:role" join: binds that user's services into the initial context, creates the views that
 * the role lists (in info order), binding its sharedlets as "sharedlets/<MIME type>", and shows
 * them in a window of its own. Closing the window is
 * leaving the meeting.
 *
 * Usage: Launcher sharedletClass... name:role...; further name:role lines on standard input join
 * while the meeting goes on.
 */
public class Launcher {
    private Vector sharedlets = new Vector();
    private Vector infos = new Vector();
    private Hashtable streams = new Hashtable();
    private Vector sessionManagers = new Vector();
    private Hashtable services = new Hashtable();
    private CapabilitiesManager meeting;
    private SharedletLogicManager logicManager;

    public Launcher(String[] sharedletClasses) throws Exception {
        for (int i = 0; i < sharedletClasses.length; i++) {
            sharedlets.addElement(Class.forName(sharedletClasses[i]));
            infos.addElement(Class.forName(sharedletClasses[i] + "Info").getDeclaredConstructor().newInstance());
        }
        meeting = new CapabilitiesManager(infos);
        Context logicContext = new Context();
        logicManager = new SharedletLogicManager(logicContext);
        bindServices(logicContext, null, meeting);
        bindServices(ContextManager.getInitialContext(), null, meeting);
        for (int i = 0; i < sharedlets.size(); i++) {
            Sharedlet sharedlet = newSharedlet(i);
            Vector logicInfos = ((SharedletInfo) infos.elementAt(i)).getLogicInfos();
            for (int j = 0; j < logicInfos.size(); j++) {
                sharedlet.getSessionLogic(((SharedletSessionLogicInfo) logicInfos.elementAt(j)).getID());
            }
        }
    }

    private Sharedlet newSharedlet(int i) throws Exception {
        return (Sharedlet) ((Class) sharedlets.elementAt(i)).getDeclaredConstructor().newInstance();
    }

    private CommunicationService bindServices(Context ctx, User user, CapabilitiesManager capabilities) {
        CommunicationService comm = new CommunicationService(streams, user == null ? null : user.getUserID());
        SessionManager session = new SessionManager(user);
        sessionManagers.addElement(session);
        ctx.bind("services/CommunicationService", comm);
        ctx.bind("services/SessionManager", session);
        ctx.bind("services/CapabilitiesManager", capabilities);
        ctx.bind("services/SharedletManager", new SharedletManager(infos,
            new SharedletViewManager(ctx, infos), logicManager));
        return comm;
    }

    /** The user joins with the role; returns the user's views, in the order they were made. */
    public Vector join(String name, String role) throws Exception {
        role = role.toLowerCase();
        User user = new User(name, name, "");
        user.setProperty("role", role);
        meeting.setRole(user.getUserID(), role);
        fire(user, true);
        Context ctx = ContextManager.getInitialContext();
        services.put(name, new Object[] {user,
            bindServices(ctx, user, new CapabilitiesManager(user.getUserID(), meeting))});
        Vector views = new Vector();
        for (int i = 0; i < sharedlets.size(); i++) {
            Sharedlet sharedlet = newSharedlet(i);
            SharedletRCUtil info = (SharedletRCUtil) infos.elementAt(i);
            ctx.bind("sharedlets/" + ((SharedletInfo) info).getMIMEType(), sharedlet);
            Vector roleViews = info.getRoleViews(role);
            Vector viewInfos = ((SharedletInfo) info).getViewInfos();
            for (int j = 0; j < viewInfos.size(); j++) {
                String id = ((SharedletViewInfo) viewInfos.elementAt(j)).getID();
                if (roleViews.contains(id)) {
                    views.addElement(sharedlet.getView(id));
                }
            }
        }
        return views;
    }

    /** The user leaves: the session logics are told, and the user's streams fall silent. */
    public void leave(String name) {
        Object[] entry = (Object[]) services.remove(name);
        if (entry != null) {
            ((CommunicationService) entry[1]).disconnect();
            fire((User) entry[0], false);
        }
    }

    private void fire(User user, boolean joined) {
        Object[] all = sessionManagers.toArray();
        for (int i = 0; i < all.length; i++) {
            ((SessionManager) all[i]).fire(user, joined);
        }
    }

    /** Joins the user and shows the user's views side by side in one window. */
    public JFrame open(final String name, String role) throws Exception {
        final Vector views = join(name, role);
        JPanel panel = new JPanel(new GridBagLayout());
        for (int i = 0; i < views.size(); i++) {
            SharedletView view = (SharedletView) views.elementAt(i);
            Component c = ((JavaViewRenderer) view.getRenderer("application/java")).getComponent();
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = i;
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.weighty = 1;
            gc.weightx = i == views.size() - 1 ? 1 : 0;
            panel.add(c, gc);
        }
        JFrame frame = new JFrame(name + " (" + role + ")");
        frame.setContentPane(panel);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                for (int i = 0; i < views.size(); i++) {
                    ((SharedletView) views.elementAt(i)).deactivate();
                }
                leave(name);
            }
        });
        frame.pack();
        frame.setLocation(40 * services.size(), 30 * services.size());
        frame.setVisible(true);
        return frame;
    }

    public static void main(String[] args) throws Exception {
        Vector classes = new Vector();
        Vector users = new Vector();
        for (int i = 0; i < args.length; i++) {
            (args[i].indexOf(':') > 0 ? users : classes).addElement(args[i]);
        }
        Launcher launcher = new Launcher((String[]) classes.toArray(new String[0]));
        for (int i = 0; i < users.size(); i++) {
            launcher.open((String) users.elementAt(i));
        }
        // users who join the meeting later: one "name:role" a line
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().indexOf(':') > 0) {
                launcher.open(line.trim());
            }
        }
    }

    private void open(String user) throws Exception {
        open(user.substring(0, user.indexOf(':')), user.substring(user.indexOf(':') + 1));
    }
}
