/*
 * Lists shared locations and opens the tapped one on a map. start passes the list under the extra
 * "addrs". initList copies it into the addrs field, or finishes the activity if it is absent.
 * ShareAdapter and the click listener both read that same field. Each row shows the address's time
 * string, parsed by parseTime as GMT+8 and reformatted as "MM-dd HH:mm" in the device time zone,
 * then the address text.
 */
package com.alreza.locate.ui.me.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alreza.locate.R;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.vo.ShareModel.ShareAddr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ShareLocationListActivity extends BaseMeActivity
{
	public static final void start(Activity context, ArrayList<ShareAddr> addrs){
		context.startActivity(new Intent(context, ShareLocationListActivity.class)
				.putExtra("addrs", addrs));
	}
	
	@Bind(R.id.listview)
	ListView listview;
	private ShareAdapter adapter;
	/**
	 * This formatter has no time zone set, so it prints in the device's default zone.
	 */
	private SimpleDateFormat dateFormat=new SimpleDateFormat("MM-dd HH:mm");
	private ArrayList<ShareAddr> addrs=new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this, getLayoutInflater().inflate(R.layout.activity_share_location_list, containerLayout, true));
		initList();
	}
	
	private void initList()
	{
		ArrayList<ShareAddr> addrs=(ArrayList<ShareAddr>)getIntent().getSerializableExtra("addrs");
		if(addrs==null){
			finish();
			// finish does not stop this method; without the return, addAll(null) would throw.
			return;
		}
		this.addrs.addAll(addrs);
		titleView.setText("定位结果列表");
		listview.setAdapter(adapter=new ShareAdapter());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The row position indexes addrs directly, matching the adapter's getItem and
				// getItemId.
				ShareLocationDetailActivity.start(ShareLocationListActivity.this,
						ShareLocationListActivity.this.addrs.get(i));
			}
		});
	}
	
	@Override
	public void onFunctionClick(){
	
	}
	
	@Override
	protected void onDestroy()
	{
		ButterKnife.unbind(this);
		super.onDestroy();
	}
	
	public class ViewHolder
	{
		TextView descView;
	}
	
	public class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addrs.size();
		}

		@Override
		public Object getItem(int i) {
			return addrs.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The id is just the row position.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as a tag, so the lookup runs only for
			// newly inflated rows.
			if (view == null) {
				view = LayoutInflater.from(ShareLocationListActivity.this).
						inflate(R.layout.item_share_location_list, null);
				holder = new ViewHolder();
				holder.descView = (TextView) view.findViewById(R.id.tv_desc);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			ShareAddr addr=addrs.get(i);
			// If parseTime fails it returns 0, so the row shows the epoch start shifted into the
			// device zone.
			holder.descView.setText(dateFormat.format(parseTime(addr.getUT()))+" "+addr.getAddr());
			return view;
		}
	}
	
	// Parses a "yyyy-MM-dd HH:mm:ss" time in GMT+8 to epoch millis; 0 on failure
	public static long parseTime(String time)
	{
		// Stays 0 if parsing throws, so callers get a fallback instead of an exception.
		long l = 0;
		try {
			// A fresh formatter is built on each call, so no formatter state is shared between
			// calls.
			SimpleDateFormat timeformat_yyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The input is read as wall time in UTC+8, so the millis come out the same on any
			// device.
			timeformat_yyyyMMddHHmmss.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			try {
				Date d = timeformat_yyyyMMddHHmmss.parse(time);
				l = d.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return l;
	}
}
