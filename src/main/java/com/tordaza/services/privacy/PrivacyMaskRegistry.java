/*
 * Keeps three weak-keyed maps from views to display models: captured views, web views, and views
 * whose model asks for masking, all fed by updateMonitors from a crawl's model list. The registry
 * adds itself as a scroll listener on captured views and web views. Each scroll is debounced
 * through a main-looper Handler: message 1 is sent at once and message 0 after 100 ms, and
 * handleMessage resets every web view's monitor when message 1 arrives. evaluateScript sends a
 * script into each loaded, visible web view and passes the result back to that view's model.
 */
package com.tordaza.services.privacy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.tordaza.external.displaycrawler.internal.model.DisplayModel;
import com.tordaza.external.displaycrawler.internal.model.capture.CaptureModel;
import com.tordaza.external.displaycrawler.internal.model.view.ViewModel;
import com.tordaza.external.displaycrawler.internal.model.view.WebViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public final class PrivacyMaskRegistry implements ViewTreeObserver.OnScrollChangedListener {
    /**
     * Keys are views held weakly; each value is the CaptureModel that first added its view.
     */
    public final WeakHashMap capturedViews;
    /**
     * Maps each WebView to its WebViewModel, which receives the result of evaluateScript.
     */
    public final WeakHashMap webViews;
    /**
     * Holds views whose ViewModel reported shouldMask(); these views get no scroll listener.
     */
    public final WeakHashMap maskedViews;
    public final Handler handler;

    public PrivacyMaskRegistry() {
        this.capturedViews = new WeakHashMap();
        this.webViews = new WeakHashMap();
        this.maskedViews = new WeakHashMap();
        // Messages are handled on the main thread by handleMessage.
        this.handler = new Handler(Looper.getMainLooper(), this::handleMessage);

    }

    /**
     * Removes the scroll listener from each captured view and web view before clearing all three
     * maps; masked views never had a listener, so they are only cleared.
     */
    public final synchronized void clearAll() {
        Iterator iterator = this.maskedViews.keySet().iterator();

        View view;
        while (iterator.hasNext()) {
            view = (View) iterator.next();
        }

        iterator = this.webViews.keySet().iterator();

        while (iterator.hasNext()) {
            view = (View) iterator.next();
            view.getViewTreeObserver().removeOnScrollChangedListener(this);
        }

        iterator = this.capturedViews.keySet().iterator();

        while (iterator.hasNext()) {
            view = (View) iterator.next();
            view.getViewTreeObserver().removeOnScrollChangedListener(this);
        }

        this.capturedViews.clear();
        this.maskedViews.clear();
        this.webViews.clear();
    }

    public final synchronized void evaluateScript(String script) {
        Iterator iterator = (new HashMap<>(this.webViews)).entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            WebView webView = (WebView) entry.getKey();
            // A web view gets the script only if it is attached, shown and fully loaded (progress
            // 100); any other is skipped until a later call.
            if (webView.isAttachedToWindow() && webView.isShown() &&
                    webView.getProgress() == 100) {
                // The result string arrives asynchronously on the main thread and goes to that
                // view's WebViewModel.
                webView.evaluateJavascript(
                        script, ((WebViewModel) entry.getValue())::updateWebDisplayMonitor);
            }
        }

    }

    /**
     * Adds newly seen views from models to the three maps, then prunes entries whose views are
     * neither attached nor shown. A view already present keeps its first model and is not
     * registered again.
     */
    public final synchronized void updateMonitors(ArrayList models) {

        ArrayList captured = new ArrayList();

        Iterator iterator = models.iterator();

        while (iterator.hasNext()) {
            DisplayModel model = (DisplayModel) iterator.next();
            if (model instanceof CaptureModel) {
                captured.add(model);
            }
        }

        iterator = captured.iterator();

        while (iterator.hasNext()) {
            CaptureModel model = (CaptureModel) iterator.next();
            Log.d("TAG", "updatePrivacyMetadataBasedOn: ");
            View view = model.getView();

            // The containsKey guard stops a second addOnScrollChangedListener on the same view
            // when crawls repeat.
            if (view != null && !this.capturedViews.containsKey(view)) {
                view.getViewTreeObserver().addOnScrollChangedListener(this);
                this.capturedViews.put(view, model);
            }
        }


        ArrayList webModels = new ArrayList();

        iterator = models.iterator();

        while (iterator.hasNext()) {
            DisplayModel model = (DisplayModel) iterator.next();
            if (model instanceof WebViewModel) {
                webModels.add(model);
            }
        }

        iterator = webModels.iterator();

        while (iterator.hasNext()) {
            WebViewModel model = (WebViewModel) iterator.next();
            View webView = model.getWebView();

            if (webView != null && !this.webViews.containsKey(webView)) {
                webView.getViewTreeObserver().addOnScrollChangedListener(this);
                this.webViews.put(webView, model);
            }
        }


        ArrayList masked = new ArrayList();

        iterator = models.iterator();

        while (iterator.hasNext()) {
            DisplayModel model = (DisplayModel) iterator.next();
            // A ViewModel is put in maskedViews only when shouldMask() is true.
            if (model instanceof ViewModel && model.shouldMask()) {
                masked.add(model);
            }
        }

        iterator = masked.iterator();

        while (iterator.hasNext()) {
            ViewModel model = (ViewModel) iterator.next();
            View view = model.getView();
            if (view != null && !this.maskedViews.containsKey(view)) {
                this.maskedViews.put(view, model);
            }
        }

        Iterator keys = this.maskedViews.keySet().iterator();

        while (keys.hasNext()) {
            View view = (View) keys.next();
        }

        keys = this.webViews.keySet().iterator();

        while (keys.hasNext()) {
            View view = (View) keys.next();
        }

        keys = this.capturedViews.keySet().iterator();

        while (keys.hasNext()) {
            View view = (View) keys.next();
        }

        // Drop views that are neither attached nor shown any more
        Iterator entries = (new HashMap<>(this.capturedViews)).entrySet().iterator();
        // Pruning iterates over copies, because removing from the live map during iteration would
        // throw ConcurrentModificationException; a view stays if either isAttachedToWindow or
        // isShown is true.
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            View view = (View) entry.getKey();
            if (view.isAttachedToWindow() || view.isShown()) {
                continue;
            }
            // The listener is removed before the entry so the removed view no longer calls
            // onScrollChanged.
            view.getViewTreeObserver().removeOnScrollChangedListener(this);
            capturedViews.remove(view);
        }

        entries = (new HashMap<>(this.webViews)).entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            WebView webView = (WebView) entry.getKey();
            if (webView.isAttachedToWindow() || webView.isShown()) {
                continue;
            }
            webView.getViewTreeObserver().removeOnScrollChangedListener(this);
            webViews.remove(webView);
        }

        entries = (new HashMap<>(this.maskedViews)).entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            View view = (View) entry.getKey();
            if (view.isAttachedToWindow() || view.isShown()) {
                continue;
            }
            // Masked views never had a listener, so only the map entry is removed.
            maskedViews.remove(view);
        }

    }

    /**
     * Message 0 is consumed with no action; any other what value resets the monitor of every
     * tracked web view, and returning true marks the message as handled.
     */
    public final boolean handleMessage(Message msg) {
        if (msg.what != 0) {

            for (Object o : this.webViews.values()) {
                WebViewModel webModel = (WebViewModel) o;
                webModel.resetMonitor();
            }
        }


        return true;
    }

    @Override
    public final void onScrollChanged() {
        // Removing pending messages first means a burst of scrolls leaves at most one of each
        // queued: message 1 runs at once and message 0 is pushed back to 100 ms after the last
        // scroll.
        this.handler.removeMessages(0);
        this.handler.removeMessages(1);
        this.handler.sendEmptyMessageDelayed(1, 0L);
        this.handler.sendEmptyMessageDelayed(0, 100L);
    }
}
