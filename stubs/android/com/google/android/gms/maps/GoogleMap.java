/*
 * Stand-in for Google Play services' GoogleMap (play-services-maps can't be had here: see README).
 * Keeps markers, lines, camera, settings, flags, listeners and the info-window adapter in memory; draws nothing.
 *
 * How a test drives it (the stand-in's own members):
 * - performMarkerClick(marker) simulates a tap on a marker: the OnMarkerClickListener is called, and when it
 *   does not consume the tap the camera centres on the marker and its info window opens, as on a device.
 * - performInfoWindowClick(marker) simulates a tap on a marker's info window (OnInfoWindowClickListener).
 *   The open info window is getInfoWindowView(), shown in the map fragment's view; clicking it does the same.
 * - getMarkers() and getPolylines() list what is on the map now.
 * - Camera: moveCamera/animateCamera as the app calls them; the OnCameraChangeListener hears of each move
 *   (and of a change of the map view's size) in a message posted to the main looper.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final FrameLayout mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new CopyOnWriteArrayList<>();
    private final List<Polyline> mPolylines = new CopyOnWriteArrayList<>();
    private final List<Polygon> mPolygons = new CopyOnWriteArrayList<>();
    private final List<GroundOverlay> mGroundOverlays = new CopyOnWriteArrayList<>();
    private final Marker.Host mHost = new MarkerHost();

    private volatile CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean mMyLocationEnabled;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private Marker mInfoWindowMarker;
    private View mInfoWindowView;
    private boolean mCameraChangePosted;
    private int mNextMarkerId;

    /** Made by SupportMapFragment around its plain view. */
    GoogleMap(FrameLayout view) {
        mView = view;
        mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    cameraChanged();
                }
            }
        });
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** Moves at once (no animation is drawn); the callback's onFinish follows on the main looper. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        applyCamera(update);
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public Projection getProjection() {
        int w = mView.getWidth();
        int h = mView.getHeight();
        if (w == 0 || h == 0) {
            // Not laid out yet: take the screen's size.
            DisplayMetrics dm = mView.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        return new Projection(mCamera, w, h, density());
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    private void applyCamera(CameraUpdate update) {
        CameraPosition next = update.move.apply(mCamera, this);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        mCamera = zoom == next.zoom ? next : new CameraPosition(next.target, zoom);
        cameraChanged();
    }

    private void cameraChanged() {
        if (mCameraChangePosted) return;
        mCameraChangePosted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCameraChangePosted = false;
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(mCamera);
                }
            }
        });
    }

    /** The camera that shows bounds inside the laid-out map less padding (CameraUpdateFactory.newLatLngBounds). */
    CameraPosition cameraForBounds(LatLngBounds bounds, int padding) {
        int w = mView.getWidth();
        int h = mView.getHeight();
        if (w == 0 || h == 0) {
            throw new IllegalStateException(
                    "Map size can't be 0: the map view has not been laid out yet.");
        }
        double west = Projection.x(bounds.southwest.longitude);
        double dx = Projection.x(bounds.northeast.longitude) - west;
        if (dx < 0) dx += 1;
        double top = Projection.y(bounds.northeast.latitude);
        double bottom = Projection.y(bounds.southwest.latitude);
        double dy = bottom - top;
        double tile = Projection.worldSize(0, density());
        double zoom = MAX_ZOOM;
        if (dx > 0) zoom = Math.min(zoom, log2(Math.max(1, w - 2 * padding) / (tile * dx)));
        if (dy > 0) zoom = Math.min(zoom, log2(Math.max(1, h - 2 * padding) / (tile * dy)));
        double cx = west + dx / 2;
        if (cx > 1) cx -= 1;
        LatLng centre = new LatLng(Projection.latitude((top + bottom) / 2), Projection.longitude(cx));
        return new CameraPosition(centre, (float) zoom);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private float density() {
        return mView.getResources().getDisplayMetrics().density;
    }

    // ---- shapes ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (mNextMarkerId++), options, mHost);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mPolylines);
        mPolylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, mPolygons);
        mPolygons.add(polygon);
        return polygon;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, mGroundOverlays);
        mGroundOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, line, polygon and overlay. */
    public void clear() {
        for (Marker m : mMarkers) {
            m.remove();
        }
        mPolylines.clear();
        mPolygons.clear();
        mGroundOverlays.clear();
    }

    /** The markers on the map now (stand-in accessor). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** The lines on the map now (stand-in accessor). */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    // ---- settings and flags ----

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** The stand-in draws no map, so there is no traffic layer to show. */
    public void setTrafficEnabled(boolean enabled) {
    }

    /** As on a device, turning the layer on needs a location permission (SecurityException otherwise). */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !granted(Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my-location layer needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = enabled;
    }

    private boolean granted(String permission) {
        return mView.getContext().checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    // ---- taps and info windows ----

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * Simulates a tap on a marker (stand-in). Returns what the OnMarkerClickListener returned; when it
     * returns false or there is none, the camera centres on the marker and its info window opens.
     * A marker that is hidden or no longer on the map can't be tapped: false, nothing called.
     */
    public boolean performMarkerClick(Marker marker) {
        if (!mMarkers.contains(marker) || !marker.isVisible()) return false;
        boolean consumed = mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
        if (!consumed) {
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            marker.showInfoWindow();
        }
        return consumed;
    }

    /** Simulates a tap on a marker's info window (stand-in): calls the OnInfoWindowClickListener. */
    public void performInfoWindowClick(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** The open info window's view, inside the map fragment's view, or null (stand-in accessor). */
    public View getInfoWindowView() {
        return mInfoWindowView;
    }

    private View makeInfoWindow(Marker marker) {
        View window = null;
        View contents = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) contents = mInfoWindowAdapter.getInfoContents(marker);
        }
        if (window == null && contents == null) {
            if (marker.getTitle() == null && marker.getSnippet() == null) return null;
            contents = defaultContents(marker);
        }
        if (window == null) {
            FrameLayout frame = new FrameLayout(mView.getContext());
            frame.setBackgroundColor(Color.WHITE);
            int pad = (int) (8 * density());
            frame.setPadding(pad, pad, pad, pad);
            detach(contents);
            frame.addView(contents);
            window = frame;
        }
        return window;
    }

    private View defaultContents(Marker marker) {
        LinearLayout box = new LinearLayout(mView.getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        if (marker.getTitle() != null) {
            TextView title = new TextView(mView.getContext());
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(Color.BLACK);
            title.setText(marker.getTitle());
            box.addView(title);
        }
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(mView.getContext());
            snippet.setTextColor(Color.DKGRAY);
            snippet.setText(marker.getSnippet());
            box.addView(snippet);
        }
        return box;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private final class MarkerHost implements Marker.Host {
        @Override
        public void removeMarker(Marker marker) {
            if (marker == mInfoWindowMarker) hideInfoWindow(marker);
            mMarkers.remove(marker);
        }

        @Override
        public void showInfoWindow(final Marker marker) {
            if (!mMarkers.contains(marker)) return;
            if (mInfoWindowMarker != null) hideInfoWindow(mInfoWindowMarker);
            View window = makeInfoWindow(marker);
            if (window == null) return;
            detach(window);
            window.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performInfoWindowClick(marker);
                }
            });
            mView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
            mInfoWindowMarker = marker;
            mInfoWindowView = window;
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker != mInfoWindowMarker) return;
            if (mInfoWindowView != null) mView.removeView(mInfoWindowView);
            mInfoWindowMarker = null;
            mInfoWindowView = null;
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == mInfoWindowMarker;
        }
    }
}
