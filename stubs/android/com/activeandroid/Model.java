// Stand-in for ActiveAndroid (not served by any registry): a model saved as one row of its class's
// table. Its own state is transient and hidden from fastjson, so JSON holds only the app's fields.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.Field;

public abstract class Model {
    private transient Long mId;

    @JSONField(serialize = false, deserialize = false)
    public final Long getId() {
        return mId;
    }

    /** Inserts the row, or updates it when this instance was saved or loaded before. */
    public final Long save() {
        String table = ActiveAndroid.getTableName(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.getColumns(getClass())) {
                String name = field.getAnnotation(com.activeandroid.annotation.Column.class).name();
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    // A field holding another Model, a date or any other object is stored as its
                    // toString() text, whereas the real library stores a model reference as that
                    // row's Id.
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null || ActiveAndroid.getDatabase().update(table, values, "Id = ?", new String[]{mId.toString()}) == 0) {
            // insertOrThrow throws on a constraint failure; the real save uses insert, which
            // returns -1 instead.
            mId = ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
        }
        return mId;
    }

    public final void delete() {
        if (mId != null) {
            ActiveAndroid.getColumns(getClass());
            ActiveAndroid.getDatabase().delete(ActiveAndroid.getTableName(getClass()), "Id = ?", new String[]{mId.toString()});
            mId = null;
        }
    }

    /** Fills this instance from the current row of a cursor over its table. */
    public final void loadFromCursor(Cursor cursor) {
        try {
            for (Field field : ActiveAndroid.getColumns(getClass())) {
                int index = cursor.getColumnIndex(field.getAnnotation(com.activeandroid.annotation.Column.class).name());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(this, cursor.getShort(index));
                } else if (type == byte.class || type == Byte.class) {
                    field.set(this, (byte) cursor.getInt(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(this, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(this, cursor.getDouble(index));
                } else {
                    field.set(this, cursor.getString(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
    }
}
