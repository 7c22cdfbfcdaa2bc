/*
 * A WebView that builds its own surrounding layout so page content can switch to a fullscreen
 * custom view such as a video. setup inflates a layout with two frames, puts this WebView in the
 * main one and keeps the other for custom views. FullscreenChromeClient swaps between the two by
 * toggling visibility, keeps the shown view and its callback in the outer fields, and forwards
 * title, progress and geolocation prompts to the activity reached through contextRef.
 */
package de.selbevia.amboss.android.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.selbevia.amboss.android.R;

import java.lang.ref.WeakReference;

public class FullscreenWebView extends WebView {

    static final String TAG = FullscreenWebView.class.getSimpleName();
    static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    /**
     * Held weakly; every use calls get(), so each use depends on the context still being alive.
     */
    private WeakReference<Context> contextRef;
    private FrameLayout mainContent;
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FullscreenChromeClient chromeClient;
    private FrameLayout rootLayout;
    private LinearLayout contentView;

    public FullscreenWebView(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        contextRef = new WeakReference<Context>(context);
        // Throws ClassCastException unless the context is an Activity, and the chrome client makes
        // the same cast later.
        Activity activity = (Activity) contextRef.get();
        rootLayout = new FrameLayout(context);
        contentView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.fragment_webview, null);
        mainContent = (FrameLayout) contentView.findViewById(R.id.main_content);
        fullscreenContainer = (FrameLayout) contentView.findViewById(R.id.fullscreen_custom_content);
        rootLayout.addView(contentView, MATCH_PARENT_PARAMS);

        WebSettings webSettings = getSettings();
        // LOAD_NO_CACHE makes every load go to the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptEnabled(true);
        chromeClient = new FullscreenChromeClient();
        setWebChromeClient(chromeClient);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);
        // From here on the WebView has a parent and cannot be added to another ViewGroup, so
        // callers place getLayout() instead.
        mainContent.addView(this);
    }

    public FrameLayout getLayout() {
        return rootLayout;
    }

    /**
     * True exactly while a custom view is attached; onHideCustomView clears the field.
     */
    public boolean isCustomViewShown() {
        return customView != null;
    }

    /**
     * Delegates, so hiding from outside follows the same steps as a request from the page; does
     * nothing when no custom view is shown.
     */
    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }

    public class FullscreenChromeClient extends WebChromeClient {

        private View loadingProgressView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            setVisibility(View.GONE);

            // Only one custom view at a time: a second request is refused by reporting it hidden
            // at once.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            fullscreenContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            fullscreenContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            // The custom view is removed and the field is cleared before the page is told through
            // the callback, and the WebView is shown again last.
            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            customView = null;
            fullscreenContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            setVisibility(View.VISIBLE);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on the first request and reused afterwards.
            if (loadingProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(contextRef.get());
                loadingProgressView = inflater.inflate(R.layout.video_loading_progress, null);
                return loadingProgressView;
            } else {
                return loadingProgressView;
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((Activity) contextRef.get()).setTitle(title);
        }

        /**
         * WebView reports 0 to 100, but the window progress feature takes 0 to 10000, so 45
         * becomes 4500.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ((Activity) contextRef.get()).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            Activity activity = (Activity) contextRef.get();
            // With no live activity there is nobody to ask, so the request is denied without a
            // dialog.
            if (activity == null || activity.isFinishing()) {
                callback.invoke(origin, false, false);
                return;
            }
            // Every way out of the dialog, whether OK, Cancel or dismissing it, invokes the
            // callback once. The retain flag is always false, so the choice is not remembered.
            new AlertDialog.Builder(activity)
                    .setTitle(origin)
                    .setMessage("Allow this page to access your location?")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

    }
}
