/*
 * Screen that asks the user to update the app. Its confirm button opens the app's details page in
 * a market app, or falls back to a web store page, and the static starter opens the screen from
 * any activity.
 */
package br.com.fenrofen.rbt.ui.force_update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import br.com.fenrofen.rbt.R;

public class ForceUpdateActivity extends Activity {

    public static void startForceUpdateActivity(Activity activity){
        activity.startActivity(new Intent(activity, ForceUpdateActivity.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is cleared after super has written to it, so nothing the framework saved,
        // such as view state, comes back when the activity is recreated.
        outState.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_activity);
         findViewById(R.id.buttonUpdateConfirm).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 try {
                     // The market URI is built from this package's name. When no installed app
                     // handles it, startActivity throws ActivityNotFoundException and the web page
                     // below is opened instead.
                     startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=" + getPackageName())));
                 }
                 catch (ActivityNotFoundException anfe) {
                     startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://appgallery.huawei.com/#/app/C100983211")));
                 }
             }
         });
    }
}
