/*
 * Builds the local SQLite schema from sixteen nested table classes, each pairing an enum of column
 * names with a CREATE TABLE statement made from those names, plus one static method that runs
 * every statement. The enum constants supply the strings, each CREATE_TABLE_SQL joins them with
 * SQLite types when its class is initialised, and createTables passes each string to
 * SQLiteDatabase.execSQL. Other code can use the same enums for projections and column keys, so
 * renaming a column built from an enum constant changes both the table and the queries. Nothing is
 * shared beyond these static constants. createTables needs a database that has none of the sixteen
 * tables yet.
 */
package com.belrolio.logistics.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * The annotation only silences unused-member warnings in the compiler or IDE and has no effect at
 * runtime. abstract stops this outer type from being instantiated, but its nested subclasses are
 * still concrete.
 */
@SuppressWarnings("unused")
public abstract class DatabaseSchema {

    /**
     * Runs the sixteen CREATE TABLE statements one after another on the given database. None uses
     * IF NOT EXISTS, so if any of these tables already exists, execSQL throws an SQLException at
     * that statement and the statements after it do not run. The nested classes extend
     * DatabaseSchema, so this static method can also be called as Waypoints.createTables(db), and
     * it still creates every table, not just one.
     */
    public static void createTables(SQLiteDatabase database){

        // Reading each CREATE_TABLE_SQL field initialises its nested class and the column enum it
        // uses, so each SQL string is built here at runtime rather than at compile time.
        database.execSQL(Waypoints.CREATE_TABLE_SQL);
        database.execSQL(Sites.CREATE_TABLE_SQL);
        database.execSQL(Jobs.CREATE_TABLE_SQL);
        database.execSQL(Accounts.CREATE_TABLE_SQL);
        database.execSQL(Logs.CREATE_TABLE_SQL);

        // No statement declares REFERENCES or foreign keys, so nothing forces the order of these
        // calls; reordering them only changes which table a failure stops at.
        database.execSQL(FluidTypes.CREATE_TABLE_SQL);
        database.execSQL(Messages.CREATE_TABLE_SQL);
        database.execSQL(Routes.CREATE_TABLE_SQL);
        database.execSQL(Shifts.CREATE_TABLE_SQL);
        database.execSQL(SiteActions.CREATE_TABLE_SQL);
        database.execSQL(SiteTypes.CREATE_TABLE_SQL);
        database.execSQL(SiteVisits.CREATE_TABLE_SQL);
        database.execSQL(TruckTypes.CREATE_TABLE_SQL);
        database.execSQL(Trucks.CREATE_TABLE_SQL);
        database.execSQL(TruckCompartments.CREATE_TABLE_SQL);
        // job_action is the last table created. A new nested table class needs its own line in
        // this method, because nothing finds the nested classes automatically.
        database.execSQL(JobActions.CREATE_TABLE_SQL);

    }


    /**
     * Holds the waypoints table: each row has latitude, longitude, time and motion values
     * alongside truck, shift, route, site, job and device columns in that same row. No links to
     * other tables are declared.
     */
    public static class Waypoints extends DatabaseSchema {

        /**
         * Each constant maps a Java name to an SQL column name. Constant order is the order
         * getAllColumnNames returns, and it matches the column order in CREATE_TABLE_SQL below, 32
         * columns in all.
         */
        public enum WaypointColumns {
            /**
             * _id is the column name Android's CursorAdapter requires. Here it is an AUTOINCREMENT
             * primary key, so SQLite assigns it on insert and never reuses the id of a deleted
             * row.
             */
            ID("_id"),
            LATITUDE("latitude"),
            LONGITUDE("longitude"),
            /**
             * Timestamp columns are declared INTEGER; the time unit depends on the code that
             * writes them, not on the schema.
             */
            TIMESTAMP("timestamp"),
            ALTITUDE("altitude"),
            ACCURACY("accuracy"),
            SPEED("speed"),
            COURSE("course"),

            TRUCK_ID("truckId"),
            /**
             * onShift and onRoute are INTEGER because SQLite has no boolean type, and the schema
             * does not limit their values.
             */
            ON_SHIFT("onShift"),
            SHIFT_START_TIMESTAMP("shiftStartTimestamp"),
            SHIFT_DISTANCE("shiftDistance"),

            ON_ROUTE("onRoute"),
            ROUTE_START_SITE_ID("routeStartSiteId"),
            ROUTE_START_TIMESTAMP("routeStartTimestamp"),
            ROUTE_DISTANCE("routeDistance"),

            /**
             * currentBarrels and shiftDistance are REAL, so fractional values are stored as they
             * are.
             */
            CURRENT_BARRELS("currentBarrels"),
            WATER_TYPE_ID("waterTypeId"),
            SITE_ID("siteId"),
            LAST_SITE_ID("lastSiteId"),

            ACTIVITY_STATE("activityState"),
            ACTIVITY_STATE_START_TIMESTAMP("activityStateStartTimestamp"),
            DRIVER_NAME("driverName"),
            BATTERY_LEVEL("batteryLevel"),

