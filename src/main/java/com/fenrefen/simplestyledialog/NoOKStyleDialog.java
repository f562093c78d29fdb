/*
 * A cancelable modal dialog that shows an optional title, up to four text lines and a close
 * button, with the fourth line underlined and clickable. Setters store their values in fields, so
 * onCreate can apply them once the layout views exist, and later calls update the views directly.
 * Showing plays the modal_in animation from onStart. dismiss plays modal_out and removes the
 * window only when that animation ends. The action value passed to setMessage decides which code
 * the listener's OnClickHere receives, and whether the close button reports at all.
 */
package com.fenrefen.simplestyledialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;

import com.view.FontFreeTextView;

public class NoOKStyleDialog extends Dialog {

	private int mDialogType;
	public static final int DIALOG_TYPE_SINGLE_BUTTON = 1;
	public static final int DIALOG_TYPE_DOUBLE_BUTTON = 2;
	public static final int DIALOG_TYPE_TRIPLE_BUTTON = 3;
	/**
	 * Holds the type given to the constructor and is reapplied in onCreate; the public constructor
	 * always passes DIALOG_TYPE_SINGLE_BUTTON.
	 */
	private int mButtonCount;
	private View mDialogView;
	private FontFreeTextView mDialogTitleTextView;
	private String mDialogTitleText;
	private FontFreeTextView dialog_textView_one_message;
	private FontFreeTextView dialog_textView_tow_message;
	private FontFreeTextView dialog_textView_three_left_message;
	private FontFreeTextView dialog_textView_three_right_message;
	private String mDialogmessage_one_Str = "";
	private String mDialogmessage_tow_Str = "";
	private String dialog_textView_three_left_Str = "";
	private String dialog_textView_three_right_Str = "";

	private String mMiddleButtonText;
	private String mLeftButtonText;
	private AnimationSet mInAnim;
	private AnimationSet mOutAnim;
	private OnSimpleClickListener textviewListener;
	private Context mContext = null;
	/**
	 * Set by setMessage. The right-hand text reports 2 when this is 2 and 1 otherwise; the close
	 * button reports only when it is 3, so the default 0 makes the close button silent.
	 */
	private int action=0;
	
	private Button close_btn;
	private String mButtonText;


	public NoOKStyleDialog(Context context) {
		this(context, DIALOG_TYPE_SINGLE_BUTTON);
	}

	/**
	 * Both flags make back presses and outside touches go through dismiss, so they also get the
	 * out animation.
	 */
	private NoOKStyleDialog(Context context, int dialog_type) {
		super(context, R.style.simple_dialog_style);
		mButtonCount = dialog_type;
		mContext = context;
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		setDialogType(dialog_type);

		mInAnim = (AnimationSet) AnimationLoader.loadAnimation(getContext(),
				R.anim.modal_in);
		mOutAnim = (AnimationSet) AnimationLoader.loadAnimation(getContext(),
				R.anim.modal_out);
		mOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mDialogView.setVisibility(View.GONE);
				// Posting defers the real removal to a later message on the view's queue, so the
				// window is not torn down inside the animation callback.
				mDialogView.post(new Runnable() {
					@Override
					public void run() {
						// Calls Dialog.dismiss directly; the overridden dismiss would only start
						// the out animation again.
						NoOKStyleDialog.super.dismiss();
					}
				});
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nookdialog_layout);
		// The content frame is the view both animations run on; it stays null until onCreate,
		// which dismiss checks for.
		mDialogView = getWindow().getDecorView().findViewById(
				android.R.id.content);
		mDialogTitleTextView = findViewById(R.id.dialog_textView_title);
		dialog_textView_one_message = findViewById(R.id.dialog_textView_one_message);
		dialog_textView_tow_message = findViewById(R.id.dialog_textView_tow_message);
		dialog_textView_three_left_message = findViewById(R.id.dialog_textView_three_left_message);
		dialog_textView_three_right_message = findViewById(R.id.dialog_textView_three_right_message);
		close_btn=findViewById(R.id.close_btn);
		
