// Stands in for the tab-indicator library (a third-party ViewPager tab indicator, relocated into
// these packages, that no Maven registry serves): a small working version of the parts the gallery
// uses.
package indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import navigatorbase.IPagerIndicator;
import navigatorbase.PositionData;

/**
 * A rounded bar under (or, when as tall as the row, behind) the current title. It spans the
 * title's width less xOffset on each side, stands lineHeight tall with its bottom yOffset above
 * the row's bottom, and slides and stretches between titles as the pager scrolls. With several
 * colours the colour of page i is colours[i % n], blended while scrolling.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private List<PositionData> positionData = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    private float lineHeight;
    private float xOffset;
    private float yOffset;
    private float roundRadius;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setColors(Integer... colors) {
        this.colors = new ArrayList<>(Arrays.asList(colors));
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<PositionData> positionData) {
        this.positionData = positionData;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionData == null || positionData.isEmpty()) {
            return;
        }
        int last = positionData.size() - 1;
        // Out-of-range positions are clamped here to the first or last title. The library instead
        // builds an imitated title beyond either end, so its bar can slide past the ends.
        PositionData current = positionData.get(Math.max(0, Math.min(position, last)));
        PositionData next = positionData.get(Math.max(0, Math.min(position + 1, last)));
        float left = lerp(current.left + xOffset, next.left + xOffset, positionOffset);
        float right = lerp(current.right - xOffset, next.right - xOffset, positionOffset);
        float bottom = getHeight() - yOffset;
        // Here the top never goes above the view's top edge. The library uses bottom minus
        // lineHeight without a limit, so a bar taller than the row starts above the view.
        float top = Math.max(0, bottom - lineHeight);
        lineRect.set(left, top, right, bottom);
        if (!colors.isEmpty()) {
            int from = colors.get(Math.abs(position) % colors.size());
            int to = colors.get(Math.abs(position + 1) % colors.size());
            paint.setColor(blend(from, to, positionOffset));
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lineRect.width() > 0) {
            canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
        }
    }

    private static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    private static int blend(int from, int to, float fraction) {
        int a = (int) lerp((from >>> 24) & 0xFF, (to >>> 24) & 0xFF, fraction);
        int r = (int) lerp((from >> 16) & 0xFF, (to >> 16) & 0xFF, fraction);
        int g = (int) lerp((from >> 8) & 0xFF, (to >> 8) & 0xFF, fraction);
        int b = (int) lerp(from & 0xFF, to & 0xFF, fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
