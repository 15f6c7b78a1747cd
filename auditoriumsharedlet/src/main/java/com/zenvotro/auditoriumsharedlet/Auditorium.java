package com.zenvotro.auditoriumsharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.sharedlet.JavaViewRenderer;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewRenderer;
import com.zenvotro.util.ui.ZenvotroMessageDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The auditorium view: my user, the counts of users, trouble and questions, the auditorium
 * picture and the list of users, and the Question and Trouble buttons, which give way to a
 * never-mind button while my question or trouble stands. The buttons send their ActionEvents to
 * the AuditoriumLogic, which keeps everything else up to date.
 */
public class Auditorium extends JPanel implements SharedletView
{
    private String m_id = "Auditorium";
    private SharedletViewRenderer m_renderer;
    AuditoriumLogic m_logic;
    private AuditoriumView m_auditoriumView = new AuditoriumView();
    private ListView m_listView = new ListView();
    private JLabel m_myUserLabel = new JLabel();
    private JLabel m_countsLabel = new JLabel();
    private int m_userCount = 0;
    private int m_troubleCount = 0;
    private int m_questionCount = 0;
    private String m_myName = "";
    private String m_myRole = "participant";
    private String m_myState = null; // my question or trouble while it stands
    private JPanel m_buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    private JButton m_questionButton = new JButton("Question");
    private JButton m_troubleButton = new JButton("Trouble");
    private JButton m_neverMindButton = new JButton("Never Mind");

    public Auditorium()
    {
        super(new BorderLayout());
        m_renderer = new JavaViewRenderer(this, this);
        JPanel top = new JPanel(new GridLayout(2, 1));
        top.add(m_myUserLabel);
        top.add(m_countsLabel);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Auditorium", m_auditoriumView);
        tabs.addTab("List", m_listView);
        add(top, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
        add(m_buttonPanel, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(300, 420));
        m_questionButton.setActionCommand(AuditoriumLogic.QUESTION);
        m_troubleButton.setActionCommand(AuditoriumLogic.TROUBLE);
        m_neverMindButton.setActionCommand(AuditoriumLogic.OK);

        m_logic = new AuditoriumLogic(this, m_auditoriumView, m_listView);
        m_questionButton.addActionListener(m_logic);
        m_troubleButton.addActionListener(m_logic);
        m_neverMindButton.addActionListener(m_logic);
        // the phone callers present before this view opened
        m_logic.updateStateForPhoneUser();
    }

    public void addMyUser(String name, String role)
    {
        m_myName = name;
        changeView(role);
    }

    public void setUserCount(int count)
    {
        m_userCount = count;
        showCounts();
    }

    public void setTroubleCounts(int count)
    {
        m_troubleCount = count;
        showCounts();
    }

    public void setQuestionCounts(int count)
    {
        m_questionCount = count;
        showCounts();
    }

    private void showCounts()
    {
        m_countsLabel.setText("Users: " + m_userCount + "   Trouble: " + m_troubleCount
                              + "   Questions: " + m_questionCount);
    }

    /**
     * My question or trouble stands: only the never-mind button is offered.
     */
    public void changeToNeverMind(String state)
    {
        m_myState = state;
        m_neverMindButton.setText("Never Mind (" + state + ")");
        showButtons(new JButton[] {m_neverMindButton});
    }

    public void clearNeverMind()
    {
        m_myState = null;
        changeView(m_myRole);
    }

    /**
     * A host answers questions and trouble and asks none; the other roles get both buttons, or
     * the never-mind button while my question or trouble stands.
     */
    public void changeView(String role)
    {
        m_myRole = role;
        m_myUserLabel.setText(m_myName + " (" + role + ")");
        if (role.equals("host"))
        {
            // a host's question or trouble counts as solved
            m_myState = null;
            showButtons(new JButton[0]);
        }
        else if (m_myState != null)
        {
            changeToNeverMind(m_myState);
        }
        else
        {
            showButtons(new JButton[] {m_questionButton, m_troubleButton});
        }
    }

    private void showButtons(JButton[] buttons)
    {
        m_buttonPanel.removeAll();
        for (int i = 0; i < buttons.length; i++)
        {
            m_buttonPanel.add(buttons[i]);
        }
        m_buttonPanel.revalidate();
        m_buttonPanel.repaint();
    }

    public void notifyInstantMsg(User sender, String message)
    {
        new ZenvotroMessageDialog(this, message, "Instant Message From: " + sender.getFirstName() + " "
                                  + sender.getLastName(), JOptionPane.INFORMATION_MESSAGE).setVisible(true);
    }

    public String getID()
    {
        return m_id;
    }

    public SharedletViewRenderer getRenderer(String mimeType)
    {
        if (mimeType.equals("application/java"))
        {
            return m_renderer;
        }
        return null;
    }

    public void loadDocument(URL url)
    {
    }

    public void activate()
    {
    }

    public void deactivate()
    {
        m_logic.deactivate();
    }
}
