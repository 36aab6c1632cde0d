/*
 * Hosts a QuickBloxChatFragment built from the launching intent's extras. The activity closes at
 * once when there is no serializable "dialog" extra. Back navigation returns RESULT_OK, and clicks
 * hide the keyboard and are debounced. Only the toolbar back button acts on a click.
 */
package com.braredex.chat.ui.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.braredex.R;
import com.braredex.activity.BaseActivity;
import com.braredex.chat.ui.fragment.QuickBloxChatFragment;
import com.braredex.util.Constants;
import com.braredex.util.Utils;

public class ChatActivity extends BaseActivity {
    /**
     * Set on back press and on destroy; initializeComponents resets it to false.
     */
    private boolean isDestroy = false;
    private long lastClickedTime=0;

    @Override
    protected void initializeComponents() {
        setUpChatFragment();
        isDestroy =false;
    }

    private void setUpChatFragment(){
        if(getIntent().getExtras() != null && getIntent().getExtras().getSerializable("dialog") != null){
            QuickBloxChatFragment quickBloxChatFragment = new QuickBloxChatFragment();
            // All extras, including the dialog, pass through as fragment arguments.
            quickBloxChatFragment.setArguments(getIntent().getExtras());
            replaceFragment(R.id.activity_chat_container_main,getSupportFragmentManager(),quickBloxChatFragment,false);
        }else {
            finish();
        }
    }

    @Override
    protected int defineLayoutResource() {
        return R.layout.activity_chat;
    }

    @Override
    public void onBackPressed() {
        isDestroy =true;
        Intent returnIntent = new Intent();
        // The result is set before finish so the caller receives RESULT_OK with an empty intent.
        setResult(RESULT_OK,returnIntent);
        finish();
        super.onBackPressed();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy =true;
    }

    @Override
    public void onClick(View v) {
        Utils.hideSoftKeyBoard(ChatActivity.this, v);
        // ignore clicks repeated within 500 ms
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        // Only accepted clicks update the timestamp. Clicks at 0, 300 and 600 ms against 500 are
        // accepted, rejected and accepted, because 600 - 0 is not below 500.
        lastClickedTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.toolbar_ibBack:
                // Calls the superclass back handling directly, skipping this class's override, so
                // no result is set on this path.
                super.onBackPressed();
                break;
        }
    }
}
