package galvalio.app.android.entity.response;

import java.io.Serializable;

/**
 * 回應資料補集
 */
public class BasicData implements Serializable {
}
