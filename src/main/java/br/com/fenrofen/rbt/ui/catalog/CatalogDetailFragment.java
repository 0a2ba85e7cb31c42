/*
 * Shows one catalog category fetched from the network: a banner pager of highlight tones and a
 * non-scrolling list of tones. The catalog and colour index arrive through safeSetArguments.
 * onCreateView hides every content section behind a progress bar and calls getCatalog. The
 * response callback shows sections depending on whether highlights, tones, both or neither came
 * back, and routes every empty or error case to setCategoryEmpty. While resumed, the fragment
 * configures MainActivity's toolbar, and on pause it stops the shared media player.
 */
package br.com.fenrofen.rbt.ui.catalog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.catalog.Catalog;
import br.com.fenrofen.rbt.data.model.catalog.CatalogDetailResponse;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.network.Urls;
import br.com.fenrofen.rbt.data.player.RbtMediaPlayer;
import br.com.fenrofen.rbt.data.tone.EditableToneAdapter;
import com.fenrofen.lib.ui.BaseFragment;
import br.com.fenrofen.rbt.ui.categories.CategoryPagerAdapter;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.utils.ColorUtil;

import com.google.android.material.tabs.TabLayout;
import com.fenrofen.lib.ui.views.CustomViewPager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CatalogDetailFragment extends BaseFragment {

    /**
     * These paging bounds go into the category detail URL. Nothing shown changes them, so every
     * request uses 1 and 50.
     */
    private int startIndex = 1;
    private int nextIndex = 50;

    private Catalog catalogRequested;
    private CatalogDetailResponse catalog;
    private int categoryColor;

    private ProgressBar progressBar;
    private TextView textViewMessage;
    private LinearLayout layoutCategory;
    private ConstraintLayout layoutBannerViewPager;
    private ImageView imageViewBackgroundColor;
    private CustomViewPager customViewPagerBanner;
    private TabLayout tabLayoutDotsBanner;
    private ConstraintLayout layoutTones;
    private RecyclerView recyclerViewCategoryTones;

    /**
     * Set in onAttach. setHighlights skips all work while it is still null.
     */
    private Context context;

    @Override
    protected void safeSetArguments(Bundle args) {
        super.safeSetArguments(args);

        catalogRequested = args.getParcelable("CATEGORY_ID");
        // The colour index is -1 when the caller did not pass one.
        categoryColor = args.getInt("CATEGORY_COLOR", -1);
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalog_detail, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        textViewMessage = (TextView) view.findViewById(R.id.textViewMessage);
        textViewMessage.setVisibility(View.GONE);
        layoutCategory = (LinearLayout) view.findViewById(R.id.layoutCategory);
        layoutCategory.setVisibility(View.GONE);
        layoutBannerViewPager = (ConstraintLayout) view.findViewById(R.id.layoutBannerViewPager);
        layoutBannerViewPager.setVisibility(View.GONE);
        imageViewBackgroundColor = (ImageView) view.findViewById(R.id.imageViewBackgroundColor);
        customViewPagerBanner = (CustomViewPager) view.findViewById(R.id.customViewPagerBanner);
        tabLayoutDotsBanner = (TabLayout) view.findViewById(R.id.tabLayoutDotsBanner);
        layoutTones = (ConstraintLayout) view.findViewById(R.id.layoutTones);
        layoutTones.setVisibility(View.GONE);
        recyclerViewCategoryTones = (RecyclerView) view.findViewById(R.id.recyclerViewCategoryTones);

        // On Lollipop and older, the card's corner-overlap padding is turned off.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
            CardView cardView = (CardView) view.findViewById(R.id.cardViewContent);
            cardView.setPreventCornerOverlap(false);
        }

        // A new request is started each time the view is created.
        getCatalog();
        return view;
    }

    private void getCatalog() {
        // The URL is built from the requested catalog's id and the index range, with the headers
        // from RBTClient.
        RBTClient.getAPIService(getContext())
                .getCatalog(Urls.getUrlCategoryDetail(mActivity, String.valueOf(catalogRequested.getId()), startIndex, nextIndex), RBTClient.getHeaders
                        (getContext()))
                .enqueue(new Callback<CatalogDetailResponse>() {
                    @Override
                    public void onResponse(Call<CatalogDetailResponse> call, Response<CatalogDetailResponse> response) {
                        // Responses that arrive after the fragment is detached are dropped,
                        // because getString and the views are unusable then.
                        if (!isAdded()) return;
                        if (response != null) {
                            if (response.isSuccessful()) {
                                catalog = response.body();
                                if (catalog != null) {
                                    // There are four cases. With both lists, every section is
                                    // shown. With only tones, the banner is hidden. With only
                                    // highlights, the tone list is hidden. With neither, the empty
                                    // message is shown.
                                    if (!catalog.getTones().isEmpty() && !catalog.getHighlights().isEmpty()) {
                                        layoutCategory.setVisibility(View.VISIBLE);
                                        layoutBannerViewPager.setVisibility(View.VISIBLE);
                                        layoutTones.setVisibility(View.VISIBLE);
                                        setHighlights(catalog.getHighlights());
                                        setTones(catalog.getTones());
                                    } else if (catalog.getHighlights().isEmpty() && !catalog.getTones().isEmpty()) {
                                        layoutCategory.setVisibility(View.VISIBLE);
                                        layoutBannerViewPager.setVisibility(View.GONE);
                                        layoutTones.setVisibility(View.VISIBLE);
                                        setTones(catalog.getTones());
                                    } else if (!catalog.getHighlights().isEmpty() && catalog.getTones().isEmpty()) {
                                        layoutCategory.setVisibility(View.VISIBLE);
                                        layoutBannerViewPager.setVisibility(View.VISIBLE);
                                        layoutTones.setVisibility(View.GONE);
                                        setHighlights(catalog.getHighlights());
                                    } else
                                        setCategoryEmpty(getString(R.string.status_list_empty_list_mesg));
                                } else
                                    setCategoryEmpty(getString(R.string.status_list_empty_list_mesg));
                            } else {
                                // An HTTP error shows the empty-list text plus a toast, while a
                                // null response below shows the generic error text.
                                setCategoryEmpty(getString(R.string.status_list_empty_list_mesg));
                                Toast.makeText(getContext(), R.string.toast_generic_error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            setCategoryEmpty(getString(R.string.status_list_generic_error_home));
                            Toast.makeText(getContext(), R.string.toast_generic_error, Toast.LENGTH_LONG).show();
                        }
                        // Every onResponse path that gets past the isAdded check hides the
                        // progress bar here.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<CatalogDetailResponse> call, Throwable t) {
                        // A network failure gets the same message and toast as a null response.
                        if (!isAdded()) return;
                        setCategoryEmpty(getString(R.string.status_list_generic_error_home));
                        Toast.makeText(getContext(), R.string.toast_generic_error, Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fills the banner pager and ties the dot tabs to it, so there is one dot per highlight. The
     * background colour comes from categoryColor, which may be -1.
     */
    private void setHighlights(ArrayList<Tone> highlights) {
        if (context != null) {
            CategoryPagerAdapter adapter = new CategoryPagerAdapter(context, highlights);
            customViewPagerBanner.setAdapter(adapter);
            tabLayoutDotsBanner.setupWithViewPager(customViewPagerBanner);

            imageViewBackgroundColor.setBackground(ColorUtil.getRespectiveColoredBackground(context, categoryColor));
            layoutBannerViewPager.requestFocus();
            layoutBannerViewPager.setFocusable(true);
            layoutBannerViewPager.setFocusableInTouchMode(true);
        }
    }

    /**
     * Both scroll directions are refused, so the RecyclerView itself never scrolls its tone rows.
     */
    private void setTones(ArrayList<Tone> tones) {
        EditableToneAdapter editableToneAdapter = new EditableToneAdapter();
        editableToneAdapter.setTones(tones);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerViewCategoryTones.setLayoutManager(linearLayoutManager);
        recyclerViewCategoryTones.setAdapter(editableToneAdapter);
    }

    /**
     * Hides the whole category layout and shows the message in its place. Callers hide the
     * progress bar themselves.
     */
    private void setCategoryEmpty(String message) {
        layoutCategory.setVisibility(View.GONE);
        textViewMessage.setText(message);
        textViewMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // The toolbar title is the requested catalog's name, which is available before the request
        // finishes.
        super.onResume();
        ((MainActivity) mActivity).enableTitle();
        ((MainActivity) mActivity).hideLogo();
        ((MainActivity) mActivity).setToolbarTitle(catalogRequested.getName());
        ((MainActivity) mActivity).enableBackButton();
        ((MainActivity) mActivity).lockBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the shared player here ends any preview when the user leaves the screen.
        RbtMediaPlayer.getInstance(getContext()).stop();
    }

    @Override
    public void onStop() {
        // This undoes the enableTitle from onResume.
        super.onStop();
        ((MainActivity) mActivity).disableTitle();
    }
}
