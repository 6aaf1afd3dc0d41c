/*
 * Builds the app's two-button alert dialogs. The agreement prompt and the general yes/no prompt
 * both go through show, which wires the positive button to listener.confirm and the negative
 * button to listener.cancel. The shared instance is created lazily and holds no state, so each
 * call just builds a new dialog on the given context.
 */
package com.veltefen.anfang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.veltefen.anfang.inter.DialogListener;

/**
 * The app's confirm dialogs; neither closes on an outside touch or Back.
 */
public class DialogUtils {
    private static DialogUtils instance;

    public static synchronized DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    /**
     * First-run agreement: 同意 confirms, 不同意 cancels.
     */
    public void showProtocolDialog(Context context, DialogListener listener) {
        // The title, text and button labels are fixed here; only the context and listener vary.
        show(context, "用户协议和隐私政策",
                "请您务必阅读《安防服务协议》及《隐私政策》。您点击“同意”即表示已阅读并同意全部条款，我们将依照协议为您提供服务。",
                "同意", "不同意", listener);
    }

    /**
     * Uses the title 提示 with 确定 and 取消 as buttons; only the message comes from the caller.
     */
    public void showTwoChoiceDialog(Context context, String message, DialogListener listener) {
        show(context, "提示", message, "确定", "取消", listener);
    }

    private void show(Context context, String title, String message, String yes, String no, final DialogListener listener) {
        // With setCancelable(false) the two buttons are the only way out, and AlertDialog
        // dismisses itself after either click. Each way out therefore reaches the listener through
        // confirm or cancel.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.confirm();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                })
                .show();
    }
}
