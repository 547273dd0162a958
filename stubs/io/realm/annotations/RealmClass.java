// Stands in for the io.realm library: marks a model class.
package io.realm.annotations;

public @interface RealmClass {
}
