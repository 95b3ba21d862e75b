/*
 * Plain value holder for one chart entry: a count that HealthFragment converts with UnitsUtils and
 * shows in its distance field, a label text and title, a selected flag, elapsed time, kcal and a
 * percent. Each field is read and written through a getter and setter with no checks.
 */
package galvalio.app.android.flow.today;

public class Data {

    /**
     * The float count widens into the double field, and only three fields are set here, so title,
     * elapsed time, kcal and percent stay null or zero until their setters run.
     */
    public Data(float count, String mtext, boolean ischeck) {
        this.count = count;
        this.mtext = mtext;
        this.ischeck = ischeck;
    }

    public Data() {

    }

    /**
     * HealthFragment.updateUi converts this value to the current unit, and a zero count forces the
     * average speed to 0.
     */
    private double count;

    /**
     * 是否选中
     */
    private boolean ischeck;

    /**
     * text 数据解释
     */
    private String mtext;

    /**
     * 计算百分比
     */

    private double percent;

    private String mtitle;

    private long elapsedTime;
    /**
     * 热量
     */
    private double kcal;

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public double getKcal() {
        return kcal;
    }

    public void setKcal(double kcal) {
        this.kcal = kcal;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public String getMtext() {
        return mtext;
    }

    public void setMtext(String mtext) {
        this.mtext = mtext;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public String getMtitle() {
        return mtitle;
    }

    public void setMtitle(String mtitle) {
        this.mtitle = mtitle;
    }
}
