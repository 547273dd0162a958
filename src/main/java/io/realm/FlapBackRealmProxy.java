/*
 * Maps the FlapBack model onto a Realm table named class_FlapBack with eleven columns, one per
 * field. initTable creates that table with flap_back_id as an indexed primary key. validateTable
 * checks an existing table and fills the static column indexes that every getter and setter reads,
 * so it has to succeed before any proxy accessor is used. Each accessor checks its Realm with
 * checkIfValid and then reads or writes the backing row at the cached index. Objects enter the
 * Realm from a JSONObject, from a streaming JsonReader, or by copying a FlapBack, and copyOrUpdate
 * chooses between updating the row with a matching key and creating a new one.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.melterio.app.models.FlapBack;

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
 * Every overridden accessor goes through the realm and row fields, using the static column index
 * for its field, so an instance is usable only once both fields are set, as the factory methods
 * below do.
 */
public class FlapBackRealmProxy extends FlapBack
    implements RealmObjectProxy {

    /**
     * Column positions within class_FlapBack, one per field. They stay 0 until validateTable looks
     * them up, and because they are static every proxy instance shares them.
     */
    private static long INDEX_FLAP_BACK_ID;
    private static long INDEX_MESSAGE;
    private static long INDEX_FLAP_ID;
    private static long INDEX_TIMESTAMP;
    private static long INDEX_VOTES;
    private static long INDEX_CREATOR;
    private static long INDEX_USER_VOTE;
    private static long INDEX_VISIBLE;
    private static long INDEX_PLACE_ID;
    private static long INDEX_IMAGE_URL;
    private static long INDEX_IS_CREATOR;
    /**
     * Field names in the same order in which initTable adds the columns; the list is wrapped as
     * unmodifiable so callers of getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("flap_back_id");
        fieldNames.add("message");
        fieldNames.add("flap_id");
        fieldNames.add("timestamp");
        fieldNames.add("votes");
        fieldNames.add("creator");
        fieldNames.add("user_vote");
        fieldNames.add("visible");
        fieldNames.add("place_id");
        fieldNames.add("image_url");
        fieldNames.add("is_creator");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Map from field name to column index, built by validateTable; it is null until that method
     * runs and is replaced with a new map on each call.
     */
    private static Map<String,Long> columnIndices;

    /**
     * Integer columns hold a long, so the cast to int keeps only the low 32 bits; for example, a
     * stored 4294967297 reads back as 1.
     */
    @Override
    public int getFlap_back_id() {
        // Each accessor calls checkIfValid on its Realm before it touches the row.
        realm.checkIfValid();
        return (int) row.getLong(INDEX_FLAP_BACK_ID);
    }

    /**
     * The int widens to long with no loss for the INTEGER column.
     */
    @Override
    public void setFlap_back_id(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_FLAP_BACK_ID, value);
    }

    /**
     * String columns are read directly from the row; the JSON and copy paths below write ""
     * wherever they meet a null message.
     */
    @Override
    public String getMessage() {
        realm.checkIfValid();
            return row.getString(INDEX_MESSAGE);
        }

    @Override
    public void setMessage(String value) {
        realm.checkIfValid();
                row.setString(INDEX_MESSAGE, value);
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
     * Same long-to-int narrowing as the other integer getters.
     */
    @Override
    public int getVotes() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_VOTES);
    }

    @Override
    public void setVotes(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_VOTES, value);
    }

    @Override
    public String getCreator() {
        realm.checkIfValid();
            return row.getString(INDEX_CREATOR);
        }

    @Override
    public void setCreator(String value) {
        realm.checkIfValid();
                row.setString(INDEX_CREATOR, value);
    }

    @Override
    public int getUser_vote() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_USER_VOTE);
    }

    @Override
    public void setUser_vote(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_USER_VOTE, value);
    }

    /**
     * Boolean columns map directly, with no conversion.
     */
    @Override
    public boolean isVisible() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_VISIBLE);
    }

    @Override
    public void setVisible(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_VISIBLE, value);
    }

    @Override
    public String getPlace_id() {
        realm.checkIfValid();
            return row.getString(INDEX_PLACE_ID);
        }

    @Override
    public void setPlace_id(String value) {
        realm.checkIfValid();
                row.setString(INDEX_PLACE_ID, value);
    }

    @Override
    public String getImage_url() {
        realm.checkIfValid();
            return row.getString(INDEX_IMAGE_URL);
        }

    @Override
    public void setImage_url(String value) {
        realm.checkIfValid();
                row.setString(INDEX_IMAGE_URL, value);
    }

    @Override
    public boolean isIs_creator() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_IS_CREATOR);
    }

    @Override
    public void setIs_creator(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_IS_CREATOR, value);
    }

    /**
     * Creates class_FlapBack on the first call, adding the eleven columns in FIELD_NAMES order,
     * then indexes flap_back_id and makes it the primary key. If the table already exists it is
     * returned unchanged and its layout is not checked, which is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FlapBack")) {
            Table table = transaction.getTable("class_FlapBack");
            table.addColumn(ColumnType.INTEGER, "flap_back_id");
            table.addColumn(ColumnType.STRING, "message");
            table.addColumn(ColumnType.INTEGER, "flap_id");
            table.addColumn(ColumnType.STRING, "timestamp");
            table.addColumn(ColumnType.INTEGER, "votes");
            table.addColumn(ColumnType.STRING, "creator");
            table.addColumn(ColumnType.INTEGER, "user_vote");
            table.addColumn(ColumnType.BOOLEAN, "visible");
            table.addColumn(ColumnType.STRING, "place_id");
            table.addColumn(ColumnType.STRING, "image_url");
            table.addColumn(ColumnType.BOOLEAN, "is_creator");
            // The search index is added before the primary key, and validateTable rejects a table
            // whose key column has no index.
            table.addSearchIndex(table.getColumnIndex("flap_back_id"));
            table.setPrimaryKey("flap_back_id");
            return table;
        }
        return transaction.getTable("class_FlapBack");
    }

    /**
     * Throws RealmMigrationNeededException at the first difference between the stored table and
     * this model: a missing table, a column count other than 11, a missing field name, or a wrong
     * column type, primary key or index. Along the way it caches the column indexes that the
     * accessors depend on.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FlapBack")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The FlapBack class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_FlapBack");
        // An exact count is required, so an extra column fails as surely as a missing one; a table
        // with 12 columns fails here even when all eleven names are present.
        if (table.getColumnCount() != 11) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 11 but was " + table.getColumnCount());
        }
        // Records the name and type of each of the 11 columns; since the count was checked just
        // above, this covers the whole table.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 11; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            // getColumnIndex gives -1 for an absent name, and that case becomes a migration error
            // naming the field.
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type FlapBack");
            }
            columnIndices.put(fieldName, index);
        }
        // These lookups cannot yield -1, because the loop above has already found every field
        // name.
        INDEX_FLAP_BACK_ID = table.getColumnIndex("flap_back_id");
        INDEX_MESSAGE = table.getColumnIndex("message");
        INDEX_FLAP_ID = table.getColumnIndex("flap_id");
        INDEX_TIMESTAMP = table.getColumnIndex("timestamp");
        INDEX_VOTES = table.getColumnIndex("votes");
        INDEX_CREATOR = table.getColumnIndex("creator");
        INDEX_USER_VOTE = table.getColumnIndex("user_vote");
        INDEX_VISIBLE = table.getColumnIndex("visible");
        INDEX_PLACE_ID = table.getColumnIndex("place_id");
        INDEX_IMAGE_URL = table.getColumnIndex("image_url");
        INDEX_IS_CREATOR = table.getColumnIndex("is_creator");

        // flap_back_id must meet three conditions: INTEGER type, being the table's primary key,
        // and having a search index, which is the setup initTable creates.
        if (!columnTypes.containsKey("flap_back_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'flap_back_id'");
        }
        if (columnTypes.get("flap_back_id") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'flap_back_id'");
        }
        // getPrimaryKey returns the key column's index, so comparing it with the lookup by name
        // confirms the key is on flap_back_id and not on another column.
        if (table.getPrimaryKey() != table.getColumnIndex("flap_back_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'flap_back_id'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("flap_back_id"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'flap_back_id'");
        }
        // The remaining fields only need the right column type: STRING for String fields, INTEGER
        // for int fields, BOOLEAN for boolean fields.
        if (!columnTypes.containsKey("message")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'message'");
        }
        if (columnTypes.get("message") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'message'");
        }
        if (!columnTypes.containsKey("flap_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'flap_id'");
        }
        if (columnTypes.get("flap_id") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'flap_id'");
        }
        if (!columnTypes.containsKey("timestamp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timestamp'");
        }
        if (columnTypes.get("timestamp") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'timestamp'");
        }
        if (!columnTypes.containsKey("votes")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'votes'");
        }
        if (columnTypes.get("votes") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'votes'");
        }
        if (!columnTypes.containsKey("creator")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'creator'");
        }
        if (columnTypes.get("creator") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'creator'");
        }
        if (!columnTypes.containsKey("user_vote")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'user_vote'");
        }
        if (columnTypes.get("user_vote") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'user_vote'");
        }
        if (!columnTypes.containsKey("visible")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'visible'");
        }
        if (columnTypes.get("visible") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'visible'");
        }
        if (!columnTypes.containsKey("place_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'place_id'");
        }
        if (columnTypes.get("place_id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'place_id'");
        }
        if (!columnTypes.containsKey("image_url")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'image_url'");
        }
        if (columnTypes.get("image_url") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'image_url'");
        }
        if (!columnTypes.containsKey("is_creator")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'is_creator'");
        }
        if (columnTypes.get("is_creator") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'is_creator'");
        }
    }

    /**
     * The same name that initTable and validateTable look up.
     */
    public static String getTableName() {
        return "class_FlapBack";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the static map itself, which is null before validateTable has run.
     */
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * When update is true and the JSON has a non-null flap_back_id, a row with that key is reused
     * through a new proxy; otherwise a new object is created. Fields are then written one by one.
     * For int and boolean fields a missing or null key is skipped. For String fields an explicit
     * null stores "" and a missing key leaves the column as it was.
     */
    public static FlapBack createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        FlapBack obj = null;
        if (update) {
            Table table = realm.getTable(FlapBack.class);
            long pkColumnIndex = table.getPrimaryKey();
            // isNull is also true for a missing key, so JSON without an id does no lookup and
            // always leads to a new object.
            if (!json.isNull("flap_back_id")) {
                long rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("flap_back_id"));
                // NO_MATCH means no row has this key, and a new object is created below.
                if (rowIndex != TableOrView.NO_MATCH) {
                    // The proxy is attached by hand to the Realm and to the found row, so the
                    // setters below overwrite that row in place.
                    obj = new FlapBackRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            obj = realm.createObject(FlapBack.class);
        }
        // On a reused row this writes back the same key the row was found by; on a new object it
        // assigns the key.
        if (!json.isNull("flap_back_id")) {
            // getInt throws JSONException when the value cannot be read as a number, and the
            // method passes it on to its caller.
            obj.setFlap_back_id(json.getInt("flap_back_id"));
        }
        // String fields test has and isNull separately, because isNull alone cannot tell an
        // explicit null, which stores "", from a missing key, which is skipped.
        if (json.has("message")) {
            if (json.isNull("message")) {
                obj.setMessage("");
            } else {
                obj.setMessage(json.getString("message"));
            }
        }
        if (!json.isNull("flap_id")) {
            obj.setFlap_id(json.getInt("flap_id"));
        }
        if (json.has("timestamp")) {
            if (json.isNull("timestamp")) {
                obj.setTimestamp("");
            } else {
                obj.setTimestamp(json.getString("timestamp"));
            }
        }
        if (!json.isNull("votes")) {
            obj.setVotes(json.getInt("votes"));
        }
        if (json.has("creator")) {
            if (json.isNull("creator")) {
                obj.setCreator("");
            } else {
                obj.setCreator(json.getString("creator"));
            }
        }
        if (!json.isNull("user_vote")) {
            obj.setUser_vote(json.getInt("user_vote"));
        }
        if (!json.isNull("visible")) {
            obj.setVisible(json.getBoolean("visible"));
        }
        if (json.has("place_id")) {
            if (json.isNull("place_id")) {
                obj.setPlace_id("");
            } else {
                obj.setPlace_id(json.getString("place_id"));
            }
        }
        if (json.has("image_url")) {
            if (json.isNull("image_url")) {
                obj.setImage_url("");
            } else {
                obj.setImage_url(json.getString("image_url"));
            }
        }
        if (!json.isNull("is_creator")) {
            obj.setIs_creator(json.getBoolean("is_creator"));
        }
        return obj;
    }

    /**
     * Always creates a new object, with no primary-key lookup, then reads the JSON object's
     * members once, in stream order. Unknown names are skipped. A null for an int or boolean field
     * is skipped, while a null for a String field stores "". The reader must be positioned at the
     * start of an object and ends just past its close.
     */
    public static FlapBack createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        FlapBack obj = realm.createObject(FlapBack.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("flap_back_id")) {
                // peek looks at the next token without consuming it, so the null branch must still
                // consume the token with skipValue to keep the reader in step.
                if (reader.peek() != JsonToken.NULL) {
                    obj.setFlap_back_id(reader.nextInt());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("message")) {
                // For String fields the null token is consumed first and then "" is stored,
                // matching the JSONObject path.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setMessage("");
                } else {
                    obj.setMessage(reader.nextString());
                }
            } else if (name.equals("flap_id")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setFlap_id(reader.nextInt());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("timestamp")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setTimestamp("");
                } else {
                    obj.setTimestamp(reader.nextString());
                }
            } else if (name.equals("votes")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setVotes(reader.nextInt());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("creator")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setCreator("");
                } else {
                    obj.setCreator(reader.nextString());
                }
            } else if (name.equals("user_vote")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setUser_vote(reader.nextInt());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("visible")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setVisible(reader.nextBoolean());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("place_id")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setPlace_id("");
                } else {
                    obj.setPlace_id(reader.nextString());
                }
            } else if (name.equals("image_url")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setImage_url("");
                } else {
                    obj.setImage_url(reader.nextString());
                }
            } else if (name.equals("is_creator")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setIs_creator(reader.nextBoolean());
                } else {
                    reader.skipValue();
                }
            } else {
                // skipValue consumes a whole value, including nested arrays or objects, so unknown
                // keys of any shape are passed over.
                reader.skipValue();
            }
        }
        // The loop ran until hasNext was false, so every member has been consumed and the object
        // can be closed here.
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object unchanged when it already belongs to a Realm with the same path.
     * Otherwise, if update is true, it looks for a row whose flap_back_id matches; a match is
     * updated through a proxy, and no match, or update being false, leads to copy.
     */
    public static FlapBack copyOrUpdate(Realm realm, FlapBack object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Paths are compared rather than Realm instances, so two handles on the same file count as
        // the same store.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        FlapBack realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(FlapBack.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getFlap_back_id());
            if (rowIndex != TableOrView.NO_MATCH) {
                realmObject = new FlapBackRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The input is mapped to its managed proxy in cache before update writes the
                // fields.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // With no matching row there is nothing to update, so the object is copied as a
                // new row.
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
     * Creates a row keyed by the input's flap_back_id, records it in cache, then copies all eleven
     * fields, storing "" for any null String, as the JSON paths do.
     */
    public static FlapBack copy(Realm realm, FlapBack newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        FlapBack realmObject = realm.createObject(FlapBack.class, newObject.getFlap_back_id());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setFlap_back_id(newObject.getFlap_back_id());
        realmObject.setMessage(newObject.getMessage() != null ? newObject.getMessage() : "");
        realmObject.setFlap_id(newObject.getFlap_id());
        realmObject.setTimestamp(newObject.getTimestamp() != null ? newObject.getTimestamp() : "");
        realmObject.setVotes(newObject.getVotes());
        realmObject.setCreator(newObject.getCreator() != null ? newObject.getCreator() : "");
        realmObject.setUser_vote(newObject.getUser_vote());
        realmObject.setVisible(newObject.isVisible());
        realmObject.setPlace_id(newObject.getPlace_id() != null ? newObject.getPlace_id() : "");
        realmObject.setImage_url(newObject.getImage_url() != null ? newObject.getImage_url() : "");
        realmObject.setIs_creator(newObject.isIs_creator());
        return realmObject;
    }

    /**
     * Overwrites every field except flap_back_id, which already matches because the row was found
     * by that key; null Strings become "".
     */
    static FlapBack update(Realm realm, FlapBack realmObject, FlapBack newObject, Map<RealmObject,RealmObjectProxy> cache) {
        realmObject.setMessage(newObject.getMessage() != null ? newObject.getMessage() : "");
        realmObject.setFlap_id(newObject.getFlap_id());
        realmObject.setTimestamp(newObject.getTimestamp() != null ? newObject.getTimestamp() : "");
        realmObject.setVotes(newObject.getVotes());
        realmObject.setCreator(newObject.getCreator() != null ? newObject.getCreator() : "");
        realmObject.setUser_vote(newObject.getUser_vote());
        realmObject.setVisible(newObject.isVisible());
        realmObject.setPlace_id(newObject.getPlace_id() != null ? newObject.getPlace_id() : "");
        realmObject.setImage_url(newObject.getImage_url() != null ? newObject.getImage_url() : "");
        realmObject.setIs_creator(newObject.isIs_creator());
        return realmObject;
    }

    @Override
    public String toString() {
        // Checked first, so the getters below, each of which calls checkIfValid, are not reached
        // for an invalid object.
        if (!isValid()) {
            return "Invalid object";
        }
        // Each field is printed as {name:value}, with commas in between, for example FlapBack =
        // [{flap_back_id:5},{message:hi},...]; a null String prints as null.
        return "FlapBack = ["
                + "{flap_back_id:" + getFlap_back_id() + "}"
                + ","
                + "{message:" + getMessage() + "}"
                + ","
                + "{flap_id:" + getFlap_id() + "}"
                + ","
                + "{timestamp:" + getTimestamp() + "}"
                + ","
                + "{votes:" + getVotes() + "}"
                + ","
                + "{creator:" + getCreator() + "}"
                + ","
                + "{user_vote:" + getUser_vote() + "}"
                + ","
                + "{visible:" + isVisible() + "}"
                + ","
                + "{place_id:" + getPlace_id() + "}"
                + ","
                + "{image_url:" + getImage_url() + "}"
                + ","
                + "{is_creator:" + isIs_creator() + "}"
                + "]";
    }

    /**
     * Hashes the Realm path, the table name and the row index, the same three values that equals
     * compares, so equal proxies get equal hashes.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by XORing the high half into the low half; for
        // example, index 5 has zero high bits and adds just 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index of a table with the same name,
     * in Realms with the same path. Field values are not compared, so two rows with identical
     * contents are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass instead of instanceof means an object of any other class, including a
        // plain FlapBack, is never equal to a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        FlapBackRealmProxy aFlapBack = (FlapBackRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aFlapBack.realm.getPath();
        // Two null paths count as equal, and a null path never equals a non-null one.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aFlapBack.row.getTable().getName();
        // The table name is compared in the same null-tolerant way as the path.
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Compared last, after the path and table name have matched.
        if (row.getIndex() != aFlapBack.row.getIndex()) return false;

        return true;
    }

}
