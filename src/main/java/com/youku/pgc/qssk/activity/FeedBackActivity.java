/*
 * Collects free-text feedback from an input box and posts it to the server when the header's extra
 * text view is tapped. initUI wires that tap to testFeedBack, which validates the trimmed text,
 * builds a FeedbackReqs.Post and hands it to CloudApi.sendReq; the listener reports the result
 * with a toast and leaves the screen only on success.
 */
package com.youku.pgc.qssk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.StringUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.community.feedback.FeedbackReqs;

public class FeedBackActivity extends BaseActivity
{
    private EditText mEtFeedBackInfo;
    private TextView mTvTitle;
    private TextView mTvTemp;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initUI();
    }
    private void initUI()
    {
        mEtFeedBackInfo = (EditText) findViewById(R.id.etFeedBackInfo);

        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText("反馈");
        mTvTemp = (TextView) findViewById(R.id.tvTemp);
        // Made visible because on this screen it acts as the submit control.
        mTvTemp.setVisibility(View.VISIBLE);

        mTvTemp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                testFeedBack();
            }
        });
    }


    /**
     *  判断反馈内容的长度 并反馈到服务器
     */
    private void testFeedBack(){

        // Trimming first means whitespace-only input counts as empty and surrounding spaces do not
        // count toward the 200-character limit; for example "  hi  " is sent as "hi", and "   "
        // becomes "" and hits the too-short message.
        String feedBackCont = mEtFeedBackInfo.getText().toString().trim();
        if(feedBackCont.length() > 200){
            ToastUtils.show(this,getResources().getString(R.string.feedback_too_long));
            return;
        }

        if(StringUtils.isEmpty(feedBackCont)){
            ToastUtils.show(this,getResources().getString(R.string.feedback_too_short));
            return;
        }
        FeedbackReqs.Post postReq = new FeedbackReqs.Post();
        postReq.content = feedBackCont;
        CloudApi.sendReq(postReq, new BaseListener() {
            @Override
            public void onFailed(ErrorCode retCode) {
                ToastUtils.show(FeedBackActivity.this, getResources().getString(R.string.feedback_failed));
            }

            @Override
            public void onSuccess() {
                ToastUtils.show(FeedBackActivity.this, getResources().getString(R.string.feedback_sucess));
                // Only success closes the screen; on failure the typed text stays in place so the
                // user can send it again.
                FeedBackActivity.this.back();
            }
        });
    }


}
