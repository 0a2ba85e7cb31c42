/*
 * Provides a base tone list screen that turns local broadcasts and download events into calls on a
 * ToneListListener and then refreshes the adapter. It also offers a multi-select mode for
 * activating several tones at once. The broadcast and download receivers are created and
 * registered in onResume and unregistered in onPause, so they only act while the fragment is
 * resumed. A header toggle switches selection mode, and each switch is announced through a local
 * broadcast. The selected tones that are not yet activated are packed into a ToneBox and sent in a
 * broadcast that asks for a dialog, while logged-out or freemium users get a register-dialog
 * broadcast instead.
 */
package br.com.fenrofen.rbt.data.tone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.data.player.RbtMediaPlayer;

import com.fenrofen.lib.http.download.DownloadData;
import com.fenrofen.lib.http.download.services.DownloadStatusReceiver;
import com.fenrofen.lib.ui.list.EndlessListAdapter;
import com.fenrofen.lib.ui.list.GenericListFragment;

import java.util.ArrayList;

public abstract class ToneListFragment extends GenericListFragment {

  /**
   * Actions sent through LocalBroadcastManager by enterSelectionMode and exitSelectionMode
   * respectively.
   */
  public static final String LOCAL_BROADCAST_ENTER_SELECTION_MODE = "com.fenrofen.lib.ui.list.ToneListFragment.LOCAL_BROADCAST_ENTER_SELECTION_MODE";
  public static final String LOCAL_BROADCAST_EXIT_SELECTION_MODE = "com.fenrofen.lib.ui.list.ToneListFragment.LOCAL_BROADCAST_EXIT_SELECTION_MODE";

  /**
   * Read by togleSelectionMode to choose the direction of the switch; only enterSelectionMode and
   * exitSelectionMode change it.
   */
  protected boolean selectionModeActivated = false;
  /**
   * Set through setToneListListener; the broadcast branches check it for null before forwarding
   * list changes to it.
   */
  protected ToneListListener  toneListListener;
  /**
   * Both receivers are replaced with new instances on every onResume, and the instances from the
   * last resume are unregistered in onPause.
   */
  private DownloadStatusReceiver downloadStatusReceiver;
  private BroadcastReceiver           broadcastReceiver;

  /**
   * These header views are looked up only when enable_tone_musicbox_auto is true and the toggle
   * view exists; otherwise they stay null.
   */
  private TextView  activateManyText;
  private TextView activateManyOkBt;
  private TextView activateManyOrientations;
  private ImageView activateManyIcon;

  @Override
  protected void doRequest(boolean clearData) {
    // A fresh load broadcasts STOP_ALL, which this fragment's own receiver also handles by
    // collapsing all items.
    if (clearData) {
      LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(new Intent("br.com.imusca.rbt.TONE_BROADCAST_STOP_ALL"));
    }
  }

  @Override
  protected View inflateRoot(LayoutInflater inflater) {
    return inflater.inflate(R.layout.rbt_selectable_list_fragment, null);
  }

  public void setToneListListener(ToneListListener l) {
    toneListListener = l;
  }

