/*
 * Maps single rows of the content database onto model objects without per-class code. getInstance
 * keeps one instance per application context. retrieveById reads the model's table and key-column
 * names from its static fields, queries EcContentDb's database for one row, and hands the cursor
 * to read. read builds the model through its no-argument constructor and fills each matching
 * field. Only int, long, double, boolean and String fields (and their boxed forms) are set; any
 * other field, and any absent or NULL column, keeps the value the constructor left.
 */
package com.galteren.android.core.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * Reads rows of the content database into plain model classes by reflection. A model class
 * names its table in a static TABLE field and its key column in ID_COLUMN; each instance field
 * takes the column of the same name in upper snake case (viewCountsTotal from VIEW_COUNTS_TOTAL).
 */
public class ReflectionDB {

    private static ReflectionDB instance;

    private final Context applicationContext;

    private ReflectionDB(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Nothing is closed on replacement because this class holds no database; it fetches one from
     * EcContentDb on each call.
     */
    public static synchronized ReflectionDB getInstance(Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new ReflectionDB(applicationContext);
        }
        return instance;
    }

    /** The row with this id as an instance of the model class, or null when there is none. */
    public <T> T retrieveById(Class<T> modelClass, long id) {
        // A model without these static fields fails here with IllegalArgumentException, before any
        // query runs.
        String table = staticString(modelClass, "TABLE");
        String idColumn = staticString(modelClass, "ID_COLUMN");
        // Fetched per call, so the lookup follows whichever EcContentDb instance is current.
        SQLiteDatabase db = EcContentDb.getInstance(applicationContext).getDaoSession().getDatabase();
        // The id goes in as a bind argument; the table and column names are joined in from the
        // model's constants; the limit "1" stops after one row.
        Cursor cursor = db.query(table, null, idColumn + " = ?", new String[]{String.valueOf(id)},
                null, null, null, "1");
        try {
            // The finally block closes the cursor even when read throws.
            return cursor.moveToFirst() ? read(modelClass, cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static <T> T read(Class<T> modelClass, Cursor cursor) {
        try {
            // The class must declare a no-argument constructor; setAccessible lets a private one
            // be used.
            java.lang.reflect.Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            // getDeclaredFields covers only the class's own fields, not inherited ones.
            for (Field field : modelClass.getDeclaredFields()) {
                // Static fields such as TABLE and ID_COLUMN are not columns and are skipped.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                int index = cursor.getColumnIndex(column(field.getName()));
                // An absent column or SQL NULL leaves the field at its default: 0, false or null.
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    // Any nonzero integer reads as true, so a stored 2 gives true.
                    field.set(model, cursor.getInt(index) != 0);
                } else if (type == String.class) {
                    field.set(model, cursor.getString(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            // A missing constructor or an access failure surfaces as IllegalArgumentException
            // naming the class.
            throw new IllegalArgumentException("Not a readable model: " + modelClass.getName(), e);
        }
    }

    static String column(String fieldName) {
        // The regex inserts an underscore only between a lowercase letter or digit and a capital:
        // page2Title gives PAGE2_TITLE and userID gives USER_ID, while URLPath gives URLPATH.
        // Locale.ROOT keeps the upper-casing independent of the device locale, such as Turkish
        // dotted and dotless i.
        return fieldName.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT);
    }

    /**
     * field.get(null) reads the static value; a non-String value throws ClassCastException, which
     * is not wrapped.
     */
    private static String staticString(Class<?> modelClass, String name) {
        try {
            Field field = modelClass.getDeclaredField(name);
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(modelClass.getName() + " names no " + name, e);
        }
    }
}
