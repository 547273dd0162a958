// Stands in for the io.realm library: equality conditions on one model's table.
package io.realm;

import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Long> columns = new ArrayList<Long>();
    private final List<Object> values = new ArrayList<Object>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.getTable(clazz);
    }

    public RealmQuery<E> equalTo(String field, boolean value) {
        return condition(field, value);
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return condition(field, value);
    }

    public RealmQuery<E> equalTo(String field, int value) {
        return condition(field, (long) value);
    }

    private RealmQuery<E> condition(String field, Object value) {
        columns.add(table.getColumnIndex(field));
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, clazz, table, columns, values, -1, true);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public RealmResults<E> findAllSorted(String field) {
        return findAllSorted(field, true);
    }

    public RealmResults<E> findAllSorted(String field, boolean ascending) {
        // An unknown sort field gives -1, so the results come back unsorted instead of failing as
        // Realm's query does.
        return new RealmResults<E>(realm, clazz, table, columns, values, table.getColumnIndex(field), ascending);
    }
}
