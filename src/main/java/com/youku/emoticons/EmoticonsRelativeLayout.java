/*
 * Builds a chat-style input bar: a text row, a switchable panel beneath it holding emoticon pages
 * and a media grid, and a hold-to-talk voice button with a popup. The constructor reads attributes
 * and, unless adjustType is 2, inflates and wires the views. setBuilder must follow to fill the
 * pages, the toolbar and the media grid. onClick switches between panel children and the soft
 * keyboard according to mKeyboardState from AutoHeightLayout, and the soft-keyboard callbacks
 * report to KeyBoardBarViewListener. Voice touches flow through voiceEventListener, the external
 * onVoiceStart/onVoiceStop calls and onVoiceState, which share isVoiceStart, isAction, startTime
 * and lastState.
 */
package com.youku.emoticons;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.emoticons.adpater.MediasAdapter;
import com.youku.emoticons.bean.EmoticonBean;
import com.youku.emoticons.bean.MediaBean;
import com.youku.emoticons.utils.EmoticonsKeyboardBuilder;
import com.youku.emoticons.utils.Utils;
import com.youku.emoticons.view.AutoHeightLayout;
import com.youku.emoticons.view.EmoticonsIndicatorView;
import com.youku.emoticons.view.EmoticonsPageView;
import com.youku.emoticons.view.EmoticonsToolBarView;
import com.youku.emoticons.view.EventTextView;
import com.youku.emoticons.view.I.IEmoticonsKeyboard;
import com.youku.emoticons.view.I.IView;

