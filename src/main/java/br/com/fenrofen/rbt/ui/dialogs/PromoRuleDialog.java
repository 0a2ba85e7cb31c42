package br.com.fenrofen.rbt.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import br.com.fenrofen.rbt.R;

/**
 * Shows the rules of a promotion, a page the server names by URL, inside the app.
 */
public class PromoRuleDialog extends Dialog {

    private String url;

    private PromoRuleDialog(@NonNull Context context, String url) {
        super(context);
        this.url = url;
    }

    /**
     * Builds the dialog for the rules page and shows it.
     */
    public static PromoRuleDialog getInstance(Context context, String url) {
        PromoRuleDialog dialog = new PromoRuleDialog(context, url);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        setContentView(R.layout.rbt_dialog_promo_rule);

        WebView webView = findViewById(R.id.rbt_dialogPromoRule_webView);
        // Links of the rules page open inside the dialog.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        findViewById(R.id.rbt_dialogPromoRule_btClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
