package com.mathworks.toolbox.database.gui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.checkboxtree.DefaultCheckBoxNode;
import com.mathworks.mwswing.checkboxtree.SelectionState;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/*
 * This class extends the panel class to support DatabaseBrowserTrees.
 */
public class DatabaseBrowserPanel extends MJPanel 
{
    /**
     * Holds one tree per table, stacked in a single column; the scroll pane wraps this inner
     * panel, not the outer one.
     */
    private MJPanel fTreePanel;
    /**
     * Root names of the trees that may be edited; an empty list means every tree is editable, not
     * none.
     */
    private List<String> fEnabledTables = new ArrayList<String>();
        
    public DatabaseBrowserPanel()
    {
        super (new BorderLayout());
        fTreePanel = new MJPanel (new GridBagLayout());
        add (new MJScrollPane (fTreePanel), BorderLayout.CENTER);
    }
    
    /**
     * Appends below any trees already present; nothing is removed first, so call removeAllTrees to
     * replace the set.
     */
    public void addTrees (DatabaseBrowserTree[] tableTrees)
    {
        // Build constraints for the trees
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        // RELATIVE puts each tree in the next row of column 0, giving one vertical stack in array
        // order.
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = 1;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        constraints.fill = GridBagConstraints.BOTH;
        
        // Add the trees to the panel
        for (DatabaseBrowserTree dTree : tableTrees)
        {
            // Make the last tree fill remaining space
            if (dTree.equals (tableTrees [tableTrees.length - 1]))
            {
                // Only the last tree gets vertical weight, so spare height goes to it and the
                // earlier trees keep their preferred height at the top.
                constraints.weighty = 1.0;
            }

            fTreePanel.add (dTree, constraints);
            
            // Collapse the tree
            dTree.collapsePath (new TreePath (((DefaultMutableTreeNode) dTree.getModel().getRoot()).getPath()));
            // The tree must be registered with the shared tool tip manager for the tool tips set
            // in setReadOnly to show.
            ToolTipManager.sharedInstance().registerComponent (dTree);
        }
        
        // Check which tables should be enabled
        checkEnabledTables();
        
        // Show the added trees
        this.repaint();
        this.revalidate();
    }
    
    public void setEnabledTables (String [] enabledTables)
    {
        // Null resets to the empty list, which makes every tree editable.
        if (enabledTables == null)
        {
            // Remove previous enabled table list
            fEnabledTables.clear();
        }
        else
        {
            // Copies the names, so later changes to the caller's array do not change the enabled
            // set.
            fEnabledTables = new ArrayList<String> (Arrays.asList (enabledTables));
        }
        
        // Check which tables should be enabled
        checkEnabledTables();
        
        // Show the table changes
        this.repaint();
        this.revalidate();
    }

    private void checkEnabledTables()
    {
        // Loop through all the trees in the panel, and disable the ones not in the enabled set
        for (Component thisTree : fTreePanel.getComponents())
        {
            if (thisTree instanceof DatabaseBrowserTree)
            {
                // Matching uses the root's toString and is exact and case sensitive. Passing true
                // selects the JoinToEnable tool tip for trees left read-only.
                if (fEnabledTables.isEmpty() || fEnabledTables.contains (((JTree) thisTree).getModel().getRoot().toString()))
                {
                    ((DatabaseBrowserTree) thisTree).setReadOnly (false, true);
                }
                else
                {
                    ((DatabaseBrowserTree) thisTree).setReadOnly (true, true);
                }
            }
        }
    }
    
    /**
     * Clears only the root and its direct children; deeper nodes keep their state. An unknown name
     * changes nothing but still repaints.
     */
    public void deselectTables (String tableName)
    {
        // Find the specified tree
        DatabaseBrowserTree databaseTree = findTree (tableName);
        
        if (databaseTree != null)
        {
            // Update the selection states
            DefaultCheckBoxNode root = (DefaultCheckBoxNode) databaseTree.getModel().getRoot();
            root.setSelectionState (SelectionState.NOT_SELECTED);
            
            // Update the selection state for the children
            for (int i = 0; i < root.getChildCount(); i++)
            {
                ((DefaultCheckBoxNode) root.getChildAt (i)).setSelectionState (SelectionState.NOT_SELECTED);
            }
        }
        
        // Show updated trees
        this.repaint();
        this.revalidate();
    }

    
    public void clearSelections()
    {
        // Find all the trees in the panel, and deselect them
        for (Component thisTree : fTreePanel.getComponents())
        {
            if (thisTree instanceof DatabaseBrowserTree)
            {
                // Update the selection states
                DefaultCheckBoxNode root = (DefaultCheckBoxNode) ((JTree) thisTree).getModel().getRoot();
                // Children that are not DefaultCheckBoxNode are skipped.
                root.setSelectionState (SelectionState.NOT_SELECTED);
                for (int i = 0; i < root.getChildCount(); i++)
                {
                    TreeNode child = root.getChildAt (i);
                    if (child instanceof DefaultCheckBoxNode)
                    {
                        ((DefaultCheckBoxNode) child).setSelectionState (SelectionState.NOT_SELECTED);
                    }
                }
            }
        }
        
        // Show updated trees
        this.repaint();
        this.revalidate();
    }

    /**
     * Returns the first tree whose root text equals the name, or null if none matches.
     */
    private DatabaseBrowserTree findTree (String tableName)
    {
        // Find the tree whose root matches the table name
        for (Component thisTree : fTreePanel.getComponents())
        {
            if (thisTree instanceof DatabaseBrowserTree)
            {
                if (((JTree) thisTree).getModel().getRoot().toString().equals (tableName))
                {
                    return (DatabaseBrowserTree) thisTree;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Enabling reapplies the enabled table list rather than enabling every tree. Disabling passes
     * false, so the tool tip says selections are not supported.
     */
    public void enablePanel (boolean enabled)
    {
        if (enabled)
        {
            // Check which trees to enable
            checkEnabledTables();
        }
        else
        {
            // Disable all the trees
            for (Component thisTree : fTreePanel.getComponents())
            {
                if (thisTree instanceof DatabaseBrowserTree)
                {
                    ((DatabaseBrowserTree) thisTree).setReadOnly (true, false);
                }
            }
        }
    }
    
    /**
     * The enabled table list is kept and applies to trees added later.
     */
    public void removeAllTrees()
    {   
        // Remove all the tree components
        fTreePanel.removeAll();
        
        // Show panel without any trees
        this.repaint();
        this.revalidate();
    }
}
