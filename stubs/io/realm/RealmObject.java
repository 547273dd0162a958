// Stands in for the io.realm library: base of the models; a managed object's proxy reads its row.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {
    protected transient Realm realm;
    protected transient Row row;

    public boolean isValid() {
        return row != null && realm.references > 0;
    }
}
