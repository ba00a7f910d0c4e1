/*
 * Tests DatabaseBrowserPanel with two check-box trees, ORDERS and ITEMS, whose callback handlers
 * collect each posted data object in one list. Clicks are simulated by sending a mouse press
 * straight to the trees' own listeners, and the posted data is read by reflection. The tests cover
 * adding and removing trees and the table icon. They also cover which tables may be selected, the
 * tooltips that explain it, and how clicks, deselectTables and clearSelections change the nodes'
 * selection states.
 */
package com.mathworks.toolbox.database.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.mwswing.checkboxtree.DefaultCheckBoxNode;
import com.mathworks.mwswing.checkboxtree.SelectionState;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

public class DatabaseBrowserPanelTest
{
    /**
     * JUnit makes a new instance for each test, so every test starts with fresh trees and an empty
     * posted list.
     */
    private DatabaseBrowserPanel panel = new DatabaseBrowserPanel();
    private DatabaseBrowserTree orders = tree ("ORDERS", "ID", "TOTAL");
    private DatabaseBrowserTree items = tree ("ITEMS", "NAME");
    private List<Object> posted = new ArrayList<Object>();

    private static DatabaseBrowserTree tree (String table, String... columns)
    {
        DefaultCheckBoxNode root = new DefaultCheckBoxNode (table);
        for (String column : columns)
        {
            root.add (new DefaultCheckBoxNode (column));
        }
        // Builds a tree with the table as its root and one child per column.
        return new DatabaseBrowserTree (new DefaultTreeModel (root));
    }

    @Before
    public void setUp()
    {
        panel.addTrees (new DatabaseBrowserTree[] {orders, items});
        // Each handler keeps only args[0], the posted data object.
        orders.getCallback().setHandler (args -> posted.add (args [0]));
        items.getCallback().setHandler (args -> posted.add (args [0]));
    }

    private static DefaultCheckBoxNode node (DatabaseBrowserTree tree, int child)
    {
        DefaultCheckBoxNode root = (DefaultCheckBoxNode) tree.getModel().getRoot();
        // -1 picks the root; any other value picks that child.
        return child < 0 ? root : (DefaultCheckBoxNode) root.getChildAt (child);
    }

    private static void click (DatabaseBrowserTree tree, DefaultCheckBoxNode node)
    {
        // Expanding the root lays out the column rows first, so getPathBounds can find them.
        tree.expandRow (0);
        Rectangle bounds = tree.getPathBounds (new TreePath (node.getPath()));
        // The press lands 2 pixels inside the node's bounds, as one click of the left button.
        MouseEvent press = new MouseEvent (tree, MouseEvent.MOUSE_PRESSED, 0, 0, bounds.x + 2, bounds.y + 2, 1, false, MouseEvent.BUTTON1);
        // The look and feel's own selection handler needs a display, so it is left out
        for (MouseListener listener : tree.getMouseListeners())
        {
            if (!listener.getClass().getName().startsWith ("javax.swing."))
            {
                listener.mousePressed (press);
            }
        }
    }

    private static Object read (Object data, String getter) throws Exception
    {
        Method method = data.getClass().getMethod (getter);
        // setAccessible is needed because the data's class is not public, even though its getters
        // are.
        method.setAccessible (true);
        return method.invoke (data);
    }

    private static JLabel label (Component component)
    {
        if (component instanceof JLabel)
        {
            return (JLabel) component;
        }
        // Searches depth-first for the first JLabel, since the renderer may wrap its label in a
        // container, and returns null if none is found.
        for (Component child : ((Container) component).getComponents())
        {
            JLabel found = label (child);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    @Test
    public void addTreesShowsTablesWithTheTableIconAndRemoveAllTreesDropsThem()
    {
        assertNotNull (orders.getParent());
        assertNotNull (items.getParent());
        // Added trees start with the root row collapsed.
        assertTrue (orders.isCollapsed (0));
        JLabel root = label (orders.getCellRenderer().getTreeCellRendererComponent (orders, node (orders, -1), false, false, false, 0, false));
        assertEquals ("ORDERS", root.getText());
        // Only the table root gets an icon; column nodes render without one.
        assertNotNull (root.getIcon());
        JLabel column = label (orders.getCellRenderer().getTreeCellRendererComponent (orders, node (orders, 0), false, false, true, 1, false));
        assertEquals ("ID", column.getText());
        assertNull (column.getIcon());

        // Removing the trees detaches them from the panel, so they have no parent.
        panel.removeAllTrees();

        assertNull (orders.getParent());
        assertNull (items.getParent());
    }

    @Test
    public void onlyEnabledTablesCanBeSelected()
    {
        assertEquals ("Click a column to select it.", orders.getToolTipText());

        // Only ORDERS stays selectable, so the click on ITEMS posts nothing and its column renders
        // disabled.
        panel.setEnabledTables (new String[] {"ORDERS"});
        assertEquals ("Click a column to select it.", orders.getToolTipText());
        assertEquals ("Join the table ITEMS to select its columns.", items.getToolTipText());
        click (items, node (items, 0));
        assertEquals (0, posted.size());
        JLabel greyed = label (items.getCellRenderer().getTreeCellRendererComponent (items, node (items, 0), false, false, true, 1, false));
        assertFalse (greyed.isEnabled());

        // Disabling the panel blocks every tree and changes the tooltip. Enabling it again
        // restores the tooltips that follow the enabled-table list.
        panel.enablePanel (false);
        assertEquals ("Column selection is not available here.", orders.getToolTipText());
        click (orders, node (orders, 0));
        assertEquals (0, posted.size());

        panel.enablePanel (true);
        assertEquals ("Click a column to select it.", orders.getToolTipText());
        assertEquals ("Join the table ITEMS to select its columns.", items.getToolTipText());

        // null lifts the restriction, so every table can be selected again.
        panel.setEnabledTables (null);
        assertEquals ("Click a column to select it.", items.getToolTipText());
    }

    @Test
    public void clickPostsNodesAndStatesAndSelectionsClear() throws Exception
    {
        // Child 1 is TOTAL, so one click posts one data object holding the tree, that node and its
        // new SELECTED state.
        click (orders, node (orders, 1));

        assertEquals (1, posted.size());
        assertSame (orders, read (posted.get (0), "getSource"));
        assertArrayEquals (new Object[] {node (orders, 1)}, (Object[]) read (posted.get (0), "getNodes"));
        assertArrayEquals (new Object[] {SelectionState.SELECTED}, (Object[]) read (posted.get (0), "getStates"));

        // A click on the table selects its columns too; the one already selected is not changed
        click (orders, node (orders, -1));
        // The table click posts the root and ID only, because TOTAL was already selected and stays
        // so.
        assertArrayEquals (new Object[] {node (orders, -1), node (orders, 0)}, (Object[]) read (posted.get (1), "getNodes"));
        assertEquals (SelectionState.SELECTED, node (orders, 1).getSelectionState());
        click (items, node (items, 0));

        // deselectTables clears the named table's root and columns and leaves ITEMS selected;
        // clearSelections then clears every tree.
        panel.deselectTables ("ORDERS");
        for (int child = -1; child < 2; child++)
        {
            assertEquals (SelectionState.NOT_SELECTED, node (orders, child).getSelectionState());
        }
        assertEquals (SelectionState.SELECTED, node (items, 0).getSelectionState());

        panel.clearSelections();
        assertEquals (SelectionState.NOT_SELECTED, node (items, 0).getSelectionState());
    }
}
