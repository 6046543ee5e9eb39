package javax.microedition.m3g;

/**
 * Stand-in for the 3D API's Node: it keeps whether the node would be drawn.
 */
public abstract class Node extends Transformable {
    private boolean renderingEnabled = true;

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }
}
