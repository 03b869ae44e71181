package data.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

import util.Globals;
import util.Nvl;

public class DatabaseServerListModel extends DefaultTableModel {

	public static final String COL_ID = "ID";
	public static final String COL_NAME = "Datenbank";
	public static final String COL_HOST = "Server";

	/**
	 * Next id for a found server; never reset, so a rescan continues the numbering.
	 */
	private int IDSequence = 0;

	private Logger logger = Logger.getLogger(this.getClass());

	private Vector<ServerScanner> scans = new Vector<ServerScanner>();

	private String hostMainPart;

	private Globals globals = Globals.getInstance();

	public DatabaseServerListModel() {
		super();
		//	Initialize main network part
		initHostMainPart();
		//	Create columns
		this.addColumn(COL_ID);
		this.addColumn(COL_NAME);
		this.addColumn(COL_HOST);
		//	Create data
		this.createModelData();
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public void createModelData() {
		try {
			interrupt();
			addNullRow();
			// If hostMainPart stayed null this throws, is caught and logged, leaving only the
			// placeholder row.
			if (hostMainPart.equalsIgnoreCase("127.0.0")) {
				scans.add(new ServerScanner("127.0.0.1", 9092));
				scans.get(scans.size() - 1).start();
				ServerScanner.sleep(1);
			} else {
				for (int i = 0; i < 20; i++) {
					String host = hostMainPart + "." + i;
					logger.debug("Host: " + host);
					scans.add(new ServerScanner(host, 9092));
					scans.get(scans.size() - 1).start();
					// Pauses the calling thread one millisecond between thread starts.
					ServerScanner.sleep(1);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	private void initHostMainPart() {
		try {
			hostMainPart = Nvl.nvl(globals.getConfig().getProperty("NetworkHostMainPart"), InetAddress.getLocalHost().getHostAddress().substring(0, InetAddress.getLocalHost().getHostAddress().lastIndexOf(".")));
		} catch (UnknownHostException uhe) {}
	}

	public void interrupt() {
		logger.debug("interrupt called");
		// Walks backwards so remove(i) never shifts an entry not yet visited; a failing close is
		// ignored before interrupting.
		for (int i = scans.size() - 1; i >= 0; i--) {
			try {
				scans.get(i).getSocket().close();
			} catch (Exception e) {}
			scans.get(i).interrupt();
			scans.remove(i);
		}
		logger.debug("interrupted");
	}

	public void addNullRow() {
		Vector v = new Vector();
		v.add("");
		v.add("");
		v.add("");
		addRow(v);
	}

	public void removeNullRow() {
		// Only an empty first cell in row 0 is removed, so calls after the first found server
		// change nothing.
		if (getValueAt(0, 0).equals("")) removeRow(0);
	}

	private class ServerScanner extends Thread {
		private int port;
		private String host;
		private Socket target = new Socket();
		public ServerScanner(String host, int port) {
			this.port = port;
			this.host = host;
		}
		public void run() {
			try {
				target = new Socket(host, port);
				// Reaching this line means the connect succeeded, which alone makes the host count
				// as a server.
				target.setSoTimeout(100);
				target.setKeepAlive(false);
				new BufferedReader(new InputStreamReader(target.getInputStream()));
				Vector v = new Vector();
				v.add("" + IDSequence++);
				v.add("Jexa Server");
				v.add(host);
				removeNullRow();
				addRow(v);
				target.close();
			} catch (UnknownHostException ex) {
				System.out.println("Unkown Host " + host);
			} catch (IOException ex) {
				//	Connection problems. Ignore this error.
				logger.debug(host + ":" + ex.getMessage());
			} finally {
				try {
					target.close();
				} catch (Exception e) {}
			}
		}
		public Socket getSocket() {
			return target;
		}
	}

}
