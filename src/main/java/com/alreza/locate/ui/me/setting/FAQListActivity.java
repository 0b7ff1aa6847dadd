/*
 * Lists FAQ entries fetched through DiscoveryController.requestGuides and opens each one in the
 * web view. onCreate attaches FaqAdapter before calling loadFaqs, and the callback appends the
 * returned items to faqItems, the list the adapter reads directly, then notifies the adapter.
 * Tapping a row starts BaseWebViewActivity with that entry's title and URL, and a failed request
 * only shows the server message as a toast.
 */
package com.alreza.locate.ui.me.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.R;
import com.alreza.locate.controller.discovery.DiscoveryController;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.base.BaseWebViewActivity;
import com.alreza.locate.utils.ToastUtils;
import com.alreza.locate.vo.BaseDiscoveryInfo;
import com.alreza.locate.vo.DiscoveryGuidesInfo;

import java.util.ArrayList;
import java.util.List;

public class FAQListActivity extends BaseMeActivity {
    private ListView listView;

    private FaqAdapter adapter;
    /**
     * Backing list shared with FaqAdapter; it starts empty, so no rows appear until the request
     * returns.
     */
    private List<BaseDiscoveryInfo> faqItems = new ArrayList<>();

    @Override
    public void onFunctionClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_faq_list, containerLayout, true);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter = new FaqAdapter());

        titleView.setText("FAQs");

        loadFaqs();
    }

    private void loadFaqs() {
        DiscoveryController.getInstance(this).requestGuides(new LoopRequestCallbackBridge() {

            @Override
            public void onMainCompleted(Exception error, AsyncHttpResponse response, int statusCode, Object result, String apiController, String apiAction) {
                onResult(error, response, statusCode, (DiscoveryGuidesInfo) result, apiController, apiAction);
            }

            public void onResult(Exception error, AsyncHttpResponse response, int statusCode, DiscoveryGuidesInfo result, String apiController, String apiAction) {
                // A null result or null data list leaves the list unchanged. Items are appended,
                // not replaced, so each call of loadFaqs adds to what is already there.
                if(result!=null && result.getData()!=null){
                    faqItems.addAll(result.getData());
                    // Needed because faqItems is changed in place; without it the ListView keeps
                    // its old row count.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onMainFailure(Exception error, AsyncHttpResponse response, int statusCode, String errMsg, String apiController, String apiAction) {
                ToastUtils.show(FAQListActivity.this, errMsg);
            }

        });
    }

    private final class FaqAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return faqItems.size();
        }

        @Override
        public Object getItem(int i) {
            return faqItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so the title view is
            // looked up only when a new row is inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(FAQListActivity.this).inflate(R.layout.item_faq_list, null);
                holder.titleView = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final BaseDiscoveryInfo info = faqItems.get(i);
            holder.titleView.setText(info.getTitle());
            // Set again on every bind, so a recycled row opens the item now at this position, not
            // the one it first showed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseWebViewActivity.start(FAQListActivity.this, info.getTitle(), info.getUrl());
                }
            });

            return view;
        }
    }

    private static final class ViewHolder {
        TextView titleView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_FOUND_FAQs");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_FOUND_FAQs");

    }
}
