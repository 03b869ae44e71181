/*
 * Button bar panel with a painted background: a solid base color overlaid by a vertical gradient,
 * a thin top separator line, and a centered flow layout with 2-pixel gaps.
 */
package gui.element;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;

public class DefaultButtonPanel extends JXPanel{

  public DefaultButtonPanel() {
      Color color = new Color(0xf0f5f9);
      Color colort = new Color(0xb8cfe5);
      MattePainter background = new MattePainter(color);
      // GradientPaint is acyclic: above y=5 the second color fills, below y=50 the base color
      // fills, and in between the two blend, whatever the panel's height.
      MattePainter veil = new MattePainter(new GradientPaint(new Point2D.Double(0.0d, 5d), colort, new Point2D.Double(0.0d,50d), color ));
      // CompoundPainter paints in array order, so the gradient veil is drawn over the solid
      // background.
      CompoundPainter p = new CompoundPainter(new Painter[]{background, veil});
      setBackgroundPainter(p);
      // A 2-pixel top line separates the bar from the content above it, and 5 pixels of empty
      // space pad the left and right edges.
      setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createMatteBorder(2, 0, 0, 0, new Color(114,128,143)),
					BorderFactory.createEmptyBorder(0, 5, 0, 5)
      ));
      setLayout(new FlowLayout(FlowLayout.CENTER, 2,0));
  }
}
