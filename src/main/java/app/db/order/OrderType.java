package app.db.order;

/** What a queued database order does. */
public enum OrderType {
    ALYDBOrderTypeInsertData, ALYDBOrderTypeQueryData, ALYDBOrderTypeExeVoidCall, ALYDBOrderTypeExeSql,
    ALYDBOrderTypeResetSendState, ALYDBOrderTypeDeleteData
}
