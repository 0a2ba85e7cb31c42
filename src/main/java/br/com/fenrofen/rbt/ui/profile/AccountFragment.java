/*
 * Builds the account screen: a header with an editable user name, phone number and profile photo,
 * then sections for subscription, tones, contacts and notifications that open and close, plus
 * entries for help, terms, login and logout. onCreateView finds the views and attaches listeners
 * once. Each onResume rebuilds the tone pager and the contact list, redraws the screen for the
 * current login and subscription state, and registers a local broadcast receiver that onPause
 * removes. The name field works as a two-state editor: most taps elsewhere on the screen commit a
 * pending edit through SendEditedName. The photo is stored as one JPEG file in the app's files
 * directory, written by createFileFromBitmap from a camera or gallery result and shown through
 * static view fields.
 */
package br.com.fenrofen.rbt.ui.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.RbtApplication;
import br.com.fenrofen.rbt.data.CallerLoader;
import br.com.fenrofen.rbt.data.ConfigController;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.CancelSubscriptionEvent;
import br.com.fenrofen.rbt.data.analytics.event.ProfileEvent;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.subscription.Subscription;
import br.com.fenrofen.rbt.data.model.user.User;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.network.Urls;
import br.com.fenrofen.rbt.data.permissions.CheckRealTimePermission;
import br.com.fenrofen.rbt.data.player.RbtMediaPlayer;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.MainFragments;
import br.com.fenrofen.rbt.ui.caller.BaseCallerAdapter;
import br.com.fenrofen.rbt.ui.dialogs.CancelSubscriptionAllDialog;
import br.com.fenrofen.rbt.ui.dialogs.CancelSubscriptionContestoneDialog;
import br.com.fenrofen.rbt.ui.dialogs.LogoutContract;
import br.com.fenrofen.rbt.ui.dialogs.LogoutDialog;
import br.com.fenrofen.rbt.ui.dialogs.PickCameraOrGalleryContract;
import br.com.fenrofen.rbt.ui.dialogs.PickCameraOrGalleryDialog;
import br.com.fenrofen.rbt.ui.main.MainBaseFragment;
import br.com.fenrofen.rbt.ui.main.MainBottomSheetDialogFragment;
import br.com.fenrofen.rbt.ui.views.RbtNavigationManager;
import br.com.fenrofen.rbt.utils.AnimationUtil;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

import com.google.android.material.tabs.TabLayout;
import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.http.network.NetworkUtils;
import com.fenrofen.lib.ui.list.ErrorStatusView;
import com.fenrofen.lib.ui.views.ExpendableLinearLayout;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements PickCameraOrGalleryContract so the photo dialog can report the user's choice to
 * SelectImageFrom, LogoutContract so the logout dialog can call onPositiveButtonClick, and
 * View.OnClickListener for the photo area.
 */
public class AccountFragment extends MainBaseFragment implements PickCameraOrGalleryContract, LogoutContract, View.OnClickListener {

    private View rootView;
    private RelativeLayout relativeLayoutRemoveMultipleContacts;
    private ConstraintLayout layoutRemoveMultipleContacts;
    private RecyclerView rvContact;
    private TextView contactMsg;
    private ImageView subscriptionIconPremium, subscriptionIconGratis, tonesIcon, notificationsIcon, contactIcon, imageViewEditName, imageViewSelectAllContacts;
    private ProgressBar progressBar, progressBarLoadingContent;
    private TextView textViewInternetFailureMessage;
    private TextView tvTopNumber;
    private EditText tvTopName;
    private LinearLayout termsTitleBar;
    private LinearLayout helpTitleBar;
    private LinearLayout tonesTitleBar;
    private LinearLayout contactTitleBar;
    private LinearLayout notificationsTitleBar;
    private LinearLayout quitTitleBar;
    private LinearLayout loginTitleBar;
    private SwitchCompat notificationSwitch;
    private TabLayout tabLayoutTonos;
    private ViewPager viewPagerTonos;
    private LinearLayout subscriptionTitleBarPremium;
    private LinearLayout subscriptionTitleBarGratis;
    private ExpendableLinearLayout expendableLayoutPremium;
    private ExpendableLinearLayout expendableLayoutGratis;
    private ExpendableLinearLayout expendableLayoutTones;
    private ExpendableLinearLayout expendableLayoutNotifications;
    private ExpendableLinearLayout expendableLayoutContact;
    private CardView cardViewContent;
    private ErrorStatusView errorStatusView;
    private LinearLayout llTopInfoUser;
    private TextView tvPlan;
    private TextView tvValue;
    private TextView tvPeriodicity;
    private TextView tvSubscription;
    /**
     * Replaced by a new receiver on every registerReceiver call in onResume; onPause unregisters
     * whichever instance is current, so the receiver only runs while the fragment is resumed.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Created anew in each setContacts callback; the remove-selected and select-all buttons call
     * into it, and the remove bar that holds them stays hidden until the adapter itself asks for
     * it to be shown.
     */
    private BaseCallerAdapter mAdapter;

    /**
     * Static so that the static helpers SetUserProfileImage and createFileFromBitmap can reach the
     * photo views without an instance; these two fields point at the views from the most recent
     * onCreateView.
     */
    private static CircularImageView imageViewTopUser;
    private static ImageView imageViewPlusIcon;
    /**
     * When true, the next onResume resets it to false and steps back through RbtNavigationManager
     * using the host activity's flow id.
     */
    private boolean finish = false;
    private LinearLayout btEditName;
    private LinearLayout linearLayoutProfile;



    /**
     * Supplies the two pages of the tones pager; the same fragment class serves both, and only the
     * arguments tell the pages apart.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * getCount returns this, so the pager only asks for positions 0 and 1, the two cases
         * getPageTitle handles.
         */
        private int NUM_ITEMS = 2;

