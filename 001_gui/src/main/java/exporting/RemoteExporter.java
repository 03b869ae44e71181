/*
 * Contract a manager uses to initialise an exporter, run an export and close its remote
 * connection.
 */
package exporting;

import gui.manager.RemoteExportManager;

public interface RemoteExporter {

    public abstract void export();

    public void init(String configFile, RemoteExportManager manager) throws Exception;

    public void closeRemoteDBConnection();

}
