/*
 * Runs a Progressable task on its own thread and shows its progress in a small dialog with a
 * cancel button. The constructor starts the task thread and a second thread running this dialog's
 * poll loop. Every 200 ms that loop copies the task's processed and overall counts to the label
 * and bar, until the counts match or the task reports cancelled or finished, and then it disposes
 * the dialog. Cancelling sets the task's cancelled flag and interrupts its thread; whether and
 * when the work stops is up to the task.
 */
package gui.dialog;

import gui.dialog.common.JxDialog;
import gui.element.button.JxButton;
import gui.util.WindowClosingAdapter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * This class is for a generic progress dialog.
 * The dialog logic is on the Business-object that implements the Progressable interface.
 */
public class DefaultProgress extends JxDialog implements Runnable 
{
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private Thread thread;
    private Thread processThread;
    private Progressable process;
        
    public DefaultProgress(Progressable process)
    {
        super("Fortschritt", true);
        this.process = process;
        addWindowListener(new WindowClosingAdapter(false)); // Don't allow closing window during process     
        setSize(300, 135);
        // Centres the dialog on the main window. With the main window at x 100 and 1000 wide, x =
        // 100 + (1000 - 300) / 2 = 450.
        int x = globals.getMain().getX() + (globals.getMain().getWidth() - getWidth()) / 2;
        int y = globals.getMain().getY() + (globals.getMain().getHeight() - getHeight()) / 2;
        setLocation(x, y);
        setResizable(false);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0,10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        progressBar = new JProgressBar(0,100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        
        progressLabel = new JLabel(" ");
        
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
        // Both threads start before setVisible(true), so the poll loop may already be updating the
        // label when the dialog appears.
        processThread = new Thread(this.process);
        processThread.start();
        
        thread = new Thread(this);
        thread.start();
        setVisible(true);
    }
    
    /**
     * A second call finds thread null, and the exception this raises is caught, so disposing twice
     * does not fail.
     */
    public void dispose()
    {
        try
        {
            super.dispose();
        }
        catch(Exception e)
        {
            
        }
        
        try
        {
            thread.interrupt();
            thread = null;
        }
        catch(Exception e)
        {
            
        }
    }
    
    public void handleOk()
    {}

    /**
     * The finally block disposes the dialog even when interrupting fails and the catch returns.
     */
    public void handleCancel()
    {
        process.setCancelled(true);
        try
        {
            processThread.interrupt();
        }
        catch(Exception e)
        {
            return;
        }
        finally
        {
            dispose();
        }
    }

    public void run()
    {
        boolean doLoop = true;
        while(doLoop )
        {
            try
            {
                setProgressInfo(process.getProcessedCount(), process.getOverAllCount());
                
                progressBar.setMaximum(process.getOverAllCount());
                progressBar.setValue(process.getProcessedCount());
                // Example: a task reporting 0 overall and 0 processed ends the loop on its first
                // pass, so the dialog closes almost at once.
                if(process.getOverAllCount() == process.getProcessedCount() 
                        || process.isCancelled() 
                        || process.isFinished())
                {
                    doLoop = false;
                }
                else
                {
                    Thread.sleep(200);
                }
                
            }
            catch(Exception e)
            {
            }
        }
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
     * Contract for tasks shown by this dialog. run() does the work on processThread while the
     * getters are read from the poll thread, and setCancelled(true) is how the cancel button asks
     * the task to stop.
     */
    public interface Progressable extends Runnable
    {
        public int getProcessedCount();
        public int getOverAllCount();
        public boolean isFinished();
        public boolean isCancelled();
        public void setCancelled(boolean cancelled);
    }
}
