/*
 * Constraint keywords for column definitions, rendered by replacing underscores with spaces, so
 * PRIMARY_KEY becomes "PRIMARY KEY"; null or empty hints count as nullable.
 */
package de.garvovel.msm2.db.type;

public enum ColumnHint {
	NOT_NULL,
	PRIMARY_KEY,
	AUTOINCREMENT,

	;

	public final String key;

	ColumnHint()
	{
		this.key = name().replace('_', ' ');
	}

	public static boolean isNullable(final ColumnHint[] hints)
	{
		if (hints != null) {
			for (final ColumnHint hint : hints) {
				if (hint == NOT_NULL) {
					return false;
				}
			}
		}

		return true;
	}
}
