/*
 * Edits a profile terminal's connection settings: host, port, timeout in milliseconds and a
 * start-booking flag. They are stored as the Host, Port, Timeout and StartFlag properties of the
 * terminal's Config. createForm builds the inputs and ends by calling fillFields to load the
 * current values. handleOk writes all four back, saves the config and closes, while handleCancel
 * closes without saving. The profile comes from getProfile, inherited from TerminalOptionEditor.
 */
package gui.dialog;

import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

import util.Config;

public class DeisterTerminalOptionEditor extends TerminalOptionEditor
{
    private LabeledTextField    hostInput;
    private LabeledTextField    portInput;
    private LabeledTextField    timeoutInput;
    private LabeledCheckBox     startFlagInput;
    
    /**
     * One label width for all four rows so the inputs line up.
     */
    private final int labelWidth = 100;  

    
    public DeisterTerminalOptionEditor()
    {
        super("Einstellungen");
        
        setSize( 260, 220 );
    }
    
    public void createForm()
    {
    	setLayout(new BorderLayout());
    	
    	JPanel mainPanel = new JPanel();
    	mainPanel.setLayout(new VerticalLayout());
    	mainPanel.setBorder(BorderFactory.createCompoundBorder(
	                				BorderFactory.createCompoundBorder(
                                        BorderFactory.createEmptyBorder(10,5,5,5),
		                                BorderFactory.createEtchedBorder()),
					          		BorderFactory.createEmptyBorder(10,10,10,10)
               					));

        hostInput = new LabeledTextField("Host:", "", 10, labelWidth);
        mainPanel.add(hostInput);
        
        // The defaults "2101" and "1000" are overwritten by fillFields at the end of createForm,
        // either with the stored values or with empty text.
        portInput = new LabeledTextField("Port:", "2101", 10, labelWidth);
        mainPanel.add(portInput);
        
        timeoutInput = new LabeledTextField("Timeout (ms):", "1000", 10, labelWidth);
        mainPanel.add(timeoutInput);

        // The caption goes on the checkbox itself, and the row's label is left empty.
        startFlagInput = new LabeledCheckBox("", false, labelWidth);
        startFlagInput.getCheckBox().setText("Startbuchung");
        mainPanel.add(startFlagInput);
    	
    	add(mainPanel);
    	
// Button Panel        
        JPanel ButtonPanel = new DefaultButtonPanel();
        ButtonPanel.setLayout( new FlowLayout());
        
        JxButton CancelButton = new JxButton("Abbrechen");
        JxButton HelpButton = new JxButton("Hilfe");
        HelpButton.setEnabled(false);
        
        // OkButton is inherited rather than created here; its listener is attached in this method.
        ButtonPanel.add(OkButton);
        ButtonPanel.add(CancelButton);
        ButtonPanel.add(HelpButton);
        
        OkButton.addActionListener
               ( new ActionListener()
               {
                 public void actionPerformed(ActionEvent e)
                    { 
                         handleOk();		
                    }
               });
        CancelButton.addActionListener
                ( new ActionListener()
                {
                  public void actionPerformed(ActionEvent e)
                     { 
                      handleCancel();		
                     }
                });
        add(ButtonPanel, BorderLayout.SOUTH);
        
        // Called last so every input exists before values are written into it.
        fillFields();
    }
        
     public void fillFields()
     {
         logger.debug("fillFields");
         Config conf = null;
         
         try
         {
             // A null anywhere along profile, terminal or config lands here and is treated like a
             // missing config, which clears all four fields.
             try
             {
                 conf = getProfile().getTerminal().getConfig();
             }
             catch(NullPointerException npe)
             {
             }
             if(conf == null)
             {
                 hostInput.getTextField().setText("");
                 portInput.getTextField().setText("");
                 timeoutInput.getTextField().setText("");
                 startFlagInput.getCheckBox().setSelected(false);
             }
             else
             {
                 hostInput.getTextField().setText(conf.getProperty("Host"));
                 portInput.getTextField().setText(conf.getProperty("Port"));
                 timeoutInput.getTextField().setText(conf.getProperty("Timeout"));
                 // The comparison ignores case, so "Y" or "y" ticks the box and any other value
                 // clears it. Other exceptions while reading are logged and shown in an error
                 // dialog.
                 startFlagInput.getCheckBox().setSelected(conf.getProperty("StartFlag").equalsIgnoreCase("Y"));
             }
         }
         catch(Exception e)
         {
             logger.error(e.getMessage(), e);
             JOptionPane.showMessageDialog(this,
                         e.getMessage(),
                         "Fehler",
                         JOptionPane.ERROR_MESSAGE );
         }
     }


     /**
      * Values are stored as typed, with no check that port or timeout are numbers, and the flag
      * becomes "Y" or "N". dispose runs only after saveConfig succeeds. On any failure, including
      * no profile or terminal, the error is shown and the dialog stays open with the input kept.
      */
     public void handleOk()
     {
         try
         {
             Config config = getProfile().getTerminal().getConfig();
             config.setProperty("Host", hostInput.getTextField().getText());
             config.setProperty("Port", portInput.getTextField().getText());
             config.setProperty("Timeout", timeoutInput.getTextField().getText());
             if(startFlagInput.getCheckBox().isSelected())
                 config.setProperty("StartFlag", "Y");
             else
                 config.setProperty("StartFlag", "N");
             
             config.saveConfig();
             dispose();
         }
         catch(Exception e)
         {
             logger.error(e.getMessage());
             e.printStackTrace();
             JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE );
         }
     }

     public void handleCancel()
     {
        dispose();
     }
}
