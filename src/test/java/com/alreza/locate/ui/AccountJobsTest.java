/*
 * Runs the account jobs as a user would and reads the outcome back from the test server's Account
 * records. Each activity is built through open(), which records its controller so closeScreens can
 * tear it down after every test. started() waits for and removes the next activity start, and
 * click() idles the main looper after each tap, so steps run in order. Server answers come back
 * asynchronously; results the app reaches later are polled with await or awaitToast. Results
 * applied at once, such as local refusals and finished activities, are asserted directly.
 */
package com.alreza.locate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.controller.user.UserController;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.main.Main;
import com.alreza.locate.ui.me.EditMeActivity;
import com.alreza.locate.ui.me.account.AccountBindActivity;
import com.alreza.locate.ui.me.account.AccountBindSim2Activity;
import com.alreza.locate.ui.me.account.AccountBindSimActivity;
import com.alreza.locate.ui.me.menu.ActivityMeMore;
import com.alreza.locate.ui.me.menu.MeInfoActivity;
import com.alreza.locate.ui.me.setting.ModifyPwdActivity;
import com.alreza.locate.utils.SettingsHelper;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import localserver.Account;
import localserver.UserModule;

/**
 * The account jobs as a user runs them (typed input, clicked views, the app's own screens,
 * the replacement server), then the rules and error paths they rest on.
 */