        MyPagerAdapter(FragmentManager fragmentManager, int behavior) {
            super(fragmentManager, behavior);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {

            Fragment fragment;
            Bundle bundle;
            // Position 1 gets a Bundle with the RINGTONE flag set to true; position 0 gets no
            // arguments at all, so MyAccountToneFragment sees no flag there.
            if (position == 1) {
                fragment = new MyAccountToneFragment();
                bundle = new Bundle();
                bundle.putBoolean(MyAccountToneFragment.RINGTONE, true);
                fragment.setArguments(bundle);
            } else {
                fragment = new MyAccountToneFragment();
            }
            return fragment;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            int titleText = 0;
            switch (position) {
                case 0:
                    titleText = R.string.rbt_my_account_tab_contestone;
                    break;

                case 1:
                    titleText = R.string.rbt_my_account_tab_ringtone;
                    break;
            }
            // Resolves the title through the fragment's context, so it needs the fragment to be
            // attached when the tab layout asks for titles.
            return getContext().getResources().getString(titleText);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so layout parameters on the root element are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.account_fragment, null);

        // Hides the host's logo and title and locks its bar while this screen is built; the
        // support action bar is hidden and shown separately in onResume and onStop.
        mActivity.hideLogo();
        mActivity.disableTitle();
        mActivity.lockBar();

        cardViewContent = rootView.findViewById(R.id.cardViewContent);
        progressBarLoadingContent = rootView.findViewById(R.id.progressBarLoadingContent);
        textViewInternetFailureMessage = rootView.findViewById(R.id.textViewInternetFailureMessage);
        errorStatusView = rootView.findViewById(R.id.myAccount_fragment_subscription_errorMessage);


        llTopInfoUser = rootView.findViewById(R.id.myAccount_fragment_top_ll_info_user);
        tvTopName = rootView.findViewById(R.id.myAccount_fragment_top_name);
        tvTopNumber = rootView.findViewById(R.id.myAccount_fragment_top_number);
        tvPlan = rootView.findViewById(R.id.myAccount_fragment_subscription_plan_name);
        tvValue = rootView.findViewById(R.id.myAccount_fragment_subscription_value);
        tvPeriodicity = rootView.findViewById(R.id.myAccount_fragment_subscription_periodicity);
        tvSubscription = rootView.findViewById(R.id.myAccount_fragment_subscription_type);

        btEditName = rootView.findViewById(R.id.myAccount_fragment_top_ll_edit);

        progressBar = rootView.findViewById(R.id.myAccount_fragment_subscription_progressBar);

        subscriptionIconPremium = rootView.findViewById(R.id.myAccount_fragment_subscription_icon1);
        subscriptionIconGratis = rootView.findViewById(R.id.myAccount_fragment_subscription_icon2);
        tonesIcon = rootView.findViewById(R.id.myAccount_fragment_tones_icon);
        notificationsIcon = rootView.findViewById(R.id.myAccount_fragment_notifications_icon);
        contactIcon = rootView.findViewById(R.id.myAccount_fragment_contact_icon);

        tvTopName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter, the IME Done action and the soft-right key all end editing the same way,
                // by clicking the edit button, which commits the name while the field is enabled.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT)) {
                    btEditName.performClick();
                }
                // Returning false lets the default editor-action handling carry on after the
                // click.
                return false;
            }
        });

        imageViewEditName = rootView.findViewById(R.id.imageViewEditName);

        expendableLayoutPremium = rootView.findViewById(R.id.myAccount_fragment_subscription_mainRl);
        expendableLayoutGratis = rootView.findViewById(R.id.myAccount_fragment_subscription_mainR2);

        // Both subscription sections start collapsed; refresh later decides which of their title
        // bars is visible.
        expendableLayoutPremium.setVisibility(View.GONE);
        expendableLayoutGratis.setVisibility(View.GONE);

        termsTitleBar = rootView.findViewById(R.id.myAccount_fragment_terms_title);
        helpTitleBar = rootView.findViewById(R.id.myAccount_fragment_help_title);
        tonesTitleBar = rootView.findViewById(R.id.myAccount_fragment_tones_title);
        contactTitleBar = rootView.findViewById(R.id.myAccount_fragment_contact_title);
        notificationsTitleBar = rootView.findViewById(R.id.myAccount_fragment_notifications_title);
        quitTitleBar = rootView.findViewById(R.id.myAccount_fragment_exit_title);
        loginTitleBar = rootView.findViewById(R.id.myAccount_fragment_login_title);

        expendableLayoutTones = rootView.findViewById(R.id.myAccount_fragment_tones_content);
        expendableLayoutTones.setVisibility(View.GONE);
        expendableLayoutNotifications = rootView.findViewById(R.id.myAccount_fragment_notifications_content);

        notificationSwitch = rootView.findViewById(R.id.myAccount_fragment_notifications_switch);

        // For a guest the switch is greyed out; for a logged-in user it is enabled. Its checked
        // state is then taken from the stored preference just below.
        if (!UserController.getInstance().isLoggedIn()) {
            notificationSwitch.setEnabled(false);
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setEnabled(true);
        }

        // The preference defaults to true, so a missing value shows the switch on.
        if (RbtPreferences.getPreferenceBoolean("KEY_SHOW_NOTIFICATION", true)) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }

        // Attached after the initial setChecked calls, so setting up the switch does not write the
        // preference; only user toggles save it.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                if (value) {
                    RbtPreferences.savePreference("KEY_SHOW_NOTIFICATION", true);
                } else {
                    RbtPreferences.savePreference("KEY_SHOW_NOTIFICATION", false);
                }
            }
        });

        expendableLayoutContact = rootView.findViewById(R.id.myAccount_fragment_contact_content);
        expendableLayoutContact.setVisibility(View.GONE);

        contactMsg = rootView.findViewById(R.id.rbt_myAccount_fragment_contact_rv_msg);
        contactMsg.setVisibility(View.GONE);

        subscriptionTitleBarPremium = rootView.findViewById(R.id.myAccount_fragment_subscription_title1);
        subscriptionTitleBarGratis = rootView.findViewById(R.id.myAccount_fragment_subscription_title2);
        rvContact = rootView.findViewById(R.id.rbt_myAccount_fragment_contact_rv_content);
        tabLayoutTonos = rootView.findViewById(R.id.rbt_myAccount_fragment_tones_tabs);
        viewPagerTonos = rootView.findViewById(R.id.rbt_myAccount_fragment_tones_tabs_content);

        rootView.findViewById(R.id.myAccount_fragment_subscription_btCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users for whom isMasSubscription is true get the dialog for cancelling all
                // subscriptions; every other user gets the tone-only cancel dialog. The cancel
                // event is sent in both cases.
                if (UserController.getInstance().isMasSubscription()) {
                    CancelSubscriptionAllDialog.showDialog(getActivity().getSupportFragmentManager());
                } else {
                    CancelSubscriptionContestoneDialog.showDialog(getActivity().getSupportFragmentManager());
                }
                NetworkUtils.isWifi(getContext());
                SendEvents.sendCancelSubscription(getContext(), new CancelSubscriptionEvent(getActivity()));
            }
        });

        //CLICK ON PERFIL LINEAR FOR REMOVE FOCUS
        linearLayoutProfile = rootView.findViewById(R.id.linearLayoutProfile);
        // Tapping the profile area outside the field commits an edit in progress, which also takes
        // focus off the name field.
        linearLayoutProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvTopName.isEnabled()) {
                    SendEditedName();
                }
            }
        });

        tvTopName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus while still enabled commits through the edit button and hides the
                // soft keyboard; a field that is already disabled is left alone.
                if (!hasFocus) {
                    if (tvTopName.isEnabled()) {
                        btEditName.performClick();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(tvTopName.getWindowToken(), 0);
                    }

                }
            }
        });
        tvTopName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back only clears focus, which fires the focus listener above and commits the
                // name; returning false leaves the key event to the normal back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    tvTopName.clearFocus();
                    return false;
                }
                return false;
            }
        });
        // The edit button toggles between two states: a disabled field enters edit mode, and an
        // enabled field commits through SendEditedName. Guests are sent to registration instead,
        // with the freemium flag in the extras.
        btEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!UserController.getInstance().isLoggedIn()) {
                    Bundle data = new Bundle();
                    data.putBoolean("EXTRA_KEY_IS_FREEMIUM", true);
                    MainBottomSheetDialogFragment.startRegisterActivity(getContext(), data);
                } else {

                    if (tvTopName.isEnabled()) {
                        SendEditedName();
                    } else {
                        // Edit mode: confirm icon, black text on the edit background, and the
                        // field made enabled and focusable; SendEditedName reverses these visual
                        // changes.
                        imageViewEditName.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.account_profile_confirm_icon));
                        tvTopName.setTextColor(Color.BLACK);
                        tvTopName.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.background_edit_name));
                        tvTopName.setEnabled(true);
                        tvTopName.setFocusable(true);
                        tvTopName.setFocusableInTouchMode(true);

                        //if name is default remove it
                        if (tvTopName.getText().toString().equals(getContext().getString(R.string.rbt_default_name_profile))) {
                            // Starting from an empty field means that, if the user confirms
                            // without typing, SendEditedName stores the default name again.
                            tvTopName.setText("");
                        }

                        //EVENT----------------------------------
                        SendEvents.sendProfile(getContext(),
                                new ProfileEvent(true, null, false, false));
                        // Focus is requested before the keyboard is shown, because showSoftInput
                        // targets the focused view.
                        tvTopName.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null)
                            inputMethodManager.showSoftInput(tvTopName, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });

        // Must run after all title bars and the name field are found, since the listeners it
        // attaches use these fields.
        clickTabs();

        // Rebinds the static photo fields to this view hierarchy before SetUserProfileImage is
        // called on them below.
        imageViewPlusIcon = rootView.findViewById(R.id.myAccount_fragment_imageview_plus);
        imageViewTopUser = rootView.findViewById(R.id.myAccount_fragment_imageview_user);
        RelativeLayout relativeLayoutImageUser = rootView.findViewById(R.id.myAccount_fragment_top_image_user);
        relativeLayoutImageUser.setOnClickListener(this);

        // Start in view mode: white text, no background and a disabled field, which is the state
        // SendEditedName also leaves behind.
        tvTopName.setTextColor(Color.WHITE);
        tvTopName.setBackground(null);
        tvTopName.setEnabled(false);
        //Load user profile image if exists
        File imageFile = new File(getContext().getFilesDir() + "/photo", "/user_profile_image.jpeg");
        // Same file that createFileFromBitmap writes and that the TRASH choice deletes; when no
        // file exists, the layout's placeholder and plus icon stay as they are.
        if (imageFile.exists()) {
            SetUserProfileImage(imageFile);
        }

        // The multi-remove bar starts hidden; the adapter's changeToRemoveRingtoneSelected
        // callback shows it once contacts are selected.
        layoutRemoveMultipleContacts = rootView.findViewById(R.id.layoutRemoveMultipleContacts);
        layoutRemoveMultipleContacts.setVisibility(View.GONE);

        relativeLayoutRemoveMultipleContacts = rootView.findViewById(R.id.relativeLayoutRemoveMultipleContacts);

        relativeLayoutRemoveMultipleContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //REMOVE SELECTED
                mAdapter.removeSelectedContacts();
            }
        });

        imageViewSelectAllContacts = rootView.findViewById(R.id.imageViewSelectAllContacts);
        // The icon's own selected state is the toggle: selected means everything is selected, so a
        // tap clears all; otherwise a tap selects all. The adapter can also set this state through
        // changeAllRingtoneSelectedState.
        imageViewSelectAllContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageViewSelectAllContacts.isSelected()) {
                    mAdapter.unselectAll();
                    imageViewSelectAllContacts.setSelected(false);
                } else {
                    mAdapter.setAllSelected();
                    imageViewSelectAllContacts.setSelected(true);
                }
            }
        });


        return rootView;
    }

    /**
     * Leaves edit mode and saves the name: the visual state goes back to view mode, the name is
     * stored under KEY_USER_NAME, and a User holding the msisdn and name is sent to the server.
     * Both callbacks are empty, so the server's reply changes nothing on screen and the local
     * preference is kept either way.
     */
    private void SendEditedName() {
        if (getContext() != null) {
            imageViewEditName.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.account_profile_edit_icon));
        }

        tvTopName.setEnabled(false);
        tvTopName.setBackground(null);
        tvTopName.setTextColor(Color.WHITE);

        // An empty field is replaced by the default profile name, both in the preference and on
        // screen, so the request below sends the default name rather than an empty one.
        if (tvTopName.getText().toString().isEmpty()) {
            RbtPreferences.savePreference("KEY_USER_NAME", getContext().getString(R.string.rbt_default_name_profile));
            tvTopName.setText(getContext().getString(R.string.rbt_default_name_profile));
        } else {
            RbtPreferences.savePreference("KEY_USER_NAME", tvTopName.getText().toString());
        }

        User user = new User();
        user.setMsisdn(UserController.getInstance().getMsisdn());
        user.setName(tvTopName.getText().toString());

        RBTClient.getAPIService(getContext()).userEdit(RBTClient.getHeaders(getContext()), user).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> userCall, Response<User> response) {

            }

            @Override
            public void onFailure(Call<User> userCall, Throwable t) {

            }
        });
    }

    /**
     * Redraws the screen for the current state. It first shows the loading spinner and hides the
     * content and error views, then chooses one of three paths: freemium (shown at once),
     * logged-in non-freemium (filled in when the subscription request returns), or guest (shown at
     * once). At the end it closes any open section.
     */
    private void refresh() {

        cardViewContent.setVisibility(View.GONE);
        progressBarLoadingContent.setVisibility(View.VISIBLE);
        textViewInternetFailureMessage.setVisibility(View.GONE);
        errorStatusView.setVisibility(View.GONE);

        subscriptionTitleBarPremium.setVisibility(View.GONE);
        subscriptionTitleBarGratis.setVisibility(View.GONE);

        if (UserController.getInstance().isLoggedIn()) {

            //set name on text view
            if (RbtPreferences.getPreference("KEY_USER_NAME") == null) {
                // With no stored name yet, whatever text the field holds is saved as the name;
                // after that, the stored value always wins on later refreshes.
                RbtPreferences.savePreference("KEY_USER_NAME", tvTopName.getText().toString());
            } else {
                tvTopName.setText(RbtPreferences.getPreference("KEY_USER_NAME"));
            }


            // Freemium users get the free-plan section and the content right away, with no network
            // call; only the number is filled into the header.
            if (UserController.getInstance().isFreemiumSubscription()) {
                subscriptionTitleBarGratis.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                cardViewContent.setVisibility(View.VISIBLE);
                progressBarLoadingContent.setVisibility(View.GONE);

                tvTopNumber.setText(UserController.getInstance().getMsisdn());
            } else {
                // The callback changes views directly; a reply after the fragment left is
                // dropped (getResources is called inside it).
                UserController.getInstance().getUserSubscriptionInfo(getContext(), new HttpListener<Subscription>() {
                    @Override
                    public boolean onSuccess(HttpResponse response, Subscription subscription) {
                        if (!isAdded()) return true;
                        // Only a 200 response fills in the plan; any other code passed to
                        // onSuccess just swaps the spinner for the internet-failure message, and
                        // the content stays hidden.
                        if (response.getResponseCode() == 200) {

                            // Built as currency symbol + plan price + a space + the tax note
                            // string; for example, a symbol "$" and a price "9.90" give "$9.90 "
                            // followed by that string.
                            String value = ConfigController.getInstance().getCurrencySymbol() + subscription.getPlan().getPrice() + " " + getResources().getString(R.string.register_iva_included);
                            tvPlan.setText(subscription.getPlan().getName());
                            tvValue.setText(value);
                            tvPeriodicity.setText(subscription.getPlan().getPeriodicity());
                            llTopInfoUser.setVisibility(View.VISIBLE);

                            tvTopNumber.setText(UserController.getInstance().getMsisdn());
                            // Only CREATED and BEING_CREATED change the subscription label, each
                            // to its own string; a null or any other status leaves the text as the
                            // layout set it.
                            if (subscription.getStatus() != null) {
                                if (subscription.getStatus().compareTo(UserController.SubscriptionStatus.CREATED.name()) == 0) {
                                    tvSubscription.setText(R.string.rbt_plan_subscription_value);
                                } else if (subscription.getStatus().compareTo(UserController.SubscriptionStatus.BEING_CREATED.name()) == 0) {
                                    tvSubscription.setText(R.string.rbt_plan_subscription_value2);
                                }
                            }
                            subscriptionTitleBarPremium.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            textViewInternetFailureMessage.setVisibility(View.GONE);
                            cardViewContent.setVisibility(View.VISIBLE);
                            progressBarLoadingContent.setVisibility(View.GONE);
                        } else {
                            progressBarLoadingContent.setVisibility(View.GONE);
                            textViewInternetFailureMessage.setVisibility(View.VISIBLE);
                        }

                        return true;
                    }

                    @Override
                    public void onGenericError(HttpResponse response, Subscription subscription) {
                        // The error view gets the HTTP code and the network state from the
                        // response, and the content card stays hidden, so the screen shows only
                        // the error and failure message.
                        progressBar.setVisibility(View.GONE);
                        subscriptionTitleBarPremium.setVisibility(View.GONE);

                        errorStatusView.setData(response.getResponseCode(), -1, response.isConnectToNetwork(), true);
                        errorStatusView.setVisibility(View.VISIBLE);
                        cardViewContent.setVisibility(View.GONE);
                        progressBarLoadingContent.setVisibility(View.GONE);
                        textViewInternetFailureMessage.setVisibility(View.VISIBLE);
                    }
                });
            }


            // For logged-in users, login is swapped for logout and the notifications section is
            // shown; the guest branch below does the reverse.
            loginTitleBar.setVisibility(View.GONE);
            quitTitleBar.setVisibility(View.VISIBLE);
            notificationsTitleBar.setVisibility(View.VISIBLE);

        } else {

            // A guest can still have a known msisdn, so the header number is filled in when one
            // exists.
            if (UserController.getInstance().getMsisdn() != null) {
                tvTopNumber.setText(UserController.getInstance().getMsisdn());
            }

            cardViewContent.setVisibility(View.VISIBLE);
            progressBarLoadingContent.setVisibility(View.GONE);

            subscriptionTitleBarGratis.setVisibility(View.VISIBLE);

            notificationsTitleBar.setVisibility(View.GONE);

            loginTitleBar.setVisibility(View.VISIBLE);
            quitTitleBar.setVisibility(View.GONE);
        }

        // arrowAnimation with false is the same call the title bars make to close an open section,
        // so every refresh ends with all sections collapsed.
        if (expendableLayoutPremium.getVisibility() == View.VISIBLE)
            AnimationUtil.arrowAnimation(250, false, subscriptionTitleBarPremium, expendableLayoutPremium, subscriptionIconPremium);

        if (expendableLayoutGratis.getVisibility() == View.VISIBLE)
            AnimationUtil.arrowAnimation(250, false, subscriptionTitleBarGratis, expendableLayoutGratis, subscriptionIconGratis);

        if (expendableLayoutTones.getVisibility() == View.VISIBLE)
            AnimationUtil.arrowAnimation(250, false, tonesTitleBar, expendableLayoutTones, tonesIcon);

        if (expendableLayoutContact.getVisibility() == View.VISIBLE)
            AnimationUtil.arrowAnimation(250, false, contactTitleBar, expendableLayoutContact, contactIcon);

        if (expendableLayoutNotifications.getVisibility() == View.VISIBLE)
            AnimationUtil.arrowAnimation(250, false, notificationsTitleBar, expendableLayoutNotifications, notificationsIcon);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the support action bar while this screen is resumed; onStop shows it again.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null)
            if (activity.getSupportActionBar() != null)
                activity.getSupportActionBar().hide();

        // Order matters: the pager and the contact list are rebuilt before refresh redraws the
        // state, and the receiver is registered last, so a broadcast cannot arrive before the
        // lists exist.
        setTones();
        setContacts();
        refresh();

        if (finish) {
            finish = false;
            RbtNavigationManager.getInstance().doBack(mActivity.getApplicationContext(),
                    mActivity.getSupportFragmentManager(),
                    mActivity.getFlowId());
        }

        // Paired with the unregister call in onPause.
        registerReceiver();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any tone preview when the screen is paused, so playback does not continue behind
        // another screen.
        RbtMediaPlayer.getInstance(getContext()).stop();
        // Unregisters the instance that the last onResume registered.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the action bar that onResume hid.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null)
            if (activity.getSupportActionBar() != null)
                activity.getSupportActionBar().show();
    }

    /**
     * Attaches the click handlers for every title bar. Most handlers first commit a pending name
     * edit, then either open or close a section, or navigate. An opening event is sent only when a
     * section is opened, never when it is closed.
     */
    private void clickTabs() {

        // The premium bar opens for anyone who sees it; refresh only makes it visible after a
        // successful subscription load.
        subscriptionTitleBarPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvTopName.isEnabled()) {
                    SendEditedName();
                }
                if (expendableLayoutPremium.getVisibility() == View.VISIBLE) {

                    AnimationUtil.arrowAnimation(250, false, subscriptionTitleBarPremium, expendableLayoutPremium, subscriptionIconPremium);
                } else {
                    SendEvents.sendProfile(getContext(),
                            new ProfileEvent(false, "Suscripción".toLowerCase(), false, false));

                    AnimationUtil.arrowAnimation(250, true, subscriptionTitleBarPremium, expendableLayoutPremium, subscriptionIconPremium);
                }
            }
        });

        subscriptionTitleBarGratis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvTopName.isEnabled()) {
                    SendEditedName();
                }

                // Guests who tap the free-plan bar go to registration instead of seeing the
                // section.
                if (UserController.getInstance().isLoggedIn()) {
                    if (expendableLayoutGratis.getVisibility() == View.VISIBLE) {
                        AnimationUtil.arrowAnimation(250, false, subscriptionTitleBarGratis, expendableLayoutGratis, subscriptionIconGratis);
                    } else {
                        //EVENT----------------------------------
                        SendEvents.sendProfile(getContext(),
                                new ProfileEvent(false, "Suscripción".toLowerCase(), false, false));

                        AnimationUtil.arrowAnimation(250, true, subscriptionTitleBarGratis, expendableLayoutGratis, subscriptionIconGratis);
                    }
                } else {
                    Bundle data = new Bundle();
                    data.putBoolean("EXTRA_KEY_IS_FREEMIUM", true);
                    MainBottomSheetDialogFragment.startRegisterActivity(getContext(), data);
                }
            }
        });

        tonesTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvTopName.isEnabled()) {
                    SendEditedName();
                }

                // The tones section is for logged-in users only; guests go to registration.
                if (UserController.getInstance().isLoggedIn()) {

                    if (expendableLayoutTones.getVisibility() == View.VISIBLE) {
                        AnimationUtil.arrowAnimation(250, false, tonesTitleBar, expendableLayoutTones, tonesIcon);
                    } else {
                        AnimationUtil.arrowAnimation(250, true, tonesTitleBar, expendableLayoutTones, tonesIcon);

                        //EVENT----------------------------------
                        SendEvents.sendProfile(getContext(),
                                new ProfileEvent(false, "Mis Tonos".toLowerCase(), false, false));
                    }
                } else {
                    Bundle data = new Bundle();
                    data.putBoolean("EXTRA_KEY_IS_FREEMIUM", true);
                    MainBottomSheetDialogFragment.startRegisterActivity(getContext(), data);
                }
            }
        });

        contactTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvTopName.isEnabled()) {
                    SendEditedName();
                }

                // The contacts section opens for anyone, since setContacts already shows the empty
                // message for guests.
                if (expendableLayoutContact.getVisibility() == View.VISIBLE) {
                    AnimationUtil.arrowAnimation(250, false, contactTitleBar, expendableLayoutContact, contactIcon);
                } else {
                    //EVENT----------------------------------
                    SendEvents.sendProfile(getContext(),
                            new ProfileEvent(false, "Mis Contactos".toLowerCase(), false, false));

                    AnimationUtil.arrowAnimation(250, true, contactTitleBar, expendableLayoutContact, contactIcon);
                }
            }
        });

        notificationsTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler does not commit a pending name edit before opening or closing the
                // section.
                if (expendableLayoutNotifications.getVisibility() == View.VISIBLE) {
                    AnimationUtil.arrowAnimation(250, false, notificationsTitleBar, expendableLayoutNotifications, notificationsIcon);
                } else {
                    //EVENT----------------------------------
                    SendEvents.sendProfile(getContext(),
                            new ProfileEvent(false, "Notificaciones".toLowerCase(), false, false));

                    AnimationUtil.arrowAnimation(250, true, notificationsTitleBar, expendableLayoutNotifications, notificationsIcon);
                }
            }
        });

        helpTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvTopName.isEnabled()) {
                    SendEditedName();
                }

                // Opens the help screen through the host activity, passing 6 as the third
                // argument.
                mActivity.goToFragment(MainFragments.HELP, null, 6);
                //EVENT----------------------------------
                SendEvents.sendProfile(getContext(),
                        new ProfileEvent(false, "Ayuda".toLowerCase(), false, false));
            }
        });

        termsTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvTopName.isEnabled()) {
                    SendEditedName();
                }

                // The terms screen gets its title through EXTRA_TITLE_ID and its content URL
                // through EXTRA_URL_CONTENT.
                Bundle data = new Bundle();
                data.putInt("EXTRA_TITLE_ID", R.string.rbt_about_conditions);

                // Only logged-in freemium users get the freemium terms URL; logged-in paid users
                // and guests get the general one.
                if (UserController.getInstance().isLoggedIn()) {
                    if (UserController.getInstance().isFreemiumSubscription()) {
                        data.putString("EXTRA_URL_CONTENT", Urls.getUrlTermsFreemium(AccountFragment.this.getContext()));
                    } else {
                        data.putString("EXTRA_URL_CONTENT", Urls.getUrlTerms(AccountFragment.this.getContext()));
                    }
                } else {
                    data.putString("EXTRA_URL_CONTENT", Urls.getUrlTerms(AccountFragment.this.getContext()));
                }

                mActivity.goToFragment(MainFragments.TERMS, data, 6);
                //EVENT----------------------------------
                SendEvents.sendProfile(getContext(),
                        new ProfileEvent(false, "Términos y Condiciones".toLowerCase(), false, false));

            }
        });

        loginTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvTopName.isEnabled()) {
                    SendEditedName();
                }
                // Starts the same registration flow, with the freemium flag, that the guest
                // branches of the other handlers use.
                Bundle data = new Bundle();
                data.putBoolean("EXTRA_KEY_IS_FREEMIUM", true);
                MainBottomSheetDialogFragment.startRegisterActivity(getContext(), data);

                //EVENT----------------------------------
                SendEvents.sendProfile(getContext(),
                        new ProfileEvent(false, "Iniciar Sesión".toLowerCase(), false, false));

            }
        });

        quitTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvTopName.isEnabled()) {
                    SendEditedName();
                }
                LogoutDialog dialog = new LogoutDialog();
                // Sets this fragment as target with request code 55, so the dialog can find it;
                // the confirmation comes back through onPositiveButtonClick.
                dialog.setTargetFragment(AccountFragment.this, 55);
                dialog.show(mActivity.getSupportFragmentManager(), "LogoutDialog");
            }
        });
    }

    private void setTones() {

        // When the page changes, the player is stopped and a stop-all broadcast is sent, so a tone
        // previewed on one page does not keep playing on the other.
        viewPagerTonos.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                RbtMediaPlayer.getInstance(getContext()).stop();
                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(new Intent("br.com.imusca.rbt.TONE_BROADCAST_STOP_ALL"));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // With only two pages, a limit of 1 keeps both page fragments alive while the user swipes.
        viewPagerTonos.setOffscreenPageLimit(1);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state, while the other page stays started.
        MyPagerAdapter adapterViewPager = new MyPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPagerTonos.setAdapter(adapterViewPager);
        // Builds the tabs from the adapter's page titles, so getPageTitle must give a string for
        // both pages.
        tabLayoutTonos.setupWithViewPager(viewPagerTonos);

        // The contact list's size changes as contacts are removed, so fixed size is turned off and
        // a vertical LinearLayoutManager is set here, before setContacts gives it an adapter.
        rvContact.setHasFixedSize(false);
        rvContact.setLayoutManager(new LinearLayoutManager(getContext()));
        // Paints the initial state with the left tab selected, which matches page 0 after
        // setAdapter.
        setTabBG(R.drawable.my_account_tab_left_select, R.drawable.my_account_tab_right_unselect);

        // Repaints both tab backgrounds on every selection: position 0 marks the left tab selected
        // and the right unselected, and any other position does the reverse.
        tabLayoutTonos.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabLayoutTonos.getSelectedTabPosition() == 0) {
                    setTabBG(R.drawable.my_account_tab_left_select, R.drawable.my_account_tab_right_unselect);
                } else {
                    setTabBG(R.drawable.my_account_tab_left_unselect, R.drawable.my_account_tab_right_select);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Fills the contact list for logged-in users. It merges the callers from DataProvider with the
     * ringtone callers, without duplicate msisdns, then lets CallerLoader combine them with the
     * device contacts and hand back the final list. Guests only see the empty message.
     */
    private void setContacts() {

        if (UserController.getInstance().isLoggedIn()) {
            ArrayList<Caller> callers = DataProvider.getInstance().getCallers();
            ArrayList<Caller> callersRingtone = DataProvider.getInstance().getCallersRingtone();

            // drop ringtone callers that are already in the callers list
            for (int i = 0; i < callers.size(); i++) {
                for (int j = 0; j < callersRingtone.size(); j++) {
                    if (callers.get(i).getMsisdn().equals(callersRingtone.get(j).getMsisdn())) {
                        callersRingtone.remove(j);
                        // Stepping j back after a removal rechecks the element that moved into
                        // slot j. For example, with callers [A, B] and ringtone callers [B, C, B],
                        // the check for B removes slot 0, rechecks C, then removes the second B,
                        // leaving [C].
                        j--;
                    }
                }
            }

            // The merged list has the callers first, followed by the ringtone callers that are
            // left.
            callers.addAll(callersRingtone);

            // The list is only built inside onFinish, so nothing is shown until the loader reports
            // back; onError shows the empty message.
            CallerLoader.readContactsAndOverWriteWithSelection(getContext(), callers, new CallerLoader.ReadContactsListener() {
                @Override
                public void onFinish(ArrayList<Caller> callers) {

                    // The adapter reports selection and deletion changes through SelectContacts,
                    // and each callback adjusts the list, the remove bar or the select-all icon.
                    mAdapter = new BaseCallerAdapter(callers, mActivity, new BaseCallerAdapter.SelectContacts() {
                        @Override
                        public void onDeleteRingtoneContacts(boolean addContacts) {
                            //RECENT DELETED PRINT ADD MESSAGE
                            if (addContacts) {
                                // addContacts true means the list has just become empty, so the
                                // add-contacts message takes the list's place.
                                rvContact.setVisibility(View.GONE);
                                contactMsg.setVisibility(View.VISIBLE);
                            } else {// RECENT ADDED HIDE MESSAGE
                                rvContact.setVisibility(View.VISIBLE);
                                contactMsg.setVisibility(View.GONE);
                            }
                            //ocultar barra de borrar todos
                            layoutRemoveMultipleContacts.setVisibility(View.GONE);
                            //cambiar a vacio el icono de todos
                            imageViewSelectAllContacts.setSelected(false);
                        }

                        @Override
                        public void changeToRemoveRingtoneSelected(boolean show) {
                            //Show or Hide remove all contacts row
                            if (show) {
                                layoutRemoveMultipleContacts.setVisibility(View.VISIBLE);
                            } else {
                                layoutRemoveMultipleContacts.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void changeAllRingtoneSelectedState(boolean isAllSelected) {
                            //Change select all icon
                            if (isAllSelected) {
                                imageViewSelectAllContacts.setSelected(true);
                            } else {
                                imageViewSelectAllContacts.setSelected(false);
                            }
                        }
                    });

                    // An empty result still creates the adapter but does not attach it; only the
                    // message is shown.
                    if (callers.size() > 0) {
                        contactMsg.setVisibility(View.GONE);
                        rvContact.setVisibility(View.VISIBLE);
                        rvContact.setAdapter(mAdapter);
                    } else {
                        contactMsg.setVisibility(View.VISIBLE);
                        rvContact.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    contactMsg.setVisibility(View.VISIBLE);
                    rvContact.setVisibility(View.GONE);
                }
            });
        } else {
            contactMsg.setVisibility(View.VISIBLE);
            rvContact.setVisibility(View.GONE);
        }
    }

    private void setTabBG(int selectedTab, int unSelectedTab) {
        {
            // Relies on TabLayout's first child being the strip that holds the tab views; child 0
            // is the left tab and child 1 the right one. The names are misleading: selectedTab
            // paints the left tab and unSelectedTab the right one, whatever is selected.
            ViewGroup vg = (ViewGroup) tabLayoutTonos.getChildAt(0);
            View tab = vg.getChildAt(0);
            View tabSelected = vg.getChildAt(1);

            if (tab != null) {
                // Setting a background can replace a view's padding with the drawable's, so each
                // tab's padding is read first and put back after the new background is set.
                int paddingLeft = tab.getPaddingLeft();
                int paddingTop = tab.getPaddingTop();
                int paddingRight = tab.getPaddingRight();
                int paddingBottom = tab.getPaddingBottom();
                ViewCompat.setBackground(tab, AppCompatResources.getDrawable(tab.getContext(), selectedTab));
                ViewCompat.setPaddingRelative(tab, paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            // Null checks cover a strip that holds fewer than two tab views at the time of the
            // call.
            if (tabSelected != null) {
                int paddingLeft = tabSelected.getPaddingLeft();
                int paddingTop = tabSelected.getPaddingTop();
                int paddingRight = tabSelected.getPaddingRight();
                int paddingBottom = tabSelected.getPaddingBottom();
                ViewCompat.setBackground(tabSelected, AppCompatResources.getDrawable(tabSelected.getContext(), unSelectedTab));
                ViewCompat.setPaddingRelative(tabSelected, paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only forwards to the superclass; this fragment handles no request code here, including
        // the camera permission request made in SelectImageFrom.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private static void SetUserProfileImage(File imageFile) {
        // NO_CACHE makes Picasso skip its memory cache for this load, so a photo just rewritten at
        // the same path is not replaced by an older cached bitmap. The plus icon is then hidden,
        // since a photo is now shown.
        Picasso.with(RbtApplication.getContext()).load(imageFile).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageViewTopUser);
        imageViewPlusIcon.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Bitmap bitmap;

        // Results that are not RESULT_OK, such as a cancelled camera or gallery pick, leave the
        // photo unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ConstantsUtil.CAMERA_CODE:
                    // With no output URI in the capture intent, the camera returns a small bitmap
                    // under the "data" extra, and that bitmap is what gets saved.
                    bitmap = (Bitmap) intent.getExtras().get("data");
                    createFileFromBitmap(bitmap);
                    break;
                case ConstantsUtil.GALLERY_CODE:
                    Uri selectedImage = intent.getData();
                    try {
                        // Decodes the picked content URI through the content resolver; any
                        // failure, including a missing or unreadable image, is only logged and the
                        // photo is left as it was.
                        Bitmap bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
                        createFileFromBitmap(bmp);
                    } catch (Exception e) {
                        Log.d(TAG, "onActivityResult: " + e.getMessage());
                    }
                    break;
            }
        }
    }

    /**
     * Writes the bitmap as the profile photo and shows it. The photo directory is created if
     * needed, the same file is overwritten each time, the JPEG is written at quality 100, and the
     * stream is closed before the image is loaded. Any exception is logged and skips both the
     * display and the profile event.
     */
    public static void createFileFromBitmap(Bitmap bitmap) {

        try {
            File dir = new File(RbtApplication.getContext().getFilesDir() + "/photo");
            // The result of mkdirs is not checked; if the directory is still missing, opening the
            // stream throws and the catch handles it.
            dir.mkdirs();
            File file = new File(dir, "user_profile_image.jpeg");
            OutputStream fOut = null;
            fOut = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
            // Runs only after close has flushed the buffered stream, so Picasso reads the complete
            // file.
            SetUserProfileImage(file);

            //EVENT----------------------------------
            SendEvents.sendProfile(RbtApplication.getContext(),
                    new ProfileEvent(false, null, false, true));
        } catch (Exception e) {
            Log.d("AccountFragment", "createFileFromCamera: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // A pending name edit is committed before the photo action runs.
        if (tvTopName.isEnabled()) {
            SendEditedName();
        }

        if (v.getId() == R.id.myAccount_fragment_top_image_user) {

            // Guests go to registration; logged-in users get the camera, gallery or delete dialog,
            // which answers through SelectImageFrom.
            if (!UserController.getInstance().isLoggedIn()) {
                Bundle data = new Bundle();
                data.putBoolean("EXTRA_KEY_IS_FREEMIUM", true);
                MainBottomSheetDialogFragment.startRegisterActivity(getContext(), data);
            } else {
                PickCameraOrGalleryDialog dialog = new PickCameraOrGalleryDialog(getActivity(), this);
                dialog.show();
            }
        }
    }

    @Override
    public void onPositiveButtonClick() {
        // Called through LogoutContract when the logout dialog confirms; it asks the host activity
        // to reload its bottom menu content.
        mActivity.reloadContentMenuBottom();
    }

    @Override
    public void SelectImageFrom(int selected) {
        switch (selected) {
            case PickCameraOrGalleryDialog.CAMERA:
                // The camera is launched only when the permission is already granted; otherwise
                // the check may request it under CAMERA_CODE, and nothing here starts the camera
                // once the result comes back.
                if (CheckRealTimePermission.checkIfGrantedOrRequestIfNot(getActivity(), Manifest.permission.CAMERA, ConstantsUtil.CAMERA_CODE)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, ConstantsUtil.CAMERA_CODE);
                }

                break;
            case PickCameraOrGalleryDialog.GALLERY:
                // ACTION_GET_CONTENT hands back a readable URI: no storage permission is needed.
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(galleryIntent, ConstantsUtil.GALLERY_CODE);
                break;

            case PickCameraOrGalleryDialog.TRASH:
                // The path resolves to the same photo file that createFileFromBitmap writes.
                File imageFile = new File(getContext().getFilesDir() + "/photo", "/user_profile_image.jpeg");
                // If no photo exists, nothing changes; otherwise the file is deleted, the
                // placeholder drawable is restored and the plus icon is shown again.
                if (imageFile.exists()) {
                    imageFile.delete();
                    imageViewTopUser.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.user_profile_white_background));
                    imageViewPlusIcon.setVisibility(View.VISIBLE);
                }
                break;

        }

    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    private void registerReceiver() {
        // UPDATE_CONTACT_LIST rebuilds only the contact list; UPDATE_SCREEN reruns the full
        // refresh. Any other action, or a null action, is ignored.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, @NonNull Intent intent) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("UPDATE_CONTACT_LIST")) {
                        setContacts();
                    } else if (intent.getAction().equals("UPDATE_SCREEN")) {
                        refresh();
                    }
                }
            }
        };

        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("UPDATE_CONTACT_LIST");
        ifilter.addAction("UPDATE_SCREEN");

        // Registered through the application context, while onPause unregisters through the
        // activity. LocalBroadcastManager.getInstance returns its single shared instance for
        // either context, so both calls act on the same manager.
        LocalBroadcastManager.getInstance(RbtApplication.getContext())
                .registerReceiver(broadcastReceiver, ifilter);
    }

}
