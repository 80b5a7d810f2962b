package app.sdk.internal.event;

import android.text.TextUtils;

import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.codec.StringCodec;

import java.util.List;
import java.util.Map;

import app.analysis.core.AnalysisController;
import app.db.order.OrderItem;
import app.db.order.OrderType;
import app.strings.SettingsChecker;

public class LogRecordBuilder {

    public static EventRecord createRecord(String eventId, int len, EventLevel level, String params) {
        EventRecord rec = new EventRecord();
        int appId = DeviceUtils.getAppId(AnalysisController.getInstance().getContext());

        String dynamic = "";
        if (AnalysisController.getInstance().getUserIdInfo() != null) {
            dynamic = encodeMap(AnalysisController.getInstance().getUserIdInfo().params);
        }

        String sid = DeviceUtils.getSessionId();
        rec.session = sid;
        rec.key = eventId;
        rec.value = buildPayload(appId, len, System.currentTimeMillis(), eventId, params == null ? "" : params, dynamic, sid);
        rec.status = 1;
        rec.level = levelCode(level);
        rec.time = System.currentTimeMillis();
        return rec;
    }

    private static String sanitize(String s, int mode) {
        if (TextUtils.isEmpty(s)) return "";
        try {
            String r;
            if (mode == 1 || mode == 4) {
                r = s.replace(' ', '_').replace(',', '_').replace('\'', '_').replace('"', '_');
            } else {
                r = s.replace(' ', '_')
                        .replace('^', '_')
                        .replace('`', '_')
                        .replace('[', '_')
                        .replace(']', '_')
                        .replace(',', '_')
                        .replace(':', '_')
                        .replace(';', '_')
                        .replace('\'', '_')
                        .replace('"', '_');
            }
            return r;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String encodeValue(String value) {
        if (value.length() > 32768) {
            return null;
        }
        return StringCodec.encode(value);
    }

    private static int levelCode(EventLevel l) {
        if (l == EventLevel.ALYEventLevel_Low_Prority) return 1;
        if (l == EventLevel.ALYEventLevel_Mid_Prority) return 2;
        return 3;
    }

    public static String encodeMap(Map<String, String> map) {
        if (map == null) return null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            for (Map.Entry<String, String> e : map.entrySet()) {
                String k = e.getKey();
                String v = sanitize(e.getValue(), 2);
                sb.append(k).append(':').append(v).append('`');
            }
            if (!map.isEmpty()) sb.deleteCharAt(sb.length() - 1);
            sb.append(']');
            String s = sb.toString().trim();
            return encodeValue(s);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static OrderItem toOrderItem(EventRecord rec) {
        OrderItem item = new OrderItem();
        item.type = OrderType.ALYDBOrderTypeInsertData;
        if (rec.session == null) rec.session = "";
        if (rec.status != 1) rec.status = 1;
        if (rec.time == 0) rec.time = System.currentTimeMillis();
        item.sql = SettingsChecker.INSERT_PREFIX
                + SettingsChecker.TABLE_NAME
                + SettingsChecker.VALUES_PREFIX
                + escapeQuotes(rec.key) + "',"
                + rec.status + ","
                + "'" + escapeQuotes(rec.value) + "',"
                + "'" + escapeQuotes(rec.session) + "'," +
                rec.level + "," +
                rec.time +
                ")";

        item.table = SettingsChecker.TABLE_NAME;
        return item;
    }

    // Doubles single quotes so the text stays inside its SQL string literal.
    private static String escapeQuotes(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    public static String encodeList(List<Map<String, String>> list) {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (Map<String, String> m : list) {
            StringBuilder inner = new StringBuilder();
            for (Map.Entry<String, String> e : m.entrySet()) {
                String k = e.getKey();
                String v = sanitize(e.getValue(), 2);
                inner.append(k).append(':').append(v).append('`');
            }
            if (inner.length() > 0) inner.deleteCharAt(inner.length() - 1);
            sb.append(inner.toString()).append('^');
        }
        sb.append(']');
        String s = sb.toString().trim();
        return encodeValue(s);
    }

    private static String buildPayload(int appId, int len, long timestamp, String eventId, String params, String dynamic, String session) {
        StringBuilder sb = new StringBuilder();
        if (params == null) params = "";
        if (dynamic == null) dynamic = "";
        sb.append(String.valueOf(appId));
        sb.append("\u0001");
        sb.append(String.valueOf(len));
        sb.append("\u0001");
        sb.append(String.valueOf(timestamp));
        sb.append("\u0001");
        sb.append(eventId);
        sb.append("\u0001");
        sb.append(params);
        sb.append("\u0001");
        sb.append(dynamic);
        if (session != null) {
            sb.append("\u0001");
            sb.append(session);
        }
        sb.append(';');
        return sb.toString();
    }
}
