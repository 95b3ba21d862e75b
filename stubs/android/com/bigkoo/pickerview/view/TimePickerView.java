/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview.view.TimePickerView).
 * show() opens the framework DatePickerDialog with the builder's title, buttons and range, starting
 * at today (clamped to the range); OK reports the chosen day at local midnight.
 */
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;
    private final String titleText;
    private final Integer titleColor;
    private final String submitText;
    private final Integer submitColor;
    private final String cancelText;
    private final Integer cancelColor;
    private final Calendar startDate;
    private final Calendar endDate;

    public TimePickerView(Context context, OnTimeSelectListener listener, String titleText, Integer titleColor,
                          String submitText, Integer submitColor, String cancelText, Integer cancelColor,
                          Calendar startDate, Calendar endDate) {
        this.context = context;
        this.listener = listener;
        this.titleText = titleText;
        this.titleColor = titleColor;
        this.submitText = submitText;
        this.submitColor = submitColor;
        this.cancelText = cancelText;
        this.cancelColor = cancelColor;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Unlike the library, which builds its own picker from wheel columns that can also cover hour,
     * minute and second, this stub shows the framework date picker, so only year, month and day
     * are chosen.
     */
    public void show() {
        Calendar day = Calendar.getInstance();
        if (startDate != null && day.before(startDate)) {
            day = (Calendar) startDate.clone();
        }
        if (endDate != null && day.after(endDate)) {
            day = (Calendar) endDate.clone();
        }
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                chosen.clear();
                chosen.set(year, month, dayOfMonth);
                listener.onTimeSelect(chosen.getTime(), null);
            }
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        if (startDate != null) {
            dialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
        }
        if (endDate != null) {
            dialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
        }
        if (titleText != null) {
            TextView title = new TextView(context);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            title.setPadding(pad, pad, pad, pad);
            title.setTextSize(18);
            title.setText(titleText);
            if (titleColor != null) {
                title.setTextColor(titleColor);
            }
            dialog.setCustomTitle(title);
        }
        // The dialog itself handles its buttons: positive sets the date, negative cancels.
        if (submitText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, submitText, dialog);
        }
        if (cancelText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, dialog);
        }
        dialog.show();
        colorButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), submitColor);
        colorButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), cancelColor);
    }

    private static void colorButton(Button button, Integer color) {
        if (button != null && color != null) {
            button.setTextColor(color);
        }
    }
}
