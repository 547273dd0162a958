/*
 * Maps the Notif model onto a Realm table named class_Notif, which has nine columns keyed by the
 * string column notif_group_id. initTable creates the table, and validateTable checks an existing
 * one and stores each column's position in static fields. The accessors read those positions, so
 * validateTable must run before any getter or setter is used. Each accessor first checks that the
 * owning Realm is still valid and then reads or writes the wrapped row. JSON objects, JSON streams
 * and unmanaged Notif instances become managed rows through the create and copy methods, and
 * copyOrUpdate chooses between overwriting a row found by primary key and inserting a new one.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.melterio.app.models.Notif;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.TableOrView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proxy that stands in for a managed Notif: instead of holding field values, each overridden
 * accessor goes through the inherited realm and row fields to the stored row.
 */
public class NotifRealmProxy extends Notif
    implements RealmObjectProxy {

    /**
     * Column positions inside class_Notif. They are assigned only in validateTable, and as static
     * longs they hold 0 until then, so they are shared by every proxy instance.
     */
    private static long INDEX_NOTIF_GROUP_ID;
    private static long INDEX_LAST_NOTIF_ID;
    private static long INDEX_NOTIF_HEAD;
    private static long INDEX_NOTIF_BODY;
    private static long INDEX_SEEN;
    private static long INDEX_COUNT;
    private static long INDEX_FLAP_ID;
    private static long INDEX_NOTIF_TYPE;
    private static long INDEX_TIMESTAMP;
        /**
         * Field names in the same order as the columns added by initTable; validateTable walks
         * this list to fill columnIndices, and getFieldNames hands out this unmodifiable view.
         */
        private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("notif_group_id");
        fieldNames.add("last_notif_id");
        fieldNames.add("notif_head");
        fieldNames.add("notif_body");
        fieldNames.add("seen");
        fieldNames.add("count");
        fieldNames.add("flap_id");
        fieldNames.add("notif_type");
        fieldNames.add("timestamp");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Name-to-position map built by validateTable; it stays null until validateTable has run at
     * least once.
     */
    private static Map<String, Long> columnIndices;

    /**
     * Every accessor follows the same pattern: realm.checkIfValid guards against use of a closed
     * or invalid Realm, then the row is read at the stored column position.
     */
    @Override
    public String getNotif_group_id() {
            realm.checkIfValid();
            return row.getString(INDEX_NOTIF_GROUP_ID);
    }

    @Override
    public void setNotif_group_id(String value) {
            realm.checkIfValid();
            row.setString(INDEX_NOTIF_GROUP_ID, value);
    }

    /**
     * Integer columns are stored as long, so the value is narrowed to int here; a stored value of
     * 4294967297 would come back as 1. Values written through the int setters always fit.
     */
    @Override
    public int getLast_notif_id() {
            realm.checkIfValid();
            return (int) row.getLong(INDEX_LAST_NOTIF_ID);
    }

    /**
     * The int argument widens to long without loss before it reaches the row.
     */
    @Override
    public void setLast_notif_id(int value) {
            realm.checkIfValid();
            row.setLong(INDEX_LAST_NOTIF_ID, value);
    }

    @Override
    public String getNotif_head() {
            realm.checkIfValid();
            return row.getString(INDEX_NOTIF_HEAD);
    }

    @Override
    public void setNotif_head(String value) {
            realm.checkIfValid();
            row.setString(INDEX_NOTIF_HEAD, value);
    }

    @Override
    public String getNotif_body() {
            realm.checkIfValid();
            return row.getString(INDEX_NOTIF_BODY);
    }

    @Override
    public void setNotif_body(String value) {
            realm.checkIfValid();
            row.setString(INDEX_NOTIF_BODY, value);
    }

    @Override
    public boolean isSeen() {
            realm.checkIfValid();
            return row.getBoolean(INDEX_SEEN);
    }

    @Override
    public void setSeen(boolean value) {
            realm.checkIfValid();
            row.setBoolean(INDEX_SEEN, value);
    }

    @Override
    public int getCount() {
            realm.checkIfValid();
            return (int) row.getLong(INDEX_COUNT);
    }

    @Override
    public void setCount(int value) {
            realm.checkIfValid();
            row.setLong(INDEX_COUNT, value);
    }

    @Override
    public int getFlap_id() {
            realm.checkIfValid();
            return (int) row.getLong(INDEX_FLAP_ID);
    }

    @Override
    public void setFlap_id(int value) {
            realm.checkIfValid();
            row.setLong(INDEX_FLAP_ID, value);
    }

    @Override
    public int getNotif_type() {
            realm.checkIfValid();
            return (int) row.getLong(INDEX_NOTIF_TYPE);
    }

    @Override
    public void setNotif_type(int value) {
            realm.checkIfValid();
            row.setLong(INDEX_NOTIF_TYPE, value);
    }

    @Override
    public String getTimestamp() {
            realm.checkIfValid();
            return row.getString(INDEX_TIMESTAMP);
    }

    @Override
    public void setTimestamp(String value) {
            realm.checkIfValid();
            row.setString(INDEX_TIMESTAMP, value);
    }

    /**
     * Creates class_Notif with its nine typed columns when the transaction lacks it, and otherwise
     * returns the existing table as is; checking that an existing table matches is left to
     * validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_Notif")) {
            Table table = transaction.getTable("class_Notif");
            table.addColumn(ColumnType.STRING, "notif_group_id");
            table.addColumn(ColumnType.INTEGER, "last_notif_id");
            table.addColumn(ColumnType.STRING, "notif_head");
            table.addColumn(ColumnType.STRING, "notif_body");
            table.addColumn(ColumnType.BOOLEAN, "seen");
            table.addColumn(ColumnType.INTEGER, "count");
            table.addColumn(ColumnType.INTEGER, "flap_id");
            table.addColumn(ColumnType.INTEGER, "notif_type");
            table.addColumn(ColumnType.STRING, "timestamp");
            // The search index on notif_group_id is added before it becomes the primary key, and
            // validateTable later requires both to be present.
            table.addSearchIndex(table.getColumnIndex("notif_group_id"));
            table.setPrimaryKey("notif_group_id");
            return table;
        }
        // An existing table is returned without any column check, so a table with a different
        // layout still passes through this method.
        return transaction.getTable("class_Notif");
    }

    /**
     * Compares the stored class_Notif table with the expected layout and throws
     * RealmMigrationNeededException, carrying the Realm path, at the first mismatch. Along the way
     * it records the column positions that the accessors depend on.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_Notif")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Notif class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Notif");
        // Having exactly nine columns is what lets the loop below read positions 0 to 8 and cover
        // every column in the table.
        if (table.getColumnCount() != 9) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 9 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Builds a name-to-type map, so the type checks below do not depend on the order of the
        // columns.
        for (long i = 0; i < 9; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

            // A new map is built on every call, so the positions always reflect the table that was
            // validated last.
            columnIndices = new HashMap<String, Long>();
            for(String fieldName : getFieldNames()) {
                long index = table.getColumnIndex(fieldName);
                // getColumnIndex returns -1 for an unknown name, so a missing field is reported
                // here before any INDEX_ field is reassigned.
                if (index == -1) {
                    throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type Notif");
                }
                columnIndices.put(fieldName, index);
            }
            // Each static position is refreshed from the table, so a table whose columns appear in
            // a different order still maps correctly.
            INDEX_NOTIF_GROUP_ID = table.getColumnIndex("notif_group_id");
            INDEX_LAST_NOTIF_ID = table.getColumnIndex("last_notif_id");
            INDEX_NOTIF_HEAD = table.getColumnIndex("notif_head");
            INDEX_NOTIF_BODY = table.getColumnIndex("notif_body");
            INDEX_SEEN = table.getColumnIndex("seen");
            INDEX_COUNT = table.getColumnIndex("count");
            INDEX_FLAP_ID = table.getColumnIndex("flap_id");
            INDEX_NOTIF_TYPE = table.getColumnIndex("notif_type");
            INDEX_TIMESTAMP = table.getColumnIndex("timestamp");

        // The type checks run after the positions are stored, so a table that fails here has
        // already updated INDEX_ fields and columnIndices.
        if (!columnTypes.containsKey("notif_group_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'notif_group_id'");
        }
        if (columnTypes.get("notif_group_id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'notif_group_id'");
        }
            // The primary key must be exactly the notif_group_id column; a key on any other column
            // fails here.
            if (table.getPrimaryKey() != table.getColumnIndex("notif_group_id")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'notif_group_id'");
            }
            // The search index on notif_group_id is required in addition to the primary key, which
            // matches what initTable sets up.
            if (!table.hasSearchIndex(table.getColumnIndex("notif_group_id"))) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'notif_group_id'");
            }
        if (!columnTypes.containsKey("last_notif_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'last_notif_id'");
        }
        if (columnTypes.get("last_notif_id") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'last_notif_id'");
        }
        if (!columnTypes.containsKey("notif_head")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'notif_head'");
        }
        if (columnTypes.get("notif_head") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'notif_head'");
        }
        if (!columnTypes.containsKey("notif_body")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'notif_body'");
        }
        if (columnTypes.get("notif_body") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'notif_body'");
        }
        if (!columnTypes.containsKey("seen")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'seen'");
        }
        if (columnTypes.get("seen") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'seen'");
        }
        if (!columnTypes.containsKey("count")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'count'");
        }
        if (columnTypes.get("count") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'count'");
        }
        if (!columnTypes.containsKey("flap_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'flap_id'");
        }
        if (columnTypes.get("flap_id") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'flap_id'");
        }
        if (!columnTypes.containsKey("notif_type")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'notif_type'");
        }
        if (columnTypes.get("notif_type") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'notif_type'");
        }
        if (!columnTypes.containsKey("timestamp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timestamp'");
        }
        if (columnTypes.get("timestamp") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'timestamp'");
        }
    }

    /**
     * Internal table name, with the class_ prefix used by initTable and validateTable.
     */
    public static String getTableName() {
        return "class_Notif";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the map built by validateTable, or null if validateTable has not yet been called.
     */
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Builds or updates a managed Notif from a JSONObject. With update set, it looks for an
     * existing row whose primary key equals notif_group_id and edits that row in place; otherwise,
     * or if no row is found, it creates a new object.
     */
    public static Notif createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Notif obj = null;
        if (update) {
            Table table = realm.getTable(Notif.class);
            long pkColumnIndex = table.getPrimaryKey();
            // org.json treats an absent key as null here, so a JSON object without notif_group_id
            // always falls through to creating a new object.
            if (!json.isNull("notif_group_id")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("notif_group_id")); 
                if (rowIndex != TableOrView.NO_MATCH) {
                    obj = new NotifRealmProxy();
                    obj.realm = realm;
                    // The proxy is attached directly to the matching row, so the setters below
                    // overwrite that row.
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            obj = realm.createObject(Notif.class);
        }

        // For string fields, an absent key leaves the value unchanged, while an explicit JSON null
        // is stored as "". For example, {"notif_head":null} sets notif_head to "".
        if (json.has("notif_group_id")) {
            if (json.isNull("notif_group_id")) {
                obj.setNotif_group_id("");
            } else {
                obj.setNotif_group_id(json.getString("notif_group_id"));
            }
        }
        // For primitive fields, isNull is true for both an absent key and JSON null, so in either
        // case the column keeps its current value.
        if (!json.isNull("last_notif_id")) {
            obj.setLast_notif_id(json.getInt("last_notif_id"));
        }
        if (json.has("notif_head")) {
            if (json.isNull("notif_head")) {
                obj.setNotif_head("");
            } else {
                obj.setNotif_head(json.getString("notif_head"));
            }
        }
        if (json.has("notif_body")) {
            if (json.isNull("notif_body")) {
                obj.setNotif_body("");
            } else {
                obj.setNotif_body(json.getString("notif_body"));
            }
        }
        if (!json.isNull("seen")) {
            obj.setSeen(json.getBoolean("seen"));
        }
        if (!json.isNull("count")) {
            obj.setCount(json.getInt("count"));
        }
        if (!json.isNull("flap_id")) {
            obj.setFlap_id(json.getInt("flap_id"));
        }
        if (!json.isNull("notif_type")) {
            obj.setNotif_type(json.getInt("notif_type"));
        }
        if (json.has("timestamp")) {
            if (json.isNull("timestamp")) {
                obj.setTimestamp("");
            } else {
                obj.setTimestamp(json.getString("timestamp"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object token by token and writes each known field into a newly created Notif.
     * There is no primary-key lookup, so this always inserts. The reader must be positioned at the
     * start of an object, and on return it has consumed that object's closing brace.
     */
    public static Notif createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Notif obj = realm.createObject(Notif.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("notif_group_id")) {
                // A null token must still be consumed with skipValue; otherwise the next nextName
                // call would find a value instead of a name.
                if (reader.peek() == JsonToken.NULL) {
                    obj.setNotif_group_id("");
                    reader.skipValue();
                } else {
                    obj.setNotif_group_id(reader.nextString());
                }
            } else if (name.equals("last_notif_id")) {
                // A null number leaves the column unchanged, and skipValue moves past the token.
                if (reader.peek() != JsonToken.NULL) {
                    obj.setLast_notif_id(reader.nextInt());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("notif_head")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setNotif_head("");
                    reader.skipValue();
                } else {
                    obj.setNotif_head(reader.nextString());
                }
            } else if (name.equals("notif_body")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setNotif_body("");
                    reader.skipValue();
                } else {
                    obj.setNotif_body(reader.nextString());
                }
            } else if (name.equals("seen")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setSeen(reader.nextBoolean());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("count")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setCount(reader.nextInt());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("flap_id")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setFlap_id(reader.nextInt());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("notif_type")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setNotif_type(reader.nextInt());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("timestamp")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setTimestamp("");
                    reader.skipValue();
                } else {
                    obj.setTimestamp(reader.nextString());
                }
            } else {
                // Unknown names are skipped with their whole value, nested objects or arrays
                // included, so extra JSON keys are ignored.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Turns a Notif into one managed by the given Realm. An object already bound to a Realm with
     * the same path is returned unchanged. With update set, an existing row with the same primary
     * key is overwritten through update; otherwise copy inserts a new row.
     */
    public static Notif copyOrUpdate(Realm realm, Notif object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Realms are compared by path, so an object from another Realm instance opened on the same
        // file counts as already managed.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        Notif realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Notif.class);
            long pkColumnIndex = table.getPrimaryKey();
            // A null primary key is rejected before any lookup, because findFirstString needs a
            // string value.
            if (object.getNotif_group_id() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getNotif_group_id());
            if (rowIndex != TableOrView.NO_MATCH) {
                realmObject = new NotifRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The source object is mapped to its managed proxy in the cache, which the caller
                // passes in and which copy also fills.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // When no row has this key, the method falls back to copy, which receives the
                // caller's original update flag.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new managed row whose primary key comes from newObject and copies every field into
     * it. Null strings are stored as "", and primitives are copied as they are.
     */
    public static Notif copy(Realm realm, Notif newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
            Notif realmObject = realm.createObject(Notif.class, newObject.getNotif_group_id());
            // The new proxy is cached before its fields are filled, so the source maps to this row
            // even though it is only partly written at this point.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            realmObject.setNotif_group_id(newObject.getNotif_group_id()!=null ? newObject.getNotif_group_id() : "");
            realmObject.setLast_notif_id(newObject.getLast_notif_id());
            realmObject.setNotif_head(newObject.getNotif_head()!=null ? newObject.getNotif_head() : "");
            realmObject.setNotif_body(newObject.getNotif_body()!=null ? newObject.getNotif_body() : "");
            realmObject.setSeen(newObject.isSeen());
            realmObject.setCount(newObject.getCount());
            realmObject.setFlap_id(newObject.getFlap_id());
            realmObject.setNotif_type(newObject.getNotif_type());
            realmObject.setTimestamp(newObject.getTimestamp()!=null ? newObject.getTimestamp() : "");
            return realmObject;
    }

    /**
     * Overwrites every field of an existing managed row except notif_group_id. That field is left
     * out because the row was found by matching it.
     */
    static Notif update(Realm realm, Notif realmObject, Notif newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setLast_notif_id(newObject.getLast_notif_id());
        // Null strings from the source are stored as "" here, just as copy does.
        realmObject.setNotif_head(newObject.getNotif_head()!=null ? newObject.getNotif_head() : "");
        realmObject.setNotif_body(newObject.getNotif_body()!=null ? newObject.getNotif_body() : "");
        realmObject.setSeen(newObject.isSeen());
        realmObject.setCount(newObject.getCount());
        realmObject.setFlap_id(newObject.getFlap_id());
        realmObject.setNotif_type(newObject.getNotif_type());
        realmObject.setTimestamp(newObject.getTimestamp()!=null ? newObject.getTimestamp() : "");
        return realmObject;
    }

    /**
     * Produces, for example, Notif = [{notif_group_id:g1},{last_notif_id:3},...,{timestamp:t}],
     * with fields in column order, or "Invalid object" when the row is no longer valid.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Notif = [");
        stringBuilder.append("{notif_group_id:");
        stringBuilder.append(getNotif_group_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{last_notif_id:");
        stringBuilder.append(getLast_notif_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{notif_head:");
        stringBuilder.append(getNotif_head());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{notif_body:");
        stringBuilder.append(getNotif_body());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{seen:");
        stringBuilder.append(isSeen());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{count:");
        stringBuilder.append(getCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{flap_id:");
        stringBuilder.append(getFlap_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{notif_type:");
        stringBuilder.append(getNotif_type());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timestamp:");
        stringBuilder.append(getTimestamp());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hash is derived from the Realm path, the table name and the row index, which are the same
     * three values that equals compares. Traced for row 5 with a null path and a null table name:
     * result starts at 17, becomes 527, then 16337, then 16337 * 31 + 5 = 506452.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XOR-ing its high half into its low half; for
        // indices below 2^32 this is just the index.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are of the same class and point to the same row index in the
     * same table of a Realm with the same path. Field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotifRealmProxy aNotif = (NotifRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aNotif.realm.getPath();
        // Null-tolerant comparison: two null paths count as equal, and a null path never equals a
        // non-null one.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aNotif.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row identity is decided by index alone once the Realm path and the table name have
        // matched.
        if (row.getIndex() != aNotif.row.getIndex()) return false;

        return true;
    }

    
}