  @Override
  protected boolean setContentSuccess(RecyclerView.Adapter adapter, int currentPage, boolean cleanItems) {
    return super.setContentSuccess(adapter, currentPage, cleanItems);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops the shared player and collapses items before unregistering, so nothing keeps playing
    // once the screen leaves the foreground.
    RbtMediaPlayer.getInstance(getContext()).stop();
    if(toneListListener != null) {
      toneListListener.closeAll();
    }
    if(getContext() != null) {
      LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
      LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadStatusReceiver);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Wipes whatever the superclass saved, so a recreated fragment restores no list state from the
    // bundle.
    outState.clear();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    if(getContext() != null) {
      // The filter lists exactly the four actions that the receiver below tells apart.
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("br.com.imusca.rbt.TONE_BROADCAST_TONE_ADDED");
      intentFilter.addAction("br.com.imusca.rbt.TONE_BROADCAST_TONE_UPDATED");
      intentFilter.addAction("br.com.imusca.rbt.TONE_BROADCAST_STOP_ALL");
      intentFilter.addAction("UPDATE_CONTACT_LIST");

      broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
          if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("br.com.imusca.rbt.TONE_BROADCAST_TONE_ADDED")) {
              if(toneListListener != null) {
                // A tone was added somewhere, so the listener rebuilds its data and the whole
                // adapter is redrawn.
                toneListListener.updateList();
                if(getAdapter() != null) {
                  getAdapter().notifyDataSetChanged();
                }
              }
            } else if (intent.getAction().equals("br.com.imusca.rbt.TONE_BROADCAST_TONE_UPDATED")) {
              if(toneListListener != null && intent.getExtras() != null) {


                // The extras carry the changed tone and a state code from ToneController.
                Tone tone = intent.getExtras().getParcelable("br.com.imusca.rbt.TONE_BROADCAST_EXTRA_TONE_ID");
                int state = intent.getExtras().getInt("br.com.imusca.rbt.TONE_BROADCAST_EXTRA_STATE");

                if(tone != null && toneListListener != null) {
                  if(state == ToneController.TONE_STATE_ADDED) {
                    int index = toneListListener.addItem(tone);
                    // addItem returns -1 when nothing was inserted; otherwise a single row is
                    // announced at the returned index.
                    if(index != -1) {
                      getAdapter().notifyItemRangeInserted(index,1);
                    }
                  }else if(state == ToneController.TONE_STATE_REMOVED){
                    // Delegates to the removeItem hook, which subclasses override to drop the row.
                    removeItem(tone);
                  }
                }else{
                  // If the extras hold no tone, the list falls back to a full redraw.
                  getAdapter().notifyDataSetChanged();
                }
              }
            } else if(intent.getAction().equals("br.com.imusca.rbt.TONE_BROADCAST_STOP_ALL")) {
              if(toneListListener != null) {
                toneListListener.closeAll();
              }
            }else if(intent.getAction().equals("UPDATE_CONTACT_LIST")){
              if(getContext() != null) {
                getAdapter().notifyDataSetChanged();
              }
            }
          }
        }
      };


      // Every download event, whatever its kind, asks the listener to refresh the item whose id
      // matches the download id.
      downloadStatusReceiver = new DownloadStatusReceiver() {
        public void onDownloadCompleted(DownloadData downloadData, int fileSize) {
          toneListListener.updateItem(downloadData.getDownloadId());
        }

        public void onDownloadCanceled(DownloadData downloadData, int progress, int fileSize) {
          toneListListener.updateItem(downloadData.getDownloadId());
        }

        public void onDownloadStarted(DownloadData downloadData, int fileSize) {
          toneListListener.updateItem(downloadData.getDownloadId());
        }

        public void onDownloadFailed(DownloadData downloadData, int status, int fileSize) {
          toneListListener.updateItem(downloadData.getDownloadId());
        }

        public void onDownloadProgress(DownloadData downloadData, int progress, int fileSize) {
          toneListListener.updateItem(downloadData.getDownloadId());
        }
      };

      // Registration happens only when a context is present, mirroring the guarded unregistration
      // in onPause.
      LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
      downloadStatusReceiver.register(getContext());
    }
  }

  private View selectMultipleTogleView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    selectMultipleTogleView = v.findViewById(R.id.activate_multiple_tones_togle);

    if(getResources().getBoolean(R.bool.enable_tone_musicbox_auto)) {
      if (selectMultipleTogleView != null) {
        // The toggle starts INVISIBLE so it still takes its space; setContentSuccess later sets it
        // to GONE.
        selectMultipleTogleView.setVisibility(View.INVISIBLE);

        activateManyText = v.findViewById(R.id.activate_many_text);
        activateManyIcon = v.findViewById(R.id.activate_many_icon);

        activateManyOrientations = v.findViewById(R.id.activate_many_orientations);

        activateManyOkBt = v.findViewById(R.id.activate_many_ok_bt);
        activateManyOkBt.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            activateSelectedTones(v.getContext());
          }
        });

        selectMultipleTogleView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Users who are not logged in get the register-dialog broadcast instead of selection
            // mode.
            if(UserController.getInstance().isLoggedIn()){
              togleSelectionMode();
            }else {
              Intent intent = new Intent("br.com.fenrofen.rbt.main.LOCAL_BROADCAST_SHOW_GO_TO_REGISTER_DIALOG");
              LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
            }
          }
        });

      }

    }else {
      // With the feature off, the toggle is disabled and removed from the layout.
      disableToneSelectionTogle();
    }

    return v;
  }

  /**
   * Entering the mode shows the orientation text and OK button and hides the icon and label;
   * exiting does the reverse. It relies on the header views that onCreateView assigns only on the
   * feature-enabled path.
   */
  protected void togleSelectionMode() {
    if(selectionModeActivated) {
      activateManyOrientations.setVisibility(View.GONE);
      activateManyOkBt.setVisibility(View.GONE);
      activateManyIcon.setVisibility(View.VISIBLE);
      activateManyText.setVisibility(View.VISIBLE);

      exitSelectionMode();
    } else {
      activateManyOrientations.setVisibility(View.VISIBLE);
      activateManyOkBt.setVisibility(View.VISIBLE);
      activateManyIcon.setVisibility(View.GONE);
      activateManyText.setVisibility(View.GONE);

      enterSelectionMode();
    }
  }

  private void enterSelectionMode() {
    Intent intent = new Intent();
    intent.setAction(LOCAL_BROADCAST_ENTER_SELECTION_MODE);

    selectionModeActivated = true;

    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
  }

  private void exitSelectionMode() {
    Intent intent = new Intent();
    intent.setAction(LOCAL_BROADCAST_EXIT_SELECTION_MODE);

    selectionModeActivated = false;

    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
  }

  protected void activateSelectedTones(Context context) {

    if(UserController.getInstance().isLoggedIn()) {

      // Freemium subscribers are sent to the same register dialog as logged-out users.
      if(UserController.getInstance().isFreemiumSubscription()){
        Intent intent = new Intent("br.com.fenrofen.rbt.main.LOCAL_BROADCAST_SHOW_GO_TO_REGISTER_DIALOG");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      }else {

        // The selection lives in a SelectableToneAdapter wrapped inside an EndlessListAdapter; any
        // other adapter type makes this a no-op.
        if(getAdapter() instanceof EndlessListAdapter) {
          EndlessListAdapter adapter = (EndlessListAdapter) getAdapter();
          ArrayList<Tone> tones = ((SelectableToneAdapter)adapter.getAdapter()).getSelectedTones();

          if(tones != null && tones.size() > 0) {
            ToneBox toneBox = new ToneBox();

            toneBox.setToneBoxType(ToneBox.UserToneBoxType.DEFAULT);

            ArrayList<Tone> toTone = new ArrayList<>();
            DataProvider dataProvider = DataProvider.getInstance();

            // Skips tones that DataProvider reports as already activated, so three selected with
            // one active gives a box of two. If all are active, an empty box is still sent.
            for(Tone tone: tones) {
              if(!dataProvider.isActivated(tone)) {
                toTone.add(tone);
              }
            }

            toneBox.setTones(toTone);

            showDialogMusicBox(toneBox);
          }

        }

      }
    } else {
      Intent intent = new Intent("br.com.fenrofen.rbt.main.LOCAL_BROADCAST_SHOW_GO_TO_REGISTER_DIALOG");
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
  }

  protected void enableToneSelectionTogle() {
    if(selectMultipleTogleView != null) {
      selectMultipleTogleView.setEnabled(true);
      selectMultipleTogleView.setVisibility(View.VISIBLE);
    }
  }

  protected void disableToneSelectionTogle() {
    if (selectMultipleTogleView != null) {
      selectMultipleTogleView.setEnabled(false);
      selectMultipleTogleView.setVisibility(View.GONE);
    }
  }

  private void showDialogMusicBox(ToneBox tones) {
    Intent intent = new Intent();
    intent.setAction("LOCAL_BROADCAST_SHOW_DIALOG_MUSICBOX");
    // putExtra accepts this only because ToneBox is Parcelable or Serializable.
    intent.putExtra("LOCAL_BROADCAST_EXTRA_TONEBOX", tones);
    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
  }

  @Override
  protected boolean setContentSuccess(int currentPage, boolean cleanItems) {
    // After a successful load, the toggle is hidden when the feature is on or disabled when it is
    // off. The guard skips this while the fragment has no activity.
    if(getActivity() != null && getActivity().getApplicationContext() != null) {
      if (getActivity().getApplicationContext().getResources().getBoolean(R.bool.enable_tone_musicbox_auto)) {
        if(selectMultipleTogleView != null) {
          selectMultipleTogleView.setVisibility(View.GONE);
        }
      }else{
        disableToneSelectionTogle();
      }
    }

    return super.setContentSuccess(currentPage, cleanItems);
  }

  /**
   * Default does nothing; it is called for UPDATED broadcasts whose state is TONE_STATE_REMOVED.
   */
  protected void removeItem(Tone tone){}

}
