package com.zenvotro.auditoriumsharedlet;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * The list of users: a table of icon and name. Each row holds the icon label and the name label
 * that the logic keeps up to date; the table shows their icon and text.
 */
public class ListView extends JScrollPane
{
    private DefaultTableModel m_model = new DefaultTableModel(new Object[] {"", "Name"}, 0)
    {
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    };
    private JTable m_table = new JTable(m_model);

    public ListView()
    {
        m_table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column)
            {
                super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
                setIcon(((JLabel) value).getIcon());
                setText(((JLabel) value).getText());
                return this;
            }
        });
        m_table.setRowHeight(26);
        m_table.getColumnModel().getColumn(0).setMaxWidth(30);
        // no column header: the table starts at the top left of the list, where the logic places
        // the user popup from
        m_table.setTableHeader(null);
        setViewportView(m_table);
    }

    public void addParticipant(JLabel iconLabel, JLabel nameLabel)
    {
        m_model.addRow(new Object[] {iconLabel, nameLabel});
    }

    public void addPhoneUser(JLabel iconLabel, JLabel nameLabel)
    {
        addParticipant(iconLabel, nameLabel);
    }

    public void removeParticipant(JLabel iconLabel)
    {
        for (int i = m_model.getRowCount() - 1; i >= 0; i--)
        {
            if (m_model.getValueAt(i, 0) == iconLabel)
            {
                m_model.removeRow(i);
            }
        }
    }

    public void removePhoneUser(JLabel iconLabel)
    {
        removeParticipant(iconLabel);
    }

    /**
     * The label in the cell under the point, in table coordinates; a blank label where no row is.
     */
    public Object getValueAt(Point p)
    {
        int row = m_table.rowAtPoint(p);
        int column = m_table.columnAtPoint(p);
        if (row < 0 || column < 0)
        {
            return new JLabel();
        }
        return m_model.getValueAt(row, column);
    }

    public void addMouseListenerOnTable(MouseListener l)
    {
        m_table.addMouseListener(l);
    }

    public void addMouseMotionListenerOnTable(MouseMotionListener l)
    {
        m_table.addMouseMotionListener(l);
    }
}
