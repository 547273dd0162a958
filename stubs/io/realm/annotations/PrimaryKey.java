// Stands in for the io.realm library: marks a model's primary key field.
package io.realm.annotations;

public @interface PrimaryKey {
}
