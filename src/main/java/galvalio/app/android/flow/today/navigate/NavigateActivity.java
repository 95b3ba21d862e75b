package galvalio.app.android.flow.today.navigate;

/**
 * Holds the texts of the two place search fields between SearchPlaceActivity visits. It has no
 * screen of its own.
 */
public class NavigateActivity {

    public static String from_str = "";
    public static String where_to_str = "";
}
