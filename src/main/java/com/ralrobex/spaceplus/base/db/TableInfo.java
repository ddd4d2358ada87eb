/*
 * Binds a row class to its schema by parsing the first create statement with two regexes. The
 * first bracketed identifier becomes the table name, each bracketed column with a SQLite type is
 * matched to a public field by reflection, and the first column whose constraints contain PRIMARY
 * KEY becomes the key. toValues, fromCursor and setKey then convert rows to and from ContentValues
 * and cursors through that column-to-field map. DatabaseHelper relies on all three for insert and
 * query.
 */
package com.ralrobex.spaceplus.base.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One table of a database: its row class and schema. The table name (when none is given), the
 * columns and the key column are read from the schema's create statement. A column maps to the
 * public row field of the same name in camel case without a leading underscore
 * (_id -> id, action_id -> actionId).
 */
public class TableInfo<T> {

	/**
	 * Matches any bracketed word, and only its first match is used. The table name must therefore
	 * be the first bracketed word in the statement.
	 */
	private static final Pattern NAME = Pattern.compile("\\[(\\w+)\\]");
	/**
	 * Group 1 is the column name, group 2 the type, and group 3 the constraint text up to the next
	 * comma or parenthesis. For "[_id] INTEGER PRIMARY KEY" these are "_id", "INTEGER" and "
	 * PRIMARY KEY". A table name followed by "(" has no type, so it never matches.
	 */
	private static final Pattern COLUMN = Pattern.compile(
			"\\[(\\w+)\\]\\s+(INTEGER|TEXT|REAL|BLOB)([^,)]*)", Pattern.CASE_INSENSITIVE);

	private final Class<T> rowClass;
	private final TableSchema<T> schema;
	private String name;
	/**
	 * Insertion-ordered so that columns keep schema order. Only columns with a matching field are
	 * stored.
	 */
	private final Map<String, Field> fields = new LinkedHashMap<String, Field>();
	/**
	 * Stays null when no column is declared PRIMARY KEY. In that case setKey does nothing and
	 * toValues never drops a zero.
	 */
	private String keyColumn;

	public TableInfo(Class<T> rowClass, TableSchema<T> schema, String name) {
		this.rowClass = rowClass;
		this.schema = schema;
		this.name = name;
		Collection<String> sqls = schema.getCreateSql();
		// Without a create statement the name stays as given and no columns are mapped. toValues
		// then yields empty values and fromCursor sets nothing.
		if (sqls == null || sqls.isEmpty()) {
			return;
		}
		// Only the first statement is parsed, and any later ones are ignored.
		String create = sqls.iterator().next();
		Matcher nameMatcher = NAME.matcher(create);
		// A name passed to the constructor wins over the parsed one.
		if (this.name == null && nameMatcher.find()) {
			this.name = nameMatcher.group(1);
		}
		Matcher column = COLUMN.matcher(create);
		while (column.find()) {
			String columnName = column.group(1);
			Field field = findField(columnName);
			if (field != null) {
				fields.put(columnName, field);
			}
			// Group 3 is the text after the type, so PRIMARY KEY is detected only when written
			// after the type, in any letter case. A column without a field can still become the
			// key, and setKey then finds no field.
			if (keyColumn == null && column.group(3).toUpperCase().contains("PRIMARY KEY")) {
				keyColumn = columnName;
			}
		}
	}

	public Class<T> getRowClass() {
		return rowClass;
	}

	public TableSchema<T> getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	/** The row's fields as column values; a key of 0 is left out so that SQLite assigns it. */
	public ContentValues toValues(T row) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, Field> entry : fields.entrySet()) {
			String column = entry.getKey();
			Object value = get(entry.getValue(), row);
			// A null field is written as SQL NULL rather than skipped.
			if (value == null) {
				values.putNull(column);
			} else if (value instanceof Boolean) {
				// Booleans are stored as 1 or 0, matching the non-zero test in fromCursor.
				values.put(column, (Boolean) value ? 1 : 0);
			} else if (value instanceof Float || value instanceof Double) {
				// Float and Double are tested before the general Number case so they keep their
				// fractions instead of being cut down by longValue.
				values.put(column, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				// A new row with key 0 leaves the key column out, so SQLite assigns it, while a
				// non-zero key is written as is. Zero values in other columns are still stored.
				if (column.equals(keyColumn) && ((Number) value).longValue() == 0) {
					continue;
				}
				values.put(column, ((Number) value).longValue());
			} else {
				// Any other type, String included, is stored as its toString text.
				values.put(column, value.toString());
			}
		}
		return values;
	}

	/** A new row filled from the cursor's current position. */
	public T fromCursor(Cursor cursor) {
		try {
			// Needs a no-argument constructor. setAccessible allows a private one, and any
			// reflection failure becomes an IllegalStateException.
			Constructor<T> constructor = rowClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			T row = constructor.newInstance();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Columns are matched by cursor column name. Columns with no field are skipped,
				// and SQL NULL leaves the field at its default of 0, false or null.
				Field field = fields.get(cursor.getColumnName(i));
				if (field == null || cursor.isNull(i)) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == int.class) {
					field.setInt(row, cursor.getInt(i));
				} else if (type == long.class) {
					field.setLong(row, cursor.getLong(i));
				} else if (type == boolean.class) {
					field.setBoolean(row, cursor.getInt(i) != 0);
				} else if (type == double.class) {
					field.setDouble(row, cursor.getDouble(i));
				} else if (type == float.class) {
					field.setFloat(row, cursor.getFloat(i));
				} else {
					// Every remaining field type gets the column's string, so such fields must be
					// String or the set fails into the exception below.
					field.set(row, cursor.getString(i));
				}
			}
			return row;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read a " + rowClass.getName() + " row", e);
		}
	}

	/** Writes the key SQLite assigned on insert back into the row. */
	public void setKey(T row, long id) {
		// When there is no key column or no field for it, the row is left unchanged.
		Field field = keyColumn == null ? null : fields.get(keyColumn);
		try {
			if (field != null && field.getType() == int.class) {
				// The cast keeps the low 32 bits, so for example 4294967297 becomes 1.
				field.setInt(row, (int) id);
			} else if (field != null && field.getType() == long.class) {
				field.setLong(row, id);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private Field findField(String column) {
		StringBuilder name = new StringBuilder();
		boolean upper = false;
		// Strips leading underscores, and each underscore makes the next character upper case:
		// "_id" becomes "id" and "locate_node_id_name" becomes "locateNodeIdName". A double
		// underscore collapses into one capital.
		for (char c : column.replaceFirst("^_+", "").toCharArray()) {
			if (c == '_') {
				upper = true;
			} else {
				name.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		try {
			// getField sees public fields only, inherited ones included. Static fields are
			// rejected so that constants are never mapped as columns.
			Field field = rowClass.getField(name.toString());
			return Modifier.isStatic(field.getModifiers()) ? null : field;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static Object get(Field field, Object row) {
		try {
			return field.get(row);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
