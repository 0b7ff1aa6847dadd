/*
 * Shows the user's point balance and a list of goods it can buy, lets the user check in, and
 * spends points on an exchange after a confirmation dialog. onCreate binds the views and calls
 * loadData, which fires two requests: one fills the balance and streak fields, the other appends
 * the exchange list. The score field is shared state: the adapter compares it with each item's
 * cost, and the load, check-in and exchange callbacks rewrite it and refresh the list while the
 * views are bound. A check-in, whether it succeeds or fails, then opens SignActivity.
 */
package com.alreza.locate.ui.sign;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.R;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.base.BaseWebViewActivity;
import com.alreza.locate.ui.widget.DialogBuilder;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SignCenterActivity extends BaseMeActivity {

    /**
     * Goods offered for points. The list only grows, by appending the change-list response, and
     * the adapter reads it by position.
     */
    private List<SignModel.ChangeModel> changeList = new ArrayList<>();

    @Bind(R.id.tv_sign_num)
    TextView tv_sign_num;

    @Bind(R.id.listview)
    ListView listview;
    /**
     * continuousDays is set by the load and check-in replies, and addScore only by a check-in;
     * both stay 0 until then. They become SignActivity's "day" and "add" extras.
     */
    private int continuousDays;
    private SignCenterAdapter adapter;
    private int score;
    private int addScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_sign_center, containerLayout);
        ButterKnife.bind(this);
        titleView.setText(R.string.ctrl_sign);
        listview.setAdapter(adapter = new SignCenterAdapter());
        loadData();
    }

    @OnClick(R.id.tv_rule)
    void onTip() {
        MobclickAgent.onEvent(this, "ACTION_FOUND_INTEGRAL_CENTER_FAQs");
        BaseWebViewActivity.start(this, getString(R.string.ctrl_sign_tip), "http://help.example/faq_score.html");
    }

    @OnClick(R.id.bt_sign)
    void onSign() {
        signIn();
    }

    @Override
    public void onFunctionClick() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_FOUND_INTEGRAL_CENTER");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_FOUND_INTEGRAL_CENTER");
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    private class SignCenterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return changeList.size();
        }

        @Override
        public Object getItem(int position) {
            return changeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SignCenterViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(SignCenterActivity.this).inflate(R.layout.item_sign_goods, parent, false);
                holder = new SignCenterViewHolder();
                holder.imageView = convertView.findViewById(R.id.iv_img);
                holder.titleText = convertView.findViewById(R.id.tv_title);
                holder.scoreText = convertView.findViewById(R.id.tv_fen);
                holder.exchangeButton = convertView.findViewById(R.id.tv_do);
                convertView.setTag(holder);
            } else {
                holder = (SignCenterViewHolder) convertView.getTag();
            }
            // The listener is set again on every bind, because a recycled button would otherwise
            // keep the item it showed before. item is final so the listener captures this row's
            // data.
            final SignModel.ChangeModel item = changeList.get(position);
            holder.scoreText.setText(item.getScoreNeed() + " 积分");
            holder.titleText.setText(item.getTitle());
            mImageController.displayImage(item.getImgUrl(), holder.imageView, R.drawable.ic_logo_default);
            holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExchangeDialog(item.getChangeId(), item.getScoreNeed() + "", item.getTitle());
                }
            });
            // This check must come after setOnClickListener, since Android's setOnClickListener
            // makes a view clickable; setting clickability last is what keeps an unaffordable item
            // disabled. With score 50, an item needing 50 is enabled and one needing 60 is not.
            if (score >= item.getScoreNeed()) {
                holder.exchangeButton.setClickable(true);
                holder.exchangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_sign_now));
            } else {
                holder.exchangeButton.setClickable(false);
                holder.exchangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_sign_no));
            }
            return convertView;
        }
    }

    private static final class SignCenterViewHolder {
        ImageView imageView;
        TextView titleText;
        TextView scoreText;
        TextView exchangeButton;
    }

    /**
     * Sends the balance and change-list requests together without waiting for either. Only the
     * change-list callbacks hide the progress bar, so the spinner stays until the list arrives or
     * fails, whatever the balance request does.
     */
    private void loadData() {
        showProgressBar(true);
        mUserController.requestScore(new LoopRequestCallbackBridge<SignModel.ScoreModel>() {

            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp,
                                      int ret, SignModel.ScoreModel data, String apiController, String apiAction)
            {
                // A null tv_sign_num means ButterKnife.unbind has run in onDestroy. A reply that
                // lands after that updates neither the fields nor any view.
                if (tv_sign_num != null) {
                    tv_sign_num.setText(data.getScore() + "");
                    continuousDays = data.getContius();
                    score = data.getScore();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp,
                                      int ret, String err, String apiController, String apiAction)
            {
                ToastUtils.show(SignCenterActivity.this, err);
            }
        });
        mUserController.requestChangeList(new LoopRequestCallbackBridge<SignModel.ChangeListModel>() {

            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp,
                                      int ret, SignModel.ChangeListModel data, String apiController, String apiAction) {
                showProgressBar(false);
                // Nothing is appended when the response or its list is null, or when the views are
                // unbound. The list is never cleared, so each successful reply adds its items
                // after any already there.
                if (data != null && data.getData() != null && tv_sign_num != null) {
                    changeList.addAll(data.getData());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp,
                                      int ret, String err, String apiController, String apiAction)
            {
                ToastUtils.show(SignCenterActivity.this, err);
                showProgressBar(false);
            }
        });
    }

    /**
     * Builds the confirmation text and colours the cost and the item name red, then sends the
     * exchange request on confirm. score arrives as text and is parsed back to an int only after
     * the exchange succeeds.
     */
    private void showExchangeDialog(final String id, final String score, final String title) {
        DialogBuilder builder = new DialogBuilder(this);
        String content = "你确定用 " + score + " 积分兑换 " + title + " 吗？";
        SpannableString spannableString = new SpannableString(content);
        // The offsets rely on the fixed lengths of the text around the values: five characters
        // come before score, and six lie between score and title. Each span therefore starts on
        // the space before its value and ends just after it. With score "30" and a four-character
        // title, the spans cover 4 to 7 and 12 to 17, so editing the message text means
        // recomputing these numbers.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 4, 5 + score.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 10 + score.length(), 11 + score.length() + title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setTitle(getString(R.string.tips)).setMessage(spannableString)
                .setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public void onConfirm(DialogBuilder dialog) {
                        // The dialog closes before the request is sent. A failed exchange only
                        // shows the error and leaves the balance unchanged.
                        dialog.dismiss();
                        mUserController.exchange(id, new LoopRequestCallbackBridge<JSONObject>() {

                            @Override
                            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String apiController, String apiAction) {
                                // The parameter score shadows the field, so the balance is
                                // SignCenterActivity.this.score; it is lowered with the label and
                                // the exchange buttons.
                                SignCenterActivity.this.score -= Integer.valueOf(score);
                                if (tv_sign_num != null) {
                                    tv_sign_num.setText(SignCenterActivity.this.score + "");
                                    adapter.notifyDataSetChanged();
                                }
                                // The success toast shows even when the views are unbound; only
                                // the label and the list refresh are skipped.
                                ToastUtils.show(SignCenterActivity.this, "兑换成功");
                            }

                            @Override
                            public void onMainFailure(Exception e, AsyncHttpResponse resp,
                                                      int ret, String err, String apiController, String apiAction)
                            {
                                ToastUtils.show(SignCenterActivity.this, err);
                            }
                        });
                    }

                    @Override
                    public void onCancel(DialogBuilder dialog) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void signIn() {
        showProgressBar(true);
        mUserController.signIn(new LoopRequestCallbackBridge<SignModel.ScoreModel>() {

            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp,
                                      int ret, SignModel.ScoreModel data, String apiController, String apiAction)
            {
                // Unlike the balance reply in loadData, this reply writes the fields before the
                // bound-view check. Only the UI refresh and opening SignActivity wait on bound
                // views.
                showProgressBar(false);
                continuousDays = data.getContius();
                score = data.getScore();
                addScore = data.getAdd();
                if (tv_sign_num != null) {
                    tv_sign_num.setText(score + "");
                    adapter.notifyDataSetChanged();
                    openSignPage();
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp,
                                      int ret, String err, String apiController, String apiAction)
            {
                // A failed check-in still opens SignActivity. It uses the streak stored by the
                // load request and an addScore left from any earlier check-in, or 0, in which case
                // SignActivity never shows the bonus line.
                showProgressBar(false);
                ToastUtils.show(SignCenterActivity.this, err);
                if (tv_sign_num != null) {
                    openSignPage();
                }
            }
        });
    }

    /**
     * Passes the stored streak and bonus as the "day" and "add" extras that SignActivity reads in
     * onCreate.
     */
    private void openSignPage() {
        MobclickAgent.onEvent(SignCenterActivity.this, "ACTION_FOUND_INTEGRAL_CENTER_SIGN");
        startActivity(new Intent(SignCenterActivity.this, SignActivity.class).putExtra("day", continuousDays)
                .putExtra("add", addScore));
    }

}
