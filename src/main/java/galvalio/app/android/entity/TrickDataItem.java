/*
 * Pairs a list of H00001Data.H00001DataListData rows with one chart Data object. Both start
 * non-null, so a fresh item gives an empty list and a blank Data. TrickDataBean.getCharts collects
 * chartData from each item.
 */
package galvalio.app.android.entity;

import galvalio.app.android.entity.response.H00001Data;
import galvalio.app.android.flow.today.Data;

import java.util.ArrayList;
import java.util.List;

public class TrickDataItem {
    private List<H00001Data.H00001DataListData> listData = new ArrayList<>();
    private Data chartData = new Data();

    public List<H00001Data.H00001DataListData> getListData() {
        return listData;
    }

    public void setListData(List<H00001Data.H00001DataListData> listData) {
        this.listData = listData;
    }

    public Data getChartData() {
        return chartData;
    }

    public void setChartData(Data chartData) {
        this.chartData = chartData;
    }
}
