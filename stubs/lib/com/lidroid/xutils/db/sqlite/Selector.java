/*
 * Stand-in for the xUtils 2 class com.lidroid.xutils.db.sqlite.Selector (library not served by
 * Maven Central): which entity table to read and the WhereBuilder terms the rows must match.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder whereBuilder;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        whereBuilder = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector where(WhereBuilder builder) {
        whereBuilder = WhereBuilder.group(builder);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        if (whereBuilder == null) {
            return where(column, op, value);
        }
        whereBuilder.and(column, op, value);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** null when every row matches. */
    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }
}
