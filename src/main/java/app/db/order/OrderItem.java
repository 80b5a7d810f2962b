/*
 * One unit of work for the executor queue; which fields are read depends on type.
 */
package app.db.order;

public class OrderItem {
    public String sql;
    public Object obj;
    public QueryCallback callback;
    public OrderType type;
    public String table;
}
