/*
 * Shows the birthday layout; initUI adds no views or listeners to it.
 */
package com.youku.pgc.qssk.activity;

import android.os.Bundle;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;

public class UpdateUserBirthactivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_user_birthday);
        initUI();
    }

    private void initUI() {

    }
}
