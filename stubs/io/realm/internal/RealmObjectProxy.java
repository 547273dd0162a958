// Stands in for the io.realm library: marks the generated proxy classes.
package io.realm.internal;

public interface RealmObjectProxy {
}
