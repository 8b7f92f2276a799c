/*
 * Maps one user's visit to a facility at a date, with a lazy collection of rated services.
 */
package data.context.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Visits")
public class Visit {

	public Visit(){}
	
	/**
	 * Assigned by the caller, not generated.
	 */
	@DatabaseField(columnName = "Id", id = true) 
    public long Id;
	
	/**
	 * A plain number column, not a foreign reference to UserInfo.
	 */
	@DatabaseField(columnName = "userId") 
    public long UserId;

    @DatabaseField(foreign = true) 
    public FacilityInfo Facility;
    
    @ForeignCollectionField(eager=false) 
    public ForeignCollection<VisitService> Services;

    @DatabaseField(columnName="Date")
    public Date Date;


}
