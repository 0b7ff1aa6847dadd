/*
 * The setters store the current sex and the listener and return the builder, so calls can be
 * chained. createDialog reads both once and builds a dialog 80% of the screen width, with the
 * radio buttons checked from the stored value. Both buttons share one click listener that maps the
 * tapped id to 1 or 2, stores it back, reports it and closes the dialog.
 */
package com.alreza.locate.ui.findlost;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.alreza.locate.R;

/**
 * Builds a dialog to pick a sex: 1 male, 2 female. The current choice (-1 none) is shown checked;
 * a tap reports the picked one and closes the dialog.
 */
public class SexSelectDialogBuilder {
	private OnSexSelectListener sexSelectListener;

	private Context context;
	/**
	 * Any value other than 1 or 2, such as this -1, leaves both buttons unchecked.
	 */
	private int selectedSex = -1;

	public SexSelectDialogBuilder(Context context) {
		this.context = context;
	}

	public SexSelectDialogBuilder setSelectedSex(int selectedSex) {
		this.selectedSex = selectedSex;
		return this;
	}

	public SexSelectDialogBuilder setOnSexSelectListener(
			OnSexSelectListener sexSelectListener) {
		this.sexSelectListener = sexSelectListener;
		return this;
	}

	public Dialog createDialog() {
		final Dialog dialog = new Dialog(context, R.style.DefaultDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_sex_select);

		Window window = dialog.getWindow();
		WindowManager wm = window.getWindowManager();
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		// 80% of the screen width, as the input dialog.
		params.width = (int) (display.getWidth() * 0.8);
		// The attributes are set back so the new width takes effect; on a 1080 px wide display the
		// dialog is 864 px wide.
		window.setAttributes(params);

		RadioButton maleView = dialog.findViewById(R.id.rb_sex_male);
		RadioButton femaleView = dialog.findViewById(R.id.rb_sex_female);
		maleView.setChecked(selectedSex == 1);
		femaleView.setChecked(selectedSex == 2);

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any id other than the male button counts as female. The choice is also stored in
				// this builder, so a later createDialog starts with it checked.
				selectedSex = v.getId() == R.id.rb_sex_male ? 1 : 2;
				if (sexSelectListener != null)
					sexSelectListener.onSexSelected(selectedSex);
				dialog.dismiss();
			}
		};
		maleView.setOnClickListener(clickListener);
		femaleView.setOnClickListener(clickListener);
		// Back closes the dialog without calling the listener.
		dialog.setCancelable(true);
		return dialog;
	}

	public interface OnSexSelectListener {
		public void onSexSelected(int selectSex);
	}
}