public class EmoticonsRelativeLayout extends AutoHeightLayout implements
		IEmoticonsKeyboard, View.OnClickListener,
		EmoticonsToolBarView.OnToolBarItemClickListener, MediasAdapter.MediaClickListener {
	private String TAG = "EmoticonsRelativeLayout";
	private LayoutInflater inflater;
	private EmoticonsPageView mEmoticonsPageView;
	private EmoticonsIndicatorView mEmoticonsIndicatorView;
	private EmoticonsToolBarView mEmoticonsToolBarView;
	private LinearLayout mLLFootEMKeyBoard;
	private Context context;
	/**
	 * Footer child indexes passed to show(int): the emoticon pages are expected at index 0 and the
	 * media grid that setBuilder appends at index 1.
	 */
	public static int FUNC_CHILLDVIEW_EMOTICON = 0;
	public static int FUNC_CHILLDVIEW_MEDIAS = 1;
	/**
	 * Stays -1 until show(int) makes a child visible; isMediaShow and the face/media click
	 * branches compare it with the indexes above.
	 */
	public int mChildViewPosition = -1;
	private RelativeLayout mRLInputs;
	/**
	 * Layout inflated into mRLInputs by initView; it defaults to view_input_defalut when the
	 * inputView attribute is absent.
	 */
	private int mInputRsid;
	protected MediasAdapter adapter;
	/**
	 * Holds the input-row views that initView looks up; setInputHolder can replace it with a
	 * holder built elsewhere.
	 */
	private InputHolder mInputHolder = new InputHolder();
	/**
	 * When true, an empty text field shows the media button and hides send; when false, send stays
	 * visible and only its background switches between enabled and disabled.
	 */
	private boolean mIsMediaVisibility = true;
	/**
	 * When true, the input group is hidden whenever the panel closes and shown again by
	 * openEmKeyBoard and openSoftKeyboard.
	 */
	private boolean mIsInputGone = false;

	/**
	 * initFromAttributes runs first because initView needs mInputRsid. With adjustType 2 nothing
	 * is built here, so the page, toolbar and footer fields stay null until onAddView is called.
	 */
	public EmoticonsRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initFromAttributes(context, attrs);

		if (mAdjustType != 2) {
			onAddView();
		}
	}

	/**
	 * Reads the input layout id (default view_input_defalut) and adjustType (default 1), then
	 * recycles the TypedArray as the API requires.
	 */
	private void initFromAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.EmoticonsRelativeLayout);
		mInputRsid = a.getResourceId(R.styleable.EmoticonsRelativeLayout_inputView,
				R.layout.view_input_defalut);
		mAdjustType = a.getInt(R.styleable.EmoticonsRelativeLayout_adjustType, 1);
		a.recycle();
	}

	@Override
	public void onAddView() {
		// initView must precede setListener, because setListener dereferences the views that
		// initView finds.
		super.onAddView();
		initView();
		setListener();
	}

	/**
	 * Inflates the bar into this layout, then the input layout into mRLInputs, so that
	 * InputHolder.findView can locate the input controls under this view.
	 */
	protected void initView() {
		inflater.inflate(R.layout.view_keyboardbar, this);
		mEmoticonsPageView = (EmoticonsPageView) findViewById(R.id.vWEmPageVw);
		mEmoticonsIndicatorView = (EmoticonsIndicatorView) findViewById(R.id.vWEmIndicatVw);
		mEmoticonsToolBarView = (EmoticonsToolBarView) findViewById(R.id.vWEmToolBarVw);

		mRLInputs = (RelativeLayout) findViewById(R.id.rLInputs);
		inflater.inflate(mInputRsid, mRLInputs);
		mInputHolder.findView(this);
		mInputHolder.setOnClickListener(this);
		mInputHolder.setOnVoiceEventListener(voiceEventListener);

		// Applies a setInputLayoutGone(true) made before the views existed.
		if (mIsInputGone && mInputHolder.mVwGrpInput != null) {
			mInputHolder.mVwGrpInput.setVisibility(View.GONE);
		}

		mLLFootEMKeyBoard = (LinearLayout) findViewById(R.id.lLFootEMKeyBoard);

		// Hands the footer to AutoHeightLayout; showAutoView and hideAutoView then open and close
		// it.
		setAutoHeightLayoutView(mLLFootEMKeyBoard);
	}

	protected void setListener() {
		// The page view drives the indicator dots (count and position), item clicks edit the text,
		// page changes highlight the toolbar, and toolbar clicks select a page.
		mEmoticonsPageView.setOnIndicatorListener(new EmoticonsPageView.OnEmoticonsPageViewListener() {

			@Override
			public void emoticonsPageViewInitFinish(int count) {
				mEmoticonsIndicatorView.init(count);
			}

			@Override
			public void emoticonsPageViewCountChanged(int count) {
				mEmoticonsIndicatorView.setIndicatorCount(count);
			}

			@Override
			public void playTo(int position) {
				mEmoticonsIndicatorView.playTo(position);
			}

			@Override
			public void playBy(int oldPosition, int newPosition) {
				mEmoticonsIndicatorView.playBy(oldPosition, newPosition);
			}

		});
		mEmoticonsPageView.setIViewListener(new IView() {

			@Override
			public void onItemDisplay(EmoticonBean bean) {

			}

			// Re-resolves the focused EditText first, so the emoticon goes into whichever field
			// inside this layout has focus. eventType 0 inserts text and 1 deletes; any other
			// value is ignored.
			@Override
			public void onItemClick(EmoticonBean bean) {
				if (mInputHolder.mEditTxt != null) {
					Log.i(TAG, "add " + bean.content
							+ " "
							+ bean.iconUri);
					findFocusedEditTxt();
					switch (bean.eventType) {
					case 0:
						// insert the emoticon at the cursor, or append when there is none
						int index = mInputHolder.mEditTxt
								.getSelectionStart();
						// getSelectionStart is -1 when the field has no cursor, so the text is
						// appended; otherwise it is inserted at the cursor, e.g. at index 3 of
						// "abcdef".
						if (index<0) {
							mInputHolder.mEditTxt.getText().append(EmoticonsUtils.formatContent(bean));
						} else {
							mInputHolder.mEditTxt.getText().insert(index,
									EmoticonsUtils.formatContent(bean));
						}
						break;
					case 1:
						// delete key
						int action2 = KeyEvent.ACTION_DOWN;
						int code2 = KeyEvent.KEYCODE_DEL;
						KeyEvent event2 = new KeyEvent(action2, code2);
						// Sends only a key-down delete, the same as del().
						mInputHolder.mEditTxt.onKeyDown(KeyEvent.KEYCODE_DEL, event2);
						
						break;

					default:
						break;
					}
				}
			}

			@Override
			public void onPageChangeTo(int position) {
				mEmoticonsToolBarView.setToolBtnSelect(position);
			}
		});

		mEmoticonsToolBarView
				.setOnToolBarItemClickListener(new EmoticonsToolBarView.OnToolBarItemClickListener() {

					@Override
					public void onToolBarItemClick(int position) {
						mEmoticonsPageView.setPageSelect(position);
					}
				});

		setEditTxtListener();
	}

	/**
	 * Does nothing when the holder has no EditText. Each call adds another TextWatcher to the
	 * current field, so callers attach it once per new field.
	 */
	protected void setEditTxtListener() {
		if (mInputHolder.mEditTxt == null) {
			Log.i(TAG, "setEditTxtListener null");
		} else {
			Log.i(TAG, "setEditTxtListener");
			// Touching the field restores the focusability that setEditableState(false) removes.
			// Returning false lets the EditText still handle the touch itself.
			mInputHolder.mEditTxt.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!mInputHolder.mEditTxt.isFocused()) {
						mInputHolder.mEditTxt.setFocusable(true);
						mInputHolder.mEditTxt.setFocusableInTouchMode(true);
					}
					return false;
				}
			});
			mInputHolder.mEditTxt.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean b) {
				}
			});
			mInputHolder.mEditTxt.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i,
						int i2, int i3) {
	
				}
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
	
				}
	
				// Example with mIsMediaVisibility true: "" shows the media button and hides send;
				// typing "a" hides media and shows send with its enabled background. With the flag
				// false, send only changes background.
				@Override
				public void afterTextChanged(Editable s) {
					String str = s.toString();
					if (TextUtils.isEmpty(str)) {
						if (mIsMediaVisibility) {
							if (mInputHolder.mImgVwMedia != null && mInputHolder.mBtnSend != null) {
								mInputHolder.mImgVwMedia.setVisibility(View.VISIBLE);
								mInputHolder.mBtnSend.setVisibility(View.GONE);
							}
						} else {
							if (mInputHolder.mBtnSend != null) {
								mInputHolder.mBtnSend.setBackgroundResource(R.drawable.btn_send_bg_disable);
							}
						}
					} else {
						if (mIsMediaVisibility) {
							if (mInputHolder.mImgVwMedia != null && mInputHolder.mBtnSend != null) {
								mInputHolder.mImgVwMedia.setVisibility(View.GONE);
								mInputHolder.mBtnSend.setVisibility(View.VISIBLE);
								mInputHolder.mBtnSend.setBackgroundResource(R.drawable.btn_send_bg);
							}
						} else {
							if (mInputHolder.mBtnSend != null) {
								mInputHolder.mBtnSend.setBackgroundResource(R.drawable.btn_send_bg);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Replaces the holder built by initView. Attaching text listeners and focusing happen only
	 * when the holder has mRLEditTxt, and that branch dereferences mEditTxt, so such a holder must
	 * also have one.
	 */
	public void setInputHolder(InputHolder holder) {
		Log.i(TAG, "setInputHolder");
		mInputHolder = holder;
		// onClick reads InputHolder.getIdTag first and falls back to the view id when it is 0.
		mInputHolder.addIdTag();
		mInputHolder.setOnClickListener(this);
		mInputHolder.setOnVoiceEventListener(voiceEventListener);
		if (mInputHolder.mRLEditTxt != null) {
			setEditTxtListener();
			mInputHolder.mEditTxt.setFocusable(true);
			mInputHolder.mEditTxt.setFocusableInTouchMode(true);
			mInputHolder.mEditTxt.requestFocus();
		}
	}

	/**
	 * findFocus searches only this view's subtree; any focused EditText there becomes the target
	 * for emoticons, send and delete.
	 */
	public void findFocusedEditTxt() {
		View view = findFocus();
		if (view instanceof EditText) {
			setEditTxt((EditText) view);
		}
	}

	/**
	 * The identity check avoids re-adding listeners to the same field. The previous field keeps
	 * the listeners it already had.
	 */
	public void setEditTxt(EditText editTxt) {
		Log.i(TAG, "setEditTxt");
		if (mInputHolder.mEditTxt == editTxt)
			return;
		mInputHolder.setEditTxt(editTxt);
		setEditTxtListener();
		mInputHolder.mEditTxt.setFocusable(true);
		mInputHolder.mEditTxt.setFocusableInTouchMode(true);
	}

	public boolean isMediaShow() {
		// True only when the media child was the last one shown and the keyboard state is 102.
		return mChildViewPosition == FUNC_CHILLDVIEW_MEDIAS
				&& mKeyboardState == 102;
	}

	public boolean isOpen() {
		// Any state other than 100 counts as open.
		return mKeyboardState != 100;
	}

	/**
	 * True makes the field focusable, focuses it and tints its container green; false removes
	 * focusability and tints it gray. Requires a non-null mEditTxt.
	 */
	private void setEditableState(boolean b) {
		if (b) {
			mInputHolder.mEditTxt.setFocusable(true);
			mInputHolder.mEditTxt.setFocusableInTouchMode(true);
			mInputHolder.mEditTxt.requestFocus();
			if (mInputHolder.mRLEditTxt != null) {
				mInputHolder.mRLEditTxt.setBackgroundResource(R.drawable.input_bg_green);
			}
		} else {
			mInputHolder.mEditTxt.setFocusable(false);
			mInputHolder.mEditTxt.setFocusableInTouchMode(false);
			if (mInputHolder.mRLEditTxt != null) {
				mInputHolder.mRLEditTxt.setBackgroundResource(R.drawable.input_bg_gray);
			}
		}
	}

	public EmoticonsToolBarView getEmoticonsToolBarView() {
		return mEmoticonsToolBarView;
	}

	public EmoticonsPageView getEmoticonsPageView() {
		return mEmoticonsPageView;
	}

	public ImageView addToolView(int icon) {
		// Returns null before the toolbar exists or for a non-positive resource id.
		if (mEmoticonsToolBarView != null && icon > 0) {
			return mEmoticonsToolBarView.addData(icon);
		}
		return null;
	}

	public ImageView addToolView(int icon, OnClickListener l) {
		if (mEmoticonsToolBarView != null && icon > 0) {
			return mEmoticonsToolBarView.addData(icon, l);
		}
		return null;
	}

	public void addFixedView(View view, boolean isRight) {
		if (mEmoticonsToolBarView != null) {
			mEmoticonsToolBarView.addFixedView(view, isRight);
		}
	}

	public void clearEditText() {
		if (mInputHolder.mEditTxt != null) {
			// Emptying the text fires the TextWatcher, which restores the empty-state send/media
			// buttons.
			mInputHolder.mEditTxt.setText("");
		}
	}
	
	/**
	 * 函数描述：执行在EditText中的删除按钮
	 * <p>
	 * 
	 */
	public void del() {
		// Simulates one delete key-down on the current field; it does nothing without a field.
		if(mInputHolder.mEditTxt != null){
			int action = KeyEvent.ACTION_DOWN;
			int code = KeyEvent.KEYCODE_DEL;
			KeyEvent event = new KeyEvent(action, code);
			mInputHolder.mEditTxt.onKeyDown(KeyEvent.KEYCODE_DEL, event);
		}
	}

	 /**
	  * Toggles mImgVwVoiceTxtSwitch without a null check, so the holder must provide that view.
	  */
	 public void setVideoVisibility(boolean b) {
	      if (b) {
	         mInputHolder.mImgVwVoiceTxtSwitch.setVisibility(View.VISIBLE);
	      } else {
	         mInputHolder.mImgVwVoiceTxtSwitch.setVisibility(View.GONE);
	      }
	 }

	/**
	 * Stores the flag for the TextWatcher and applies it at once, using the focused field's length
	 * to decide. The holder must provide both mImgVwMedia and mBtnSend.
	 */
	public void setMediaVisibility(boolean b) {
		mIsMediaVisibility = b;
		if (b) {
			findFocusedEditTxt();
			if (mInputHolder.mEditTxt != null && mInputHolder.mEditTxt.getText().length() > 0) {
				mInputHolder.mImgVwMedia.setVisibility(View.GONE);
				mInputHolder.mBtnSend.setVisibility(View.VISIBLE);
			} else {
				mInputHolder.mImgVwMedia.setVisibility(View.VISIBLE);
				mInputHolder.mBtnSend.setVisibility(View.GONE);
			}
		} else {
			mInputHolder.mBtnSend.setVisibility(View.VISIBLE);
			mInputHolder.mImgVwMedia.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Requires mVwGrpInput. The flag is also read by initView, closeEmKeyBoard, openEmKeyBoard and
	 * openSoftKeyboard.
	 */
	public void setInputLayoutGone(boolean b) {
		mIsInputGone = b;
		if (mIsInputGone) {
			mInputHolder.mVwGrpInput.setVisibility(View.GONE);
		} else {
			mInputHolder.mVwGrpInput.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Call after the views are built. Each call appends another media view through add, taking the
	 * next footer index, and this layout is the default media click receiver.
	 */
	@Override
	public void setBuilder(EmoticonsKeyboardBuilder builder) {
		mEmoticonsPageView.setBuilder(builder);
		mEmoticonsToolBarView.setBuilder(builder);
		View view = inflater.inflate(R.layout.view_medias, null);
		add(view);
		GridView gridVwMedias = (GridView)view.findViewById(R.id.gridVwMedias);
		adapter = new MediasAdapter(context, builder.mMediaBeanList);
		adapter.listener=this;
		gridVwMedias.setAdapter(adapter);
	}

	public void setMediaClickListener(MediasAdapter.MediaClickListener l) {
		// Has effect only after setBuilder has created the adapter.
		if (adapter != null) {
			adapter.listener=l;
		}
	}
	
	public void closeEmKeyBoard() {
		if (mIsInputGone && mInputHolder.mVwGrpInput != null) {
			mInputHolder.mVwGrpInput.setVisibility(View.GONE);
		}
		hideAutoView();
	}
	
	/**
	 * new Handler() binds to the calling thread's looper, so this must run on a looper thread. The
	 * zero delay defers showAutoView until the current event finishes, which is after onClick has
	 * closed the soft keyboard.
	 */
	public void openEmKeyBoard() {
		if (mInputHolder.mImgVwVoiceTxtSwitch != null) {
			mInputHolder.mImgVwVoiceTxtSwitch.setSelected(false);
		}
		if (mIsInputGone && mInputHolder.mVwGrpInput != null) {
			mInputHolder.mVwGrpInput.setVisibility(View.VISIBLE);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showAutoView();
			}
		}, 0L);

	}
	
	/**
	 * Back is consumed only while the footer and all its ancestors are visible; it then closes the
	 * panel and resets the face icon. Every other key goes to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.i(TAG, "dispatchKeyEvent");
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (mLLFootEMKeyBoard != null && mLLFootEMKeyBoard.isShown()) {
				Log.i(TAG, "hideAutoView");
				closeEmKeyBoard();
				mInputHolder.mImgVwFace.setImageResource(R.drawable.icon_face_nomal);
				return true;
			} else {
				Log.i(TAG, "hideAutoView not");
				return super.dispatchKeyEvent(event);
			}

		default:
			return super.dispatchKeyEvent(event);
		}

	}
	
	public void openSoftKeyboard(EditText et) {
		if (mIsInputGone && mInputHolder.mVwGrpInput != null) {
			mInputHolder.mVwGrpInput.setVisibility(View.VISIBLE);
		}
		Utils.openSoftKeyboard(mContext, et);
	}
	
	public void closeSoftKeyboard() {
		Utils.closeSoftKeyboard(mContext);
	}
	
	@Override
	public void onClick(View view) {
		// Holder views may carry an id tag; a result of 0 means none, and the view's own id is
		// used.
		int id = InputHolder.getIdTag(view);
		if (id == 0) {
			id = view.getId();
		}
		if (id == InputHolder.mImgVwFaceId) {
			switch (mKeyboardState) {
			// State 103 sets isSelfClose so that the OnSoftClose caused by closing the soft
			// keyboard below does not close the panel being opened, then falls through to the 100
			// path.
			case 103:
				isSelfClose = true;
				// falls through
			case 100:
				show(FUNC_CHILLDVIEW_EMOTICON);
				mInputHolder.mImgVwFace.setImageResource(R.drawable.icon_face_pop);
				openEmKeyBoard();
				Utils.closeSoftKeyboard(mContext);
				break;
			// In 102 with emoticons already visible, pressing face again swaps to the soft
			// keyboard; otherwise it only switches the visible child to emoticons.
			case 102:
				if (mChildViewPosition == FUNC_CHILLDVIEW_EMOTICON) {
					mInputHolder.mImgVwFace.setImageResource(R.drawable.icon_face_nomal);
					Utils.openSoftKeyboard(mContext, mInputHolder.mEditTxt);
				} else {
					show(FUNC_CHILLDVIEW_EMOTICON);
					mInputHolder.mImgVwFace.setImageResource(R.drawable.icon_face_pop);
				}
				break;
				
			default:
				break;
			}
		} else
		if (id == InputHolder.mBtnSendId) {
			// The listener gets the field's Editable before clearEditText empties the field.
			if (mKeyBoardBarViewListener != null) {
				mKeyBoardBarViewListener.OnSendBtnClick(mInputHolder.mEditTxt.getText());
			}
			clearEditText();
		} else if (id == InputHolder.mImgVwMediaId) {
			switch (mKeyboardState) {
			case 103:
				isSelfClose = true;
				// falls through
			case 100:
				show(FUNC_CHILLDVIEW_MEDIAS);
				mInputHolder.mImgVwFace.setImageResource(R.drawable.icon_face_nomal);
				if (mInputHolder.mRLEditTxt != null) {
					mInputHolder.mRLEditTxt.setVisibility(View.VISIBLE);
				}
				if (mInputHolder.mBtnVoice != null) {
					mInputHolder.mBtnVoice.setVisibility(View.GONE);
				}
				openEmKeyBoard();
				Utils.closeSoftKeyboard(mContext);
				break;
			case 102:
				mInputHolder.mImgVwFace.setImageResource(R.drawable.icon_face_nomal);
				if (mChildViewPosition == FUNC_CHILLDVIEW_MEDIAS) {
					Utils.openSoftKeyboard(mContext, mInputHolder.mEditTxt);
				} else {
					show(FUNC_CHILLDVIEW_MEDIAS);
				}
				break;

			default:
				break;
			}
			
		} else if (id == InputHolder.mImgVwVoiceTxtSwitchId) {
			// A visible text container means switching to voice: close the panel, select the
			// switch, hide the text and show the voice button. Otherwise it returns to text input
			// and opens the soft keyboard.
			if (mInputHolder.mRLEditTxt != null && mInputHolder.mRLEditTxt.isShown()) {
				closeEmKeyBoard();
				if (mInputHolder.mImgVwVoiceTxtSwitch != null) {
					mInputHolder.mImgVwVoiceTxtSwitch.setSelected(true);
				}
				if (mInputHolder.mRLEditTxt != null) {
					mInputHolder.mRLEditTxt.setVisibility(View.GONE);
				}
				if (mInputHolder.mBtnVoice != null) {
					mInputHolder.mBtnVoice.setVisibility(View.VISIBLE);
				}
				
			} else {
				if (mInputHolder.mImgVwVoiceTxtSwitch != null) {
					mInputHolder.mImgVwVoiceTxtSwitch.setSelected(false);
				}
				if (mInputHolder.mBtnVoice != null) {
					mInputHolder.mBtnVoice.setVisibility(View.GONE);
				}
				if (mInputHolder.mRLEditTxt != null) {
					mInputHolder.mRLEditTxt.setVisibility(View.VISIBLE);

					// Runs 20 ms later, after this click returns. It focuses and clicks the
					// container, then opens the keyboard; callOnClick needs API 15.
					postDelayed(new Runnable() {
						@Override
						@TargetApi(15)
						public void run() {
							mInputHolder.mRLEditTxt.requestFocus();
							mInputHolder.mRLEditTxt.callOnClick();
							Utils.openSoftKeyboard(mContext,
									mInputHolder.mEditTxt);
						}
					}, 20);
				}
				
			}
		} else if (id == InputHolder.mBtnVoiceId){
			if (mKeyBoardBarViewListener != null) {
			}
		}
	}

	public void add(View view) {
		// FILL_PARENT is the older name of MATCH_PARENT. Appended views take the next footer
		// index.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mLLFootEMKeyBoard.addView(view, params);
	}

	/**
	 * If the view is not in the footer, indexOfChild gives -1; show(-1) then hides every child and
	 * leaves mChildViewPosition unchanged. State 103 also marks a self-close and closes the soft
	 * keyboard.
	 */
	public void show(View view) {
		int position = mLLFootEMKeyBoard.indexOfChild(view);
		show(position);
		switch (mKeyboardState) {
		case 103:
			isSelfClose = true;
			Utils.closeSoftKeyboard(mContext);
			break;
		default:
			break;
		}
	}

	public void showEmoticonView() {
		show(FUNC_CHILLDVIEW_EMOTICON);
	}

	/**
	 * Example with 2 children: show(1) hides child 0, shows child 1 and sets mChildViewPosition to
	 * 1, while show(2) changes nothing. The panel itself is not opened here; callers use
	 * openEmKeyBoard.
	 */
	protected void show(int position) {
		Log.i(TAG, "show " + position);
		findFocusedEditTxt();

		int childCount = mLLFootEMKeyBoard.getChildCount();
		if (position < childCount) {
			for (int i = 0; i < childCount; i++) {
				if (i == position) {
					mLLFootEMKeyBoard.getChildAt(i).setVisibility(View.VISIBLE);
					mChildViewPosition = i;
				} else {
					mLLFootEMKeyBoard.getChildAt(i).setVisibility(View.GONE);
				}
			}
		}
		// Posted so the listener sees the state after the current event finishes; -1 is passed as
		// the height.
		post(new Runnable() {
			@Override
			public void run() {
				if (mKeyBoardBarViewListener != null) {
					mKeyBoardBarViewListener.OnKeyBoardStateChange(
							mKeyboardState, -1);
				}
			}
		});
	}

	/**
	 * The superclass updates the state first; the posted step resets the face icon and reports the
	 * new state and height.
	 */
	@Override
	public void OnSoftPop(final int height) {
		super.OnSoftPop(height);
		post(new Runnable() {
			@Override
			public void run() {
				mInputHolder.mImgVwFace.setImageResource(R.drawable.icon_face_nomal);
				if (mKeyBoardBarViewListener != null) {
					mKeyBoardBarViewListener.OnKeyBoardStateChange(
							mKeyboardState, height);
				}
			}
		});
	}

	@Override
	public void OnSoftClose(int height) {
		super.OnSoftClose(height);
		// A soft-keyboard close also closes the panel unless a click set isSelfClose. The flag is
		// cleared on every close, so it covers exactly one close.
		if (!isSelfClose) {
			closeEmKeyBoard();
		}
		isSelfClose = false;
		if (mKeyBoardBarViewListener != null) {
			mKeyBoardBarViewListener.OnKeyBoardStateChange(mKeyboardState,
					height);
		}
	}

	@Override
	public void OnSoftChanegHeight(int height) {
		super.OnSoftChanegHeight(height);
		if (mKeyBoardBarViewListener != null) {
			mKeyBoardBarViewListener.OnKeyBoardStateChange(mKeyboardState,
					height);
		}
	}

	/**
	 * Optional listener; every callback null-checks it.
	 */
	KeyBoardBarViewListener mKeyBoardBarViewListener;

	public void setOnKeyBoardBarViewListener(KeyBoardBarViewListener l) {
		mKeyBoardBarViewListener = l;
	}

	public interface KeyBoardBarViewListener {

		void OnKeyBoardStateChange(int state, int height);

		void OnSendBtnClick(Editable msg);

		void OnVoiceStateChage(EVoiceState state);

	};

	@Override
	public void onToolBarItemClick(int position) {

	}

	public enum EVoiceState {
		VOICE_RECORD_START, VOICE_RECORD_DONE, VOICE_RECORD_CANCLE, VOICE_MOVE_CANCLE, VOICE_MOVE_START, VOICE_TOO_SHORT
	};

	/**
	 * Last state passed to onVoiceState. Once it is VOICE_RECORD_DONE, later states are ignored
	 * until onActionDown resets it to VOICE_RECORD_START.
	 */
	EVoiceState lastState;

	VoicePopupWindow popupWindown;
	/**
	 * Set on press and reset by onVoiceStart; onActionUp measures the recording length from it.
	 */
	Long startTime;
	/**
	 * True from onVoiceStart until stop, cancel or too-short.
	 */
	Boolean isVoiceStart = false;
	/**
	 * True while the finger is down on the voice button.
	 */
	Boolean isAction = false;
	/**
	 * A deltaY below -400 counts as a cancel gesture, both while moving and on release.
	 */
	float deltaCancle = -400;

	EventTextView.onEventListener voiceEventListener = new EventTextView.onEventListener() {
		// A press during an active recording only changes the button text. Otherwise it creates a
		// fresh popup, and VOICE_RECORD_START is reported 200 ms later only if the finger is still
		// down; a 150 ms tap reports nothing.
		@Override
		public void onActionDown() {
			mInputHolder.mBtnVoice.setEnabled(false);
			mInputHolder.mBtnVoice.setText(R.string.btn_text_speak2);
			synchronized (isVoiceStart) {
				if (isVoiceStart) {
					return;
				}
			}
			isAction = true;
			popupWindown = new VoicePopupWindow(context);
			startTime = System.currentTimeMillis();

			lastState = EVoiceState.VOICE_RECORD_START;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isAction) {
						onVoiceState(EVoiceState.VOICE_RECORD_START);
					}
				}
			}, 200);

		}

		// Reports only transitions during a recording. For example, deltaY -500 sends
		// VOICE_MOVE_CANCLE once, and a later move to -100 sends VOICE_MOVE_START.
		@Override
		public void onActionMove(float deltaY, float deltaX) {
			if (isVoiceStart) {
				EVoiceState state;
				if (deltaY < deltaCancle) {
					state = EVoiceState.VOICE_MOVE_CANCLE;
				} else {
					state = EVoiceState.VOICE_MOVE_START;
				}
				if (state != lastState) {
					onVoiceState(state);
				}
			}

		}

		// If recording never started, it only dismisses the popup and restores the button.
		// Otherwise the duration test comes first: a release 800 ms after startTime is
		// VOICE_TOO_SHORT even when dragged past -400.
		@Override
		public void onActionUp(float deltaY, float deltaX) {
			isAction = false;
			synchronized (isVoiceStart) {
				if (!isVoiceStart) {
					if (popupWindown != null)
						popupWindown.dismiss();
					mInputHolder.mBtnVoice.setEnabled(true);
					mInputHolder.mBtnVoice.setText(R.string.btn_text_speak);
					return;
				}
			}
			EVoiceState state;
			if (System.currentTimeMillis() - startTime < 1000) {
				state = EVoiceState.VOICE_TOO_SHORT;
			} else if (deltaY < deltaCancle) {
				state = EVoiceState.VOICE_RECORD_CANCLE;
			} else {
				state = EVoiceState.VOICE_RECORD_DONE;
			}
			onVoiceState(state);

		}
	};

	/**
	 * lastState must already be set, which onActionDown does. Cancel and too-short clear
	 * isVoiceStart, and too-short re-enables the button after 600 ms. Every state except
	 * VOICE_RECORD_DONE is forwarded to the popup, and all of them go to the listener.
	 */
	void onVoiceState(EVoiceState state) {
		if (lastState.equals(EVoiceState.VOICE_RECORD_DONE)) {
			return;
		}
		lastState = state;
		switch (state) {
		case VOICE_RECORD_START:
			break;
		case VOICE_MOVE_CANCLE:
			mInputHolder.mBtnVoice.setText(R.string.btn_text_speak3);
			break;
		case VOICE_MOVE_START:
			mInputHolder.mBtnVoice.setText(R.string.btn_text_speak2);
			break;
		case VOICE_RECORD_DONE:
			mInputHolder.mBtnVoice.setEnabled(true);
			mInputHolder.mBtnVoice.setText(R.string.btn_text_speak);
			break;
		case VOICE_RECORD_CANCLE:
			isVoiceStart = false;
			mInputHolder.mBtnVoice.setEnabled(true);
			mInputHolder.mBtnVoice.setText(R.string.btn_text_speak);
			break;
		case VOICE_TOO_SHORT:
			isVoiceStart = false;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mInputHolder.mBtnVoice.setEnabled(true);
					mInputHolder.mBtnVoice.setText(R.string.btn_text_speak);
				}
			}, 600);
			break;
		default:
			break;
		}
		if (state != EVoiceState.VOICE_RECORD_DONE && popupWindown != null) {
			popupWindown.setVoiceState(state);
		}
		if (mKeyBoardBarViewListener != null) {
			mKeyBoardBarViewListener.OnVoiceStateChage(state);
		}
	}

	public void setVolume(int volume) {
		if (popupWindown != null) {
			popupWindown.setVolume(volume);
		}
	}

	/**
	 * If the finger has already lifted, it reports VOICE_RECORD_CANCLE and returns without
	 * starting. Otherwise it restarts startTime, so the 1000 ms minimum counts from the real
	 * start, shows the popup centred on the root view and vibrates for 10 ms.
	 */
	public void onVoiceStart() {
		synchronized (isVoiceStart) {
			if (!isAction) {
				if (mKeyBoardBarViewListener != null) {
					mKeyBoardBarViewListener
							.OnVoiceStateChage(EVoiceState.VOICE_RECORD_CANCLE);
				}
				return;
			}
			startTime = System.currentTimeMillis();
			if (popupWindown != null) {
				popupWindown.showAtLocation(getRootView(), Gravity.CENTER, 0,
						0);
			}
			isVoiceStart = true;
		}

		Vibrator myVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		myVibrator.vibrate(10);  
	}

	/**
	 * A duration below 1 shows the too-short state on the popup; any other value dismisses it as
	 * done.
	 */
	public void onVoiceStop(int dur) {
		synchronized (isVoiceStart) {
			isVoiceStart = false;
			if (dur < 1) {
				if (popupWindown != null) {
					popupWindown.setVoiceState(EVoiceState.VOICE_TOO_SHORT);
				}
			} else {
				if (popupWindown != null) {
					popupWindown.setVoiceState(EVoiceState.VOICE_RECORD_DONE);
				}
			}
		}
	}

	/**
	 * In seconds: a popup's timer runs for audioMaxDur*1000 ms, 100000 by default. The value is
	 * read when a VoicePopupWindow is constructed, so changes affect only later presses.
	 */
	private int audioMaxDur = 100;

	public void setAudioMaxDur( int audioMaxDur ) {
		this.audioMaxDur = audioMaxDur;
	}

	/**
	 * Inner class: it uses the outer context, audioMaxDur, onVoiceState and postDelayed.
	 */
	public class VoicePopupWindow extends PopupWindow {
		int leftSec = 0;
		/**
		 * The remaining-time tip appears only while fewer than 6 seconds are left.
		 */
		int noticeSec = 6;
		CountDownTimer timer = new CountDownTimer(audioMaxDur*1000, 1000) {
			// The cast applies before division, so 4500 ms left gives 4+1 = 5; since 5 < 6, the
			// tip shows 5 while the state is VOICE_MOVE_START.
			@Override
			public void onTick(long millisUntilFinished) {
				leftSec = (int) millisUntilFinished / 1000 + 1;
				if (leftSec < noticeSec && leftSec > 0 && state == EVoiceState.VOICE_MOVE_START) {
					ttVwWinTip.setText("还能拍摄" + leftSec + "秒");
				}
			}

			// Reaching the maximum duration ends the recording as VOICE_RECORD_DONE, which
			// restores the button and notifies the listener.
			@Override
			public void onFinish() {
				onVoiceState(EVoiceState.VOICE_RECORD_DONE);
			}
		};
		EVoiceState state;
		/**
		 * Volume is scaled into lv = 8 image levels against a maximum reading of voiceMaxNum = 15.
		 */
		int voiceMaxNum =15;
		int lv = 8;
		int lv_c = -1;
		View contentView;
		ImageView imgWinTip1;
		ImageView imgWinTip2;
		ImageView imgWinTip3;
		TextView ttVwWinTip;
		Context mContext = context;

		public VoicePopupWindow(Context content) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.popupwindow_voice, null);
			imgWinTip1 = (ImageView) contentView.findViewById(R.id.imgWinTip1);
			imgWinTip2 = (ImageView) contentView.findViewById(R.id.imgWinTip2);
			imgWinTip3 = (ImageView) contentView.findViewById(R.id.imgWinTip3);
			ttVwWinTip = (TextView) contentView.findViewById(R.id.ttVwWinTip);
			setContentView(contentView);
			setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
			setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			Drawable dd = context.getResources().getDrawable(
					R.drawable.bg_voice_win);
			setBackgroundDrawable(dd);
		}
		
		/**
		 * Updates the popup's icons, tip text and countdown timer for the given recording state.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void setVoiceState(EVoiceState state) {
			this.state = state;
			// Clearing the tip background each call means only VOICE_MOVE_CANCLE shows the tip
			// background. setBackground needs API 16.
			ttVwWinTip.setBackground(null);
			switch (state) {
			case VOICE_RECORD_START:
				imgWinTip1.setVisibility(View.VISIBLE);
				imgWinTip2.setVisibility(View.VISIBLE);
				imgWinTip3.setVisibility(View.INVISIBLE);
				// The countdown starts only on VOICE_RECORD_START. Cancel, done and too-short all
				// cancel it, and too-short dismisses the popup 500 ms later.
				timer.start();
				break;
			case VOICE_MOVE_CANCLE:
				imgWinTip1.setVisibility(View.INVISIBLE);
				imgWinTip2.setVisibility(View.INVISIBLE);
				imgWinTip3.setVisibility(View.VISIBLE);
				imgWinTip3.setImageResource(R.drawable.voice_cancel);
				ttVwWinTip.setBackgroundResource(R.drawable.bg_voice_tip);
				ttVwWinTip.setText(R.string.btn_text_speak3);
				break;
			case VOICE_MOVE_START:
				imgWinTip1.setVisibility(View.VISIBLE);
				imgWinTip2.setVisibility(View.VISIBLE);
				imgWinTip3.setVisibility(View.INVISIBLE);
				if (leftSec < noticeSec && leftSec > 0) {
					ttVwWinTip.setText("还能拍摄" + leftSec + "秒");
				} else {
					ttVwWinTip.setText(R.string.btn_text_speak4);
				}
				setVolumeLv(lv_c);
				break;
			case VOICE_RECORD_CANCLE:
				dismiss();
				timer.cancel();
				break;
			case VOICE_RECORD_DONE:
				dismiss();
				timer.cancel();
				break;
			case VOICE_TOO_SHORT:
				imgWinTip1.setVisibility(View.INVISIBLE);
				imgWinTip2.setVisibility(View.INVISIBLE);
				imgWinTip3.setVisibility(View.VISIBLE);
				imgWinTip3.setImageResource(R.drawable.voice_warnning);
				ttVwWinTip.setText(R.string.btn_text_speak5);
				postDelayed(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				}, 500);
				timer.cancel();
				break;
			default:
				break;
			}
		}

		public void setVoiceMaxNum(int voiceMaxNum) {
			this.voiceMaxNum = voiceMaxNum;
		}

		/**
		 * Levels update only in VOICE_MOVE_START. Example: num 7 gives 8*7/15 = 3, showing
		 * voice_signal004; num 15 gives 8, which falls to the default image.
		 */
		public void setVolume(int num) {
			if (state == EVoiceState.VOICE_MOVE_START) {
				int pos = lv * num / voiceMaxNum;
				if (pos != lv_c) {
					setVolumeLv(pos);
				}
			}
		}

		/**
		 * Levels 0 to 7 map to voice_signal001 to voice_signal008; any other value, including -1
		 * and 8, shows voice_signal008.
		 */
		public void setVolumeLv(int num) {
			switch (num) {
			case 0:
				imgWinTip2.setImageResource(R.drawable.voice_signal001);
				break;
			case 1:
				imgWinTip2.setImageResource(R.drawable.voice_signal002);
				break;
			case 2:
				imgWinTip2.setImageResource(R.drawable.voice_signal003);
				break;
			case 3:
				imgWinTip2.setImageResource(R.drawable.voice_signal004);
				break;
			case 4:
				imgWinTip2.setImageResource(R.drawable.voice_signal005);
				break;
			case 5:
				imgWinTip2.setImageResource(R.drawable.voice_signal006);
				break;
			case 6:
				imgWinTip2.setImageResource(R.drawable.voice_signal007);
				break;
			case 7:
				imgWinTip2.setImageResource(R.drawable.voice_signal008);
				break;
			default:
				imgWinTip2.setImageResource(R.drawable.voice_signal008);
				break;
			}
		}

	}

	/**
	 * Default media click handler: it shows a short toast (duration 0 is LENGTH_SHORT) with the
	 * item's function name. setMediaClickListener replaces it.
	 */
	@Override
	public void OnMediaClickListener(View v, MediaBean mediaBean) {
		Toast.makeText(mContext, mediaBean.getFuncName(), 0).show();
	}
}
