// Stand-in of the platform: a node of a tree control (id, text, data, parent id, children, opened state).
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private String id;
    private String text;
    private Object data;
    private String parentid;
    private List<TreeNode> children;
    private boolean isOpened;

    public TreeNode() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    /** The child list; null while the node has none (a leaf). */
    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    /** Appends the nodes to the child list, creating the list when the node has none. */
    public void addChildren(List<TreeNode> nodes) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.addAll(nodes);
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    /** This node or the node with that id at most maxDepth levels below it; null when none. */
    public TreeNode getTreeNode(String id, int maxDepth) {
        if (id != null && id.equals(this.id)) {
            return this;
        }
        if (maxDepth <= 0 || children == null) {
            return null;
        }
        for (TreeNode child : children) {
            TreeNode found = child.getTreeNode(id, maxDepth - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
