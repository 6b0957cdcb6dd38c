/* Stand-in for Baidu map SDK's MapView (the map SDK is served by no registry; a renderer, not rebuilt): a plain
 * FrameLayout that paints a neutral ground with a grid moving with the map centre, the my-location dot (with its
 * accuracy circle) when enabled, and one clickable ImageView per marker (tag = the Marker, content description
 * "marker") laid out at the marker's projected position; clicking it calls the map's OnMarkerClickListener.
 * "+"/"-" zoom buttons at the bottom right, hidden by showZoomControls(false). Nothing runs in the background, so
 * onResume/onPause have nothing to do; onDestroy drops the markers. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private static final int GRID = 64;
    private final BaiduMap map;
    private final LinearLayout zoomControls;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xee, 0xea, 0xe0));
        map = new BaiduMap(this);
        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton("+", 1));
        zoomControls.addView(zoomButton("-", -1));
        addView(zoomControls, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
    }

    private TextView zoomButton(String text, final int step) {
        TextView b = new TextView(getContext());
        b.setText(text);
        b.setGravity(Gravity.CENTER);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        b.setBackgroundColor(Color.WHITE);
        b.setTextColor(Color.DKGRAY);
        int size = dp(36);
        b.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.zoom + step));
            }
        });
        return b;
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The body is empty here, as is onPause below; in the Baidu SDK these calls resume and pause
     * the map's own rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Only the marker views and the overlay list are dropped, and the view stays usable
     * afterwards; the Baidu SDK's onDestroy releases the map itself.
     */
    public void onDestroy() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag() instanceof Marker) {
                removeViewAt(i);
            }
        }
        map.overlays.clear();
    }

    /**
     * Each marker is an ImageView child, found by its Marker tag and placed in onLayout; the Baidu
     * SDK draws markers on its own map surface, not as Android child views.
     */
    void addMarkerView(final Marker marker) {
        ImageView v = new ImageView(getContext());
        if (marker.icon != null) {
            v.setImageResource(marker.icon.resourceId);
        } else {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            v.setImageDrawable(dot);
        }
        v.setMinimumWidth(dp(24));
        v.setMinimumHeight(dp(24));
        v.setTag(marker);
        v.setContentDescription("marker");
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                map.clickMarker(marker);
            }
        });
        // below the zoom buttons
        addView(v, indexOfChild(zoomControls), new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                Point p = map.getProjection().toScreenLocation(((Marker) child.getTag()).getPosition());
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                // the bottom centre of the picture points at the position
                child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        double scale = Projection.scale(map.zoom);
        int offX = (int) (((Projection.worldX(map.center.longitude) * scale - w / 2.0) % GRID + GRID) % GRID);
        int offY = (int) (((Projection.worldY(map.center.latitude) * scale - h / 2.0) % GRID + GRID) % GRID);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(0xd6, 0xd0, 0xc2));
        for (int x = -offX; x < w; x += GRID) {
            canvas.drawLine(x, 0, x, h, paint);
        }
        for (int y = -offY; y < h; y += GRID) {
            canvas.drawLine(0, y, w, y, paint);
        }
        MyLocationData data = map.myLocationData;
        if (map.myLocationEnabled && data != null) {
            Point p = map.getProjection().toScreenLocation(new LatLng(data.latitude, data.longitude));
            paint.setStyle(Paint.Style.FILL);
            if (data.accuracy > 0) {
                double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(data.latitude)) / scale;
                paint.setColor(Color.argb(0x40, 0x1e, 0x88, 0xe5));
                canvas.drawCircle(p.x, p.y, (float) (data.accuracy / metresPerPixel), paint);
            }
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, dp(8), paint);
            paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
            canvas.drawCircle(p.x, p.y, dp(6), paint);
        }
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
