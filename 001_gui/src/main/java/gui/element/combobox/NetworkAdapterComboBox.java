/*
 * Network picker that lists each dotted address of every interface, keyed by the address without
 * its last part. The selection comes from the NetworkHostMainPart configuration entry and from
 * setValue. There is no action listener, so getValue returns the stored value, not what the user
 * last picked.
 */
package gui.element.combobox;

import data.model.common.JxComboBoxModel;
import data.model.common.JxComboBoxModelValue;

import gui.element.combobox.common.JxComboBox;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.log4j.Logger;

import util.Globals;

/**
 * Auswahl des Netzwerkadapters
 */
@SuppressWarnings("serial")
public class NetworkAdapterComboBox extends JxComboBox {

    private Logger   logger = Logger.getLogger(this.getClass());
    private Globals   globals  = Globals.getInstance();
    private String   value;

    public NetworkAdapterComboBox() {
		super();
		requery();
	}
	
	/**
	 * Bearbeitet die Netzwerkadapter in der Liste neu
	 *
	 */
    public void requery() {
		try {
			removeAllItems();
			setModel(new NetworkAdapterModel());
			// The configured prefix, such as 192.168.1, is matched against the item values when
			// setSelection runs.
			value = globals.getConfig().getProperty( "NetworkHostMainPart" );
			setSelection();
		} catch (Exception ex) {
	       	ex.printStackTrace();
		}
	}
	
	public void setSelection() {
		setSelectedItem(value);
	}

	public void setValue(String value) {
	    this.value = value;
		setSelection();
	}

	public String getValue() {
	    return value;
	}
	
	public class NetworkAdapterModel extends JxComboBoxModel {
		public NetworkAdapterModel() {
			super();
			
			// A SocketException during enumeration is swallowed, leaving the addresses read so
			// far.
			try {
				Enumeration<NetworkInterface> enni = NetworkInterface.getNetworkInterfaces();

				while (enni.hasMoreElements()) {
					NetworkInterface ni = enni.nextElement();
					Enumeration<InetAddress> enia = ni.getInetAddresses();
					while (enia.hasMoreElements()) {
						InetAddress ia = enia.nextElement();
						// Adressen ohne Punkt (IPv6) haben keinen Netzanteil im erwarteten Format
						if ( ia.getHostAddress().lastIndexOf( "." ) < 0 )
							continue;
						addElement( new JxComboBoxModelValue( ia.getHostAddress().substring( 0, ia.getHostAddress().lastIndexOf( "." ) ),  ia.getHostAddress() + " - " + ni.getDisplayName() ) );
					}
				}
			} catch (SocketException se) {}
		}
    }
	
}
