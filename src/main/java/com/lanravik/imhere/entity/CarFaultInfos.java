/*
 * Describes one vehicle fault and turns its packed snapshot string into a list of name, value and
 * unit entries. getSnapshotInfos splits faultSnapshot on '|' into entries, splits each entry on
 * '=' into name and rest, and splits the rest on ':' into value and unit. The unit comes back
 * wrapped in parentheses.
 */
package com.lanravik.imhere.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CarFaultInfos implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * @Describe TODO 车辆故障信息
     */
    public int id;
    public int recordId;
    public String userId = "";
    public String faultCode = "";
    public String faultDesc = "";
    public String faultSource = "";
    public String faultSnapshot = "";
    public String faultName = "";

    /**
     * Returns null, not an empty list, when the snapshot is null, empty or the text "null".
     * Example: "Speed=60:km/h|Temp=90" gives two entries, (Speed, 60, "(km/h)") and (Temp, 90,
     * ""). An entry with no '=' keeps its whole text as the name and gets an empty value; text
     * after a second '=' or ':' is dropped, and a trailing '|' adds no entry.
     */
    public ArrayList<SnapshotInfo> getSnapshotInfos() {
        ArrayList<SnapshotInfo> list = null;
        String[] arrString1 = null;
        String[] arrString2 = null;
        String[] arrString3 = null;
        String sourceStd = "";
        if (faultSnapshot == null || "".equals(faultSnapshot)
                || "null".equals(faultSnapshot))
            return list;
        list = new ArrayList<SnapshotInfo>();
        // 格式：名称=值:单位|名称=值:单位...
        arrString1 = faultSnapshot.split("\\|");
        for (int i = 0; i < arrString1.length; i++) {
            arrString2 = arrString1[i].split("=", -1);
            sourceStd = arrString2.length > 1 ? arrString2[1] : "";
            arrString3 = sourceStd.split(":", -1);
            SnapshotInfo snapshotInfo = new CarFaultInfos.SnapshotInfo();
            snapshotInfo.name = arrString2[0];
            snapshotInfo.value =arrString3[0];
            // Units are wrapped in parentheses for display; an entry ending in ':' with nothing
            // after it still gets "()".
            snapshotInfo.unit = arrString3.length > 1 ? "(" + arrString3[1] + ")" : "";
            list.add(snapshotInfo);
            
        }
        return list;
    }

    // 故障快照信息
    public static class SnapshotInfo {
        /**
         * All three fields start null; getSnapshotInfos sets each of them.
         */
        public String name;
        public String value;
        public String unit;
    }
}
