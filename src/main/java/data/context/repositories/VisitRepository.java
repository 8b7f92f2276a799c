/*
 * Repository for Visit entities keyed by Long; its constructor can throw SQLException.
 */
package data.context.repositories;

import data.context.Repository;
import data.context.entities.Visit;

import java.sql.SQLException;

public class VisitRepository extends Repository<Visit,Long> {
    public VisitRepository() throws SQLException {
        super(Visit.class);
    }
}
