// Stands in for the io.realm library: the tables of one Realm path, with its write lock.
package io.realm.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class ImplicitTransaction {
    private final String path;
    private final Map<String, Table> tables = new ConcurrentHashMap<String, Table>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private Map<String, List<Object[]>> saved;

    public ImplicitTransaction(String path) {
        this.path = path;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /** Creates the table when it is absent. */
    public synchronized Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(this, name);
            tables.put(name, table);
        }
        return table;
    }

    public String getPath() {
        return path;
    }

    public Set<String> getTableNames() {
        return tables.keySet();
    }

    /** One writer at a time per path; the rows are kept so that a cancel can put them back. */
    public void beginWrite() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Nested transactions are not allowed.");
        }
        writeLock.lock();
        saved = new HashMap<String, List<Object[]>>();
        for (Table table : tables.values()) {
            saved.put(table.getName(), table.copyRows());
        }
    }

    public void endWrite(boolean commit) {
        checkWrite();
        if (!commit) {
            for (Table table : tables.values()) {
                table.restoreRows(saved.get(table.getName()));
            }
        }
        saved = null;
        writeLock.unlock();
    }

    void checkWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
