/*
 * Binds each caller row with a name or phone number, one or two initials and a background colour
 * from a cycling list. Single deletes go through the row's delete button and the holder's
 * OnDeleteCallerFromAdapter; multiple deletes build callersToDelete by long press or by taps while
 * in select mode, then removeContestoneSelectedCallers removes them one request at a time. The
 * selection list and the mode flags are shared by binding, the toggles and the bulk methods, and
 * every change is reported to the host through the selectContestoneContact callbacks. setCallers
 * must run before the first bind, because the constructor leaves the colour list empty and binding
 * reads it by position.
 */
package br.com.fenrofen.rbt.ui.edit_tone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.ui.caller.CallerFragment;
import br.com.fenrofen.rbt.ui.dialogs.LoadingDialog;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.utils.AnimationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a tone's callers and handles deleting one caller directly or several through a selection
 * mode. A click opens the caller's screen only when the adapter was built with MainActivity.
 */
public class EditContestoneCallerAdapter extends RecyclerView.Adapter<EditContestoneCallerAdapter.ContestoneViewHolder> {

    /**
     * The displayed list; removals change it in place, and setCallers replaces it.
     */
    private ArrayList<Caller> contestoneCallers;
    /**
     * Callers chosen for bulk deletion; createListToDelete matches entries by msisdn, while
     * contains, containsAll and remove elsewhere use Caller's equals.
     */
    private ArrayList<Caller> callersToDelete = new ArrayList<>();
    private Context context;
    private Tone tone;
    private LoadingDialog loadingDialog;
    /**
     * When true, rows show the select icon instead of the delete icon.
     */
    private boolean selectMode = false;
    /**
     * selectAllMode and unselectAllMode force every bound row selected or unselected; any single
     * toggle clears both.
     */
    private boolean selectAllMode = false;
    private boolean unselectAllMode = false;
    /**
     * False while a single-row delete request is running; it blocks the delete button and long
     * press until the request ends.
     */
    private boolean canPressToDeleteOneContact = true;
    private selectContestoneContact contract;

    /**
     * Host callbacks for selection state, bulk-delete results and the lock around a single delete.
     */
    public interface selectContestoneContact{
        void changeToRemoveContestoneSelected(boolean selected);
        void changeAllContestoneSelectedState(boolean selected);
        void onDeleteContestoneContacts(boolean thereIsNoMoreContacts);
        void changeStateAfterPressToDeleteOneContact(boolean state);
    }

    /**
     * One colour index per position, holding values 0 to 5; removals do not rebuild it, so it can
     * be longer than the list and only its first entries are read.
     */
    private List<Integer> colorsList;

    public EditContestoneCallerAdapter(ArrayList<Caller> contestoneCallers, Context context, Tone tone, selectContestoneContact contract) {
        this.contract = contract;
        this.contestoneCallers = contestoneCallers;
        this.context = context;
        this.tone = tone;

        colorsList = new ArrayList<>();

        // A single loading dialog shared by the single-delete and bulk-delete paths.
        loadingDialog = new LoadingDialog(context);
    }

    /**
     * Starts one removal request for each caller that DataProvider reports as in the tone, without
     * waiting between them; each success removes its caller from the list and redraws.
     */
    public void removeContestoneCallers(){
        for(Caller caller : contestoneCallers)
            if(DataProvider.getInstance().isCallerInTone(context, tone, caller)) ToneController.removeCaller(context, tone, caller, new ToneController.ContactResponse() {
                @Override
                public void onSuccess() {
                    contestoneCallers.remove(caller);
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                }
            });
    }

