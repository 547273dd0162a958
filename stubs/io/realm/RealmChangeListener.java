// Stands in for the io.realm library: told after each commit on the listened Realm's path.
package io.realm;

public interface RealmChangeListener {
    void onChange();
}
