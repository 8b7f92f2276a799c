/*
 * Maps a row of the Facilities table to an object through ORMLite, holding scalar columns plus
 * lazy collections of visits and tag links. GetTagsArray turns the tag links into a list of tags.
 * The class is Serializable.
 */
package data.context.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "Facilities")
public class FacilityInfo implements Serializable{

	/**
	 * A plain id column, not generated, so the caller supplies the value.
	 */
	@DatabaseField(columnName = "Id", id = true)
	public long Id;
	
	@DatabaseField(columnName = "Name", width = 2000)
	public String Name;
	
	/**
	 * All categories are held in one string column.
	 */
	@DatabaseField(columnName="Categories")
	public String Categories;
	
	/**
	 * Lazy: each iteration queries the Visits rows whose Facility points here.
	 */
	@ForeignCollectionField(eager = false)
	public ForeignCollection<Visit> Visits;
	
	@DatabaseField(columnName = "DisqusCommentsCount")
	public int DisqusCommentsCount;
	
	@DatabaseField(columnName = "FBCommentsCount")
	public int FBCommentsCount;
	
	@DatabaseField(columnName = "VKCommentsCount")
	public int VKCommentsCount;
	
	/**
	 * Stored as its own column and not computed from the three counts above.
	 */
	@DatabaseField(columnName = "TotalCommentsCount")
	public int TotalCommentsCount;
	
	/**
	 * In degrees; distance calculations read it together with Latitude.
	 */
	@DatabaseField(columnName = "Longitude")
	public double Longitude;
	
	@DatabaseField(columnName = "Latitude")
	public double Latitude;
	
	@DatabaseField(columnName="Address", width = 2000)
	public String Address;
	
	@DatabaseField(columnName = "Phones", width = 2000)
	public String Phones;
	
	@DatabaseField(columnName="Rating")
	public double Rating;
	
	@DatabaseField(columnName="VisitsCount")
	public long VisitsCount;
	
	@DatabaseField(columnName = "Description", width = 2000)
	public String Description;

	/**
	 * Filled from the TagRef rows whose Facility points at this facility.
	 */
	@ForeignCollectionField(eager=false) 
	public ForeignCollection<TagRef> Tags;

	/**
	 * Each TagRef's Tag is refreshed when the row is read, so fields such as LocalizedName are
	 * loaded. ORMLite sets Tags only on objects read through a DAO; on one built with new it is
	 * null and the loop throws.
	 */
	public List<TagInfo> GetTagsArray(){
		
        List<TagInfo> tags = new ArrayList<TagInfo>();

        for (TagRef tagRef : this.Tags){
                tags.add(tagRef.Tag);
        }
        
        return tags;
	}
	

}