public class AccountJobsTest extends ServerTestBase {
    /**
     * Each activity built by open() is kept here, so closeScreens can tear it down and
     * controllerOf can find its controller.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @After
    public void closeScreens() {
        // Destroying detaches the screens' SMS handlers and stops their countdown timers.
        for (ActivityController<?> c : opened) {
            // The calls follow the lifecycle order from resumed, which is where setup() leaves
            // each screen.
            c.pause().stop().destroy();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void guidePagesThenLogin() throws Exception {
        // On the first start, the login screen hands over to the guide, which the next line waits
        // for.
        open(LoginActivity.class, launcher());
        GuideActivity guide = open(GuideActivity.class, started(GuideActivity.class));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        View button = guide.findViewById(R.id.tv_login);
        // There are four guide pages, and the login button only shows on the last one.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, button.getVisibility());
        int first = dotX(guide);
        pager.setCurrentItem(1);
        int second = dotX(guide);
        assertEquals(View.INVISIBLE, button.getVisibility());
        pager.setCurrentItem(3);
        // Each later page moves the filled dot further right.
        assertTrue(first < second && second < dotX(guide));
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        started(LoginActivity.class);
        // The button starts the login screen and closes the guide behind it.
        assertTrue(guide.isFinishing());
        // the second start stays on the login form
        LoginActivity login = open(LoginActivity.class, launcher());
        // Nothing is started this time, so the guide is not shown again.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginLogout() throws Exception {
        guideSeen();
        // The server assigns the uid; only the password is set here.
        Account made = server.state().createAccount();
        made.password = "made-pass";
        LoginActivity login = open(LoginActivity.class, launcher());
        loginWith(login, "10001", "654321");
        // This toast text is the server's own refusal.
        awaitToast("Wrong account or password");
        loginWith(login, "10001", "123456");
        started(Main.class);
        assertTrue(server.state().isLoggedIn("10001"));

        logout();
        assertFalse(server.state().isLoggedIn("10001"));
        // Logging out starts the login screen again, and that same intent is used to open it.
        login = open(LoginActivity.class, started(LoginActivity.class));
        loginWith(login, made.uid, "made-pass");
        started(Main.class);
        // The locally stored user id switches to the account just logged in.
        assertEquals(made.uid, SettingsHelper.getInstance(app).getUserId());
    }

    @Test
    public void forgottenPassword() throws Exception {
        guideSeen();
        LoginActivity login = open(LoginActivity.class, launcher());
        // by mail; the login screen below comes back with the account filled in
        type(login, R.id.et_login_account, "bob@example.com");
        click(login, R.id.tv_forget_pwd);
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, started(ForgotPasswordActivity.class));
        click(forgot, R.id.tv_verify);
        type(forgot, R.id.et_verify, mailedCode());
        type(forgot, R.id.et_pwd, "by-mail");
        click(forgot, R.id.tv_reset);
        // Delivering the intent to the existing login screen, rather than opening a new one, is
        // what brings back the account field.
        controllerOf(login).newIntent(started(LoginActivity.class));
        assertEquals("bob@example.com", text(login, R.id.et_login_account));
        // A code of 0 means the new password is accepted.
        assertEquals(0, loginCode("bob@example.com", "by-mail"));

        // by phone: an entry that is neither a number nor a mail, then a wrong code are refused
        click(login, R.id.tv_forget_pwd);
        forgot = open(ForgotPasswordActivity.class, started(ForgotPasswordActivity.class));
        type(forgot, R.id.et_phone, "bob@");
        click(forgot, R.id.tv_verify);
        // This refusal happens locally, so the toast is already there without waiting.
        assertEquals(app.getString(R.string.tip_input_validate), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_phone, "13800000001");
        click(forgot, R.id.tv_verify);
        String code = SMSSDK.getCodeForTesting("86", "13800000001");
        type(forgot, R.id.et_pwd, "by-phone");
        // The typed code differs from the real one whatever the real one is.
        type(forgot, R.id.et_verify, code.equals("0000") ? "1111" : "0000");
        click(forgot, R.id.tv_reset);
        awaitToast(app.getString(R.string.tip_verify_code_error));
        type(forgot, R.id.et_verify, code);
        click(forgot, R.id.tv_reset);
        controllerOf(login).newIntent(started(LoginActivity.class));
        // The old password now gets -1.
        assertEquals(-1, loginCode("13800000001", "123456"));
        loginWith(login, "13800000001", "by-phone");
        started(Main.class);
    }

    @Test
    public void changePassword() throws Exception {
        login("10002", "123456");
        ActivityMeMore more = open(ActivityMeMore.class, new Intent(app, ActivityMeMore.class));
        click(more, R.id.rl_item_rpwd);
        ModifyPwdActivity modify = open(ModifyPwdActivity.class, started(ModifyPwdActivity.class));
        typePasswords(modify, "1234567", "new-pass", "new-pass");
        click(modify, R.id.bt_reset);
        // A wrong old password shows the error and leaves the screen open for another try.
        awaitToast(app.getString(R.string.tip_modify_pwd_error));
        assertFalse(modify.isFinishing());
        type(modify, R.id.et_pwd, "123456");
        click(modify, R.id.bt_reset);
        awaitToast(app.getString(R.string.tip_modify_pwd_success));
        // Success closes the screen, and only the new password logs in afterwards.
        assertTrue(modify.isFinishing());
        assertEquals(-1, loginCode("10002", "123456"));
        assertEquals(0, loginCode("10002", "new-pass"));
    }

    @Test
    public void bindPhoneAndMail() throws Exception {
        Account made = server.state().createAccount();
        made.password = "123456";
        // The account starts as a tourist; binding a mail below clears that flag.
        made.tourist = true;
        login(made.uid, "123456");
        ActivityMeMore more = open(ActivityMeMore.class, new Intent(app, ActivityMeMore.class));
        click(more, R.id.rl_sys_account_bind);
        AccountBindActivity bind = open(AccountBindActivity.class, started(AccountBindActivity.class));
        // endsWith is used because the row shows a label before its bound or not-bound state.
        assertTrue(text(bind, R.id.tv_bind_phone).endsWith(app.getString(R.string.tip_account_not_bound)));

        click(bind, R.id.tv_bind_phone);
        AccountBindSimActivity sim = open(AccountBindSimActivity.class, started(AccountBindSimActivity.class));
        // a number another account uses is read back as taken
        type(sim, R.id.et_sim, "13800000002");
        click(sim, R.id.rl_bind);
        awaitToast(app.getString(R.string.tip_register_user_exist));
        type(sim, R.id.et_sim, "13700000009");
        click(sim, R.id.rl_bind);
        // An accepted number moves on to the second step, which asks for the code and a password.
        AccountBindSim2Activity sim2 = open(AccountBindSim2Activity.class, started(AccountBindSim2Activity.class));
        // The SMS code comes from SMSSDK's test hook for country code 86 and this number.
        type(sim2, R.id.et_ver, SMSSDK.getCodeForTesting("86", "13700000009"));
        type(sim2, R.id.et_pwd, "bound-pass");
        click(sim2, R.id.rl_bind);
        // After binding, the bind screen is started again and reads the new state.
        bind = open(AccountBindActivity.class, started(AccountBindActivity.class));
        assertEquals("13700000009", made.sim);
        assertTrue(text(bind, R.id.tv_bind_phone).endsWith(app.getString(R.string.tip_account_bound)));

        click(bind, R.id.tv_bind_mail);
        sim = open(AccountBindSimActivity.class, started(AccountBindSimActivity.class));
        type(sim, R.id.et_sim, "made@example.com");
        click(sim, R.id.rl_bind);
        sim2 = open(AccountBindSim2Activity.class, started(AccountBindSim2Activity.class));
        type(sim2, R.id.et_ver, mailedCode());
        type(sim2, R.id.et_pwd, "bound-pass");
        click(sim2, R.id.rl_bind);
        bind = open(AccountBindActivity.class, started(AccountBindActivity.class));
        assertTrue(text(bind, R.id.tv_bind_mail).endsWith(app.getString(R.string.tip_account_bound)));
        assertEquals("made@example.com", made.mail);
        assertFalse(made.tourist);
        assertEquals(0, loginCode("made@example.com", "bound-pass"));

        // the next user, with no phone or mail, sees neither as bound
        Account other = server.state().createAccount();
        other.password = "other-pass";
        // The guide is marked seen before logging out, so the login screen that follows stays on
        // the form.
        guideSeen();
        logout();
        LoginActivity login = open(LoginActivity.class, started(LoginActivity.class));
        loginWith(login, other.uid, "other-pass");
        started(Main.class);
        more = open(ActivityMeMore.class, new Intent(app, ActivityMeMore.class));
        click(more, R.id.rl_sys_account_bind);
        bind = open(AccountBindActivity.class, started(AccountBindActivity.class));
        assertTrue(text(bind, R.id.tv_bind_phone).endsWith(app.getString(R.string.tip_account_not_bound)));
        assertTrue(text(bind, R.id.tv_bind_mail).endsWith(app.getString(R.string.tip_account_not_bound)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfile() throws Exception {
        login("10003", "123456");
        MeInfoActivity info = open(MeInfoActivity.class, new Intent(app, MeInfoActivity.class));
        editText(info, R.id.rl_nickname, "Caroline");
        editText(info, R.id.rl_signature, "Out walking");
        click(info, R.id.rl_gender);
        // Item 1 of the gender dialog is stored on the server as sex 2, which shows as the female
        // label below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(info, R.id.rl_bir);
        // Confirming the date dialog keeps its preset date; the test only needs a non-empty
        // birthday.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Account carol = server.state().account("10003");
        // Both fields are polled because each edit reaches the server through its own request.
        await(() -> carol.sex == 2 && !carol.bd.isEmpty());
        assertEquals("Caroline", carol.name);
        assertEquals("Out walking", carol.tag);
        // a fresh install logs in and reads the profile back from the server
        app.getSharedPreferences("user_settings", 0).edit().clear().commit();
        login("10003", "123456");
        info = open(MeInfoActivity.class, new Intent(app, MeInfoActivity.class));
        assertEquals("Caroline", text(info, R.id.tv_nickname));
        assertEquals("Out walking", text(info, R.id.tv_signature));
        assertEquals(carol.bd, text(info, R.id.tv_bir));
        assertEquals(app.getString(R.string.ctrl_personage_gender_female), text(info, R.id.tv_gender));

        // avatar: a picture picked in the gallery, then cropped
        click(info, R.id.rl_avatar);
        // Item 1 of the avatar dialog picks from the gallery with ACTION_GET_CONTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(app.getExternalFilesDir(null), "picked.png");
        // The 300 by 200 red picture is the gallery result. The crop result is a 200 by 200 red
        // picture written to the path named in the crop intent's EXTRA_OUTPUT.
        writePicture(picked, 300, 200);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(app).getNextStartedActivity();
        writePicture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 200, 200);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        await(() -> !carol.imgId.isEmpty());
        byte[] stored = server.state().image(carol.imgId);
        Bitmap bitmap = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // A red centre pixel shows that the stored image is the picture written here.
        assertEquals(Color.RED, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        final ImageView head = (ImageView) info.findViewById(R.id.civ_head);
        // The head view is polled because the avatar is loaded into it after the upload.
        await(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(5, 5) == Color.RED);
    }

    // ---- rules and error paths

    @Test
    public void formsRefuseWhatTheirRulesRefuse() throws Exception {
        login("10001", "123456");
        // a password change needs a matching confirmation and a new password
        ModifyPwdActivity modify = open(ModifyPwdActivity.class, new Intent(app, ModifyPwdActivity.class));
        // The confirmation differs from the new password by one letter.
        typePasswords(modify, "123456", "new-pass", "new-past");
        click(modify, R.id.bt_reset);
        assertEquals(app.getString(R.string.tip_input_the_pwd_confi), ShadowToast.getTextOfLatestToast());
        // The new password equals the old one.
        typePasswords(modify, "123456", "123456", "123456");
        click(modify, R.id.bt_reset);
        assertEquals(app.getString(R.string.tip_input_the_pwd_same), ShadowToast.getTextOfLatestToast());
        // a nickname may not be empty
        EditMeActivity edit = open(EditMeActivity.class, new Intent(app, EditMeActivity.class)
                .putExtra("type", EditMeActivity.EDITTYPE.EDITTYPE_NAME));
        // Whitespace alone counts as an empty nickname.
        type(edit, R.id.et_edit_info, "  ");
        click(edit, R.id.tv_function);
        assertEquals(app.getString(R.string.tip_input_nickname), ShadowToast.getTextOfLatestToast());
        // a mail address where a phone number is asked for
        AccountBindSimActivity sim = open(AccountBindSimActivity.class, new Intent(app, AccountBindSimActivity.class));
        type(sim, R.id.et_sim, "alice@example.com");
        click(sim, R.id.rl_bind);
        assertEquals(app.getString(R.string.tip_input_validate), ShadowToast.getTextOfLatestToast());
        // A refusal starts no next screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        Account alice = server.state().account("10001");
        assertEquals("123456", alice.password);
        // The stored account kept its password and name through every refused form.
        assertEquals("Alice", alice.name);
    }

    @Test
    public void wrongMailCodesAreRefused() throws Exception {
        Account made = server.state().createAccount();
        made.password = "123456";
        login(made.uid, "123456");
        // The extras stand in for what the phone step would pass; isPhone false selects the mail
        // path.
        AccountBindSim2Activity sim2 = open(AccountBindSim2Activity.class, new Intent(app, AccountBindSim2Activity.class)
                .putExtra("sim", "made@example.com").putExtra("code", "86").putExtra("isPhone", false));
        // The "x" prefix makes the code wrong whatever the real one is.
        type(sim2, R.id.et_ver, "x" + mailedCode());
        type(sim2, R.id.et_pwd, "bound-pass");
        click(sim2, R.id.rl_bind);
        // The toast joins the app's failure text, a full-width colon and the server's err text.
        awaitToast(app.getString(R.string.tip_bind_failed) + "：Wrong verification code");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", made.mail);
        // Neither the server's mail field nor the local bound flag changes.
        assertFalse(SettingsHelper.getInstance(app).isMailBound());

        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, new Intent(app, ForgotPasswordActivity.class));
        type(forgot, R.id.et_phone, "alice@example.com");
        click(forgot, R.id.tv_verify);
        // Sending the mail code is confirmed with a toast naming the address.
        awaitToast(app.getString(R.string.tip_reg_help_msg_mail, "alice@example.com"));
        type(forgot, R.id.et_verify, "wrong");
        type(forgot, R.id.et_pwd, "by-mail");
        click(forgot, R.id.tv_reset);
        awaitToast("Wrong verification code");
        // Another account's password is untouched by a reset with a wrong code.
        assertEquals("123456", server.state().account("10001").password);
    }

    /** SMSSDK's verification of a number without a code holds for that number only. */
    @Test
    public void smartVerificationHoldsForItsNumberOnly() throws Exception {
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, new Intent(app, ForgotPasswordActivity.class));
        type(forgot, R.id.et_phone, "13800000001");
        click(forgot, R.id.tv_verify);
        // Reflection reaches the screen's private SMS handler. It reports a completed verification
        // with data true, which this test treats as SMSSDK verifying the number without a code.
        Field handler = ForgotPasswordActivity.class.getDeclaredField("smsEventHandler");
        handler.setAccessible(true);
        ((EventHandler) handler.get(forgot)).afterEvent(SMSSDK.EVENT_GET_VERIFICATION_CODE, SMSSDK.RESULT_COMPLETE, true);
        type(forgot, R.id.et_phone, "13800000002");
        type(forgot, R.id.et_pwd, "taken-over");
        click(forgot, R.id.tv_reset);
        assertEquals(app.getString(R.string.tip_input_the_verification_code), ShadowToast.getTextOfLatestToast());
        // The second number's account keeps its password.
        assertEquals(0, loginCode("13800000002", "123456"));
    }

    @Test
    public void logoutEndsTheSessionWhenTheServerIsDown() throws Exception {
        login("10001", "123456");
        // Port 1 on the local host is unreachable. Logout must still clear the token (checked
        // inside logout()) and return to the login screen.
        AppRecord.apiBaseUrl = "http://127.0.0.1:1/api/";
        logout();
        started(LoginActivity.class);
    }

    // ---- helpers

    private Intent launcher() {
        // This is the intent the launcher would use to start the app.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    private ActivityController<?> controllerOf(Activity a) {
        for (ActivityController<?> c : opened) {
            if (c.get() == a) {
                return c;
            }
        }
        // Only activities built through open() can be found here.
        throw new IllegalArgumentException();
    }

    /** Waits for the next activity started and checks which one it is. */
    private Intent started(Class<?> cls) throws Exception {
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait; reading it
        // also removes it from the queue.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A tap; idling after it lets ButterKnife take the next one (it drops taps in the same frame). */
    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener ran, so a view that ignores taps
        // fails here.
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void loginWith(Activity login, String account, String pwd) {
        type(login, R.id.et_login_account, account);
        type(login, R.id.et_login_pwd, pwd);
        click(login, R.id.tv_login);
    }

    private static void typePasswords(Activity modify, String old, String pwd, String again) {
        type(modify, R.id.et_pwd, old);
        type(modify, R.id.et_pwd2, pwd);
        type(modify, R.id.et_pwd3, again);
    }

    /** Opens EditMeActivity from the profile row, types the value and saves it. */
    private void editText(Activity info, int row, String value) throws Exception {
        click(info, row);
        final EditMeActivity edit = open(EditMeActivity.class, started(EditMeActivity.class));
        type(edit, R.id.et_edit_info, value);
        click(edit, R.id.tv_function);
        // The edit screen closes only after its save has finished.
        await(() -> edit.isFinishing());
    }

    /** Logs out from the settings screen, confirming the dialog; the local session is gone. */
    private void logout() throws Exception {
        ActivityMeMore more = open(ActivityMeMore.class, new Intent(app, ActivityMeMore.class));
        click(more, R.id.ll_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's confirmation finishes the settings screen once logout is done.
        await(() -> more.isFinishing());
        // An empty stored token means the local session is gone.
        assertEquals("", SettingsHelper.getInstance(app).getToken());
    }

    private static void awaitToast(final String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code of the latest mail the server sent. */
    private String mailedCode() throws Exception {
        final List<Map<String, Object>> outbox = ((UserModule) server.module("user")).outbox();
        await(() -> !outbox.isEmpty());
        // The wait ensures at least one mail, and the code is read from the newest one's "Code".
        return (String) outbox.get(outbox.size() - 1).get("Code");
    }

    /** The code the server answers a login with. */
    private int loginCode(String account, String pwd) throws Exception {
        // Integer.MIN_VALUE stands for no answer yet; either callback replaces it with the
        // server's code.
        final int[] ret = {Integer.MIN_VALUE};
        UserController.getInstance(app).login(account, pwd, new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int code, JSONObject result, String ctrl, String act) {
                ret[0] = code;
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int code, String err, String ctrl, String act) {
                ret[0] = code;
            }
        });
        await(() -> ret[0] != Integer.MIN_VALUE);
        return ret[0];
    }

    private static void writePicture(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole picture is red, so any pixel checked after upload or display must be red. A
        // PNG is lossless, so the red survives encoding.
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Left edge of the guide indicator's filled (current page) dot. */
    private static int dotX(GuideActivity guide) {
        View indicator = guide.findViewById(R.id.indicator);
        // Measuring and laying out at a fixed 200 by 20 lets the indicator draw off screen without
        // a window.
        indicator.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        indicator.layout(0, 0, 200, 20);
        Bitmap bitmap = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        int fill = guide.getResources().getColor(R.color.guide_indicator);
        // The middle row (y of 10) is scanned for the first pixel in the indicator colour; -1
        // means no filled dot was drawn.
        for (int x = 0; x < 200; x++) {
            if (bitmap.getPixel(x, 10) == fill) {
                return x;
            }
        }
        return -1;
    }
}
