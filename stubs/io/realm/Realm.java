// Stands in for the io.realm library (0.8x API): an in-memory store per path, reached through the generated proxies.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance per thread and path, counted: getInstance hands back the thread's open instance and
 * close gives one reference back. Each open runs initTable and validateTable of every model the
 * store holds, and a model met later gets both on its first use.
 */
public class Realm {
    private static final Map<String, ImplicitTransaction> stores = new HashMap<String, ImplicitTransaction>();
    private static final Map<String, List<Realm>> open = new HashMap<String, List<Realm>>();
    private static final ThreadLocal<Map<String, Realm>> threadInstances = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<String, Realm>();
        }
    };

    private final ImplicitTransaction group;
    private final Handler handler;
    private final Set<String> ready = new HashSet<String>();
    private final List<RealmChangeListener> listeners = new ArrayList<RealmChangeListener>();
    int references;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(ImplicitTransaction group) {
        this.group = group;
        this.handler = Looper.myLooper() != null ? new Handler(Looper.myLooper()) : null;
        for (String table : new ArrayList<String>(group.getTableNames())) {
            prepare(table.substring("class_".length()));
        }
    }

    public static Realm getInstance(Context context) {
        String path = pathOf(context);
        Realm realm = threadInstances.get().get(path);
        if (realm == null) {
            ImplicitTransaction group;
            synchronized (stores) {
                group = stores.get(path);
                if (group == null) {
                    group = new ImplicitTransaction(path);
                    stores.put(path, group);
                }
            }
            realm = new Realm(group);
            synchronized (stores) {
                if (!open.containsKey(path)) {
                    open.put(path, new ArrayList<Realm>());
                }
                open.get(path).add(realm);
            }
            threadInstances.get().put(path, realm);
        }
        realm.references++;
        return realm;
    }

    /** Empties the store of the path; refused while any instance of it is open. */
    public static boolean deleteRealmFile(Context context) {
        String path = pathOf(context);
        synchronized (stores) {
            if (open.containsKey(path) && !open.get(path).isEmpty()) {
                return false;
            }
            stores.remove(path);
            return true;
        }
    }

    private static String pathOf(Context context) {
        return new File(context.getFilesDir(), "default.realm").getAbsolutePath();
    }

    public void close() {
        if (references > 0 && --references == 0) {
            threadInstances.get().remove(getPath());
            synchronized (stores) {
                open.get(getPath()).remove(this);
            }
            listeners.clear();
        }
    }

    public void beginTransaction() {
        checkIfValid();
        group.beginWrite();
    }

    public void commitTransaction() {
        group.endWrite(true);
        List<Realm> instances;
        synchronized (stores) {
            instances = new ArrayList<Realm>(open.get(getPath()));
        }
        for (final Realm realm : instances) {
            if (realm == this) {
                realm.notifyListeners();
            } else if (realm.handler != null) {
                realm.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        realm.notifyListeners();
                    }
                });
            }
        }
    }

    public void cancelTransaction() {
        group.endWrite(false);
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        return (E) callProxy(clazz.getSimpleName(), "createOrUpdateUsingJsonObject", this, json, true);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return copyOrUpdate(object, new HashMap<RealmObject, RealmObjectProxy>());
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        Map<RealmObject, RealmObjectProxy> cache = new HashMap<RealmObject, RealmObjectProxy>();
        List<E> copies = new ArrayList<E>();
        for (E object : objects) {
            copies.add(copyOrUpdate(object, cache));
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copyOrUpdate(E object, Map<RealmObject, RealmObjectProxy> cache) {
        Class<?> clazz = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
        return (E) callProxy(clazz.getSimpleName(), "copyOrUpdate", this, object, true, cache);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    public void addChangeListener(RealmChangeListener listener) {
        checkIfValid();
        listeners.add(listener);
    }

    private void notifyListeners() {
        if (references > 0) {
            for (RealmChangeListener listener : new ArrayList<RealmChangeListener>(listeners)) {
                listener.onChange();
            }
        }
    }

    /**
     * Only the closed state is checked here; Realm also throws IllegalStateException when an
     * instance is used from a thread other than the one that opened it, and this stub does not
     * check that.
     */
    void checkIfValid() {
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    public String getPath() {
        return group.getPath();
    }

    Table getTable(Class<? extends RealmObject> clazz) {
        prepare(clazz.getSimpleName());
        return group.getTable("class_" + clazz.getSimpleName());
    }

    <E extends RealmObject> E createObject(Class<E> clazz) {
        return get(clazz, getTable(clazz).addEmptyRow());
    }

    <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E object = createObject(clazz);
        long column = object.row.getTable().getPrimaryKey();
        if (primaryKeyValue instanceof Number) {
            object.row.setLong(column, ((Number) primaryKeyValue).longValue());
        } else {
            object.row.setString(column, (String) primaryKeyValue);
        }
        return object;
    }

    /** A new proxy on the given row. */
    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        try {
            E object = clazz.cast(proxyClass(clazz.getSimpleName()).getDeclaredConstructor().newInstance());
            object.realm = this;
            object.row = getTable(clazz).getUncheckedRow(rowIndex);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz + " has no usable proxy", e);
        }
    }

    private void prepare(String model) {
        if (!ready.contains(model)) {
            synchronized (group) {
                callProxy(model, "initTable", group);
                callProxy(model, "validateTable", group);
            }
            ready.add(model);
        }
    }

    private static Class<?> proxyClass(String model) throws ClassNotFoundException {
        return Class.forName("io.realm." + model + "RealmProxy");
    }

    /** Calls a static method of the model's generated proxy. */
    private static Object callProxy(String model, String name, Object... args) {
        try {
            for (Method method : proxyClass(model).getMethods()) {
                if (method.getName().equals(name)) {
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalArgumentException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(model + " is not a Realm model", e);
        }
    }
}
