/*
 * Repository for TagRef link rows keyed by Long; its constructor can throw SQLException.
 */
package data.context.repositories;

import data.context.Repository;
import data.context.entities.TagRef;

import java.sql.SQLException;

public class TagRefRepository extends Repository<TagRef, Long> {
    public TagRefRepository() throws SQLException {
        super(TagRef.class);
    }
}
