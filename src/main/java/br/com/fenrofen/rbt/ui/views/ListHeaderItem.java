/*
 * Banner card for one tone: it inflates the banner tone layout into this ScrollView, fills the
 * parent with the scrollbar hidden, and looks up the banner image, action area, play button,
 * ringtone row, title and subtitle. onBindViewHolder fills title and artist from a Tone and loads
 * its album image with Picasso, showing a placeholder drawable when the URL is null.
 */
package br.com.fenrofen.rbt.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.tone.HeaderListener;
import br.com.fenrofen.rbt.ui.pop_up.GangstaToneActionManager;

import com.squareup.picasso.Picasso;

public class ListHeaderItem extends ScrollView {
    public static final String BROADCAST_ITEM_OPENED = "br.com.fenrofen.rbt.BROADCAST_ITEM_OPENED";
    public static final String BANNER_TONE = "GenericBannerFragment.BANNER_TONE";
    public Tone tone;
    private TextView actionTitle;
    private TextView actionSubtitle;
    private ImageView actionPlay;
    private LinearLayout actionRingtone;
    private ImageView imageBanner;
    private RelativeLayout actions;
    private HeaderListener headerListener;
    private GangstaToneActionManager gangstaToneActionManager;

    public ListHeaderItem(Context context) {
        super(context);
        init(null);
    }

    public ListHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ListHeaderItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void setHeaderListener(HeaderListener headerListener) {
        this.headerListener = headerListener;
    }

    private void init(AttributeSet attrs) {
        // Inflating with this as root makes the layout's root the ScrollView's single child, the
        // one child a ScrollView accepts.
        inflate(getContext(), R.layout.rbt_home_banner_tone, this);
        // LinearLayout parameters are set because HomeTabHeadersView.addHeaderView casts the
        // item's parameters to that type.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setVerticalScrollBarEnabled(false);

        imageBanner = (ImageView) findViewById(R.id.rbt_bannerTone_ivBanner);
        actions = (RelativeLayout) findViewById(R.id.rbt_bannerTone_rlActions);
        actionPlay = (ImageView) findViewById(R.id.rbt_bannerTone_play);
        actionRingtone = (LinearLayout) findViewById(R.id.rbt_bannerTone_llRingtone);
        actionTitle = (TextView) findViewById(R.id.rbt_bannerTone_title);
        actionSubtitle = (TextView) findViewById(R.id.rbt_bannerTone_subtitle);

        imageBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.getVisibility();
            }
        });

        actionPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * tone must not be null; each call overwrites text and image, so the same item can be rebound
     * to another tone.
     */
    public void onBindViewHolder(Tone tone) {
        actionTitle.setText(tone.getName());
        actionSubtitle.setText(tone.getArtistName());

        // A null album URL shows the placeholder; a non-null URL goes straight to Picasso without
        // clearing the previous image first.
        if (tone.getAlbumImageUrl() != null)
            Picasso.with(getContext()).load(tone.getAlbumImageUrl()).into(imageBanner);
        else
            imageBanner.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rbt_rect_place_holder));

        // Clears any click listener left on the actions area.
        actions.setOnClickListener(null);

        actionRingtone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
