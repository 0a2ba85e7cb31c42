/*
 * Shows search results by putting one fragment into frameLayout: the singer detail when the intent
 * carries EXTRA_ARTIST, or a singer or tone list when it carries a non-empty query plus a
 * SEE_ALL_TYPE. While the activity is resumed, a local broadcast receiver swaps in
 * EditToneFragment. A bottom navigation tap, or a REQUEST_CODE_SEARCH_FINISH result passed back
 * from a child activity, finishes this activity with the item id under SEARCH_GO_TO_MAIN_FRAGMENT.
 * Caller-selection results either set a ringtone on each caller at once, or add a tone to callers
 * one at a time through chained ToneController callbacks. That chain shares the
 * gangstaToneActionManager and loadingDialog fields with stopAnimForContact.
 */
package br.com.fenrofen.rbt.ui.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.RingtoneController;
import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.ActivationEvent;
import br.com.fenrofen.rbt.data.analytics.type.ContentType;
import br.com.fenrofen.rbt.data.analytics.type.FromType;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.tone.Singer;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.dialogs.LoadingDialog;
import br.com.fenrofen.rbt.ui.edit_tone.EditToneFragment;
import br.com.fenrofen.rbt.ui.pop_up.GangstaToneActionManager;
import br.com.fenrofen.rbt.utils.AnimationUtil;
import br.com.fenrofen.rbt.utils.BottomNavigationViewHelper;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Extra key for the bottom-navigation item id returned when this activity finishes. The same
     * key is read back from results of REQUEST_CODE_SEARCH_FINISH, so that id can be passed up one
     * more level.
     */
    public static String SEARCH_GO_TO_MAIN_FRAGMENT = "br.com.fenrofen.rbt.search.SearchResultActivity.SEARCH_GO_TO_MAIN_FRAGMENT";

    private Toolbar toolbar;
    private BottomNavigationView bottomNavigationView;
    /**
     * Tag of the fragment most recently put into frameLayout. It stays empty when onCreate finds
     * no fragment to show.
     */
    private String tag = "";
    private BroadcastReceiver searchBroadcast;
    private FrameLayout frameLayout;

    /**
     * Assigned only when a non-empty caller list arrives. addCallerListRecursion and
     * stopAnimForContact read it after that.
     */
    private GangstaToneActionManager gangstaToneActionManager;
    /**
     * A new dialog is made for each caller-list result. The tone chain dismisses it at each of its
     * three exits.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_singer_detail_activity);

        //region region bottom navigation - creating our navigation bar.
        bottomNavigationView = findViewById(R.id.bottomNavigationSearchResult);
        // This runs before the listener is attached on the next line, so selecting the search item
        // here cannot call onNavigationItemSelected, which would finish the activity.
        bottomNavigationView.setSelectedItemId(R.id.bottom_action_search);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
        //endregion

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        frameLayout = findViewById(R.id.frameLayout);

        GangstaToneActionManager.renewInstance();

        // A singer wins over a query. If both extras are present, only the singer detail is shown.
        Singer singer = getIntent().getParcelableExtra("EXTRA_ARTIST");
        String query = getIntent().getStringExtra("EXTRA_KEY_QUERY");

        Fragment fragmentToInflate = null;

        Bundle bundle = new Bundle();

        if(singer != null){
            if(singer.getName() != null){
                getSupportActionBar().setTitle(singer.getName());
            }

            tag = "SINGER_DETAIL";
            bundle.putParcelable("EXTRA_ARTIST", singer);
            fragmentToInflate = SearchFragments.SINGER_DETAIL.getInstance();

        } else if(query != null && ! query.isEmpty()){
            // Only the two SEE_ALL values pick a fragment. A null or different value leaves
            // fragmentToInflate null, so the frame stays empty and the title stays null.
            String seeAllType = getIntent().getStringExtra("SEE_ALL_TYPE");

            if(seeAllType != null) {
                if(seeAllType.equals("SEE_ALL_ARTISTS")){
                    getSupportActionBar().setTitle("Todos los artistas");
                    tag = "SINGER_LIST";

                    bundle.putString("EXTRA_KEY_QUERY", query);
                    bundle.putString("SEE_ALL_TYPE", seeAllType);
                    fragmentToInflate = SearchFragments.SINGER_LIST.getInstance();

                } else if(seeAllType.equals("SEE_ALL_TONOS")){
                    getSupportActionBar().setTitle("Todos los tonos");
                    tag = "TONE_LIST";

                    bundle.putString("EXTRA_KEY_QUERY", query);
                    bundle.putString("SEE_ALL_TYPE", seeAllType);
                    fragmentToInflate = SearchFragments.TONE_LIST.getInstance();
                }
            }

        }

        if(fragmentToInflate != null){
            fragmentToInflate.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragmentToInflate, tag).commitAllowingStateLoss();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        GangstaToneActionManager.renewInstance();
        // A new receiver is registered on each resume and unregistered in onPause. Broadcasts sent
        // while the activity is paused are therefore never received.
        registerBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GangstaToneActionManager.renewInstance();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(searchBroadcast);
    }

    private void registerBroadcastReceiver(){
        searchBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction() != null){
                    // Only this action opens the edit screen. The broadcast's extras become the
                    // fragment arguments unchanged.
                    if(intent.getAction().compareTo("br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_GO_TO_SINGER_DETAIL_FRAGMENT") == 0){
                        goToEditToneFragment(intent.getExtras());
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter("br.com.fenrofen.rbt.main.LOCAL_BROADCAST_SHOW_GO_TO_REGISTER_DIALOG");
        filter.addAction("br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_GO_TO_SINGER_DETAIL_FRAGMENT");

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(searchBroadcast, filter);
    }

    /**
     * replace removes whatever fragment frameLayout held. This transaction adds no back-stack
     * entry.
     */
    public void goToEditToneFragment(Bundle bundle){
        tag = "EDIT_TONE";
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
        }

        Fragment fragmentEditTone = new EditToneFragment();
        fragmentEditTone.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,  fragmentEditTone, tag).commitAllowingStateLoss();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back is pressed only when the manager holds no fragment or exactly one. The superclass's
        // up handling runs in every case.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments.size() > 0){
            if(fragments.size() == 1){
                onBackPressed();
            }
        } else {
            onBackPressed();
        }

        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every item, including search itself, finishes with RESULT_OK and the item id. Switching
        // screens is left to whoever started this activity.
        Bundle bundle = new Bundle();
        bundle.putInt(SEARCH_GO_TO_MAIN_FRAGMENT, item.getItemId());
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A child activity that finished from its own navigation bar passes its item id up through
        // here, or 0 if the extra is missing. This activity then finishes in turn.
        if(resultCode == RESULT_OK && requestCode == ConstantsUtil.REQUEST_CODE_SEARCH_FINISH){
            Bundle outState = new Bundle();
            outState.putInt(SEARCH_GO_TO_MAIN_FRAGMENT, intent.getIntExtra(SEARCH_GO_TO_MAIN_FRAGMENT, 0));
            Intent newIntent = new Intent();
            newIntent.putExtras(outState);
            setResult(RESULT_OK, newIntent);
            finish();
        }

        /* Resultado da seleção de contatos: aplica o tom aos callers retornados */
        if((requestCode == ConstantsUtil.REQUEST_CODE_CONTESTONE_CALLER_LIST || requestCode == ConstantsUtil.REQUEST_CODE_RINGTONE_CALLER_LIST) && resultCode == RESULT_OK) {
            ArrayList<Caller> callersToAddList = intent.getParcelableArrayListExtra("EXTRA_CALLERS_TO_ADD_LIST");
            Tone ringtone = intent.getParcelableExtra("EXTRA_TONE");

            loadingDialog = new LoadingDialog(this);

            // With a missing or empty list, nothing happens beyond creating the dialog.
            if (callersToAddList != null && callersToAddList.size() > 0) {

                /** RINGTONE - Se true roda este bloco para ativar um
                 * ringtone para os callers selecionados, caso contrário roda abaixo o método
                 * para adicionar um ton aos callers */

                gangstaToneActionManager = GangstaToneActionManager.getInstance(LayoutInflater.from(this));

                if (intent.getBooleanExtra("RINGTONE", false)) {
                    // When the ringtone is currently set for all callers, that default is removed
                    // first, so the loop below gives it only to the chosen contacts.
                    if (DataProvider.getInstance().isRingtoneAllCallers(ringtone))
                        RingtoneController.removeRingtoneDefault(this, ringtone);

                    // Runs synchronously with no loading dialog. Every ringtone already on a
                    // caller is removed, then this one is set unless the caller already has it.
                    for (Caller caller : callersToAddList) {
                        ArrayList<Tone> ringtonesFromCaller = DataProvider.getInstance().getRingtonesFromCaller(caller);
                        if (ringtonesFromCaller.size() > 0) {
                            for (int i = 0; i < ringtonesFromCaller.size(); i++) {
                                DataProvider.getInstance().removeRingtoneFromCaller(this, ringtonesFromCaller.get(i), caller);
                            }
                        }

                        if (!DataProvider.getInstance().isCallerInRingtone(ringtone, caller)) {
                            RingtoneController.setToContact(getApplicationContext(), ringtone, caller);
                        }
                    }

                    if(gangstaToneActionManager.getButtonView() != null && gangstaToneActionManager.getTextView() != null){
                        ToneController.setRingtoneIcon(this, gangstaToneActionManager.getButtonView(), gangstaToneActionManager.getTextView(), true);
                    }

                    // The ringtone event logs a caller count of 0. The tone path logs the real
                    // count.
                    ActivationEvent event = new ActivationEvent(ContentType.RINGTONE.nameLower(), false, 0, FromType.ACTIVATE.nameLower(), RbtPreferences.getPreference("KEY_SCREEN_TO_LOG"), RbtPreferences.getPreference("KEY_CATEGORY_TO_LOG"));
                    SendEvents.sendActivation(getApplicationContext(), event);

                } else {
                    /** DEFAULT CALLER - Add the tone to each caller */
                    if(gangstaToneActionManager.getButtonView() != null && gangstaToneActionManager.getTextView() != null){
                        // A button tagged "BANNER" gets the banner animation. Any other tag, or
                        // none, gets the list animation.
                        if(gangstaToneActionManager.getButtonView().getTag() != null && gangstaToneActionManager.getButtonView().getTag().equals("BANNER")) {
                            AnimationUtil.playLoadStartAnimation(gangstaToneActionManager.getButtonView(), "br.com.fenrofen.rbt.utils.TYPE_BANNER");
                        } else {
                            AnimationUtil.playLoadStartAnimation(gangstaToneActionManager.getButtonView(), "br.com.fenrofen.rbt.utils.TYPE_LIST");
                        }

                        gangstaToneActionManager.setOldToneExtra(ringtone);
                    }

                    // Shown before the chain starts, because the chain may end on a later callback
                    // rather than on this call stack.
                    loadingDialog.show();
                    addCallerListRecursion(callersToAddList, ringtone, 0);
                }
            }
        }
    }

    /**
     * Steps through callers by index. A caller already in the tone is skipped by direct recursion.
     * Otherwise the next index is reached only from onSuccess, so adds run one after another,
     * never in parallel. Example with callers A, B, C where B already has the tone: A is added,
     * then onSuccess asks areCallersInTone from index 1, and either finishes there or recurses to
     * B, which is skipped, then C.
     */
    private void addCallerListRecursion(ArrayList<Caller> callersToAddList, final Tone ringtone, final int callerCount) {
        // All callers already had the tone: nothing left to add
        if(callerCount >= callersToAddList.size()){
            stopAnimForContact();
            loadingDialog.dismiss();
            return;
        }

        if(! DataProvider.getInstance().isCallerInTone(this, ringtone, callersToAddList.get(callerCount))){
            ToneController.addCaller(this, ringtone, callersToAddList.get(callerCount), new ToneController.ContactResponse() {
                @Override
                public void onSuccess() {
                    // Completion is detected here once no later caller still needs adding, so
                    // callers skipped at the end still get the toast, event and list update. The
                    // event gets the number of callers: 3 for three callers.
                    if(DataProvider.getInstance().areCallersInTone(SearchResultActivity.this, ringtone, callersToAddList, callerCount + 1)){
                        stopAnimForContact();

                        Toast.makeText(getApplicationContext(), R.string.rbt_toast_add_tone_to_callers, Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();

                        ActivationEvent event = new ActivationEvent(ContentType.CONTESTONE.nameLower(), false, callersToAddList.size(), FromType.ACTIVATE.nameLower(), RbtPreferences.getPreference("KEY_SCREEN_TO_LOG"), RbtPreferences.getPreference("KEY_CATEGORY_TO_LOG"));
                        SendEvents.sendActivation(getApplicationContext(), event);

                        // Listeners for UPDATE_CONTACT_LIST are told to reload after a successful
                        // add.
                        LocalBroadcastManager.getInstance(SearchResultActivity.this).sendBroadcast(new Intent("UPDATE_CONTACT_LIST"));

                    }else {
                        addCallerListRecursion(callersToAddList, ringtone, callerCount + 1);
                    }
                }

                @Override
                public void onFailure() {
                    // A failure stops the chain, so later callers are not tried. Callers added
                    // before the failure are not removed by this code.
                    stopAnimForContact();
                    loadingDialog.dismiss();
                }

            });
        } else {
            addCallerListRecursion(callersToAddList, ringtone, callerCount + 1);
        }
    }

    private void stopAnimForContact(){
        // The animation is stopped and the old tone extra cleared only while the manager still
        // holds both views. Otherwise nothing happens.
        if(gangstaToneActionManager.getButtonView() != null && gangstaToneActionManager.getTextView() != null){
            AnimationUtil.playLoadStopAnimation(gangstaToneActionManager.getButtonView());
            gangstaToneActionManager.setOldToneExtra(null);
        }
    }


}
