/*
 * Shows the logged-in user's own tones in an editable list, taking either the ringtones or the
 * plain tones from DataProvider depending on the RINGTONE boolean in the fragment arguments.
 * doRequest drives it: a silent refresh first asks UserController to update the user's parameters
 * and then reloads the list, while a normal request builds the adapter once and hands it to the
 * parent list as a successful load. resetData is the shared reload path for the update callbacks
 * and for removeItem, and it reads the arguments again so the adapter keeps the same kind of list.
 * resetData expects mAdapter to exist already, so a normal request must have run before it.
 */
package br.com.fenrofen.rbt.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.user.User;
import br.com.fenrofen.rbt.data.tone.EditableToneAdapter;
import br.com.fenrofen.rbt.ui.main.MainToneListFragment;
import br.com.fenrofen.rbt.ui.pop_up.GangstaToneActionManager;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.ui.utils.Util;

import java.net.HttpURLConnection;

public class MyAccountToneFragment extends MainToneListFragment {

    /**
     * RINGTONE serves both as the argument key and as the tag passed to setTones, while CONTESTONE
     * is only ever a tag.
     */
    public static String CONTESTONE = "MyAccountToneFragment.CONTESTONE";
    public static String RINGTONE = "MyAccountToneFragment.RINGTONE";

    private EditableToneAdapter mAdapter;

    public MyAccountToneFragment() {
        // Set in the constructor so the empty-list text is in place before the parent builds any
        // view.
        setEmptyMessageResource(R.string.status_list_my_account_empty_list_mesg);
    }

    @Override
    protected void doRequest( boolean silentRefresh ) {
        super.doRequest( silentRefresh );

        // When logged out, neither branch runs and only the parent's request logic applies.
        if ( silentRefresh && UserController.getInstance().isLoggedIn() ) {
            UserController.getInstance().doParamsUpdate(getContext(), new HttpListener<User>() {
                @Override
                public boolean onSuccess( HttpResponse response, User model ) {
                    resetData();
                    return true;
                }

                @Override
                public void onGenericError( HttpResponse response, User model ) {
                    Util.showToastOnUIThread( getContext(), R.string.rbt_toast_user_info_update_error );
                    // On a failed update the current list is still shown as a successful load, so
                    // the user sees the tones already held rather than an error screen.
                    setContentSuccess( mAdapter, HttpURLConnection.HTTP_OK, true );
                    resetData();
                }
            } );
        } else if ( UserController.getInstance().isLoggedIn() ) {

            // The adapter is created only once, and later normal requests just show it again.
            if ( mAdapter == null ) {
                mAdapter = new EditableToneAdapter();
                Bundle bundle = getArguments();
                // Missing arguments, or RINGTONE absent or false, all fall back to the plain tones
                // tagged CONTESTONE.
                if (bundle != null) {
                    if (bundle.getBoolean(RINGTONE)) {
                        mAdapter.setTones(DataProvider.getInstance().getRingtones(), RINGTONE);
                    } else {
                        mAdapter.setTones(DataProvider.getInstance().getTones(), CONTESTONE);
                    }
                } else{
                    mAdapter.setTones(DataProvider.getInstance().getTones(), CONTESTONE);
                }
                setToneListListener( mAdapter );
            }

            setContentSuccess( mAdapter, HttpURLConnection.HTTP_OK, true );
        }
    }

    private void resetData(){
        Bundle bundle = getArguments();
        if (bundle != null) {
            if(bundle.getBoolean(RINGTONE)){
                mAdapter.setTones(DataProvider.getInstance().getRingtones(), RINGTONE);
            }else{
                mAdapter.setTones(DataProvider.getInstance().getTones(), CONTESTONE);
            }
        }else{
            mAdapter.setTones(DataProvider.getInstance().getTones(), CONTESTONE);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void removeItem( Tone tone ) {
        // The action pop-up is dismissed before the list is rebuilt.
        GangstaToneActionManager.getInstance( getLayoutInflater() ).forceDismiss();
        resetData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards everything the parent wrote, so nothing from this fragment
        // is restored from saved state.
        outState.clear();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = super.onCreateView( inflater, container, savedInstanceState );

        disableToneSelectionTogle();

        statusListView.addOnScrollListener( new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled( RecyclerView recyclerView, int dx, int dy ) {
                super.onScrolled( recyclerView, dx, dy );

                // Collapses the open item once scrolling moves it off screen.
                if ( !statusListView.isItemVisible( mAdapter.getCurrentItemPosition() ) ) {
                    mAdapter.closeCurrent( false );
                }
            }
        } );

        return view;
    }
}
