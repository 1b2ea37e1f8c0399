/*
 * Collects a report on one item and sends it to the cloud API. The launching code passes an id, a
 * report type and an optional subtype as string extras. The checked radio button picks the reason,
 * and the commit button builds one request from these. onCreate inflates the layout, reads the
 * extras (finishing when the id or type is absent), then wires the views. mIsReporting blocks
 * repeat sends while a request is outstanding, and a server error code of zero closes the screen.
 */
package com.youku.pgc.qssk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.cloudcommunity.SimpleJsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine.EReportReason;
import com.youku.pgc.cloudapi.community.CommunityDefine.EReportSubType;
import com.youku.pgc.cloudapi.community.CommunityDefine.EReportType;
import com.youku.pgc.cloudapi.community.report.ReportReqs;

public class ReportActivity extends BaseActivity {
  /**
   * Maps each radio button view id to its reason; filled once by the static block at the end of
   * the class. SparseArray.get returns null for an id with no entry.
   */
  static final SparseArray<EReportReason> sReportReasonMap = new SparseArray<>();

  /**
   * Extra keys shared by both openActivity overloads and parseExtras; type and subtype travel as
   * enum constant names, not ordinals.
   */
  public static final String ID = "id";
  public static final String TYPE = "type";
  public static final String SUB_TYPE = "subtype";

  /**
   * Defaults to REPORT_OTHER so a report can be sent without touching the radio group; later only
   * a mapped radio id replaces it.
   */
  private EReportReason mReason = EReportReason.REPORT_OTHER;
  private View mTvCommit;
  private TextView mTxtVwContent;
  /**
   * Set on the first commit tap and cleared again by onFailed or by a success response; taps while
   * it is true do nothing.
   */
  private boolean mIsReporting = false;

  private EReportType mType;
  /**
   * Left null when no subtype extra was given, in which case the request carries a null sub_type.
   */
  private EReportSubType mSubType;
  private String mId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.report_activity);
    // The extras are read before the views are wired. finish() inside parseExtras does not end
    // onCreate, so initView still runs afterwards.
    parseExtras();
    initView();
  }

  private void initView() {
    mTvCommit = findViewById(R.id.tvCommit);
    mTxtVwContent = (TextView)findViewById(R.id.txtVwContent);
    RadioGroup group = (RadioGroup)findViewById(R.id.radioGroup);
    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is a view id; an id missing from the map keeps the previous reason and only
        // shows a toast.
        EReportReason reason = sReportReasonMap.get(checkedId);
        if (reason == null) {
          ToastUtils.show("invalid reason");
        } else {
          mReason = reason;
        }
      }
    });

    mTvCommit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onReport();
      }
    });
  }

  private void onReport() {
    ReportReqs.ReportSub repSubReq;
    ReportReqs.ReportPost repPostReq;
    BaseReq req;
    if (!mIsReporting) {
      mIsReporting = true;
      if (mReason == null) {
        ToastUtils.show("请选择一种");
        return;
      }

      // Subject reports use ReportSub, which has no type field; every other type goes through
      // ReportPost, which also carries mType.
      if (mType == EReportType.REPORT_SUBJECT) {
        repSubReq = new ReportReqs.ReportSub();
        repSubReq.oid = mId;
        repSubReq.sub_type = mSubType;
        repSubReq.reason = mReason;
        repSubReq.content = mTxtVwContent.getText().toString();
        req = repSubReq;
      } else {
        repPostReq = new ReportReqs.ReportPost();
        repPostReq.oid = mId;
        repPostReq.type = mType;
        repPostReq.sub_type = mSubType;
        repPostReq.reason = mReason;
        repPostReq.content = mTxtVwContent.getText().toString();
        req = repPostReq;
      }

      CloudApi.sendReq(req, new BaseListener() {
        @Override
        public void onPreGet() {
        }

        @Override
        public ErrorCode OnRespData(JsonResponse jsonResponse) {
          // The raw JSON is wrapped again to read the server's own error code; only code 0 counts
          // as success, hides the keyboard and closes the screen.
          SimpleJsonResponse sjResponse = new SimpleJsonResponse(
              jsonResponse.mJsonResponse);
          if (sjResponse.getErrorCode() == 0) {
            // success
            KeyboardUtils.hideSoftKeyBoard(ReportActivity.this);
            ToastUtils.show("举报成功");

            ReportActivity.this.finish();
            mIsReporting = false;
          }
          // The transport error code is handed back to the listener machinery as received,
          // whatever the server code was.
          return jsonResponse.mErrorCode;
        }

        @Override
        public void onFailed(ErrorCode retCode) {
          // On failure the flag is cleared so the user can tap commit again.
          ToastUtils.show("举报失败，请重试");
          mIsReporting = false;
        }
      });
    }
  }

  /**
   * 开启举报页面
   */
  public static void openActivity(Context context, String id, EReportType type) {
    Intent intent = new Intent(context, ReportActivity.class);
    // A null id becomes an empty string, so parseExtras does not finish on it; type must not be
    // null because name() is called on it.
    intent.putExtra(ID, id == null ? "" : id);
    intent.putExtra(TYPE, type.name());
    context.startActivity(intent);
  }

  /**
   * 开启举报页面
   */
  public static void openActivity(Context context, String id, EReportType type, EReportSubType subtype) {
    Intent intent = new Intent(context, ReportActivity.class);
    intent.putExtra(ID, id == null ? "" : id);
    intent.putExtra(TYPE, type.name());
    // subtype must not be null here either, since its name() is taken.
    intent.putExtra(SUB_TYPE, subtype.name());
    context.startActivity(intent);
  }

  private void parseExtras() {
    mId = getIntent().getStringExtra(ID);
    String type = getIntent().getStringExtra(TYPE);
    String subtype = getIntent().getStringExtra(SUB_TYPE);

    if (mId == null || type == null) {
      finish();
      return;
    }

    // valueOf throws IllegalArgumentException for a name that is not an EReportType constant;
    // openActivity writes type.name(), which is always valid.
    mType = EReportType.valueOf(type);
    // An empty or missing subtype leaves mSubType null.
    if (!TextUtils.isEmpty(subtype)) {
      mSubType = EReportSubType.valueOf(subtype);
    }
  }

  static {
    // Runs once at class load, so the map is ready before any instance handles a radio check;
    // seven radio ids map to seven reasons.
    sReportReasonMap.append(R.id.rbSexy, EReportReason.REPORT_SEXY_VULGARITY);
    sReportReasonMap.append(R.id.rbGuideShare, EReportReason.REPORT_GUIDE_SHARE);
    sReportReasonMap.append(R.id.rbPohtical, EReportReason.REPORT_POHTICAL_SENS);
    sReportReasonMap.append(R.id.rbIllegality, EReportReason.REPORT_ILLEGALITY);
    sReportReasonMap.append(R.id.rbAdHarass, EReportReason.REPORT_AD_HARASS);
    sReportReasonMap.append(R.id.rbRumour, EReportReason.REPORT_RUMOUR);
    sReportReasonMap.append(R.id.rbOther, EReportReason.REPORT_OTHER);
  }
}
