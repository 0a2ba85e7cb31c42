package com.fenrofen.lib.ui.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrofen.lib.ui.BaseFragment;
import com.fenrofen.libdownload.R;

/**
 * Esta clase sirve para envolver una peticion y el mostrado generico de los statusLoading.
 * La vista tiene el archivo 'generic_list_fragment'. -> Es posible y deseable cambiar
 * su contenido.
 *
 * Si tienes una lista de un objeto con todo lo demas estandar, puedes utilizar
 * 'setAdapter' para que el fragmento se encargue de todo.
 * En doRequest debes usar 'setError' en caso de error y 'setContentSuccess' en caso de listo, y
 * si necesitas notificar al adaptador, el 'notifyDataSetChanged' es tu aliado.
 *
 * Los datos posteriores los cambias y le notificas al adaptador.
 */
public abstract class GenericListFragment extends BaseFragment {

    protected StatusListView statusListView;
    protected int emptyMsgResId = -1;
    protected int emptyImageResId = -1;
    protected int footerResId = -1;
    protected boolean doRequestOnResume = false;

    /**
     * Stores the value even before the view exists; onCreateView applies it later.
     */
    protected void setEmptyMessageImageResource(int resId) {
        emptyImageResId = resId;
        if (statusListView != null) {
            statusListView.setEmptyMsgImageResId(emptyImageResId);
        }
    }

    protected void setEmptyMessageResource(int resId) {
        emptyMsgResId = resId;
        if(statusListView != null) {
            statusListView.setEmptyMsgResId(emptyMsgResId);
        }
    }

    /**
     * footerResId is not reapplied in onCreateView, so it reaches the list only when set after the
     * view exists.
     */
    protected void setFooterResource(int resId) {
        footerResId = resId;
        if (statusListView != null) {
            statusListView.setFooter(footerResId);
        }
    }

    /**
     * Requires onCreateView to have run, because statusListView is null before that. A missing or
     * empty adapter is replaced by the empty-state row.
     */
    public void notifyDataSetChanged() {
        statusListView.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (doRequestOnResume) {
            doRequest(false);
        }
    }

    /**
     * Subclasses can call this to decide whether the first request starts here. When
     * doRequestOnResume is set, the request waits for onResume, which runs after this, so the
     * first display never requests twice.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean doRequestOnCreateView) {
        View root = inflateRoot(inflater);
        statusListView = root.findViewById(R.id.genericListFragment_list);
        // The swipe gesture requests with isRefresh true; StatusListView ignores it until refresh
        // is enabled.
        statusListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRequest(true);
            }
        });

        processSavedInstance(savedInstanceState);
        // Resources set before the view existed are pushed into the new StatusListView here; -1
        // means unset.
        if (emptyImageResId != -1) {
            statusListView.setEmptyMsgImageResId(emptyImageResId);
        }
        if (emptyMsgResId != -1) {
            statusListView.setEmptyMsgResId(emptyMsgResId);
        }

        if (doRequestOnCreateView && !doRequestOnResume) {
            doRequest(false);
        }
        return root;
    }

    public RecyclerView.Adapter getAdapter() {
        return statusListView.getAdapter();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container, savedInstanceState, true);
    }

    protected abstract void doRequest(boolean isRefresh);

    public void setAdapter(RecyclerView.Adapter adapter) {
        statusListView.setAdapter(adapter);
    }

    protected View inflateRoot(LayoutInflater inflater) {
        // With a null parent, the root's layout_width and layout_height are not applied as layout
        // params.
        return inflater.inflate(R.layout.generic_list_fragment, null);
    }

    protected boolean setContentSuccess(int status, boolean hasNetwork) {
        return statusListView.onRequestSuccess(status, hasNetwork);
    }

    public void disableRefresh() {
        statusListView.disableRefresh();
    }

    /**
     * Este metodo es para cuando es necesario llamarlo en cada request, si el request es una lista,
     * es mejor no usarlo y aí de cambiar los elementos de la lista y notificar, en doRequest se
     * hace esto.
     *
     * @param adapter           Adaptador a usar
     * @param status            Numero de estatus después del request
     * @param hasNetwork        Si hay red
     * @return  Siempre true
     */
    protected boolean setContentSuccess(RecyclerView.Adapter adapter, int status, boolean hasNetwork) {
        statusListView.setAdapter(adapter);
        return statusListView.onRequestSuccess(status, hasNetwork);
    }

    protected void setError(int status, boolean hasNetwork) {
        statusListView.onError(status, hasNetwork);
    }

    public void setDoRequestOnResume(boolean doRequestOnResume) {
        this.doRequestOnResume = doRequestOnResume;
    }
}
