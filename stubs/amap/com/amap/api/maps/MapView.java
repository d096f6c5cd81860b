/*
 * Stand-in for the AMap 3D map view (com.amap.api.maps.MapView): the map is a renderer and isn't
 * rebuilt. A plain view on a neutral background that draws what its AMap (AMap.kt) keeps: the
 * camera's position and zoom and the markers. Drags move the camera and a tap on a marker clicks
 * its info window. The lifecycle calls have nothing to start or free. It is Java so that Kotlin
 * callers reach the map both as getMap() and as the property map.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E4DA);
        setWillNotDraw(false);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return map.touch(event);
    }
}
