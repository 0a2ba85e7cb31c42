/*
 * Help screen shown inside the main activity. It displays the installed app version, can link a
 * contact view to a URL, opens the FAQ and sends the back key to the account screen. It also sets
 * up the host's toolbar and writes the bottom_action_perfil id into the static
 * MainActivity.whichFragmentShouldBack, which the FAQ click resets.
 */
package br.com.fenrofen.rbt.ui.help;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.ui.MainFragments;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.ui.main.MainBaseFragment;

import com.fenrofen.lib.navigation.NavigationManager;

public class HelpFragment extends MainBaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rbt_help_fragment, null);

        // The contact view gets a click handler only when this boolean resource is true; otherwise
        // no listener is set here.
        if (getResources().getBoolean(R.bool.show_contact_email_url_on_help)) {
            View llAbout = view.findViewById(R.id.rbt_aboutFragment_tvContactEmail);
            llAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.rbt_about_url)));
                    startActivity(intent);
                }
            });
        }

        TextView tvVersion = (TextView) view.findViewById(R.id.rbt_aboutFragment_tvVersion);
        String verson = getString(R.string.rbt_about_version);
        // Appends a space and the installed versionName to the label. If the package lookup fails,
        // the label is shown alone.
        try {
            verson += " " + mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvVersion.setText(verson);

        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back on key-down goes to the account screen and returns true so the key
                        // is consumed. Other keys and key-up events fall through with false.
                        mActivity.goToFragment(MainFragments.ACCOUNT, NavigationManager.FRAG_TRANS_IS_TOP);
                        return true;
                    }
                }
                return false;
            }
        });

        view.findViewById(R.id.rbt_help_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset to -1 before leaving for the FAQ, replacing the value set at the end of
                // onCreateView.
                MainActivity.whichFragmentShouldBack = -1;
                mActivity.goToFragment(MainFragments.FAQ, null, 6);
            }
        });


        mActivity.hideLogo();
        mActivity.enableTitle();
        mActivity.setToolbarTitle(R.string.rbt_help_fragment_title);
        mActivity.enableBackButton();
        mActivity.lockBar();

        // Static field shared with MainActivity. It is set on every view creation, so it holds
        // this id while this screen is shown unless the FAQ click clears it.
        MainActivity.whichFragmentShouldBack = R.id.bottom_action_perfil;

        return view;
    }
}
