/*
 * Paints a single solid color over a rectangle from the origin, sized to the current display width
 * and screen height rather than the drawable's bounds. Alpha and color filter calls have no
 * effect.
 */
package cn.callalin.android.core.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import cn.callalin.android.core.utils.DisplayUtils;
import cn.callalin.android.core.utils.ScreenUtils;

public class SolidColorDrawable extends Drawable {

    private Paint paint;

    public SolidColorDrawable(int color) {
        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        // The size is read from DisplayUtils and ScreenUtils on every draw, so it follows the
        // current display metrics.
        canvas.drawRect(0, 0, DisplayUtils.getCurrentDisplayMetrics().widthPixels, ScreenUtils.getScreenHeight(), paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
