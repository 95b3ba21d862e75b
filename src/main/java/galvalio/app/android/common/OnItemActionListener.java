/*
 * Callbacks a list's owner implements to react to pinning, editing, deleting or clicking rows.
 */
package galvalio.app.android.common;

/**
 * 定义监听器，描述对listitem处理后的响应事件
 */
public interface OnItemActionListener {

    void OnItemTop(int pos);

    void OnItemEdit(int pos);

    void OnItemDelete(int pos);

    void OnItemClick(int i);

}
