/*
 * Builds one tab of the add-member screen, either the QR tab or the typed-input tab depending on
 * the type argument, for the group id given to newInstance. Both tabs can share the group QR code
 * to WeChat or QQ and open the phone contacts list, asking for contacts access first. The input
 * tab searches the server for the typed id. Based on the first match, it binds a device, invites a
 * user, or jumps to the existing entry in the local group data. Each network callback first checks
 * that its activity still exists and is not finishing, since replies can arrive after the screen
 * closes.
 */
package com.alreza.locate.ui.me.menu;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.App;
import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.controller.device.DeviceController;
import com.alreza.locate.controller.group.GroupController;
import com.alreza.locate.controller.user.UserController;
import com.alreza.locate.db.dao.V3AllInfoDAO;
import com.alreza.locate.model.device.DeviceModel;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.model.user.SearchUser;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.network.parser.JsonClassParser;
import com.alreza.locate.ui.base.BaseFragmentActivity;
import com.alreza.locate.ui.main.Main;
import com.alreza.locate.ui.watch.DeviceBindActivity;
import com.alreza.locate.utils.QrCodeUtils;
import com.alreza.locate.utils.ShareUtils;
import com.alreza.locate.utils.ToastUtils;
import com.alreza.locate.utils.SettingsHelper;

