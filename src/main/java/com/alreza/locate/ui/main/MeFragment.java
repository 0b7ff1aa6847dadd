/*
 * Shows the user's profile and unread count and opens the other screens from its entries.
 * onCreateView binds the views and first fills them from what SettingsHelper stored; loadInfo then
 * asks UserController and MessageController, and their callbacks redraw the views. A load runs
 * when the view exists, the fragment is resumed and it is visible, whichever of onResume and
 * setUserVisibleHint comes last. onDestroyView cancels both requests and sets the views to null,
 * which each callback checks before drawing.
 */
package com.alreza.locate.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.controller.message.MessageController;
import com.alreza.locate.controller.user.UserController;
import com.alreza.locate.model.message.MessageListModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.me.menu.ActivityMeMore;
import com.alreza.locate.ui.me.menu.MeInfoActivity;
import com.alreza.locate.ui.me.share.ShareLocationActivity;
import com.alreza.locate.ui.me.vip.VIPBuyActivity;
import com.alreza.locate.ui.msg.MessageActivity;
import com.alreza.locate.ui.sign.SignCenterActivity;
import com.alreza.locate.utils.SettingsHelper;
import com.alreza.locate.utils.ToastUtils;

/**
 * The "me" tab: the user's avatar, name and VIP state as the server gives them, and the entries to
 * the profile, VIP and ad-free purchase, the message centre (with its unread count), location
 * sharing, the sign-in centre and the settings. Reloads each time it is shown.
 */
public class MeFragment extends Fragment implements View.OnClickListener {
    private ImageView avatarView;
    private TextView nameView;
    private TextView vipView;
    private TextView messagesView;
    private UserController userController;
    private MessageController messageController;
    private ImageController imageController;
    private SettingsHelper settingsHelper;
    /**
     * The pending profile and unread requests, kept so a newer load or onDestroyView can cancel
     * them.
     */
    private SimpleFuture infoRequest;
    private SimpleFuture unreadRequest;
    /**
     * setUserVisibleHint can arrive before onCreateView; loading waits for the views.
     */
    private boolean viewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_me, container, false);
        avatarView = v.findViewById(R.id.civ_me_avatar);
        nameView = v.findViewById(R.id.tv_me_name);
        vipView = v.findViewById(R.id.tv_me_vip);
        messagesView = v.findViewById(R.id.tv_me_messages);
        int[] entries = {R.id.ll_me_header, R.id.tv_me_info, R.id.tv_me_vip_buy, R.id.tv_me_ad_free, R.id.tv_me_messages,
                R.id.tv_me_share, R.id.tv_me_sign, R.id.tv_me_setting};
        for (int id : entries) {
            v.findViewById(id).setOnClickListener(this);
        }
        userController = UserController.getInstance(getContext());
        messageController = MessageController.getInstance(getContext());
        imageController = ImageController.getInstance(getContext());
        settingsHelper = SettingsHelper.getInstance(getContext());
        // Set before returning, so a setUserVisibleHint call from here on may load.
        viewCreated = true;
        // What the last reply stored, until the server answers.
        showProfile(settingsHelper.getUserName(), settingsHelper.getImgId());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the profile or a purchase shows what changed there.
        if (getUserVisibleHint()) {
            loadInfo();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // All three checks matter: before onCreateView the views do not exist, and before onResume
        // the coming onResume loads on its own.
        if (viewCreated && isVisibleToUser && isResumed()) {
            loadInfo();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared first so a visibility change during teardown starts no new load.
        viewCreated = false;
        if (infoRequest != null) {
            infoRequest.cancel();
        }
        if (unreadRequest != null) {
            unreadRequest.cancel();
        }
        // Null views tell callbacks that still arrive that there is nothing to draw on.
        avatarView = null;
        nameView = null;
        vipView = null;
        messagesView = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header and the profile entry open the same screen.
            case R.id.ll_me_header:
            case R.id.tv_me_info:
                startActivity(new Intent(getContext(), MeInfoActivity.class));
                break;
            case R.id.tv_me_vip_buy:
                openVipBuy(0);
                break;
            case R.id.tv_me_ad_free:
                openVipBuy(3);
                break;
            case R.id.tv_me_messages:
                startActivity(new Intent(getContext(), MessageActivity.class));
                break;
            case R.id.tv_me_share:
                ShareLocationActivity.start(getContext());
                break;
            case R.id.tv_me_sign:
                startActivity(new Intent(getContext(), SignCenterActivity.class));
                break;
            case R.id.tv_me_setting:
                startActivity(new Intent(getContext(), ActivityMeMore.class));
                break;
        }
    }

    /**
     * @param type VIPBuyActivity's mode: 0 VIP, 3 VIP with no ads
     */
    private void openVipBuy(int type) {
        startActivity(new Intent(getContext(), VIPBuyActivity.class)
                .putExtra("TYPE", type)
                .putExtra("ID", settingsHelper.getUid()));
    }

    /**
     * The VIP state is the one UserController stored with the profile.
     */
    private void showProfile(String name, String imgId) {
        nameView.setText(name);
        imageController.displayImage(imgId, avatarView, R.drawable.ic_default_avatar);
        // Only status 1 shows the VIP text; any other value shows the non-VIP text.
        vipView.setText(settingsHelper.getVipStatus() == 1 ? R.string.hub_me_vip_on : R.string.hub_me_vip_off);
    }

    /**
     * Asks the server for the profile (UserController also stores it, VIP state included) and for
     * the unread messages.
     */
    private void loadInfo() {
        // Cancelling the previous request first means a resume followed by a visibility change
        // leaves only the newer request to draw.
        if (infoRequest != null) {
            infoRequest.cancel();
        }
        infoRequest = userController.getUserInfo(new LoopRequestCallbackBridge<MeInfoActivity.MeInfo>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, MeInfoActivity.MeInfo info, String ctrl, String act) {
                // Views are null once the view is destroyed.
                if (nameView == null || info == null) {
                    return;
                }
                // An empty name falls back to the WID, so a user with no name still shows an
                // identifier.
                showProfile(!TextUtils.isEmpty(info.getName()) ? info.getName() : info.getWID(), info.getImgID());
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int retCode, String msg, String ctrl, String act) {
                // The server's message is toasted only while the view still exists.
                if (nameView != null) {
                    ToastUtils.show(getContext(), msg);
                }
            }
        });
        if (unreadRequest != null) {
            unreadRequest.cancel();
        }
        unreadRequest = messageController.loadUnreadMessages(new LoopRequestCallbackBridge<MessageListModel>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, MessageListModel data, String ctrl, String act) {
                if (messagesView == null) {
                    return;
                }
                // Chat and system unread counts are read from MessageController and summed; 2 and
                // 3 show the unread text with 5, while 0 shows the plain title.
                int unread = messageController.getUnreadCount() + messageController.getSysUnreadCount();
                messagesView.setText(unread > 0 ? getString(R.string.hub_me_messages_unread, unread) : getString(R.string.hub_msg_title));
            }

            // A failed count leaves the text last shown.
            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int retCode, String msg, String ctrl, String act) {
            }
        });
    }
}
