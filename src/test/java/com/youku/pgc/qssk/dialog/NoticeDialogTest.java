/*
 * Exercises NoticeDialog under Robolectric: each test shows a dialog on a freshly set-up Activity,
 * takes it back with ShadowDialog.getLatestDialog and clicks the layout's TextViews by id. One
 * test covers the URL notice: its left button only closes it, and its right button closes it and
 * starts a view intent for the link. The other passes null texts and a custom right button, then
 * checks the layout's own labels and that the callback runs.
 */
package com.youku.pgc.qssk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.youku.pgc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NoticeDialogTest {

    @Test
    public void urlNoticeOpensTheLinkOnlyFromTheRightButton() {
        // setup() drives the activity through create, start and resume, so it can host a dialog
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoticeDialog.showUrlNotice(activity, "http://127.0.0.1/page");
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        // The link itself is shown as the description text.
        TextView desc = (TextView) dlg.getWindow().findViewById(R.id.txtVwDesc);
        assertEquals("http://127.0.0.1/page", desc.getText().toString());

        dlg.getWindow().findViewById(R.id.txtVwLeft).performClick();
        assertFalse(dlg.isShowing());
        // A null next started intent means the left button opened nothing.
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());

        // The first dialog is already dismissed, so a new one is shown and getLatestDialog now
        // returns it.
        NoticeDialog.showUrlNotice(activity, "http://127.0.0.1/page");
        dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        dlg.getWindow().findViewById(R.id.txtVwRight).performClick();
        assertFalse(dlg.isShowing());
        // Robolectric queues started intents; since the left button started none, the first one
        // here comes from the right button.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/page"), started.getData());
    }

    @Test
    public void nullTextsKeepTheLayoutLabels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener set a flag the test can read, since
        // captured locals must be effectively final.
        final boolean[] clicked = new boolean[1];
        // A null title and a null button text are passed; the test expects the texts already in
        // the layout to stay.
        NoticeDialog.show(activity, null, "desc", null, new NoticeDialog.NoticeButton(null, new NoticeDialog.NoticeButtonOnClickListener() {
            @Override
            public void onClick(AlertDialog dlg, View view) {
                clicked[0] = true;
            }
        }));
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dlg.getWindow().findViewById(R.id.txtVwTitle)).getText().toString());
        assertEquals("确定", ((TextView) dlg.getWindow().findViewById(R.id.txtVwRight)).getText().toString());
        dlg.getWindow().findViewById(R.id.txtVwRight).performClick();
        assertTrue(clicked[0]);
        // the button does not dismiss by itself
        assertTrue(dlg.isShowing());
    }
}
