/*
 * Lists recorded tracks grouped by day, with each row showing start time, duration, distance,
 * average speed and a thumbnail of the route. Every bind starts a new thread that runs draw. draw
 * scales the row's latitude and longitude points into a copy of a map image and paints them as a
 * line. The result comes back through DrawCallback and is posted to the UI thread, which requires
 * the context to be an Activity. The adapter keeps its own list, filled by copying the constructor
 * argument and replaced wholesale by changeData.
 */
package galvalio.app.android.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.entity.response.H00001Data;
import galvalio.app.android.flow.today.health.HealthDayDetail;
import galvalio.app.android.utils.TimeUtils;
import galvalio.app.android.utils.UnitsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    public OnItemClickLitener onItemClickLitener;
    /**
     * Holds the elements copied from the caller's list, so later changes to that list don't reach
     * the rows; new data arrives only through changeData.
     */
    List<H00001Data.H00001DataListData> list = new ArrayList<>();

    private Context mContext;

    public RecyclerAdapter(Context context, List<H00001Data.H00001DataListData> data, OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
        mContext = context;
        list.clear();
        list.addAll(data);
    }

    /**
     * Replaces the whole contents and redraws every row. The argument must be non-null, because
     * addAll reads it.
     */
    public void changeData(List<H00001Data.H00001DataListData> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_recycleradapter_item, parent, false);

        return new ViewHolder(view);
    }

    private void draw(H00001Data.H00001DataListData mydata, DrawCallback drawCallback) {
        // The decoded resource is copied as a mutable ARGB_8888 bitmap because a Canvas can only
        // draw into a mutable one. Each call paints on its own copy.
        Bitmap myBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.smallimg_map).copy(Bitmap.Config.ARGB_8888, true);
        Paint mPaint = new Paint();
        mPaint.setColor(mContext.getResources().getColor(R.color.lineColor));
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        int width = myBitmap.getWidth();
        int height = myBitmap.getHeight();

        // A margin of one tenth of the height is kept on every side. For a 200 by 100 image, xOff
        // and yOff are 10, leaving a drawing area 180 wide (maxX) and 80 high (maxY).
        double xOff = myBitmap.getHeight() / 10.0;
        double yOff = xOff;
        double maxX = width - 2 * xOff;
        double maxY = height - 2 * yOff;

        // 至少需要两个点才能画出轨迹
        if (mydata.getTrack() == null || mydata.getTrack().size() < 2) {
            // With fewer than two points no callback is fired, so the image view keeps the blank
            // map set at bind.
            return;
        }
        // The max values start below and the min values above any latitude or longitude.
        double trackMinLat = 9999;
        double trackMaxLat = -9999;
        double trackMaxLng = -9999;
        double trackMinLng = 9999;

        for (int i = 0; i < mydata.getTrack().size(); i++) {
            if (mydata.getTrack().get(i).getLat() > trackMaxLat)
                trackMaxLat = mydata.getTrack().get(i).getLat();
            if (mydata.getTrack().get(i).getLat() < trackMinLat)
                trackMinLat = mydata.getTrack().get(i).getLat();
            if (mydata.getTrack().get(i).getLng() > trackMaxLng)
                trackMaxLng = mydata.getTrack().get(i).getLng();
            if (mydata.getTrack().get(i).getLng() < trackMinLng)
                trackMinLng = mydata.getTrack().get(i).getLng();
        }

        // Pixels per degree along each axis. The smaller of the two is used for both axes, so the
        // route keeps its shape and still fits. With lngSpan 0.01 and latSpan 0.02 in the area
        // above, wScale is 18000 and hScale 4000, so scalar is 4000.
        double latSpan = trackMaxLat - trackMinLat;
        double lngSpan = trackMaxLng - trackMinLng;
        double wScale = maxX / lngSpan;
        if (!(wScale > 0)) {
            wScale = -wScale;
        }
        double hScale = maxY / latSpan;
        if (!(hScale > 0)) {
            hScale = -hScale;
        }
        double scalar = 1;
        if (wScale < hScale) {
            scalar = wScale;
        } else {
            scalar = hScale;
        }
        // The axis with room to spare is centered. Continuing the example, wScale is larger, so
        // isVertical is false and x shifts by (180 - 0.01 * 4000) / 2 = 70. A route with lngSpan 0
        // gets an infinite wScale, so hScale is used and x shifts by maxX / 2, centering a
        // north-south line.
        double mapLandMovePix = 0;
        double mapVerMovePix = 0;
        boolean isVertical = true;
        if (wScale < hScale) {
            isVertical = true;
            mapLandMovePix = (maxY - latSpan * scalar) / 2;

        } else {
            isVertical = false;
            mapVerMovePix = (maxX - lngSpan * scalar) / 2;
        }
        // drawLines takes four floats per segment (start x, start y, end x, end y), so n points
        // give n - 1 segments; three points need 8 entries.
        float[] ll = new float[(mydata.getTrack().size() - 1) * 4];

        // Point 0 fills the start of segment 0, and each later point fills the end of the segment
        // before it. Points between the first and the last are also copied as the start of the
        // next segment: with three points, point 1 fills ll[2..3] and ll[4..5], and point 2 fills
        // ll[6..7].
        for (int i = 0; i < mydata.getTrack().size(); i++) {
            if (i == 0) {
                ll[0] = (float) ((mydata.getTrack().get(0).getLng() - trackMinLng) * scalar + xOff);
                // Latitude is subtracted from maxY so that larger latitudes sit higher on the
                // image, since screen y grows downward.
                ll[1] = (float) (maxY - (mydata.getTrack().get(0).getLat() - trackMinLat) * scalar + yOff);
                if (isVertical) {
                    ll[1] -= (float) mapLandMovePix;
                } else {
                    ll[0] += (float) mapVerMovePix;
                }
            } else if (i == mydata.getTrack().size() - 1) {
                ll[(i - 1) * 4 + 2] = (float) ((mydata.getTrack().get(i).getLng() - trackMinLng) * scalar + xOff);
                ll[(i - 1) * 4 + 3] = (float) (maxY - (mydata.getTrack().get(i).getLat() - trackMinLat) * scalar + yOff);
                if (isVertical) {
                    ll[(i - 1) * 4 + 3] -= (float) mapLandMovePix;
                } else {
                    ll[(i - 1) * 4 + 2] += (float) mapVerMovePix;
                }
            } else {
                ll[(i - 1) * 4 + 2] = (float) ((mydata.getTrack().get(i).getLng() - trackMinLng) * scalar + xOff);
                ll[(i - 1) * 4 + 3] = (float) (maxY - (mydata.getTrack().get(i).getLat() - trackMinLat) * scalar + yOff);
                if (isVertical) {
                    ll[(i - 1) * 4 + 3] -= (float) mapLandMovePix;
                } else {
                    ll[(i - 1) * 4 + 2] += (float) mapVerMovePix;
                }
                ll[(i) * 4] = ll[(i - 1) * 4 + 2];
                ll[(i) * 4 + 1] = ll[(i - 1) * 4 + 3];

            }

        }
        // Integer division gives a stroke one twentieth of the height, rounded down: 5 pixels for
        // a 100-pixel-high image.
        mPaint.setStrokeWidth(height / 20);
        Canvas canvas = new Canvas(myBitmap);
        canvas.drawLines(ll, mPaint);
        if (drawCallback != null) {
            drawCallback.onSuccess(myBitmap);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // The row is read here, on the UI thread; the holder shows the blank map until this row's
        // track is drawn, and a late draw for a row it showed before is dropped.
        final H00001Data.H00001DataListData row = list.get(position);
        viewHolder.iv_small_map.setImageResource(R.drawable.smallimg_map);
        // The callback compares this tag by reference, so only the same row object accepts the
        // bitmap. Rows that changeData replaces with new objects therefore drop their pending
        // drawings.
        viewHolder.iv_small_map.setTag(row);
        DrawCallback drawCallback = new DrawCallback() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (viewHolder.iv_small_map.getTag() == row)
                            viewHolder.iv_small_map.setImageBitmap(bitmap);
                    }
                });
            }
        };
        // A new thread starts on every bind, including rebinds after changeData. Each thread draws
        // on its own bitmap and reaches the view only through the posted callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                draw(row, drawCallback);
            }
        }).start();

        String startTime = null;
        // For a timestamp laid out as yyyy-MM-dd HH:mm, characters 11 to 15 are the HH:mm part.
        // Strings shorter than 16 characters are shown whole, and null shows 00:00.
        if (list.get(position).getStartTime() != null && list.get(position).getStartTime().length() >= 16) {
            startTime = list.get(position).getStartTime().substring(11, 16);//只取开始时间的时分
        } else {
            startTime = list.get(position).getStartTime();
        }
        viewHolder.tv_timer.setText(startTime == null ? "00:00" : startTime);
        // A null result from TimeUtils.getFormatHMS shows 00:00:00.
        viewHolder.tv_elapsedTime.setText(TimeUtils.getFormatHMS(list.get(position).getElapsedTime()) == null ? "00:00:00" : TimeUtils.getFormatHMS(list.get(position).getElapsedTime()));
        // Mileage is converted to the user's chosen unit first, so the distance and the speed
        // below are both in the unit that tv_unit labels.
        double mileage = UnitsUtils.getCurrentUnitValue(mContext, list.get(position).getMileage());
        viewHolder.tv_mileage.setText(String.format(Locale.getDefault(), "%.2f", mileage));
        // elapsedTime is treated as milliseconds: 5.00 over 1,800,000 ms gives 10.00 per hour. An
        // elapsedTime of 0 shows 0.00.
        double avg_speed = list.get(position).getElapsedTime() == 0 ? 0 : mileage / list.get(position).getElapsedTime() * 3600 * 1000;
        viewHolder.tv_avg_speed.setText(String.format(Locale.getDefault(), "%.2f", avg_speed));

        // A day's first row carries the thick divider and the date header, so each day's group
        // opens with its date.
        if (list.get(position).isDayStart()) {
            viewHolder.view_big_divider.setVisibility(View.VISIBLE);
            viewHolder.tv_date.setVisibility(View.VISIBLE);
            String textDate = HealthDayDetail.getTextDate(mContext, list.get(position).getStartTime());
            viewHolder.tv_date.setText(textDate);
        } else {
            viewHolder.view_big_divider.setVisibility(View.GONE);
            viewHolder.tv_date.setVisibility(View.GONE);
        }

        viewHolder.tv_unit.setText(UnitsUtils.getDistanceUnit(mContext));
        // A day's last row hides its thin divider with INVISIBLE, which keeps the divider's space
        // in the layout.
        if (list.get(position).isDayEnd()) {
            viewHolder.view_small_divider.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.view_small_divider.setVisibility(View.VISIBLE);
        }
        // Only the last row of the whole list shows the closing divider.
        if (position == list.size() - 1) {
            viewHolder.view_end_big_divider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.view_end_big_divider.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. The listener passed to the constructor
                // is called without a null check.
                onItemClickLitener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public interface OnItemClickLitener {
        void onItemClick(int position);

    }

    /**
     * Receives the finished bitmap on the thread that ran draw, not on the UI thread.
     */
    public interface DrawCallback {
        void onSuccess(Bitmap bitmap);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_unit;
        public TextView tv_elapsedTime;
        public TextView tv_mileage;
        public TextView tv_timer;
        public TextView tv_avg_speed;
        private View view_big_divider, view_small_divider, view_end_big_divider;
        private TextView tv_date;
        public ConstraintLayout test_ll;
        private ImageView iv_small_map;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_unit = itemView.findViewById(R.id.tv_unit);
            tv_elapsedTime = itemView.findViewById(R.id.tv_elapsedTime);
            tv_mileage = itemView.findViewById(R.id.tv_mileage);
            tv_timer = itemView.findViewById(R.id.tv_timer);
            tv_avg_speed = itemView.findViewById(R.id.tv_avg_speed);
            test_ll = itemView.findViewById(R.id.today_recycler_title);
            tv_date = itemView.findViewById(R.id.tv_date);
            view_end_big_divider = itemView.findViewById(R.id.view_end_big_divider);
            view_big_divider = itemView.findViewById(R.id.view_big_divider);
            view_small_divider = itemView.findViewById(R.id.view_small_divider);
            iv_small_map = itemView.findViewById(R.id.iv_small_map);
        }
    }
}
