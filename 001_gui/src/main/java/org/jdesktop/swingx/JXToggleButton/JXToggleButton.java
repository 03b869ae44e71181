package org.jdesktop.swingx.JXToggleButton;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

import org.jdesktop.swingx.painter.AbstractPainter;
import org.jdesktop.swingx.painter.Painter;

/**
 * An extended JToggleButton that provides background and foreground
 * Painters. The painters are only used while the button is not selected. <p>
 *
 */
public class JXToggleButton extends JToggleButton {
    
    /**
     * Own copy of the label. DefaultBackgroundPainter blanks it while painting so that pass draws
     * no text.
     */
    private String text="";
    /**
     * Shadows of the Swing flags, so DefaultForegroundPainter can switch them off for one pass
     * without firing property changes.
     */
    private boolean borderPainted;
    private boolean contentAreaFilled;
    private Painter<JXToggleButton> fgPainter = new DefaultForegroundPainter();
    private Painter<JXToggleButton> bgPainter = new DefaultBackgroundPainter();
    
    
    /**
     * Creates a <code>JXToggleButton</code> with no set text or icon.
     * @see javax.swing.JToggleButton
     */
    public JXToggleButton() {
        super();
    }
    
    /**
     * Creates a button with text.
     * @param text the text of the button
     * @see javax.swing.JToggleButton
     */
    public JXToggleButton(String text) {
        super(text);
        // The field initializer for text runs after super(text) returns and resets it to "", so
        // the label is stored again here.
        this.text=text;
    }
    
    /**
     * Creates a button where properties are taken from the Action supplied.
     * @param a the <code>Action</code> used to specify the new button
     * @see javax.swing.JToggleButton
     */
    public JXToggleButton(Action a) {
        super();
        setAction(a);
    }

    /**
     * Creates a button with an icon.
     * @param icon the Icon image to display on the button
     * @see javax.swing.JToggleButton
     */
    public JXToggleButton(Icon icon) {
        super(icon);
    }
    
    /**
     * Creates a button with initial text and an icon.
     * @param text the text of the button
     * @param icon  the Icon image to display on the button
     * @see javax.swing.JToggleButton
     */
    public JXToggleButton(String text, Icon icon) {
        super(text, icon);
        this.text=text;
    }
    
    /**
     * Creates a toggle button with an image and the specified selection state.
     * @param icon the image to display on the toggle button
     * @param selected a Boolean that sets the isSelected() value 
     * (the default is <code>false</code>)
     * @see javax.swing.JToggleButton
     */
    public JXToggleButton(Icon icon, boolean selected) {
        super(icon, selected);
        text = "";
    }

    /**
     * Creates a toggle button with the specified text 
     * and selection state.
     * The text is left aligned.
     * @param text  text of the toggle button
     * @param selected a Boolean that sets the isSelected() value 
     * @see javax.swing.JToggleButton
     */
    public JXToggleButton(String text, boolean selected) {
        super(text, selected);
        this.text = text;
    }

