package crop.gesture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import com.yalantis.ucrop.view.GestureCropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Double tap zooms, scrolls move, pinches scale and a release wraps the image back over the crop area. */
@RunWith(RobolectricTestRunner.class)
public class CropGestureTest {
    static MotionEvent ev(long t, int action, float x, float y) {
        return MotionEvent.obtain(0, t, action, x, y, 0);
    }

    static MotionEvent two(long t, int action, float x0, float x1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = 50;
        coords[1].x = x1;
        coords[1].y = 50;
        return MotionEvent.obtain(0, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void gesturesMoveAndScaleTheImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GestureCropImageView view = new GestureCropImageView(activity);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.cropRect.set(0, 0, 100, 100);
        activity.setContentView(view);

        view.onTouchEvent(ev(0, MotionEvent.ACTION_DOWN, 50, 50));
        view.onTouchEvent(ev(50, MotionEvent.ACTION_UP, 50, 50));
        view.onTouchEvent(ev(150, MotionEvent.ACTION_DOWN, 50, 50));
        view.onTouchEvent(ev(200, MotionEvent.ACTION_UP, 50, 50));
        settle(400);
        float expected = (float) Math.pow(10, 1.0 / 5);      // one of five steps up to the max scale 10
        assertEquals(expected, view.getCurrentScale(), 0.01f);
        assertEquals(50, view.matrixValues[0], 0.5f);          // zoomed about the tap point

        // A drag that uncovers the crop area is undone when the finger lifts.
        view.onTouchEvent(ev(1000, MotionEvent.ACTION_DOWN, 50, 50));
        view.onTouchEvent(ev(1050, MotionEvent.ACTION_MOVE, 90, 50));
        view.onTouchEvent(ev(1100, MotionEvent.ACTION_MOVE, 150, 50));
        assertFalse(view.g(view.bounds));
        view.onTouchEvent(ev(1150, MotionEvent.ACTION_UP, 150, 50));
        settle(700);
        assertEquals(0, view.bounds[0], 1f);                   // left edge back at the crop edge

        // Pinching out scales about the midpoint of the two fingers.
        float before = view.getCurrentScale();
        view.onTouchEvent(ev(2000, MotionEvent.ACTION_DOWN, -50, 50));
        view.onTouchEvent(two(2010, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -50, 150));
        view.onTouchEvent(two(2050, MotionEvent.ACTION_MOVE, -75, 175));
        view.onTouchEvent(two(2100, MotionEvent.ACTION_MOVE, -100, 200));
        assertEquals(50, view.G, 0.01f);
        assertTrue(view.getCurrentScale() > before);
    }
}