		dialog_textView_three_right_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The right-hand text reports code 2 when action is 2, and code 1 for every
				// other value.
				if(action!=2){
					if (textviewListener != null) {
						textviewListener.OnClickHere(NoOKStyleDialog.this,1);
					}
				}else{
					if (textviewListener != null) {
						textviewListener.OnClickHere(NoOKStyleDialog.this,2);
					}
				}
			}
		});
		dialog_textView_three_right_message.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss only starts the out animation, so the listener below runs while the
				// dialog is still on screen.
				dismiss();
				if(action==3){
					if (textviewListener != null) {
						textviewListener.OnClickHere(NoOKStyleDialog.this,action);
					}
				}
			}
		});
		
		// Setters called before show found null views and only stored their values; this replays
		// them now that the views exist.
		setDialogType(mButtonCount);
		setTitle(getTitle());
		setMessage(mDialogmessage_one_Str,mDialogmessage_tow_Str,dialog_textView_three_left_Str, dialog_textView_three_right_Str,action);
		setMiddleButtonText(getMiddleButtonText());
		setLeftButtonText(getLeftButtonText());
		changeDialogType(getDialogType(), true);
	}

	@Override
	protected void onStart() {
		// Runs on every show, so a dialog shown again after dismissal animates in again.
		mDialogView.startAnimation(mInAnim);
	}

	@Override
	public void dismiss() {

		// This only starts the out animation. The window is removed later by the mOutAnim
		// listener, so the dialog stays on screen until the animation ends. A dialog never shown
		// has no view to animate and is dismissed at once.
		if (mDialogView == null) {
			super.dismiss();
			return;
		}
		mDialogView.startAnimation(mOutAnim);
	}
	/**
	 * Stores the single listener used by both the right-hand text and the close button, replacing
	 * any earlier one; with null, clicks still dismiss but report nothing.
	 */
	public NoOKStyleDialog setTextViewClick(String text,OnSimpleClickListener listener) {
		textviewListener = listener;
		return this;
	}
	public NoOKStyleDialog changeDialogType(int dialog_type) {
		changeDialogType(dialog_type, false);
		return this;
	}
	/**
	 * When isFromCreate is true, resetView is skipped, because onCreate has just built the views.
	 */
	private void changeDialogType(int dialog_type, boolean isFromCreate) {
		setDialogType(dialog_type);
		// only call this if we are calling this method after the dialog has been created
		if ((mDialogView != null) && !isFromCreate) {
			resetView();
		}
	}

	private void setDialogType(int dialog_type) {
		mDialogType = dialog_type;
	}
	private int getDialogType() {
		return mDialogType;
	}
	/**
	 * A null title changes no view, and an empty title hides the view. For example, setTitle("")
	 * after show hides the title, while setTitle("Note") shows "Note".
	 */
	public NoOKStyleDialog setTitle(String title) {
		mDialogTitleText = title;
		if (mDialogTitleTextView != null) {
			if(title!=null){
				if(title.equals("")){
					mDialogTitleTextView.setVisibility(View.GONE);
				}else{
					mDialogTitleTextView.setVisibility(View.VISIBLE);
					mDialogTitleTextView.setText(mDialogTitleText);
				}
			}
		}
		return this;
	}
	/**
	 * Returns "" for a null title, so the replay in onCreate hides the title when none was set.
	 */
	private String getTitle() {
		if (mDialogTitleText != null) {
			return mDialogTitleText;
		}
		return "";
	}
	private void resetView() {
	}

	/**
	 * Each null or empty string hides its view and clears its text. The views are updated only
	 * once all four exist, and before that the values are only stored. For example,
	 * setMessage("A", null, "", "Tap", 3) shows "A" and "Tap", and the close button then reports
	 * 3.
	 */
	public NoOKStyleDialog setMessage(String mdialogmessage_one_str,String mdialogmessage_tow_str ,String dialog_textView_three_left_str,String dialog_textView_three_right_str,int action) {
		this.action=action;
		mDialogmessage_one_Str = mdialogmessage_one_str;
		mDialogmessage_tow_Str = mdialogmessage_tow_str;
		dialog_textView_three_left_Str = dialog_textView_three_left_str;
		dialog_textView_three_right_Str = dialog_textView_three_right_str;
		
		if (dialog_textView_one_message != null&&dialog_textView_tow_message != null&&dialog_textView_three_left_message != null&&dialog_textView_three_right_message != null) {
			if(TextUtils.isEmpty(mdialogmessage_one_str)){
				dialog_textView_one_message.setText("");
				dialog_textView_one_message.setVisibility(View.GONE);
			}else{
				dialog_textView_one_message.setText(mDialogmessage_one_Str);
				dialog_textView_one_message.setVisibility(View.VISIBLE);	
			}
			if(TextUtils.isEmpty(mDialogmessage_tow_Str)){
				dialog_textView_tow_message.setText("");
				dialog_textView_tow_message.setVisibility(View.GONE);
			}else{
				dialog_textView_tow_message.setText(mDialogmessage_tow_Str);
				dialog_textView_tow_message.setVisibility(View.VISIBLE);	
			}
			if(TextUtils.isEmpty(dialog_textView_three_left_Str)){
				dialog_textView_three_left_message.setText("");	
				dialog_textView_three_left_message.setVisibility(View.GONE);
			}else{
				dialog_textView_three_left_message.setText(dialog_textView_three_left_Str);
				dialog_textView_three_left_message.setVisibility(View.VISIBLE);		
			}
			if(TextUtils.isEmpty(dialog_textView_three_right_Str)){
				dialog_textView_three_right_message.setText("");	
				dialog_textView_three_right_message.setVisibility(View.GONE);
			}else{
				dialog_textView_three_right_message.setText(dialog_textView_three_right_Str);
				dialog_textView_three_right_message.setVisibility(View.VISIBLE);		
			}		
		}
		return this;
	}

	private void setMiddleButtonText(String text) {
		mMiddleButtonText = text;
		
	}
	/**
	 * Returns "" for null, so the replay in onCreate never stores null.
	 */
	private String getMiddleButtonText() {
		if (mMiddleButtonText != null) {
			return mMiddleButtonText;
		}
		return "";
	}
	private void setLeftButtonText(String text) {
		mLeftButtonText = text;
	}
	private String getLeftButtonText() {
		if (mLeftButtonText != null) {
			return mLeftButtonText;
		}
		return "";
	}
	/**
	 * OnClickHere receives the dialog and the code chosen from action by the click handlers in
	 * onCreate.
	 */
	public interface OnSimpleClickListener {
		public void onClick(NoOKStyleDialog dialog);
		public void OnClickHere(NoOKStyleDialog dialog,int action);
	}
}
