/*
 * Holds a fixed array of attribute resource ids as a public static constant for other code to
 * read.
 */
package best.entphoto.jewelleryphotoditor;

public final class AttrIds
{
    // Attribute resource ids
    public static final int[] attrIds =
               {
                       2130968714, 2130969045, 2130969047, 2130969048, 2130969164, 2130969329, 2130969330,
                       2130969331, 2130969332, 2130969553
               };

}
