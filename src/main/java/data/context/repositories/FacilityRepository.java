/*
 * Repository for FacilityInfo entities keyed by Long; its constructor can throw SQLException.
 */
package data.context.repositories;

import data.context.Repository;
import data.context.entities.FacilityInfo;

import java.sql.SQLException;

public class FacilityRepository extends Repository<FacilityInfo,Long> {
    public FacilityRepository() throws SQLException {
        super(FacilityInfo.class);
    }
}
