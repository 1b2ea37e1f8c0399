/*
 * Shows a small dialog with the earned points written as a plus sign and the number, so 10 becomes
 * "+10", and closes it by itself.
 */
package com.youku.pgc.qssk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.youku.pgc.R;

public class CheckInSuccessDialog
{
    public static void show(Context context, long points)
    {
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.check_in_succ_dlg);
        TextView txtVwPoints = (TextView) window.findViewById(R.id.txtVwPoints);
        txtVwPoints.setText(String.format("+%d", points));
        // Closes after 1500 ms through the text view's handler; an outside tap cannot close it
        // earlier.
        txtVwPoints.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                dlg.dismiss();
            }
        }, 1500);
    }
}
