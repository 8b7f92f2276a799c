/*
 * Maps a row of the Users table with an email and the last viewed coordinates.
 */
package data.context.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Users")
public class UserInfo {
	/**
	 * A boxed Short, so a null id is possible, unlike the primitive ids elsewhere.
	 */
	@DatabaseField(columnName = "Id", id = true)
	public Short Id;
	
	@DatabaseField(columnName = "EMail")
	public String EMail;
	
	@DatabaseField(columnName = "LastViewedLongitude")
	public double LastViewedLongitude;
	
	@DatabaseField(columnName = "LastViewedLatitude")
	public double LastViewedLatitude;
}
