/*
 * Common contract for value sources: each lists its field references, says whether it currently
 * counts, and gives a string and a switch value.
 */
package de.garvovel.detail.context.ref;

import java.util.List;

public interface CReference
{
	enum Flags
	{
		VISIBLE_ONLY, HIDDEN_ONLY;

		public static final String TAG = "flags";

		/**
		 * Matching is exact and case-sensitive; anything else gives null.
		 */
		public static Flags parse(String s)
		{
			if (s != null)
			{
				if (s.equals("visible"))
				{
					return VISIBLE_ONLY;
				}
				if (s.equals("hidden"))
				{
					return HIDDEN_ONLY;
				}
			}
			return null;
		}
	}

	void getFieldReferences(List<CFieldReference> list);

	boolean isIncluded();

	String getStringValue();

	boolean getSwitchValue();
}
