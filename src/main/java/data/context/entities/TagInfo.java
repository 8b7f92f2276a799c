/*
 * Maps a row of the Tags table: a caller-assigned id, a name, a localized name used for text
 * matching, and a category id.
 */
package data.context.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Tags")
public class TagInfo {
	public TagInfo(){}
	
	/**
	 * Leaves LocalizedName null.
	 */
	public TagInfo(long id, String name, int catId){
		this.Id = id;
		this.Name = name;
		this.CategoryId = catId;
	}
	
	@DatabaseField(columnName = "Id", id = true)
	public long Id;
	
	@DatabaseField(columnName = "Name")
	public String Name;
	
	@DatabaseField(columnName = "LocalizedName")
	public String LocalizedName;
	
	@DatabaseField(columnName = "CategoryId")
	public int CategoryId;
}
