package com.veltefen.anfang.fragment.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltefen.anfang.R;
import com.veltefen.anfang.TestSupport;
import com.veltefen.anfang.activity.main.MainActivity;
import com.veltefen.anfang.base.base_adapter.base.ViewHolder;
import com.veltefen.anfang.bean.PostId;
import com.veltefen.anfang.bean.params.PostParams;
import com.veltefen.anfang.http.Http;
import com.veltefen.anfang.http.HttpListener;
import com.veltefen.anfang.view.tablayout.CommonTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private View page;

    @Before
    public void openSearchPage() {
        TestSupport.loginAs("desk", "desk123");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CommonTabLayout) activity.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        page = activity.getSupportFragmentManager().findFragmentByTag("searchFragment").getView();
    }

    private void pickDay(Calendar day) {
        page.findViewById(R.id.tv_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.awaitMain(() -> true);
    }

    @Test
    public void datePickerRefusesAFutureDayAndResetRestoresTheDefault() {
        TextView time = page.findViewById(R.id.tv_time);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDay(tomorrow);
        assertEquals("请选择当天或之前日期。", ShadowToast.getTextOfLatestToast());
        assertEquals("时间", time.getText().toString());

        pickDay(Calendar.getInstance());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        assertEquals(today, time.getText().toString().trim());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_time_reset).getVisibility());

        page.findViewById(R.id.tv_time_reset).performClick();
        assertEquals("时间", time.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.tv_time_reset).getVisibility());
    }

    @Test
    public void searchListsTodaysVisitsWithMaskedPhoneOrSaysNothingFound() {
        AtomicReference<PostId> posted = new AtomicReference<>();
        Http.post(new PostParams("P001", "", "N", ""), new HttpListener<PostId>() {
            public void onFailed(String errorCode) { }
            public void onHttpFailed() { }
            public void onSuccess(PostId postId) { posted.set(postId); }
        });
        TestSupport.awaitMain(() -> posted.get() != null);

        RecyclerView list = page.findViewById(R.id.xry_search);
        page.findViewById(R.id.bt_search).performClick();
        TestSupport.awaitMain(() -> list.getAdapter() != null);
        RecyclerView.Adapter<ViewHolder> adapter = (RecyclerView.Adapter<ViewHolder>) list.getAdapter();
        ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("张伟", ((TextView) row.getView(R.id.tv_object_name)).getText().toString());
        assertEquals("访客", ((TextView) row.getView(R.id.tv_status)).getText().toString());
        assertEquals("138****5678", ((TextView) row.getView(R.id.tv_phone)).getText().toString());

        ((EditText) page.findViewById(R.id.et_search_key)).setText("没有这个人");
        page.findViewById(R.id.bt_search).performClick();
        TestSupport.awaitMain(() -> "查无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, adapter.getItemCount());
    }
}
