/*
 * Checks, through a Launcher meeting that loads AuditoriumSharedlet, how the host's Auditorium
 * view counts users and their Trouble and Question states as messages arrive on the communication
 * service and as users join and leave, and which items ControlPopupMenu offers in each case. Each
 * test builds its own Launcher, and sending and reading the counts go through helpers of
 * AuditoriumJobsTest.
 */
package com.zenvotro.auditoriumsharedlet;

import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.Launcher;

import java.awt.CheckboxMenuItem;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.Panel;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the auditorium jobs rest on.
 */
public class AuditoriumRulesTest {

    @Test
    public void eachUserCountsOnceForItsLatestStateAndHostsAskNothing() throws Exception {
        Launcher meeting = new Launcher(new String[] {"com.zenvotro.auditoriumsharedlet.AuditoriumSharedlet"});
        // The first view that join returns for the host is the one whose counts are read
        // throughout the test.
        Auditorium alice = (Auditorium) meeting.join("alice", "host").elementAt(0);
        CommunicationService comm = (CommunicationService) ContextManager.getInitialContext()
            .lookup("services/CommunicationService");
        meeting.join("bob", "participant");
        meeting.join("eve", "participant");
        // Bob's three messages leave him counted once, under his last state, Question. Eve adds
        // the one Trouble, while the host's Question and the one from a name that never joined are
        // not counted.
        AuditoriumJobsTest.send(comm, "bob", "Trouble", "no sound");
        AuditoriumJobsTest.send(comm, "bob", "Question", "slide 3?");
        AuditoriumJobsTest.send(comm, "bob", "Question", "slide 4?");
        AuditoriumJobsTest.send(comm, "eve", "Trouble", "frozen");
        AuditoriumJobsTest.send(comm, "alice", "Question", "anyone?");
        AuditoriumJobsTest.send(comm, "nobody", "Question", "?");
        assertEquals("Users: 3   Trouble: 1   Questions: 1",
                     AuditoriumJobsTest.counts(alice, "Users: 3   Trouble: 1   Questions: 1"));
        // A second clear of a state that is already cleared must change nothing.
        AuditoriumJobsTest.send(comm, "eve", "clear", "ok");
        AuditoriumJobsTest.send(comm, "eve", "clear", "ok");
        assertEquals("Users: 3   Trouble: 0   Questions: 1",
                     AuditoriumJobsTest.counts(alice, "Users: 3   Trouble: 0   Questions: 1"));
        // Leaving removes both the user and the Question that user held.
        meeting.leave("bob");
        assertEquals("Users: 2   Trouble: 0   Questions: 0",
                     AuditoriumJobsTest.counts(alice, "Users: 2   Trouble: 0   Questions: 0"));
    }

    @Test
    public void rejoiningKeepsTheStateUnlessTheRoleChanged() throws Exception {
        Launcher meeting = new Launcher(new String[] {"com.zenvotro.auditoriumsharedlet.AuditoriumSharedlet"});
        Auditorium alice = (Auditorium) meeting.join("alice", "host").elementAt(0);
        CommunicationService comm = (CommunicationService) ContextManager.getInitialContext()
            .lookup("services/CommunicationService");
        meeting.join("bob", "participant");
        AuditoriumJobsTest.send(comm, "bob", "Question", "slide 3?");
        AuditoriumJobsTest.counts(alice, "Users: 2   Trouble: 0   Questions: 1");
        meeting.leave("bob");
        AuditoriumJobsTest.counts(alice, "Users: 1   Trouble: 0   Questions: 0");
        // Rejoining under the same role brings bob's earlier Question back.
        meeting.join("bob", "participant");
        assertEquals("Users: 2   Trouble: 0   Questions: 1",
                     AuditoriumJobsTest.counts(alice, "Users: 2   Trouble: 0   Questions: 1"));
        meeting.leave("bob");
        AuditoriumJobsTest.counts(alice, "Users: 1   Trouble: 0   Questions: 0");
        // Rejoining as moderator starts him with no state, and his icon is at place 0.
        meeting.join("bob", "moderator");
        assertEquals("Users: 2   Trouble: 0   Questions: 0",
                     AuditoriumJobsTest.counts(alice, "Users: 2   Trouble: 0   Questions: 0"));
        assertEquals(0, AuditoriumJobsTest.place(alice, AuditoriumJobsTest.icon(alice, "bob")));
    }

    @Test
    public void popupOffersRolesOnlyToHostsAndClearOnlyForAProblem() {
        // Frame needs a display, so this test cannot run headless; the visible frame gives the
        // popups a showing parent.
        Panel parent = new Panel();
        Frame frame = new Frame();
        frame.add(parent);
        frame.setSize(100, 100);
        frame.setVisible(true);
        ControlPopupMenu menu = new ControlPopupMenu(parent, null);
        Hashtable moderatables = new Hashtable();
        moderatables.put("Whiteboard", "t");
        Vector roles = new Vector();
        roles.addElement("host");
        roles.addElement("participant");
        // Shown with roles and last argument false: the role submenu offers every role except the
        // current one, the Whiteboard entry is checked for its value, and item 2 stays disabled.
        menu.showPopup(moderatables, roles, "participant", parent, 0, 0, false);
        assertEquals(4, menu.getItemCount());
        Menu setRole = (Menu) menu.getItem(0);
        assertEquals("Host", setRole.getItem(0).getLabel());
        assertTrue(setRole.getItem(0).isEnabled());
        assertFalse(setRole.getItem(1).isEnabled());
        assertTrue(((CheckboxMenuItem) ((Menu) menu.getItem(1)).getItem(0)).getState());
        assertFalse(menu.getItem(2).isEnabled());

        // Without roles the role submenu is gone, so each later item moves up by one; with the
        // last argument true, that item, now at 1, is enabled.
        menu.showPopup(moderatables, null, "participant", parent, 0, 0, true);
        assertEquals(3, menu.getItemCount());
        assertEquals("Give Control", menu.getItem(0).getLabel());
        assertTrue(menu.getItem(1).isEnabled());

        // The short form offers only Instant Message.
        menu.showPopup(parent, 0, 0);
        assertEquals(1, menu.getItemCount());
        assertEquals("Instant Message", menu.getItem(0).getLabel());
        frame.dispose();
    }
}