            NETWORK_LEVEL("networkLevel"),
            DEVICE_ID("deviceId"),
            HAULER_ID("haulerId"),
            OPERATOR_ID("operatorId"),
            JOB_ID("jobId"),
            /**
             * The SQL name spells TimeStamp with a capital S. SQLite matches column names without
             * regard to case, so a query spelled jobStartTimestamp still finds this column.
             */
            JOB_START_TIMESTAMP("jobStartTimeStamp"),
            CARRIER_NAME("carrierName"),
            SIGNAL_STRENGTH("signalStrength");

            /**
             * Final and set once by the constructor, so every getColumnName call on a constant
             * returns the same string.
             */
            private final String value;

            /**
             * Enum constructors run once per constant when the enum class is initialised, before
             * any CREATE_TABLE_SQL that uses the constants is built.
             */
            WaypointColumns(String value) {
                this.value = value;
            }
            /**
             * This is the only way to read the SQL name. The enum's own name() returns the Java
             * constant name, such as SHIFT_DISTANCE, which is not the column name shiftDistance.
             */
            public String getColumnName() {
                return value;
            }

            /**
             * Builds an array as long as values() and fills it in ordinal order: index 0 is "_id",
             * index 1 is "latitude", index 2 is "longitude". A cursor from a query using this
             * projection has its columns at those same indexes.
             */
            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                // A new array is returned on each call, so a caller that changes it does not
                // affect other callers.
                return names;
            }

        }

        /**
         * The longitude column is written as a literal instead of through
         * WaypointColumns.LONGITUDE, so its name in the table comes from this string alone; both
         * currently read longitude. Only this table and messages use AUTOINCREMENT ids; the other
         * tables declare _id INTEGER UNIQUE.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE waypoints (" +
                WaypointColumns.ID.getColumnName() + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                WaypointColumns.LATITUDE.getColumnName() + " REAL, " +
                "longitude REAL, " +
                WaypointColumns.TIMESTAMP.getColumnName() + " INTEGER, " +
                WaypointColumns.ALTITUDE.getColumnName() + " REAL, " +
                WaypointColumns.ACCURACY.getColumnName() + " REAL, " +
                WaypointColumns.SPEED.getColumnName() + " REAL, " +
                WaypointColumns.COURSE.getColumnName() + " REAL, " +

                WaypointColumns.TRUCK_ID.getColumnName() + " INTEGER, " +
                WaypointColumns.ON_SHIFT.getColumnName() + " INTEGER, " +
                WaypointColumns.SHIFT_START_TIMESTAMP.getColumnName() + " INTEGER, " +
                WaypointColumns.SHIFT_DISTANCE.getColumnName() + " REAL, " +

                WaypointColumns.ON_ROUTE.getColumnName() + " INTEGER,  " +
                WaypointColumns.ROUTE_START_SITE_ID.getColumnName() + " INTEGER, " +
                WaypointColumns.ROUTE_START_TIMESTAMP.getColumnName() + " INTEGER,  " +
                WaypointColumns.ROUTE_DISTANCE.getColumnName() + " REAL, " +

                WaypointColumns.CURRENT_BARRELS.getColumnName() + " REAL, " +
                WaypointColumns.WATER_TYPE_ID.getColumnName() + " INTEGER, " +
                WaypointColumns.SITE_ID.getColumnName() + " INTEGER, " +
                WaypointColumns.LAST_SITE_ID.getColumnName() + " INTEGER, " +

                WaypointColumns.ACTIVITY_STATE.getColumnName() + " TEXT, " +
                WaypointColumns.ACTIVITY_STATE_START_TIMESTAMP.getColumnName() + " INTEGER, " +
                WaypointColumns.DRIVER_NAME.getColumnName() + " TEXT, " +
                WaypointColumns.BATTERY_LEVEL.getColumnName() + " REAL, " +

                WaypointColumns.NETWORK_LEVEL.getColumnName() + " INTEGER, " +
                WaypointColumns.DEVICE_ID.getColumnName() + " TEXT, " +
                WaypointColumns.HAULER_ID.getColumnName() + " INTEGER, " +
                WaypointColumns.OPERATOR_ID.getColumnName() + " INTEGER, " +
                WaypointColumns.JOB_ID.getColumnName() + " INTEGER, " +
                WaypointColumns.JOB_START_TIMESTAMP.getColumnName() + " INTEGER, " +
                WaypointColumns.CARRIER_NAME.getColumnName() + " TEXT, " +
                WaypointColumns.SIGNAL_STRENGTH.getColumnName() + " INTEGER );";

    }

    /**
     * Holds truck_types. siteActionIds and fluidTypeIds are plain TEXT columns; the schema sets no
     * format for them and links them to no rows in site_actions or fluid_types.
     */
    public static class TruckTypes extends DatabaseSchema {

        public enum TruckTypeColumns {
            ID("_id"),
            CREATED("created"),
            UPDATED("updated"),
            ACCOUNT_ID("accountId"),
            NAME("name"),
            SITE_ACTION_IDS("siteActionIds"),
            FLUID_TYPE_IDS("fluidTypeIds");
            private final String value;

            TruckTypeColumns(String value) {
                this.value = value;
            }
            public String getColumnName() {
                return value;
            }

            /**
             * Returns seven names in declaration order, from _id at index 0 to fluidTypeIds at
             * index 6, the same order as the table's columns.
             */
            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                return names;
            }

        }

