/* Stand-in for xUtils' Selector (xUtils is not served by any registry): a query on one entity class
 * with one "column op value" condition, run by DbUtils.findFirst. */
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private String whereClause;
    private String[] whereArgs;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** op is an SQL comparison such as "=", "!=", "<", ">", "like". */
    public Selector where(String columnName, String op, Object value) {
        whereClause = "\"" + columnName + "\" " + op + " ?";
        whereArgs = new String[]{value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value)};
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }
}
