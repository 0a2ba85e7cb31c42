/*
 * Shows one tone box as a scrollable card: a banner image whose taps show or hide a title/subtitle
 * block and a list of tone rows. init inflates the layout into this view and caches its child
 * views, so it must run before onBindViewHolder. onBindViewHolder then fills the texts and the
 * banner and appends one inflated row per tone to the inner list. Each row's play icon hands its
 * tone to HelpPlayer, and banner and cover images are loaded with Picasso.
 */
package br.com.fenrofen.rbt.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.data.player.HelpPlayer;
import br.com.fenrofen.rbt.data.tone.HeaderListener;

import com.squareup.picasso.Picasso;

public class ListMusicBoxItem extends ScrollView {

    private ImageView imageBanner;
    private RelativeLayout actions;
    private TextView actionTitle;
    private TextView actionSubtitle;
    private LinearLayout listToneBox;
    private ScrollView scrollListToneBox;

    private HeaderListener headerListener;

    public ToneBox toneBox;

    public static final String BROADCAST_ITEM_OPENED = "br.com.fenrofen.rbt.BROADCAST_ITEM_OPENED";


    public ListMusicBoxItem(Context context) {
        super(context);
        init(null);
    }

    public ListMusicBoxItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ListMusicBoxItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void setHeaderListener(HeaderListener headerListener) {
        this.headerListener = headerListener;
    }

    private void init(AttributeSet attrs) {

        // Inflating with this as the root attaches the layout's views as children of this
        // ScrollView, which is what lets the findViewById calls below find them.
        inflate(getContext(),  R.layout.rbt_home_banner_tonebox,this);

        // Sets LinearLayout params that make the view fill its parent in both directions.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                      LinearLayout.LayoutParams.MATCH_PARENT));

        setVerticalScrollBarEnabled(false);

        this.imageBanner = (ImageView) this.findViewById(R.id.rbt_bannerToneBox_ivBanner);
        this.actions = (RelativeLayout) this.findViewById(R.id.rbt_bannerToneBox_rlActions);
        this.actionTitle = (TextView) this.findViewById(R.id.rbt_bannerToneBox_title);
        this.actionSubtitle = (TextView) this.findViewById(R.id.rbt_bannerToneBox_subtitle);
        this.scrollListToneBox = (ScrollView) this.findViewById(R.id.rbt_bannerToneBox_svTones);
        this.listToneBox = (LinearLayout) this.findViewById(R.id.rbt_bannerToneBox_llTones);


        this.imageBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The actions block and the tone list always change together, keyed on the actions
                // block: if it is GONE both become visible, otherwise (VISIBLE or INVISIBLE) both
                // become GONE.
                if (actions.getVisibility() == View.GONE) {
                    actions.setVisibility(View.VISIBLE);
                    scrollListToneBox.setVisibility(View.VISIBLE);
                } else {
                    actions.setVisibility(View.GONE);
                    scrollListToneBox.setVisibility(View.GONE);
                }
            }
        });

        this.imageBanner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the click listener above still
                // receives the tap.
                return false;
            }
        });

    }

    /**
     * Rows are appended to whatever listToneBox already holds, so each call adds one row per tone
     * after any rows already there.
     */
    public void onBindViewHolder(ToneBox toneBox) {

        this.actionTitle.setText(toneBox.getName());
        this.actionSubtitle.setText(toneBox.getName());

        // With no banner URL the placeholder rectangle is set directly and nothing is loaded.
        if(toneBox.getAlbumImageUrl() != null) {
            Picasso.with(imageBanner.getContext())
                    .load(toneBox.getAlbumImageUrl())
                    .into(imageBanner);
        }else{
            this.imageBanner.setImageDrawable(ContextCompat.getDrawable(imageBanner.getContext(),
                                                                        R.drawable.rbt_rect_place_holder));
        }

        for(Tone tone : toneBox.getTones()){
            addViewListBox(tone);
        }

    }


    private void addViewListBox(final Tone tone){

        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Inflated with no parent, so the row root's layout attributes from the XML are not
        // applied and addView gives it LinearLayout default params.
        View viewListMusicBoxItem = inflater.inflate(R.layout.rbt_tonebox_list_item, null,false);

        TextView title = viewListMusicBoxItem.findViewById(R.id.rbt_toneBoxListItem_title);
        TextView subTitle = viewListMusicBoxItem.findViewById(R.id.rbt_toneBoxListItem_subtitle);
        final ImageView buttonPlay = viewListMusicBoxItem.findViewById(R.id.rbt_toneBoxList_item_albumCover_icon);

        title.setText(tone.getName());
        subTitle.setText(tone.getArtistName());

        // Without an album image the cover view keeps whatever the row layout defines.
        if(tone.getAlbumImage() != null){
            ImageView albumCover = viewListMusicBoxItem.findViewById(R.id.rbt_toneBoxListItem_albumCover);

            Picasso.with(getContext())
                    .load(tone.getAlbumImage())
                    .into(albumCover);
        }

        // Each listener captures its own tone, so each row plays its own tone; the play icon is
        // passed to HelpPlayer along with it.
        buttonPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpPlayer.playCover(buttonPlay,null,null,tone,"ALLOW");
            }
        });

        // Rows stack in the order returned by toneBox.getTones().
        listToneBox.addView(viewListMusicBoxItem);


    }

}
