// Stands in for the io.realm library: its unchecked storage error.
package io.realm.internal;

public class IOException extends RuntimeException {
}
