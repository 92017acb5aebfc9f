// Stand-in for SVProgressHUD (com.bigkoo.svprogresshud, not served): a small undecorated dialog
// with a spinning ProgressBar. The dialog is made at the first show(), which callers run on the
// main thread.
package com.bigkoo.svprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

public class SVProgressHUD {
    private final Context context;
    private Dialog dialog;

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(new ProgressBar(context));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
