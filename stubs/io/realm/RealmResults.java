// Stands in for the io.realm library: the live rows of a query, looked up again after each change.
package io.realm;

import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Long> columns;
    private final List<Object> values;
    private final long sortColumn;
    private final boolean ascending;
    private List<Long> rows;
    private long version = -1;

    RealmResults(Realm realm, Class<E> clazz, Table table, List<Long> columns, List<Object> values,
                 long sortColumn, boolean ascending) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = table;
        this.columns = new ArrayList<Long>(columns);
        this.values = new ArrayList<Object>(values);
        this.sortColumn = sortColumn;
        this.ascending = ascending;
    }

    @Override
    public E get(int location) {
        // Reading does not check whether the Realm is closed; Realm's results throw
        // IllegalStateException when read after close.
        return realm.get(clazz, rows().get(location));
    }

    @Override
    public int size() {
        return rows().size();
    }

    private List<Long> rows() {
        if (version != table.getVersion()) {
            version = table.getVersion();
            rows = new ArrayList<Long>();
            for (long row = 0; row < table.size(); row++) {
                boolean match = true;
                for (int i = 0; i < columns.size() && match; i++) {
                    match = values.get(i).equals(table.get(columns.get(i), row));
                }
                if (match) {
                    rows.add(row);
                }
            }
            if (sortColumn >= 0) {
                Collections.sort(rows, new Comparator<Long>() {
                    @Override
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    public int compare(Long a, Long b) {
                        int order = ((Comparable) table.get(sortColumn, a)).compareTo(table.get(sortColumn, b));
                        return ascending ? order : -order;
                    }
                });
            }
        }
        return rows;
    }
}
