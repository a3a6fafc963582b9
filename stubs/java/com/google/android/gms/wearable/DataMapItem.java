// Stand-in for Google Play services' DataMapItem: the DataMap carried by a DataItem.
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) { this.dataMap = dataMap; }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(((WearableLink.Item) dataItem).dataMap);
    }

    public DataMap getDataMap() { return dataMap; }
}
