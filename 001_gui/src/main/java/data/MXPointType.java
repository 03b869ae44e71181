/*
 * Keeps one row of mx_point_types, an id and a title, in memory and writes it back through the
 * prepared statements registered in prepareStatements. An id above zero is loaded at construction.
 * saveData updates a row with such an id, or, for an id of zero or below, draws an id from the
 * sequence and inserts. Titles must be unique: checkExists runs before each write and aborts it by
 * throwing.
 */
package data;

import data.exception.MXPointExistsException;
import data.exception.MXPointTypeExistsException;

import java.sql.ResultSet;

public class MXPointType extends Data {

	public static final String SEQUENCE = "mx_point_types_s";

	private int pointTypeID;
	private String title;

	public MXPointType() throws Exception {
		this(0);
	}

	public MXPointType(int pointTypeID) throws Exception {
		this.pointTypeID = pointTypeID;

		if (this.pointTypeID > 0)
			requery();
	}

	@Override
	public void prepareStatements() throws Exception {
		setQueryStatement(getConn().prepareStatement("select title from mx_point_types where point_type_id = ?"));
		// The <> ? clause leaves the row's own id out, so saving a point type under its unchanged
		// title does not count as a duplicate; a new one is checked with id 0 against every row.
		setExistsStatement(getConn().prepareStatement("select 1 from mx_point_types where point_type_id <> ? and title = ?"));
		setUpdateStatement(getConn().prepareStatement("update mx_point_types set title = ? where point_type_id = ?"));
		setInsertStatement(getConn().prepareStatement("insert into mx_point_types (point_type_id, title) values (?,?)"));
		setDeleteStatement(getConn().prepareStatement("delete from mx_point_types where point_type_id = ?"));
	}

	@Override
	public void requery() throws Exception {
		getQueryStatement().setInt(1, this.pointTypeID);
		ResultSet rs = getQueryStatement().executeQuery();
		// With no matching row the title keeps its previous value.
		if (rs.next()) {
			this.title = rs.getString("title");
		}
	}

	@Override
	public void saveData() throws Exception {
		saveData(true);
	}

	@Override
	public void saveData(boolean commit) throws Exception {
		if (this.pointTypeID > 0) {
			getUpdateStatement().setString(1, this.title);
			getUpdateStatement().setInt(2, this.pointTypeID);

			// The parameters are bound first, but executeUpdate is only reached when no other row
			// has this title.
			checkExists();
			getUpdateStatement().executeUpdate();
		}
		else {
			// The check runs before the id is taken from the sequence, so a rejected insert is
			// inserted again on the next save.
			checkExists();
			setPointTypeID(getDBConn().getNextSequenceValue(MXPointType.SEQUENCE));

			getInsertStatement().setInt(1, this.pointTypeID);
			getInsertStatement().setString(2, this.title);

			getInsertStatement().executeUpdate();
		}

		if (commit)
			getDBConn().commit();
	}

	@Override
	public void checkExists() throws MXPointTypeExistsException, Exception {
		getExistsStatement().setInt(1, this.pointTypeID);
		getExistsStatement().setString(2, this.title);

		ResultSet rs = getExistsStatement().executeQuery();
		if (rs.next())
			throw new MXPointTypeExistsException();
	}

	public boolean exists() {
		try {
			getExistsStatement().setInt(1, this.pointTypeID);
			getExistsStatement().setString(2, this.title);

			ResultSet rs = getExistsStatement().executeQuery();

			rs.next();

			// The exists query selects the constant 1, so a matched row reads as 1; any exception
			// is logged and reported as false.
			if (rs.getInt(1) > 0)
				return true;
			else
				return false;
		}
		catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void deleteData() throws Exception {
		deleteData(true);
	}

	@Override
	public void deleteData(boolean commit) throws Exception {
		// With commit false the delete stays open, so the caller can commit it together with other
		// changes.
		getDeleteStatement().setInt(1, this.pointTypeID);
		getDeleteStatement().executeUpdate();

		if (commit)
			getDBConn().commit();
	}

	public void setPointTypeID(int pointTypeID) {
		this.pointTypeID = pointTypeID;
	}

	public int getPointTypeID() {
		return this.pointTypeID;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

}
