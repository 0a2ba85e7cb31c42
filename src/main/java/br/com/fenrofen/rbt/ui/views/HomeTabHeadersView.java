/*
 * Holds a pager of tone boxes with tab dots and a tone-box list, inflated from one layout and
 * added as this layout's only child at construction. createViewPager wires a ViewPagerAdapter to
 * those views and hides the list whenever a page is selected. Separately it builds arrays of
 * ListMusicBoxItem and ListHeaderItem views, one per input element, each given the wrapped
 * listener and a sequential view id, and later binds data to them by index. setHeaderListener must
 * run before create and createMusicBox, and create before updateData, because items take the
 * listener when built and updateData indexes into the arrays.
 */
package br.com.fenrofen.rbt.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;
import br.com.fenrofen.rbt.data.tone.HeaderListener;
import br.com.fenrofen.rbt.ui.main.ViewPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.fenrofen.lib.ui.views.CustomViewPager;

import java.util.ArrayList;

public class HomeTabHeadersView extends LinearLayout {
    /**
     * Root of the inflated pager layout, not the pager itself; the pager is held in view.
     */
    View viewPager;

    CustomViewPager view;

    TabLayout tabLayout;

    RecyclerView scrollListToneBox;


    /**
     * Last id handed out by createMusicBox, so create continues numbering after it; -1 when no
     * music boxes were built.
     */
    private int lastBelowId = -1;
    public LinearLayout linearLayout;
    private HeaderListener mHeaderListener;
    /**
     * Sized by create to its input list; updateData binds element i into entry i.
     */
    private ListHeaderItem[] listHeaderItems;

    private ListMusicBoxItem[] listMusicBoxItems;

    private ViewPager viewPagerBackgroundColor;

    public HomeTabHeadersView(Context context) {
        super(context);
        init();
    }

    public HomeTabHeadersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeTabHeadersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void createViewPager(Context context, ArrayList<ToneBox> toneBoxList, ArrayList<Tone> allIdProvider) {

        view.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page change hides the tone-box list; nothing in this class makes it visible
                // again.
                scrollListToneBox.setVisibility(GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        view.setAdapter(new ViewPagerAdapter(context, toneBoxList, allIdProvider, tabLayout, view, scrollListToneBox));
        // Builds the tab dots from the adapter just set on the pager.
        tabLayout.setupWithViewPager(view);

    }

    /**
     * Lay file xml initiator
     */
    private void init() {
        //create view pager instance
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the layout root's own layout attributes, so addView
        // below gives it this LinearLayout's default parameters.
        viewPager = inflater.inflate(R.layout.generic_viewpager, null);
        tabLayout = (TabLayout) viewPager.findViewById(R.id.tabDots_banner);
        view = (CustomViewPager) viewPager.findViewById(R.id.pager_banner);
        scrollListToneBox = (RecyclerView) viewPager.findViewById(R.id.rbt_bannerToneBox_scrolllist);

        addView(viewPager);

    }

    public void setHeaderListener(final HeaderListener headerListener) {
        // Wraps the caller's listener; only the ListHeaderItem play callback adds work, calling
        // stopItemsBut after forwarding. Items built before this call keep the previous, possibly
        // null, listener.
        mHeaderListener = new HeaderListener() {
            @Override
            public void onOpen() {
                headerListener.onOpen();
            }

            @Override
            public void onPlay(ListHeaderItem listHeaderItem) {
                headerListener.onPlay(listHeaderItem);
                stopItemsBut(listHeaderItem);
            }

            @Override
            public void onPlay(ListMusicBoxItem musicBoxItem) {
                headerListener.onPlay(musicBoxItem);
            }

            @Override
            public void onShowAction() {
                headerListener.onShowAction();
            }
        };
    }

    private View addSeparator(Context context, int sizeId) {
        View separator = new View(context);
        int size = (int) getResources().getDimension(sizeId);
        // Height comes from the dimension resource in pixels, truncated to an int by the cast;
        // width fills the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        separator.setLayoutParams(params);
        separator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.rbt_secondary_color));
        return separator;
    }

    public void updateData(@Nullable ArrayList<Tone> list) {
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                // Element i goes to header item i, so the list must not be longer than the one
                // given to create; a null or empty list changes nothing.
                listHeaderItems[i].onBindViewHolder(list.get(i));
            }
        }
    }

    public void updateDataMusicBox(@Nullable ArrayList<ToneBox> toneBoxList) {
        if (toneBoxList != null && toneBoxList.size() != 0) {
            for (int i = 0; i < toneBoxList.size(); i++) {
                // Element i goes to music-box item i, so the list must not be longer than the one
                // given to createMusicBox; a null or empty list changes nothing.
                listMusicBoxItems[i].onBindViewHolder(toneBoxList.get(i));
            }
        }

    }

    private void addHeaderView(View header, int antecessorID) {
        // The cast expects LinearLayout parameters, which ListHeaderItem sets on itself in init.
        LayoutParams params = (LayoutParams) header.getLayoutParams();

        // Only visibility changes here; the view is not added to any parent. With -1 visibility is
        // left as is, which happens for the first music-box item and, when no music boxes were
        // built, for the first header item.
        if (antecessorID != -1) {
            header.setVisibility(VISIBLE);
        }
        header.setLayoutParams(params);
    }

    public void create(Context context, @Nullable ArrayList<Tone> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        listHeaderItems = new ListHeaderItem[list.size()];
        // Continues from lastBelowId: after three music boxes with ids 0 to 2, two header items
        // get ids 3 and 4; without music boxes they get 0 and 1.
        int previous = lastBelowId;
        for (int i = 0; i < list.size(); i++) {
            listHeaderItems[i] = new ListHeaderItem(context);
            listHeaderItems[i].setHeaderListener(mHeaderListener);
            addHeaderView(listHeaderItems[i], previous);

            previous++;
            listHeaderItems[i].setId(previous);
        }

    }

    public void createMusicBox(Context context, @Nullable ArrayList<ToneBox> toneBoxList) {
        if (toneBoxList == null || toneBoxList.size() == 0) {
            return;
        }

        listMusicBoxItems = new ListMusicBoxItem[toneBoxList.size()];
        // Music-box numbering always restarts at -1, so n boxes get ids 0 through n-1 whatever ran
        // before.
        int previous = -1;
        for (int i = 0; i < toneBoxList.size(); i++) {
            listMusicBoxItems[i] = new ListMusicBoxItem(context);
            listMusicBoxItems[i].setHeaderListener(mHeaderListener);
            addHeaderView(listMusicBoxItems[i], previous);

            previous++;
            listMusicBoxItems[i].setId(previous);
        }
        // Records the highest id handed out, for create to continue from.
        lastBelowId = previous;

    }

    public void setForegroundAlpha(float foregroundAlpha) {
    }


    public void stopItems() {
        // Returns at once until create has built header items.
        if (listHeaderItems == null) {
            return;
        }

        for (ListHeaderItem listHeaderItem : listHeaderItems) {
        }
    }

    public void stopItemsBut(ListHeaderItem listHeaderItembut) {
        // Returns at once until create has built header items.
        if (listHeaderItems == null) {
            return;
        }

        for (ListHeaderItem listHeaderItem : listHeaderItems) {
        }
    }
}
