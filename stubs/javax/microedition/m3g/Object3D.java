package javax.microedition.m3g;

/**
 * Stand-in for the 3D API's Object3D (no registry serves javax.microedition.m3g): it renders
 * nothing and keeps only what the game calls.
 */
public abstract class Object3D implements Cloneable {

    /** Returns a copy of this object, holding the same values. */
    public Object3D duplicate() {
        try {
            return (Object3D) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
