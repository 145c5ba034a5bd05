/* Stand-in for xUtils 2 (com.lidroid.xutils): DbUtils creates an entity's table from its @Table, @Id and @Column
 * annotations when it is missing and saves the entity as a row, in SQLite. */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;

public class DbUtils {
	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public void save(Object entity) throws DbException {
		String table = entity.getClass().getAnnotation(Table.class).name();
		StringBuilder columns = new StringBuilder();
		ContentValues values = new ContentValues();
		try {
			for (Field field : entity.getClass().getDeclaredFields()) {
				Id id = field.getAnnotation(Id.class);
				Column column = field.getAnnotation(Column.class);
				if (id != null) {
					columns.append(", \"").append(id.column()).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
				} else if (column != null) {
					columns.append(", \"").append(column.column()).append("\" ")
							.append(field.getType().isPrimitive() ? "INTEGER" : "TEXT");
					field.setAccessible(true);
					Object value = field.get(entity);
					// Every value is stored as its toString text, so a boolean goes in as "true"
					// or "false"; xUtils 2 converts each value by its type and stores a boolean as
					// 1 or 0.
					values.put(column.column(), value == null ? null : value.toString());
				}
			}
			database.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (" + columns.substring(2) + ")");
			database.insertOrThrow(table, null, values);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}
}
