// Stands in for the io.realm library: an in-memory table of typed columns and rows.
package io.realm.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Table {
    private final ImplicitTransaction group;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<ColumnType> types = new ArrayList<ColumnType>();
    private final Set<Long> indexed = new HashSet<Long>();
    private List<Object[]> rows = new ArrayList<Object[]>();
    private long primaryKey = -1;
    private long version;

    Table(ImplicitTransaction group, String name) {
        this.group = group;
        this.name = name;
    }

    public long addColumn(ColumnType type, String name) {
        names.add(name);
        types.add(type);
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = Arrays.copyOf(rows.get(i), names.size());
            row[names.size() - 1] = type.defaultValue;
            rows.set(i, row);
        }
        return names.size() - 1;
    }

    public void addSearchIndex(long column) {
        indexed.add(column);
    }

    public boolean hasSearchIndex(long column) {
        return indexed.contains(column);
    }

    public void setPrimaryKey(String name) {
        primaryKey = getColumnIndex(name);
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public long getColumnIndex(String name) {
        return names.indexOf(name);
    }

    public long getColumnCount() {
        return names.size();
    }

    public String getColumnName(long column) {
        return names.get((int) column);
    }

    public ColumnType getColumnType(long column) {
        return types.get((int) column);
    }

    public long findFirstLong(long column, long value) {
        return findFirst(column, value);
    }

    public long findFirstString(long column, String value) {
        return findFirst(column, value);
    }

    private long findFirst(long column, Object value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.get(i)[(int) column])) {
                return i;
            }
        }
        return TableOrView.NO_MATCH;
    }

    public Row getUncheckedRow(long index) {
        return new Row(this, index);
    }

    public String getName() {
        return name;
    }

    public long size() {
        return rows.size();
    }

    /** Grows with every write, so results know when to look again. */
    public long getVersion() {
        return version;
    }

    /**
     * Primary keys are not kept unique here: Realm's table refuses a new row or value that repeats
     * an existing key, and this stub accepts it.
     */
    public long addEmptyRow() {
        group.checkWrite();
        Object[] row = new Object[names.size()];
        for (int i = 0; i < row.length; i++) {
            row[i] = types.get(i).defaultValue;
        }
        rows.add(row);
        version++;
        return rows.size() - 1;
    }

    public Object get(long column, long index) {
        return rows.get((int) index)[(int) column];
    }

    void set(long column, long index, Object value) {
        group.checkWrite();
        rows.get((int) index)[(int) column] = value;
        version++;
    }

    List<Object[]> copyRows() {
        List<Object[]> copy = new ArrayList<Object[]>();
        for (Object[] row : rows) {
            copy.add(row.clone());
        }
        return copy;
    }

    void restoreRows(List<Object[]> saved) {
        rows = saved != null ? saved : new ArrayList<Object[]>();
        version++;
    }
}
