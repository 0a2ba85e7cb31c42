/*
 * Combines a swipe-to-refresh container and a vertical RecyclerView into one list that also shows
 * status. It starts in the refreshing state with swipes ignored; onRequestSuccess, onError and
 * notifyDataSetChanged each end that state and enable refresh. An empty or failed result replaces
 * the current adapter with an ErrorListAdapter, so a later real result needs setAdapter again
 * before it shows. Helpers for scrolling and visibility assume the LinearLayoutManager installed
 * by init.
 */
package com.fenrofen.lib.ui.list;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrofen.libdownload.R;

public class StatusListView extends RelativeLayout {
    /**
     * Roughly the total duration in milliseconds of scrollToTop, whatever the distance.
     */
    private static final float MILLISECONDS_PER_INCH = 200f;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected RelativeLayout footerLayout;
    private boolean refreshEnabled = false;
    private boolean canShowHomeOnError = true;
    private int emptyMsgResId = -1;
    private int emptyImageResId = -1;
    private int footerResId = -1;
    private boolean refreshing = false;

    public StatusListView(Context context) {
        super(context);
        init();
    }

    public StatusListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setCanShowHomeOnError(boolean canShowHomeOnError) {
        this.canShowHomeOnError = canShowHomeOnError;
    }

    public void setEmptyMsgImageResId(int emptyMsgImageResId) {
        this.emptyImageResId = emptyMsgImageResId;
    }

    /**
     * Call when you want to set an empty message, if nothing is set here, the default will be used
     * @param resId Recurso
     */
    public void setEmptyMsgResId(int resId) {
        emptyMsgResId = resId;
    }

    public void scrollToTop() {
        // No scroller is started when the list is already at the top, which also avoids dividing
        // by a zero offset below.
        final int actualScroll = recyclerView.computeVerticalScrollOffset();
        if (actualScroll == 0) {
            return;
        }

        final RecyclerView.SmoothScroller topScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Always points up, toward position 0.
                return new PointF(0, -1);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel scaled to the current offset, so the scroll takes about
                // 200 ms: an offset of 1000 px gives 0.2 ms per pixel.
                return StatusListView.MILLISECONDS_PER_INCH / actualScroll;
            }
        };
        topScroller.setTargetPosition(0);
        recyclerView.getLayoutManager().startSmoothScroll(topScroller);
    }

    public int getFirstVisible() {
        // The cast holds as long as nobody replaces the LinearLayoutManager set in init.
        LinearLayoutManager llm = ((LinearLayoutManager)recyclerView.getLayoutManager());
        return llm.findFirstVisibleItemPosition();
    }

    public boolean isItemVisible(int position) {
        LinearLayoutManager llm = ((LinearLayoutManager)recyclerView.getLayoutManager());
        int first = llm.findFirstVisibleItemPosition();
        int last = llm.findLastVisibleItemPosition();
        return position >= first && position <= last;
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return ((LinearLayoutManager)recyclerView.getLayoutManager());
    }

    public void setAdapter(RecyclerView.Adapter mAdapter) {
        recyclerView.setAdapter(mAdapter);
    }

    public void setFooter(int layout) {
        footerResId = layout;
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public boolean onRequestSuccess(int status, boolean hasNetwork){
        boolean result = true;
        // A 204, a missing adapter or an adapter with no rows all show the empty state; since 204
        // is passed on, the message is the empty one with network and the connection error
        // without.
        if((status == 204) || (getAdapter() == null) || getAdapter().getItemCount() == 0) {
            setErrorAdapter(204, hasNetwork);
        }
        enableRefresh();
        setListRefreshing(false);
        // result is never changed, so this always returns true.
        return result;
    }

    public void notifyDataSetChanged(){
        if(this.recyclerView.getAdapter() == null || this.recyclerView.getAdapter().getItemCount() == 0){
            // Called after the caller has changed the data itself, so network is assumed and an
            // empty list shows the empty message.
            setErrorAdapter(204, true);
        } else {
            this.recyclerView.getAdapter().notifyDataSetChanged();
        }
        enableRefresh();
        setListRefreshing(false);
    }

    /**
     * Resource ids left at -1 keep the ErrorListAdapter defaults; the home button follows
     * canShowHomeOnError, which starts true.
     */
    private void setErrorAdapter(int status, boolean hasNetwork) {
        ErrorListAdapter adapter = new ErrorListAdapter(status, hasNetwork, canShowHomeOnError);
        if (emptyMsgResId != -1) {
            adapter.setEmptyMsgResId(emptyMsgResId);
        }
        if (emptyImageResId != -1) {
            adapter.setEmptyImageResId(emptyImageResId);
        }
        recyclerView.setAdapter(adapter);
    }

    public void onError(int status, boolean hasNetwork){
        setErrorAdapter(status, hasNetwork);
        enableRefresh();
        setListRefreshing(false);
    }

    public void setListBackgroundColor(int colorId) {
        recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        recyclerView.addOnScrollListener(onScrollListener);
    }

    /**
     * Swipes that arrive while refresh is disabled are dropped, so the caller's listener only runs
     * after a result has enabled refresh.
     */
    public void setOnRefreshListener(final SwipeRefreshLayout.OnRefreshListener onRefreshListener){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(refreshEnabled){
                    onRefreshListener.onRefresh();
                }
            }
        });
    }

    public void enableRefresh(){
        this.refreshEnabled = true;
        swipeRefreshLayout.setEnabled(true);
    }

    public void disableRefresh(){
        this.refreshEnabled = false;
        swipeRefreshLayout.setEnabled(false);
    }

    public void setListRefreshing(final boolean refreshing) {
        this.refreshing = refreshing;
        post(new Runnable() {
            @Override
            public void run() {
                // Reads the field when the runnable runs, so when several calls are queued the
                // last value given wins.
                swipeRefreshLayout.setRefreshing(StatusListView.this.refreshing);
            }
        });
    }

    public void init(){
        inflate(getContext(), R.layout.generic_status_list_view, this);
        recyclerView = findViewById(R.id.genericStatusListView_recyclerView);
        swipeRefreshLayout = findViewById(R.id.genericStatusListView_swipeContainer);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        // With no item animator, row changes, including the swap to the error adapter, appear
        // without animation.
        recyclerView.setItemAnimator(null);

        // Shows the spinner from the start until the first result turns it off.
        setListRefreshing(true);

        emptyMsgResId = -1;
        emptyImageResId = -1;
    }
}
