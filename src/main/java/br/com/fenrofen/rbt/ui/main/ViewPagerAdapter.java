/*
 * Builds the pages of a home banner carousel from two lists merged by convert() into one MixTones
 * list: tone boxes first, then single tones. Entries with a tone become a single-tone banner with
 * play, edit, ringtone and contestone actions. Other entries become a box banner that fills a
 * RecyclerView shown beside the pager with the box's tones. Click handlers branch on login state,
 * freemium subscription and whether the tone is freemium. They either open the register screen
 * with a Bundle of flags or pass the tone to GangstaToneActionManager. The context, the list
 * RecyclerView, the current box and its list adapter are static, so the latest constructed pager
 * and the latest box page built or tapped decide what refreshMusicBox() shows.
 */
package br.com.fenrofen.rbt.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.RingtoneController;
import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.ViewEvent;
import br.com.fenrofen.rbt.data.analytics.type.FromType;
import br.com.fenrofen.rbt.data.model.tone.MixTones;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.data.permissions.PermissionsManager;
import br.com.fenrofen.rbt.data.player.HelpPlayer;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.pop_up.GangstaToneActionManager;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

import com.google.android.material.tabs.TabLayout;
import com.fenrofen.lib.ui.views.CustomViewPager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    private ArrayList<ToneBox> userTonesBox;
    private ArrayList<Tone> userTones;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private LinearLayout listToneBox;
    /**
     * Static because the static addViewListBox() and refreshMusicBox() must reach it without an
     * instance; each constructor call replaces it for every instance.
     */
    private static RecyclerView scrollListToneBox;

    /**
     * Static and overwritten by each constructor, so every instance and the static list builders
     * use the context of the most recently created pager.
     */
    private static Context mContext;

    private static AnimationDrawable animD;

    /**
     * Caches the views of one box-list row so binding does no lookups.
     */
    private static class ToneMusicBoxListViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subtitle;
        ImageView buttonPlay;
        ImageView buttonCover;
        LinearLayout contestoneActive;
        Drawable defaultCover;

        public ToneMusicBoxListViewHolder(View view) {

            super(view);
            title = (TextView) view.findViewById(R.id.rbt_toneBoxListItem_title);
            subtitle = (TextView) view.findViewById(R.id.rbt_toneBoxListItem_subtitle);
            buttonPlay = (ImageView) view.findViewById(R.id.rbt_toneBoxList_item_albumCover_icon);
            buttonCover = (ImageView) view.findViewById(R.id.rbt_toneBoxListItem_albumCover);
            contestoneActive = (LinearLayout) view.findViewById(R.id.rbt_toneBoxListItem_llContestoneActive);
            // Read from the layout before any image load, so a recycled row whose tone has no
            // image URL can be put back to the layout's own cover.
            defaultCover = buttonCover.getDrawable();
        }
    }

    /**
     * Shows the tones of one box in the shared list. It keeps the list reference it is given, so
     * rows show that list's contents at bind time.
     */
    public static class ToneMusicBoxListAdapter extends RecyclerView.Adapter<ToneMusicBoxListViewHolder> {

        private LayoutInflater mInflater;
        private ArrayList<Tone> mTones;

        public ToneMusicBoxListAdapter(Context context, ArrayList<Tone> mTones) {
            mInflater = LayoutInflater.from(context);
            this.mTones = mTones;
        }

        @Override
        public ToneMusicBoxListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.rbt_tonebox_list_item, parent, false);
            return new ToneMusicBoxListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ToneMusicBoxListViewHolder holder, int position) {

            // Each bind reads the tone's activation state afresh, so rebuilding or rebinding the
            // list is what updates the active markers.
            final Tone tone = mTones.get(position);
            holder.title.setText(tone.getName());
            holder.subtitle.setText(tone.getArtistName());

            // The active marker is shown for an activated tone and hidden otherwise.
            if (DataProvider.getInstance().isActivated(tone))
                holder.contestoneActive.setVisibility(View.VISIBLE);
            else
                holder.contestoneActive.setVisibility(View.GONE);

            // A new listener is set on every bind, so a recycled row plays the tone it currently
            // shows rather than the one it was first created for.
            holder.buttonPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HelpPlayer.playCover(holder.buttonPlay, null, null, tone, "ALLOW");
                }
            });

            // The cover is requested only when a URL exists. Otherwise the layout default is restored.
            if (tone.getAlbumImage() != null)
                Picasso.with(holder.buttonCover.getContext())
                        .load(tone.getAlbumImage())
                        .into(holder.buttonCover);
            else {
                // Cancelling first stops a pending Picasso load started for the tone this recycled
                // row showed before from landing after the default cover is set.
                Picasso.with(holder.buttonCover.getContext()).cancelRequest(holder.buttonCover);
                holder.buttonCover.setImageDrawable(holder.defaultCover);
            }
        }

        @Override
        public int getItemCount() {
            return mTones.size();
        }
    }

    /**
     * Obtained through getInstance with an inflater from the pager's context; all ringtone and
     * contestone actions from every page go through it.
     */
    private GangstaToneActionManager gangstaToneActionManager;
    /**
     * Indexed directly by pager position. Entries are built once, in the constructor, by
     * convert().
     */
    private ArrayList<MixTones> mix;

    /**
     * Assigns the static context and list, replacing them for every instance. Because mix is built
     * here and nowhere else, later changes to userTonesBox or userTones do not change the pages.
     */
    public ViewPagerAdapter(Context context, ArrayList<ToneBox> userTonesBox, ArrayList<Tone> userTones, TabLayout tabLayout, CustomViewPager viewPager, RecyclerView scrollList){

        mContext = context;
        this.userTonesBox = userTonesBox;
        this.userTones = userTones;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.listToneBox = listToneBox;
        this.scrollListToneBox = scrollList;
        gangstaToneActionManager = GangstaToneActionManager.getInstance(LayoutInflater.from(mContext));
        mix = convert();
    }

    /**
     * Picks the page type from the entry. For 2 boxes and 3 tones, positions 0 and 1 hold the
     * boxes and 2 to 4 hold the tones; entries whose getTone() is null become box pages.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ViewGroup layout;

        if (mix.get(position).getTone() != null){

            layout = createUserTone(container, position);

        } else {

            layout = createMusicBox(container, position);
        }

        // The page must be added to the container and returned as its key, because
        // isViewFromObject matches a view to its key by identity.
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mix.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Inflates one single-tone banner and wires its actions. Initial icon states come from
     * DataProvider. The ringtone controls can then be greyed out and given other listeners by the
     * availability and freemium checks near the end.
     */
    private ViewGroup createUserTone(ViewGroup container, final int position){

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.rbt_home_banner_tone, container, false);

        final MixTones mixTone = mix.get(position);
        final Tone tone = mixTone.getTone();
        final ImageView imageBanner  = (ImageView)layout.findViewById(R.id.rbt_bannerTone_ivBanner);
        final ImageView background = (ImageView) layout.findViewById(R.id.imageViewBannerBackground);

        final RelativeLayout actions = (RelativeLayout)layout.findViewById(R.id.rbt_bannerTone_rlActions);
        final ImageView actionPlay = (ImageView)layout.findViewById(R.id.rbt_bannerTone_play);
        final LinearLayout ringtoneLayout = (LinearLayout)layout.findViewById(R.id.rbt_bannerTone_llRingtone);
        final LinearLayout contestoneLayout = (LinearLayout)layout.findViewById(R.id.rbt_bannerTone_llContestone);

        TextView title = (TextView)layout.findViewById(R.id.rbt_bannerTone_title);
        TextView subtitle = (TextView)layout.findViewById(R.id.rbt_bannerTone_subtitle);

        final ImageView ringtoneButton = (ImageView)layout.findViewById(R.id.rbt_bannerTone_llRingtone_button);
        // The tag is set here and again in each click handler before the button is passed to
        // GangstaToneActionManager.
        ringtoneButton.setTag("BANNER");

        final TextView ringtoneText = (TextView)layout.findViewById(R.id.rbt_bannerTone_llRingtone_text);

        // First ringtone icon state. It is set again, or replaced by the ghosted icon, after the
        // listeners are attached.
        ToneController.setRingtoneIcon(mContext, ringtoneButton, ringtoneText, DataProvider.getInstance().isRingtoneActivated(tone));

        final ImageView contestoneButton = (ImageView)layout.findViewById(R.id.rbt_bannerTone_llContestone_button);
        contestoneButton.setTag("BANNER");
        final TextView contestoneText = (TextView)layout.findViewById(R.id.rbt_bannerTone_llContestone_text);
        ToneController.setContestoneIcon(mContext, contestoneButton, contestoneText, DataProvider.getInstance().isActivated(tone));

        title.setText(mixTone.getName());
        subtitle.setText(mixTone.getArtistName());

        // The overlay fades while the cover loads. On success the overlay is hidden. On error only
        // the animation stops, so the overlay stays. Without a URL the overlay shows a placeholder
        // and the animation stops at once.
        imageBanner.startAnimation(AnimationUtils.loadAnimation(layout.getContext(),  R.anim.splash_fade));

        if (mixTone.getAlbumImageUrl() != null) {
            Picasso.with(layout.getContext()).load(mixTone.getAlbumImageUrl()).placeholder(R.drawable.background_contestone_banner_no_text).into(background, new Callback() {
                @Override
                public void onSuccess() {
                    imageBanner.clearAnimation();
                    imageBanner.animate().cancel();
                    imageBanner.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    imageBanner.clearAnimation();
                    imageBanner.animate().cancel();
                }
            });
        } else {
            imageBanner.setImageDrawable(ContextCompat.getDrawable(layout.getContext(), R.drawable.rbt_rect_place_holder));
            imageBanner.clearAnimation();
            imageBanner.animate().cancel();
        }

        // A tap on the action area goes through GoToEdit(), which decides between the register
        // screen and the edit screen.
        actions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GoToEdit(tone);
            }
        });

        actionPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HelpPlayer.playCover(actionPlay, null, null, tone, "ALLOW");
            }
        });

        // Decision for a ringtone tap. Logged out with a freemium tone shows the IS_FREE message;
        // logged out with any other tone opens register. On a freemium subscription, a freemium
        // tone shows the message and other tones open register with the freemium upgrade flag. On
        // a contestone subscription it opens register with the contestone upgrade flag. Otherwise
        // dealWithRingtone runs. This listener may be replaced further down when no ringtone is
        // available.
        ringtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ringtoneButton.setTag("BANNER");
                Bundle bundle = new Bundle();
                bundle.putBoolean("RINGTONE", Boolean.TRUE);
                bundle.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", tone);

                if (!UserController.getInstance().isLoggedIn()){

                    if (ToneController.isFreemiumTone(tone))
                        gangstaToneActionManager.showUnavailableRingtoneMessageForUserType(ringtoneButton, "IS_FREE");
                    else
                        MainBottomSheetDialogFragment.startRegisterActivity(mContext, bundle);

                } else {

                    if (UserController.getInstance().isFreemiumSubscription()) {

                        if (ToneController.isFreemiumTone(tone)) {
                            gangstaToneActionManager.showUnavailableRingtoneMessageForUserType(ringtoneButton, "IS_FREE");
                        } else {

                            bundle.putBoolean("EXTRA_KEY_UPGRADE_FREEMIUM", Boolean.TRUE);
                            MainBottomSheetDialogFragment.startRegisterActivity(mContext, bundle);
                        }
                    } else if (UserController.getInstance().isContestoneSubscription()) {

                        bundle.putBoolean("EXTRA_KEY_UPGRADE_CONTESTONE", Boolean.TRUE);
                        MainBottomSheetDialogFragment.startRegisterActivity(mContext, bundle);
                    } else {
                        // If the system write permission check fails, the tap does nothing further
                        // here.
                        if (RingtoneController.checkSystemWritePermission(mContext)) {
                            RbtPreferences.savePreference("KEY_FROM_TYPE", FromType.MUSICBOX.nameLower());
                            gangstaToneActionManager.dealWithRingtone(ringtoneButton, ringtoneText, tone);
                        }
                    }
                }
            }
        });

        // Runs only when tryAllPermissions returns true. The cast requires the pager to have been
        // built with an Activity context.
        contestoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PermissionsManager.tryAllPermissions((Activity) mContext, ConstantsUtil.RBT_PERMISSION_RESPONSE)) {
                    contestoneButton.setTag("BANNER");
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("CONTESTONE", Boolean.TRUE);
                    bundle.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", tone);

                    // Logged-out users always reach register; a freemium tone adds
                    // EXTRA_KEY_IS_FREEMIUM to the bundle.
                    if (!UserController.getInstance().isLoggedIn()){

                        if (ToneController.isFreemiumTone(tone))
                            bundle.putBoolean("EXTRA_KEY_IS_FREEMIUM", Boolean.TRUE);

                        MainBottomSheetDialogFragment.startRegisterActivity(mContext, bundle);

                    } else {

                        if (ToneController.isFreemiumTone(tone) && UserController.getInstance().isFreemiumSubscription()) {

                            // The freemium cap counts the user's tones in DataProvider. With 5 or
                            // more, a tone that is already active still goes to dealWithIt tagged
                            // ACTIVATE, and an inactive one opens register with the limit flag.
                            // With 4 it goes to dealWithIt tagged MUSICBOX.
                            if (DataProvider.getInstance().getTones().size() >= 5) {
                                if(!DataProvider.getInstance().isActivated(tone)) {
                                    bundle.putBoolean("FREMIUM_TONES_LIMIT_REACHED", Boolean.TRUE);
                                    MainBottomSheetDialogFragment.startRegisterActivity(mContext, bundle);
                                }else {
                                    RbtPreferences.savePreference("KEY_FROM_TYPE", FromType.ACTIVATE.nameLower());
                                    gangstaToneActionManager.dealWithIt(contestoneButton, contestoneText, tone);
                                }
                            } else {
                                RbtPreferences.savePreference("KEY_FROM_TYPE", FromType.MUSICBOX.nameLower());
                                gangstaToneActionManager.dealWithIt(contestoneButton, contestoneText, tone);
                            }
                        } else if (!ToneController.isFreemiumTone(tone) && UserController.getInstance().isFreemiumSubscription()) {

                            // A non-freemium tone on a freemium subscription always needs an
                            // upgrade, so register opens with that flag.
                            bundle.putBoolean("EXTRA_KEY_UPGRADE_FREEMIUM", Boolean.TRUE);
                            MainBottomSheetDialogFragment.startRegisterActivity(mContext, bundle);

                        } else {

                            // Every remaining case, such as a non-freemium subscription, handles
                            // the tone directly.
                            RbtPreferences.savePreference("KEY_FROM_TYPE", FromType.MUSICBOX.nameLower());
                            gangstaToneActionManager.dealWithIt(contestoneButton, contestoneText, tone);
                        }
                    }
                }
            }
        });

        // Building any tone page hides the shared box list. The pager also builds neighbouring
        // pages, so this can run while a box page is on screen.
        scrollListToneBox.setVisibility(View.GONE);

        //Quando não disponibilizar ringtone para uma determinada tone, substituir o onClick do toque por um aviso.
        if (RingtoneController.checkIfRingtoneIsAvailable(tone)) {
            ToneController.setRingtoneIcon(mContext, ringtoneButton, ringtoneText, DataProvider.getInstance().isRingtoneActivated(tone));
        } else{
            // With no ringtone available, the icon is ghosted. Both the button and its layout get
            // listeners that only show the unavailable message, and the layout's listener replaces
            // the one set above.
            ringtoneButton.setImageResource(R.drawable.rbt_icon_ringtone_branco_off_ghosted);
            ringtoneText.setTextColor(ContextCompat.getColor(mContext, R.color.ringtone_white_ghosted));
            ringtoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gangstaToneActionManager.showUnavailableRingtoneMessage(ringtoneButton);
                }
            });
            ringtoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gangstaToneActionManager.showUnavailableRingtoneMessage(ringtoneButton);
                }
            });
        }

        // Runs after the availability check, so its ghosted look wins for a freemium tone when the
        // user is logged out or on a freemium subscription. Only the button's listener changes;
        // the layout keeps whichever listener it had.
        if (( ToneController.isFreemiumTone(tone) ) && ( !UserController.getInstance().isLoggedIn() || UserController.getInstance().isFreemiumSubscription() )){

            ringtoneButton.setImageResource(R.drawable.rbt_icon_ringtone_branco_off_ghosted);
            ringtoneText.setTextColor(ContextCompat.getColor(mContext, R.color.ringtone_white_ghosted));

            ringtoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gangstaToneActionManager.showUnavailableRingtoneMessageForUserType(ringtoneButton, "IS_FREE");
                }
            });
        }

        return layout;
    }

    /**
     * Logged out opens register with the tone and either the freemium or the contestone upgrade
     * flag. On a freemium subscription only freemium tones may be edited, and others open register
     * with the freemium upgrade flag. Every other logged-in user goes straight to the edit screen.
     */
    private void GoToEdit(final Tone tone){

        Bundle bundle;
        if (!UserController.getInstance().isLoggedIn()) {

            bundle = new Bundle();
            bundle.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", tone);
            if (ToneController.isFreemiumTone(tone))
                bundle.putBoolean("EXTRA_KEY_IS_FREEMIUM", Boolean.TRUE);
            else
                bundle.putBoolean("EXTRA_KEY_UPGRADE_CONTESTONE", Boolean.TRUE);
            MainBottomSheetDialogFragment.startRegisterActivity(mContext, bundle);

        } else {

            if (UserController.getInstance().isFreemiumSubscription()) {

                if (ToneController.isFreemiumTone(tone)) {

                    goToEditFragment(tone);

                } else {

                    bundle = new Bundle();
                    bundle.putBoolean("EXTRA_KEY_UPGRADE_FREEMIUM", Boolean.TRUE);
                    bundle.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", tone);
                    MainBottomSheetDialogFragment.startRegisterActivity(mContext, bundle);
                }
            } else {
                goToEditFragment(tone);
            }
        }
    }

    /**
     * Navigation happens through a local broadcast carrying the tone and a properties extra of 0,
     * to be handled by a receiver registered for this action. A view analytics event tagged
     * MUSICBOX is sent after it.
     */
    private void goToEditFragment(Tone tone){
        Intent intent = new Intent();
        intent.setAction("br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_GO_TO_SINGER_DETAIL_FRAGMENT");
        intent.putExtra("EXTRA_TONE", tone);
        intent.putExtra("br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_GO_TO_FRAGMENT_EXTRA_PROPERTIES",
                0);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        SendEvents.sendView(mContext, new ViewEvent(FromType.MUSICBOX.nameLower(),null,tone.getName()));
    }

    /**
     * Set by each createMusicBox call and by a tap on a box page; read by the list builders and
     * refreshMusicBox().
     */
    static MixTones toneBox;
    /**
     * Replaced by every addViewListBox() call. It is passed to dealWithIt so the action manager
     * can work on the list currently shown.
     */
    private static ToneMusicBoxListAdapter adapter;

    /**
     * Builds one box banner. It sets the static toneBox at build time, so after the pager builds
     * neighbouring pages toneBox holds the last box built. Its tap handlers therefore reset
     * toneBox to their own entry before use.
     */
    private ViewGroup createMusicBox(final ViewGroup container, final int position){

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.rbt_home_banner_tonebox, container, false);

        final int index = position;
        // index is a final copy of position so the click handlers can select this page's entry
        // later.
        toneBox = mix.get(index);
        final ImageView imageBanner  = (ImageView)layout.findViewById(R.id.rbt_bannerToneBox_ivBanner);
        final ImageView background = (ImageView) layout.findViewById(R.id.imageViewBannerBackground);

        final RelativeLayout actions = (RelativeLayout)layout.findViewById(R.id.rbt_bannerToneBox_rlActions);
        TextView title = (TextView)layout.findViewById(R.id.rbt_bannerToneBox_title);
        TextView subtitle = (TextView)layout.findViewById(R.id.rbt_bannerToneBox_subtitle);

        final LinearLayout contestoneLayout = (LinearLayout)layout.findViewById(R.id.rbt_bannerToneBox_llContestone);

        final ImageView contestoneButton = (ImageView)layout.findViewById(R.id.rbt_bannerToneBox_llContestone_button);
        contestoneButton.setTag("BANNER");

        final TextView contestoneText = (TextView)layout.findViewById(R.id.rbt_bannerToneBox_llContestone_text);

        //Exibir play & pause na capa da MusicBox de acordo com o status de ativo, activated.
        for (Tone tone : toneBox.getToneBox().getTones()) {

            // The icon is set only for the first active tone found; if none is active, the
            // layout's default icon stays.
            boolean activated = DataProvider.getInstance().isActivated(tone);

            if (activated) {
                ToneController.setContestoneIcon(mContext, contestoneButton, contestoneText, activated);
                break;
            }
        }

        imageBanner.startAnimation(AnimationUtils.loadAnimation(layout.getContext(),  R.anim.splash_fade));
        title.setText(toneBox.getName());
        // The subtitle also shows the box name.
        subtitle.setText(toneBox.getName());

        if (toneBox.getAlbumImageUrl() != null) {
            Picasso.with(imageBanner.getContext()).load(toneBox.getAlbumImageUrl()).placeholder(R.drawable.background_contestone_banner_no_text).into(background, new Callback() {
                @Override
                public void onSuccess() {
                    imageBanner.clearAnimation();
                    imageBanner.animate().cancel();
                    imageBanner.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    imageBanner.clearAnimation();
                    imageBanner.animate().cancel();
                }
            });
        } else {
            imageBanner.setImageDrawable(ContextCompat.getDrawable(imageBanner.getContext(), R.drawable.rbt_rect_place_holder));
            imageBanner.clearAnimation();
            imageBanner.animate().cancel();
        }

        // The action area gets no tap handler; its visibility serves as the open or closed state
        // for the banner tap below.
        actions.setOnClickListener(null);

        contestoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pager builds neighbouring pages too, so the tapped page's box is made current.
                toneBox = mix.get(index);
                if (PermissionsManager.tryAllPermissions((Activity) mContext, ConstantsUtil.RBT_PERMISSION_RESPONSE)) {
                    contestoneButton.setTag("BANNER");
                    Bundle bundle;
                    // A logged-out user opens register with no bundle, and no tone is processed.
                    if (!UserController.getInstance().isLoggedIn()) {
                        MainBottomSheetDialogFragment.startRegisterActivity(mContext, null);
                    } else {
                        // isLastTone becomes true when the loop reaches the list's last element by
                        // reference and is never reset. If that same Tone object also appeared
                        // earlier in the list, it would turn true from that earlier position.
                        boolean isLastTone = false;
                        boolean upgradeRequested = false;
                        for (Tone tone : toneBox.getToneBox().getTones()) {
                            if (toneBox.getToneBox().getTones().get(toneBox.getToneBox().getTones().size() - 1) == tone)
                                isLastTone = Boolean.TRUE;

                            bundle = new Bundle();

                            if (!UserController.getInstance().isLoggedIn()) {

                                MainBottomSheetDialogFragment.startRegisterActivity(mContext, null);

                            } else {

                                if (ToneController.isFreemiumTone(tone) && UserController.getInstance().isFreemiumSubscription()) {

                                    // Checked for each freemium tone in the box: at 5 or more user
                                    // tones that tone opens register with the limit flag, and
                                    // below 5 it is activated.
                                    if (DataProvider.getInstance().getTones().size() >= 5) {

                                        bundle.putBoolean("FREMIUM_TONES_LIMIT_REACHED", Boolean.TRUE);
                                        MainBottomSheetDialogFragment.startRegisterActivity(mContext, bundle);

                                    } else {
                                        RbtPreferences.savePreference("KEY_FROM_TYPE", FromType.MUSICBOX.nameLower());
                                        gangstaToneActionManager.dealWithIt(contestoneButton, contestoneText, tone, Boolean.TRUE, isLastTone, adapter);
                                    }
                                } else if (!ToneController.isFreemiumTone(tone) && UserController.getInstance().isFreemiumSubscription()) {

                                    // Non-freemium tones share one upgrade prompt per tap. In a
                                    // box with three such tones, register opens for the first
                                    // only.
                                    if (!upgradeRequested) {
                                        bundle.putBoolean("EXTRA_KEY_UPGRADE_FREEMIUM", Boolean.TRUE);
                                        MainBottomSheetDialogFragment.startRegisterActivity(mContext, bundle);
                                        upgradeRequested = true;
                                    }

                                } else {

                                    RbtPreferences.savePreference("KEY_FROM_TYPE", FromType.MUSICBOX.nameLower());
                                    gangstaToneActionManager.dealWithIt(contestoneButton, contestoneText, tone, Boolean.TRUE, isLastTone, adapter);
                                }
                            }
                        }
                    }

                    // Runs after every tone is handled, so the rebuilt list binds each row with
                    // the activation state current at that point.
                    addViewListBox(toneBox.getToneBox().getTones());
                }
            }
        });

        // Replaced by each box page built. Returning true marks every touch handled, so the
        // RecyclerView's own touch handling never runs.
        scrollListToneBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Selects this page's box, then toggles. If the action area is GONE, it and the list are
        // shown and the list is filled. Otherwise only the list is hidden.
        imageBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toneBox = mix.get(index);
                if (actions.getVisibility() == View.GONE) {
                    actions.setVisibility(View.VISIBLE);
                    scrollListToneBox.setVisibility(View.VISIBLE);
                    addViewListBox(toneBox.getToneBox().getTones());
                } else {
                    scrollListToneBox.setVisibility(View.GONE);
                }
            }
        });

        return layout;
    }

    /**
     * Requires that a box page has been built or tapped, because toneBox must be set before its
     * tones can be read.
     */
    public static void refreshMusicBox(){
        addViewListBox(toneBox.getToneBox().getTones());
    }

    /**
     * Each call installs a new layout manager and adapter, so nothing from the previous box's list
     * is reused.
     */
    private static void addViewListBox(ArrayList<Tone> list){

        scrollListToneBox.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new ToneMusicBoxListAdapter(mContext, list);
        scrollListToneBox.setAdapter(adapter);
    }

    /**
     * Order sets page positions: boxes [A, B] and tones [x] give [A, B, x], so getCount() returns
     * 3 and x is page 2.
     */
    public ArrayList<MixTones> convert(){

        ArrayList<MixTones> arrayToneBox = new ArrayList<>();

        for (ToneBox toneBox: userTonesBox){

            MixTones mt = new MixTones(toneBox);
            arrayToneBox.add(mt);
        }

        for (Tone tone: userTones){

            MixTones mt = new MixTones(tone);
            arrayToneBox.add(mt);
        }

        return arrayToneBox;
    }
}
