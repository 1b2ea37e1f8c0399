/*
 * Shows a full-screen check-in calendar marked with the given signed-in days and lets the user
 * sign in through a cloud request. The check-in button's listener sends the request. If the
 * response has a profit entry, the calendar closes and CheckInSuccessDialog shows the points
 * earned. A plain success just closes it. A failure closes at once for one specific code, and
 * otherwise shows a toast and closes after three seconds. A successful response also writes the
 * returned point total into the shared LocalData user info.
 */
package com.youku.pgc.qssk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.youku.framework.ui.widget.calendar.MonthView;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.checkin.CheckInReqs;
import com.youku.pgc.cloudapi.community.checkin.CheckInResps;
import com.youku.pgc.qssk.LocalData;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CheckInDialog
{
    public static void show(final Context context, List<Calendar> signInDays)
    {
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setCanceledOnTouchOutside(false);
        // The custom layout is set after show(), so it replaces the content the AlertDialog builds
        // while showing.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.check_in_dlg);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        window.setLayout(-1, -1);
        View imgVwClose = window.findViewById(R.id.imgVwClose);
        TextView btnCheckIn = (TextView) window.findViewById(R.id.btnCheckIn);
        MonthView monthView = (MonthView) window.findViewById(R.id.monthView);
        Calendar today = Calendar.getInstance(Locale.getDefault());
        monthView.init(null, today, signInDays);
        // The streak caption is shown only when cached growth info exists and has a positive point
        // total.
        if (LocalData.userInfo.growth != null && LocalData.userInfo.growth.points > 0L) {
            monthView.setDesc(String.format("连续签到%d天", LocalData.userInfo.growth.continuous));
        }
        imgVwClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });
        btnCheckIn.setOnClickListener(new View.OnClickListener()
        {
            // The failure handler and its delayed close share this flag. It is reset on every tap,
            // so a close scheduled by an earlier failure does nothing while a newer request is
            // still pending.
            boolean bIsToDismiss = false;

            @Override
            public void onClick(final View v)
            {
                bIsToDismiss = false;
                CheckInReqs.SignIn req = new CheckInReqs.SignIn();
                CloudApi.sendReq(req, new BaseListener()
                {
                    @Override
                    public void onFailed(ErrorCode retCode)
                    {
                        super.onFailed(retCode);
                        // Code -1101 is handled on its own: the button is disabled and relabelled,
                        // and the dialog closes at once with no toast.
                        if (retCode.code == -1101) {
                            btnCheckIn.setEnabled(false);
                            btnCheckIn.setText("已签到");
                            dlg.dismiss();
                        }
                        else {
                            bIsToDismiss = true;
                            ToastUtils.show("签到失败，本窗口将在3秒后关闭");
                            // Posted on the tapped view; the flag check lets a later tap cancel
                            // this close.
                            v.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (bIsToDismiss) {
                                        dlg.dismiss();
                                    }
                                }
                            }, 3000);
                        }
                    }

                    @Override
                    public ErrorCode OnRespData(JsonResponse jsonResponse)
                    {
                        // An unsuccessful response hands back its own error code instead of being
                        // read as sign-in data.
                        if (!jsonResponse.isSuccess()) {
                            return jsonResponse.mErrorCode;
                        }
                        if (jsonResponse.mResq instanceof CheckInResps.SignInResps) {
                            CheckInResps.SignInResps data = (CheckInResps.SignInResps) jsonResponse.mResq;
                            // Only the first profit entry's points are shown; for example, a first
                            // entry of 5 points appears as +5 in the success dialog.
                            if (!data.cur_profit.isEmpty()) {// 成功
                                dlg.dismiss();
                                long points = ((CheckInResps.SignInResps) jsonResponse.mResq).cur_profit.get(0).points;
                                CheckInSuccessDialog.show(context, points);
                            }
                            else {
                                dlg.dismiss();
                            }
                            // Runs after the dismiss, whether or not a profit entry came back; a
                            // zero or negative total leaves the cached points unchanged.
                            if (LocalData.userInfo.growth != null && data.points > 0) {
                                LocalData.userInfo.growth.points = data.points;
                            }
                        }
                        return super.OnRespData(jsonResponse);
                    }
                });
            }
        });
    }
}
