/*
 * Maps a rating given to one tag within one visit.
 */
package data.context.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "VisitServices")
public class VisitService{

	public VisitService(){}

	@DatabaseField(columnName = "Id", id = true) 
    public long Id;

    /**
     * canBeNull = false makes saving fail when no tag is set.
     */
    @DatabaseField(canBeNull = false, foreign = true) 
    public TagInfo Tag;

    @DatabaseField(foreign = true) 
    public Visit Visit;	
    
    @DatabaseField(columnName = "Rating") 
    public double Rating;

}
