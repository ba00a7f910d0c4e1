package com.mathworks.toolbox.database.gui;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.checkboxtree.CheckBoxTree;
import com.mathworks.mwswing.checkboxtree.CheckBoxTreeListener;
import com.mathworks.mwswing.checkboxtree.DefaultCheckBoxNode;
import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

/*
 * This class is a CheckBoxTree with the appropriate modifications and callbacks to work
 * well with the DatabaseBrowserTool gui.
 */
public class DatabaseBrowserTree extends CheckBoxTree implements CheckBoxTreeListener
{
    /**
     * Mirrors the read-only state so the renderer can grey out the nodes.
     */
    private boolean fEnabled = true;
    private ResourceBundle fBundle = XMLMessageSystem.getBundle("database:dbgui");

    // Create a callback to submit on change.
    private Callback fCallback = new Callback();
    
    public DatabaseBrowserTree (TreeModel treeModel)
    {
        super (treeModel, true);
        
        // Use custom renderer to show custom icons and the enabled state
        setCellRenderer (new DefaultTreeCellRenderer()
        {
           @Override
           public Component getTreeCellRendererComponent (JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
           {
               // Ensure table names are never highlighted
               Component component = super.getTreeCellRendererComponent (tree, value, false, expanded, leaf, row, false);

               // Leaf nodes have no icon
               if (leaf)
               {
                   this.setIcon (null);
               }
               else
               {
                   // Every non-leaf node, including the table root, gets the table icon. The image
                   // is loaded again on each render call.
                   this.setIcon (new ImageIcon (DatabaseBrowserTree.class.getResource ("/com/mathworks/toolbox/database/resources/view_ts_16.png")));
               }
               
               // Disable elements from the tree
               if (tree instanceof DatabaseBrowserTree)
               {
                   // The renderer component is reused for every row, so the enabled flag has to be
                   // set on each call.
                   this.setEnabled (((DatabaseBrowserTree) tree).getEnabled());
               }
               
               return component;
           }
        });
        
        // Show root handle
        setShowsRootHandles (true);

        // Disable toggling via double click:
        setToggleClickCount (0);
        
        // Set the ToolTip
        this.setToolTipText (fBundle.getString ("ClickToSelect"));

        // Clear out the input and action maps, this disables routing input to the selection model
        getInputMap().clear();
        getActionMap().clear();
        
        // Add this class as a listener, our callback procedure will be called on changes
        this.addCheckBoxListener (this);
    }

    
    /**
     * enforceJoin only matters when readonly is true. It picks the JoinToEnable tool tip, filled
     * with the root name, over SelectionsNotSupported.
     */
    public void setReadOnly (boolean readonly, boolean enforceJoin)
    {
        super.setReadOnly (readonly);
        fEnabled = !readonly;

        // Modify the ToolTip
        if (readonly)
        {
            if (enforceJoin)
            {
                this.setToolTipText (MessageFormat.format (fBundle.getString ("JoinToEnable"), this.getModel().getRoot().toString()));
            }
            else
            {
                this.setToolTipText (fBundle.getString ("SelectionsNotSupported"));
            }
        }
        else
        {
            this.setToolTipText (fBundle.getString ("ClickToSelect"));
        }
    }
    
    
    private boolean getEnabled()
    {
        return fEnabled;
    }

    
    /**
     * Callback procedure executed when the selection state of nodes inside the tree changes.
     * 
     * itemsChanged is a Java callback method from the CheckBoxTreeListener interface.
     * 
     * @param selectedItems a Set of Selectable items that were changed
     */
    public void itemsChanged (final Set selectedItems)
    {
        // Each changed item must be a DefaultCheckBoxNode, or the cast below fails. The set's
        // iteration order fixes the order of nodes and states.
        Selectable[] nodeObjects = (Selectable[]) selectedItems.toArray (new Selectable [selectedItems.size() ]);
        DefaultCheckBoxNode[] nodes = new DefaultCheckBoxNode [selectedItems.size() ];
        SelectionState[] states = new SelectionState [selectedItems.size() ];
        
        for (int i = 0; i < nodeObjects.length; i++)
        {
            nodes [i] = (DefaultCheckBoxNode) nodeObjects [i];
            // States are read now, so the callback receives the state as it was at this change,
            // index matched to nodes.
            states [i] = nodes [i].getSelectionState();
        }
        
        // The data is wrapped in a one-element array, which is the argument list passed to the
        // callback.
        fCallback.postCallback (new Object[] {new CallbackData (this, nodes, states)});
    }
    
    /**
     * Fields are set once. The arrays are passed on as given, not copied.
     */
    private static class CallbackData
    {
        private DatabaseBrowserTree fSource;
        private DefaultCheckBoxNode[] fNodes;
        private SelectionState[] fStates;
        protected CallbackData (DatabaseBrowserTree source, DefaultCheckBoxNode[] nodes, SelectionState[] states)
        {
            fSource = source;
            fNodes = nodes;
            fStates = states;
        }
        
        public DatabaseBrowserTree getSource()
        {
            return fSource;
        }
        
        public DefaultCheckBoxNode[] getNodes()
        {
            return fNodes;
        }
        
        public SelectionState[] getStates()
        {
            return fStates;
        }
    }
    
    public Callback getCallback()
    {
        return fCallback;
    }
}
