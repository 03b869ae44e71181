package gui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * This class deals with the looks of things
 */
public class Layout
{
    // some colors
    public static final Color COLOR_RED = new Color( 210, 0, 35 );
    public static final Color COLOR_BLUE = new Color( 45, 125, 200 );
    public static final Color COLOR_GREEN = new Color( 65, 130, 85 );
    public static final Color COLOR_BACKGROUND = new Color( 214, 222, 228 );

    /**
     * Creates a Border for a list
     * 
     * @return a new border
     */
    public static final Border createListBorder()
    {
        // The outer empty border leaves 5 pixels below the raised bevel, separating stacked lists;
        // the inner empty border keeps 5 pixels between the bevel and the content.
        return BorderFactory.createCompoundBorder(
        BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 0, 0, 5, 0 ), BorderFactory.createBevelBorder( BevelBorder.RAISED, new Color( 232, 238, 241 ), new Color( 104, 108, 111 ) ) ),
        BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
    }
}
