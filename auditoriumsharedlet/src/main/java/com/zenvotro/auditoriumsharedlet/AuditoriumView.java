package com.zenvotro.auditoriumsharedlet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The auditorium picture: hosts and moderators on the stage, participants and phone callers in
 * the seats, each shown by the icon label the logic keeps up to date.
 */
public class AuditoriumView extends JPanel
{
    private JPanel m_stage = new JPanel(new FlowLayout(FlowLayout.CENTER));
    private JPanel m_seats = new JPanel(new FlowLayout(FlowLayout.LEFT));

    public AuditoriumView()
    {
        super(new BorderLayout());
        m_stage.setBackground(new Color(153, 102, 51));
        m_stage.setPreferredSize(new Dimension(280, 64));
        m_seats.setBackground(Color.white);
        add(m_stage, BorderLayout.NORTH);
        add(m_seats, BorderLayout.CENTER);
    }

    public void addParticipant(String role, JLabel label)
    {
        move(label, role.equals("participant") ? m_seats : m_stage);
    }

    public void removeParticipant(JLabel label)
    {
        move(label, null);
    }

    public void addPhoneUser(JLabel label)
    {
        move(label, m_seats);
    }

    public void removePhoneUser(JLabel label)
    {
        move(label, null);
    }

    public void promote(JLabel label)
    {
        move(label, m_stage);
    }

    public void demote(JLabel label)
    {
        move(label, m_seats);
    }

    /**
     * Takes the label from where it sits and puts it in place, if place is not null. A label
     * that sits in place already stays.
     */
    private void move(JLabel label, Container place)
    {
        Container parent = label.getParent();
        if (parent == place)
        {
            return;
        }
        if (parent != null)
        {
            parent.remove(label);
        }
        if (place != null)
        {
            place.add(label);
        }
        revalidate();
        repaint();
    }
}
