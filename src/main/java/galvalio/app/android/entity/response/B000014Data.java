/*
 * Holds a list of TailLightBean records. Unlike its siblings it does not extend BasicData, and the
 * list is null until set.
 */
package galvalio.app.android.entity.response;

import galvalio.app.android.entity.TailLightBean;

import java.util.List;

/**
 * 取得智慧尾燈電池狀態
 */
public class B000014Data{

    private List<TailLightBean> list;

    public List<TailLightBean> getList() {
        return list;
    }

    public void setList(List<TailLightBean> list) {
        this.list = list;
    }
}
