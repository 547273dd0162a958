/*
 * Maps the Flap model onto a table named class_Flap in a Realm database, so that each proxy
 * instance reads and writes one stored row instead of plain Java fields. initTable creates the
 * table with fifteen columns and an indexed primary key on flap_id, and validateTable checks an
 * existing table and fills the static column-index fields that every accessor reads. Objects enter
 * the table through the JSON readers or through copyOrUpdate, which chooses between copy and
 * update by looking up the primary key. validateTable must run before any accessor is called,
 * because the index fields stay at zero until then.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.melterio.app.models.Flap;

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
 * Each instance reads and writes through the inherited realm and row references rather than
 * through its own fields, so a proxy is only usable after both are set. The static helpers either
 * set them directly or obtain the instance from realm.createObject.
 */
public class FlapRealmProxy extends Flap
        implements RealmObjectProxy {

    /**
     * Column positions in class_Flap, shared by every proxy. Each is filled by validateTable from
     * the live table, so the accessors follow the actual column layout and not the declaration
     * order.
     */
    private static long INDEX_FLAP_ID;
    private static long INDEX_BACK_FLAPS;
    private static long INDEX_TIMESTAMP;
    private static long INDEX_MESSAGE;
    private static long INDEX_IMAGE_URL;
    private static long INDEX_VOTES;
    private static long INDEX_CREATOR;
    private static long INDEX_USER_VOTE;
    private static long INDEX_VISIBLE;
    private static long INDEX_LINK_META;
    private static long INDEX_IS_CREATOR;
    private static long INDEX_NEST_NAME_SHORT;
    private static long INDEX_FLAP_URL;
    private static long INDEX_PLACE_ID;
    private static long INDEX_POPULARITY;

    /**
     * Field names in the same order as the columns that initTable adds, so in a table built by
     * initTable the list position equals the column index (flap_id is 0, popularity is 14).
     */
    private static final List<String> FIELD_NAMES;
    static {
        // Wrapped as unmodifiable at the end so callers of getFieldNames cannot change the list
        // that validateTable iterates.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("flap_id");
        fieldNames.add("back_flaps");
        fieldNames.add("timestamp");
        fieldNames.add("message");
        fieldNames.add("image_url");
        fieldNames.add("votes");
        fieldNames.add("creator");
        fieldNames.add("user_vote");
        fieldNames.add("visible");
        fieldNames.add("link_meta");
        fieldNames.add("is_creator");
        fieldNames.add("nest_name_short");
        fieldNames.add("flap_url");
        fieldNames.add("place_id");
        fieldNames.add("popularity");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Name-to-index map that stays null until validateTable runs; getColumnIndices returns it as
     * it is, with no copy.
     */
    private static Map<String, Long> columnIndices;



    /**
     * Every accessor first calls realm.checkIfValid, then goes to the row by the shared column
     * index. Integer columns are read as long and narrowed with an int cast, which keeps only the
     * low 32 bits of the stored value.
     */
    @Override
    public int getFlap_id() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_FLAP_ID);
    }

    /**
     * The int widens to long without loss on the write path, so any value set here reads back
     * unchanged through the getter.
     */
    @Override
    public void setFlap_id(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_FLAP_ID, value);
    }

    @Override
    public int getBack_flaps() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_BACK_FLAPS);
    }

    @Override
    public void setBack_flaps(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_BACK_FLAPS, value);
    }

    /**
     * String columns pass through as they are; the JSON and copy paths below store an empty string
     * wherever the input gives null.
     */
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
     * Boolean columns use the row's boolean accessors directly, with no conversion step.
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
    public String getLink_meta() {
        realm.checkIfValid();
        return row.getString(INDEX_LINK_META);
    }

    @Override
    public void setLink_meta(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LINK_META, value);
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

    @Override
    public String getNest_name_short() {
        realm.checkIfValid();
        return row.getString(INDEX_NEST_NAME_SHORT);
    }

    @Override
    public void setNest_name_short(String value) {
        realm.checkIfValid();
        row.setString(INDEX_NEST_NAME_SHORT, value);
    }

    @Override
    public String getFlap_url() {
        realm.checkIfValid();
        return row.getString(INDEX_FLAP_URL);
    }

    @Override
    public void setFlap_url(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FLAP_URL, value);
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

    /**
     * popularity is the only floating-point column and uses the double row accessors.
     */
    @Override
    public double getPopularity() {
        realm.checkIfValid();
        return row.getDouble(INDEX_POPULARITY);
    }

    @Override
    public void setPopularity(double value) {
        realm.checkIfValid();
        row.setDouble(INDEX_POPULARITY, value);
    }

    /**
     * Creates class_Flap with its fifteen columns when the transaction does not have it yet,
     * otherwise returns the existing table. An existing table is not checked here; validateTable
     * does that.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Flap")) {
            // getTable is called while hasTable is false, so this call yields a table that has no
            // columns yet and is filled below.
            Table table = transaction.getTable("class_Flap");
            table.addColumn(ColumnType.INTEGER, "flap_id");
            table.addColumn(ColumnType.INTEGER, "back_flaps");
            table.addColumn(ColumnType.STRING, "timestamp");
            table.addColumn(ColumnType.STRING, "message");
            table.addColumn(ColumnType.STRING, "image_url");
            table.addColumn(ColumnType.INTEGER, "votes");
            table.addColumn(ColumnType.STRING, "creator");
            table.addColumn(ColumnType.INTEGER, "user_vote");
            table.addColumn(ColumnType.BOOLEAN, "visible");
            table.addColumn(ColumnType.STRING, "link_meta");
            table.addColumn(ColumnType.BOOLEAN, "is_creator");
            table.addColumn(ColumnType.STRING, "nest_name_short");
            table.addColumn(ColumnType.STRING, "flap_url");
            table.addColumn(ColumnType.STRING, "place_id");
            table.addColumn(ColumnType.DOUBLE, "popularity");
            // The search index and the primary key go on flap_id, which is what validateTable
            // later requires and what findFirstLong in the update paths looks up.
            table.addSearchIndex(table.getColumnIndex("flap_id"));
            table.setPrimaryKey("flap_id");
            return table;
        }
        return transaction.getTable("class_Flap");
    }

    /**
     * Rejects a stored table whose shape differs from the model by throwing
     * RealmMigrationNeededException with the file path, and on success records the real column
     * positions in the static fields. Checks run in order (table exists, column count, name
     * lookup, then per-field type), so the first mismatch found decides the message.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Flap")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Flap class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Flap");
        // Exactly fifteen columns are required; a table with an extra column fails here even if
        // all fifteen expected names are present.
        if (table.getColumnCount() != 15) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 15 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Gathers each stored column's name and type by position so the type checks below can look
        // them up by name.
        for (long i = 0; i < 15; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // A fresh map is built on each call, replacing the previous one that getColumnIndices
        // hands out.
        columnIndices = new HashMap<String, Long>();
        for(String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex yields -1 for a name the table lacks, so a renamed column fails here
            // before any type check runs.
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type Flap");
            }
            columnIndices.put(fieldName, index);
        }
        // Resolved by name rather than assumed from FIELD_NAMES order, so a table whose columns
        // sit in another order still works with the accessors.
        INDEX_FLAP_ID = table.getColumnIndex("flap_id");
        INDEX_BACK_FLAPS = table.getColumnIndex("back_flaps");
        INDEX_TIMESTAMP = table.getColumnIndex("timestamp");
        INDEX_MESSAGE = table.getColumnIndex("message");
        INDEX_IMAGE_URL = table.getColumnIndex("image_url");
        INDEX_VOTES = table.getColumnIndex("votes");
        INDEX_CREATOR = table.getColumnIndex("creator");
        INDEX_USER_VOTE = table.getColumnIndex("user_vote");
        INDEX_VISIBLE = table.getColumnIndex("visible");
        INDEX_LINK_META = table.getColumnIndex("link_meta");
        INDEX_IS_CREATOR = table.getColumnIndex("is_creator");
        INDEX_NEST_NAME_SHORT = table.getColumnIndex("nest_name_short");
        INDEX_FLAP_URL = table.getColumnIndex("flap_url");
        INDEX_PLACE_ID = table.getColumnIndex("place_id");
        INDEX_POPULARITY = table.getColumnIndex("popularity");

        // From here on each field is checked for presence and then for its column type; the
        // message names the Java type the model expects.
        if (!columnTypes.containsKey("flap_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'flap_id'");
        }
        if (columnTypes.get("flap_id") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'flap_id'");
        }
        // flap_id must also be the table's primary key and have a search index, matching what
        // initTable sets up.
        if (table.getPrimaryKey() != table.getColumnIndex("flap_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'flap_id'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("flap_id"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'flap_id'");
        }
        // back_flaps must be an INTEGER column, since its accessors go through getLong and
        // setLong.
        if (!columnTypes.containsKey("back_flaps")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'back_flaps'");
        }
        if (columnTypes.get("back_flaps") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'back_flaps'");
        }
        if (!columnTypes.containsKey("timestamp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timestamp'");
        }
        if (columnTypes.get("timestamp") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'timestamp'");
        }
        if (!columnTypes.containsKey("message")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'message'");
        }
        if (columnTypes.get("message") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'message'");
        }
        if (!columnTypes.containsKey("image_url")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'image_url'");
        }
        if (columnTypes.get("image_url") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'image_url'");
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
        if (!columnTypes.containsKey("link_meta")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'link_meta'");
        }
        if (columnTypes.get("link_meta") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'link_meta'");
        }
        if (!columnTypes.containsKey("is_creator")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'is_creator'");
        }
        if (columnTypes.get("is_creator") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'is_creator'");
        }
        if (!columnTypes.containsKey("nest_name_short")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nest_name_short'");
        }
        if (columnTypes.get("nest_name_short") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'nest_name_short'");
        }
        if (!columnTypes.containsKey("flap_url")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'flap_url'");
        }
        if (columnTypes.get("flap_url") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'flap_url'");
        }
        if (!columnTypes.containsKey("place_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'place_id'");
        }
        if (columnTypes.get("place_id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'place_id'");
        }
        if (!columnTypes.containsKey("popularity")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'popularity'");
        }
        // popularity must be DOUBLE to match getDouble and setDouble.
        if (columnTypes.get("popularity") != ColumnType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'popularity'");
        }
    }

    /**
     * Same name that initTable and validateTable use for the table.
     */
    public static String getTableName() {
        return "class_Flap";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Null until validateTable has succeeded once.
     */
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Fills a Flap from a JSONObject. With update true and a non-null flap_id, it reuses the row
     * whose primary key matches, otherwise it creates a new row. For string fields a key given as
     * JSON null stores an empty string and an absent key leaves the column as it is; for number
     * and boolean fields, null or absent both leave the column unchanged.
     */
    public static Flap createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Flap obj = null;
        // The lookup needs flap_id; without it, or with no matching row, obj stays null and a new
        // row is created below.
        if (update) {
            Table table = realm.getTable(Flap.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("flap_id")) {
                long rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("flap_id"));
                if (rowIndex != TableOrView.NO_MATCH) {
                    // Binds a new proxy directly to the found row instead of creating one, so the
                    // existing row is overwritten in place.
                    obj = new FlapRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        // Reached when update is false, flap_id is missing or null, or no row matched.
        if (obj == null) {
            obj = realm.createObject(Flap.class);
        }
        // org.json isNull is true both for a missing key and for JSON null, so flap_id is written
        // only when a real value is present. For example, {"votes":3} leaves flap_id at whatever
        // the row already holds.
        if (!json.isNull("flap_id")) {
            obj.setFlap_id(json.getInt("flap_id"));
        }
        if (!json.isNull("back_flaps")) {
            obj.setBack_flaps(json.getInt("back_flaps"));
        }
        // has separates an absent key, which is skipped, from an explicit null. For example,
        // {"message":null} stores "" while {} leaves message untouched.
        if (json.has("timestamp")) {
            if (json.isNull("timestamp")) {
                obj.setTimestamp("");
            } else {
                obj.setTimestamp(json.getString("timestamp"));
            }
        }
        if (json.has("message")) {
            if (json.isNull("message")) {
                obj.setMessage("");
            } else {
                obj.setMessage(json.getString("message"));
            }
        }
        if (json.has("image_url")) {
            if (json.isNull("image_url")) {
                obj.setImage_url("");
            } else {
                obj.setImage_url(json.getString("image_url"));
            }
        }
        // Same single isNull test as flap_id: votes is written only when a non-null value is
        // present.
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
        // visible and is_creator go through getBoolean and are likewise skipped when absent or
        // null.
        if (!json.isNull("visible")) {
            obj.setVisible(json.getBoolean("visible"));
        }
        if (json.has("link_meta")) {
            if (json.isNull("link_meta")) {
                obj.setLink_meta("");
            } else {
                obj.setLink_meta(json.getString("link_meta"));
            }
        }
        if (!json.isNull("is_creator")) {
            obj.setIs_creator(json.getBoolean("is_creator"));
        }
        if (json.has("nest_name_short")) {
            if (json.isNull("nest_name_short")) {
                obj.setNest_name_short("");
            } else {
                obj.setNest_name_short(json.getString("nest_name_short"));
            }
        }
        if (json.has("flap_url")) {
            if (json.isNull("flap_url")) {
                obj.setFlap_url("");
            } else {
                obj.setFlap_url(json.getString("flap_url"));
            }
        }
        if (json.has("place_id")) {
            if (json.isNull("place_id")) {
                obj.setPlace_id("");
            } else {
                obj.setPlace_id(json.getString("place_id"));
            }
        }
        // popularity is read with getDouble, and an absent or null value leaves it unchanged.
        if (!json.isNull("popularity")) {
            obj.setPopularity(json.getDouble("popularity"));
        }
        return obj;
    }

    /**
     * Streams one JSON object into a row that is always new; flap_id is not used to find an
     * existing row. The reader must sit at the start of an object and is left just after its
     * closing brace.
     */
    public static Flap createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The row is created before any token is read, so it exists even if parsing later fails.
        Flap obj = realm.createObject(Flap.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null number or boolean fails its branch condition and falls through to the final
            // else, where skipValue consumes the null, leaving the field at its default.
            if (name.equals("flap_id") && reader.peek() != JsonToken.NULL) {
                obj.setFlap_id(reader.nextInt());
            } else if (name.equals("back_flaps") && reader.peek() != JsonToken.NULL) {
                obj.setBack_flaps(reader.nextInt());
            } else if (name.equals("timestamp")) {
                // The null token has to be consumed by skipValue after storing "", otherwise the
                // next nextName call would find a value instead of a name.
                if (reader.peek() == JsonToken.NULL) {
                    obj.setTimestamp("");
                    reader.skipValue();
                } else {
                    obj.setTimestamp(reader.nextString());
                }
            } else if (name.equals("message")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setMessage("");
                    reader.skipValue();
                } else {
                    obj.setMessage(reader.nextString());
                }
            } else if (name.equals("image_url")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setImage_url("");
                    reader.skipValue();
                } else {
                    obj.setImage_url(reader.nextString());
                }
            } else if (name.equals("votes") && reader.peek() != JsonToken.NULL) {
                obj.setVotes(reader.nextInt());
            } else if (name.equals("creator")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setCreator("");
                    reader.skipValue();
                } else {
                    obj.setCreator(reader.nextString());
                }
            } else if (name.equals("user_vote") && reader.peek() != JsonToken.NULL) {
                obj.setUser_vote(reader.nextInt());
            } else if (name.equals("visible") && reader.peek() != JsonToken.NULL) {
                obj.setVisible(reader.nextBoolean());
            } else if (name.equals("link_meta")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setLink_meta("");
                    reader.skipValue();
                } else {
                    obj.setLink_meta(reader.nextString());
                }
            } else if (name.equals("is_creator") && reader.peek() != JsonToken.NULL) {
                obj.setIs_creator(reader.nextBoolean());
            } else if (name.equals("nest_name_short")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setNest_name_short("");
                    reader.skipValue();
                } else {
                    obj.setNest_name_short(reader.nextString());
                }
            } else if (name.equals("flap_url")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setFlap_url("");
                    reader.skipValue();
                } else {
                    obj.setFlap_url(reader.nextString());
                }
            } else if (name.equals("place_id")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setPlace_id("");
                    reader.skipValue();
                } else {
                    obj.setPlace_id(reader.nextString());
                }
            } else if (name.equals("popularity") && reader.peek() != JsonToken.NULL) {
                obj.setPopularity(reader.nextDouble());
            } else {
                // Unknown keys and nulls for non-string fields are skipped whole, including nested
                // objects or arrays.
                reader.skipValue();
            }
        }
        // Consumes the closing brace so the caller can go on reading after this object.
        reader.endObject();
        return obj;
    }

    /**
     * Returns the stored version of object: the object itself if it already lives in the same
     * Realm file, an updated existing row when update is true and flap_id matches, or a new copy
     * otherwise. The cache records source-to-stored mappings as they are made.
     */
    public static Flap copyOrUpdate(Realm realm, Flap object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Same-file identity is judged by comparing paths, and such an object is returned with no
        // write at all.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        Flap realmObject = null;
        // canUpdate starts from the caller's flag and turns false when no row has the key, so a
        // missing row falls back to copy instead of failing.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Flap.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getFlap_id());
            if (rowIndex != TableOrView.NO_MATCH) {
                realmObject = new FlapRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The mapping is stored before any field is written, so the cache already holds
                // the target row once update runs.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            // update is passed on, but copy does not read it.
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a row keyed by the source's flap_id, records it in the cache and copies every field.
     * Null strings become "", so the stored row never keeps a null from the source object.
     */
    public static Flap copy(Realm realm, Flap newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // The primary key value goes in at creation time; the setFlap_id call below writes the
        // same value again.
        Flap realmObject = realm.createObject(Flap.class, newObject.getFlap_id());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setFlap_id(newObject.getFlap_id());
        realmObject.setBack_flaps(newObject.getBack_flaps());
        // For example, a source with timestamp null yields a row whose getTimestamp returns "".
        realmObject.setTimestamp(newObject.getTimestamp() != null ? newObject.getTimestamp() : "");
        realmObject.setMessage(newObject.getMessage() != null ? newObject.getMessage() : "");
        realmObject.setImage_url(newObject.getImage_url() != null ? newObject.getImage_url() : "");
        realmObject.setVotes(newObject.getVotes());
        realmObject.setCreator(newObject.getCreator() != null ? newObject.getCreator() : "");
        realmObject.setUser_vote(newObject.getUser_vote());
        realmObject.setVisible(newObject.isVisible());
        realmObject.setLink_meta(newObject.getLink_meta() != null ? newObject.getLink_meta() : "");
        realmObject.setIs_creator(newObject.isIs_creator());
        realmObject.setNest_name_short(newObject.getNest_name_short() != null ? newObject.getNest_name_short() : "");
        realmObject.setFlap_url(newObject.getFlap_url() != null ? newObject.getFlap_url() : "");
        realmObject.setPlace_id(newObject.getPlace_id() != null ? newObject.getPlace_id() : "");
        realmObject.setPopularity(newObject.getPopularity());
        return realmObject;
    }

    /**
     * Overwrites every field but flap_id on a row already found by its primary key, so the key and
     * the row's identity stay as they were. Strings follow the same null-to-"" rule as copy, and
     * cache is not read.
     */
    static Flap update(Realm realm, Flap realmObject, Flap newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setBack_flaps(newObject.getBack_flaps());
        realmObject.setTimestamp(newObject.getTimestamp() != null ? newObject.getTimestamp() : "");
        realmObject.setMessage(newObject.getMessage() != null ? newObject.getMessage() : "");
        realmObject.setImage_url(newObject.getImage_url() != null ? newObject.getImage_url() : "");
        realmObject.setVotes(newObject.getVotes());
        realmObject.setCreator(newObject.getCreator() != null ? newObject.getCreator() : "");
        realmObject.setUser_vote(newObject.getUser_vote());
        realmObject.setVisible(newObject.isVisible());
        realmObject.setLink_meta(newObject.getLink_meta() != null ? newObject.getLink_meta() : "");
        realmObject.setIs_creator(newObject.isIs_creator());
        realmObject.setNest_name_short(newObject.getNest_name_short() != null ? newObject.getNest_name_short() : "");
        realmObject.setFlap_url(newObject.getFlap_url() != null ? newObject.getFlap_url() : "");
        realmObject.setPlace_id(newObject.getPlace_id() != null ? newObject.getPlace_id() : "");
        realmObject.setPopularity(newObject.getPopularity());
        return realmObject;
    }

    /**
     * Lists every field in column order, each as {name:value}; strings print as they are, so an
     * empty string shows as nothing after the colon.
     */
    @Override
    public String toString() {
        // Checked first so that printing a proxy whose row is no longer valid gives a fixed text
        // instead of calling the accessors.
        if (!isValid()) {
            return "Invalid object";
        }
        return "Flap = [" +
                "{flap_id:" + getFlap_id() +
                "}," +
                "{back_flaps:" + getBack_flaps() +
                "}," +
                "{timestamp:" + getTimestamp() +
                "}," +
                "{message:" + getMessage() +
                "}," +
                "{image_url:" + getImage_url() +
                "}," +
                "{votes:" + getVotes() +
                "}," +
                "{creator:" + getCreator() +
                "}," +
                "{user_vote:" + getUser_vote() +
                "}," +
                "{visible:" + isVisible() +
                "}," +
                "{link_meta:" + getLink_meta() +
                "}," +
                "{is_creator:" + isIs_creator() +
                "}," +
                "{nest_name_short:" + getNest_name_short() +
                "}," +
                "{flap_url:" + getFlap_url() +
                "}," +
                "{place_id:" + getPlace_id() +
                "}," +
                "{popularity:" + getPopularity() +
                "}" +
                "]";
    }

    /**
     * Hashes the identity of the stored row, meaning file path, table name and row index, not the
     * field values, so it agrees with equals. Two proxies on the same row hash alike even if
     * another holds older field data.
     */
    @Override
    public int hashCode() {
        int result = 17;
        String realmName = realm.getPath();
        result = 31 * result + (realmName != null ? realmName.hashCode() : 0);
        String tableName = row.getTable().getName();
        result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
        long rowIndex = row.getIndex();
        // Folds the 64-bit index into 32 bits by XOR of its high and low halves. For example,
        // index 5 gives 5 ^ 0 = 5, and index 4294967299 (2^32 + 3) gives (2^32 + 3) ^ 1 = 2^32 +
        // 2, which the int cast turns into 2.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row of the same table in the same Realm
     * file; field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Exact class comparison, so a plain Flap is never equal to a proxy even with identical
        // values.
        if (getClass() != o.getClass()) return false;
        FlapRealmProxy aFlap = (FlapRealmProxy)o;

        // Paths are compared null-safely, so two null paths count as equal and a single null does
        // not.
        String path = realm.getPath();
        String otherPath = aFlap.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aFlap.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index decides last, after path and table name have matched.
        if (row.getIndex() != aFlap.row.getIndex()) return false;

        return true;
    }

}
