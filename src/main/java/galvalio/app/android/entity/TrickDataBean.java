/*
 * Groups the initial trick items with the index of the one shown first. The item list starts
 * empty, and nothing checks defPos against its size.
 */
package galvalio.app.android.entity;

import galvalio.app.android.flow.today.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 花招初始資料
 */
public class TrickDataBean {

    private List<TrickDataItem> trickDataItem = new ArrayList<>();

    /** 預設顯示的花招 */
    private int defPos;

    public List<TrickDataItem> getTrickDataItem() {
        return trickDataItem;
    }

    public void setTrickDataItem(List<TrickDataItem> trickDataItem) {
        this.trickDataItem = trickDataItem;
    }

    public int getDefPos() {
        return defPos;
    }

    public void setDefPos(int defPos) {
        this.defPos = defPos;
    }

    /**
     * Builds a new list holding each item's chartData in list order. Replacing the item list with
     * null makes this throw.
     */
    public List<Data> getCharts() {
        List<Data> list = new ArrayList<>();

        for (TrickDataItem item : trickDataItem) {
            list.add(item.getChartData());
        }

        return list;
    }
}
