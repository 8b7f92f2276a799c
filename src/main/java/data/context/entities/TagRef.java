/*
 * Maps a join row that links one facility to one tag; the database generates its id.
 */
package data.context.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TagRef")
public class TagRef {

        @DatabaseField(generatedId = true, columnName = "Id") 
        public int Id;

        @DatabaseField(foreign = true) 
        public FacilityInfo Facility;

        /**
         * Auto-refresh loads the full tag when this row is read, whereas Facility holds only its
         * id.
         */
        @DatabaseField(foreign = true, foreignAutoRefresh = true) 
        public TagInfo Tag;

        public TagRef(){}

}
