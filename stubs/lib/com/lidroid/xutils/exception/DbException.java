/*
 * Stand-in for the xUtils 2 class com.lidroid.xutils.exception.DbException (library not served by
 * Maven Central): a failed database operation of DbUtils.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
