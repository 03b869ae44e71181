/*
 * Makes sure the config key "PDFViewer" names an existing file, which is needed to print start and
 * result lists. The static checkExecutable() is the entry point. If the configured path is not an
 * existing regular file, it probes the standard Adobe Reader install folders, and only if none
 * matches does it open this dialog. The dialog shows a note and a file field preset to the
 * configured path or DEFAULT_PATH. OK saves the chosen path and calls checkExecutable() again, so
 * the dialog reappears as long as the path stays invalid and no standard folder matches.
 */
package gui.dialog;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.FileField;
import gui.element.JxTitledBorder;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jdesktop.swingx.VerticalLayout;

import util.Config;
import util.FileFilterFactory;
import util.Globals;
import util.Nvl;

public class PDFViewChooser extends JxDialog
{
    private FileField fileInput;
    /**
     * Used only as the initial text of the file field when no path has been configured.
     */
    private String DEFAULT_PATH = "C:/Programme/Adobe/";
    private JxButton OkButton = new JxButton("Speichern");
    public static final String ACTION = "PDFViewManager";

    public PDFViewChooser()
    {
        super("PDF Viewer wählen");
        setSize(455,290);
        setLocation(200,200);
        setResizable(false);
        createForm();
        // Constructing the object builds and shows the dialog at once; no separate call is needed.
        setVisible(true);
    }

    public void createForm()
    {
        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new VerticalLayout(10));
        mainPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(10,5,5,5),
            BorderFactory.createEtchedBorder()),
            BorderFactory.createEmptyBorder(10,10,10,10)));

        JPanel notePanel = new JPanel();
        notePanel.setLayout(new GridLayout(1,1));
        notePanel.setBorder(new JxTitledBorder("Hinweis"));
        JTextArea noteArea = new JTextArea(5,15);
        noteArea.setEditable(false);
        noteArea.setFocusable(false);
        // A null background makes the read-only text area take its parent panel's background.
        noteArea.setBackground(null);
        noteArea.setMargin(new Insets(5,5,5,5));
        String note = "Zum Druck von Starter- und Ergebnislisten wird ein installierter\n"
                     +"PDF Viewer benötigt. Ein geeignetes Programm ist beispielsweise\n"
                     +"der Acrobat Reader.\nBitte geben Sie den Pfad zur ausführbaren Datei an.\n"
                     +"Der Acrobat Reader befindet sich normalerweise in einem\n"
                     +"Unterververzeichnis unter C:/Programme/Adobe/ undhei\u00dft AcroRead32.exe";
        noteArea.setText(note);
        notePanel.add(noteArea);
        mainPanel.add(notePanel);

        // A stored path is shown for editing; otherwise the field starts at the default folder.
        String path = Nvl.nvl(globals.getConfig().getProperty("PDFViewer"), DEFAULT_PATH);
        // The chooser behind the field is limited to executable files.
        fileInput = new FileField(globals.getMain(), path, 30, 0, FileFilterFactory.createExecutableFileFilter());
        mainPanel.add(fileInput);

        add(mainPanel);
        JPanel ButtonPanel = new DefaultButtonPanel();
        ButtonPanel.setLayout(new FlowLayout());
        JxButton CancelButton = new JxButton("Abbrechen");
        JxButton HelpButton = new JxButton("Hilfe");
        HelpButton.setEnabled(false);
        ButtonPanel.add(OkButton);
        ButtonPanel.add(CancelButton);
        ButtonPanel.add(HelpButton);

        OkButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                handleOk();
            }
        });
        CancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                handleCancel();
            }
        });
        add(ButtonPanel, BorderLayout.SOUTH);
    }

    public static void checkExecutable(Globals globals)
    {
        Config conf = globals.getConfig();
        System.out.println("PDFViewer:" + conf.getProperty("PDFViewer"));
        File file = new File(Nvl.nvl(conf.getProperty("PDFViewer"), ""));
        // Both checks are required, so a path to a folder, such as the default, still counts as
        // missing.
        if (!file.exists() || !file.isFile())
        {
            //Durchsuche die Standardpfade nach Dateien
            if (!checkDirList(conf))
            {
                //Auswahldialog anzeigen
                new PDFViewChooser();
            }
        }
    }

    private static boolean checkDirList(Config conf)
    {
        ArrayList<String> programFiles = new ArrayList<String>();
        programFiles.add("c:/Program Files/");
        programFiles.add("c:/Program Files (x86)/");
        for (String s : programFiles)
        {
            // Versions are tried from 20 down to 5, newest first, under two base folders, which
            // gives 32 candidates. The first is "c:/Program Files/Adobe/Reader
            // 20.0/Reader/AcroRd32.exe".
            for (int v = 20; v > 4; v--)
            {
                File file = new File(s + "Adobe/Reader " + v + ".0/Reader/AcroRd32.exe");
                System.out.println("FileName: " + file.getAbsolutePath());
                if (file.exists() && file.isFile())
                {
                    //Datei gefunden
                    conf.setProperty("PDFViewer", file.getAbsolutePath().replace("\\", "/"));
                    conf.saveConfig();
                    // The search stops at the first match, so the newest version in the first base
                    // folder wins.
                    return true;
                }
            }
        }
        return false;
    }

    public void handleCancel()
    {
        this.dispose();
    }

    public void handleOk()
    {
        Config config = globals.getConfig();
        // The chosen name is saved without checking. Its validity is judged by the
        // checkExecutable() call below.
        config.setProperty("PDFViewer", fileInput.getFileName());
        config.saveConfig();

        // The dialog is closed before the recheck, so a reopened chooser does not sit on top of
        // this one.
        this.dispose();
        //Pfad erneut prüfen
        checkExecutable(globals);
    }
}
