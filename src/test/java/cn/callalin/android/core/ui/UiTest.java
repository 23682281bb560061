/*
 * Robolectric tests of the UI helpers: DialogUtils dialogs and toasts, ToastUtils, and the
 * FlipAnimation, InputMethodLinearLayout and SolidColorDrawable widgets. Work posted to the main
 * thread runs only when a test idles the main looper, and several asserts depend on that.
 */
package cn.callalin.android.core.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.animation.Transformation;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.ToastUtils;

@RunWith(RobolectricTestRunner.class)
public class UiTest {

    @Before
    public void setUp() {
        AppConfig.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void dialogsShowFromMainAndBackgroundThreads() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(DialogUtils.showProgressDialog(activity, "wait").isShowing());
        assertTrue(DialogUtils.showAlertDialog(activity, "title", "message").isShowing());
        final Dialog[] confirm = new Dialog[1];
        // The confirm dialog is requested from a background thread.
        Thread thread = new Thread(() -> confirm[0] = DialogUtils.showConfirmDialog(activity, "sure?", null, null));
        thread.start();
        // Short joins alternate with idling the main looper, so any work the call posts to the
        // main thread is run while the test waits for the thread to end.
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(10);
        }
        assertTrue(confirm[0].isShowing());

        // Once the activity is finishing, each helper returns null instead of a dialog.
        activity.finish();
        assertNull(DialogUtils.showProgressDialog(activity, "wait"));
        assertNull(DialogUtils.showAlertDialog(activity, "title", "message"));
        assertNull(DialogUtils.showConfirmDialog(activity, "sure?", null, null));
    }

    @Test
    public void toastsShowOnceTheMainLooperRuns() {
        DialogUtils.showToast("hello");
        // The toast is only posted, and shows nothing until the main looper runs.
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // An empty message shows no toast: only hello and short are counted, two in all.
        ToastUtils.showToast("");
        ToastUtils.showToast("short");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void widgets() throws Exception {
        final StringBuilder events = new StringBuilder();
        FlipAnimation flip = new FlipAnimation(50, 50, false);
        // The listener gets each progress value before the camera calls for that frame, as the
        // expected string shows.
        flip.setListener(progress -> events.append(progress).append(' '));
        flip.initialize(100, 100, 100, 100);
        // graphics are not drawn natively here, so a camera that records what it is told stands in
        Field camera = FlipAnimation.class.getDeclaredField("camera");
        camera.setAccessible(true);
        camera.set(flip, new Camera() {
            public void translate(float x, float y, float z) {
                events.append("z=").append(z).append(' ');
            }

            public void rotateY(float degrees) {
                events.append(degrees).append("deg ");
            }

            public void getMatrix(Matrix matrix) {
                matrix.setScale(0.5f, 1);
            }
        });
        Transformation transformation = new Transformation();
        flip.applyTransformation(0.25f, transformation);
        flip.applyTransformation(0.75f, transformation);
        assertEquals("0.25 z=77.5 315.0deg 0.75 z=77.5 45.0deg ", events.toString());
        // The camera's matrix halves x, and the result is applied around (50, 50): that point
        // stays put, while (0, 0) goes to x = 50 + (0 - 50) * 0.5 = 25, y = 0.
        float[] points = {50, 50, 0, 0};
        transformation.getMatrix().mapPoints(points);
        assertArrayEquals(new float[]{50, 50, 25, 0}, points, 0.001f);

        InputMethodLinearLayout layout = new InputMethodLinearLayout(RuntimeEnvironment.getApplication());
        events.setLength(0);
        layout.setOnSizeChangeListener(new InputMethodLinearLayout.OnSizeChangeListener() {
            public void onKeyboardShown() {
                events.append("shown ");
            }

            public void onKeyboardHidden() {
                events.append("hidden ");
            }
        });
        // At the same width, height 800 then 400 reports the keyboard shown; a width change at 400
        // reports nothing; height back to 800 reports hidden.
        layout.layout(0, 0, 100, 800);
        layout.layout(0, 0, 100, 400);
        layout.layout(0, 0, 200, 400);
        layout.layout(0, 0, 200, 800);
        assertEquals("shown hidden ", events.toString());

        Canvas canvas = new Canvas();
        new SolidColorDrawable(Color.RED).draw(canvas);
        // Drawing fills the canvas with a single rect paint.
        assertEquals(1, shadowOf(canvas).getRectPaintHistoryCount());
    }
}
