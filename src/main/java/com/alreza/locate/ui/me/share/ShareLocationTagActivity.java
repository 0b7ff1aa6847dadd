/*
 * Edits a text tag and returns it to the caller. onCreate takes the value from saved state if it
 * is non-empty, and otherwise from the intent extra "tag". It fills the box with that value, puts
 * the cursor at its end and shows the keyboard. The done button calls submit, which returns the
 * trimmed text under "tag" with RESULT_OK. The clean icon empties the box.
 */
package com.alreza.locate.ui.me.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alreza.locate.R;
import com.alreza.locate.ui.base.BaseMeActivity;

public class ShareLocationTagActivity extends BaseMeActivity
{
	private EditText nameEdit;
	private String tag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			tag = savedInstanceState.getString("ShareLocationTagActivity:tag");
		}
		// TextUtils.isEmpty treats null and "" alike, so an empty saved value also falls back to
		// the intent extra.
		if(TextUtils.isEmpty(tag)){
			tag = getIntent().getStringExtra("tag");
		}
		getLayoutInflater().inflate(R.layout.activity_edit, containerLayout, true);
		titleView.setText(R.string.tip_share_location_tag_hint);
		functionView.setVisibility(View.GONE);
		functionView.setText(R.string.ctrl_complete);
		findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submit();
			}
		});
		nameEdit = (EditText)findViewById(R.id.et_name);
		nameEdit.setText(tag);
		nameEdit.setSelection(tag.length());
		nameEdit.setFocusable(true);
		showInputMethod(nameEdit);
		findViewById(R.id.iv_clean).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				nameEdit.setText("");
			}
		});
	}
	
	void submit()
	{
		Intent intent = new Intent();
		// Trimming strips outer spaces; a box holding only spaces returns "".
		intent.putExtra("tag", nameEdit.getText().toString().trim());
		setResult(RESULT_OK, intent);
		hideInputMethod(nameEdit);
		finish();
	}
	
	@Override
	public void onFunctionClick()
	{
	}
	
	public static void start(Activity context,String tag){
		// An instance initializer in an anonymous Intent subclass adds the extra, and the caller
		// receives the result under request code 101.
		context.startActivityForResult(new Intent(context,ShareLocationTagActivity.class){
			{
				putExtra("tag",tag);
			}
		},101);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// This saves the tag field, the value loaded in onCreate, under the key that onCreate
		// reads back first.
		outState.putString("ShareLocationTagActivity:tag",tag);
	}
}
