// Stands in for the io.realm library: the column types the models use, with a new row's value.
package io.realm.internal;

public enum ColumnType {
    INTEGER(0L), BOOLEAN(false), STRING(""), DOUBLE(0.0);

    final Object defaultValue;

    ColumnType(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
