/*
 * Builds queue orders for the executor. An order is either a read query with its table and
 * callback, a callback run against the open database carrying an arbitrary object, or bare SQL of
 * a given type with no callback.
 */
package app.db.order;

public class OrderFactory {
    public static OrderItem newQuery(String sql, String table, QueryCallback callback) {
        OrderItem cmd = new OrderItem();
        cmd.table = table;
        cmd.sql = sql;
        cmd.type = OrderType.ALYDBOrderTypeQueryData;
        cmd.callback = callback;
        return cmd;
    }

    public static OrderItem newVoidCall(QueryCallback callback, Object handle) {
        OrderItem cmd = new OrderItem();
        cmd.type = OrderType.ALYDBOrderTypeExeVoidCall;
        cmd.callback = callback;
        cmd.obj = handle;
        return cmd;
    }

    /**
     * With no callback set, the batch writer reports no result for this order.
     */
    public static OrderItem newCommand(String sql, OrderType type) {
        OrderItem cmd = new OrderItem();
        cmd.sql = sql;
        cmd.type = type;
        return cmd;
    }
}
