package galvalio.app.android.entity.response;

import galvalio.app.android.entity.TrackBean;

import java.io.Serializable;
import java.util.List;

/**
 * The caller's rides in a date range.
 */
public class H00001Data extends BasicData {

    private List<H00001DataListData> list;

    public List<H00001DataListData> getList() {
        return list;
    }

    public void setList(List<H00001DataListData> list) {
        this.list = list;
    }

    /**
     * One ride. Sorts by startTime ascending. dayStart and dayEnd are set on the client only,
     * to mark the first and last ride of a day in a list.
     */
    public static class H00001DataListData implements Serializable, Comparable<H00001DataListData> {

        /** yyyy-MM-dd HH:mm:ss */
        private String startTime;
        /** ms */
        private long elapsedTime;
        /** km */
        private double mileage;
        private double kcal;
        private List<TrackBean> track;
        private boolean dayStart;
        private boolean dayEnd;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public long getElapsedTime() {
            return elapsedTime;
        }

        public void setElapsedTime(long elapsedTime) {
            this.elapsedTime = elapsedTime;
        }

        public double getMileage() {
            return mileage;
        }

        public void setMileage(double mileage) {
            this.mileage = mileage;
        }

        public double getKcal() {
            return kcal;
        }

        public void setKcal(double kcal) {
            this.kcal = kcal;
        }

        public List<TrackBean> getTrack() {
            return track;
        }

        public void setTrack(List<TrackBean> track) {
            this.track = track;
        }

        public boolean isDayStart() {
            return dayStart;
        }

        public void setDayStart(boolean dayStart) {
            this.dayStart = dayStart;
        }

        public boolean isDayEnd() {
            return dayEnd;
        }

        public void setDayEnd(boolean dayEnd) {
            this.dayEnd = dayEnd;
        }

        /**
         * The time format sorts as text; a missing startTime sorts first.
         */
        @Override
        public int compareTo(H00001DataListData other) {
            String a = startTime == null ? "" : startTime;
            String b = other.startTime == null ? "" : other.startTime;
            return a.compareTo(b);
        }
    }
}
