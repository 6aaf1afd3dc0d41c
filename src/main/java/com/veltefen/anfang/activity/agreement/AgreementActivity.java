/*
 * Shows one of two agreement texts read from the app's assets, chosen by the int "data" extra of
 * the launching intent. initEvent reads that extra before it calls initView. initView binds the
 * views, makes the back button call finish, sets the title and starts reading the asset file on
 * the shared thread pool. The text is then posted back to the UI thread.
 */
package com.veltefen.anfang.activity.agreement;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltefen.anfang.R;
import com.veltefen.anfang.base.BaseActivity;
import com.veltefen.anfang.utils.AssetsUtil;
import com.veltefen.anfang.utils.ThreadPoolManager;

public class AgreementActivity extends BaseActivity {

    private TextView infoTv;
    private ImageView iv_back;
    private TextView tv_title;
    public static final int SERVICE_TYPE = 0;
    public static final int PRIVACY_TYPE = 1;
    private int showType ;

    @Override
    protected int getContentResId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void initEvent() {
        // A missing extra gives -1, which matches neither type, so no title is set and no file is
        // read.
        showType = getIntent().getIntExtra("data", -1);
        initView();
    }


    private void initView() {
        infoTv = findViewById(R.id.info);
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if(showType == SERVICE_TYPE) {
            tv_title.setText("服务协议");
            readAreaDate("service_agreement.txt");
        } else if (showType == PRIVACY_TYPE) {
            tv_title.setText("隐私协议");
            readAreaDate("privacy_agreement.txt");
        }
    }


    private void readAreaDate(final String fileName) {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // This runs off the UI thread, so only the runOnUiThread callback touches infoTv.
                final String s = AssetsUtil.readAssetsFile(AgreementActivity.this, fileName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        infoTv.setText(s);
                    }
                });
            }
        });
    }
}
