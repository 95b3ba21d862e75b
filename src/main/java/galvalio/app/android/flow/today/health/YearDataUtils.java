/*
 * Builds the chart series for a health screen from a list of activity records. It makes one bucket
 * per day, per Sunday-started week, per month and per year across a date range, and each bucket
 * holds summed mileage, elapsed time and kcal plus the records that fell in it. The constructor
 * sorts the records, fixes the range (falling back to the current calendar year), loads month
 * labels, and then fills all four series at once; the getters just hand back those prebuilt
 * series. Every bucket is filled by geAreaData, which filters the shared record list by an
 * inclusive yyyy-MM-dd range compared as yyyyMMdd integers via date2int; initChartData then scales
 * each bucket against its series maximum. A bucket covering today is marked checked, and its
 * series' default position is set to one more than that bucket's index.
 */
package galvalio.app.android.flow.today.health;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import galvalio.app.android.R;
import galvalio.app.android.entity.TrickDataBean;
import galvalio.app.android.entity.TrickDataItem;
import galvalio.app.android.entity.response.H00001Data;
import galvalio.app.android.utils.PreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class YearDataUtils {
	/**
	 * Sorted and then reversed by the constructor; geAreaData reads it for every bucket and
	 * rewrites the day-start and day-end flags of its entries on each call.
	 */
	private List<H00001Data.H00001DataListData> mAllData;
	/**
	 * Inclusive bounds shared by all four series, parsed at midnight from yyyy-MM-dd, or carrying
	 * the current time of day in the fallback range.
	 */
	private Date mStartDate;
	private Date mEndDate;
	private Context mContext;
	private TrickDataBean mTrickDataBeanForDay;
	private TrickDataBean mTrickDataBeanForWeek;
	private TrickDataBean mTrickDataBeanForMonth;
	private TrickDataBean mTrickDataBeanForYear;
	/**
	 * Twelve axis labels indexed by zero-based Calendar.MONTH, used only for the month buckets'
	 * axis text.
	 */
	private ArrayList<String> mMonthDataList;

    /**
     * Keeps the passed list itself, so the sort and reverse below reorder the caller's list, and
     * later flag updates land on the caller's elements.
     */
    public YearDataUtils(Context context, List<H00001Data.H00001DataListData> allData, String startDate, String endDate){
    	// A null list becomes an empty one, so every bucket is still built, just with zero totals.
    	if(allData == null) {
            allData = new ArrayList<H00001Data.H00001DataListData>();
        }
        // Ordering comes from the entries' own class; reversing afterwards leaves them in
        // descending order, which is the order geAreaData compares neighbours in and lists records
        // per bucket.
        Collections.sort(allData);
        Collections.reverse(allData);
        this.mAllData = allData;
        this.mContext = context;
        // initBase reads resources through mContext, so the context must be stored before this
        // call.
        initBase();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Any parse failure, including a null or malformed string, sends both bounds to the
		// fallback range, even if only one string was bad.
		try {
			this.mStartDate = sdf.parse(startDate);
			this.mEndDate = sdf.parse(endDate);
		}catch (Exception e){
			// The fallback runs from the first to the last day of the current year and keeps the
			// current time of day on both ends; because both ends share it, the day loops still
			// include the last day.
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			c.set(Calendar.MONTH, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);
			mStartDate = c.getTime();
			c.set(Calendar.MONTH, 11);
			c.set(Calendar.DAY_OF_MONTH, 31);
			mEndDate = c.getTime();
		}

		// Needs the range, the records and the month labels all set, so it runs last.
		initData();
    }

	/**
	 * Labels are added in calendar order so that index 0 is January, matching Calendar.MONTH.
	 */
	private void initBase(){
		mMonthDataList = new ArrayList<>();
		mMonthDataList.add(mContext.getResources().getString(R.string.January));
		mMonthDataList.add(mContext.getResources().getString(R.string.February));
		mMonthDataList.add(mContext.getResources().getString(R.string.March));
		mMonthDataList.add(mContext.getResources().getString(R.string.April));
		mMonthDataList.add(mContext.getResources().getString(R.string.May));
		mMonthDataList.add(mContext.getResources().getString(R.string.June));
		mMonthDataList.add(mContext.getResources().getString(R.string.July));
		mMonthDataList.add(mContext.getResources().getString(R.string.August));
		mMonthDataList.add(mContext.getResources().getString(R.string.September));
		mMonthDataList.add(mContext.getResources().getString(R.string.October));
		mMonthDataList.add(mContext.getResources().getString(R.string.November));
		mMonthDataList.add(mContext.getResources().getString(R.string.December));

		// For English, names longer than three characters become three letters and a dot, e.g.
		// January becomes Jan., while a three-letter name such as May stays as is.
		if(PreferencesUtil.getLanguage(mContext).equals("en")){
			//英文的话则修改成缩写
			for(int i = 0; i < mMonthDataList.size(); i++){
				if(mMonthDataList.get(i).length() > 3){
					mMonthDataList.set(i, mMonthDataList.get(i).substring(0, 3) + ".");
				}
			}
		}
	}

    private void initData(){
		/**
		 * 初始化天的数据
		 */
		initDayData();
		// Each series reads only the range and the records, and the flags geAreaData rewrites come
		// out the same on every call, so the order of these builds does not change the results.
		initMonthData();
		initWeekData();
		initYearData();
	}

	/**
	 * One bucket per calendar day from mStartDate through mEndDate inclusive, so a range of N days
	 * gives N buckets.
	 */
	private void initDayData(){
		Log.d("TAG", "初始化Day__Data");
		mTrickDataBeanForDay = new TrickDataBean();
		Calendar startC = Calendar.getInstance();
		startC.setTime(mStartDate);

		Calendar endC = Calendar.getInstance();
		endC.setTime(mEndDate);

		Calendar nowC = Calendar.getInstance();
		nowC.setTime(new Date());

		int finalPos = 0;

		// Compares millisecond instants; both calendars share the same time of day, so the last
		// day still passes the <= test.
		while (startC.getTime().getTime() <= endC.getTime().getTime()){
			int month = startC.get(Calendar.MONTH) + 1;
			String monthStr;
			if(month < 10){
				monthStr = "0" + month;
			}else{
				monthStr = month + "";
			}
			int day = startC.get(Calendar.DAY_OF_MONTH);
			String dayStr;
			if(day < 10){
				dayStr = "0" + day;
			}else{
				dayStr = day + "";
			}
			// Zero padding gives yyyy-MM-dd, e.g. month 3 day 5 ends in -03-05, so date2int can
			// compare it as yyyyMMdd.
			String date = startC.get(Calendar.YEAR) + "-" + monthStr + "-" + dayStr;

			// Passing the same string as both bounds makes the bucket hold exactly that day's
			// records.
			TrickDataItem areaData = geAreaData(date, date);

			areaData.getChartData().setMtext(monthStr + "/" + dayStr);
			areaData.getChartData().setMtitle(HealthDayDetail.getTextDate(mContext, date));

			// Day-of-year and year together identify today; day-of-year alone would also match the
			// same day in other years of the range.
			if(startC.get(Calendar.DAY_OF_YEAR) == nowC.get(Calendar.DAY_OF_YEAR)
					&& startC.get(Calendar.YEAR) == nowC.get(Calendar.YEAR)){
				areaData.getChartData().setIscheck(true);
			}

			// The size before adding equals the index this item gets; if today is outside the
			// range, finalPos stays 0.
			if(areaData.getChartData().isIscheck()){
				finalPos = mTrickDataBeanForDay.getTrickDataItem().size();
			}

			mTrickDataBeanForDay.getTrickDataItem().add(areaData);

			startC.add(Calendar.DAY_OF_MONTH, 1);
		}

		// One more than the checked bucket's index, e.g. a checked bucket at index 2 gives 3; with
		// no checked bucket it is 1.
		mTrickDataBeanForDay.setDefPos(1 + finalPos); //默认显示的日

		// Scaling runs only after every bucket exists, because each percent depends on the series
		// maximum.
		initChartData(mTrickDataBeanForDay);
	}

	/**
	 * One bucket per seven-day span starting on a Sunday, repeating while a span's start is not
	 * past mEndDate, so the last span can end after mEndDate.
	 */
	private void initWeekData(){
		Log.d("TAG", "初始化Week__Data");
		mTrickDataBeanForWeek = new TrickDataBean();

		Calendar nowCalendar = Calendar.getInstance();
		int year = nowCalendar.get(Calendar.YEAR);
		int month = nowCalendar.get(Calendar.MONTH) + 1;
		int day = nowCalendar.get(Calendar.DAY_OF_MONTH);
		String monthStr;
		if (month < 10) {
			monthStr = "0" + month;
		} else {
			monthStr = month + "";
		}
		String dayStr;
		if (day < 10) {
			dayStr = "0" + day;
		} else {
			dayStr = day + "";
		}

		// Today's date as yyyy-MM-dd, compared later with each span's bounds through date2int.
		String nowDate = year + "-" + monthStr + "-" + dayStr;

		Calendar startC = Calendar.getInstance();
		startC.setTime(mStartDate);
		int firstDayOfweek = startC.get(Calendar.DAY_OF_WEEK);

		// Monday to Saturday become 1 to 6 and Sunday becomes 7 (via 8) for the switch. Monday to
		// Wednesday step back 1 to 3 days, Thursday to Saturday step forward 3 to 1 days, and
		// Sunday stays, so the first span always starts on a Sunday; e.g. a Thursday start moves 3
		// days ahead, leaving out that Thursday to Saturday.
		int weekNo = firstDayOfweek;
		if(firstDayOfweek == Calendar.SUNDAY){
			weekNo = 8;
		}

		// 将起始日移到所在周的星期日
		switch (weekNo - 1){
			case 1:
				startC.add(Calendar.DAY_OF_MONTH, -1);
				break;
			case 2:
				startC.add(Calendar.DAY_OF_MONTH, -2);
				break;
			case 3:
				startC.add(Calendar.DAY_OF_MONTH, -3);
				break;
			case 4:
				startC.add(Calendar.DAY_OF_MONTH, 3);
				break;
			case 5:
				startC.add(Calendar.DAY_OF_MONTH, 2);
				break;
			case 6:
				startC.add(Calendar.DAY_OF_MONTH, 1);
				break;
			default:break;
		}

		Calendar endC = Calendar.getInstance();
		endC.setTime(mEndDate);

		Calendar nowC = Calendar.getInstance();
		nowC.setTime(new Date());

		int finalPos = 0;

		while (startC.getTime().getTime() <= endC.getTime().getTime()){

			int beginyear = startC.get(Calendar.YEAR);
			int beginmonth = startC.get(Calendar.MONTH) + 1;
			int beginday = startC.get(Calendar.DAY_OF_MONTH);

			String beginmonthStr;
			if(beginmonth < 10){
				beginmonthStr = "0" + beginmonth;
			}else{
				beginmonthStr = beginmonth + "";
			}

			String begindayStr;
			if(beginday < 10){
				begindayStr = "0" + beginday;
			}else{
				begindayStr = beginday + "";
			}

			String beginText = beginmonthStr + "/" + begindayStr;

			String beginDate = beginyear + "-" + beginmonthStr + "-" + begindayStr;

			// Moves to the Saturday that ends this span; the one-day step at the end of the loop
			// then lands on the following Sunday.
			startC.add(Calendar.DAY_OF_MONTH, 6);

			int endyear = startC.get(Calendar.YEAR);
			int endmonth = startC.get(Calendar.MONTH) + 1;
			int endday = startC.get(Calendar.DAY_OF_MONTH);

			String endmonthStr;
			if(endmonth < 10){
				endmonthStr = "0" + endmonth;
			}else{
				endmonthStr = endmonth + "";
			}

			String enddayStr;
			if(endday < 10){
				enddayStr = "0" + endday;
			}else{
				enddayStr = endday + "";
			}

			String endText = endmonthStr + "/" + enddayStr;

			String endDate = endyear + "-" + endmonthStr + "-" + enddayStr;

			// Both bounds are inclusive, so all seven days of the span count.
			TrickDataItem areaData = geAreaData(beginDate, endDate);

			areaData.getChartData().setMtext(beginText + "-" + endText);
			// The title uses full month names from resources, not the abbreviated labels.
			areaData.getChartData().setMtitle(getWeekAreaTitle(mContext, beginmonth, beginday, endmonth, endday));
			// yyyyMMdd integers sort like the dates they encode, so a span crossing a year end
			// still compares correctly.
			boolean outsideWeek = date2int(nowDate) > date2int(endDate) || date2int(nowDate) < date2int(beginDate);//判断今天是否不在本周的范围内
			// Spans do not overlap, so at most one week is checked.
			areaData.getChartData().setIscheck(!outsideWeek);

			if(areaData.getChartData().isIscheck()){
				finalPos = mTrickDataBeanForWeek.getTrickDataItem().size();
			}

			mTrickDataBeanForWeek.getTrickDataItem().add(areaData);

			startC.add(Calendar.DAY_OF_MONTH, 1);
		}

		mTrickDataBeanForWeek.setDefPos(1 + finalPos);//默认显示的周

		initChartData(mTrickDataBeanForWeek);
	}

	/**
	 * One bucket per calendar month; the first bucket starts at mStartDate even if that is
	 * mid-month, and later ones start on day 1.
	 */
	private void initMonthData(){
		Log.d("TAG", "初始化Month__Data");
		mTrickDataBeanForMonth = new TrickDataBean();
		Calendar startC = Calendar.getInstance();
		startC.setTime(mStartDate);

		Calendar endC = Calendar.getInstance();
		endC.setTime(mEndDate);

		Calendar nowC = Calendar.getInstance();
		nowC.setTime(new Date());

		int finalPos = 0;

		while (startC.getTime().getTime() <= endC.getTime().getTime()){

			int beginyear = startC.get(Calendar.YEAR);
			int beginmonth = startC.get(Calendar.MONTH) + 1;
			int beginday = startC.get(Calendar.DAY_OF_MONTH);

			String beginmonthStr;
			if(beginmonth < 10){
				beginmonthStr = "0" + beginmonth;
			}else{
				beginmonthStr = beginmonth + "";
			}

			String begindayStr;
			if(beginday < 10){
				begindayStr = "0" + beginday;
			}else{
				begindayStr = beginday + "";
			}

			String beginDate = beginyear + "-" + beginmonthStr + "-" + begindayStr;

			// Rolling forward a month, setting day 1 and stepping back a day lands on the begin
			// month's last day. E.g. from the 31st of a 31-day month followed by a 28-day month,
			// the month add clamps to the 28th, day 1 moves to that month's 1st, and stepping back
			// gives the 31st.
			startC.add(Calendar.MONTH, 1);
			startC.set(Calendar.DAY_OF_MONTH, 1);
			startC.add(Calendar.DAY_OF_MONTH, -1);//获取每个月的最后一天

			int endyear = startC.get(Calendar.YEAR);
			int endmonth = startC.get(Calendar.MONTH) + 1;
			int endday = startC.get(Calendar.DAY_OF_MONTH);

			String endmonthStr;
			if(endmonth < 10){
				endmonthStr = "0" + endmonth;
			}else{
				endmonthStr = endmonth + "";
			}

			String enddayStr;
			if(endday < 10){
				enddayStr = "0" + endday;
			}else{
				enddayStr = endday + "";
			}

			String endDate = endyear + "-" + endmonthStr + "-" + enddayStr;

			TrickDataItem areaData = geAreaData(beginDate, endDate);

			// startC now sits on the begin month's last day, so its zero-based month indexes that
			// same month's label.
			areaData.getChartData().setMtext(mMonthDataList.get(startC.get(Calendar.MONTH)));
			areaData.getChartData().setMtitle(getMonthAreaTitle(mContext, beginmonth, beginyear));
			// Checked when this bucket's month and year match today's.
			if(nowC.get(Calendar.YEAR) == startC.get(Calendar.YEAR) && nowC.get(Calendar.MONTH) == startC.get(Calendar.MONTH)){
				areaData.getChartData().setIscheck(true);
			}

			if(areaData.getChartData().isIscheck()){
				finalPos = mTrickDataBeanForMonth.getTrickDataItem().size();
			}

			mTrickDataBeanForMonth.getTrickDataItem().add(areaData);

			// Moves from the month's last day to the 1st of the next month for the next bucket.
			startC.add(Calendar.DAY_OF_MONTH, 1);
		}

		mTrickDataBeanForMonth.setDefPos(1 + finalPos);//默认显示的月

		initChartData(mTrickDataBeanForMonth);
	}

	/**
	 * One bucket per calendar year; the first starts at mStartDate, and later ones start on the
	 * first day of their year.
	 */
	private void initYearData(){
		Log.d("TAG", "初始化Year__Data");
		mTrickDataBeanForYear = new TrickDataBean();
		Calendar startC = Calendar.getInstance();
		startC.setTime(mStartDate);

		Calendar endC = Calendar.getInstance();
		endC.setTime(mEndDate);

		Calendar nowC = Calendar.getInstance();
		nowC.setTime(new Date());

		int finalPos = 0;

		while (startC.getTime().getTime() <= endC.getTime().getTime()){

			int beginyear = startC.get(Calendar.YEAR);
			int beginmonth = startC.get(Calendar.MONTH) + 1;
			int beginday = startC.get(Calendar.DAY_OF_MONTH);

			String beginmonthStr;
			if(beginmonth < 10){
				beginmonthStr = "0" + beginmonth;
			}else{
				beginmonthStr = beginmonth + "";
			}

			String begindayStr;
			if(beginday < 10){
				begindayStr = "0" + beginday;
			}else{
				begindayStr = beginday + "";
			}

			String beginDate = beginyear + "-" + beginmonthStr + "-" + begindayStr;

			// Setting month 11 and day 31 jumps to the last day of the begin year, wherever the
			// bucket started.
			startC.set(Calendar.MONTH, 11);
			startC.set(Calendar.DAY_OF_MONTH, 31);

			int endyear = startC.get(Calendar.YEAR);
			int endmonth = startC.get(Calendar.MONTH) + 1;
			int endday = startC.get(Calendar.DAY_OF_MONTH);

			String endmonthStr;
			if(endmonth < 10){
				endmonthStr = "0" + endmonth;
			}else{
				endmonthStr = endmonth + "";
			}

			String enddayStr;
			if(endday < 10){
				enddayStr = "0" + endday;
			}else{
				enddayStr = endday + "";
			}

			String endDate = endyear + "-" + endmonthStr + "-" + enddayStr;

			TrickDataItem areaData = geAreaData(beginDate, endDate);

			// Axis text and title are both just the year number.
			areaData.getChartData().setMtext(startC.get(Calendar.YEAR) + "");
			areaData.getChartData().setMtitle(startC.get(Calendar.YEAR) + "");
			if(nowC.get(Calendar.YEAR) == startC.get(Calendar.YEAR)){
				areaData.getChartData().setIscheck(true);
			}

			if(areaData.getChartData().isIscheck()){
				finalPos = mTrickDataBeanForYear.getTrickDataItem().size();
			}

			mTrickDataBeanForYear.getTrickDataItem().add(areaData);

			// Steps from the year's last day to the first day of the next year.
			startC.add(Calendar.DAY_OF_MONTH, 1);
		}

		mTrickDataBeanForYear.setDefPos(1 + finalPos);//默认显示的年

		initChartData(mTrickDataBeanForYear);
	}

	/**
	 * Finds the largest count, starting from 0 so negative counts never raise the maximum, then
	 * stores count divided by that maximum in each item; e.g. counts 5, 10 and 0 give 0.5, 1.0 and
	 * 0.
	 */
	private void initChartData(TrickDataBean trickDataBean){
		double maxCount = 0;
		for(TrickDataItem trickDataItem : trickDataBean.getTrickDataItem()){
			if(trickDataItem.getChartData().getCount() > maxCount){
				maxCount = trickDataItem.getChartData().getCount();
			}
		}

		for(TrickDataItem trickDataItem : trickDataBean.getTrickDataItem()){
			// Each bucket's percent is its count divided by the largest count in the series, so
			// the largest bucket gets 1.0; with no mileage in the series every percent is 0.
			double percent = maxCount == 0 ? 0 : trickDataItem.getChartData().getCount() / maxCount;
			trickDataItem.getChartData().setPercent(percent);
		}
	}

	/**
	 * Returns the series built by the constructor; the setters below only swap the reference, and
	 * nothing recomputes percents or default positions.
	 */
	public TrickDataBean getmTrickDataBeanForDay(){
		return mTrickDataBeanForDay;
	}

	public void setmTrickDataBeanForDay(TrickDataBean trickDataBean){
		this.mTrickDataBeanForDay = trickDataBean;
	}

	public TrickDataBean getmTrickDataBeanForWeek(){
		return mTrickDataBeanForWeek;
	}

	public void setmTrickDataBeanForWeek(TrickDataBean trickDataBean){
		this.mTrickDataBeanForWeek = trickDataBean;
	}

	public TrickDataBean getmTrickDataBeanForMonth(){
		return mTrickDataBeanForMonth;
	}

	public void setmTrickDataBeanForMonth(TrickDataBean trickDataBean){
		this.mTrickDataBeanForMonth = trickDataBean;
	}

	public TrickDataBean getmTrickDataBeanForYear(){
		return mTrickDataBeanForYear;
	}

	public void setmTrickDataBeanForYear(TrickDataBean trickDataBean){
		this.mTrickDataBeanForYear = trickDataBean;
	}

	/**
	 * Sums the records whose start day falls within startTime..endTime inclusive (both yyyy-MM-dd)
	 * into a fresh item, with mileage going into count and elapsed time and kcal into their own
	 * totals; matching records are attached in list order.
	 */
	public TrickDataItem geAreaData(String startTime, String endTime){

		Log.d("TAG", "開始取得AreaData");

		TrickDataItem trickDataItem = new TrickDataItem();
		// With no records or a blank bound, the returned item is empty and setListData is never
		// called.
		if(mAllData == null || mAllData.size() == 0 || TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)){
			return trickDataItem;
		}

		// Bounds become yyyyMMdd integers; a bound that is not plain yyyy-MM-dd turns into 0.
		int startTimeCompare = date2int(startTime);
		int endTimeCompare = date2int(endTime);
		List<H00001Data.H00001DataListData> trickItemKmDataList = new ArrayList<H00001Data.H00001DataListData>();
		for(int i = 0; i <mAllData.size(); i++){
			/**
			 * 首先判斷品項是起點或是終點
			 */
			mAllData.get(i).setDayStart(true);
			// Flags are rewritten on the shared list for every record on every call, whatever the
			// range. A record starts its day unless the previous record has the same start day,
			// and ends it unless the next one does.
			mAllData.get(i).setDayEnd(true);

			// The last record has no next neighbour, so it always keeps dayEnd true.
			if(i != mAllData.size() - 1){
				/**
				 * 判斷是否是終點，不是最後一個才需要比較
				 */
				if(sameDay(mAllData.get(i), mAllData.get(i + 1))){
					/**
					 * 本items不是終點，因為下一個開始的時間還是當天
					 */
					mAllData.get(i).setDayEnd(false);
				}
			}

			// The first record has no previous neighbour, so it always keeps dayStart true.
			if(i != 0){
				/**
				 * 判斷是否是起點，不是第一個才需要比較
				 */
				if(sameDay(mAllData.get(i), mAllData.get(i - 1))){
					/**
					 * 本items不是起點，因為上一個開始的時間是當天
					 */
					mAllData.get(i).setDayStart(false);
				}
			}

			/**
			 * 條件都符合才開始計算哩程
			 */
            if (!TextUtils.isEmpty(mAllData.get(i).getStartTime()) && mAllData.get(i).getStartTime().length() >= 10) {
                // Only the first ten characters, the yyyy-MM-dd part, decide the bucket, so any
                // time of day after them is ignored; an empty or shorter start time is skipped
                // entirely.
                int itemTime = date2int(mAllData.get(i).getStartTime().substring(0, 10));
                if (itemTime >= startTimeCompare && itemTime <= endTimeCompare) {
                    // Count accumulates mileage, not the number of records.
                    trickDataItem.getChartData().setCount(trickDataItem.getChartData().getCount() + mAllData.get(i).getMileage());
                    trickDataItem.getChartData().setElapsedTime(trickDataItem.getChartData().getElapsedTime() + mAllData.get(i).getElapsedTime());//加上總共騎乘時間
                    trickDataItem.getChartData().setKcal(trickDataItem.getChartData().getKcal() + mAllData.get(i).getKcal());//加上總共消耗熱量

                    trickItemKmDataList.add(mAllData.get(i));
                }

            }
		}

		Log.d("TAG", "健康頁面計算結果 = " + startTime);
		Log.d("TAG", "健康頁面計算結果 = " + endTime);
		Log.d("TAG", "健康頁面計算結果 = " + new Gson().toJson(trickDataItem));

		// Set only on this path; the early return above leaves the list data unset.
		trickDataItem.setListData(trickItemKmDataList);//設置當前時間的所有行程數據

		return trickDataItem;
	}

	/**
	 * Whether both start times begin with the same yyyy-MM-dd; a missing or shorter start time
	 * matches none.
	 */
	private static boolean sameDay(H00001Data.H00001DataListData a, H00001Data.H00001DataListData b){
		// regionMatches compares the first ten characters and returns false, rather than throwing,
		// when b's start time is shorter than that.
		return a.getStartTime() != null && b.getStartTime() != null && a.getStartTime().length() >= 10
				&& a.getStartTime().regionMatches(0, b.getStartTime(), 0, 10);
	}

	/**
	 * Drops the hyphens from yyyy-MM-dd and parses yyyyMMdd, e.g. month 3 day 5 ends in 0305, so
	 * these ints order like the dates. Empty input, or anything that does not parse, such as a
	 * string with a time part, yields 0.
	 */
	public int date2int(String date){
		if(TextUtils.isEmpty(date)){
			return 0;
		}

		int datei = 0;

		try {
			datei = Integer.parseInt(date.replace("-", ""));
		}catch (Exception e){

		}

		return datei;
	}

	/**
	 * English titles read "month day - month day"; other languages pass the day numbers through
	 * HealthDayDetail.num2zh and append 號 after each.
	 */
	public static String getWeekAreaTitle(Context context, int beginmonth, int beginday, int endmonth, int endday){
		String beginMonthTitle = getMonthText(context, beginmonth);
		String endMonthTitle = getMonthText(context, endmonth);
		boolean isEnglish = PreferencesUtil.getLanguage(context).equals("en");
		if(isEnglish){
			return beginMonthTitle + " " + beginday + " - " + endMonthTitle + " " + endday;
		}
		return beginMonthTitle + " " + HealthDayDetail.num2zh(beginday + "") + "號 - " + endMonthTitle + " " + HealthDayDetail.num2zh(endday + "") + "號";
	}

	/**
	 * English puts the month before the year; other languages give the year, then 年, then the
	 * month name.
	 */
	public static String getMonthAreaTitle(Context context, int monthint, int year){
		String monthTitle = getMonthText(context, monthint);
		boolean isEnglish = PreferencesUtil.getLanguage(context).equals("en");
		if(isEnglish){
			return monthTitle + " " + year;
		}
		return year + "年" + monthTitle;
	}

	/**
	 * Maps 1 to 12 onto full month names; any other value returns an empty string.
	 */
	public static String getMonthText(Context context, int monthint){
		String monthTitle = "";
		switch (monthint){
			case 1:
				monthTitle = context.getResources().getString(R.string.January);
				break;
			case 2:
				monthTitle = context.getResources().getString(R.string.February);
				break;
			case 3:
				monthTitle = context.getResources().getString(R.string.March);
				break;
			case 4:
				monthTitle = context.getResources().getString(R.string.April);
				break;
			case 5:
				monthTitle = context.getResources().getString(R.string.May);
				break;
			case 6:
				monthTitle = context.getResources().getString(R.string.June);
				break;
			case 7:
				monthTitle = context.getResources().getString(R.string.July);
				break;
			case 8:
				monthTitle = context.getResources().getString(R.string.August);
				break;
			case 9:
				monthTitle = context.getResources().getString(R.string.September);
				break;
			case 10:
				monthTitle = context.getResources().getString(R.string.October);
				break;
			case 11:
				monthTitle = context.getResources().getString(R.string.November);
				break;
			case 12:
				monthTitle = context.getResources().getString(R.string.December);
				break;
		}

		return monthTitle;
	}

}
