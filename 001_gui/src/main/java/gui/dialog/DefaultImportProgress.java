/*
 * Shows a small progress dialog for an Importer. The constructor starts the import through
 * importDataThread. A poll thread, started once the window opens, then copies the importer's
 * processed and maximum counts to the label and bar every 200 ms. Polling ends when the counts
 * match or the importer reports cancelled or finished, and the dialog then disposes itself.
 * dispose always goes through handleCancel, which marks the importer cancelled, so that flag is
 * also set at the end of a normal run.
 */
package gui.dialog;

import gui.dialog.common.JxDialog;
import gui.element.button.JxButton;
import gui.util.WindowClosingAdapter;

import importing.Importer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * This class is for a generic import progress dialog.
 */
public class DefaultImportProgress extends JxDialog implements Runnable 
{
    
    private Importer importer;
    
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private Thread thread;
    
    /**
     * Volatile because the poll thread and the Swing event thread both read and write these flags.
     */
    private volatile boolean doCancel = false;
    private volatile boolean isRunning = false;
    /**
     * Poll interval; handleCancel waits one interval plus 1 ms for the loop to notice doCancel.
     */
    private final long sleepingTime = 200L;
    
    public DefaultImportProgress(Importer importer)
    {
        super("Fortschritt", true);
        
        this.importer = importer;
        
        addWindowListener(new WindowClosingAdapter(false)); // Don't allow closing window during process     
        
        setSize(300, 135);
        setLocation(200, 200);
        setResizable(false);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0,10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        progressBar = new JProgressBar(0,100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        
        progressLabel = new JLabel(" ");
        setProgressInfo(0, 0);
        
        mainPanel.add(progressLabel, BorderLayout.NORTH);
        mainPanel.add(progressBar, BorderLayout.CENTER);
        
        JxButton cancelButton = new JxButton("Abbrechen");
        cancelButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    { 
                        handleCancel();
                    }
                });
        mainPanel.add(cancelButton, BorderLayout.SOUTH);
        
        add(mainPanel);
        
        // The import is started before the poll thread is created; this dialog only watches the
        // counts and does not do the import work itself.
        this.importer.importDataThread();
        
        doCancel = false;
        final Thread pollThread = new Thread(this);
        this.thread = pollThread;
        // Polling starts on windowOpened rather than here, so updates begin only once the dialog
        // is on screen.
        addWindowListener(new WindowAdapter()
                {
                    public void windowOpened(WindowEvent e)
                    {
                        pollThread.start();
                    }
                });
        
        setVisible(true);
    }
    
    /**
     * Cancelling first means that closing the dialog by any route stops the importer and the poll
     * thread. Errors in either step are ignored, so disposal still goes ahead.
     */
    public void dispose()
    {
        try
        {
            handleCancel();
        }
        catch(Exception e)
        {
            
        }
        
        try
        {
            setVisible(false); 
            super.dispose();
        }
        catch(Exception e)
        {
            
        }
    }
    
    public void handleOk()
    {}

    public void handleCancel()
    {
        doCancel = true;
        importer.setCancelled(true);
        
        // If the poll loop is still going, this waits 201 ms, just over one sleep, so the loop has
        // time to leave. It is interrupted only if it is still running after that. When run()
        // itself disposes, isRunning is already false and no wait happens.
        if(isRunning)
        {
            try
            {
                Thread.sleep(sleepingTime + 1);
            }
            catch(InterruptedException ie){}
        }
        if(isRunning)
        {
            isRunning = false;
            this.thread.interrupt();
        }
        this.thread = null;
        
        logger.debug("Import isRunning: " + isRunning);
    }

    public void run()
    {
        isRunning = true;
        while(isRunning && !doCancel)
        {
            try
            {
                setProgressInfo(importer.getProcessedCount(), importer.getMaxCount());
                
                progressBar.setMaximum(importer.getMaxCount());
                progressBar.setValue(importer.getProcessedCount());
                // Example: 50 of 200 processed sets the bar's maximum to 200 and its value to 50,
                // so it shows 25%. With a maximum of 0 and nothing processed, the loop ends on its
                // first pass.
                if(importer.getMaxCount() == importer.getProcessedCount() 
                        || importer.getCancelled() 
                        || importer.isFinished())
                {
                    doCancel = true;
                }
                else if(!doCancel)
                {
                    Thread.sleep(sleepingTime);
                }
            }
            catch(Exception e)
            {
            }
        }
        isRunning = false;
        try
        {
            dispose();
        }
        catch(Exception e){}
    }
    
    public void setProgressInfo(int actCount, int maxCount)
    {
        progressLabel.setText("Fortschritt: " + actCount + " von " + maxCount);
    }

    /**
     * @param importer the importer to set
     */
    public void setImporter(Importer importer) {
        this.importer = importer;
    }

    /**
     * @return the importer
     */
    public Importer getImporter() {
        return importer;
    }            
}
