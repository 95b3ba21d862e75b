package galvalio.app.android.entity.response;

/**
 * B000010 更新使用者姿勢(訓練結束後)
 */
public class B000010Data extends BasicData {

}
