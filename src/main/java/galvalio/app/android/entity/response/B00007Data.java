package galvalio.app.android.entity.response;

public class B00007Data extends BasicData {

}
