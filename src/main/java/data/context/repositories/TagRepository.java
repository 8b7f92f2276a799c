/*
 * Repository for TagInfo rows keyed by Long, with a search by category and name fragment.
 */
package data.context.repositories;

import com.j256.ormlite.stmt.QueryBuilder;

import data.context.Repository;
import data.context.entities.TagInfo;

import java.sql.SQLException;
import java.util.List;

public class TagRepository extends Repository<TagInfo,Long> {
    public TagRepository() throws SQLException {
        super(TagInfo.class);
    }

    /**
     * Matches tags whose CategoryId equals categoryId and whose Name contains searchKey; "pa"
     * becomes the pattern "%pa%".
     */
    public List<TagInfo> FindByText(String searchKey, String categoryId) throws SQLException {
        QueryBuilder<TagInfo, Long> queryBuilder = DataContext.queryBuilder();

        queryBuilder.where().eq("CategoryId", categoryId).and().like("Name", "%" + searchKey + "%");
        return GetAllBy(queryBuilder);
    }
}
