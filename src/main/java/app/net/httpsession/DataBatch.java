/*
 * Splits a list of queued record maps into successive POST bodies, one slice per call to
 * buildNextData. Each call continues from rowIndex and appends record strings until a size or
 * count limit is hit, then records the slice's body, id list and item count for the sender to
 * read. retryCount and attempts track failed and total sends, and while retryCount is above zero
 * the sender resends getData instead of building a new slice. hasMore reports whether unread rows
 * remain.
 */
package app.net.httpsession;

import app.analytics.core.strings.SqlStrings;

import java.util.List;
import java.util.Map;

public class DataBatch {
    /**
     * Elements that are Maps with a String under SqlStrings.COL_VALUE go into a body; other
     * elements are skipped but still count as consumed.
     */
    public List records;
    /**
     * Index of the first record not yet placed in a body; only buildData advances it.
     */
    private int rowIndex;
    /**
     * Character length of the last built body.
     */
    private int dataLength;
    /**
     * List positions consumed by the last build, including skipped elements.
     */
    private int itemCount;
    // 记录请求数据的id列表
    private String idListText;
    // 记录请求的body string
    private String data;
    /**
     * Failed sends of the current slice; reset on success.
     */
    private int retryCount;
    // 数据是否是满量的
    private boolean full;
    /**
     * 49152 characters, applied to the first 100 records of a build; halved after an
     * OutOfMemoryError and never restored.
     */
    private int lengthLimit = 16 * 1024 * 3;
    /**
     * 16384 characters, applied from the 101st record of a build onward.
     */
    private int smallLengthLimit = 16 * 1024;
    public int requestId;
    /**
     * Number of slices built so far; read only for logging.
     */
    private int partIndex;
    // 本次构建中已追加的记录数
    private int recordCount;
    /**
     * Total sends over the batch's lifetime, never reset, unlike retryCount.
     */
    private int attempts;

    public DataBatch(List records) {
        this.records = records;
    }

    private void reset() {
        this.recordCount = 0;
        this.dataLength = 0;
        this.itemCount = 0;
        this.idListText = null;
        this.data = null;
    }

    /**
     * Scans from rowIndex, appends each usable record's string, and stops when the next record
     * would reach the active limit or an append throws OutOfMemoryError.
     */
    private String buildData() {
        if (hasMore()) {
            int curIndex = rowIndex;
            int length = dataLength;
            full = false;
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder idListBuilder = new StringBuilder();
            if (idListText != null) {
                idListBuilder.append(idListText);
                idListText = null;
            }
            if (data != null) {
                stringBuilder.append(data);
                data = null;
            }
            // The loop index only moves past a record once it has been taken or skipped, so a
            // record that ends the slice is read again by the next build.
            int index = curIndex;
            while (index < records.size()) {
                Object obj = records.get(index);
                if (obj instanceof Map) {
                    boolean appended = false;
                    Map<String, Object> map = (Map<String, Object>) obj;
                    String dataStr = getDataString(map);
                    if (dataStr != null) {
                        // The comparison uses the count before the increment, so records 1 to 100
                        // of this build use lengthLimit and later ones use smallLengthLimit.
                        if (recordCount++ < 100) {
                            // The first record is always taken, however long. With 30000-character
                            // records, the first gives length 30000; the second gives 60000 ≥
                            // 49152 with recordCount 2, so the slice holds one record.
                            if (dataStr.length() + length >= lengthLimit && recordCount >= 2) {
                                full = true;
                                break;
                            }
                            try {
                                stringBuilder.append(dataStr);
                                appended = true;
                            } catch (OutOfMemoryError error) {
                                error.printStackTrace();
                                System.gc();
                                lengthLimit /= 2;
                            }
                            if (!appended) {
                                recordCount--;
                                full = true;
                                break;
                            }
                            length += dataStr.length();
                            idListBuilder.append(getRecordId(map));
                            idListBuilder.append(",");
                        } else {
                            // length is the whole body so far, so once it reaches 16384 characters
                            // no record past the 100th is added.
                            if (dataStr.length() + length >= smallLengthLimit) {
                                full = true;
                                break;
                            }
                            try {
                                stringBuilder.append(dataStr);
                                appended = true;
                            } catch (OutOfMemoryError error) {
                                error.printStackTrace();
                                System.gc();
                                smallLengthLimit /= 2;
                            }
                            if (!appended) {
                                recordCount--;
                                full = true;
                                break;
                            }
                            length += dataStr.length();
                            idListBuilder.append(getRecordId(map));
                            idListBuilder.append(",");
                        }
                    }
                }
                index++;
            }
            partIndex++;
            // Counts every position scanned, so rowIndex skips non-Map and value-less records for
            // good.
            int itemCountNum = index - curIndex;
            rowIndex += itemCountNum;
            dataLength = length;
            itemCount = itemCountNum;
            // Ids are joined with a trailing comma, e.g. "5,6,".
            idListText = idListBuilder.toString();
            data = stringBuilder.toString();
        }
        return data;
    }

