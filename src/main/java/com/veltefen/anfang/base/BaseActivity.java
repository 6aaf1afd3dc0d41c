package com.veltefen.anfang.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

/**
 * Base screen: sets the layout from getContentResId and then calls initEvent.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Time of the last Back press on a main screen.
     */
    private long lastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initEvent, so findViewById works there.
        setContentView(getContentResId());
        initEvent();
    }

    protected abstract int getContentResId();

    protected abstract void initEvent();

    /**
     * Main screens leave only on a second Back within two seconds.
     */
    public boolean isMain() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The first press, or one more than 2000 ms after the last, only records the time and
        // shows the hint; a second press within 2000 ms falls through and leaves.
        if (isMain() && System.currentTimeMillis() - lastBackTime > 2000) {
            lastBackTime = System.currentTimeMillis();
            showToast("再按一次退出程序");
            return;
        }
        super.onBackPressed();
    }

    public void showToast(String msg) {
        // Empty or null text shows nothing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the given screen and closes this one.
     */
    public void startActivityAddFinish(Class<?> cls) {
        startActivity(new Intent(this, cls));
        finish();
    }

    public Context getContext() {
        return this;
    }
}
