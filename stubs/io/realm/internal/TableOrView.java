// Stands in for the io.realm library: the "no row found" answer of a table lookup.
package io.realm.internal;

public interface TableOrView {
    long NO_MATCH = -1;
}
