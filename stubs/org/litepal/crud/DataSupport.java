// Replaces LitePal's DataSupport; written from the app's callers (DBUtils, the activities, SendWebSocketService).
// One table per model class: the simple class name lower-cased, with `id` INTEGER PRIMARY KEY AUTOINCREMENT and one
// column per int/long/String field (name lower-cased). A field holding another model is the
// column <model>_id; a List<model> field links its elements by writing this row's id into their <this model>_id.
// Tables and missing columns are created when a class is first used. Where strings go to SQLite as written,
// with the values bound as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each query and write goes through db, which makes the model's table and columns exist the first
 * time that class meets the current database and records it in knownTables; fields are then read
 * and written by reflection, and baseObjId ties an object to its row, so save updates instead of
 * inserting once it is set.
 */
public class DataSupport {
    /** Row id once saved or found; 0 for an object not in the database. */
    private transient long baseObjId;

    private static SQLiteDatabase knownDb;
    private static final Set<Class<?>> knownTables = new HashSet<>();

    public static ClusterQuery where(String... conditions) {
        ClusterQuery q = new ClusterQuery();
        q.conditions = conditions;
        return q;
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return db(modelClass).update(table(modelClass), values, clause(conditions), args(conditions));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db(modelClass).delete(table(modelClass), clause(conditions), args(conditions));
    }

    /** Inserts the object, or updates its row when it was saved or found before; then links the elements of its lists. */
    public boolean save() {
        Class<?> c = getClass();
        SQLiteDatabase db = db(c);
        String t = table(c);
        ContentValues values = values(false);
        for (Field f : fields(c)) {
            Object v = get(f, this);
            if (v instanceof DataSupport && ((DataSupport) v).baseObjId > 0) {
                values.put(table(f.getType()) + "_id", ((DataSupport) v).baseObjId);
            }
        }
        if (baseObjId > 0) {
            db.update(t, values, "id = ?", new String[]{String.valueOf(baseObjId)});
        } else {
            baseObjId = db.insert(t, null, values);
            for (Field f : columns(c)) {
                if (f.getName().equals("id")) {
                    set(f, this, f.getType() == int.class ? (Object) (int) baseObjId : (Object) baseObjId);
                }
            }
        }
        for (Field f : fields(c)) {
            if (elementModel(f) == null || get(f, this) == null) {
                continue;
            }
            for (Object o : (List<?>) get(f, this)) {
                DataSupport child = (DataSupport) o;
                if (child.baseObjId <= 0) {
                    child.save();
                }
                ContentValues fk = new ContentValues();
                fk.put(t + "_id", baseObjId);
                db.update(table(child.getClass()), fk, "id = ?", new String[]{String.valueOf(child.baseObjId)});
            }
        }
        return baseObjId > 0;
    }

    /** Updates the matching rows with this object's fields that hold a non-default value (not null or 0). */
    public int updateAll(String... conditions) {
        ContentValues values = values(true);
        if (values.size() == 0) {
            return 0;
        }
        return db(getClass()).update(table(getClass()), values, clause(conditions), args(conditions));
    }

    public static class ClusterQuery {
        private String[] conditions;
        private String orderBy;
        private String limit;

        public ClusterQuery order(String column) {
            orderBy = column;
            return this;
        }

        public ClusterQuery limit(int value) {
            limit = String.valueOf(value);
            return this;
        }

        /** Always an ArrayList, empty when nothing matches. Relations are not loaded. */
        public <T> List<T> find(Class<T> modelClass) {
            ArrayList<T> list = new ArrayList<>();
            Cursor cursor = db(modelClass).query(table(modelClass), null, clause(conditions), args(conditions),
                    null, null, orderBy, limit);
            try {
                while (cursor.moveToNext()) {
                    T o = modelClass.getDeclaredConstructor().newInstance();
                    for (Field f : columns(modelClass)) {
                        int i = cursor.getColumnIndex(f.getName().toLowerCase());
                        if (i >= 0 && !cursor.isNull(i)) {
                            set(f, o, read(cursor, i, f.getType()));
                        }
                    }
                    ((DataSupport) o).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                    list.add(o);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            } finally {
                cursor.close();
            }
            return list;
        }
    }

    /** The database, with the class's table (and the link columns of its lists) made to exist. */
    private static synchronized SQLiteDatabase db(Class<?> c) {
        SQLiteDatabase db = Connector.getDatabase();
        if (db != knownDb) {
            knownDb = db;
            knownTables.clear();
        }
        if (knownTables.add(c)) {
            String t = table(c);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Map<String, String> cols = new LinkedHashMap<>();
            for (Field f : fields(c)) {
                Class<?> type = f.getType();
                if (DataSupport.class.isAssignableFrom(type)) {
                    cols.put(table(type) + "_id", "INTEGER");
                } else if (isColumn(f) && !f.getName().equals("id")) {
                    cols.put(f.getName().toLowerCase(), type == String.class ? "TEXT" : "INTEGER");
                }
            }
            addColumns(db, t, cols);
            // Each List field becomes a <this model>_id column on the element's table, so an
            // element row links to one owner only; LitePal keeps many-to-many links, where two
            // models hold lists of each other, in a separate join table, which has no counterpart
            // here.
            for (Field f : fields(c)) {
                Class<?> e = elementModel(f);
                if (e != null) {
                    db(e);
                    addColumns(db, table(e), Collections.singletonMap(t + "_id", "INTEGER"));
                }
            }
        }
        return db;
    }

    private static void addColumns(SQLiteDatabase db, String table, Map<String, String> cols) {
        Set<String> have = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            have.add(cursor.getString(1).toLowerCase());
        }
        cursor.close();
        for (Map.Entry<String, String> e : cols.entrySet()) {
            if (!have.contains(e.getKey())) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + e.getKey() + " " + e.getValue());
            }
        }
    }

    private ContentValues values(boolean onlySet) {
        ContentValues values = new ContentValues();
        for (Field f : columns(getClass())) {
            String k = f.getName().toLowerCase();
            Object v = get(f, this);
            if (k.equals("id") || onlySet && (v == null || v instanceof Number && ((Number) v).doubleValue() == 0)) {
                continue;
            }
            if (v == null) {
                values.putNull(k);
            } else if (v instanceof Integer) {
                values.put(k, (Integer) v);
            } else if (v instanceof Long) {
                values.put(k, (Long) v);
            } else {
                values.put(k, (String) v);
            }
        }
        return values;
    }

    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (type == int.class) {
            return cursor.getInt(i);
        } else if (type == long.class) {
            return cursor.getLong(i);
        }
        return cursor.getString(i);
    }

    /** Instance fields of the model class and its superclasses below DataSupport. */
    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = c; k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static List<Field> columns(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (Field f : fields(c)) {
            if (isColumn(f)) {
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Only int, long and String fields are columns; boolean, float, double and Date fields are
     * neither created, saved nor read here, while LitePal maps them.
     */
    private static boolean isColumn(Field f) {
        return Arrays.<Class<?>>asList(int.class, long.class, String.class).contains(f.getType());
    }

    /** The model class of a List field's elements, or null. */
    private static Class<?> elementModel(Field f) {
        Type t = f.getGenericType();
        if (List.class.isAssignableFrom(f.getType()) && t instanceof ParameterizedType) {
            Type e = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (e instanceof Class && DataSupport.class.isAssignableFrom((Class<?>) e)) {
                return (Class<?>) e;
            }
        }
        return null;
    }

    private static String table(Class<?> c) {
        return c.getSimpleName().toLowerCase();
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
