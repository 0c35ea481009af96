/*
 * Accumulates SQL condition text and its argument strings side by side; DbUtils reads both through
 * getWhereClause and getWhereArgs. The arguments must stay in the same order as the ? marks.
 */
package com.jallaren.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a where clause of "column op ?" terms; the values go separately as arguments.
 */
public class WhereBuilder {

	private final StringBuilder clause = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b() {
		return new WhereBuilder();
	}

	/**
	 * Adds a term joined to the previous ones with AND. A null value compared with "=" or
	 * "!="/"<>" becomes IS NULL / IS NOT NULL. Booleans are stored as 1 and 0.
	 */
	public WhereBuilder and(String column, String op, Object value) {
		// Example: and("name", "=", "a") followed by and("done", "=", true) gives "name" = ? AND
		// "done" = ? with the args a and 1.
		if (clause.length() > 0) {
			clause.append(" AND ");
		}
		clause.append('"').append(column).append('"');
		if (value == null) {
			if ("=".equals(op)) {
				clause.append(" IS NULL");
			} else if ("!=".equals(op) || "<>".equals(op)) {
				clause.append(" IS NOT NULL");
			} else {
				// Other operators with a null value are written literally and add no argument, so
				// the ? marks and the args stay in step.
				clause.append(' ').append(op).append(" NULL");
			}
		} else {
			clause.append(' ').append(op).append(" ?");
			if (value instanceof Boolean) {
				args.add(((Boolean) value).booleanValue() ? "1" : "0");
			} else {
				args.add(value.toString());
			}
		}
		return this;
	}

	/** The clause without the WHERE keyword, or null when no term was added. */
	public String getWhereClause() {
		return clause.length() == 0 ? null : clause.toString();
	}

	public String[] getWhereArgs() {
		// Each call returns a new array. It is empty, not null, when nothing was added or only
		// null values were compared.
		return args.toArray(new String[args.size()]);
	}
}
