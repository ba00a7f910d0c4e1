/*
 * Stand-in for the host program's check box tree: a JTree whose rows show a check box beside what
 * the cell renderer draws. A click on a node's row flips that node between NOT_SELECTED and
 * SELECTED, unless the tree is read-only; when the tree was made to propagate, the node's
 * descendants take its new state. The listeners are then told of every node that changed.
 */
package com.mathworks.mwswing.checkboxtree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class CheckBoxTree extends JTree
{
    private final boolean fPropagate;
    private boolean fReadOnly = false;
    private final List<CheckBoxTreeListener> fListeners = new ArrayList<CheckBoxTreeListener>();

    public CheckBoxTree (TreeModel model, boolean propagate)
    {
        super (model);
        fPropagate = propagate;
        addMouseListener (new MouseAdapter()
        {
            @Override
            public void mousePressed (MouseEvent e)
            {
                TreePath path = getPathForLocation (e.getX(), e.getY());
                if (path != null && !fReadOnly && path.getLastPathComponent() instanceof Selectable)
                {
                    toggle ((Selectable) path.getLastPathComponent());
                }
            }
        });
    }

    public void setReadOnly (boolean readOnly)
    {
        fReadOnly = readOnly;
        repaint();
    }

    public void addCheckBoxListener (CheckBoxTreeListener listener)
    {
        fListeners.add (listener);
    }

    /**
     * Wraps the given renderer so that each row draws a check box before it.
     */
    @Override
    public void setCellRenderer (TreeCellRenderer renderer)
    {
        super.setCellRenderer (renderer == null || renderer instanceof CheckRenderer ? renderer : new CheckRenderer (renderer));
    }

    private void toggle (Selectable node)
    {
        SelectionState state = node.getSelectionState() == SelectionState.SELECTED
                ? SelectionState.NOT_SELECTED : SelectionState.SELECTED;
        Set<Selectable> changed = new LinkedHashSet<Selectable>();
        node.setSelectionState (state);
        changed.add (node);

        if (fPropagate && node instanceof TreeNode)
        {
            setDescendants ((TreeNode) node, state, changed);
        }

        repaint();
        for (CheckBoxTreeListener listener : new ArrayList<CheckBoxTreeListener> (fListeners))
        {
            listener.itemsChanged (changed);
        }
    }

    private static void setDescendants (TreeNode parent, SelectionState state, Set<Selectable> changed)
    {
        for (Enumeration<? extends TreeNode> children = parent.children(); children.hasMoreElements();)
        {
            TreeNode child = children.nextElement();
            if (child instanceof Selectable && ((Selectable) child).getSelectionState() != state)
            {
                ((Selectable) child).setSelectionState (state);
                changed.add ((Selectable) child);
            }
            setDescendants (child, state, changed);
        }
    }

    private static class CheckRenderer extends JPanel implements TreeCellRenderer
    {
        private final TreeCellRenderer fDelegate;
        private final JCheckBox fCheckBox = new JCheckBox();

        CheckRenderer (TreeCellRenderer delegate)
        {
            super (new BorderLayout());
            fDelegate = delegate;
            setOpaque (false);
            fCheckBox.setOpaque (false);
            add (fCheckBox, BorderLayout.WEST);
        }

        public Component getTreeCellRendererComponent (JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            Component shown = fDelegate.getTreeCellRendererComponent (tree, value, sel, expanded, leaf, row, hasFocus);
            fCheckBox.setSelected (value instanceof Selectable && ((Selectable) value).getSelectionState() == SelectionState.SELECTED);
            fCheckBox.setEnabled (shown.isEnabled());
            if (getComponentCount() > 1)
            {
                remove (1);
            }
            add (shown, BorderLayout.CENTER);
            return this;
        }
    }
}
