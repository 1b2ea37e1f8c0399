/*
 * These tests open a real ChatActivity for a group conversation the same way the app does. They
 * call startMe from a plain activity, then build the chat from the intent it fired. The chat
 * activity is shared through the chat field. Each test then works the chat's controls: the
 * emoticon grid typing into the input, the media panel launching the photo picker, and
 * formatContent turning an emoticon bean into spanned text.
 */
package com.youku.emoticons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.youku.emoticons.bean.EmoticonBean;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.photoselector.ui.PhotoSelectorActivity;
import com.youku.pgc.qssk.chat.ChatActivity;

import localserver.LocalServerTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The emoticon keyboard of a chat, opened as ChatActivity.startMe(context, conversation) opens it. */
@RunWith(LocalServerTestRunner.class)
public class EmoticonsRelativeLayoutTest {
    /**
     * Built fresh by setUp before each test.
     */
    private Activity chat;

    @Before
    public void setUp() {
        // An id, the group type and a title are all this conversation gets before it opens the
        // chat.
        ConversationResps.Conversation conv = new ConversationResps.Conversation();
        conv.id = 7L;
        conv.type = ConversationDefine.EType.GROUP;
        conv.title = "群聊";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.startMe(from, conv);
        // Building from the started intent means the chat reads the extras that startMe itself
        // wrote.
        chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private void tap(GridView grid, int position) {
        // Lets posted main-looper work run before a cell is looked up, so getChildAt finds the
        // laid-out item.
        shadowOf(Looper.getMainLooper()).idle();
        // The position is passed as the item id too.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void emoticonKeysTypeCodesIntoTheChatInputAndTheDeleteKeyRemovesAWholeCode() {
        EditText input = (EditText) chat.findViewById(R.id.editTxtDefault);
        chat.findViewById(R.id.imgVwFaceDefault).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the face button must open the emoticon layout before its pages are touched.
        assertTrue(((EmoticonsRelativeLayout) chat.findViewById(com.youku.pgc.R.id.emotionLayout)).isOpen());

        // The first child of the pager view is the first emoticon page.
        GridView page = (GridView) ((ViewGroup) chat.findViewById(R.id.vWEmPageVw)).getChildAt(0);
        tap(page, 0);
        tap(page, 1);
        // Each tap appends the full bracketed code of the emoticon at that cell, in tap order.
        assertEquals("[微笑][大笑]", input.getText().toString());
        // Non-empty input enables the send button.
        assertTrue(chat.findViewById(R.id.btnSendDefault).isEnabled());
        // The last cell is the delete key; it removes the whole trailing code, not one character,
        // so two deletes empty the input.
        tap(page, page.getCount() - 1);
        assertEquals("[微笑]", input.getText().toString());
        tap(page, page.getCount() - 1);
        assertEquals("", input.getText().toString());
    }

    @Test
    public void photoInTheMediaPanelOpensThePhotoPicker() {
        chat.findViewById(R.id.imgVwMediaDefault).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView medias = (GridView) chat.findViewById(R.id.gridVwMedias);
        // The media button shows the media grid.
        assertEquals(View.VISIBLE, medias.getVisibility());

        medias.getChildAt(0).performClick();
        // The first media cell starts PhotoSelectorActivity for a result.
        assertEquals(PhotoSelectorActivity.class.getName(),
                shadowOf(chat).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void formatContentDrawsTheImageOverTheWholeCode() {
        // The third emoticon of the first set.
        EmoticonBean bean = EmoticonsUtils.getSimpleBuilder(chat).mEmoticonSetList.get(0).get(2);
        Spanned text = (Spanned) EmoticonsUtils.formatContent(bean);
        assertEquals("[哭]", text.toString());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // The single ImageSpan runs from 0 to the text's end, so the image replaces every
        // character of the code.
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(text.length(), text.getSpanEnd(spans[0]));
    }
}
