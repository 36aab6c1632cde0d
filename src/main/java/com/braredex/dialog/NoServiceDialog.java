/*
 * Shows a notice dialog that fills the screen width and wraps its content height. It closes either
 * on a tap outside or through its single continue button. The button's listener is attached in
 * initializeComponent, and onClick dismisses the dialog, but only when the tap comes at least
 * Constants.MAX_CLICK_INTERVAL after the last accepted tap.
 */
package com.braredex.dialog;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.braredex.R;
import com.braredex.fragment.BaseFragment;
import com.braredex.util.Constants;

public class NoServiceDialog extends BaseFragment {

    private long lastClickedTime = 0;

    @Override
    protected int defineLayoutResource() {
        return R.layout.dialog_no_service;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    protected void initializeComponent(View view) {
        view.findViewById(R.id.dialog_get_premium_btnContinue).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A second tap inside the interval returns before the switch. This stops dismiss from
        // running twice on one quick double tap.
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL)
            return;

        lastClickedTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.dialog_get_premium_btnContinue:
                getDialog().dismiss();
                break;
        }
    }

}
