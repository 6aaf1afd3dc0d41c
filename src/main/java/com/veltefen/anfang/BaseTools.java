package com.veltefen.anfang;

import android.app.DatePickerDialog;
import android.content.Context;

import com.veltefen.anfang.base.base_manager.AppInfo;
import com.veltefen.anfang.bean.User;
import com.veltefen.anfang.view.tablayout.CommonTabLayout;
import com.veltefen.anfang.view.tablayout.listener.OnTabSelectListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class BaseTools {

    /**
     * The stored user's token, or "" when nobody is logged in.
     */
    public static String getToken() {
        User user = AppInfo.getUser(User.class);
        // A stored user without a token also gives "".
        return user == null || user.getToken() == null ? "" : user.getToken();
    }

    public static String getBuildId() {
        User user = AppInfo.getUser(User.class);
        // Unlike getToken, a user whose build id is null gives null here.
        return user == null ? "" : user.getBuildId();
    }

    /**
     * Fills the tab bar; index i of the three arrays describes tab i.
     */
    public static void setNavigation(CommonTabLayout tabLayout, String[] titles, int[] unselectedIcons,
                                     int[] selectedIcons, OnTabSelectListener listener) {
        tabLayout.setTabData(titles, unselectedIcons, selectedIcons);
        tabLayout.setOnTabSelectListener(listener);
    }

    /**
     * Date picker starting at millis; the chosen day is handed on as "yyyy-MM-dd HH:mm" with the
     * current time of day.
     */
    public static void showTimeSelecter(Context context, String title, long millis, final OnChooseDateListener listener) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                // A new Calendar keeps the current time of day; set replaces only year, month and
                // day.
                Calendar chosen = Calendar.getInstance();
                chosen.set(year, month, dayOfMonth);
                listener.OnChooseDat(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(chosen.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
    }

    /**
     * Parses text with the pattern; null when it does not parse.
     */
    public static Date getData(String text, String pattern) {
        try {
            // A new format on each call, as SimpleDateFormat is not thread-safe. It is lenient by
            // default, so an out-of-range day rolls into the next month instead of failing. A null
            // text also throws and so gives null.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    public interface OnChooseDateListener {
        void OnChooseDat(String date);
    }
}
