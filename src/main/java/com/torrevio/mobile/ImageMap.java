package com.torrevio.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * An image with tappable areas, each linked to an element id. The image is the view's source
 * drawable, drawn at its own size; the areas come from the string array map_areas, one item an
 * area: "elementId,left,top,right,bottom" in image pixels.
 */
public class ImageMap extends ImageView {

    public static final PaintType PAINT_TYPE_DEFAULT = new PaintType(0x80FFC107);

    private static final float SCALE_STEP = 1.25f;

    /** Each area is {elementId, left, top, right, bottom}. */
    private final List<int[]> areas = new ArrayList<>();

    private final Paint highlight = new Paint();

    private ImageMapListener listener;

    private int shownArea = -1;

    public ImageMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        for (String item : getResources().getStringArray(R.array.map_areas)) {
            String[] values = item.split(",");
            int[] area = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                area[i] = Integer.parseInt(values[i].trim());
            }
            areas.add(area);
        }
    }

    public void setImageMapListener(ImageMapListener listener) {
        this.listener = listener;
    }

    /**
     * @param area index of the area
     * @return id of the element linked to the area
     */
    public int getDataId(int area) {
        return areas.get(area)[0];
    }

    /**
     * Highlights one area; the one shown before loses its highlight.
     */
    public void showArea(int area, PaintType paintType) {
        shownArea = area;
        highlight.setColor(paintType.getColor());
        invalidate();
    }

    public void scaleIn() {
        setScale(getScaleX() * SCALE_STEP);
    }

    public void scaleOut() {
        setScale(getScaleX() / SCALE_STEP);
    }

    private void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            for (int i = 0; i < areas.size(); i++) {
                int[] area = areas.get(i);
                if (event.getX() >= area[1] && event.getY() >= area[2] && event.getX() < area[3]
                        && event.getY() < area[4]) {
                    listener.onAreaClicked(i);
                    break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shownArea >= 0) {
            int[] area = areas.get(shownArea);
            canvas.drawRect(area[1], area[2], area[3], area[4], highlight);
        }
    }
}
