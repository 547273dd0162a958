/*
 * Binds a GCMNotifications object to one row of the "class_GCMNotifications" table, so each getter
 * and setter reads or writes a column of that bound row after checking the owning realm. initTable
 * creates the four-column table keyed on notif_id. validateTable checks an existing table against
 * that layout and fills the static column indexes that every accessor uses, so it must succeed
 * before any accessor runs. The JSON and copy helpers find or create a row, then fill it through
 * the setters. Equality and hashing use realm path, table name and row index, not field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.melterio.app.models.GCMNotifications;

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

public class GCMNotificationsRealmProxy extends GCMNotifications
    implements RealmObjectProxy {

    /**
     * Column positions shared by all instances; they stay 0 until validateTable reads them from
     * the table, so accessors used before validation would all address column 0.
     */
    private static long INDEX_NOTIF_ID;
    private static long INDEX_FLAP_ID;
    private static long INDEX_NOTIF_MESSAGE;
    private static long INDEX_READ;
    /**
     * Field names in the same order initTable adds the columns; validateTable walks this list to
     * resolve each column index.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("notif_id");
        fieldNames.add("flap_id");
        fieldNames.add("notif_message");
        fieldNames.add("read");
        // Wrapped as unmodifiable so callers of getFieldNames cannot change the list that
        // validateTable iterates.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Filled only by validateTable, with one entry per name in FIELD_NAMES; it is null until then,
     * and getColumnIndices returns it as is.
     */
    private static Map<String, Long> columnIndices;

    @Override
    public String getNotif_id() {
        // Every accessor checks the owning realm before touching the row.
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_NOTIF_ID);
    }

    @Override
    public void setNotif_id(String value) {
        realm.checkIfValid();
        row.setString(INDEX_NOTIF_ID, value);
    }

    @Override
    public int getFlap_id() {
        realm.checkIfValid();
        // The column stores a long; the cast keeps only the low 32 bits.
        return (int) row.getLong(INDEX_FLAP_ID);
    }

    @Override
    public void setFlap_id(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_FLAP_ID, value);
    }

    @Override
    public String getNotif_message() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_NOTIF_MESSAGE);
    }

    @Override
    public void setNotif_message(String value) {
        realm.checkIfValid();
        row.setString(INDEX_NOTIF_MESSAGE, value);
    }

    @Override
    public boolean isRead() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_READ);
    }

    @Override
    public void setRead(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_READ, value);
    }

    /**
     * Creates the table only when it is absent, as string notif_id, integer flap_id, string
     * notif_message and boolean read, in that order. An existing table is returned without
     * checking its layout, which is validateTable's job.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_GCMNotifications")) {
            Table table = transaction.getTable("class_GCMNotifications");
            table.addColumn(ColumnType.STRING, "notif_id");
            table.addColumn(ColumnType.INTEGER, "flap_id");
            table.addColumn(ColumnType.STRING, "notif_message");
            table.addColumn(ColumnType.BOOLEAN, "read");
            // validateTable later requires both this search index and the primary key on notif_id.
            table.addSearchIndex(table.getColumnIndex("notif_id"));
            table.setPrimaryKey("notif_id");
            return table;
        }
        return transaction.getTable("class_GCMNotifications");
    }

    /**
     * Throws RealmMigrationNeededException when the table is missing, has other than four columns,
     * lacks a field, has a wrong column type, or lacks the primary key or index on notif_id. On
     * success it has also set columnIndices and the INDEX_ fields.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_GCMNotifications")) {
            Table table = transaction.getTable("class_GCMNotifications");
            // The count must be exact: a table with a fifth column fails here even if all four
            // expected fields are present.
            if (table.getColumnCount() != 4) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
            }
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            // Because the count is already known to be 4, this reads every column; the map is
            // keyed by name, so the stored column order does not matter for the type checks.
            for (long i = 0; i < 4; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            columnIndices = new HashMap<String, Long>();
            for (String fieldName : getFieldNames()) {
                long index = table.getColumnIndex(fieldName);
                // -1 means the name was not found; the first missing name in FIELD_NAMES ends
                // validation.
                if (index == -1) {
                    throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type GCMNotifications");
                }
                columnIndices.put(fieldName, index);
            }
            // These are the indexes every getter and setter uses; they come from the stored table,
            // so they follow its column order rather than the order of FIELD_NAMES.
            INDEX_NOTIF_ID = table.getColumnIndex("notif_id");
            INDEX_FLAP_ID = table.getColumnIndex("flap_id");
            INDEX_NOTIF_MESSAGE = table.getColumnIndex("notif_message");
            INDEX_READ = table.getColumnIndex("read");

            if (!columnTypes.containsKey("notif_id")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'notif_id'");
            }
            // Each field must have its expected type; notif_id must also be the primary key and
            // carry a search index.
            if (columnTypes.get("notif_id") != ColumnType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'notif_id'");
            }
            // getPrimaryKey returns a column index, which is compared with notif_id's index.
            if (table.getPrimaryKey() != table.getColumnIndex("notif_id")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'notif_id'");
            }
            if (!table.hasSearchIndex(table.getColumnIndex("notif_id"))) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'notif_id'");
            }
            if (!columnTypes.containsKey("flap_id")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'flap_id'");
            }
            if (columnTypes.get("flap_id") != ColumnType.INTEGER) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'flap_id'");
            }
            if (!columnTypes.containsKey("notif_message")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'notif_message'");
            }
            if (columnTypes.get("notif_message") != ColumnType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'notif_message'");
            }
            if (!columnTypes.containsKey("read")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'read'");
            }
            if (columnTypes.get("read") != ColumnType.BOOLEAN) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'read'");
            }
        } else {
            throw new RealmMigrationNeededException(transaction.getPath(), "The GCMNotifications class is missing from the schema for this Realm.");
        }
    }

    /**
     * The same table name is used by initTable and validateTable.
     */
    public static String getTableName() {
        return "class_GCMNotifications";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * With update true and a non-null notif_id in the JSON, an existing row with that key is
     * reused; otherwise a new row is created. Only values present in the JSON are then written, so
     * absent keys leave the row's columns as they were.
     */
    public static GCMNotifications createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        GCMNotifications obj = null;
        if (update) {
            Table table = realm.getTable(GCMNotifications.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("notif_id")) {
                // Exact string match on the primary-key column; NO_MATCH when no row has this key.
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("notif_id"));
                if (rowIndex != TableOrView.NO_MATCH) {
                    // Wraps the existing row in a fresh proxy; no new row is added.
                    obj = new GCMNotificationsRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // The new row is created without a key value; notif_id is filled below only if the
            // JSON has it.
            obj = realm.createObject(GCMNotifications.class);
        }
        if (json.has("notif_id")) {
            // A JSON null is stored as an empty string, e.g. {"notif_id":null} sets notif_id to
            // "".
            if (json.isNull("notif_id")) {
                obj.setNotif_id("");
            } else {
                obj.setNotif_id(json.getString("notif_id"));
            }
        }
        // isNull is true both for a missing key and for JSON null, so either case leaves flap_id
        // unchanged.
        if (!json.isNull("flap_id")) {
            obj.setFlap_id(json.getInt("flap_id"));
        }
        if (json.has("notif_message")) {
            if (json.isNull("notif_message")) {
                obj.setNotif_message("");
            } else {
                obj.setNotif_message(json.getString("notif_message"));
            }
        }
        // As with flap_id, a missing or null read value leaves the column unchanged.
        if (!json.isNull("read")) {
            obj.setRead(json.getBoolean("read"));
        }
        return obj;
    }

    /**
     * Always creates a new row, with no lookup by notif_id, then reads one JSON object key by key
     * and sets the matching fields.
     */
    public static GCMNotifications createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        GCMNotifications obj = realm.createObject(GCMNotifications.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("notif_id")) {
                // A null token must be consumed with skipValue, otherwise the next nextName call
                // would land on the null value instead of a name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setNotif_id("");
                } else {
                    obj.setNotif_id(reader.nextString());
                }
            } else if (name.equals("flap_id")) {
                // A null flap_id is consumed and the column is left unchanged.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setFlap_id(reader.nextInt());
                }
            } else if (name.equals("notif_message")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setNotif_message("");
                } else {
                    obj.setNotif_message(reader.nextString());
                }
            } else if (name.equals("read")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setRead(reader.nextBoolean());
                }
            } else {
                // Unknown keys are skipped along with their whole value, including nested objects
                // or arrays.
                reader.skipValue();
            }
        }
        // Consumes the closing brace so the reader is left just past this object.
        reader.endObject();
        return obj;
    }

    /**
     * An object already held by a realm at the same path is returned as is. Otherwise, with
     * update, the row whose notif_id matches is overwritten through update, and without a match a
     * new row is made through copy. The cache maps each source object to its proxy.
     */
    public static GCMNotifications copyOrUpdate(Realm realm, GCMNotifications object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Comparison is by file path, so an object from a different realm file is copied; an
        // object with no realm always takes the copy or update path.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            GCMNotifications realmObject = null;
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(GCMNotifications.class);
                long pkColumnIndex = table.getPrimaryKey();
                // With update, a null key is rejected before any lookup.
                if (object.getNotif_id() == null) {
                    throw new IllegalArgumentException("Primary key value must not be null.");
                }
                long rowIndex = table.findFirstString(pkColumnIndex, object.getNotif_id());
                if (rowIndex != TableOrView.NO_MATCH) {
                    realmObject = new GCMNotificationsRealmProxy();
                    realmObject.realm = realm;
                    realmObject.row = table.getUncheckedRow(rowIndex);
                    cache.put(object, (RealmObjectProxy) realmObject);
                } else {
                    // No existing row matches, so control falls through to copy, which creates
                    // one.
                    canUpdate = false;
                }
            }

            if (canUpdate) {
                return update(realm, realmObject, object, cache);
            } else {
                return copy(realm, object, update, cache);
            }
        }
    }

    /**
     * Creates the row with notif_id as its primary key value, records it in the cache, then writes
     * all four fields; null strings become "".
     */
    public static GCMNotifications copy(Realm realm, GCMNotifications newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        GCMNotifications realmObject = realm.createObject(GCMNotifications.class, newObject.getNotif_id());
        // The cache entry is made before the fields are written.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setNotif_id(newObject.getNotif_id() != null ? newObject.getNotif_id() : "");
        realmObject.setFlap_id(newObject.getFlap_id());
        realmObject.setNotif_message(newObject.getNotif_message() != null ? newObject.getNotif_message() : "");
        realmObject.setRead(newObject.isRead());
        return realmObject;
    }

    /**
     * Only the three non-key fields are overwritten; notif_id is left as is because the row was
     * found by that key.
     */
    static GCMNotifications update(Realm realm, GCMNotifications realmObject, GCMNotifications newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setFlap_id(newObject.getFlap_id());
        realmObject.setNotif_message(newObject.getNotif_message() != null ? newObject.getNotif_message() : "");
        realmObject.setRead(newObject.isRead());
        return realmObject;
    }

    @Override
    public String toString() {
        // Returns a placeholder instead of reading a row that is no longer usable.
        if (!isValid()) {
            return "Invalid object";
        }
        // Produces for example GCMNotifications =
        // [{notif_id:a1},{flap_id:3},{notif_message:hi},{read:false}].
        StringBuilder stringBuilder = new StringBuilder("GCMNotifications = [");
        stringBuilder.append("{notif_id:");
        stringBuilder.append(getNotif_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{flap_id:");
        stringBuilder.append(getFlap_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{notif_message:");
        stringBuilder.append(getNotif_message());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{read:");
        stringBuilder.append(isRead());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Built from the same three values equals compares, so two proxies for the same row hash
        // alike.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by XOR of its halves; an index of 5 contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes must match exactly, so a plain GCMNotifications instance is never equal to a
        // proxy.
        if (o == null || getClass() != o.getClass()) return false;

        GCMNotificationsRealmProxy aGCMNotifications = (GCMNotificationsRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aGCMNotifications.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aGCMNotifications.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same file, same table and same row position mean the same stored object, even for
        // separate proxy instances.
        if (row.getIndex() != aGCMNotifications.row.getIndex()) return false;

        return true;
    }

}
