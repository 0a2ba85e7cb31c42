/*
 * Runs the app's main screen: a toolbar, an app bar and a bottom navigation bar whose four items
 * each put a fragment into the content frame and log a view event. It also completes flows that
 * other screens start. Caller-picker results assign a tone or a ringtone to the chosen callers,
 * camera and gallery results become a profile image, and local broadcasts open dialogs, the
 * edit-tone fragment or the force-update screen. Tone assignment runs one caller at a time through
 * addCallerListRecursion. Its callbacks share gangstaToneActionManager and loadingDialog, so the
 * button animation and the dialog stop when the chain ends or fails. A destination saved in
 * preferences is consumed by restoreGoToScreen after each resume, and receivers live only between
 * onResume and onPause.
 */
package br.com.fenrofen.rbt.ui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.CallerLoader;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.RingtoneController;
import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.ActivationEvent;
import br.com.fenrofen.rbt.data.analytics.event.ViewEvent;
import br.com.fenrofen.rbt.data.analytics.type.BottomNavigationType;
import br.com.fenrofen.rbt.data.analytics.type.ContentType;
import br.com.fenrofen.rbt.data.analytics.type.FromType;
import br.com.fenrofen.rbt.data.analytics.type.ScreenType;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.MainFragments;
import br.com.fenrofen.rbt.ui.categories.CategoriesActivity;
import br.com.fenrofen.rbt.ui.dialogs.LoadingDialog;
import br.com.fenrofen.rbt.ui.dialogs.OptionalUpdateBottomDialog;
import br.com.fenrofen.rbt.ui.dialogs.SimpleTextOkDialog;
import br.com.fenrofen.rbt.ui.force_update.ForceUpdateActivity;
import br.com.fenrofen.rbt.ui.pop_up.GangstaToneActionManager;
import br.com.fenrofen.rbt.ui.profile.AccountFragment;
import br.com.fenrofen.rbt.ui.search.SearchResultActivity;
import br.com.fenrofen.rbt.ui.tutorial.TutorialActivity;
import br.com.fenrofen.rbt.ui.views.BaseNavigationActivity;
import br.com.fenrofen.rbt.ui.views.RbtNavigationManager;
import br.com.fenrofen.rbt.utils.AnimationUtil;
import br.com.fenrofen.rbt.utils.BottomNavigationViewHelper;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.navigation.NavigationManager;
import com.fenrofen.lib.ui.list.BaseErrorStatusView;
import com.fenrofen.lib.ui.utils.Util;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own bottom bar listener, so every setSelectedItemId call in this class
 * passes through onNavigationItemSelected for a matching item.
 */