    /**
     * Maps 1 to 5 to fixed colours and anything else to yellow; setColorList's sequence
     * 0,1,2,3,4,5 gives yellow, orange, blue, red, green, dark blue.
     */
    private Drawable getColoredBackground(int color){
        Drawable drawable;

        switch(color){
            case 1: drawable = ContextCompat.getDrawable(context, R.drawable.contact_profile_background_orange); break;
            case 2: drawable = ContextCompat.getDrawable(context, R.drawable.contact_profile_background_blue); break;
            case 3: drawable = ContextCompat.getDrawable(context, R.drawable.contact_profile_background_red); break;
            case 4: drawable = ContextCompat.getDrawable(context, R.drawable.contact_profile_background_green); break;
            case 5: drawable = ContextCompat.getDrawable(context, R.drawable.contact_profile_background_blue_dark); break;
            default:drawable = ContextCompat.getDrawable(context, R.drawable.contact_profile_background_yellow); break;
        }

        return drawable;
    }

    @NonNull
    @Override
    public ContestoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rbt_tone_edit_caller_list_item, parent, false);
        return new ContestoneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContestoneViewHolder holder, int position) {

        // With no name the phone number is shown and its first character is used as the initial.
        if(contestoneCallers.get(position).getName() == null) {

            holder.textViewName.setText(contestoneCallers.get(position).getPhoneNumber());
            holder.textViewContactInitial.setText(contestoneCallers.get(position).getPhoneNumber().substring(0,1));

        }else{
            holder.textViewName.setText(contestoneCallers.get(position).getName());
            // Cleared first so that a recycled row does not keep an old initial when the name is
            // empty.
            holder.textViewContactInitial.setText("");

            if(!contestoneCallers.get(position).getName().isEmpty()) {
                // A run of spaces counts as one, so "Ana  Maria" gives "AM".
                String[] names = contestoneCallers.get(position).getName().trim().split("\\s+");

                // With two or more words the initials are the first letters of the first two, so
                // "Ana Maria Silva" gives "AM".
                if(names.length > 1) {

                    String initial1 = "", initial2 = "";

                    try {
                        initial1 = names[0].substring(0,1);
                        initial2 = names[1].substring(0,1);
                    } catch (Exception e) {
                        Log.d("CallerException","onBindViewHolder: Exception : "+e.getMessage());
                    }

                    holder.textViewContactInitial.setText(initial1.concat(initial2));

                }else{
                    // A name of only spaces trims to "" and splits into one empty string, so
                    // substring throws; the exception is logged and the initial stays blank.
                    try {
                        holder.textViewContactInitial.setText(names[0].substring(0,1));
                    } catch (Exception e) {
                        Log.d("CallerException","onBindViewHolder: Exception : "+e.getMessage());
                    }
                }
            }
        }

        // The forced all or none states override a row's selected state only while select mode is
        // on.
        if(selectMode) {
            holder.buttonRightSelect.setVisibility(View.VISIBLE);
            holder.buttonRightDelete.setVisibility(View.GONE);

            if (selectAllMode) holder.buttonRightSelect.setSelected(true);
            if (unselectAllMode) holder.buttonRightSelect.setSelected(false);
        }else{
            holder.buttonRightDelete.setVisibility(View.VISIBLE);
            holder.buttonRightSelect.setVisibility(View.GONE);

        }

        // Rows are recycled, so each bind sets the selected state again from callersToDelete.
        if(selectMode && !selectAllMode){

            if (callersToDelete.contains(contestoneCallers.get(position))) holder.buttonRightSelect.setSelected(true);
            else holder.buttonRightSelect.setSelected(false);
        }

        // Needs setColorList to have produced at least position + 1 entries.
        holder.constraintUserImage.setBackground(getColoredBackground(colorsList.get(position)));

        // The listeners are rebound on every bind and capture this bind's position.
        holder.buttonRightDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canPressToDeleteOneContact) holder.OnDeleteCallerFromAdapter();
            }
        });

        // Returning true consumes the long press, so the click listener does not also fire.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(canPressToDeleteOneContact) createListToDelete(holder, contestoneCallers.get(position));
                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In select mode a tap toggles the row instead of navigating.
                if(selectMode) {
                    createListToDelete(holder, contestoneCallers.get(position));
                    return;
                }

                selectAllMode = false;
                unselectAllMode = false;

                // The caller's screen lives in MainActivity; the editor inside the search screen
                // has no place for it.
                if (!(context instanceof MainActivity)) {
                    return;
                }
                MainActivity activity = (MainActivity) context;

                Bundle args = new Bundle();
                args.putParcelable("EXTRA_CALLER", contestoneCallers.get(position));
                activity.goToFragment(new CallerFragment(), args, 6);
            }
        });


    }


    @Override
    public int getItemCount() { return contestoneCallers.size(); }



    /**
     * Toggles one caller in the selection and returns the adapter to select mode or normal mode to
     * match. The loop finds the caller by msisdn and leaves position at its index: with [A, B, C]
     * and B, index 0 misses and position becomes 0, index 1 matches and position becomes 1.
     */
    private void createListToDelete(ContestoneViewHolder holder, Caller caller) {

        selectAllMode = false;
        unselectAllMode = false;

        int position = -1;
        boolean callerInsideArray = false;

        for (int pos = 0; pos < callersToDelete.size(); pos ++){
            if(callersToDelete.get(pos).getMsisdn().equals(caller.getMsisdn())){
                callerInsideArray = true;
                position++;
                break;
            }else{
                position++;
            }

        }


        if(callerInsideArray){
            //ir√° remover
            callersToDelete.remove(position);
            holder.buttonRightSelect.setSelected(false);
            // Removing any caller means not all are selected any more.
            contract.changeAllContestoneSelectedState(false);
        }else{
            //ira adicionar
            callersToDelete.add(caller);
            holder.buttonRightSelect.setSelected(true);
        }

        if(callersToDelete.isEmpty()){
            contract.changeToRemoveContestoneSelected(false);
        } else {
            contract.changeToRemoveContestoneSelected(true);
            // Reports select-all once every displayed caller is in the selection.
            if(callersToDelete.containsAll(contestoneCallers)) contract.changeAllContestoneSelectedState(true);
        }

        // An empty selection leaves select mode and clears the forced-all state.
        if(callersToDelete.size() > 0){
            selectMode = true;
            holder.buttonRightDelete.setVisibility(View.GONE);
            holder.buttonRightSelect.setVisibility(View.VISIBLE);
        }else{
            selectMode = false;
            selectAllMode = false;
            holder.buttonRightDelete.setVisibility(View.VISIBLE);
            holder.buttonRightSelect.setVisibility(View.GONE);
        }

        // Redraws every row so that all of them switch icons, not only this holder.
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the colour list for the new size before redrawing.
     */
    public void setCallers(ArrayList<Caller> callers){
        contestoneCallers = callers;
        setColorList();
        notifyDataSetChanged();
    }

    /**
     * Clears the selection but keeps selectMode as it was; unselectAllMode forces every row's icon
     * off.
     */
    public void unselectAll(){
        selectAllMode = false;
        unselectAllMode = true;
        callersToDelete.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies every displayed caller into the selection, and selectAllMode forces all rows
     * selected.
     */
    public void setAllSelected(){
        selectAllMode = true;
        unselectAllMode = false;
        callersToDelete.clear();
        callersToDelete.addAll(contestoneCallers);
        notifyDataSetChanged();
    }

    /**
     * Cycles 0 to 5 by position, so six callers get 0 to 5 and a seventh gets 0 again.
     */
    public void setColorList(){
        colorsList.clear();

        int colorCount = 0;

        for (int pos = 0; pos < contestoneCallers.size(); pos++){

            colorsList.add(colorCount);

            colorCount++;

            if (colorCount > 5) colorCount = 0;

        }
    }

    /**
     * Leaves select mode entirely and clears the selection and both forced states.
     */
    public void renewSelectMode(){
        selectMode = false;
        selectAllMode = false;
        unselectAllMode = false;
        callersToDelete.clear();

        notifyDataSetChanged();
    }

    /**
     * Leaves select mode, and with a selection shows the loader and starts the chain at index 0;
     * with none it reports that callers remain and redraws.
     */
    public void removeContestoneSelectedCallers(){

        selectMode = false;
        selectAllMode = true;

        if(callersToDelete.size() > 0) {
            loadingDialog.show();
            removeContactsRecursion(callersToDelete, 0);

        }else{
            contract.onDeleteContestoneContacts(false);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes callers one request at a time: each success starts the next index, and only the last
     * success updates the list. With three callers, counts 0 and 1 chain on, and at count 2, 2 + 1
     * == 3 ends the chain. Callers must be non-empty. A failure dismisses the loader and stops the
     * chain, leaving the list and the selection unchanged.
     */
    public void removeContactsRecursion(List<Caller> callers, int count){

        ToneController.removeCaller(context, tone, callers.get(count), new ToneController.ContactResponse() {
            @Override
            public void onSuccess() {
                if(count + 1 == callers.size()) {

                    // The displayed list is changed only once the whole chain has finished.
                    for (Caller caller : callers)
                        contestoneCallers.remove(caller);

                    callersToDelete.clear();
                    notifyDataSetChanged();

                    // Tells the host whether the list is now empty, so it can react to there being
                    // no callers left.
                    if(contestoneCallers.isEmpty()) contract.onDeleteContestoneContacts(true);
                    else contract.onDeleteContestoneContacts(false);

                    loadingDialog.dismiss();

                }else removeContactsRecursion(callers, count+1);
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }
        });
    }

    public class ContestoneViewHolder extends RecyclerView.ViewHolder {

        private ImageView buttonRightDelete;
        private ImageView buttonRightSelect;
        private ConstraintLayout constraintUserImage;
        private TextView textViewName;
        private TextView textViewContactInitial;

        public ContestoneViewHolder(View itemView) {
            super(itemView);

            buttonRightDelete = itemView.findViewById(R.id.rbt_callerListItem_rightDelete);
            buttonRightSelect = itemView.findViewById(R.id.rbt_callerListItem_rightSelect);
            constraintUserImage = itemView.findViewById(R.id.rbt_callerListItem_image);
            textViewName = itemView.findViewById(R.id.rbt_callerListItem_name);
            textViewContactInitial = itemView.findViewById(R.id.textViewContactInitial);
        }

        /**
         * Locks further single deletes, shows the loader and start animation and tells the host,
         * then sends a request only if DataProvider still reports the caller in the tone. Success
         * and failure both undo the loading state and unlock; success also removes the row and
         * reports when the list becomes empty.
         */
        public void OnDeleteCallerFromAdapter() {
            canPressToDeleteOneContact = false;
            loadingDialog.show();

            AnimationUtil.playLoadStartAnimation(buttonRightDelete, "br.com.fenrofen.rbt.TYPE_SWITCH");
            contract.changeStateAfterPressToDeleteOneContact(false);

            if(DataProvider.getInstance().isCallerInTone(context, tone, contestoneCallers.get(getAdapterPosition()))) ToneController.removeCaller(context, tone, contestoneCallers.get(getAdapterPosition()), new ToneController.ContactResponse() {
                @Override
                public void onSuccess() {
                    AnimationUtil.playLoadStopAnimation(buttonRightDelete);
                    loadingDialog.dismiss();
                    contract.changeStateAfterPressToDeleteOneContact(true);
                    // The position is read again when the request succeeds, after it has finished.
                    contestoneCallers.remove(getAdapterPosition());

                    notifyDataSetChanged();

                    if(contestoneCallers.isEmpty()) contract.onDeleteContestoneContacts(true);

                    canPressToDeleteOneContact = true;
                }

                @Override
                public void onFailure() {
                    AnimationUtil.playLoadStopAnimation(buttonRightDelete);
                    loadingDialog.dismiss();
                    contract.changeStateAfterPressToDeleteOneContact(true);
                    canPressToDeleteOneContact = true;
                }
            });
            else {
                // No request runs, so the loading state set above is undone here.
                AnimationUtil.playLoadStopAnimation(buttonRightDelete);
                loadingDialog.dismiss();
                contract.changeStateAfterPressToDeleteOneContact(true);
                canPressToDeleteOneContact = true;
            }
        }
    }
}
