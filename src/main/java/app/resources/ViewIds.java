/*
 * Holds three fixed int constants that other code reads by name.
 */
package app.resources;

public abstract class ViewIds {
    public static final int idOne = 2131296518;
    public static final int idTwo = 2131296807;
    public static final int idThree = 2131296977;
}
