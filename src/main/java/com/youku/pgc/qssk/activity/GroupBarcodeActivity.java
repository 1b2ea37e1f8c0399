/*
 * Shows a conversation's QR business card: parseExtra rebuilds a Conversation from the JSON string
 * that openActivity puts in the intent, initView fills in the title, description and avatar area,
 * and createQtImg draws a QR code for that conversation into mImgBarcode. The avatar area has two
 * copies of every view (a cover image and a nine-cell grid, each found twice), and initView
 * decides per conversation type which one is visible. The mConversation field is the shared state,
 * and initView and createQtImg run only after parseExtra has set it.
 */
package com.youku.pgc.qssk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.StringUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.utils.ImageDisplayHelper;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 会话二维码名片界面
 *
 */
public class GroupBarcodeActivity extends BaseActivity {
    /**
     * Intent key written by openActivity and read by parseExtra; both sides must use the same key,
     * or the screen closes at once.
     */
    private static final String EXTRA = "extra";

    private ConversationResps.Conversation mConversation;

    private ImageView mImgBarcode;
    private TextView mTvTitle;

    /**
     * Pixel size is used for the encoder's output, the pixel buffer and the Bitmap alike, so
     * changing it changes all three together.
     */
    private int QR_WIDTH = 400;
    private int QR_HEIGHT = 400;

    private ImageView mImgSubjectIcon;
    private ImageView mImgSubjectIcon2;

    private ImageView[] mImgViewArray;
    /**
     * Nine grid cell ids shared by both grids; index i in mImgViewArray and mImgViewArray2 refers
     * to the cell with id mImageIdArray[i] in each grid.
     */
    private Integer[] mImageIdArray;

    private ImageView[] mImgViewArray2;

    private LinearLayout mImgVwGriadView;
    private LinearLayout mImgVwGriadView2;

