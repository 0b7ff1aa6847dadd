/*
 * Shows the profile of a member found by search and, depending on member.getRel(), offers to
 * invite them into group gid or to open a chat with them. member and gid are restored first from
 * saved state and then from the "info" and "gid" intent extras, and the screen closes if either is
 * still missing. An invite goes through mGroupController.inviteMember. The result code in the
 * completion callback decides which toast is shown and whether the screen closes.
 */
package com.alreza.locate.ui.me.menu;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.im.chat.IMChatActivity;
import com.alreza.locate.ui.widget.CircleImageView;
import com.alreza.locate.ui.widget.ProgressingDialog;
import com.alreza.locate.utils.ToastUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

public class SearchInfoResultItemActivity extends BaseMeActivity {

    private MemberModel member;
    private String gid;
    private ImageController imageController;
    private ProgressingDialog progressDialog;
    private CircleImageView avatarView;

    /**
     * Saving both values lets onCreate rebuild the screen after recreation without depending on
     * the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SearchInfoResultItemActivity:info", member);
        outState.putString("SearchInfoResultItemActivity:gid", gid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // gid is restored only when the member key is present as well.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("SearchInfoResultItemActivity:info")) {
                member = (MemberModel) savedInstanceState.getSerializable("SearchInfoResultItemActivity:info");
                if (savedInstanceState.containsKey("SearchInfoResultItemActivity:gid")) {
                    gid = savedInstanceState.getString("SearchInfoResultItemActivity:gid");
                }
            }
        }
        // Intent extras fill in whatever saved state did not supply; for example, a restored
        // member with an empty gid still takes gid from the "gid" extra.
        if (member == null) {
            member = (MemberModel) getIntent().getSerializableExtra("info");
        }
        if (TextUtils.isEmpty(gid)) {
            gid = getIntent().getStringExtra("gid");
        }
        // Returns before inflating, so no view is touched when either required value is missing.
        if (member == null || TextUtils.isEmpty(gid)) {
            finish();
            return;
        }

        getLayoutInflater().inflate(R.layout.activity_search_info_result, containerLayout, true);

        imageController = ImageController.getInstance(getApplicationContext());
        titleView.setText(member.getName());
        ((TextView) findViewById(R.id.textView8)).setText(member.getName());
        ((TextView) findViewById(R.id.textView10)).setText(member.getWID());
        ((TextView) findViewById(R.id.tv_tag)).setText(Html.fromHtml(getString(R.string.tip_tag_str, member.getTag())));
        Button btnSend = (Button) findViewById(R.id.btn_send);
        // Rel 2 hides the button, rel 0 labels it as an invite, and any other value labels it as
        // sending a message.
        if (member.getRel() == 2) {
            btnSend.setVisibility(View.GONE);
        } else {
            btnSend.setText(getString(member.getRel() == 0 ? R.string.tip_friends_in : R.string.ctrl_send_message));
        }
        avatarView = (CircleImageView) findViewById(R.id.iv_me_avatar);
        imageController.displayImage(member.getImgID(), avatarView);
        progressDialog = new ProgressingDialog(this);
    }

    /**
     * Rel 0 sends an invite, rel 1 opens the chat for the member's UID and closes this screen, and
     * any other rel does nothing.
     */
    public void clickSend(View view) {
        if (member.getRel() == 0) {
            sendInvite();
        } else if (member.getRel() == 1) {
            IMChatActivity.start(this, member.getUID());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFunctionClick() {

    }

    private void sendInvite() {
        progressDialog.show();
        // The progress dialog shown above is dismissed in both the completion path and the failure
        // path.
        mGroupController.inviteMember(gid, member.getUID(), 0L, "", new LoopRequestCallbackBridge() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, Object data, String apiController, String apiAction) {
                handleResult(e, resp, ret, (JSONObject) data, apiController, apiAction);
            }

            public void handleResult(final Exception e, final AsyncHttpResponse resp, final int ret, JSONObject data, String apiController, String apiAction) {
                // Dismissed before the exception check, so the dialog closes even when e is set;
                // in that case the method returns with no toast and the screen stays open.
                progressDialog.dismiss();
                if (e != null) {
                    return;
                }
                // Toasts and finish are wrapped in runOnUiThread, so they run on the main thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ret 0 shows success and closes; ret -1 shows the response's "err" header
                        // URL-decoded as UTF-8, or the generic failure text if the header is
                        // absent or decoding throws; ret 1 shows tip_no_wid; other codes show
                        // nothing and keep the screen open.
                        if (ret == 0) {
                            ToastUtils.showToast(SearchInfoResultItemActivity.this, getString(R.string.tip_qr_str_invite_send));
                            finish();
                        } else {
                            if (ret == -1) {
                                try {
                                    ToastUtils.showToast(SearchInfoResultItemActivity.this, URLDecoder.decode(resp.headers().get("err"), "UTF-8"));
                                } catch (Exception e) {
                                    ToastUtils.showToast(SearchInfoResultItemActivity.this, getString(R.string.tip_qr_str_invite_fail));
                                }
                            } else if (ret == 1) {
                                ToastUtils.showToast(SearchInfoResultItemActivity.this, getString(R.string.tip_no_wid));
                            }
                        }
                    }
                });
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                progressDialog.dismiss();
                ToastUtils.showToast(SearchInfoResultItemActivity.this, err);
            }
        });
    }
}
