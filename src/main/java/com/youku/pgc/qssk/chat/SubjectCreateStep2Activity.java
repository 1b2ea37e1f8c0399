/*
 * Second screen of room creation: it shows a room-type spinner filled from the group_create_type
 * array and a confirm button. It needs a name extra, which startMe supplies together with a
 * description, and it closes itself when that extra is absent.
 */
package com.youku.pgc.qssk.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;

public class SubjectCreateStep2Activity extends BaseActivity implements View.OnClickListener {

    Spinner spType;
    TextView ttVwConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_create_2);
        initView();
        // finish() only schedules the close, so initListener and initAdapter still run after a
        // failed check.
        parseIntent();
        initListener();
        initAdapter();
    }

    protected void initView() {
        ((TextView) findViewById(R.id.tvTitleTitle)).setText("创建聊天室");
        ttVwConfirm = (TextView) findViewById(R.id.txtVwConfirm);
        ttVwConfirm.setText("确定");
        // Unlike the first step, confirm is enabled from the start.
        ttVwConfirm.setEnabled(true);
        spType = (Spinner) findViewById(R.id.spType);
    }

    protected void initListener() {
        ttVwConfirm.setOnClickListener(this);
    }

    protected void initAdapter() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.group_create_type, R.layout.item_spinner_text);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
    }

    public void parseIntent() {
        // Only the name extra is required; the description may be missing. A null intent also
        // closes the screen.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_NAME)) {
            finish();
        }
    }

    static final String EXTRA_NAME = "name";
    static final String EXTRA_DESC = "desc";

    /**
     * Packs name and desc under the keys that parseIntent checks.
     */
    public static void startMe(Activity activity, String name, String desc) {
        Intent intent = new Intent(activity, SubjectCreateStep2Activity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_DESC, desc);
        activity.startActivity(intent);
    }
}
