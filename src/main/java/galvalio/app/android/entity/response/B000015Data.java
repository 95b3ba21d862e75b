package galvalio.app.android.entity.response;

/**
 * 綁定物件(智慧尾燈＆腳踏車)
 */
public class B000015Data extends BasicData {

}
