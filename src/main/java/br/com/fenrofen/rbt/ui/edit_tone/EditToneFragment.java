/*
 * Reads the tone and two flags from the arguments, then builds exactly one of the two caller
 * adapters, picked by isRingtone. Every later handler branches on that same flag. onResume fills
 * the list from DataProvider and keeps it current through a local broadcast receiver that onPause
 * removes. The all-callers switch is disabled on click and enabled again only by the matching
 * answer: the HTTP listener for contestones, or onRingtoneSwitchClick for ringtones. The adapters
 * report selection and deletion changes back through the interface methods at the end, which drive
 * the remove bar and the select-all icon.
 */
package br.com.fenrofen.rbt.ui.edit_tone;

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

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.RingtoneController;
import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.ui.caller_list.CallerListActivity;
import br.com.fenrofen.rbt.ui.dialogs.ToneInfoDialog;
import br.com.fenrofen.rbt.ui.dialogs.WelcomeSubscriptionDialog;
import br.com.fenrofen.rbt.ui.pop_up.GangstaToneActionManager;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.ui.BaseFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Tone editor: who hears a tone. With the RINGTONE argument it edits the device ringtone of the
 * tone, otherwise the contestone (ring-back tone). A switch sets the tone for all callers; the
 * list shows the callers it is set for one by one, where they can be removed (one, or several
 * in select mode) or added through CallerListActivity. The caller list result is applied by the
 * host activity (MainActivity or SearchResultActivity, request 199 / 201), and every change of
 * the tone boxes is broadcast as TONE_BROADCAST_TONE_UPDATED, which reloads this screen.
 */
