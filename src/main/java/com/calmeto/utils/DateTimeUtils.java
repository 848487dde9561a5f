package com.calmeto.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Date pickers for form fields; the picked date is written into the field as dd-MM-yyyy. */
public class DateTimeUtils {

    private final Activity activity;
    private final SetDateTime setDateTime;

    public DateTimeUtils(Context context, Activity activity, SetDateTime setDateTime) {
        this.activity = activity;
        this.setDateTime = setDateTime;
    }

    /** A picker for a past date (birth, anniversary): today at the latest. */
    public void setDateOfBirthDate(final EditText editText) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, dayOfMonth);
            String date = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(picked.getTime());
            editText.setText(date);
            setDateTime.setDate(date);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        dialog.show();
    }

    public interface SetDateTime {
        void setDate(String date);

        void setTime(String time);
    }
}
