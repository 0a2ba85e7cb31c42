/*
 * ViewPager adapter that builds one banner page per entry of the list it was given, hiding the
 * page's action row and loading the banner URL into its image with Picasso. instantiateItem adds
 * each page to the container and returns the page view itself as the key. isViewFromObject
 * compares against that key, and destroyItem removes it again.
 */
package br.com.fenrofen.rbt.ui.promo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.promo.PromoBannerResponse;

import com.squareup.picasso.Picasso;

import java.util.List;

class PromoAdapter extends PagerAdapter {

    Context context;
    List<PromoBannerResponse> banners;

    public PromoAdapter(List<PromoBannerResponse> banners , Context context){
        this.banners = banners;
        this.context = context;
    }

    @Override
    public Object instantiateItem( ViewGroup container, int position) {
        View layout = LayoutInflater.from(context).inflate(R.layout.rbt_home_banner_tone, container, false);
        RelativeLayout layoutActions = (RelativeLayout) layout.findViewById(R.id.rbt_bannerTone_rlActions);
        layoutActions.setVisibility(View.GONE);
        ImageView ivBanner = (ImageView) layout.findViewById(R.id.rbt_bannerTone_ivBanner);

        // A null entry still gets a page, showing the placeholder drawable instead of a loaded
        // image.
        if (banners.get(position) != null) {
            Picasso.with(context).load(banners.get(position).getUrl()).into(ivBanner);
        }  else {
            ivBanner.setImageDrawable( ContextCompat.getDrawable(context, R.drawable.rbt_rect_place_holder ) );
        }

        container.addView(layout);
        return layout;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return banners != null ? banners.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object ) {
        return view.equals(object);
    }

    @Override
    public void destroyItem( ViewGroup container, int position, Object object ) {
        container.removeView( (View) object );
    }

}