public class EditToneFragment extends BaseFragment implements EditToneContract,
        EditContestoneCallerAdapter.selectContestoneContact, EditRingtoneCallerAdapter.selectRingtoneContact {

    private Tone tone;
    /**
     * Only the adapter matching this flag is created; the other stays null, so each use of an
     * adapter must sit behind the same isRingtone branch.
     */
    private boolean isRingtone;
    /**
     * Set from the arguments and cleared after the welcome dialog is shown once.
     */
    private boolean showWelcomeDialog;

    private SwitchCompat switchAllCallers;
    private View buttonAddCallers;
    private TextView textViewEmptyCallers;
    private View layoutRemoveCallers;
    private ImageView imageViewSelectAll;

    private EditContestoneCallerAdapter contestoneAdapter;
    private EditRingtoneCallerAdapter ringtoneAdapter;

    /**
     * Non-null only between onResume and onPause, and only when a tone is present.
     */
    private BroadcastReceiver toneUpdatedReceiver;

    @Override
    protected void safeSetArguments(Bundle b) {
        // A missing bundle leaves tone null and both flags false, which onCreateView turns into
        // the disabled empty state.
        if (b == null) return;
        tone = b.getParcelable("EXTRA_TONE");
        isRingtone = b.getBoolean("RINGTONE", false);
        showWelcomeDialog = b.getBoolean("SHOW_WELCOME_DIALOG", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processSavedInstance(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rbt_edit_tone_fragment, container, false);

        ImageView imageViewAlbum = view.findViewById(R.id.rbt_editTone_album);
        TextView textViewName = view.findViewById(R.id.rbt_editTone_name);
        TextView textViewSinger = view.findViewById(R.id.rbt_editTone_singer);
        TextView textViewType = view.findViewById(R.id.rbt_editTone_type);
        switchAllCallers = view.findViewById(R.id.rbt_editTone_switchAllCallers);
        buttonAddCallers = view.findViewById(R.id.rbt_editTone_btAddCallers);
        textViewEmptyCallers = view.findViewById(R.id.rbt_editTone_emptyCallers);
        layoutRemoveCallers = view.findViewById(R.id.rbt_editTone_layoutRemoveCallers);
        imageViewSelectAll = view.findViewById(R.id.rbt_editTone_selectAll);
        RecyclerView recyclerViewCallers = view.findViewById(R.id.rbt_editTone_callers);

        if (tone == null) {
            // Nothing to edit: the hosts always pass EXTRA_TONE, but a restored state may lack it.
            textViewEmptyCallers.setVisibility(View.VISIBLE);
            switchAllCallers.setEnabled(false);
            buttonAddCallers.setEnabled(false);
            return view;
        }

        textViewName.setText(tone.getName());
        textViewSinger.setText(tone.getArtistName());
        textViewType.setText(isRingtone ? R.string.context_menu_text_ringtone : R.string.context_menu_text_contestone);
        // Without an album image, the ImageView keeps whatever the layout gives it; the
        // placeholder is used only while Picasso loads.
        if (tone.getAlbumImage() != null) {
            Picasso.with(getContext()).load(tone.getAlbumImage()).placeholder(R.drawable.rbt_ic_contato).into(imageViewAlbum);
        }

        recyclerViewCallers.setLayoutManager(new LinearLayoutManager(getContext()));
        if (isRingtone) {
            // Both adapters start with an empty list; loadCallers fills them in onResume. Note
            // that the two constructors take the tone and the activity in different orders.
            ringtoneAdapter = new EditRingtoneCallerAdapter(new ArrayList<Caller>(), tone, mActivity, this);
            recyclerViewCallers.setAdapter(ringtoneAdapter);
        } else {
            contestoneAdapter = new EditContestoneCallerAdapter(new ArrayList<Caller>(), mActivity, tone, this);
            recyclerViewCallers.setAdapter(contestoneAdapter);
        }

        switchAllCallers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch shows the requested state at once; the answer sets it for good.
                switchAllCallers.setEnabled(false);
                if (isRingtone) {
                    setRingtoneForAll();
                } else {
                    // On a click, isChecked already holds the new value: unchecked-to-checked
                    // passes true. The ringtone path does not pass it, because the popup's answer
                    // decides the final state.
                    setContestoneForAll(switchAllCallers.isChecked());
                }
            }
        });

        buttonAddCallers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any pending multi-selection before leaving, so the screen is not still in
                // select mode when it comes back.
                leaveSelectMode();
                Intent intent = new Intent(mActivity, CallerListActivity.class);
                intent.putExtra("EXTRA_TONE", tone);
                // The RINGTONE extra is added only in the ringtone case; the contestone intent
                // carries no such key.
                if (isRingtone) intent.putExtra("RINGTONE", true);
                // Started from the activity: its onActivityResult applies the chosen callers.
                mActivity.startActivityForResult(intent, isRingtone ? ConstantsUtil.REQUEST_CODE_RINGTONE_CALLER_LIST : ConstantsUtil.REQUEST_CODE_CONTESTONE_CALLER_LIST);
            }
        });

        imageViewSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the icon's own selected state and mirrors it into the adapter. The
                // adapters also set this icon through changeAll...SelectedState when single
                // selections add up to all or to fewer than all.
                boolean selectAll = !imageViewSelectAll.isSelected();
                imageViewSelectAll.setSelected(selectAll);
                if (isRingtone) {
                    if (selectAll) ringtoneAdapter.setAllSelected(); else ringtoneAdapter.unselectAll();
                } else {
                    if (selectAll) contestoneAdapter.setAllSelected(); else contestoneAdapter.unselectAll();
                }
            }
        });

        view.findViewById(R.id.rbt_editTone_removeSelected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRingtone) {
                    // The adapter does the removal and then calls onDelete...Contacts, which hides
                    // the bar and reloads from storage.
                    ringtoneAdapter.removeRingtoneSelectedCallers();
                } else {
                    contestoneAdapter.removeContestoneSelectedCallers();
                }
            }
        });

        view.findViewById(R.id.rbt_editTone_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("EXTRA_TONE", tone);
                ToneInfoDialog.showDialog(mActivity.getSupportFragmentManager(), bundle);
            }
        });

        view.findViewById(R.id.rbt_editTone_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToneController.shareTone(mActivity, tone);
            }
        });

        if (showWelcomeDialog) {
            // Shown once, after the first subscription that led here.
            showWelcomeDialog = false;
            // Writing false back under the key that safeSetArguments reads keeps a later read of
            // the arguments from showing the dialog again.
            addArgBoolean("SHOW_WELCOME_DIALOG", false);
            new WelcomeSubscriptionDialog(mActivity, getString(R.string.edit_tone_welcome_subscription)).show();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning here also keeps loadCallers from running while both adapters are null.
        if (tone == null) return;

        // Reloading on each resume picks up callers added by CallerListActivity, whose result the
        // host applies while this fragment is paused.
        loadCallers();

        // A new receiver is made on every resume, and onPause unregisters and clears it, so at
        // most one is registered at a time.
        toneUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadCallers();
            }
        };
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(toneUpdatedReceiver,
                new IntentFilter(ToneController.TONE_BROADCAST_TONE_UPDATED));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers the case where onResume returned early for a missing tone and
        // registered nothing.
        if (toneUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(toneUpdatedReceiver);
            toneUpdatedReceiver = null;
        }
    }

    /**
     * Reads the tone's callers and the all-callers state from the stored tone boxes.
     */
    private void loadCallers() {
        ArrayList<Caller> callers = new ArrayList<>();
        // A personal box without a caller gives a null entry.
        for (Caller caller : isRingtone ? DataProvider.getInstance().findCallersFromRingtone(tone)
                : DataProvider.getInstance().findCallersFromTone(tone)) {
            if (caller != null) callers.add(caller);
        }

        // The switch takes its checked state from the stored boxes, so a reload also undoes any
        // unconfirmed visual toggle.
        if (isRingtone) {
            ringtoneAdapter.setCallers(callers);
            switchAllCallers.setChecked(DataProvider.getInstance().isRingtoneAllCallers(tone));
        } else {
            contestoneAdapter.setCallers(callers);
            switchAllCallers.setChecked(DataProvider.getInstance().isAllCallersW(tone));
        }

        // The empty-callers text also appears when the tone is set for all callers and no caller
        // is set one by one.
        textViewEmptyCallers.setVisibility(callers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds the tone to the default box (everyone hears it) or takes it out. Once it is set for
     * everyone, the callers set one by one are removed, as they would hear the same tone.
     */
    private void setContestoneForAll(final boolean forAll) {
        HttpListener<ToneBox> listener = new HttpListener<ToneBox>() {
            @Override
            public boolean onSuccess(HttpResponse response, ToneBox toneBox) {
                // The answer can arrive after the fragment is detached, when mActivity and the
                // views must not be touched. runOnUiThread moves the view work to the main thread
                // in case the listener runs on another one.
                if (isAdded()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When forAll is true, the per-caller entries are removed first;
                            // loadCallers then reads the new state and leaves the switch checked
                            // with an empty list.
                            if (forAll) contestoneAdapter.removeContestoneCallers();
                            switchAllCallers.setEnabled(true);
                            loadCallers();
                        }
                    });
                }
                return true;
            }

            @Override
            public void onGenericError(HttpResponse response, ToneBox toneBox) {
                // ToneController already told the user why.
                if (isAdded()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reverts the optimistic toggle to the state before the click. For
                            // example, a failed attempt to turn it on (forAll true) sets it back
                            // to unchecked.
                            switchAllCallers.setChecked(!forAll);
                            switchAllCallers.setEnabled(true);
                        }
                    });
                }
            }
        };

        // The HTTP action is chosen by the switch's state after the click. Both requests share the
        // listener above.
        if (forAll) {
            ToneController.addToneDefault(mActivity, tone, listener);
        } else {
            ToneController.removeToneDefault(mActivity, tone, listener);
        }
    }

    /**
     * The ringtone goes to (or leaves) every contact of the device; the popup manager does the
     * work and answers through onRingtoneSwitchClick.
     */
    private void setRingtoneForAll() {
        // The device contacts are fetched asynchronously. The popup manager gets this fragment as
        // its listener, and the switch stays disabled until it calls onRingtoneSwitchClick.
        RingtoneController.getContactList(mActivity, new RingtoneController.GetContactsAsync() {
            @Override
            public void onSuccess(List<Caller> callers) {
                if (!isAdded()) return;
                GangstaToneActionManager.getInstance(LayoutInflater.from(mActivity), EditToneFragment.this)
                        .activateRingtoneSwitchForAllAction(tone, callers);
            }
        });
    }

    /**
     * Answer of the ringtone switch: true when the ringtone is now set for all callers, which
     * replaces the callers it was set for one by one.
     */
    @Override
    public void onRingtoneSwitchClick(final boolean booleanDeleteAllCallers) {
        // The same detached-fragment guard as the contestone listener, since the popup can answer
        // after the screen is gone.
        if (!isAdded()) return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (booleanDeleteAllCallers) ringtoneAdapter.removeRingtoneCallers();
                switchAllCallers.setEnabled(true);
                loadCallers();
                // This call runs after loadCallers, so the popup's answer overrides the stored
                // all-callers state that loadCallers just applied to the switch.
                switchAllCallers.setChecked(booleanDeleteAllCallers);
            }
        });
    }

    /**
     * Resets the remove bar, the select-all icon and the adapter's select mode. It is used before
     * opening the caller list.
     */
    private void leaveSelectMode() {
        layoutRemoveCallers.setVisibility(View.GONE);
        imageViewSelectAll.setSelected(false);
        if (isRingtone) ringtoneAdapter.renewSelectMode(); else contestoneAdapter.renewSelectMode();
    }

    /**
     * Shared end of both delete callbacks; it reloads from storage instead of trusting the
     * adapter's list.
     */
    private void onCallersDeleted() {
        layoutRemoveCallers.setVisibility(View.GONE);
        imageViewSelectAll.setSelected(false);
        loadCallers();
    }

    @Override
    public void changeToRemoveContestoneSelected(boolean selected) {
        // The adapter passes true while at least one caller is selected, which shows the bar with
        // the remove and select-all controls.
        layoutRemoveCallers.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void changeAllContestoneSelectedState(boolean selected) {
        imageViewSelectAll.setSelected(selected);
    }

    @Override
    public void onDeleteContestoneContacts(boolean thereIsNoMoreContacts) {
        // The flag is ignored; the reload decides whether the empty text shows.
        onCallersDeleted();
    }

    @Override
    public void changeStateAfterPressToDeleteOneContact(boolean state) {
        // No other change of the tone while one caller is being removed.
        switchAllCallers.setEnabled(state);
        // The adapter passes false when a single removal starts and true when it ends, so the
        // switch and the add button are locked only meanwhile.
        buttonAddCallers.setEnabled(state);
    }

    @Override
    public void changeToRemoveRingtoneSelected(boolean booleanCallerDelete) {
        layoutRemoveCallers.setVisibility(booleanCallerDelete ? View.VISIBLE : View.GONE);
    }

    @Override
    public void changeAllRingtoneSelectedState(boolean booleanAllSelected) {
        imageViewSelectAll.setSelected(booleanAllSelected);
    }

    @Override
    public void onDeleteRingtoneContacts(boolean booleanSelectActivity) {
        // As with the contestone callback, the argument is ignored and the state comes from the
        // reload.
        onCallersDeleted();
    }
}
