package app.resources2;

/**
 * Holds a generated resource id.
 */
public abstract class ResourceIds {
    /**
     * Compile-time constant, so classes that read it get the value copied in when they are built.
     */
    public final static int resourceId = 2131165280;

}
