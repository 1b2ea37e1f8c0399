package com.youku.emoticons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.youku.emoticons.adpater.MediasAdapter;
import com.youku.emoticons.bean.EmoticonBean;
import com.youku.emoticons.bean.MediaBean;
import com.youku.emoticons.view.EventTextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// The app's Application and the activities that host this layout do not compile yet: the layout stands in a plain
// activity, and the test does what Application.onCreate does for the emoticons.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmoticonsRelativeLayoutTest {
    private Activity activity;
    private EmoticonsRelativeLayout layout;

    @Before
    public void setUp() {
        // as the app's Application does at start
        EmoticonsUtils.initEmoticonsData(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new EmoticonsRelativeLayout(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(layout);
        layout.setBuilder(EmoticonsUtils.getSimpleBuilder(activity));
    }

    private void tap(GridView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void emoticonKeysTypeCodesAndTheDeleteKeyRemovesAWholeCode() {
        EditText edit = (EditText) activity.findViewById(R.id.editTxtDefault);
        activity.findViewById(R.id.imgVwFaceDefault).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.isOpen());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lLFootEMKeyBoard).getVisibility());

        GridView page = (GridView) ((ViewGroup) activity.findViewById(R.id.vWEmPageVw)).getChildAt(0);
        tap(page, 0);
        tap(page, 1);
        assertEquals("[微笑][大笑]", edit.getText().toString());
        tap(page, page.getCount() - 1);
        assertEquals("[微笑]", edit.getText().toString());
        tap(page, page.getCount() - 1);
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void mediaPanelClicksReachTheMediaClickListener() {
        layout.setMediaVisibility(true);
        activity.findViewById(R.id.imgVwMediaDefault).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView medias = (GridView) activity.findViewById(R.id.gridVwMedias);
        assertEquals(View.VISIBLE, medias.getVisibility());

        // without a listener of the app's, the layout's own shows the item's name
        medias.getChildAt(0).performClick();
        assertEquals("照片", ShadowToast.getTextOfLatestToast());

        final MediaBean[] clicked = new MediaBean[1];
        layout.setMediaClickListener(new MediasAdapter.MediaClickListener() {
            @Override
            public void OnMediaClickListener(View v, MediaBean mediaBean) {
                clicked[0] = mediaBean;
            }
        });
        medias.getChildAt(1).performClick();
        assertEquals(1, clicked[0].getId());
        assertEquals("视频", clicked[0].getFuncName());
    }

    @Test
    public void formatContentDrawsTheImageOverTheWholeCode() {
        EmoticonBean bean = EmoticonsUtils.getSimpleBuilder(activity).mEmoticonSetList.get(0).get(2);
        Spanned text = (Spanned) EmoticonsUtils.formatContent(bean);
        assertEquals("[哭]", text.toString());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(text.length(), text.getSpanEnd(spans[0]));
    }

    @Test
    public void barListenerGetsTheSentTextAndTheVoiceStates() {
        final List<String> sent = new ArrayList<String>();
        final List<EmoticonsRelativeLayout.EVoiceState> states = new ArrayList<EmoticonsRelativeLayout.EVoiceState>();
        layout.setOnKeyBoardBarViewListener(new EmoticonsRelativeLayout.KeyBoardBarViewListener() {
            @Override
            public void OnKeyBoardStateChange(int state, int height) {
            }

            @Override
            public void OnSendBtnClick(Editable msg) {
                sent.add(msg.toString());
            }

            @Override
            public void OnVoiceStateChage(EmoticonsRelativeLayout.EVoiceState state) {
                states.add(state);
            }
        });
        EditText edit = (EditText) activity.findViewById(R.id.editTxtDefault);
        edit.setText("你好");
        View send = activity.findViewById(R.id.btnSendDefault);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        assertEquals(Arrays.asList("你好"), sent);
        assertEquals("", edit.getText().toString());

        activity.findViewById(R.id.imgVwVoiceTxtSwitchDefault).performClick();
        EventTextView voice = (EventTextView) activity.findViewById(R.id.btnVoiceDefault);
        assertEquals(View.VISIBLE, voice.getVisibility());

        // held until the recorder starts, then released at once: too short (the clock that times the hold is
        // the machine's, so a long hold is not driven here)
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        layout.onVoiceStart();
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(Arrays.asList(EmoticonsRelativeLayout.EVoiceState.VOICE_RECORD_START,
                EmoticonsRelativeLayout.EVoiceState.VOICE_TOO_SHORT), states);
    }
}
