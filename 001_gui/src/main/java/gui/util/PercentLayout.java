/*
 * Builds GridBagConstraints that place components in one row or one column, with each weight given
 * as a percentage.
 */
package gui.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class PercentLayout extends GridBagLayout
{
  public GridBagConstraints makeHorizontal(double weight)
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = 0;
    gbc.gridheight = 1;
    // Weights are relative: makeHorizontal(25) and makeHorizontal(75) give 0.25 and 0.75, which
    // split spare width 1:3 between two components.
    gbc.weightx = weight/100;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(0,0,0,0);
    return gbc;
  }

  public GridBagConstraints makeVertical(double weight)
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = weight/100;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(0,0,0,0);
    return gbc;
  }
}
