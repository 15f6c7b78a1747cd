/*
 * Builds an AWT popup menu afresh each time it is shown, in one of three forms: a single label
 * item for phone users, a single instant-message item, or a full control menu with a role submenu,
 * a checkbox submenu of control options, Clear and Instant Message. All item actions reach the one
 * ActionListener passed to addActionListener, and checkbox toggles are turned into ActionEvents
 * carrying the checkbox's command. That listener must be set before the full form is shown,
 * because role items and checkbox forwarding use the stored reference.
 */
package com.zenvotro.auditoriumsharedlet;

import com.zenvotro.sharedlet.CapabilitiesManager;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ControlPopupMenu extends PopupMenu
{
    private Menu m_menuControlOption;
    private Menu m_menuSetRole;

    private MenuItem m_itemInstantMessage;
    private MenuItem m_itemClear;
    private MenuItem m_itemGiveAllControl;
    private MenuItem m_itemRemoveAllControl;
    private MenuItem m_phoneLabel;

    private CapabilitiesManager m_capabilitiesManager;

    private ActionListener m_actionListener = null;
    private MyItemListener m_itemListener = new MyItemListener();

    /**
     * The popup is added to parent here; AWT requires the component passed to show to lie within
     * that parent's hierarchy.
     */
    public ControlPopupMenu(Component parent, CapabilitiesManager capabilitiesManager)
    {
        parent.add(this);
        m_capabilitiesManager = capabilitiesManager;

        m_menuSetRole = new Menu("Set Role");
        m_menuControlOption = new Menu("Give Control");
        m_itemInstantMessage = new MenuItem("Instant Message");
        m_itemClear = new MenuItem("Clear");
        m_itemGiveAllControl = new MenuItem("Give All Control");
        m_itemRemoveAllControl = new MenuItem("Remove All Control");
        m_phoneLabel = new MenuItem("Label");

        // These command strings are what the listener sees; role items carry the raw role name and
        // checkboxes carry the control name.
        m_itemInstantMessage.setActionCommand("Instant Message");
        m_itemClear.setActionCommand("clear");

        m_itemGiveAllControl.setActionCommand("give");
        m_itemRemoveAllControl.setActionCommand("remove");
        m_phoneLabel.setActionCommand("phonelabel");
    }

    public void deactivate()
    {
    }


    public void showPopupForPhoneUser(Component c, int x, int y)
    {
        // Each form starts from an empty menu, so items from a previous form never carry over.
        this.removeAll();
        this.add(m_phoneLabel);
        show(c, x, y);

    }


    public void showPopup(Component c, int x, int y)
    {
        this.removeAll();
        this.add(m_itemInstantMessage);
        show(c, x, y);
    }


    /**
     * Listeners are detached from the previous role and checkbox items before those items are
     * discarded, then both submenus are rebuilt from the arguments.
     */
    public void showPopup(Hashtable moderation2Able,
                          Vector applicationRoles,
                          String remoteRole,
                          Component c, int x, int y, boolean clear)
    {
        this.removeAll();

        int count = 0;

        // set role

        count = m_menuSetRole.getItemCount();
        for (int i = 0; i < count; i++)
        {
            MenuItem roleItem = m_menuSetRole.getItem(i);
            roleItem.removeActionListener(m_actionListener);
        }

        m_menuSetRole.removeAll();

        if (applicationRoles != null)
        {
            for (int i = 0; i < applicationRoles.size(); i++)
            {
                String roleName = (String) applicationRoles.elementAt(i);
                // The label capitalises the first letter while the command keeps the raw name, so
                // "participant" shows as "Participant" with command "participant"; an empty role
                // name throws here.
                String role = roleName.substring(0, 1);
                role = role.toUpperCase();
                role += roleName.substring(1, roleName.length());

                MenuItem roleItem = new MenuItem(role);

                // The user's current role appears disabled, so remoteRole must be non-null
                // whenever roles are given.
                if (remoteRole.equals(applicationRoles.elementAt(i)))
                {
                    roleItem.setEnabled(false);
                }
                roleItem.setActionCommand((String) applicationRoles.elementAt(i));
                roleItem.addActionListener(m_actionListener);

                m_menuSetRole.add(roleItem);
            }
            if (applicationRoles.size() > 0)
            {
                this.add(m_menuSetRole);
            }
        }


        // control options

        count = m_menuControlOption.getItemCount();
        for (int i = 0; i < count; i++)
        {

            MenuItem item = m_menuControlOption.getItem(i);
            if (item instanceof CheckboxMenuItem)
            {
                CheckboxMenuItem checkBoxItem = (CheckboxMenuItem) item;

                checkBoxItem.removeItemListener(m_itemListener);
            }
        }


        m_menuControlOption.removeAll();

        if (moderation2Able != null)
        {
            count = 0;
            boolean selectAll = true;
            boolean selectNone = true;


            // Hashtable key order is unspecified, so checkbox order can differ between shows; a
            // value of "t" means checked and any other string means unchecked.
            for (Enumeration enumeration = moderation2Able.keys(); enumeration.hasMoreElements();)
            {
                String moderation = (String) enumeration.nextElement();

                String able = (String) moderation2Able.get(moderation);
                CheckboxMenuItem item;
                if (able.equals("t"))
                    item = new CheckboxMenuItem(moderation, true);
                else
                    item = new CheckboxMenuItem(moderation, false);

                if (able.equals("t"))
                    selectNone = false;
                else
                    selectAll = false;

                m_menuControlOption.add(item);
                item.setActionCommand(moderation);
                item.addItemListener(m_itemListener);

                count++;
            }
            // The submenu is added only when at least one control option exists, just as the role
            // submenu needs at least one role.
            if (count > 0)
                this.add(m_menuControlOption);
        }


        // The clear argument sets the Clear item's state on every show, overriding an earlier
        // setClear.
        m_itemClear.setEnabled(clear);
        this.add(m_itemClear);

        this.add(m_itemInstantMessage);
        show(c, x, y);
    }


    /**
     * Wraps a checkbox toggle as an ActionEvent with id 0 and the checkbox's command, so the
     * listener must read the checkbox state from the event source to tell on from off.
     */
    class MyItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            ActionEvent ae = new ActionEvent(e.getSource(), 0, ((MenuItem) e.getSource()).getActionCommand());
            m_actionListener.actionPerformed(ae);
        }
    }


    /**
     * Stores the listener for role and checkbox items built later and attaches it to the fixed
     * items; a second call replaces the stored one but adds another listener to the fixed items.
     */
    public void addActionListener(ActionListener al)
    {
        m_actionListener = al;
        m_itemInstantMessage.addActionListener(al);
        m_itemClear.addActionListener(al);


        m_itemGiveAllControl.addActionListener(al);

        m_itemRemoveAllControl.addActionListener(al);

        m_phoneLabel.addActionListener(al);
    }


    /**
     * These setters only change whether an item is enabled.
     */
    public void setGiveAllControl(boolean enabled)
    {
        m_itemGiveAllControl.setEnabled(enabled);
    }

    public void setRemoveAllControl(boolean enabled)
    {
        m_itemRemoveAllControl.setEnabled(enabled);
    }


    public void setClear(boolean enabled)
    {
        m_itemClear.setEnabled(enabled);
    }

}
