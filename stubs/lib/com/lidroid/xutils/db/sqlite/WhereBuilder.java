/*
 * Stand-in for the xUtils 2 class com.lidroid.xutils.db.sqlite.WhereBuilder (library not served by
 * Maven Central): "column op ?" terms joined with AND. Values stay SQL parameters (a date as its
 * epoch milliseconds, a boolean as 1/0, as DbUtils stores them); a null value with "=" or "!="
 * becomes IS NULL / IS NOT NULL.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class WhereBuilder {

    private static final Set<String> OPERATORS = new HashSet<String>(
            Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=", "LIKE"));

    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String column, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(column, op, value);
        return builder;
    }

    public WhereBuilder and(String column, String op, Object value) {
        append(column, op, value);
        return this;
    }

    /** A new builder holding the other's terms in brackets, so more terms can follow. */
    static WhereBuilder group(WhereBuilder other) {
        WhereBuilder builder = new WhereBuilder();
        if (other.clause.length() > 0) {
            builder.clause.append('(').append(other.clause).append(')');
            builder.args.addAll(other.args);
        }
        return builder;
    }

    private void append(String column, String op, Object value) {
        if (column == null || !column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("bad column name: " + column);
        }
        String operator = op == null ? "" : op.trim().toUpperCase(Locale.US);
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        clause.append('"').append(column).append('"');
        if (value == null) {
            if (operator.equals("=")) {
                clause.append(" IS NULL");
            } else if (operator.equals("!=") || operator.equals("<>")) {
                clause.append(" IS NOT NULL");
            } else {
                throw new IllegalArgumentException("null value with " + op);
            }
            return;
        }
        clause.append(' ').append(operator).append(" ?");
        args.add(toArg(value));
    }

    private static String toArg(Object value) {
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return String.valueOf(value);
    }

    /** The terms with ? placeholders; null when there are none. */
    public String getWhereClause() {
        return clause.length() > 0 ? clause.toString() : null;
    }

    public String[] getWhereArgs() {
        return args.toArray(new String[args.size()]);
    }
}
