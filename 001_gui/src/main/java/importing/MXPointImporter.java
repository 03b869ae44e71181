/*
 * Loads place-to-points rows from a semicolon-separated file into MXPoint records of the point
 * type given to the constructor. importData reads each line and passes it to importRow, which
 * reuses one MXPoint object. A row is saved only when exists() reports no match, and it is
 * committed at once; a failed row is rolled back and logged.
 */
package importing;

import data.MXPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class MXPointImporter extends Importer implements Runnable {

	/**
	 * Applied unchanged to every imported row.
	 */
	private int mxPointTypeID;

	private MXPoint point;
	public MXPointImporter(int mxPointTypeID) {
		this.mxPointTypeID = mxPointTypeID;
	}
	@Override
	public void importData() {
		logger.debug("Starting booking import");
		isCancelled = false;
		BufferedReader r = null;
		try {
			getErrorLog().clearList();
			okCount = 0;
			errorCount = 0;
			rowCount = getMaxRows();

			File file = this.getInputFile();
			r = new BufferedReader(new FileReader(file));
			point = new MXPoint();

			String line;
			rowCount=0;
			while ((line = r.readLine()) != null) {
				rowCount++;
				importRow(rowCount,line);
			}
			globals.getDBConn().commit();
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			addError("-1", "Keine Informationen verfügbar", e.getLocalizedMessage());

		} finally {
			finished = true;
			try {
				r.close();
			} catch (Exception e2) {
				//do nothing;
			}
		}
	}
	public void importRow(int rownum, String Line) {
		try {
			if (isCancelled) throw new Exception("Abbbruch");

			// The spaces around each separator keep empty fields, so adjacent separators do not
			// shift the columns.
			String line=Line.replaceAll(";", " ; ");
			StringTokenizer st = new StringTokenizer(line, ";", false);
			Vector<String> v = new Vector<String>();
			int i = 0;
			while (st.hasMoreElements()) {
				v.add(st.nextElement().toString().trim());
				i++;
			}


			// Ensure at least 8 elements exist. Less elements will result in exceptions
			for (int j = i; j < 8; j++) {
				v.add("");
			}

			point.clear();
			// Column 0 is the place and column 1 is the points; an empty or non-numeric value
			// throws and the row is logged as an error.
			point.setPlace(Integer.parseInt(v.get(0)));
			point.setPoints(Integer.parseInt(v.get(1)));
			point.setPointTypeID(mxPointTypeID);
			// Rows that already exist are skipped but still counted as ok.
			if (! point.exists()) {
				point.saveData();
				globals.getDBConn().commit();
			}
			okCount++;
		} catch ( Exception e) {
			errorCount++;
			// Rolls back everything since the last commit. Each saved row is committed right after
			// saving, so only the failing row is undone.
			globals.getDBConn().rollback();
			addError(rownum+"", Line, e.getLocalizedMessage());
		} finally {
			processedCount++;
		}
	}


}
