/*
 * Base for activities whose fragment screens are switched through the RbtNavigationManager
 * singleton, where each navigation call passes the application context, the support fragment
 * manager and this activity's flow id. Subclasses name their main fragment container through
 * getContentId, which the shorter goToFragment overload uses. Back presses first try the manager's
 * back step for the flow and fall back to default handling.
 */
package br.com.fenrofen.rbt.ui.views;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.ui.BaseActivity;

public abstract class BaseNavigationActivity extends BaseActivity {
    public static final String LOCAL_BROADCAST_SHARE_TONE = "br.com.fenrofen.rbt.main.MainActivity.LOCAL_BROADCAST_SHARE_TONE";

    /**
     * Identifies the navigation flow in every manager call; it stays 0 until setFlowId is called.
     */
    private int flowId;

    protected abstract int getContentId();

    public void setFlowId(int flowId) {
        this.flowId = flowId;
    }

    public int getFlowId() {
        return flowId;
    }

    public void doBack() {
        // Same manager call as popBackFragment, but the result telling whether anything was popped
        // is dropped.
        RbtNavigationManager.getInstance().doBack(getApplicationContext(), getSupportFragmentManager(), flowId);
    }


    public void goToFragment(@NonNull Fragment newFragment, @Nullable Bundle args, int idContainer, int transactionType) {
        RbtNavigationManager.getInstance().goToFragment(getApplicationContext(), getSupportFragmentManager(), newFragment, args, idContainer, transactionType, flowId);
    }

    public void goToFragment(@NonNull Fragment newFragment, @Nullable Bundle args, int transactionType) {
        // Targets the container from getContentId, so subclasses must return a valid view id
        // there.
        goToFragment(newFragment, args, this.getContentId(), transactionType);
    }

    @Override
    public void onBackPressed() {
        // Tab-level screens are never put on the fragment back stack: with none there, back leaves
        // the activity. Otherwise, when the navigation manager pops nothing for this flow, default
        // back handling runs, which can finish the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 || !popBackFragment()) {
            super.onBackPressed();
        }
    }

    public boolean popBackFragment() {
        return RbtNavigationManager.getInstance().doBack(getApplicationContext(), getSupportFragmentManager(), flowId);
    }

    protected void shareTone(Context context, final Tone tone) {
        ToneController.shareTone(context, tone);
    }
}