public class MainActivity extends BaseNavigationActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;

    private AppBarLayout appBarLayout;

    private BottomNavigationView bottomNavigationView;

    /**
     * Action that asks this activity to rerun its pending restore; it is handled by
     * mainActivityActionsReceiver, which is registered only while the activity is resumed.
     */
    public static final String BROADCAST_RETRY_RESTORE_SCREEN = "com.fenrofen.rbt.BROADCAST_RETRY_RESTORE_SCREEN";

    private BroadcastReceiver mainActivityActionsReceiver;

    private BroadcastReceiver loginReceiver;

    private BroadcastReceiver listItemMenuStateReceiver;

    /**
     * Tone carried between flows: the share and freemium-limit broadcasts set it, and
     * restoreGoToScreen and the freemium-activated branch of loginReceiver read it.
     */
    private Tone toneExtra;

    /**
     * Checked by the retry-restore broadcast to choose between restoreMusicBoxItem and
     * restoreGoToScreen; restoreMusicBoxItem sets it back to null.
     */
    private ToneBox toneBoxExtra;

    /**
     * -1 means no scroll flags have been saved. lockBar stores the toolbar's nonzero scroll flags
     * here so that unlockBar can put them back.
     */
    private int temporaryFlags = -1;

    /**
     * Obtained when a picker result arrives and read again by stopAnimForContact from asynchronous
     * callbacks, which use its button and text views.
     */
    private GangstaToneActionManager gangstaToneActionManager;

    /**
     * Created anew for every OK caller-picker result. On the tone path, each way out of
     * removeToneAsDefaultFirst and addCallerListRecursion dismisses it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Static, so the value outlives a single activity instance. It holds the last bottom item
     * chosen, which onSupportNavigateUp uses to return to that tab; -1 sends up navigation to
     * onBackPressed.
     */
    public static int whichFragmentShouldBack = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is tested in its own if. The switch at the end then runs for any OK
        // result, but it only acts on the camera and gallery codes.
        super.onActivityResult(requestCode, resultCode, data);

        //Result of picking callers for a tone or a ringtone
        if ((requestCode == ConstantsUtil.REQUEST_CODE_CONTESTONE_CALLER_LIST) || (requestCode == ConstantsUtil.REQUEST_CODE_RINGTONE_CALLER_LIST)) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the chosen callers and the tone they are for. With a null or
                // empty list, nothing happens beyond creating the dialog.
                ArrayList<Caller> callers = data.getParcelableArrayListExtra("EXTRA_CALLERS_TO_ADD_LIST");
                Tone tone = data.getParcelableExtra("EXTRA_TONE");
                loadingDialog = new LoadingDialog(this);
                if (callers != null && callers.size() > 0) {

                    gangstaToneActionManager = GangstaToneActionManager.getInstance(LayoutInflater.from(MainActivity.this));


                    // The extra defaults to false, so a result without it takes the server-side
                    // tone path rather than the ringtone path.
                    boolean ringTone = data.getBooleanExtra("RINGTONE", false);
                    if (!ringTone) {

                        if (gangstaToneActionManager.getButtonView() != null && gangstaToneActionManager.getTextView() != null) {

                            // A "BANNER" tag selects the banner-style loading animation; any other
                            // tag, or none, selects the list style.
                            if (gangstaToneActionManager.getButtonView().getTag() != null && gangstaToneActionManager.getButtonView().getTag().equals("BANNER")) {
                                AnimationUtil.playLoadStartAnimation(gangstaToneActionManager.getButtonView(), "br.com.fenrofen.rbt.utils.TYPE_BANNER");
                            } else {
                                AnimationUtil.playLoadStartAnimation(gangstaToneActionManager.getButtonView(), "br.com.fenrofen.rbt.utils.TYPE_LIST");

                            }
                            // Keeps the tone on the manager while the requests run;
                            // stopAnimForContact sets it back to null.
                            gangstaToneActionManager.setOldToneExtra(tone);
                        }


                        // The dialog is shown before any request starts, and every end of the
                        // chain, whether success, failure or running out of callers, dismisses it.
                        loadingDialog.show();

                        // A tone set for all callers must be taken off that default before
                        // individual callers are added. isAllCallers would also hold for a tone
                        // in no box at all, whose default removal the server refuses.
                        boolean isAllCallers = DataProvider.getInstance().isAllCallersW(tone);

                        if (isAllCallers) {
                            // The caller chain starts only from the success callback of the
                            // default removal.
                            removeToneAsDefaultFirst(tone, callers);
                        } else {
                            // The chain starts at index 0 and moves forward one caller per
                            // finished request.
                            addCallerListRecursion(callers, tone, 0);
                        }
                    } else {
                        //caso esteja ativando o CALLER DEFAULT

                        if (DataProvider.getInstance().isRingtoneAllCallers(tone)) {
                            // A ringtone currently set for all callers is removed as the default
                            // before it is assigned to individual callers.
                            RingtoneController.removeRingtoneDefault(this, tone);
                        }

                        // The ringtone path calls no network code in this class and runs in one
                        // loop. Each caller is taken out of every ringtone it has and then given
                        // this tone unless it already holds it.
                        for (Caller caller : callers) {

                            //remove caller em todas tonalidades
                            ArrayList<Tone> ringtones = DataProvider.getInstance().getRingtonesFromCaller(caller);
                            // A caller with no ringtones skips the removal loop.
                            if (ringtones.size() > 0) {

                                for (int i = 0; i < ringtones.size(); i++) {

                                    DataProvider.getInstance().removeRingtoneFromCaller(MainActivity.this, ringtones.get(i), caller);
                                }

                            }

                            //add caller in toneality
                            if (!DataProvider.getInstance().isCallerInRingtone(tone, caller)) {

                                RingtoneController.setToContact(getApplicationContext(), tone, caller);
                            }
                        }

                        // Uses the manager obtained above to switch the item's button and text to
                        // the ringtone state, passing true.
                        if (gangstaToneActionManager.getButtonView() != null && gangstaToneActionManager.getTextView() != null) {
                            ToneController.setRingtoneIcon(this, gangstaToneActionManager.getButtonView(), gangstaToneActionManager.getTextView(), true);
                        }

                        // One event is logged per picker result, with a count of 0. The tone path
                        // instead logs callers.size(), for example 3 for three callers.
                        ActivationEvent activationEvent = new ActivationEvent(
                                ContentType.RINGTONE.nameLower(),
                                false,
                                0,
                                FromType.ACTIVATE.nameLower(),
                                RbtPreferences.getPreference("KEY_SCREEN_TO_LOG"),
                                RbtPreferences.getPreference("KEY_CATEGORY_TO_LOG"));

                        SendEvents.sendActivation(getApplicationContext(), activationEvent);
                    }
                }
            }
        }

        //If come from search result
        if (requestCode == ConstantsUtil.REQUEST_CODE_SEARCH_FINISH) {
            if (resultCode == Activity.RESULT_OK) {
                // The search screen returns which bottom item to open, or 0 when the extra is
                // absent. Selecting the item through the bar runs onNavigationItemSelected for it.
                reloadContentMenuBottom(data.getIntExtra(SearchResultActivity.SEARCH_GO_TO_MAIN_FRAGMENT, 0));
            }
        }

        //If come from categories selection
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                // getContentId() resolves to the same frame that goToFragment uses, and selecting
                // the home item afterwards brings the bar in line with the fragment shown.
                RbtNavigationManager.getInstance().goToFragment(getApplicationContext(), getSupportFragmentManager(), MainFragments.HOME.getInstance(), null, getContentId() , NavigationManager.FRAG_TRANS_IS_TOP);
                bottomNavigationView.setSelectedItemId(R.id.bottom_action_tonos);
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //resultado da câmera
                case ConstantsUtil.CAMERA_CODE:
                    // A capture intent started without an output URI returns a thumbnail Bitmap in
                    // the "data" extra, and that thumbnail is what is saved here.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    AccountFragment.createFileFromBitmap(bitmap);

                    break;
                //resultado da galeria
                case ConstantsUtil.GALLERY_CODE:
                    Uri uri = data.getData();

                    try {
                        // getBitmap can throw for a URI it cannot read. The exception is only
                        // logged, and no image is saved.
                        Bitmap galleryBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        AccountFragment.createFileFromBitmap(galleryBitmap);
                    } catch (Exception e) {
                        Log.d("GalleryException", "onActivityResult: " + e.getMessage());
                    }

                    break;
            }
        }
    }

    private void removeToneAsDefaultFirst(Tone tone, ArrayList<Caller> callers) {

        // Only a successful default removal starts adding callers. On a generic error the
        // animation stops, the dialog closes and no caller is added.
        ToneController.removeToneDefault(this, tone, new HttpListener<ToneBox>() {
            @Override
            public boolean onSuccess(HttpResponse response, ToneBox toneBox) {

                addCallerListRecursion(callers, tone, 0);

                return true;
            }

            @Override
            public void onGenericError(HttpResponse response, ToneBox toneBox) {
                stopAnimForContact();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Adds callers to the tone one request at a time, because only a request's success callback
     * moves on to the next index, so requests never overlap. Example with callers [A, B] where B
     * already has the tone: index 0 sends a request for A. When it succeeds, areCallersInTone from
     * index 1 decides whether to finish with a toast or to go on to index 1, where B is skipped
     * without a request.
     */
    private void addCallerListRecursion(ArrayList<Caller> callers, Tone tone, int callerNumber) {

        //All remaining callers already had the tone
        if (callerNumber >= callers.size()) {
            stopAnimForContact();
            loadingDialog.dismiss();
            return;
        }

        // Only callers that do not yet hold the tone get a server request.
        if (!DataProvider.getInstance().isCallerInTone(MainActivity.this, tone, callers.get(callerNumber))) { //Check that actual contact is in tone

            //Adding new contact for selected tone in unselected contact
            ToneController.addCaller(MainActivity.this, tone, callers.get(callerNumber), new ToneController.ContactResponse() {
                @Override
                public void onSuccess() {
                    // The toast and event come once no later caller still needs a request, so
                    // callers skipped at the end still get them. The event count is the number of
                    // callers: 3 for three callers.
                    if (DataProvider.getInstance().areCallersInTone(MainActivity.this, tone, callers, callerNumber + 1)) {
                        //When last item of aprove callers list completed add
                        stopAnimForContact();

                        Toast.makeText(MainActivity.this, R.string.rbt_toast_add_tone_to_callers, Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();

                        ActivationEvent activationEvent = new ActivationEvent(
                                ContentType.CONTESTONE.nameLower(),
                                false,
                                callers.size(),
                                FromType.ACTIVATE.nameLower(),
                                RbtPreferences.getPreference("KEY_SCREEN_TO_LOG"),
                                RbtPreferences.getPreference("KEY_CATEGORY_TO_LOG"));

                        SendEvents.sendActivation(getApplicationContext(), activationEvent);
                    } else {
                        // Some later caller still needs a request, so the chain goes on at the
                        // next index.
                        addCallerListRecursion(callers, tone, callerNumber + 1);
                    }
                }

                @Override
                public void onFailure() {
                    // A failure ends the whole chain: callers after this index are not tried,
                    // while callers added earlier keep the tone.
                    stopAnimForContact();
                    loadingDialog.dismiss();
                }
            });

        } else {
            // This caller already has the tone, so the chain moves on without a request.
            addCallerListRecursion(callers, tone, callerNumber + 1);
        }
    }

    /**
     * Requires the same two views as the check that started the animation, and clears the tone
     * stored on the manager once the animation stops.
     */
    private void stopAnimForContact() {
        if (gangstaToneActionManager.getButtonView() != null && gangstaToneActionManager.getTextView() != null) {
            AnimationUtil.playLoadStopAnimation(gangstaToneActionManager.getButtonView());
            gangstaToneActionManager.setOldToneExtra(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission request codes are the same as the activity result codes. A granted camera
        // or gallery permission therefore launches the picker, whose result reaches the matching
        // case in onActivityResult.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            //resposta da permissão da câmera
            case ConstantsUtil.CAMERA_CODE:

                // grantResults is empty when the request was interrupted, so both an empty array
                // and a denial do nothing.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, ConstantsUtil.CAMERA_CODE);
                }
                break;
            //resposta da permissão da galeria
            case ConstantsUtil.GALLERY_CODE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Requests any image type; the returned content URI is decoded in the gallery
                    // case of onActivityResult.
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT)
                            .setType("image/*");
                    startActivityForResult(galleryIntent, ConstantsUtil.GALLERY_CODE);

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears what super has just written, so a recreated activity receives a bundle with none
        // of those entries.
        outState.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rbt_main_activity);
        // Ties this activity to the default navigation flow, and onDestroy clears that same flow.
        setFlowId(RbtNavigationManager.DEFAULT_FLOW_ID);

        Util.tintAllProgressBars(getApplicationContext(), new ProgressBar(getApplicationContext()), R.color.rbt_primary_color);

        toolbar = (Toolbar) findViewById(R.id.rbt_mainActivity_toolbar);
        // The back icon is always set; pressing it is handled by onSupportNavigateUp.
        toolbar.setNavigationIcon(R.drawable.toolbar_icon_back);

        setSupportActionBar(toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.rbt_mainActivity_appBarLayout);

        bottomNavigationView = (BottomNavigationView) findViewById(R.id.rbt_mainActivity_bottom_navigation);
        // The listener must be set before the home selection below, so that selection loads the
        // HOME fragment, logs the view and records the tab.
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);


        if (getIntent() != null) {
            getIntent().getBooleanExtra("EXTRA_COMES_FROM_PUSH", false);
        }

        // Runs onNavigationItemSelected for the home item, which also sets whichFragmentShouldBack
        // for up navigation.
        bottomNavigationView.setSelectedItemId(R.id.bottom_action_tonos);

        // A launch marked as coming from an external link skips this block. onResume then removes
        // that flag.
        if (!RbtPreferences.getPreferenceBoolean("KEY_COMES_FROM_EXTERNAL_LINK", false)) {

            // A launch URI is resolved to a caller, and the first tone assigned to that caller
            // opens in edit-tone. A caller with no tones leaves the home screen in place.
            if (getIntent() != null && getIntent().getData() != null) {
                Uri uri = getIntent().getData();

                Caller caller = CallerLoader.getCallerByUri(getApplicationContext(), uri);

                ArrayList<Tone> list = DataProvider.getInstance().getTonesFromCaller(caller);

                if (list.size() > 0) {

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("EXTRA_TONE", list.get(0));

                    goToEditToneFragment(bundle);
                }

            }

            // For a logged-out user this broadcasts a request for the freemium tab, adding the
            // IS3G extra when an msisdn is known.
            if (!UserController.getInstance().isLoggedIn()) {
                Intent freemiumIntent = new Intent("LOCAL_BROADCAST_GO_TO_FREEMIUM_TAB");

                if (UserController.getInstance().getMsisdn() != null) {
                    freemiumIntent.putExtra("EXTRA_KEY_IS3G", true);
                }

                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(freemiumIntent);
            }
        }

        if (!RbtPreferences.getPreferenceBoolean("KEY_CATEGORIES_IS_SELECTED", false)) {
            // The categories result comes back to onActivityResult under request code 10, which
            // opens home.
            startActivityForResult(new Intent(MainActivity.this, CategoriesActivity.class), 10);
        }

        // The tutorial opens only if it has not been seen, has not been disabled and the resource
        // flag allows embedded video.
        if (!RbtPreferences.getPreferenceBoolean("KEY_SEEN_TUTORIAL", false) &&
                !RbtPreferences.getPreferenceBoolean("KEY_DISABLE_TUTORIAL", false) &&
                getResources().getBoolean(R.bool.allow_embedded_video_tutorial)) {

            startActivity(new Intent(getApplicationContext(), TutorialActivity.class));
        }

        // Asynchronous: the dialog may appear after onCreate has returned.
        checkOptionalUpdate();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Each item saves the screen name that activation events read from KEY_SCREEN_TO_LOG,
        // loads its fragment, records the tab for up navigation and logs a view.
        switch (item.getItemId()) {

            case R.id.bottom_action_tonos:
                RbtPreferences.savePreference("KEY_SCREEN_TO_LOG", ScreenType.NONE.nameLower());
                goToFragment(MainFragments.HOME, NavigationManager.FRAG_TRANS_IS_TOP);
                whichFragmentShouldBack = R.id.bottom_action_tonos;
                SendEvents.sendView(getApplicationContext(), new ViewEvent(BottomNavigationType.TONOS.nameLower(), null, null));
                break;

            case R.id.bottom_action_genres:
                RbtPreferences.savePreference("KEY_SCREEN_TO_LOG", ScreenType.CATEGORY.nameLower());
                goToFragment(MainFragments.CATALOG, NavigationManager.FRAG_TRANS_IS_TOP);
                whichFragmentShouldBack = R.id.bottom_action_genres;
                SendEvents.sendView(getApplicationContext(), new ViewEvent(BottomNavigationType.CATEGORY.nameLower(), null, null));
                break;

            case R.id.bottom_action_search:
                RbtPreferences.savePreference("KEY_SCREEN_TO_LOG", ScreenType.SEARCH.nameLower());
                goToFragment(MainFragments.SEARCH, NavigationManager.FRAG_TRANS_IS_TOP);
                whichFragmentShouldBack = R.id.bottom_action_search;
                SendEvents.sendView(getApplicationContext(), new ViewEvent(BottomNavigationType.SEARCH.nameLower(), null, null));
                break;

            case R.id.bottom_action_perfil:
                RbtPreferences.savePreference("KEY_SCREEN_TO_LOG", ScreenType.ACCOUNT.nameLower());
                goToFragment(MainFragments.ACCOUNT, NavigationManager.FRAG_TRANS_IS_TOP);
                whichFragmentShouldBack = R.id.bottom_action_perfil;
                SendEvents.sendView(getApplicationContext(), new ViewEvent(BottomNavigationType.PROFILE.nameLower(), null, null));
                break;

            default:
                break;
        }


        // Returning true marks the item as selected, even for an id that matches no case.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the navigation flow that onCreate set with setFlowId.
        RbtNavigationManager.getInstance().clear(RbtNavigationManager.DEFAULT_FLOW_ID);
    }

    public void restoreMusicBoxItem() {

        if (toneBoxExtra != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("LOCAL_BROADCAST_EXTRA_TONEBOX", toneBoxExtra);
            toneBoxExtra = null;
        }
    }

    public void restoreGoToScreen() {

        // Consumes a destination saved by saveGoToScree. Example: EDIT_TONE was saved and the user
        // is logged out; the value differs from HOME's simple name, so it is deleted and nothing
        // opens.
        String preference = RbtPreferences.getPreference("KEY_MAIN_ACTIVITY_FRAGMENT_TO_GO");

        // A null or empty value means no destination is pending.
        if (preference != null && preference.compareTo("") != 0) {

            if (!UserController.getInstance().isLoggedIn()) {
                if (!preference.equals(MainFragments.HOME.getSimpleName())) {
                    RbtPreferences.removePreference("KEY_MAIN_ACTIVITY_FRAGMENT_TO_GO");
                    return;
                } else {
                    RbtNavigationManager.getInstance().goHome(getApplicationContext(), getSupportFragmentManager());
                }
            }

            // Removed before acting, so the next resume does not replay the same destination.
            RbtPreferences.removePreference("KEY_MAIN_ACTIVITY_FRAGMENT_TO_GO");

            // Edit-tone needs a stored tone and a logged-in user. Freemium subscribers get it only
            // for freemium tones, while other subscribers get it for any tone.
            if (preference.compareTo(MainFragments.EDIT_TONE.name()) == 0 && toneExtra != null) {

                if (UserController.getInstance().isLoggedIn()) {
                    if (UserController.getInstance().isFreemiumSubscription()) {

                        if (ToneController.isFreemiumTone(toneExtra)) {

                            Bundle bundle = new Bundle();
                            bundle.putParcelable("EXTRA_TONE", toneExtra);

                            goToEditToneFragment(bundle);
                        }
                    } else {

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("EXTRA_TONE", toneExtra);

                        goToEditToneFragment(bundle);
                    }
                }
            }
        }
    }

    /**
     * Overload for fragments that need no arguments; it passes a null bundle.
     */
    public void goToFragment(MainFragments menu, int typeAnimation) {
        goToFragment(menu, null, typeAnimation);
    }

    public void goToFragment(MainFragments menu, Bundle bundle, int typeAnimation) {

        // Every main fragment goes into the same content frame that getContentId returns.
        RbtNavigationManager.getInstance().goToFragment(getApplicationContext(), getSupportFragmentManager(), menu.getInstance(), bundle, R.id.rbt_mainActivity_contentFrag, typeAnimation);

    }

    /**
     * Stores the enum's name(), which restoreGoToScreen compares against EDIT_TONE.name().
     */
    public void saveGoToScree(MainFragments fragment) {

        RbtPreferences.savePreference("KEY_MAIN_ACTIVITY_FRAGMENT_TO_GO", fragment.name());
    }

    @Override
    protected void onPause() {
        // Mirrors the registrations made in onResume, so broadcasts sent while the activity is
        // paused are not received here.
        super.onPause();
        unregisterInvalidTokenReceiver();
        unregisterMainActivityActionsReceiver();
        unregisterListItemMenuStateReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is read here and then removed, so only the first resume after an external link
        // sees it.
        if (RbtPreferences.getPreferenceBoolean("KEY_COMES_FROM_EXTERNAL_LINK", false)) {

            RbtPreferences.removePreference("KEY_COMES_FROM_EXTERNAL_LINK");

            Bundle todos = new Bundle();
            todos.putBoolean("EXTRA_KEY_HIDE_FREEMIUM_OPTION", true);

            if (UserController.getInstance().getMsisdn() != null) {
                todos.putBoolean("EXTRA_KEY_IS3G", true);
            }
        }

        // Each call builds new receiver objects, and onPause unregisters the current ones, which
        // keeps one instance of each registered at a time.
        registerLoginReceiver();
        registerMainActivityActionsReceiver();
        registerListItemMenuStateReceiver();
    }

    public void goToEditToneFragment(Bundle bundle) {

        // Every path to edit-tone goes through here. The bundle comes from the caller and is
        // expected to carry EXTRA_TONE where it is built in this class.
        Fragment fragment = MainFragments.EDIT_TONE.getInstance();

        RbtNavigationManager.getInstance().goToFragment(getApplicationContext(), getSupportFragmentManager(), fragment, bundle, R.id.rbt_mainActivity_contentFrag, NavigationManager.FRAG_TRANS_IS_TOP);

    }

    /**
     * One receiver dispatches on the action string. An action has an effect only if it appears
     * both in the filter below and in this if chain.
     */
    private void registerMainActivityActionsReceiver() {

        mainActivityActionsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction() != null) {


                    if (intent.getAction().compareTo("br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_SHOW_DIALOG_DOWNLOAD_ERROR") == 0) {

                        Bundle bundle = intent.getExtras();

                        SimpleTextOkDialog.showSimpleTextOkDialog(
                                getSupportFragmentManager(),
                                getApplicationContext().getResources().getString(R.string.rbt_download_error_generic_no_error)
                        );


                    } else if (intent.getAction().compareTo("br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_SHOW_DIALOG_DOWNLOAD_DATA") == 0) {

                        Bundle bundle = intent.getExtras();
                    } else if (intent.getAction().compareTo("br.com.fenrofen.rbt.main.LOCAL_BROADCAST_SHOW_GO_TO_REGISTER_DIALOG") == 0) {

                        Bundle bundle = intent.getExtras();

                        // Creates an empty bundle when the broadcast had no extras, so the upgrade
                        // flag can still be added.
                        if (bundle == null) {
                            bundle = new Bundle();
                        }

                        // Only logged-in users with a freemium subscription get
                        // EXTRA_KEY_UPGRADE_FREEMIUM set to true.
                        if (UserController.getInstance().isLoggedIn() && UserController.getInstance().isFreemiumSubscription()) {
                            bundle.putBoolean("EXTRA_KEY_UPGRADE_FREEMIUM", true);
                        }

                        MainBottomSheetDialogFragment.startRegisterActivity(MainActivity.this, bundle);


                    } else if (intent.getAction().compareTo("LOCAL_BROADCAST_SHOW_DIALOG_MUSICBOX") == 0) {

                        Bundle bundle = intent.getExtras();

                    } else if (intent.getAction().compareTo("br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_GO_TO_SINGER_DETAIL_FRAGMENT") == 0) {

                        Bundle bundle = intent.getExtras();

                        // The singer-detail action opens the edit-tone fragment with the
                        // broadcast's extras.
                        goToEditToneFragment(bundle);

                    } else if (intent.getAction().compareTo("br.com.fenrofen.rbt.main.MainActivity.LOCAL_BROADCAST_SHARE_TONE") == 0) {

                        // Stored in toneExtra, so the tone stays available to later flows that
                        // read that field.
                        toneExtra = intent.getParcelableExtra("EXTRA_TONE");

                        // The chooser starts from this activity: the receiver's context is the application.
                        shareTone(MainActivity.this, toneExtra);

                    } else if (intent.getAction().compareTo("br.com.fenrofen.rbt.tone.SelectableToneAdapter.LOCAL_BROADCAST_MAX_SELECTION_SIZE_REACHED") == 0) {

                        SimpleTextOkDialog.showSimpleTextOkDialog(
                                getSupportFragmentManager(),
                                getApplicationContext().getResources().getString(R.string.rbt_tone_max_selection_size_reached)
                        );

                    } else if (intent.getAction().compareTo(BaseErrorStatusView.HOME_BUTTON_PRESSED) == 0) {

                        RbtNavigationManager.getInstance().goHome(getApplicationContext(), getSupportFragmentManager());

                    } else if (intent.getAction().compareTo("br.com.imusca.rbt.BROADCAST_FREMIUM_TONES_LIMIT_REACHED") == 0) {

                        Bundle bundle = intent.getExtras();

                        // Saves the tone and EDIT_TONE as the destination, so restoreGoToScreen
                        // can open that tone after a later resume once the user is logged in.
                        if (bundle != null && bundle.containsKey("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM")) {

                            toneExtra = intent.getParcelableExtra("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM");

                            saveGoToScree(MainFragments.EDIT_TONE);

                        }
                    } else if (intent.getAction().compareTo(BROADCAST_RETRY_RESTORE_SCREEN) == 0) {

                        // A pending tone box takes precedence over a saved screen.
                        if (toneBoxExtra != null) {
                            restoreMusicBoxItem();
                        } else {
                            restoreGoToScreen();
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter("br.com.fenrofen.rbt.main.LOCAL_BROADCAST_SHOW_GO_TO_REGISTER_DIALOG");
        filter.addAction("br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_SHOW_DIALOG_DOWNLOAD_ERROR");
        filter.addAction(BaseErrorStatusView.HOME_BUTTON_PRESSED);

        filter.addAction("br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_SHOW_DIALOG_DOWNLOAD_DATA");
        filter.addAction("LOCAL_BROADCAST_SHOW_DIALOG_MUSICBOX");
        filter.addAction("br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_GO_TO_SINGER_DETAIL_FRAGMENT");
        filter.addAction("br.com.fenrofen.rbt.main.MainActivity.LOCAL_BROADCAST_SHARE_TONE");
        filter.addAction("br.com.fenrofen.rbt.tone.SelectableToneAdapter.LOCAL_BROADCAST_MAX_SELECTION_SIZE_REACHED");
        filter.addAction("br.com.imusca.rbt.BROADCAST_FREMIUM_TONES_LIMIT_REACHED");
        filter.addAction(BROADCAST_RETRY_RESTORE_SCREEN);

        // Registered with the application context's manager; unregisterMainActivityActionsReceiver
        // removes it through the same getInstance call.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mainActivityActionsReceiver, filter);
    }

    private void unregisterMainActivityActionsReceiver() {

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mainActivityActionsReceiver);
    }

    private void registerLoginReceiver() {
        // Upgrade-required starts the force-update screen and finishes this activity.
        // Register-validate and freemium-activated open edit-tone, and INVALID_TOKEN and NO_PLAN
        // fall into the final else and go home.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction() != null) {

                    if (intent.getAction().compareTo("br.com.fenrofen.rbt.requests.LOCAL_BROADCAST_APP_UPGRADE_REQUIRED") == 0) {

                        ForceUpdateActivity.startForceUpdateActivity(MainActivity.this);
                        MainActivity.this.finish();

                    } else if (intent.getAction().compareTo("br.com.fenrofen.rbt.register.views.RegisterActivity.LOCAL_BROADCAST_REGISTER_VALIDATE_COMPLETED") == 0) {

                        Bundle bundle = intent.getExtras();
                        goToEditToneFragment(bundle);
                    } else if (intent.getAction().compareTo("br.com.fenrofen.rbt.register.controllers.LOCAL_BROADCAST_FREEMIUM_ACTIVATED") == 0) {

                        // Requires a stored tone but opens edit-tone with the broadcast's extras,
                        // not with toneExtra itself.
                        if (toneExtra != null) {

                            Bundle bundle = intent.getExtras();

                            goToEditToneFragment(bundle);
                        }
                    } else {

                        RbtNavigationManager.getInstance().goHome(getApplicationContext(), getSupportFragmentManager());
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("br.com.fenrofen.rbt.requests.INVALID_TOKEN");
        filter.addAction("br.com.fenrofen.rbt.requests.LOCAL_BROADCAST_APP_UPGRADE_REQUIRED");
        filter.addAction("br.com.fenrofen.rbt.register.controllers.LOCAL_BROADCAST_NO_PLAN");
        filter.addAction("br.com.fenrofen.rbt.register.views.RegisterActivity.LOCAL_BROADCAST_REGISTER_VALIDATE_COMPLETED");
        filter.addAction("br.com.fenrofen.rbt.register.controllers.LOCAL_BROADCAST_FREEMIUM_ACTIVATED");

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(loginReceiver, filter);
    }


    private void unregisterInvalidTokenReceiver() {

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(loginReceiver);
    }

    public void lockBar() {
        // Expands the bar before locking it, so it cannot stay locked in a collapsed state.
        appBarLayout.setExpanded(true, true);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();

        int scrollFlag = params.getScrollFlags();

        // A second lockBar call sees flags of 0 and keeps the value saved by the first call
        // instead of overwriting it.
        if (scrollFlag != 0) {
            this.temporaryFlags = scrollFlag;
        }

        params.setScrollFlags(0);

        toolbar.setLayoutParams(params);
    }

    public void unlockBar() {

        // temporaryFlags is never reset, so each unlockBar call after the first lock applies the
        // same saved flags again.
        if (temporaryFlags != -1) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(temporaryFlags);

            toolbar.setLayoutParams(params);
        }
    }

    public void reloadContentMenuBottom(int menuItem) {
        // Goes through the bar, so a matching id also runs onNavigationItemSelected and loads that
        // item's fragment.
        bottomNavigationView.setSelectedItemId(menuItem);
    }

    public void reloadContentMenuBottom() {
        // Selects the current item again. Because this class sets no reselected listener, the
        // material view hands the repeat to onNavigationItemSelected, which reloads that tab.
        bottomNavigationView.setSelectedItemId(bottomNavigationView.getSelectedItemId());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Runs after onResume has registered the receivers, so a destination saved while paused is
        // restored on every resume, including the first.
        restoreGoToScreen();
    }

    @Override
    protected int getContentId() {
        // The same frame id that goToFragment and goToEditToneFragment use.
        return R.id.rbt_mainActivity_contentFrag;
    }

    public void registerListItemMenuStateReceiver() {

        IntentFilter intentFilterItemList = new IntentFilter();
        intentFilterItemList.addAction("br.com.fenrofen.rbt.tone.ToneListItem.LOCAL_BROADCAST_ITEM_OPTIONS_SHOW");
        intentFilterItemList.addAction("br.com.fenrofen.rbt.tone.ToneListItem.LOCAL_BROADCAST_ITEM_OPTIONS_HIDE");
        // Registers only when the field has been set; with a null field the filter is built and
        // nothing is registered.
        if (listItemMenuStateReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(listItemMenuStateReceiver, intentFilterItemList);
        }

    }

    public void unregisterListItemMenuStateReceiver() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(listItemMenuStateReceiver);
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Goes back to the last tab selected from the bar; with the initial -1, up behaves like
        // the back button.
        switch (whichFragmentShouldBack) {
            case R.id.bottom_action_tonos:
                goToFragment(MainFragments.HOME, NavigationManager.FRAG_TRANS_IS_TOP);
                bottomNavigationView.setSelectedItemId(R.id.bottom_action_tonos);
                break;
            case R.id.bottom_action_genres:
                goToFragment(MainFragments.CATALOG, NavigationManager.FRAG_TRANS_IS_TOP);
                bottomNavigationView.setSelectedItemId(R.id.bottom_action_genres);
                break;
            case R.id.bottom_action_search:
                goToFragment(MainFragments.SEARCH, NavigationManager.FRAG_TRANS_IS_TOP);
                bottomNavigationView.setSelectedItemId(R.id.bottom_action_search);
                break;
            case R.id.bottom_action_perfil:
                goToFragment(MainFragments.ACCOUNT, NavigationManager.FRAG_TRANS_IS_TOP);
                bottomNavigationView.setSelectedItemId(R.id.bottom_action_perfil);
                break;
            default:
                onBackPressed();
                break;
        }

        // Whatever case ran, the result returned is the one from super.
        return super.onSupportNavigateUp();
    }

    private void checkOptionalUpdate() {

        // Asks the server whether an optional update exists. Only a successful response whose body
        // is true shows the dialog, while a false body, an error or a failure is ignored.
        RBTClient.getAPIService(this)
                .getOptionalVersion(RBTClient.getHeaders(this))
                .enqueue(new Callback<Boolean>() {
                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        if (response.isSuccessful() && response.body() != null && response.body()) {
                            new OptionalUpdateBottomDialog().show(getSupportFragmentManager(), "optionalUpdateBottomDialog");
                        }
                    }

                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {

                    }
                });
    }
}