    /**
     * Creates a toggle button with the specified text, image, 
     * and selection state. Text is left aligned.
     * @param text  text of the toggle button
     * @param icon the image of the toggle button
     * @param selected the selection state of the toggle button
     * @see javax.swing.JToggleButton
     */
    public JXToggleButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        this.text = text;
    }

    //----------------------------------------------------------------- protected

    protected void init(String text, Icon icon) {
        // Runs from the JToggleButton constructor before this class's field initializers. These
        // flags have no initializer, so the true set here survives.
        borderPainted = true;
        contentAreaFilled = true;
        super.init(text, icon);
    }

    
    public void setText(String text) {
        this.text=text;
        super.setText(text);
    }
    
    public void repaint() {
        // The painters call paint() while painting is true. Ignoring repaint then keeps their
        // setIcon calls from scheduling yet another paint.
        if (painting) return;
        super.repaint();
    }
    //--------------------------------------------------------------------- public

    /**
     * Returns the text of the button.
     */
    public String getText() {
        // Returns the shadow field, which is "" during the background pass.
        return this.text;
    }

    /**
     * If true, the border is be painted as usual.
     * @param b whether to paint the border
     */
    public void setBorderPainted(boolean b) {
        borderPainted = b;
        super.setBorderPainted(b);
    }
    
    /**
     * @return whether the border is being painted
     */
    public boolean isBorderPainted() {
        // Reads the shadow flag, which the foreground pass holds at false while it paints.
        return borderPainted;
    }

    /**
     * If true, then the background is be painted as usual.
     * @param b whether to paint the background
     */
    public void setContentAreaFilled(boolean b) {
        contentAreaFilled = b;
        super.setContentAreaFilled(b);
    }
    
    /**
     * @return whether the background is being painted
     */
    public boolean isContentAreaFilled() {
        return contentAreaFilled;
    }

    public Painter<JXToggleButton> getBackgroundPainter() {
        return bgPainter;
    }

    public void setBackgroundPainter(Painter<JXToggleButton> p) {
        Painter old = getBackgroundPainter();
        bgPainter = p;
        firePropertyChange("backgroundPainter", old, getBackgroundPainter());
        repaint();
    }

    public Painter<JXToggleButton> getForegroundPainter() {
        return fgPainter;
    }

    public void setForegroundPainter(Painter<JXToggleButton> p) {
        Painter old = getForegroundPainter();
        fgPainter = p;
        firePropertyChange("foregroundPainter", old, getForegroundPainter());
        repaint();
    }

    private boolean paintBorderInsets = true;

    /**
     * @return if any custom painter will be painting the complete component, 
     * including any border insets which that may have.
     * @see java.awt.Insets
     */
    public boolean isPaintBorderInsets() {
        return paintBorderInsets;
    }

    /**
     * If a custom painter is being specified on this button, 
     * this property indicates whether the painter should be translated
     * from origin or not such that it is coordinate-locked to the button's
     * inner-most border. Or in other words, if your Painter is painting a button
     * shape, indicates whether that button shape will be drawn touching the 
     * borders of the component, or painted within the smaller space specified 
     * by any border insets the button might have, analogous to how the background property 
     * of the button works without a painter installed. If the property is false 
     * (the default is true), then the graphics context is translated by the insets (top,left). 
     * The graphics context is translated such that the upper left corner of the component 
     * has the same coordinates as the upper left corner of the inner most border of component.
     * @param paintBorderInsets whether or not the space between the button's origin 
     * and the button's inner-most-border is touched by the painter
     * @see java.awt.Insets
     */
    public void setPaintBorderInsets(boolean paintBorderInsets) {
        boolean old = isPaintBorderInsets();
        this.paintBorderInsets = paintBorderInsets;
        firePropertyChange("paintBorderInsets", old, isPaintBorderInsets());
    }

    /** {@inheritDoc} */
    public boolean isOpaque() {
        // During a painter pass this reports the stored opaque value instead of Swing's, so each
        // pass decides whether the UI fills the background.
        return painting ? opaque : super.isOpaque();
    } private boolean painting, opaque = true;

    /** {@inheritDoc} */
    protected void paintComponent(Graphics g) {
        Painter<JXToggleButton> bgPainter = getBackgroundPainter();
        Painter<JXToggleButton> fgPainter = getForegroundPainter();
        // Painters replace normal painting only while the button is unselected. The default
        // painters call paint() on this button again, and the painting flag sends that nested call
        // to the Swing UI.
        if(!(super.isSelected()) && !painting && (bgPainter != null || fgPainter != null)) {
            invokePainter(g, bgPainter);
            invokePainter(g, fgPainter);
        } else {
            super.paintComponent(g);
        }
    }

    private void invokePainter(Graphics g, Painter<JXToggleButton> ptr) {
        if(ptr == null) return;
        // Works on a copy, so the translate below does not carry over to the caller's graphics.
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            if(isPaintBorderInsets()) {
                ptr.paint(g2d, this, getWidth(), getHeight());
            } else {
                Insets ins = getInsets();
                // Example: insets top 2, left 3, bottom 2, right 3 on a 100x30 button give the
                // painter a 94x26 area starting at the inner border.
                g2d.translate(ins.left, ins.top);
                ptr.paint(g2d, this,
                          getWidth() - ins.left - ins.right,
                          getHeight() - ins.top - ins.bottom);
            }
        } finally {
            g2d.dispose();
        }
    }


    /**
     * Paints through the Swing UI with text and icon removed, leaving only border and background.
     * Every changed value is restored after paint.
     */
    private static final class DefaultBackgroundPainter extends AbstractPainter<JXToggleButton> {
        protected void doPaint(Graphics2D g, JXToggleButton b, int width, int height) {
            boolean op = b.opaque;
            // Holds the current opacity so isOpaque() reports the same value throughout the nested
            // paint.
            b.opaque = b.isOpaque();
            b.setPainting(true);

            String tmp = b.text;
            Icon tmpIcon = b.getIcon();
            b.setIcon(null);
            b.text = "";
            b.paint(g);
            b.opaque = op;
            b.text = tmp;
            b.setIcon(tmpIcon);
            b.setPainting(false);
        }
        /**
         * Caching is off because the result depends on button state that changes between calls.
         */
        protected boolean shouldUseCache() { return false; }
    }


    /**
     * Paints again with border, content area and opacity off, so only text and icon land on top of
     * the background pass.
     */
    private static final class DefaultForegroundPainter extends AbstractPainter<JXToggleButton> {
        protected void doPaint(Graphics2D g, JXToggleButton b, int width, int height) {
            b.setPainting(true);
            boolean t1 = b.isBorderPainted();
            boolean t2 = b.isContentAreaFilled();
            boolean op = b.opaque;
            b.borderPainted = false;
            b.contentAreaFilled = false;
            b.opaque = false;
            b.paint(g);
            b.opaque = op;
            b.borderPainted = t1;
            b.contentAreaFilled = t2;
            b.setPainting(false);
        }
        protected boolean shouldUseCache() { return false; }
    }


    /**
     * While true, repaint() is ignored and paintComponent defers to the Swing UI.
     */
    protected void setPainting(boolean b) {
        painting = b;
    }
}
