// Stand-in for ActiveAndroid (not served by any registry): the FROM/WHERE/ORDER BY/LIMIT part of a
// SELECT; values are bound as SQL parameters and rows are loaded back into model instances.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArguments = new ArrayList<>();
    private String mOrderBy;
    private String mLimit;

    From(Class<? extends Model> type) {
        mType = type;
    }

    public From where(String clause) {
        return and(clause);
    }

    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause) {
        return and(clause, new Object[0]);
    }

    public From and(String clause, Object... args) {
        mWhere.append(mWhere.length() > 0 ? " AND (" : "(").append(clause).append(')');
        for (Object arg : args) {
            mArguments.add(arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        return limit(String.valueOf(limit));
    }

    public From limit(String limit) {
        mLimit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        ActiveAndroid.getColumns(mType);
        List<T> result = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase().query(ActiveAndroid.getTableName(mType), null,
                mWhere.length() > 0 ? mWhere.toString() : null, mArguments.toArray(new String[0]),
                null, null, mOrderBy, mLimit);
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                // Each row gets a new instance; the real library reuses an instance already in its
                // entity cache for the same Id.
                Model model = constructor.newInstance();
                model.loadFromCursor(cursor);
                result.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> result = execute();
        return result.isEmpty() ? null : result.get(0);
    }
}
