// Stands in for the io.realm library: one row of a table, read and written by column index.
package io.realm.internal;

public class Row {
    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public long getLong(long column) {
        return (Long) table.get(column, index);
    }

    public void setLong(long column, long value) {
        table.set(column, index, value);
    }

    public String getString(long column) {
        return (String) table.get(column, index);
    }

    public void setString(long column, String value) {
        table.set(column, index, value);
    }

    public boolean getBoolean(long column) {
        return (Boolean) table.get(column, index);
    }

    public void setBoolean(long column, boolean value) {
        table.set(column, index, value);
    }

    public double getDouble(long column) {
        return (Double) table.get(column, index);
    }

    public void setDouble(long column, double value) {
        table.set(column, index, value);
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }
}