    private String getDataString(Map<String, Object> map) {
        if (map != null && map.containsKey(SqlStrings.COL_VALUE)) {
            Object obj = map.get(SqlStrings.COL_VALUE);
            if (obj != null && obj instanceof String) {
                return (String) obj;
            }
        }
        return null;
    }

    /**
     * A Long id is cut to int with intValue; a missing id or any other type yields -1, which still
     * goes into the id list.
     */
    private int getRecordId(Map<String, Object> map) {
        if (map != null && map.containsKey(SqlStrings.COL_ID)) {
            Object obj = map.get(SqlStrings.COL_ID);
            if (obj != null) {
                if (obj instanceof Integer) {
                    return (Integer) obj;
                } else if (obj instanceof Long) {
                    return ((Long) obj).intValue();
                }
            }
        }
        return -1;
    }

    public int getDataSize() {
        return this.dataLength;
    }

    public int getRowIndex() {
        return this.rowIndex;
    }

    public boolean isFull() {
        return this.full;
    }

    public void resetRetryCount() {
        this.retryCount = 0;
    }

    /**
     * Allows retries while below 3, so with retryCount rising once per failure a slice is sent at
     * most four times.
     */
    public boolean canRetry() {
        return this.retryCount < 3;
    }

    public void increaseRetryCount() {
        this.retryCount++;
    }

    public String getIdListText() {
        return this.idListText;
    }

    public String getData() {
        return this.data;
    }

    public int getPartIndex() {
        return this.partIndex;
    }

    /**
     * 记录该请求被尝试发送的总次数
     */
    public void incrementAttempts() {
        attempts++;
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * reset clears the previous slice, so buildData starts from an empty body and id list. An
     * OutOfMemoryError outside the per-append catches drops all records and returns null, and the
     * sender then removes the batch.
     */
    public String buildNextData() {
        reset();
        try {
            return buildData();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            reset();
            this.records.clear();
            System.gc();
            return null;
        }
    }


    /**
     * Joins the last slice's ids with the ids of every Map from rowIndex to the end, then clears
     * idListText.
     */
    public String buildRemainingIds() {
        StringBuilder idsBuilder = new StringBuilder();
        if (this.idListText != null) {
            idsBuilder.append(this.idListText);
            if (!this.idListText.endsWith(",")) {
                idsBuilder.append(",");
            }
            this.idListText = null;
        }
        for (int index = rowIndex; index < this.records.size(); index++) {
            Object obj = records.get(index);
            if (obj instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) obj;
                idsBuilder.append(getRecordId(map));
                if (index < this.records.size() - 1) {
                    idsBuilder.append(",");
                }
            }
        }
        return idsBuilder.toString();
    }

    public boolean hasMore() {
        return this.records != null && this.rowIndex < this.records.size();
    }

    /**
     * Stops retries once more than 128 sends have been counted for this batch.
     */
    public boolean isAttemptsExceeded() {
        return attempts > 128;
    }
}
