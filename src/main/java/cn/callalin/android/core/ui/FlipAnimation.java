package cn.callalin.android.core.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 用于实现一页的翻转动画
 */

public class FlipAnimation extends Animation {
    private final boolean reverse;                        // 是否为反方向翻转
    private float centerX;                                // center of rotation of x axis
    private float centerY;                                // center of rotation of y axis
    private Camera camera;                                // camera for 3D transformations
    private FlipListener listener;                        // listener for animation progress changes

    /**
     * 动画构造方法
     *
     * @param centerX          the center amount of rotation along x axis
     * @param centerY          the center amount of rotation along y axis
     * @param reverse          if true, next half of the animation will be reversed (the second page is like a
     *                         backside of the first page)
     */
    public FlipAnimation(float centerX, float centerY, boolean reverse) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.reverse = reverse;

        // Default duration is 1500 ms.
        setDuration(1500);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // applyTransformation uses camera, so it only works after initialize has run.
        camera = new Camera();
    }

    /**
     * Animation progress listener
     *
     * @param listener progress listener
     */
    public void setListener(FlipListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // 回调动画监听
        if (listener != null) {
            listener.onProgress(interpolatedTime);
        }

        // 计算旋转度
        final float startDegree = 180;
        final float endDegree = reverse ? 0 : 360;  // 如果翻转，则结束角度为0，否则为360

        // Not reversed: 360 - 180t gives 360 at t=0, 270 at t=0.5 and 180 at t=1. Reversed: 180t
        // gives 0, 90 and 180.
        float degrees = endDegree + ((startDegree - endDegree) * interpolatedTime);

        // 如果翻转时间已过半，则调转旋转一百八
        boolean isHalfTime = (interpolatedTime > 0.5f);
        // Past halfway, 180 is subtracted so the page ends at 0 degrees and faces front. Not
        // reversed, t=0.75 gives 225-180=45. Reversed, t=1 gives 0.
        degrees = isHalfTime ? degrees - 180.0f : degrees;

        // Depth is 0 at t=0 and t=1 and peaks at 0.5*310=155 at t=0.5, so the page moves back
        // mid-flip.
        float depth = (0.5f - Math.abs(interpolatedTime - 0.5f)) * 310f;

        final Matrix matrix = transformation.getMatrix();
        // save/restore keeps each frame's translate and rotate from piling onto the next frame.
        camera.save();
        {
            // 于z轴平移，将会影响角度
            camera.translate(0.0f, 0.0f, depth);

            // 旋转y轴
            camera.rotateY(degrees);

            // 将矩阵设置到 Camera Matrix
            camera.getMatrix(matrix);
        }
        camera.restore();

        // Moves the pivot to (centerX, centerY); without this the rotation would turn about the
        // view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * Simple listener for the view animation progress
     */
    public interface FlipListener {
        void onProgress(float progress);
    }
}
