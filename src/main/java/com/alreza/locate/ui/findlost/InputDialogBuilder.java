/*
 * Builds a titled single-line input dialog 80% as wide as the screen; tapping the tv_ok view trims
 * the input, shows a toast when it is empty, and otherwise hides the keyboard, hands the text to
 * the submit listener and dismisses. Callers call createDialog first and then fill inputView and
 * titleView, since both fields stay null until it runs.
 */
package com.alreza.locate.ui.findlost;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.utils.ToastUtils;

public class InputDialogBuilder {
	private OnSubmitListener submitListener;

	private Context context;
	public EditText inputView;
	public TextView titleView;
	private CharSequence text;
	

	public InputDialogBuilder(Context context) {
		this.context = context;
	}

	/**
	 * This can be called after createDialog, because the click handler reads the field at click
	 * time. It returns this for chaining.
	 */
	public InputDialogBuilder setOnSubmitListener(
			OnSubmitListener submitListener) {
		this.submitListener = submitListener;
		return this;
	}

	
	public Dialog createDialog() {
		final Dialog dialog = new Dialog(context, R.style.DefaultDialog);	
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_lost_edit);
	
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.AnimationDialogFormHead);
		WindowManager wm = window.getWindowManager();
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		// For example, a display 1080 pixels wide gives a dialog 864 pixels wide.
		params.width = (int) (display.getWidth() * 0.8);
		window.setAttributes(params);
		
		inputView = dialog.findViewById(R.id.et_phone);
		TextView okView = dialog.findViewById(R.id.tv_ok);
		titleView = dialog.findViewById(R.id.tv_title);
		
		if(!TextUtils.isEmpty(text))
			inputView.setText(text);
		
		okView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputStr = inputView.getText().toString().trim();
				if (TextUtils.isEmpty(inputStr)) {
					ToastUtils.show(context,context.getString(R.string.tip_create_group_diy_emty));
					return;
				}
				
				// With no listener set, a non-empty submit does nothing and the dialog stays open.
				if (submitListener != null) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
					submitListener.onSubmit(inputStr);
					dialog.dismiss();
				}
			}
		});
		dialog.setCancelable(true);
		return dialog;
	}

	public interface OnSubmitListener {
		public void onSubmit(String value);
	}
}
