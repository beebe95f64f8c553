/*
 * Holds only static int constants: three index values from 0 to 2, two offset values 0 and 1, and
 * seven fixed int arrays of differing lengths. Because the class is abstract, it cannot be
 * instantiated directly.
 */
package app.resources;

public abstract class StyleableAttributes {
    /**
     * These name positions within the arrays; for example, attrSetSeven[secondIndex] is that
     * array's second element.
     */
    public static final int firstIndex = 0;
    public static final int secondIndex = 1;
    public static final int thirdIndex = 2;

    public static final int firstOffset = 0;
    public static final int secondOffset = 1;

    public static final int[] attrSetOne = new int[]{16843173, 16843551, 16844359, 2130968621, 2130969178};
    public static final int[] attrSetTwo = new int[]{2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076};
    public static final int[] attrSetThree = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969068, 2130969077, 2130969078, 2130969079, 2130969743};
    public static final int[] attrSetFour = new int[]{16842755, 16842960, 16842961};
    public static final int[] attrSetFive = new int[]{16842755, 16842961};
    public static final int[] attrSetSix = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] attrSetSeven = new int[]{16843173, 16844052};
}
