package galvalio.app.android.entity.response;

public class B00008Data extends BasicData {

}
