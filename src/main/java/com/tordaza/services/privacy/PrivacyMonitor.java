/*
 * Connects display crawling to PrivacyMaskRegistry. updateViewMetadata collects models from a view
 * group and either registers them when the group is shown or removes their views from the registry
 * maps when it is not. When the registry holds web views, resetWebMonitors injects the monitor
 * script through the main handler while the recording sink is inactive, or resets each web view's
 * monitor while it is active. The script text is read from the app assets on first use and cached
 * in monitorScript.
 */
package com.tordaza.services.privacy;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tordaza.external.displaycrawler.ModelCollector;
import com.tordaza.external.displaycrawler.internal.model.DisplayModel;
import com.tordaza.external.displaycrawler.internal.model.capture.CaptureModel;
import com.tordaza.external.displaycrawler.internal.model.view.ViewGroupModel;
import com.tordaza.external.displaycrawler.internal.model.view.ViewModel;
import com.tordaza.external.displaycrawler.internal.model.view.WebViewModel;
import com.tordaza.services.recording.RecordingSink;
import com.tordaza.utilities.AssetReader;
import com.tordaza.utilities.ContextProvider;
import com.tordaza.utilities.HandlerProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class PrivacyMonitor implements HandlerProvider {

    /**
     * There are two independent registries; every method here acts on the registry passed to it.
     */
    public final PrivacyMaskRegistry viewTracker;
    public final PrivacyMaskRegistry webTracker;
    public final Handler mainHandler;
    /**
     * Null until the first injectMonitor call, then the asset text prefixed with "javascript:".
     */
    public String monitorScript;
    public final AssetReader assetLoader;
    public final RecordingSink recorder;
    public String currentUrl;

    public PrivacyMonitor(RecordingSink recordingSink) {
        viewTracker = new PrivacyMaskRegistry();
        webTracker = new PrivacyMaskRegistry();

        mainHandler = new Handler(Looper.getMainLooper());
        monitorScript = null;
        // ContextProvider.getContext() must return a non-null context when this runs, or
        // construction throws.
        assetLoader = new AssetReader(ContextProvider.getContext().getApplicationContext());
        recorder = recordingSink;
        currentUrl = "";
    }

    public final void injectMonitor(PrivacyMaskRegistry registry) {
        // After the first attempt monitorScript is at least "javascript:", so the asset is read
        // only once, even if reading failed.
        if (monitorScript == null || monitorScript.isEmpty()) {
            // Load the monitor script from the assets once and cache it
            StringBuilder builder = new StringBuilder();
            InputStream stream = null;
            InputStreamReader streamReader = null;
            BufferedReader reader = null;
            try {
                stream = assetLoader.context.getAssets().open("ue-monitor.min.js");
                streamReader = new InputStreamReader(stream);
                reader = new BufferedReader(streamReader);
                String line;
                // readLine strips line terminators and nothing is appended between lines, so the
                // lines are joined with no separator.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (streamReader != null) streamReader.close();
                    if (stream != null) stream.close();
                    if (reader != null) reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // After an IOException the builder holds whatever was read before it, possibly
            // nothing, and that text is cached.
            monitorScript = "javascript:" + builder.toString();
        }

        // evaluateScript calls WebView methods, which belong on the main thread; the caller shown
        // here goes through runOnHandler.
        registry.evaluateScript(monitorScript);
    }

    public final void updateViewMetadata(PrivacyMaskRegistry registry, ViewGroupModel viewModel) {
        if (registry == null) return;

        ArrayList viewModels = ModelCollector.collect(viewModel);
        // A shown group is registered and its web monitors refreshed; otherwise each of its views
        // is removed from the three maps, and no scroll listener is detached.
        if (viewModel.isShown()) {
            registry.updateMonitors(viewModels);
            resetWebMonitors(registry);
        } else {
            // Locks the registry, as its synchronized methods do, so these removals cannot
            // interleave with updateMonitors or clearAll.
            synchronized (registry) {
                ArrayList captured = new ArrayList();
                for (Object o : viewModels) {
                    DisplayModel vm = (DisplayModel) o;
                    if (vm instanceof CaptureModel) captured.add(vm);
                }
                for (Object obj : captured) {
                    CaptureModel captureModel = (CaptureModel) obj;
                    View capturedView = captureModel.getView();
                    if (capturedView == null) continue;
                    registry.capturedViews.remove(capturedView);
                }

                ArrayList webModels = new ArrayList();
                for (Object o : viewModels) {
                    DisplayModel vm = (DisplayModel) o;
                    if (vm instanceof WebViewModel) webModels.add(vm);
                }
                for (Object obj : webModels) {
                    WebViewModel webModel = (WebViewModel) obj;
                    WebView webView = webModel.getWebView();
                    if (webView == null) continue;
                    registry.webViews.remove(webView);
                }

                ArrayList masked = new ArrayList();
                for (Object o : viewModels) {
                    DisplayModel vm = (DisplayModel) o;
                    if (vm instanceof ViewModel && vm.shouldMask()) masked.add(vm);
                }
                for (Object obj : masked) {
                    ViewModel maskModel = (ViewModel) obj;
                    View maskedView = maskModel.getView();
                    if (maskedView == null) continue;
                    registry.maskedViews.remove(maskedView);
                }
            }
        }
    }

    public final void resetWebMonitors(PrivacyMaskRegistry registry) {
        // Does nothing when no web views are tracked.
        if (registry.webViews.isEmpty()) return;
        
        // When the recorder is inactive the script is injected on the handler; when it is active
        // the monitors are reset directly on the calling thread.
        if (!recorder.isActive()) {
            runOnHandler(() -> injectMonitor(registry));
            return;
        }

        for (Object obj : registry.webViews.values()) {
            WebViewModel webModel = (WebViewModel) obj;
            webModel.resetMonitor();
        }
    }

    @Override
    public final Handler getHandler() {
        // Supplies the main-looper Handler created in the constructor.
        return mainHandler;
    }
}