import java.net.URLDecoder;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class AddMemberFragment extends Fragment {
    /**
     * 1 for the QR tab, 2 for the input tab. It is read from the arguments in onCreateView, so it
     * is 0 before the view exists.
     */
    private int type;
    private String gid;
    private SettingsHelper settings;
    /**
     * Only set for the input tab; it stays null on the QR tab.
     */
    private EditText inputEdit;

    private GroupController groupController;
    private UserController userController;

    /**
     * The arguments are stored in a Bundle so they survive the fragment being recreated;
     * onCreateView reads them back with the same keys.
     */
    public static AddMemberFragment newInstance(int type, String gid) {
        AddMemberFragment fragment = new AddMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        bundle.putString("GID", gid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        type = getArguments().getInt("TYPE");
        gid = getArguments().getString("GID");
        groupController = GroupController.getInstance(getContext());
        userController = UserController.getInstance(getContext());
        settings = SettingsHelper.getInstance(getContext());
        View view;
        if (type == 1) {
            view = inflater.inflate(R.layout.fragment_add_member_qr, null);
        } else {
            view = inflater.inflate(R.layout.fragment_add_member_num, null);
            inputEdit = (EditText) view.findViewById(R.id.et_input);
        }
        LinearLayout ll_add_friend = (LinearLayout) view.findViewById(R.id.ll_add_friend);
        // The add-friend row is shown only when bit 4 of the app flags is set
        if ((AppRecord.flags & 4) == 4) {
            ll_add_friend.setVisibility(View.VISIBLE);
        } else {
            ll_add_friend.setVisibility(View.GONE);
        }
        view.findViewById(R.id.ll_add_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWx();
            }
        });
        view.findViewById(R.id.ll_add_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickContacts();
            }
        });
        view.findViewById(R.id.ll_add_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareQq();
            }
        });
        // The one button does a different job per tab: the QR tab starts a camera scan through the
        // hosting activity, and the input tab runs a search.
        view.findViewById(R.id.tv_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) {
                    ((AddMemberActivity)getActivity()).startCapture();
                    MobclickAgent.onEvent(getActivity(),"click_map_add_add_qr");
                } else {
                    searchUser();
                }
            }
        });
        return view;
    }

    /**
     * Encodes the group id into a QR image; both share methods build a fresh bitmap on each tap.
     */
    private Bitmap createQrBitmap() {
        return QrCodeUtils.createQrCode(0, false, true, gid);
    }

    void shareQq() {
        ShareUtils.shareToQQ(getActivity(), false, createQrBitmap(), shareListener);
    }

    void shareWx() {
        ShareUtils.shareToWeixin(getActivity(), createQrBitmap());
    }

    void pickContacts() {
        // If permission is already held, the contacts screen opens at once. Otherwise the request
        // uses code 205, which AddMemberActivity's grant handler answers by opening the same
        // screen.
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_CONTACTS)) {
            PhoneContactsActivity.start(getActivity(), gid);
            return;
        }
        EasyPermissions.requestPermissions(this, getString(R.string.tip_permission_contacts), 205, Manifest.permission.READ_CONTACTS);
    }

    private void searchUser() {
        // Surrounding spaces are trimmed first, so input made only of spaces counts as empty and
        // shows the empty-input tip without sending a request.
        String id = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(id)) {
            ToastUtils.show(getContext(), R.string.tip_phone_loc_not_emty);
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        userController.searchUser(gid, id, new JsonClassParser(SearchUser.class), new LoopRequestCallbackBridge() {
            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String ctrl, String act) {
                ToastUtils.show(getContext(), err);
            }

            public void handleResult(Exception e, AsyncHttpResponse raw, int resultType, SearchUser data, String ctrl, String act) {
                BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;
                // A zero result code means success; any other code shows the generic request-error
                // tip.
                if (resultType == 0) {
                    V3AllInfoDAO allInfoDao = V3AllInfoDAO.getInstance();
                    int[] groupPos = null;
                    // A successful reply with no data or an empty list means nobody matched the
                    // id.
                    if (data == null || data.getData() == null || data.getData().size() == 0) {
                        ToastUtils.show(getContext(), R.string.tip_add_user_not);
                        return;
                    }
                    // Only the first match is used.
                    MemberModel info = data.getData().get(0);
                    // A DType of 1 is looked up among devices by WID; if it is not found locally,
                    // it is bound by IMEI. Any other DType is looked up among this group's
                    // members; if absent, the user is invited by UID. When either lookup finds a
                    // position, the app jumps to it instead. For example, DType 1 with a WID
                    // unknown to V3AllInfoDAO calls bindDevice with the match's IMEI.
                    if (info.getDType() == 1) {
                        groupPos = allInfoDao.getDevicePos(info.getWID());
                        if (groupPos == null) {
                            bindDevice(info.getIMEI());
                            return;
                        }
                    } else {
                        groupPos = allInfoDao.getMemberPos(gid, info.getWID());
                        if (groupPos == null) {
                            inviteMember(gid, info.getUID());
                            return;
                        }
                    }
                    joinGroup(groupPos);
                } else {
                    ToastUtils.show(getContext(), getString(R.string.tip_request_error));
                }
            }

            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, Object obj, String ctrl, String act) {
                // The parser yields a SearchUser, so the cast hands the typed result to
                // handleResult.
                handleResult(e, resp, ret, (SearchUser) obj, ctrl, act);
            }
        });
    }

    private void bindDevice(String id) {
        ((BaseFragmentActivity) getActivity()).showLoading(false, true, "");
        DeviceController.getInstance(getContext()).bindDevice(gid, id, "", new LoopRequestCallbackBridge() {
            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int resultType, String err, String ctrl, String act) {
                BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.showLoading(false);
                ToastUtils.showError(getContext(), err);
            }

            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int resultType, Object o, String ctrl, String act) {
                handleResult(e, resp, resultType, (DeviceModel) o, ctrl, act);
            }

            public void handleResult(Exception e, AsyncHttpResponse resp, int resultType, DeviceModel data, String ctrl, String act) {
                BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.showLoading(false);
                // On success, the returned DeviceModel is passed to the bind screen and this
                // screen closes, so pressing back does not return here.
                if (resultType == 0) {
                    ToastUtils.show(getContext(), getString(R.string.tip_bind_completed));
                    DeviceBindActivity.start(getContext(), gid, data);
                    getActivity().finish();
                } else {
                    ToastUtils.show(getContext(), getString(R.string.tip_bind_failed));
                }
            }
        });
    }

    private void inviteMember(String gid, String uid) {
        ((BaseFragmentActivity) getActivity()).showLoading(true);
        groupController.inviteMember(gid, uid, 0L, "", new LoopRequestCallbackBridge() {
            // Results are acted on only when no exception came back, and the toast work is posted
            // to the UI thread.
            public void handleResult(final Exception e, final AsyncHttpResponse raw, final int resultType, JSONObject data, String ctrl, String act) {
                BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.showLoading(false);
                if (e == null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Code 0 means the invite was sent and the screen closes. Code -1
                            // shows the server's message, read from the URL-encoded "err" response
                            // header and decoded as UTF-8; if the header is absent or cannot be
                            // decoded, the generic failure tip is shown instead. Code 1 shows the
                            // no-WID error. Other codes show nothing.
                            if (resultType == 0) {
                                ToastUtils.show(getContext(), getString(R.string.tip_qr_str_invite_send));
                                getActivity().finish();
                            } else if (resultType == -1) {
                                try {
                                    ToastUtils.show(getContext(), URLDecoder.decode(raw.headers().get("err"), "UTF-8"));
                                } catch (Exception e1) {
                                    ToastUtils.show(getContext(), getString(R.string.tip_qr_str_invite_fail));
                                }
                            } else if (resultType == 1) {
                                ToastUtils.showError(getContext(), getString(R.string.tip_no_wid));

                            }
                        }
                    });
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int resultType, String err, String ctrl, String act) {
                BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.showLoading(false);
                ToastUtils.show(getContext(), err);
            }

            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int resultType, Object o, String ctrl, String act) {
                handleResult(e, resp, resultType, (JSONObject) o, ctrl, act);
            }
        });
    }
    /**
     * Clears every activity except Main, then tells the group controller which position to select,
     * so the user lands on the main screen with the existing member or device selected. The pos
     * array is the value returned by getDevicePos or getMemberPos.
     */
    private void joinGroup(int[] pos) {
        App.getInstance().finishActivitiesExcept(Main.class);
        groupController.selectPosition(pos);
        ToastUtils.show(getContext(), R.string.tip_member_in_group);
        getActivity().finish();
    }

    /**
     * Toasts are posted with runOnUiThread and skipped when the fragment has no activity; a
     * cancelled share shows nothing.
     */
    private IUiListener shareListener = new IUiListener() {

        @Override
        public void onError(UiError arg0) {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.show(getActivity(), R.string.tip_share_failed);
                    }
                });
        }

        @Override
        public void onComplete(Object arg0) {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.show(getActivity(), R.string.tip_share_success);
                    }
                });
        }

        @Override
        public void onCancel() {

        }

    };
    /**
     * The pager calls this as tabs change, possibly before onCreateView. In that case type is
     * still 0, so the else path runs and the try block absorbs the failure from a null inputEdit.
     * When the input tab becomes visible, its field takes focus and the keyboard is forced up; any
     * other change hides the keyboard.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(type==2&&isVisibleToUser){
            inputEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
        }else{
           try{
               InputMethodManager imm = (InputMethodManager) getActivity()
                       .getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
           }catch (Exception e){
           }
        }

        // Only the QR tab reports its own analytics page, started when it becomes visible and
        // ended when it is hidden.
        if (type == 1) {
            if (isVisibleToUser) {
                MobclickAgent.onPageStart("ACTION_GROUP_AND_DEVICE_ADDDEV_CODE_CAMERA");
            } else {
                MobclickAgent.onPageEnd("ACTION_GROUP_AND_DEVICE_ADDDEV_CODE_CAMERA");
            }
        }
    }
}
