package javax.microedition.m3g;

import java.util.Vector;

/**
 * Stand-in for the 3D API's Group: it keeps its children in the order they were added.
 */
public class Group extends Node {
    private Vector children = new Vector();

    public void addChild(Node child) {
        children.addElement(child);
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }
}
