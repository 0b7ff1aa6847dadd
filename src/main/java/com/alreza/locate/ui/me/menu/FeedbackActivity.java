/*
 * Sends feedback and lists earlier feedback. The submit button sends the two fields; on ret 0 it
 * clears the content field and fetches the list again, and loadAdvice rebuilds the list from
 * scratch on each answer. The title bar's function button does nothing here; submission goes only
 * through btn_feedback_submit.
 */
package com.alreza.locate.ui.me.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.model.system.AdviceModelList;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.ToastUtils;

/**
 * Feedback, opened from the web pages' feedback link: the text and a contact go to the server
 * (SystemController.submitFeedback); below, the user's earlier feedback with the replies
 * (SystemController.fetchAdvice), reloaded after each submission.
 */
public class FeedbackActivity extends BaseMeActivity {
    private EditText contentView;
    private EditText contactView;
    private LinearLayout adviceLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated into containerLayout with attach set to true, the returned view is the
        // container itself, so the lookups below search the whole inserted layout.
        View view = getLayoutInflater().inflate(R.layout.activity_feedback, containerLayout, true);
        contentView = (EditText) view.findViewById(R.id.et_feedback_content);
        contactView = (EditText) view.findViewById(R.id.et_feedback_contact);
        adviceLayout = (LinearLayout) view.findViewById(R.id.ll_advice_list);
        titleView.setText(R.string.hub_feedback_title);
        view.findViewById(R.id.btn_feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // The list is fetched once on open and again after each successful submit.
        loadAdvice();
    }

    /**
     * Empty: this screen submits through its own button instead.
     */
    @Override
    public void onFunctionClick() {
    }

    private void submit() {
        // The keyboard is closed first, and both fields are sent as typed, without trimming.
        hideInputMethod(contentView);
        showProgressBar(true);
        simpleFutureList.add(mSystemController.submitFeedback(contentView.getText().toString(), contactView.getText().toString(),
                new LoopRequestCallbackBridge<Void>() {
                    @Override
                    public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, Void result, String ctrl, String act) {
                        showProgressBar(false);
                        // Only ret 0 clears the content, and the contact is kept for the next
                        // submission. A nonzero ret leaves both fields as they are and shows no
                        // toast.
                        if (ret == 0) {
                            showToast(R.string.tip_submit_ok);
                            contentView.setText("");
                            loadAdvice();
                        }
                    }

                    @Override
                    public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String ctrl, String act) {
                        showProgressBar(false);
                        ToastUtils.show(FeedbackActivity.this, err);
                    }
                }));
    }

    private void loadAdvice() {
        simpleFutureList.add(mSystemController.fetchAdvice(new LoopRequestCallbackBridge<AdviceModelList>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, AdviceModelList result, String ctrl, String act) {
                // A reply that arrives after the screen starts finishing, or that carries no list,
                // leaves the current rows untouched instead of clearing them.
                if (isFinishing() || result == null || result.getData() == null) {
                    return;
                }
                // Old rows are removed first, so reloading after a submit replaces the list rather
                // than adding to it; an empty list leaves the layout empty.
                adviceLayout.removeAllViews();
                for (AdviceModelList.AdviceModel advice : result.getData()) {
                    // Each row is inflated with attach set to false and added below, so it gets
                    // adviceLayout's layout params. An empty or null reply shows
                    // hub_feedback_no_reply; otherwise the reply is put into the
                    // hub_feedback_reply format.
                    View row = getLayoutInflater().inflate(R.layout.item_advice, adviceLayout, false);
                    ((TextView) row.findViewById(R.id.tv_advice_content)).setText(advice.getCon());
                    ((TextView) row.findViewById(R.id.tv_advice_reply)).setText(TextUtils.isEmpty(advice.getReply())
                            ? getString(R.string.hub_feedback_no_reply) : getString(R.string.hub_feedback_reply, advice.getReply()));
                    ((TextView) row.findViewById(R.id.tv_advice_time)).setText(advice.getTime());
                    adviceLayout.addView(row);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String ctrl, String act) {
                // A failed fetch only shows err and keeps any rows already shown.
                ToastUtils.show(FeedbackActivity.this, err);
            }
        }));
    }
}
