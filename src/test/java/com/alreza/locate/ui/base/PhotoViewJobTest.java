/*
 * Drives the photo viewer opened from a lost-person detail screen. A notice whose three
 * solid-colour pictures are stored on the local server is shown, and its second picture is tapped.
 * The viewer is then built from the intent that click recorded. The test checks the page count and
 * counter, and that the tapped picture is the one showing, found by sampling a pixel. It then
 * checks that two quick taps zoom in and two more zoom back, and that changing page updates the
 * counter and picture before a screenshot is saved.
 */
package com.alreza.locate.ui.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.model.lost.LostListModel;
import com.alreza.locate.ui.findlost.FindLostDetialActivity;
import com.alreza.locate.ui.widget.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/**
 * The photo viewer as a lost-person notice opens it: every photo of the notice in a pager, on
 * the one tapped, zoomed by a double tap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewJobTest extends ServerTestBase {

    /**
     * Encodes a 40 by 30 bitmap filled with one colour as PNG and stores it on the local server.
     * It returns the id putImage gives it, so each picture can later be told apart by its colour
     * alone.
     */
    private String picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return server.state().putImage(out.toByteArray());
    }

    /** The page the pager shows now. */
    private static PhotoView shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side and the pager scrolls to the current one, so the page whose
            // left edge equals the scroll offset is the one showing. Gives null when none lines
            // up, for example before layout.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.iv_photo);
            }
        }
        return null;
    }

    private static int color(PhotoView view) {
        Drawable drawable = view.getDrawable();
        // Samples one pixel. The result is 0 while no bitmap is set, which matches none of the
        // colours compared against, so the awaits keep waiting while a picture loads.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(5, 5) : 0;
    }

    private static void tap(PhotoView view, long at) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // The down and up share downTime at, and the up comes 50 ms later, forming one short press
        // at the centre.
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void noticePhotosPageAndZoom() throws Exception {
        guideSeen();
        login("10001", "123456");
        LostListModel.LostModel lost = new LostListModel.LostModel();
        lost.setName("Grandpa");
        // The image field is the picture ids joined by commas, in the order red, green, blue.
        // Clicking child 1 of ll_pic should therefore open the viewer on green, as "2/3" confirms.
        lost.setImg(picture(Color.RED) + "," + picture(Color.GREEN) + "," + picture(Color.BLUE));
        FindLostDetialActivity detail = Robolectric.buildActivity(FindLostDetialActivity.class,
                new Intent(app, FindLostDetialActivity.class).putExtra("LostModel", lost)).setup().get();
        ((ViewGroup) detail.findViewById(R.id.ll_pic)).getChildAt(1).performClick();

        // The detail screen only starts the viewer, so the viewer is built here from the intent it
        // recorded.
        PhotoViewActivity photos = Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ViewPager pager = photos.findViewById(R.id.viewpage);
        TextView number = photos.findViewById(R.id.tv_num);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("2/3", number.getText().toString());
        // Pictures load asynchronously, so this waits until the shown page exists and holds green,
        // proving the viewer opened on the tapped picture.
        await(() -> shown(pager) != null && color(shown(pager)) == Color.GREEN);

        PhotoView view = shown(pager);
        long now = SystemClock.uptimeMillis();
        // Taps 150 ms apart form a double tap that zooms to scale 2. The next pair starts 1000 ms
        // after the first, so it forms a new double tap, which returns the scale to 1.
        tap(view, now);
        tap(view, now + 150);
        assertEquals(2f, view.getScale(), 0.01f);
        tap(view, now + 1000);
        tap(view, now + 1150);
        assertEquals(1f, view.getScale(), 0.01f);

        // Robolectric draws no frames, so the page is changed without the scroll animation.
        pager.setCurrentItem(2, false);
        // The counter follows the page at once, while the blue picture may still be loading, hence
        // the await.
        assertEquals("3/3", number.getText().toString());
        await(() -> color(shown(pager)) == Color.BLUE);
        save(photos, "photo-viewer.png");
    }
}
