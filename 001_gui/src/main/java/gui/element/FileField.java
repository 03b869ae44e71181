/*
 * Path entry field made of a text field plus a button that opens a modal dialog holding a
 * JFileChooser. The chooser starts in the nearest existing directory above the typed path and uses
 * the given filter and selection mode. On approval it writes the chosen file back, made relative
 * to the working directory when the file lies below it. getNormalizePath and getRelativePath are
 * static helpers that work on slash-separated absolute paths.
 */
package gui.element;

import gui.element.button.SmallButton;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import util.Nvl;

public class FileField extends JPanel{
  private JTextField TextField;
  private Dialog ownerDialog;
  private Frame ownerFrame;
  private JDialog chooserDialog;
  /**
   * Read each time the button is pressed, so setFileSelectionMode affects the next chooser that
   * opens.
   */
  private int FileSelectionMode;
  private FileFilter fileFilter;

  public FileField(Dialog owner, String Text, int textFieldSize, int fileSelectionMode, FileFilter fileFilter){
   ownerDialog = owner;
   initComponent(Text, textFieldSize, fileSelectionMode, fileFilter);
  }
  public FileField(Frame owner, String Text, int textFieldSize, int fileSelectionMode, FileFilter fileFilter){
   ownerFrame = owner;
   initComponent(Text, textFieldSize, fileSelectionMode, fileFilter);
  }

  private void initComponent(String Text, int textFieldSize, int fileSelectionMode, FileFilter fileFilter){
	this.setBorder(BorderFactory.createEmptyBorder());
	this.fileFilter = fileFilter;
	this.FileSelectionMode = fileSelectionMode;
	//Layout
	this.setLayout(new BorderLayout(1, 0));
	//Textfield
	TextField = new JTextField(Text, textFieldSize);
	this.add(TextField, BorderLayout.CENTER);

	SmallButton button = new SmallButton("Auswahl");
	// The width is fixed at 76 pixels while the height keeps the button's own preferred value.
	button.setPreferredSize(new Dimension(76, new Double(button.getPreferredSize().getHeight()).intValue()));

	button.addActionListener(new ActionListener() {

	public void actionPerformed(ActionEvent ev)
	{
	  // When the text is empty the search starts from "./"; any failure while building the path is
	  // ignored and keeps that start.
	  String path = "./";
	  try{
		if(!Nvl.nvl(TextField.getText(), "").isEmpty()){
		  // Pfad des ausgewählten Files
		  File file = new File(TextField.getText());
		  path = file.getPath();
		}
	  }
	  catch (Exception e){
	  }

	  // A new modal dialog is created on every click, offset 50 pixels from the owner frame;
	  // setVisible below blocks until approve or cancel disposes it.
	  chooserDialog = new JDialog(getOwnerFrame(), "Datei w\u00e4hlen", true);
	  chooserDialog.setSize(580, 530);
	  chooserDialog.setLocation(getOwnerFrame().getX() + 50, getOwnerFrame().getY() + 50);
	  chooserDialog.setResizable(true);

	  JFileChooser chooser = new JFileChooser(){
		// Replaces the default approval: the field receives the relative path and the dialog
		// closes.
		public void approveSelection(){
		  //setze den ausgewählten Pfad in TextField ein
		  TextField.setText(getRelativePath(getSelectedFile()));
		  //schließe den Dialog
		  chooserDialog.dispose();
		}

		public void cancelSelection(){
		  //schließe den Dialog
		  chooserDialog.dispose();
		}
	  };

	  chooser.setCurrentDirectory(determineCurrentDirectory(path));
	  chooser.setFileFilter(fileFilter);
	  chooser.setFileSelectionMode(getFileSelectionMode());

	  JPanel panel = new JPanel();
	  panel.setLayout(new GridLayout(1, 1));
	  panel.add(chooser);
	  chooserDialog.add(panel);
	  // den Dialog nun anzeigen
	  chooserDialog.setVisible(true);
	}});
	// einfügen, rechts
	this.add(button, BorderLayout.EAST);
  }
  
  /**
   * Example: with working directory /work, new File("./") gives /work/. and this returns /work; on
   * Windows, C:\work\. becomes C:/work.
   */
  public static String getNormalizePath(File file){
	String path = file.getAbsolutePath();
	//Entferne Windows-Pfadtrennung '\'
	path = path.replace('\\','/');
	//Entferne jedes '/.', z.B. das abschließende '/.' aus new File("./")
	//Pfade, die mit './' beginnen, bleiben hingegen erhalten
	if( (path.indexOf("/.") != -1) && (!path.startsWith("./")) ){
	  path = path.replaceAll("/\\.", "");
	}
	return path;
  }
  
  /**
   * With working directory /work: /work gives "./", /work/conf/a.xml gives "./conf/a.xml", and
   * /etc/x is returned unchanged.
   */
  public static String getRelativePath(File file){
	  //Ausgangspfad
	  String relPath = getNormalizePath(new File("./"));
	  //Pfad
	  String filePath = getNormalizePath(file);
	  //Exakt der gleiche Pfad ...
	  if (filePath.equals(relPath))
		  filePath = "./";
	  else
		  //Ansonsten: ist Pfad ein Unterpfad ?
		  if (filePath.startsWith(relPath))
			  //Unterpfad extrahieren 
			  filePath = "./" + filePath.substring(relPath.length()+1);

	 return filePath;
  }

  /**
   * Example: for "conf/missing.xml" with an existing conf directory, the result is conf. A path
   * without an existing ancestor, such as a bare missing name whose parent is null, falls back to
   * "./".
   */
  private File determineCurrentDirectory(String path){
	// vom angegebenen Pfad aus nach oben gehen, bis ein existierendes Verzeichnis gefunden ist
	File file = new File(path);
	boolean found = (file.exists() && file.isDirectory());
	// wenn es keinen parent gibt, breche ab
	while (!found && file != null){
		file = file.getParentFile();
		found = (file != null && file.exists() && file.isDirectory());
	}
	if( !found ) {
	  file = new File("./");
	}
	return file;
  }

  public void setFileName(String filename){TextField.setText(filename);}

  public String getFileName(){return TextField.getText();}

  private Dialog getOwnerDialog(){return ownerDialog;}
  private Frame getOwnerFrame(){return ownerFrame;}
  public void setFileSelectionMode(int fileSelectionMode){FileSelectionMode=fileSelectionMode;}
  public int getFileSelectionMode(){return FileSelectionMode;}
}
