/*
 * Drives the sign-in centre against the local test server. The account is first seeded with 190
 * points, a two-day streak and a sign-in dated yesterday. The test then signs in twice and
 * exchanges items twice. Each result is read from the score label, the list rows' buttons or the
 * server's account properties. The helpers wait with await instead of assuming the server's reply
 * has already reached the screen.
 */
package com.alreza.locate.ui.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.ui.main.FindJobsTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class SignJobsTest extends ServerTestBase {

    /** Sign in (and the refused second sign-in of the day), score, streak, exchange items. */
    @Test
    public void signInShowsStreakAndExchanges() throws Exception {
        guideSeen();
        login("10001", "123456");
        // props is the server's own map for this account, so these values are what the app loads,
        // and the last assertion reads the exchanges' effect back from the same map.
        Map<String, Object> props = server.state().account("10001").props;
        props.put("Score", 190);
        props.put("Contius", 2);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The last sign-in is set to yesterday, so today's sign-in extends the streak: Contius 2
        // plus 1 gives the day count of 3 asserted after signing.
        props.put("SignDay", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday.getTime()));
        View me = FindJobsTest.showFind(app, null).getActivity().findViewById(R.id.tv_me_sign);
        me.performClick();
        final SignCenterActivity center = Robolectric.buildActivity(SignCenterActivity.class,
                FindJobsTest.started(app, SignCenterActivity.class)).setup().get();
        final TextView score = (TextView) center.findViewById(R.id.tv_sign_num);
        final ListView items = (ListView) center.findViewById(R.id.listview);
        // Both conditions are awaited together because the score and the two item rows arrive
        // separately.
        await(() -> "190".equals(score.getText().toString()) && items.getAdapter().getCount() == 2);
        // 190 points: the 200-point item cannot be exchanged
        FindJobsTest.layout(items);
        assertFalse(items.getChildAt(1).findViewById(R.id.tv_do).isClickable());

        // Signing in adds 10 points: 190 + 10 = 200, which is exactly the price that makes the
        // second row clickable further down.
        SignActivity sign = signIn(center);
        assertEquals(center.getString(R.string.tip_sign_day, "3"), text(sign, R.id.tv_day));
        assertEquals(center.getString(R.string.tip_sign_add, "10"), text(sign, R.id.tv_add));
        assertEquals("200", score.getText().toString());
        // the server refuses a second sign-in today: no bonus, the streak stays
        sign = signIn(center);
        assertEquals(center.getString(R.string.tip_sign_day, "3"), text(sign, R.id.tv_day));
        assertEquals(View.GONE, sign.findViewById(R.id.tv_add).getVisibility());
        assertEquals("200", score.getText().toString());
        FindJobsTest.layout(items);
        // After another layout the 200-point row's button is clickable, because the balance now
        // reaches its price.
        assertTrue(items.getChildAt(1).findViewById(R.id.tv_do).isClickable());

        // 200 points: two 100-point exchanges, the label and the buttons follow the balance
        exchange(items, score, "100");
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        FindJobsTest.layout(items);
        assertFalse(items.getChildAt(1).findViewById(R.id.tv_do).isClickable());
        // The second 100-point exchange: 100 - 100 leaves 0, both on screen and in the server's
        // account.
        exchange(items, score, "0");
        assertEquals(0, props.get("Score"));
    }

    /**
     * Exchanges the first row's item, the 100-point one, by confirming its dialog. It then waits
     * until the score label shows the balance the caller expects.
     */
    private void exchange(ListView items, TextView score, String left) throws Exception {
        items.getChildAt(0).findViewById(R.id.tv_do).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> left.equals(score.getText().toString()));
    }

    private SignActivity signIn(SignCenterActivity center) throws Exception {
        // Runs pending main-thread work before the click so the centre is settled. The started
        // activity is only peeked, not taken, so it stays queued for building the sign screen.
        shadowOf(Looper.getMainLooper()).idle();
        center.findViewById(R.id.bt_sign).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(SignActivity.class, FindJobsTest.started(app, SignActivity.class)).setup().get();
    }

    private static String text(SignActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
