package galvalio.app.android.common;

/**
 * One row of ListAdapter: a text, a checked flag and an icon drawable id.
 */
public class ListData {

    private String text;
    private boolean checked;
    private int drawableRes;

    public ListData(String text, boolean checked, int drawableRes) {
        this.text = text;
        this.checked = checked;
        this.drawableRes = drawableRes;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getDrawableRes() {
        return drawableRes;
    }
}