        /**
         * _id INTEGER UNIQUE is not an alias for the rowid: SQLite keeps its own hidden rowid, and
         * the caller must supply _id. A second insert with the same _id fails the UNIQUE
         * constraint, while any number of rows with a NULL _id are allowed because NULLs count as
         * distinct under UNIQUE.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE truck_types ("+
                TruckTypeColumns.ID.getColumnName() +" INTEGER UNIQUE, "+
                TruckTypeColumns.CREATED.getColumnName() +" INTEGER, "+
                TruckTypeColumns.UPDATED.getColumnName() +" INTEGER, "+
                TruckTypeColumns.ACCOUNT_ID.getColumnName() +" INTEGER, "+
                TruckTypeColumns.NAME.getColumnName() +" TEXT, "+
                TruckTypeColumns.SITE_ACTION_IDS.getColumnName() +" TEXT, "+
                TruckTypeColumns.FLUID_TYPE_IDS.getColumnName() +" TEXT );";

    }

    /**
     * Holds truck_compartments, with a truckId column that has no foreign key, capacity as REAL,
     * mixAllowed as an INTEGER flag and fluidIds as TEXT with no set format.
     */
    public static class TruckCompartments extends DatabaseSchema {

        /**
         * Like the other column enums in this class, getAllColumnNames gives the full projection
         * for truck_compartments.
         */
        public enum TruckCompartmentColumns {
            /**
             * Constant order matches the column order in CREATE_TABLE_SQL below, so the projection
             * and the table list the nine columns in the same sequence.
             */
            ID("_id"),
            CREATED("created"),
            UPDATED("updated"),
            ACCOUNT_ID("accountId"),
            TRUCK_ID("truckId"),
            COMPARTMENT_NAME("compartmentName"),
            CAPACITY("capacity"),
            MIX_ALLOWED("mixAllowed"),
            FLUID_IDS("fluidIds");
            private final String value;

            TruckCompartmentColumns(String value) {
                this.value = value;
            }
            public String getColumnName() {
                return value;
            }

            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                return names;
            }

        }

        /**
         * Follows the same _id rule as truck_types: the writer supplies the id, and an insert with
         * a duplicate id is rejected.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE truck_compartments ("+
                TruckCompartmentColumns.ID.getColumnName() +" INTEGER UNIQUE, "+
                TruckCompartmentColumns.CREATED.getColumnName() +" INTEGER, "+
                TruckCompartmentColumns.UPDATED.getColumnName() +" INTEGER, "+
                TruckCompartmentColumns.ACCOUNT_ID.getColumnName() +" INTEGER, "+
                TruckCompartmentColumns.TRUCK_ID.getColumnName() +" INTEGER, "+
                TruckCompartmentColumns.COMPARTMENT_NAME.getColumnName() +" TEXT, "+
                TruckCompartmentColumns.CAPACITY.getColumnName() +" REAL, "+
                TruckCompartmentColumns.MIX_ALLOWED.getColumnName() +" INTEGER, "+
                TruckCompartmentColumns.FLUID_IDS.getColumnName() +" TEXT );";

    }

    /**
     * Holds trucks. lastWaypoint is a TEXT column, not an integer reference to a waypoints _id, so
     * SQLite's TEXT affinity stores even a numeric value written there as text.
     */
    public static class Trucks extends DatabaseSchema {

        public enum TruckColumns {
            ID("_id"),
            CREATED("created"),
            UPDATED("updated"),
            ACCOUNT_ID("accountId"),
            NAME("name"),
            TRUCK_NUMBER("truckNumber"),
            TRUCK_TYPE_ID("truckTypeId"),
            /**
             * capacity is REAL here and in truck_compartments, so fractional capacities keep their
             * fraction.
             */
            CAPACITY("capacity"),
            CURRENT_DEVICE_ID("currentDeviceId"),
            LAST_WAYPOINT("lastWaypoint");

            private final String value;

            TruckColumns(String value) {
                this.value = value;
            }
            public String getColumnName() {
                return value;
            }

            /**
             * Returns ten names; index 9 is lastWaypoint, matching the last column of
             * CREATE_TABLE_SQL.
             */
            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                return names;
            }

        }

