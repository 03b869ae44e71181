/*
 * Reads a semicolon-separated booking file line by line and stores each row as a manual or
 * terminal booking, keeping ok, error and processed counts. importData resets the counters and the
 * error log and creates one reusable booking object per type. It then hands every line to
 * importRow, which parses, saves and then commits or rolls back that row on its own.
 */
package importing;

import data.ManualBooking;
import data.TerminalBooking;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class BookingImporter extends Importer implements Runnable {

    private ManualBooking manualBooking;
    private TerminalBooking terminalBooking;

    @Override
    public void importData() {
        logger.debug("Starting booking import");
        BufferedReader r = null;
        isCancelled = false;
        try {
            getErrorLog().clearList();
            okCount = 0;
            errorCount = 0;
            // rowCount briefly holds getMaxRows() and is reset to zero once the file is open.
            // After that it is the 1-based line number passed to importRow.
            rowCount = getMaxRows();
            File file = getInputFile();
            r = new BufferedReader(new FileReader(file));
            String line;
            manualBooking = new ManualBooking(0);
            terminalBooking = new TerminalBooking(0);
            rowCount = 0;
            while ((line = r.readLine()) != null) {
                rowCount++;
                importRow(rowCount, line);
            }
            // Each successful row is committed in importRow; a final commit follows the last row.
            globals.getDBConn().commit();
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            // Failures of the whole run are logged under row -1.
            addError("-1","Keine Informationen verfügbar",e.getLocalizedMessage());
        } finally {
            finished = true;
            try {
                // If opening the file failed, r is null and the resulting exception is swallowed;
                // finished is set in every case.
                r.close();
            } catch (Exception e) {
            }
        }
    }

    public void importRow(int rownum, String Line) {
        try {
            // After a cancel the loop keeps reading, and each remaining line is recorded as an
            // error.
            if (isCancelled) {
                throw new Exception("Abbbruch");
            }
            // Padding each semicolon with spaces keeps empty fields that StringTokenizer would
            // skip: a;;b yields a, empty and b after trimming. Missing trailing columns are filled
            // up to index 7.
            String line = Line.replaceAll(";", " ; ");
            StringTokenizer st = new StringTokenizer(line, ";", false);
            Vector<String> v = new Vector<String>();
            int i = 0;
            while (st.hasMoreElements()) {
                v.add(((String) st.nextElement()).trim());
                i++;
            }
            for (int a = i; a < 8; a++) {
                v.add("");
            }
            // Column 2 selects the type, ignoring case; columns 3 to 7 are time, status, token,
            // address and start flag. A row that already exists is not saved again but still
            // counts as ok.
            if (v.get(2).equalsIgnoreCase("MAN")) {
                manualBooking.clear();
                manualBooking.setBookingTime(v.get(3));
                manualBooking.setStatus(v.get(4));
                manualBooking.setToken(v.get(5));
                manualBooking.setAddress(v.get(6));
                manualBooking.setStartFlag(v.get(7));
                if (!manualBooking.exists()) {
                    manualBooking.saveData();
                }
            }
            else if (v.get(2).equalsIgnoreCase("TERM")) {
                terminalBooking.clear();
                terminalBooking.setBookingTime(v.get(3));
                terminalBooking.setStatus(v.get(4));
                terminalBooking.setToken(v.get(5));
                terminalBooking.setAddress(v.get(6));
                terminalBooking.setStartFlag(v.get(7));
                if (!terminalBooking.exists()) {
                    terminalBooking.saveData(false);
                }
            }
            else {
                throw new Exception("Nicht definierter Buchungstyp (" + v.get(2) + ")");
            }
            globals.getDBConn().commit();
            okCount++;
        } catch (Exception e) {
            errorCount++;
            globals.getDBConn().rollback();
            addError(rownum + "", Line,e.getLocalizedMessage());
        } finally {
            processedCount++;
        }
    }
}
