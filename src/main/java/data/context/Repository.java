/*
 * Gives typed data access to entities stored in one in-memory H2 database through ORMLite. A
 * static block opens the shared connection source when the class loads, and registers a DAO and
 * table for each of the six entity classes. Each instance then looks up the cached DAO for its
 * class. The remaining methods are thin wrappers over that Dao. Tables and rows live only inside
 * the running process.
 */
package data.context;

import com.peltevio.client.customservices.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import data.context.entities.FacilityInfo;
import data.context.entities.TagInfo;
import data.context.entities.TagRef;
import data.context.entities.UserInfo;
import data.context.entities.Visit;
import data.context.entities.VisitService;

import java.sql.SQLException;
import java.util.List;

public class Repository<T,TId> {
        private final static String DATABASE_URL = "jdbc:h2:mem:peltevio";
        /**
         * Shared by every Repository instance, whatever its T.
         */
        private static JdbcConnectionSource connectionSource;
        public Dao<T, TId> DataContext;

        static {
                // createDao caches each DAO in DaoManager so the constructor's lookup finds it,
                // and createTableIfNotExists leaves existing tables untouched.
                try {
                        connectionSource = new JdbcConnectionSource(DATABASE_URL);

                        DaoManager.createDao(connectionSource, TagInfo.class);
                        TableUtils.createTableIfNotExists(connectionSource, TagInfo.class);

                        DaoManager.createDao(connectionSource, VisitService.class);
                        TableUtils.createTableIfNotExists(connectionSource, VisitService.class);

                        DaoManager.createDao(connectionSource, Visit.class);
                        TableUtils.createTableIfNotExists(connectionSource, Visit.class);

                        DaoManager.createDao(connectionSource, FacilityInfo.class);
                        TableUtils.createTableIfNotExists(connectionSource, FacilityInfo.class);

                        DaoManager.createDao(connectionSource, UserInfo.class);
                        TableUtils.createTableIfNotExists(connectionSource, UserInfo.class);

                        DaoManager.createDao(connectionSource, TagRef.class);
                        TableUtils.createTableIfNotExists(connectionSource, TagRef.class);

                } catch (SQLException ex) {
                        // A failure skips the remaining registrations and is only logged, so later
                        // lookups for the skipped classes find no DAO.
                        Logger.LogError(ex);
                }
        }
        public Repository(Class<T> cls) throws SQLException {
                // lookupDao returns the cached DAO, or null for a class the static block did not
                // register.
                this.DataContext = DaoManager.lookupDao(connectionSource, cls);
        }

        public List<T> GetAll() throws SQLException{

                return  this.DataContext.queryForAll();
        }

        public List<T>  GetAllBy(QueryBuilder<T,TId> searchQuery) throws SQLException{

                return  this.DataContext.query(searchQuery.prepare());
        }

        public T GetBy(QueryBuilder<T,TId> searchQuery) throws SQLException {

                // Returns the first match only; with no match, get(0) throws
                // IndexOutOfBoundsException.
                return this.DataContext.query(searchQuery.prepare()).get(0);
        }

        public T GetById(TId id) throws SQLException{

                // queryForId gives null when no row has this id.
                return this.DataContext.queryForId(id);
        }

        public void Insert(T entity) throws SQLException{

                // createOrUpdate updates a row that already has this id instead of failing on the
                // duplicate.
                this.DataContext.createOrUpdate(entity);
        }

        public void Update(T entity) throws SQLException{
                this.DataContext.update(entity);
        }

        public void Delete(T entity) throws SQLException{

                this.DataContext.delete(entity);
        }

        /**
         * Saves one entity at a time without a transaction, so a failure partway through keeps the
         * entities already saved.
         */
        public void SaveAll(List<T> entities) throws SQLException{

                for (T entity : entities){
                        this.DataContext.createOrUpdate(entity);
                }

        }

        /**
         * Only drops this instance's DAO reference; any later call on it throws
         * NullPointerException, while the shared connection stays open.
         */
        public void Dispose(){
                this.DataContext = null;
        }

        /**
         * Runs a count and then a full query; it returns the first row of the whole table, or null
         * when the table is empty.
         */
        public T GetSingleOrDefault() throws SQLException{

                if (this.DataContext.countOf() > 0)
                        return this.DataContext.queryForAll().get(0);
                else
                        return  null;
        }

        public long CountBy(QueryBuilder<T,TId> query) throws SQLException {

                // distinct() changes the caller's builder, and the count runs through that
                // builder's own DAO rather than DataContext.
                return query.distinct().countOf();
        }
}
