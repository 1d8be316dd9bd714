package de.garvovel.msm2.db.type;

import android.database.Cursor;

import androidx.annotation.Nullable;

import de.garvovel.msm2.db.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TableStructure {
	public final List<Column> columns;

	private TableStructure(final List<Column> columns)
	{
		this.columns = columns;
	}

	@Nullable
	public static TableStructure load(final Table table)
	{
		return DatabaseUtil.run(null, db -> load(db, table));
	}

	@Nullable
	public static TableStructure load(final SQLiteDatabase db, final Table table)
	{
		// Any exception, such as a missing result column, is swallowed and yields null; an unknown
		// table returns zero rows and so gives an empty structure, not null.
		try (final Cursor cursor = db.rawQuery("PRAGMA table_info(" + table.key + ");", null)) {
			final int nameIdx = cursor.getColumnIndexOrThrow("name");
			final int typeIdx = cursor.getColumnIndexOrThrow("type");
			final int notnullIdx = cursor.getColumnIndexOrThrow("notnull");

			final List<Column> columns = new ArrayList<>();

			while (cursor.moveToNext()) {
				final String name = cursor.getString(nameIdx);
				final String type = cursor.getString(typeIdx);
				final int notnull = cursor.getInt(notnullIdx);

				// A type string that is not exactly a DataType name, such as lowercase "integer"
				// or "VARCHAR(10)", ends up as a null type.
				final Column column = new Column(name, DataType.parse(type), notnull == 1);
				columns.add(column);
			}

			return new TableStructure(columns);
		}
		catch (Exception ignored) {
		}

		return null;
	}

	@Nullable
	public Column find(final String name)
	{
		if (name != null) {
			for (final Column column : columns) {
				if (name.equals(column.name)) {
					return column;
				}
			}
		}

		return null;
	}

	public static class Column {
		public final String name;
		public final DataType type;
		public final boolean notNull;

		public Column(final String name, final DataType type, final boolean notNull)
		{
			this.name = name;
			this.type = type;
			this.notNull = notNull;
		}
	}
}