    private ImageView mImgVwChatCover;
    private ImageView mImgVwChatCover2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_barcode_activity);

        // parseExtra may call finish(), but finish() does not stop onCreate, so the null check
        // below is what keeps the view code from running without data.
        parseExtra();
        if (mConversation != null) {
            initView();
            // The encoded text is the prefix resource, then the type's enum ordinal, then "/" and
            // the id; for example, ordinal 1 and id "abc" give prefix + "1/abc".
            createQtImg(getString(R.string.barcode_group_prefix) + mConversation.type.ordinal() + "/" + mConversation.id);
        }
    }

    //更新群聊 9宫格 的图片列表
    private void initGroupImgView() {
        // Hides all nine cells in both grids so that only the cells filled later become visible.
        for (int i = 0; i < mImgViewArray.length; i++) {
            // An activity-wide lookup returns the first matching view in the hierarchy, while the
            // second grid is searched inside mImgVwGriadView2 so that it gets its own copy of the
            // same id.
            ImageView tImageView = (ImageView) findViewById(mImageIdArray[i]);
            ImageView tImageView2 = (ImageView) mImgVwGriadView2.findViewById(mImageIdArray[i]);
            mImgViewArray[i] = tImageView;
            mImgViewArray[i].setVisibility(View.INVISIBLE);

            mImgViewArray2[i] = tImageView2;
            mImgViewArray2[i].setVisibility(View.INVISIBLE);
        }
    }

    private void initView() {
        String url = null;
        mImgSubjectIcon = (ImageView) findViewById(R.id.imgSubjectIcon);
        mImgSubjectIcon2 = (ImageView) findViewById(R.id.imgSubjectIcon);
        mImgVwGriadView = (LinearLayout) findViewById(R.id.griditem);
        mImgVwGriadView2 = (LinearLayout) findViewById(R.id.griditem2);
        mImgVwChatCover = (ImageView) findViewById(R.id.imgVwChatCover);
        mImgVwChatCover2 = (ImageView) findViewById(R.id.imgVwChatCover2);
        TextView tvBoardName = (TextView) findViewById(R.id.tvBoardName);
        TextView tvUserSign = (TextView) findViewById(R.id.tvUserSign);
        mImgBarcode = (ImageView) findViewById(R.id.imgBarcode);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);

        tvBoardName.setText(mConversation.getTitle());
        // The description line appears only for SUBJECT conversations that have a non-empty
        // subject desc; every other case removes it from the layout with GONE.
        if (ConversationDefine.EType.SUBJECT.equals(mConversation.type) && mConversation.subject != null && !TextUtils.isEmpty(mConversation.subject.desc)) {
            tvUserSign.setVisibility(View.VISIBLE);
            tvUserSign.setText(mConversation.subject.desc);
        } else {
            tvUserSign.setVisibility(View.GONE);
        }
        mTvTitle.setText(mConversation.type.toString() + "二维码名片");

        // The array length (nine) caps how many group avatars can be shown and sizes both view
        // arrays.
        mImageIdArray = new Integer[]{R.id.gridimage1, R.id.gridimage2, R.id.gridimage3, R.id.gridimage4, R.id.gridimage5, R.id.gridimage6, R.id.gridimage7, R.id.gridimage8, R.id.gridimage9};
        mImgViewArray = new ImageView[mImageIdArray.length];
        mImgViewArray2 = new ImageView[mImageIdArray.length];
        // Must run after both arrays are allocated, because it writes into them.
        initGroupImgView();
        if (mConversation.type.equals(ConversationDefine.EType.SUBJECT)) {
            // With no subject the url stays null and is still passed to the image helper.
            if (mConversation.subject != null)
                url = mConversation.subject.thumb_url;

            mImgSubjectIcon.setVisibility(View.VISIBLE);
            mImgSubjectIcon2.setVisibility(View.VISIBLE);
            mImgVwChatCover.setVisibility(View.VISIBLE);
            mImgVwChatCover2.setVisibility(View.VISIBLE);
            mImgVwGriadView.setVisibility(View.INVISIBLE);
            mImgVwGriadView2.setVisibility(View.INVISIBLE);
            ImageDisplayHelper.displayImage(url, mImgVwChatCover, ImageDisplayHelper.EImageType.TYPE_AVATAR);
            ImageDisplayHelper.displayImage(url, mImgVwChatCover2, ImageDisplayHelper.EImageType.TYPE_AVATAR);
        } else if (mConversation.type.equals(ConversationDefine.EType.GROUP)) {
            mImgSubjectIcon.setVisibility(View.INVISIBLE);
            mImgSubjectIcon2.setVisibility(View.INVISIBLE);
            mImgVwChatCover.setVisibility(View.INVISIBLE);
            mImgVwChatCover2.setVisibility(View.INVISIBLE);
            initGroupImgView();
            int len = 0;
            // Takes the smaller of the avatar count and nine; 12 avatars fill all nine cells,
            // while 4 avatars fill cells 0 to 3 and leave the rest invisible.
            if (mConversation.avatar.size() > mImgViewArray.length) {
                len = mImgViewArray.length;
            } else {
                len = mConversation.avatar.size();
            }
            for (int i = 0; i < len; i++) {
                ImageDisplayHelper.displayImage(mConversation.avatar.get(i), mImgViewArray[i], ImageDisplayHelper.EImageType.TYPE_AVATAR);
                mImgViewArray[i].setVisibility(View.VISIBLE);
                ImageDisplayHelper.displayImage(mConversation.avatar.get(i), mImgViewArray2[i], ImageDisplayHelper.EImageType.TYPE_AVATAR);
                mImgViewArray2[i].setVisibility(View.VISIBLE);
            }

            mImgVwGriadView.setVisibility(View.VISIBLE);
            mImgVwGriadView2.setVisibility(View.VISIBLE);
        } else {
            // Any other type shows the first avatar as the cover; an empty list leaves url null.
            if (!mConversation.avatar.isEmpty())
                url = mConversation.avatar.get(0);

            mImgVwChatCover.setVisibility(View.VISIBLE);
            mImgVwChatCover2.setVisibility(View.VISIBLE);
            mImgVwGriadView.setVisibility(View.INVISIBLE);
            mImgVwGriadView2.setVisibility(View.INVISIBLE);
            ImageDisplayHelper.displayImage(url, mImgVwChatCover, ImageDisplayHelper.EImageType.TYPE_AVATAR);
            ImageDisplayHelper.displayImage(url, mImgVwChatCover2, ImageDisplayHelper.EImageType.TYPE_AVATAR);
        }
    }

    private void parseExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            String tExtra = intent.getStringExtra(EXTRA);
            if (tExtra != null) {
                mConversation = new ConversationResps.Conversation();
                // The JSON here is the conversation.toString() text that openActivity stored.
                mConversation.parseJSON(JSONUtils.parseJSONObjct(tExtra, new JSONObject()));
                return;
            }
        }
        // Reached when there is no intent or no extra; mConversation stays null.
        finish();
    }

    public static void openActivity(Context context, ConversationResps.Conversation conversation) {
        // Only starts the screen from an Activity context with a conversation; otherwise the call
        // does nothing.
        if (context instanceof Activity && conversation != null) {
            Intent intent = new Intent(context, GroupBarcodeActivity.class);
            intent.putExtra(EXTRA, conversation.toString());
            context.startActivity(intent);
        }
    }

    /**
     * 生成二维码 要转换的地址或字符串,可以是中文
     */
    private void createQtImg(String url) {
        try {
            // An empty url skips drawing, and mImgBarcode keeps whatever the layout gave it.
            if (!StringUtils.isEmpty(url)) {
                Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
                // The UTF-8 hint lets non-ASCII text such as Chinese be encoded.
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // 生成二维矩阵,编码时指定大小
                BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
                // 二维矩阵转为一维像素数组,也就是一直横着排了
                int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
                for (int y = 0; y < QR_HEIGHT; y++) {
                    for (int x = 0; x < QR_WIDTH; x++) {
                        if (matrix.get(x, y)) {
                            // Set modules become opaque black and clear modules opaque white.
                            pixels[y * QR_WIDTH + x] = 0xff000000;
                        } else {
                            pixels[y * QR_WIDTH + x] = 0xffffffff;
                        }

                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
                // The stride equals QR_WIDTH because each row of the buffer is exactly one image
                // row.
                bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

                mImgBarcode.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            // Encoding or bitmap failures are only printed, so the barcode view is left without a
            // new image.
            e.printStackTrace();
        }
    }
}