        public static final String CREATE_TABLE_SQL = "CREATE TABLE trucks ("+
                TruckColumns.ID.getColumnName() +" INTEGER UNIQUE, "+
                TruckColumns.CREATED.getColumnName() +" INTEGER, "+
                TruckColumns.UPDATED.getColumnName() +" INTEGER, "+
                TruckColumns.ACCOUNT_ID.getColumnName() +" INTEGER, "+
                TruckColumns.NAME.getColumnName() +" TEXT, "+
                TruckColumns.TRUCK_NUMBER.getColumnName() +" TEXT, "+
                TruckColumns.TRUCK_TYPE_ID.getColumnName() +" INTEGER, "+
                TruckColumns.CAPACITY.getColumnName() +" REAL, "+
                TruckColumns.CURRENT_DEVICE_ID.getColumnName() +" TEXT, "+
                TruckColumns.LAST_WAYPOINT.getColumnName() +" TEXT );";

    }


    /**
     * Holds site_visits. It has deviceId, driverName, truckId, haulerId and operatorId with the
     * same names as in shifts, routes and logs, plus siteId and start and end timestamps, but no
     * updated column.
     */
    public static class SiteVisits extends DatabaseSchema{

        public enum SiteVisitColumns {
            ID("_id"),
            CREATED("created"),
            DEVICE_ID("deviceId"),
            DRIVER_NAME("driverName"),
            TRUCK_ID("truckId"),
            HAULER_ID("haulerId"),
            OPERATOR_ID("operatorId"),
            SITE_ID("siteId"),
            START_TIMESTAMP("startTimestamp"),
            /**
             * No NOT NULL constraint is declared, so a row can be inserted before its end time is
             * known and filled in later.
             */
            END_TIMESTAMP("endTimestamp");

            private final String value;

            SiteVisitColumns(String value) {
                this.value = value;
            }
            public String getColumnName() {
                return value;
            }

            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                return names;
            }

        }

        /**
         * Same _id INTEGER UNIQUE rule as truck_types; every other column allows NULL.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE site_visits (" +
                SiteVisitColumns.ID.getColumnName() + " INTEGER UNIQUE, " +
                SiteVisitColumns.CREATED.getColumnName() + " INTEGER, " +
                SiteVisitColumns.DEVICE_ID.getColumnName() + " TEXT, " +
                SiteVisitColumns.DRIVER_NAME.getColumnName() + " TEXT, " +
                SiteVisitColumns.TRUCK_ID.getColumnName() + " INTEGER, " +
                SiteVisitColumns.HAULER_ID.getColumnName() + " INTEGER, " +
                SiteVisitColumns.OPERATOR_ID.getColumnName() + " INTEGER, " +
                SiteVisitColumns.SITE_ID.getColumnName() + " INTEGER, " +
                SiteVisitColumns.START_TIMESTAMP.getColumnName() + " INTEGER, " +
                SiteVisitColumns.END_TIMESTAMP.getColumnName() + " INTEGER );";

    }

    /**
     * Holds site_types, the smallest lookup table, with five columns. No constraint ties it to
     * sites.siteTypeId or site_actions.siteTypeIds.
     */
    public static class SiteTypes extends DatabaseSchema{

        public enum SiteTypeColumns {
            ID("_id"),
            CREATED("created"),
            UPDATED("updated"),
            ACCOUNT_ID("accountId"),
            NAME("name");

            private final String value;

            SiteTypeColumns(String value) {
                this.value = value;
            }
            public String getColumnName() {
                return value;
            }

            /**
             * Returns five names in the order _id, created, updated, accountId, name.
             */
            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                return names;
            }

        }

        public static final String CREATE_TABLE_SQL = "CREATE TABLE site_types ("+
                SiteTypeColumns.ID.getColumnName() +" INTEGER UNIQUE, "+
                SiteTypeColumns.CREATED.getColumnName() +" INTEGER, "+
                SiteTypeColumns.UPDATED.getColumnName() +" INTEGER, "+
                SiteTypeColumns.ACCOUNT_ID.getColumnName() +" INTEGER, "+
                SiteTypeColumns.NAME.getColumnName() +" TEXT );";

    }

    /**
     * Holds site_actions. actionType and the three columns ending in TypeIds are TEXT, so the
     * database neither checks their contents nor matches them against truck_types, site_types or
     * fluid_types.
     */
    public static class SiteActions extends DatabaseSchema{

        public enum SiteActionColumns {
            ID("_id"),
            CREATED("created"),
            UPDATED("updated"),
            ACCOUNT_ID("accountId"),
            NAME("name"),
            ACTION_TYPE("actionType"),
            FLUID_TYPE_IDS("fluidTypeIds"),
            SITE_TYPE_IDS("siteTypeIds"),
            TRUCK_TYPE_IDS("truckTypeIds");

            private final String value;

            SiteActionColumns(String value) {
                this.value = value;
            }
            public String getColumnName() {
                return value;
            }

            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                return names;
            }

        }

        public static final String CREATE_TABLE_SQL = "CREATE TABLE site_actions ("+
                SiteActionColumns.ID.getColumnName() +" INTEGER UNIQUE, "+
                SiteActionColumns.CREATED.getColumnName() +" INTEGER, "+
                SiteActionColumns.UPDATED.getColumnName() +" INTEGER, "+
                SiteActionColumns.ACCOUNT_ID.getColumnName() +" INTEGER, "+
                SiteActionColumns.NAME.getColumnName() +" TEXT, "+
                SiteActionColumns.ACTION_TYPE.getColumnName() +" TEXT, "+
                SiteActionColumns.FLUID_TYPE_IDS.getColumnName() +" TEXT, "+
                SiteActionColumns.SITE_TYPE_IDS.getColumnName() +" TEXT, "+
                SiteActionColumns.TRUCK_TYPE_IDS.getColumnName() +" TEXT );";


    }

    /**
     * Holds sites, with latitude and longitude as REAL, radius as INTEGER and a restricted column
     * that has a default value.
     */
    public static class Sites extends DatabaseSchema {

        public enum SiteColumns {
            ID("_id"),
            CREATED("created"),
            UPDATED("updated"),
            NAME("name"),
            SITE_TYPE_ID("siteTypeId"),
            LATITUDE("latitude"),
            LONGITUDE("longitude"),
            /**
             * radius has INTEGER affinity: SQLite turns a real value with no fractional part, such
             * as 150.0, into the integer 150, and keeps a value such as 150.5 as REAL.
             */
            RADIUS("radius"),
            /**
             * Restricted is declared after ACCOUNT_ID here but before accountId in
             * CREATE_TABLE_SQL. The projection from getAllColumnNames therefore has accountId at
             * index 8 and restricted at index 9, while the table stores them the other way round;
             * cursor indexes follow the projection.
             */
            ACCOUNT_ID("accountId")
            ,Restricted("restricted");

            private final String value;

            SiteColumns(String value) {
                this.value = value;
            }
            public String getColumnName() {
                return value;
            }

            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                return names;
            }

        }

        /**
         * restricted defaults to 0, so an insert that leaves it out stores 0; every other column
         * here defaults to NULL.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE sites ("+
                SiteColumns.ID.getColumnName() +" INTEGER UNIQUE, "+
                SiteColumns.CREATED.getColumnName() +" INTEGER, "+
                SiteColumns.UPDATED.getColumnName() +" INTEGER, "+
                SiteColumns.NAME.getColumnName() +" TEXT, "+
                SiteColumns.SITE_TYPE_ID.getColumnName() +" INTEGER, "+
                SiteColumns.LATITUDE.getColumnName() +" REAL, "+
                SiteColumns.LONGITUDE.getColumnName() +" REAL, "+
                SiteColumns.RADIUS.getColumnName() +" INTEGER, "+
                SiteColumns.Restricted.getColumnName() +" INTEGER default 0, "+
                SiteColumns.ACCOUNT_ID.getColumnName() +" INTEGER );";

    }

    /**
     * Holds shifts. Besides the device and crew columns it records start and end timestamps and
     * site ids, idleDuration and emptyDuration as INTEGER, distance as REAL, and a TEXT UUID
     * column separate from _id.
     */
    public static class Shifts extends DatabaseSchema{

        public enum ShiftColumns {
            ID("_id"),
            CREATED("created"),
            DEVICE_ID("deviceId"),
            DRIVER_NAME("driverName"),
            TRUCK_ID("truckId"),
            HAULER_ID("haulerId"),
            OPERATOR_ID("operatorId"),
            START_TIMESTAMP("startTimestamp"),
            END_TIMESTAMP("endTimestamp"),
            IDLE_DURATION("idleDuration"),
            DISTANCE("distance"),
            START_SITE_ID("startSiteId"),
            END_SITE_ID("endSiteId"),
            /**
             * The SQL name is UUID in capitals; SQLite resolves column names without regard to
             * case, so uuid in a query also matches.
             */
            UUID("UUID"),
            EMPTY_DURATION("emptyDuration");
            private final String value;

            ShiftColumns(String value) {
                this.value = value;
            }
            public String getColumnName() {
                return value;
            }

            /**
             * Returns fifteen names; index 13 is UUID and index 14 is emptyDuration, the same
             * positions as in the table.
             */
            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                return names;
            }

        }

        /**
         * Same _id INTEGER UNIQUE rule as truck_types, so the UUID column is not what enforces row
         * uniqueness.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE shifts ("+
                ShiftColumns.ID.getColumnName() +" INTEGER UNIQUE, "+
                ShiftColumns.CREATED.getColumnName() +" INTEGER, "+
                ShiftColumns.DEVICE_ID.getColumnName() +" TEXT, "+
                ShiftColumns.DRIVER_NAME.getColumnName() +" TEXT, "+
                ShiftColumns.TRUCK_ID.getColumnName() +" INTEGER, "+
                ShiftColumns.HAULER_ID.getColumnName() +" INTEGER, "+
                ShiftColumns.OPERATOR_ID.getColumnName() +" INTEGER, "+
                ShiftColumns.START_TIMESTAMP.getColumnName() +" INTEGER, "+
                ShiftColumns.END_TIMESTAMP.getColumnName() +" INTEGER, "+
                ShiftColumns.IDLE_DURATION.getColumnName() +" INTEGER, "+
                ShiftColumns.DISTANCE.getColumnName() +" REAL, "+
                ShiftColumns.START_SITE_ID.getColumnName() +" INTEGER, "+
                ShiftColumns.END_SITE_ID.getColumnName() +" INTEGER, "+
                ShiftColumns.UUID.getColumnName() +" TEXT, "+
                ShiftColumns.EMPTY_DURATION.getColumnName() +" INTEGER );";

    }

    /**
     * Holds routes. Its first thirteen columns have the same names and types as in shifts, and
     * UUID and emptyDuration are replaced by fluidTypeId and barrelsHauled.
     */
    public static class Routes extends DatabaseSchema{

        public enum RouteColumns {
            ID("_id"),
            CREATED("created"),
            DEVICE_ID("deviceId"),
            DRIVER_NAME("driverName"),
            TRUCK_ID("truckId"),
            HAULER_ID("haulerId"),
            OPERATOR_ID("operatorId"),
            START_TIMESTAMP("startTimestamp"),
            END_TIMESTAMP("endTimestamp"),
            IDLE_DURATION("idleDuration"),
            DISTANCE("distance"),
            START_SITE_ID("startSiteId"),
            END_SITE_ID("endSiteId"),
            FLUID_TYPE_ID("fluidTypeId"),
            /**
             * barrelsHauled is REAL, like currentBarrels in waypoints, so fractional amounts are
             * kept.
             */
            BARRELS_HAULED("barrelsHauled");

            private final String value;

            RouteColumns(String value) {
                this.value = value;
            }
            public String getColumnName() {
                return value;
            }

            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                return names;
            }

        }

        /**
         * Same _id INTEGER UNIQUE rule as truck_types; the column order matches RouteColumns, so
         * index 14 of the projection is barrelsHauled.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE routes ("+
                RouteColumns.ID.getColumnName() +" INTEGER UNIQUE, "+
                RouteColumns.CREATED.getColumnName() +" INTEGER, "+
                RouteColumns.DEVICE_ID.getColumnName() +" TEXT, "+
                RouteColumns.DRIVER_NAME.getColumnName() +" TEXT, "+
                RouteColumns.TRUCK_ID.getColumnName() +" INTEGER, "+
                RouteColumns.HAULER_ID.getColumnName() +" INTEGER, "+
                RouteColumns.OPERATOR_ID.getColumnName() +" INTEGER, "+
                RouteColumns.START_TIMESTAMP.getColumnName() +" INTEGER, "+
                RouteColumns.END_TIMESTAMP.getColumnName() +" INTEGER, "+
                RouteColumns.IDLE_DURATION.getColumnName() +" INTEGER, "+
                RouteColumns.DISTANCE.getColumnName() +" REAL, "+
                RouteColumns.START_SITE_ID.getColumnName() +" INTEGER, "+
                RouteColumns.END_SITE_ID.getColumnName() +" INTEGER, "+
                RouteColumns.FLUID_TYPE_ID.getColumnName() +" INTEGER, "+
                RouteColumns.BARRELS_HAULED.getColumnName() +" REAL );";

    }

    /**
     * Holds messages, a three-column table whose _id is an AUTOINCREMENT primary key like in
     * waypoints, so SQLite assigns the ids instead of the caller.
     */
    public static class Messages extends DatabaseSchema{

        public enum MessageColumns {
            ID("_id"),
            CREATED("created"),
            MESSAGE("message");

            private final String value;

            MessageColumns(String value) {
                this.value = value;
            }
            public String getColumnName() {
                return value;
            }

            /**
             * Returns three names: _id, created and message.
             */
            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                return names;
            }

        }

        public static final String CREATE_TABLE_SQL = "CREATE TABLE messages ("+
                MessageColumns.ID.getColumnName() +" INTEGER PRIMARY KEY AUTOINCREMENT, "+
                MessageColumns.CREATED.getColumnName() +" INTEGER, "+
                MessageColumns.MESSAGE.getColumnName() +" TEXT );";

    }

    /**
     * Holds logs. Each row has label, body and note text, and its own timestamp, latitude and
     * longitude in addition to created.
     */
    public static class Logs extends DatabaseSchema{

        public enum LogColumns {
            ID("_id"),
            CREATED("created"),
            DEVICE_ID("deviceId"),
            DRIVER_NAME("driverName"),
            TRUCK_ID("truckId"),
            HAULER_ID("haulerId"),
            OPERATOR_ID("operatorId"),
            LABEL("label"),
            BODY("body"),
            NOTE("note"),
            /**
             * timestamp sits alongside created, so a row has two time columns, and the schema does
             * not relate them.
             */
            TIMESTAMP("timestamp"),
            LATITUDE("latitude"),
            LONGITUDE("longitude");

            private final String value;

            LogColumns(String value) {
                this.value = value;
            }
            public String getColumnName() {
                return value;
            }

            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                return names;
            }

        }

        /**
         * Same _id INTEGER UNIQUE rule as truck_types; latitude and longitude are REAL as in
         * waypoints and sites.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE logs ("+
                LogColumns.ID.getColumnName() +" INTEGER UNIQUE, "+
                LogColumns.CREATED.getColumnName() +" INTEGER, "+
                LogColumns.DEVICE_ID.getColumnName() +" TEXT, "+
                LogColumns.DRIVER_NAME.getColumnName() +" TEXT, "+
                LogColumns.TRUCK_ID.getColumnName() +" INTEGER, "+
                LogColumns.HAULER_ID.getColumnName() +" INTEGER, "+
                LogColumns.OPERATOR_ID.getColumnName() +" INTEGER, "+
                LogColumns.LABEL.getColumnName() +" TEXT, "+
                LogColumns.BODY.getColumnName() +" TEXT, "+
                LogColumns.NOTE.getColumnName() +" TEXT, "+
                LogColumns.TIMESTAMP.getColumnName() +" INTEGER, "+
                LogColumns.LATITUDE.getColumnName() +" REAL, "+
                LogColumns.LONGITUDE.getColumnName() +" REAL );";

    }

    /**
     * Holds job actions in a table named job_action, singular unlike the other table names, so raw
     * SQL must use that exact name.
     */
    public static class JobActions extends DatabaseSchema{

        public enum JobActionColumns {
            ID("_id"),
            CREATED("created"),
            UPDATED("updated"),
            ACCOUNT_ID("accountId"),
            /**
             * site_action_id, fluid_type_id and site_id use underscores while the other columns
             * are camelCase, so a name guessed from the pattern of the other tables would not
             * match; getColumnName gives the real name.
             */
            SITE_ACTION_ID("site_action_id"),
            FLUID_TYPE_ID("fluid_type_id"),
            SITE_ID("site_id"),
            CHARGE_TYPE_ID("chargeTypeId"),
            JOB_SPEC_ID("jobSpecId"),
            /**
             * amount is REAL and unit is INTEGER, so a unit is stored as a number, not as a text
             * label.
             */
            AMOUNT("amount"),
            UNIT("unit"),
            /**
             * ordering is a plain INTEGER without uniqueness, so equal values are allowed, and
             * SQLite returns rows with equal values in no guaranteed order.
             */
            ORDERING("ordering");

            private final String value;

            JobActionColumns(String value) {
                this.value = value;
            }
            public String getColumnName() {
                return value;
            }

            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                return names;
            }

        }

        public static final String CREATE_TABLE_SQL = "CREATE TABLE job_action ("+
                JobActionColumns.ID.getColumnName() +" INTEGER UNIQUE, "+
                JobActionColumns.CREATED.getColumnName() +" INTEGER, "+
                JobActionColumns.UPDATED.getColumnName() +" INTEGER, "+
                JobActionColumns.ACCOUNT_ID.getColumnName() +" INTEGER, "+
                JobActionColumns.SITE_ACTION_ID.getColumnName() +" INTEGER, "+
                JobActionColumns.FLUID_TYPE_ID.getColumnName() +" INTEGER, "+
                JobActionColumns.SITE_ID.getColumnName() +" INTEGER, "+
                JobActionColumns.CHARGE_TYPE_ID.getColumnName() +" INTEGER, "+
                JobActionColumns.JOB_SPEC_ID.getColumnName() +" INTEGER, "+
                JobActionColumns.AMOUNT.getColumnName() +" REAL, "+
                JobActionColumns.UNIT.getColumnName() +" INTEGER, "+
                JobActionColumns.ORDERING.getColumnName() +" INTEGER );";

    }

    /**
     * Holds jobs: status, driver, truck and crew ids, dispatch and specification ids, actual and
     * scheduled times, requester contact text, descriptions, and receive and read timestamps.
     */
    public static class Jobs extends DatabaseSchema{

        public enum JobColumns {
            ID("_id"),
            CREATED("created"),
            UPDATED("updated"),
            STATUS("status"),
            DRIVER_NAME("driverName"),
            /**
             * Here the constant names and SQL names differ: START_TIMESTAMP is jobStartTimestamp,
             * END_TIMESTAMP is jobEndTimestamp and DURATION is jobDuration, so raw SQL must use
             * the SQL names.
             */
            START_TIMESTAMP("jobStartTimestamp"),
            END_TIMESTAMP("jobEndTimestamp"),
            TRUCK_ID("truckId"),
            OPERATOR_ID("operatorId"),
            HAULER_ID("haulerId"),
            DISPATCH_ID("dispatchId"),
            JOB_SPECIFICATION_ID("jobSpecificationId"),
            /**
             * DISTANCE is declared before DURATION here but after it in CREATE_TABLE_SQL, so
             * projection index 12 is distance while the table's thirteenth column is jobDuration.
             * distance is INTEGER in this table but REAL in shifts and routes.
             */
            DISTANCE("distance"),
            DURATION("jobDuration"),
            SCHEDULED_START_TIMESTAMP("scheduledStartTimestamp"),
            SCHEDULED_END_TIMESTAMP("scheduledEndTimestamp"),
            REQUESTER_EMAIL("requesterEmail"),
            REQUESTER_NAME("requesterName"),
            REQUESTER_MOBILE("requesterMobile"),
            DESCRIPTION("description"),
            /**
             * receiveTimestamp and readTimestamp allow NULL, so a job row can exist before either
             * of them is set.
             */
            RECEIVE_TIMESTAMP("receiveTimestamp"),
            READ_TIMESTAMP("readTimestamp"),
            DISPATCH_DESCRIPTION("dispatchDescription");

            private final String value;

            JobColumns(String value) {
                this.value = value;
            }
            public String getColumnName() {
                return value;
            }

            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                return names;
            }

        }

        /**
         * Same _id INTEGER UNIQUE rule as truck_types. status is TEXT with no CHECK, so any string
         * is accepted.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE jobs ("+
                JobColumns.ID.getColumnName() +" INTEGER UNIQUE, "+
                JobColumns.CREATED.getColumnName() +" INTEGER, "+
                JobColumns.UPDATED.getColumnName() +" INTEGER, "+
                JobColumns.STATUS.getColumnName() +" TEXT, "+
                JobColumns.DRIVER_NAME.getColumnName() +" TEXT, "+
                JobColumns.START_TIMESTAMP.getColumnName() +" INTEGER, "+
                JobColumns.END_TIMESTAMP.getColumnName() +" INTEGER, "+
                JobColumns.TRUCK_ID.getColumnName() +" INTEGER, "+
                JobColumns.OPERATOR_ID.getColumnName() +" INTEGER, "+
                JobColumns.HAULER_ID.getColumnName() +" INTEGER, "+
                JobColumns.DISPATCH_ID.getColumnName() +" INTEGER, "+
                JobColumns.JOB_SPECIFICATION_ID.getColumnName() +" INTEGER, "+
                JobColumns.DURATION.getColumnName() +" INTEGER, "+
                JobColumns.DISTANCE.getColumnName() +" INTEGER, "+
                JobColumns.SCHEDULED_START_TIMESTAMP.getColumnName() +" INTEGER, "+
                JobColumns.SCHEDULED_END_TIMESTAMP.getColumnName() +" INTEGER, "+
                JobColumns.REQUESTER_EMAIL.getColumnName() +" TEXT, "+
                JobColumns.REQUESTER_NAME.getColumnName() +" TEXT, "+
                JobColumns.REQUESTER_MOBILE.getColumnName() +" TEXT, "+
                JobColumns.DESCRIPTION.getColumnName() +" TEXT, "+
                JobColumns.RECEIVE_TIMESTAMP.getColumnName() +" INTEGER, "+
                JobColumns.READ_TIMESTAMP.getColumnName() +" INTEGER, "+
                JobColumns.DISPATCH_DESCRIPTION.getColumnName() +" TEXT );";

    }

    /**
     * Holds fluid_types. color and nameAbbreviation are TEXT, so the database stores whatever form
     * the writer uses.
     */
    public static class FluidTypes extends DatabaseSchema{

        public enum FluidTypeColumns {
            ID("_id"),
            CREATED("created"),
            UPDATED("updated"),
            ACCOUNT_ID("accountId"),
            NAME("name"),
            NAME_ABBREVIATION("nameAbbreviation"),
            COLOR("color");

            private final String value;

            FluidTypeColumns(String value) {
                this.value = value;
            }
            public String getColumnName() {
                return value;
            }

            /**
             * Returns seven names, from _id at index 0 to color at index 6, the same order as the
             * table's columns.
             */
            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                return names;
            }

        }

        public static final String CREATE_TABLE_SQL = "CREATE TABLE fluid_types ("+
                FluidTypeColumns.ID.getColumnName() +" INTEGER UNIQUE, "+
                FluidTypeColumns.CREATED.getColumnName() +" INTEGER, "+
                FluidTypeColumns.UPDATED.getColumnName() +" INTEGER, "+
                FluidTypeColumns.ACCOUNT_ID.getColumnName() +" INTEGER, "+
                FluidTypeColumns.NAME.getColumnName() +" TEXT, "+
                FluidTypeColumns.NAME_ABBREVIATION.getColumnName() +" TEXT, "+
                FluidTypeColumns.COLOR.getColumnName() +" TEXT );";

    }

    /**
     * Holds accounts, whose _id is supplied by the writer as in the other UNIQUE-id tables. code,
     * type, name, timeZone and image are all TEXT.
     */
    public static class Accounts extends DatabaseSchema{

        public enum AccountColumns {
            ID("_id"),
            CREATED("created"),
            UPDATED("updated"),
            CODE("code"),
            TYPE("type"),
            NAME("name"),
            TIME_ZONE("timeZone"),
            IMAGE("image"),
            /**
             * Both phone-number columns are TEXT, so leading plus signs and zeros are kept; with a
             * numeric affinity SQLite could turn such strings into numbers.
             */
            DISPATCH_PHONE_NUMBER("dispatchPhoneNumber"),
            TWILIO_PHONE_NUMBER("twilioPhoneNumber"),
            /**
             * The SQL name is doNotAskOperatorOnShift, stored as INTEGER because SQLite has no
             * boolean type.
             */
            DONOTASKOPERATORONSHIFT("doNotAskOperatorOnShift");
            private final String value;

            AccountColumns(String value) {
                this.value = value;
            }
            public String getColumnName() {
                return value;
            }

            public static String[] getAllColumnNames(){
                String[] names = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    names[i] = values()[i].getColumnName();
                }
                return names;
            }

        }

        /**
         * Every column except _id may be NULL, because this statement has no NOT NULL or DEFAULT.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE accounts (" +
                AccountColumns.ID.getColumnName() + " INTEGER UNIQUE, " +
                AccountColumns.CREATED.getColumnName() + " INTEGER, " +
                AccountColumns.UPDATED.getColumnName() + " INTEGER, " +
                AccountColumns.CODE.getColumnName() + " TEXT, " +
                AccountColumns.TYPE.getColumnName() + " TEXT, " +
                AccountColumns.NAME.getColumnName() + " TEXT, " +
                AccountColumns.TIME_ZONE.getColumnName() + " TEXT, " +
                AccountColumns.IMAGE.getColumnName() + " TEXT, " +
                AccountColumns.DISPATCH_PHONE_NUMBER.getColumnName() + " TEXT, " +
                AccountColumns.TWILIO_PHONE_NUMBER.getColumnName() + " TEXT, " +
                AccountColumns.DONOTASKOPERATORONSHIFT.getColumnName() + " INTEGER );";

    }

}
