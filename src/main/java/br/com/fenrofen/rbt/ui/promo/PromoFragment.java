/*
 * Promo screen that fetches promos with Retrofit, uses only the first catalog, and builds a tabbed
 * banner pager with a tone list and a footer holding a rule link and an end date. setPromoView
 * fills three parallel lists (tones, rule URLs, end dates) with one entry per banner page, so a
 * tab position indexes all of them. Selecting a tab stops playback and, after a short delay, swaps
 * the tone list and footer to that promo. Each callback checks getContext first, so results that
 * arrive after the fragment detaches are dropped.
 */
package br.com.fenrofen.rbt.ui.promo;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.promo.PromoBannerResponse;
import br.com.fenrofen.rbt.data.model.promo.PromoCatalogResponse;
import br.com.fenrofen.rbt.data.model.promo.PromoChildrenResponse;
import br.com.fenrofen.rbt.data.model.promo.PromoEditorialsResponse;
import br.com.fenrofen.rbt.data.model.promo.PromoResponse;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.player.RbtMediaPlayer;
import br.com.fenrofen.rbt.data.tone.EditableToneAdapter;
import br.com.fenrofen.rbt.ui.dialogs.PromoRuleDialog;

import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromoFragment extends Fragment implements TabLayout.OnTabSelectedListener{

    public static PromoFragment newInstance() {
        return new PromoFragment();
    }

    private ProgressBar progressPromo, progressRecyclerView;
    private TextView textViewPromoError;
    private ViewPager viewPagerPromo;
    private TabLayout tabLayoutPromo;
    private RecyclerView recyclerViewPromo;
    private LinearLayout layoutPromoFooter;
    private TextView textViewPromoDate;
    /**
     * One tone list per banner page, in the same order as the pages and tabs.
     */
    private ArrayList<ArrayList<Tone>> tonesArrayList;
    private EditableToneAdapter adapterTones;
    /**
     * Rule content of the selected promo, read by the rule button.
     */
    private String url;
    private ArrayList<String> urls;
    private ArrayList<String> dates;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo, container, false);
        progressPromo = (ProgressBar) view.findViewById(R.id.progressPromo);
        progressRecyclerView = (ProgressBar) view.findViewById(R.id.progressRecyclerViewUpdating);
        textViewPromoError = (TextView) view.findViewById(R.id.textViewPromoError);
        viewPagerPromo = (ViewPager) view.findViewById(R.id.viewPagerPromo);
        tabLayoutPromo = (TabLayout) view.findViewById(R.id.tabLayoutPromo);
        recyclerViewPromo = (RecyclerView) view.findViewById(R.id.recyclerViewPromo);
        layoutPromoFooter = (LinearLayout) view.findViewById(R.id.layoutPromoFooter);
        textViewPromoDate = (TextView) view.findViewById(R.id.textViewPromoDate);

        Button buttonPromo = (Button) view.findViewById(R.id.buttonPromo);

        buttonPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until setUrlAndPromoDate has stored a URL.
                if (v.getContext() != null && url != null) {
                    PromoRuleDialog.getInstance(getContext(), url);
                }
            }
        });

        // The request runs every time the view is created.
        getPromoFromAPI();

        return view;
    }

    /**
     * Recupera dados das promocoes da API
     */
    private void getPromoFromAPI() {
        progressPromo.setVisibility(View.VISIBLE);
        textViewPromoError.setVisibility(View.GONE);

        // Without a context no request is sent and the progress bar stays visible.
        if (getContext() != null) {
            RBTClient.getAPIService(getContext()).getPromos(RBTClient.getHeaders(getContext())).enqueue(new Callback<PromoResponse>() {
                @Override
                public void onResponse(Call<PromoResponse> call, Response<PromoResponse> response) {
                    if (getContext() != null) {
                        if (response.isSuccessful() && response.body() != null) {
                            PromoResponse promoResponse = response.body();
                            // Only the first catalog is used; a null or empty catalog list shows
                            // the generic error.
                            if (promoResponse.getCatalogs() != null && !promoResponse.getCatalogs().isEmpty() && promoResponse.getCatalogs().get(0) != null) {
                                progressPromo.setVisibility(View.GONE);

                                // The lists are recreated before setPromoView so that a new
                                // response never appends to old data.
                                tonesArrayList = new ArrayList<>();
                                urls = new ArrayList<>();
                                dates = new ArrayList<>();

                                setPromoView(promoResponse.getCatalogs().get(0));

                            } else {
                                progressPromo.setVisibility(View.GONE);
                                textViewPromoError.setText(getString(R.string.status_list_generic_error_home));
                                textViewPromoError.setVisibility(View.VISIBLE);
                            }
                        } else {
                            progressPromo.setVisibility(View.GONE);
                            textViewPromoError.setText(getString(R.string.status_list_generic_error_home));
                            textViewPromoError.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<PromoResponse> call, Throwable t) {
                    if (getContext() != null) {
                        progressPromo.setVisibility(View.GONE);
                        textViewPromoError.setText(getString(R.string.rbt_error_report_check_internet));
                        textViewPromoError.setVisibility(View.VISIBLE);
                        // Unlike the error paths in onResponse, a network failure also hides the
                        // list, the footer and the list's progress bar.
                        recyclerViewPromo.setVisibility(View.GONE);
                        layoutPromoFooter.setVisibility(View.GONE);
                        progressRecyclerView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Popula View com resposta da API
     */
    private void setPromoView(PromoCatalogResponse promoCatalogResponse) {
        if (getContext() != null && promoCatalogResponse != null && promoCatalogResponse.getChildren() != null) {
            List<PromoBannerResponse> bannerResponseList = new ArrayList<>();

            for (int i = 0; i < promoCatalogResponse.getChildren().size(); i++) {
                //coloca imagens no viewPager
                PromoChildrenResponse promoChildrenResponse = promoCatalogResponse.getChildren().get(i);

                // Children with no banners, or a null first banner, add nothing.
                if (promoChildrenResponse != null && promoChildrenResponse.getBanners() != null
                        && !promoChildrenResponse.getBanners().isEmpty() && promoChildrenResponse.getBanners().get(0) != null) {

                    boolean mobileBannerFound = false;
                    for (PromoBannerResponse promoBannerResponse : promoChildrenResponse.getBanners()) {
                        // The first banner typed "MOBILE" becomes this child's page image.
                        if (promoBannerResponse.getType().equals("MOBILE")) {
                            bannerResponseList.add(promoBannerResponse);
                            mobileBannerFound = true;
                            break;
                        }
                    }
                    // A child without a MOBILE banner adds no tones, URL or date, which keeps the
                    // lists aligned with the pages. For example, children A (MOBILE), B (none) and
                    // C (MOBILE) give pages 0 and 1, and index 1 holds C's tones.
                    if (!mobileBannerFound) continue;

                    tonesArrayList.add(promoChildrenResponse.getTones());

                    // A missing end date is stored as "" so that later indexes stay aligned.
                    dates.add(promoChildrenResponse.getEnd_date() != null ? promoChildrenResponse.getEnd_date() : "");

                    if (promoChildrenResponse.getEditorials() != null && !promoChildrenResponse.getEditorials().isEmpty()) {
                        // Only the first editorial counts because of the break; a null content, or
                        // no editorials at all, stores "".
                        for (PromoEditorialsResponse promoEditorialsResponse : promoChildrenResponse.getEditorials()) {
                            if (promoEditorialsResponse.getContent() != null) {
                                urls.add(promoEditorialsResponse.getContent());
                            } else urls.add("");
                            break;
                        }
                    } else urls.add("");

                }

            }

            PromoAdapter promoAdapter = new PromoAdapter(bannerResponseList, getContext());

            //adapter dos tons das promos
            adapterTones = new EditableToneAdapter();

            // The first promo is loaded here because the tab listener is added only after the tabs
            // are set up, so the first selection does not reach onTabSelected.
            if (!tonesArrayList.isEmpty()) {
                adapterTones.setTones(tonesArrayList.get(0));
                setUrlAndPromoDate(0);
            }

            recyclerViewPromo.setAdapter(adapterTones);

            viewPagerPromo.setAdapter(promoAdapter);

            // Creates one tab per pager page, so tab positions match the list indexes.
            tabLayoutPromo.setupWithViewPager(viewPagerPromo);

            tabLayoutPromo.addOnTabSelectedListener(this);

        }
    }

    /**
     * Pega url e data da promoção
     */
    private void setUrlAndPromoDate(int position) {
        if (getContext() != null) {
            // With no URLs stored, the footer is hidden.
            if (urls != null && !urls.isEmpty()) {
                try {
                    url = urls.get(position);

                    String date = dates.get(position);
                    // The label string is joined to the formatted date; an empty stored date fails
                    // to parse and comes back as "", leaving only the label.
                    String dateFormatted = getContext().getString(R.string.promo_date) + getDateFormatted(date);

                    textViewPromoDate.setText(dateFormatted);

                    layoutPromoFooter.setVisibility(View.VISIBLE);

                } catch (IndexOutOfBoundsException e) {
                    layoutPromoFooter.setVisibility(View.GONE);
                }
            } else
                layoutPromoFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Seleciona promoção através da Tab
     */
    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        if (getContext() != null) {
            // The list and footer are hidden and a spinner is shown during the delay.
            recyclerViewPromo.setVisibility(View.GONE);
            layoutPromoFooter.setVisibility(View.GONE);
            progressRecyclerView.setVisibility(View.VISIBLE);

            // The 300 ms delay runs on the main thread's Handler, and the context is checked again
            // because the fragment may have detached meanwhile.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() != null) {
                        //stop o tone que estava tocando antes de fazer a troca da promo
                        RbtMediaPlayer.getInstance(getContext()).stop();

                        setUrlAndPromoDate(tab.getPosition());
                        // The tab position is used directly as the index into the per-page tone
                        // lists.
                        adapterTones.setTones(tonesArrayList.get(tab.getPosition()));
                        recyclerViewPromo.setVisibility(View.VISIBLE);
                        progressRecyclerView.setVisibility(View.GONE);
                    }
                }
            }, 300);

        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Altera formato da data de entrada da String de:
     * yyyy-MM-dd HH:mm:ss > dd/MM/yyyy
     */
    private String getDateFormatted(String date) {
        // A null date is returned as null, and text that does not parse is returned unchanged.
        // Both formats use the device's default locale and time zone, so a parsed value keeps its
        // calendar day.
        if (date != null) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date inputDate = null;

            try {
                inputDate = inputFormat.parse(date);
                if (inputDate != null) {
                    return outputFormat.format(inputDate);
                }
            } catch (ParseException e) {
                return date;
            }
        }
        return date;
    }
}
