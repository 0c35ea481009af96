/*
 * Carries an entity class and an optional WhereBuilder to DbUtils.findAll. where replaces any
 * earlier builder and returns the same Selector for chaining.
 */
package com.jallaren.db.sqlite;

/**
 * A query on one entity class, optionally narrowed by a WhereBuilder.
 */
public class Selector {

	private final Class<?> entityType;
	private WhereBuilder whereBuilder;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * Passing null removes the filter, so findAll returns all rows.
	 */
	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}
}
