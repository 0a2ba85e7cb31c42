/*
 * Builds one swipeable banner page per highlighted tone for a ViewPager. Each page is inflated in
 * instantiateItem, which loads a background image with Picasso and wires the title, a play button,
 * a ringtone button and a contestone button. Click handlers route by login state, subscription
 * type and whether the tone is freemium: they open the register activity with flags in a Bundle,
 * delegate to GangstaToneActionManager, or send a local broadcast that opens a detail fragment.
 * Handlers read the shared highlights list by position when clicked, not when the page was built.
 */
package br.com.fenrofen.rbt.ui.categories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.RingtoneController;
import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.ViewEvent;
import br.com.fenrofen.rbt.data.analytics.type.FromType;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.permissions.PermissionsManager;
import br.com.fenrofen.rbt.data.player.HelpPlayer;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.main.MainBottomSheetDialogFragment;
import br.com.fenrofen.rbt.ui.pop_up.GangstaToneActionManager;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class CategoryPagerAdapter extends PagerAdapter {

    /**
     * Used for inflation, Picasso, preferences, broadcasts and register activities; the contestone
     * handler casts it to Activity, so it must be one.
     */
    private Context context;
    /**
     * Backs the pages: page N shows highlights.get(N), and getCount returns its size.
     */
    private ArrayList<Tone> highlights;

    /**
     * Keeps the given references; the list itself is not copied here.
     */
    public CategoryPagerAdapter(Context context, ArrayList<Tone> highlights) {
        this.context = context;
        this.highlights = highlights;
    }

    /**
     * Inflates with a null root and adds the view to the container manually at the end. The
     * returned view is the key object that isViewFromObject compares by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View layoutBannerTone = LayoutInflater.from(context).inflate(R.layout.rbt_home_banner_tone,
                null);

        // Tapping the banner's action area goes through GoToEdit, which picks between registration
        // and the detail screen.
        RelativeLayout relativeLayoutBannerTone = (RelativeLayout) layoutBannerTone.findViewById(R.id.rbt_bannerTone_rlActions);
        relativeLayoutBannerTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToEdit(highlights.get(position));
            }
        });

        // Stores the page index on the action area view.
        relativeLayoutBannerTone.setTag(position);

        final ImageView bannerToneImageView = (ImageView) layoutBannerTone.findViewById(R.id.rbt_bannerTone_ivBanner);
        final ImageView imageViewBannerBackground = layoutBannerTone.findViewById(R.id.imageViewBannerBackground);

        // The fade plays on the foreground image while the background loads. On success the
        // animation is cancelled and the image hidden; on error or with no URL it is only
        // cancelled.
        Animation animation = AnimationUtils.loadAnimation(layoutBannerTone.getContext(), R.anim.splash_fade);
        bannerToneImageView.startAnimation(animation);

        if (highlights.get(position).getHighlightUrl() != null) {
            // Shows a placeholder while loading and rounds only the top corners, with radius 10
            // and margin 0.
            Picasso.with(context)
                    .load(highlights.get(position).getHighlightUrl())
                    .placeholder(R.drawable.background_contestone_banner_no_text)
                    .transform(new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.TOP))
                    .into(imageViewBannerBackground,new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {
                            bannerToneImageView.clearAnimation();
                            bannerToneImageView.animate().cancel();
                            bannerToneImageView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            setDefaultBannerPlaceHolder(bannerToneImageView, imageViewBannerBackground);
                        }
                    });
        } else {
            setDefaultBannerPlaceHolder(bannerToneImageView, imageViewBannerBackground);
        }

        // Passes the tapped view, cast to ImageView, together with the tone at this position.
        layoutBannerTone.findViewById(R.id.rbt_bannerTone_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpPlayer.playCover((ImageView) v, null, null, highlights.get(position), "ALLOW");
            }
        });

        ((TextView) layoutBannerTone.findViewById(R.id.rbt_bannerTone_title)).setText(highlights.get(position).getName());
        ((TextView) layoutBannerTone.findViewById(R.id.rbt_bannerTone_subtitle)).setText(highlights.get(position).getArtistName());

        // The "BANNER" tag is set here and again in the click handler before delegating to the
        // action manager.
        final ImageView imageViewRingtone = (ImageView) layoutBannerTone.findViewById(R.id.rbt_bannerTone_llRingtone_button);
        imageViewRingtone.setTag("BANNER");
        final TextView textViewRingtone = (TextView) layoutBannerTone.findViewById(R.id.rbt_bannerTone_llRingtone_text);
        // Decision tree for a logged-in user: freemium plan with a freemium tone shows the
        // "IS_FREE" message; freemium plan with a paid tone opens registration with the
        // freemium-upgrade flag; contestone plan opens registration with the contestone-upgrade
        // flag. Otherwise the ringtone is handled only when system write permission is granted.
        // Logged-out users get the message for freemium tones and registration for the rest.
        imageViewRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renews the manager's shared instance before getInstance is called, so each click
                // works with a new instance.
                GangstaToneActionManager.renewInstance();
                v.setTag("BANNER");
                final Bundle parameters = new Bundle();
                parameters.putBoolean("RINGTONE", true);
                parameters.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", highlights.get(position));

                if (UserController.getInstance().isLoggedIn()) {
                    if (UserController.getInstance().isFreemiumSubscription()) {
                        if (ToneController.isFreemiumTone(highlights.get(position))) {
                            GangstaToneActionManager.getInstance(LayoutInflater.from(context)).showUnavailableRingtoneMessageForUserType((ImageView) v, "IS_FREE");

                        } else {
                            parameters.putBoolean("EXTRA_KEY_UPGRADE_FREEMIUM", true);
                            MainBottomSheetDialogFragment.startRegisterActivity(context, parameters);
                        }
                    } else if (UserController.getInstance().isContestoneSubscription()) {
                        parameters.putBoolean("EXTRA_KEY_UPGRADE_CONTESTONE", true);
                        MainBottomSheetDialogFragment.startRegisterActivity(context, parameters);
                    } else if (RingtoneController.checkSystemWritePermission(context)) {
                        // Records where the action came from before delegating, for later
                        // analytics.
                        RbtPreferences.savePreference("KEY_FROM_TYPE", FromType.MUSICBOX.nameLower());
                        GangstaToneActionManager.getInstance(LayoutInflater.from(context)).dealWithRingtone((ImageView) v, textViewRingtone, (highlights.get(position)));
                    }
                } else {
                    if (ToneController.isFreemiumTone(highlights.get(position))) {
                        GangstaToneActionManager.getInstance(LayoutInflater.from(context)).showUnavailableRingtoneMessageForUserType((ImageView) v, "IS_FREE");

                    } else {
                        MainBottomSheetDialogFragment.startRegisterActivity(context, parameters);
                    }
                }
            }
        });

        // Sets the initial ringtone icon from activation state; the checks further down can
        // replace both the icon and this listener.
        ToneController.setRingtoneIcon(context, imageViewRingtone, textViewRingtone, DataProvider.getInstance().isRingtoneActivated(highlights.get(position)));


        final ImageView imageViewContestone = (ImageView) layoutBannerTone.findViewById(R.id.rbt_bannerTone_llContestone_button);
        imageViewContestone.setTag("BANNER");
        final TextView textViewContestone = (TextView) layoutBannerTone.findViewById(R.id.rbt_bannerTone_llContestone_text);
        // Does nothing unless tryAllPermissions returns true for the Activity.
        imageViewContestone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PermissionsManager.tryAllPermissions((Activity) context, ConstantsUtil.RBT_PERMISSION_RESPONSE)) {
                    GangstaToneActionManager.renewInstance();
                    v.setTag("BANNER");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("CONTESTONE", true);
                    bundle.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", highlights.get(position));

                    if (UserController.getInstance().isLoggedIn()) {
                        // Freemium plan with a freemium tone. With 5 or more tones in
                        // DataProvider, an inactive tone opens registration with the limit-reached
                        // flag, while an already active one goes to dealWithIt tagged ACTIVATE.
                        // For example, with 5 tones, tapping an active one takes the ACTIVATE
                        // path. Fewer than 5 tones goes to dealWithIt tagged MUSICBOX.
                        if (ToneController.isFreemiumTone(highlights.get(position)) && UserController.getInstance().isFreemiumSubscription()) {
                            if (DataProvider.getInstance().getTones().size() >= 5) {
                                if (!DataProvider.getInstance().isActivated(highlights.get(position))) {
                                    bundle.putBoolean("FREMIUM_TONES_LIMIT_REACHED", true);
                                    MainBottomSheetDialogFragment.startRegisterActivity(context, bundle);
                                } else {
                                    RbtPreferences.savePreference("KEY_FROM_TYPE", FromType.ACTIVATE.nameLower());
                                    GangstaToneActionManager.getInstance(LayoutInflater.from(context)).dealWithIt((ImageView) v, textViewContestone, (highlights.get(position)));
                                }
                            } else {
                                RbtPreferences.savePreference("KEY_FROM_TYPE", FromType.MUSICBOX.nameLower());
                                GangstaToneActionManager.getInstance(LayoutInflater.from(context)).dealWithIt((ImageView) v, textViewContestone, (highlights.get(position)));
                            }
                        } else if (!ToneController.isFreemiumTone(highlights.get(position)) && UserController.getInstance().isFreemiumSubscription()) {
                            bundle.putBoolean("EXTRA_KEY_UPGRADE_FREEMIUM", true);
                            MainBottomSheetDialogFragment.startRegisterActivity(context, bundle);
                        } else {
                            RbtPreferences.savePreference("KEY_FROM_TYPE", FromType.MUSICBOX.nameLower());
                            GangstaToneActionManager.getInstance(LayoutInflater.from(context)).dealWithIt((ImageView) v, textViewContestone, (highlights.get(position)));
                        }
                    } else {
                        // Logged out: always opens registration, adding the freemium flag only for
                        // freemium tones.
                        if (ToneController.isFreemiumTone(highlights.get(position))) {
                            bundle.putBoolean("EXTRA_KEY_IS_FREEMIUM", true);
                        }
                        MainBottomSheetDialogFragment.startRegisterActivity(context, bundle);
                    }
                }
            }
        });
        ToneController.setContestoneIcon(context, imageViewContestone, textViewContestone, DataProvider.getInstance().isActivated(highlights.get(position)));

        // The wrapper layouts forward clicks through performClick, so whichever listener the image
        // holds at click time runs, including the replacements set below.
        LinearLayout relativeLayoutRingtone = (LinearLayout) layoutBannerTone.findViewById(R.id.rbt_bannerTone_llRingtone);
        relativeLayoutRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewRingtone.performClick();
            }
        });

        LinearLayout relativeLayoutContestone = (LinearLayout) layoutBannerTone.findViewById(R.id.rbt_bannerTone_llContestone);
        relativeLayoutContestone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewContestone.performClick();
            }
        });

        // A tone without an available ringtone gets a ghosted icon, and its listener is replaced
        // so a tap shows only the unavailable message.
        if (RingtoneController.checkIfRingtoneIsAvailable(highlights.get(position))) {
            ToneController.setRingtoneIcon(context, imageViewRingtone, textViewRingtone, DataProvider.getInstance().isRingtoneActivated(highlights.get(position)));
        } else {
            imageViewRingtone.setImageResource(R.drawable.rbt_icon_ringtone_branco_off_ghosted);
            textViewRingtone.setTextColor(ContextCompat.getColor(context, R.color.ringtone_white_ghosted));
            imageViewRingtone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GangstaToneActionManager.getInstance(LayoutInflater.from(context)).showUnavailableRingtoneMessage(imageViewRingtone);
                }
            });

        }

        // Runs last, so it overrides both earlier ringtone listeners. A freemium tone seen while
        // logged out or on a freemium plan is ghosted with light gray text and only shows the
        // "IS_FREE" message.
        if (ToneController.isFreemiumTone(highlights.get(position))) {
            if (!UserController.getInstance().isLoggedIn() || UserController.getInstance().isFreemiumSubscription()) {
                imageViewRingtone.setImageResource(R.drawable.rbt_icon_ringtone_branco_off_ghosted);
                textViewRingtone.setTextColor(Color.LTGRAY);
                imageViewRingtone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GangstaToneActionManager.getInstance(LayoutInflater.from(context)).showUnavailableRingtoneMessageForUserType(imageViewRingtone, "IS_FREE");
                    }
                });
            }
        }

        container.addView(layoutBannerTone);
        return layoutBannerTone;
    }

    /**
     * Only stops the foreground animation; unlike the success path, the foreground image stays
     * visible.
     */
    private void setDefaultBannerPlaceHolder(ImageView bannerItem, ImageView bannerBackground) {
        bannerItem.clearAnimation();
        bannerItem.animate().cancel();

    }

    /**
     * Logged out: opens registration with the freemium flag for freemium tones, otherwise with the
     * contestone-upgrade flag. Logged in: a freemium plan with a paid tone opens registration with
     * the freemium-upgrade flag; any other case opens the detail fragment.
     */
    private void GoToEdit(Tone tone) {
        if (!UserController.getInstance().isLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", tone);
            if(ToneController.isFreemiumTone(tone)){
                bundle.putBoolean("EXTRA_KEY_IS_FREEMIUM", true);
            }
            else {
                bundle.putBoolean("EXTRA_KEY_UPGRADE_CONTESTONE", true);
            }
            MainBottomSheetDialogFragment.startRegisterActivity(context, bundle);
        } else {
            if (UserController.getInstance().isFreemiumSubscription()) {
                if (ToneController.isFreemiumTone(tone)) {
                    goToEditFragment(tone);
                } else {
                    Bundle parameters = new Bundle();
                    parameters.putBoolean("EXTRA_KEY_UPGRADE_FREEMIUM", true);
                    parameters.putParcelable("br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM", tone);

                    MainBottomSheetDialogFragment.startRegisterActivity(context, parameters);

                }

            } else {
                goToEditFragment(tone);
            }
        }

    }

    /**
     * Sends an in-process broadcast that receivers registered for this action use to open the
     * fragment, passing the tone and a properties value of 0. It then logs a view event with the
     * MUSICBOX origin and the tone name.
     */
    private void goToEditFragment(Tone tone){
        Intent intent = new Intent();
        intent.setAction("br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_GO_TO_SINGER_DETAIL_FRAGMENT");
        intent.putExtra("EXTRA_TONE", tone);
        intent.putExtra("br.com.fenrofen.rbt.tone.ToneBaseListItem.LOCAL_BROADCAST_GO_TO_FRAGMENT_EXTRA_PROPERTIES", 0);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        SendEvents.sendView(context, new ViewEvent(FromType.MUSICBOX.nameLower(), null, tone.getName()));

    }

    /**
     * Counterpart of the addView in instantiateItem; the object is the page view itself.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Per the PagerAdapter contract, a change to the list's size must be followed by
     * notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        return highlights.size();
    }

    /**
     * Identity check works because instantiateItem returns the page view as its key.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }
}
