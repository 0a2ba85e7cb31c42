/*
 * Lists callers in a RecyclerView. Each row has a colored badge with initials and either a delete
 * button or a selection toggle. A tap opens CallerFragment for that caller. A long press toggles
 * the caller into callersToDelete and switches every row to selection mode. Deleting a caller, one
 * row at a time or all selected at once, first detaches every ringtone through DataProvider and
 * every tone through ToneController, then drops the caller from the list. The selectMode,
 * selectAllMode and unselectAllMode flags are shared between the selection methods and
 * onBindViewHolder. Each change is followed by notifyDataSetChanged so every row rebinds.
 */
package br.com.fenrofen.rbt.ui.caller;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.RbtApplication;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.ToneController;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.ui.main.MainActivity;
import br.com.fenrofen.rbt.utils.ColorUtil;

import java.util.ArrayList;

public class BaseCallerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the very list object passed in, so removals here also change the list the host passed.
     */
    protected ArrayList<Caller> callers;
    /**
     * Filled by setCallers with one CALLER_STATE_ADDED entry per caller.
     */
    protected ArrayList<Integer> states;
    protected MainActivity mActivity;
    private SelectContacts contract;
    /**
     * Selected callers. unselectAll and removeSelectedContacts empty it, and setAllSelected fills
     * it with every caller.
     */
    private ArrayList<Caller> callersToDelete = new ArrayList<>();
    /**
     * True while at least one caller is selected. Rows then show the select toggle instead of the
     * delete button.
     */
    private boolean selectMode = false;
    /**
     * When set, every bound row's toggle is forced on. Any single-row toggle clears it.
     */
    private boolean selectAllMode = false;
    /**
     * When set, every bound row's toggle is forced off. Set by unselectAll.
     */
    private boolean unselectAllMode = false;
    /**
     * Color index per position, computed once in the constructor from the initial list size.
     */
    private ArrayList<Integer> coloredList;


    public interface SelectContacts{
        void onDeleteRingtoneContacts(boolean delete);
        void changeToRemoveRingtoneSelected(boolean show);
        void changeAllRingtoneSelectedState(boolean allSelected);
    }

    public BaseCallerAdapter(ArrayList<Caller> callers, MainActivity activity, SelectContacts contract) {
        setCallers(callers);
        mActivity = activity;

        // Assigns indexes 0,1,2,3,4,5,0,… For 8 callers the list is [0,1,2,3,4,5,0,1]. The reset
        // after 5 (x + 1 > 5) makes the cycle six values long.
        int x = 0;
        this.coloredList = new ArrayList<>();
        for (int y = 0; y < callers.size(); y++){
            coloredList.add(x);
            if (x + 1 > 5){
                x = 0;
            }else {
                x++;
            }
        }

        this.contract = contract;
    }

    /**
     * Replaces the reference without copying and rebuilds states. coloredList keeps its old
     * contents.
     */
    public void setCallers(ArrayList<Caller> callers) {
        this.callers = callers;
        states = new ArrayList<>();
        for (int i = 0; i < callers.size(); i++) {
            states.add(ToneController.CALLER_STATE_ADDED);
        }
    }

    public ArrayList<Caller> getCallers() {
        return callers;
    }

    /**
     * For each selected caller, detaches every ringtone and every tone using the application
     * context and logs their names. The processed callers are then dropped from both lists.
     */
    public void removeSelectedContacts(){
        ArrayList<Caller> tempList = new ArrayList<>();
        for(Caller caller : callersToDelete){


            ArrayList<Tone> ringtones = DataProvider.getInstance().getRingtonesFromCaller(caller);
            if (ringtones.size() > 0){
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Ringtones deletados: ");
                for (Tone ringtone : ringtones){
                    stringBuilder.append(" ");
                    stringBuilder.append(ringtone.getName());
                    stringBuilder.append(" ");

                    DataProvider.getInstance().removeRingtoneFromCaller(RbtApplication.getContext(), ringtone, caller);
                }
                Log.d(getClass().getSimpleName(), "onDeleteContactClick: " + stringBuilder);
            }


            ArrayList<Tone> tones = DataProvider.getInstance().getTonesFromCaller(caller);
            if (tones.size() > 0){
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Contestones deletados: ");
                for (Tone tone : tones){
                    stringBuilder.append(" ");
                    stringBuilder.append(tone.getName());
                    stringBuilder.append(" ");

                    ToneController.removeCaller(RbtApplication.getContext(), tone, caller, null);
                }
                Log.d(getClass().getSimpleName(), "onDeleteContactClick: " + stringBuilder);
            }
            tempList.add(caller);
        }

        // Removal waits until after the loop, because removing from callersToDelete while
        // iterating it would throw ConcurrentModificationException.
        callersToDelete.removeAll(tempList);
        callers.removeAll(tempList);

        notifyDataSetChanged();
        // Reports both outcomes, true when the list is now empty and false otherwise.
        if (callers.isEmpty()){
            contract.onDeleteRingtoneContacts(true);
        }else {
            contract.onDeleteRingtoneContacts(false);
        }
        // selectAllMode is left true, but createListToDelete clears it before selectMode can turn
        // on again.
        selectMode = false;
        selectAllMode = true;
    }

    /**
     * Clears the selection and forces every toggle off at the next bind. selectMode is left
     * unchanged.
     */
    public void unselectAll(){
        selectAllMode = false;
        unselectAllMode = true;
        callersToDelete.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies every caller into the selection, and the next bind shows all toggles on.
     */
    public void setAllSelected(){
        selectAllMode = true;
        unselectAllMode = false;
        callersToDelete.clear();
        callersToDelete.addAll(callers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is one view type, so every row uses the same layout and holder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rbt_tone_edit_caller_list_item, parent, false);
        return new ViewHolderContact(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Shows the name, or the phone number when the name is null. The local named number holds
        // whichever one is displayed.
        final String name = callers.get(position).getName();
        final String number = (name == null) ? callers.get(position).getPhoneNumber() : name;

        final ViewHolderContact viewHolderContact = (ViewHolderContact) holder;
        viewHolderContact.name.setText(number);

        viewHolderContact.imageContact.setBackground(ColorUtil.getColoredContactBackground(holder.itemView.getContext(), coloredList.get(position)));


        // With no name, the badge ends up as the first character of the phone number. The first
        // setText is overwritten by the second.
        if(callers.get(position).getName() == null){
            viewHolderContact.textViewContactInitial.setText(callers.get(position).getPhoneNumber());
            viewHolderContact.textViewContactInitial.setText(callers.get(position).getPhoneNumber().substring(0, 1));
        } else {
            // The full name is set first. An empty name keeps this empty text, and a non-empty one
            // is replaced by its initials below.
            viewHolderContact.textViewContactInitial.setText(callers.get(position).getName());

            if(!callers.get(position).getName().isEmpty()){
                // With two or more words the initials are the first letters of the first two
                // words. A run of spaces counts as one, so "Ana  Lima" gives "AL".
                String splittedNameSurname[] =  callers.get(position).getName().split("\\s+");
                if(splittedNameSurname.length > 1){
                    String letterName = "";
                    String letterSurname = "";
                    // A name with a leading space splits to ["", "Ana"], so the first substring
                    // throws. Both letters then stay empty and the badge is blank.
                    try{
                        letterName = splittedNameSurname[0].substring(0,1);
                        letterSurname = splittedNameSurname[1].substring(0,1);
                    }catch (Exception e){
                        Log.d("CallerException", "onBindViewHolder: Exception : "+e.getMessage());
                    }

                    String nameSurnameInitials = letterName.concat(letterSurname);
                    viewHolderContact.textViewContactInitial.setText(nameSurnameInitials);
                }else{
                    // A single word gives its first letter, e.g. "Madonna" gives "M".
                    viewHolderContact.textViewContactInitial.setText(splittedNameSurname[0].substring(0,1));
                }
            }
        }

        if (selectMode){
            viewHolderContact.buttonRightSelect.setVisibility(View.VISIBLE);
            viewHolderContact.btRightDelete.setVisibility(View.GONE);

            // The forced select-all and unselect-all states override the per-row state. The next
            // block only runs when selectAllMode is false.
            if (selectAllMode){
                viewHolderContact.buttonRightSelect.setSelected(true);
            }
            if (unselectAllMode){
                viewHolderContact.buttonRightSelect.setSelected(false);
            }
        }else {
            viewHolderContact.btRightDelete.setVisibility(View.VISIBLE);
            viewHolderContact.buttonRightSelect.setVisibility(View.GONE);
        }

        // In ordinary select mode each toggle shows whether callersToDelete contains this caller,
        // compared with Caller.equals.
        if (selectMode && !selectAllMode){
            if (callersToDelete.contains(callers.get(position))){
                viewHolderContact.buttonRightSelect.setSelected(true);
            }else {
                viewHolderContact.buttonRightSelect.setSelected(false);
            }
        }

        // Both listeners capture the position from bind time. notifyDataSetChanged after each
        // change rebinds the rows so the captured positions are refreshed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                createListToDelete(holder, callers.get(position));

                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode){
                    createListToDelete(holder, callers.get(position));
                }else {
                    // The select-all flags are cleared before navigating. The caller is passed to
                    // CallerFragment as a parcelable under EXTRA_CALLER.
                    selectAllMode = false;
                    unselectAllMode = false;
                    MainActivity activity = (MainActivity) holder.itemView.getContext();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("EXTRA_CALLER", callers.get(position));
                    activity.goToFragment(new CallerFragment(), bundle, 6);
                }

            }
        });


        viewHolderContact.btRightDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same detach steps as removeSelectedContacts, but with this row's view context.
                ArrayList<Tone> ringtones = DataProvider.getInstance().getRingtonesFromCaller(callers.get(position));
                if (ringtones.size() > 0){
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Removed Ringtones: ");
                    for (Tone ringtone : ringtones){
                        stringBuilder.append(" ");
                        stringBuilder.append(ringtone.getName());
                        stringBuilder.append(" ");

                        DataProvider.getInstance().removeRingtoneFromCaller(holder.itemView.getContext(), ringtone, callers.get(position));
                    }
                    Log.d(getClass().getSimpleName(), "onDeleteContactClick: " + stringBuilder);
                }


                ArrayList<Tone> tones = DataProvider.getInstance().getTonesFromCaller(callers.get(position));
                if (tones.size() > 0){
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Removed Contestones: ");
                    for (Tone tone : tones){
                        stringBuilder.append(" ");
                        stringBuilder.append(tone.getName());
                        stringBuilder.append(" ");

                        ToneController.removeCaller(holder.itemView.getContext(), tone, callers.get(position), null);
                    }
                    Log.d(getClass().getSimpleName(), "onDeleteContactClick: " + stringBuilder);
                }

                // Removes by getAdapterPosition, not the captured position. Unlike
                // removeSelectedContacts, the contract is told only when the list becomes empty.
                callers.remove(holder.getAdapterPosition());
                if (callers.isEmpty()){
                    contract.onDeleteRingtoneContacts(true);
                }

                notifyDataSetChanged();
            }
        });
    }

    /**
     * Toggles one caller's selection, matching callers by msisdn, and updates this row's toggle at
     * once. It notifies the contract, then sets selectMode from whether anything remains selected.
     */
    private void createListToDelete(RecyclerView.ViewHolder holder, Caller caller) {
        selectAllMode = false;
        unselectAllMode = false;

        // Look for the caller (by msisdn) among the ones already selected
        boolean add = true;
        // position rises once per pass before the check, so it ends equal to the matching index.
        // For example, a match at index 2 gives position 2.
        int position = -1;
        for (int i = 0; i < callersToDelete.size(); i++){
            position++;
            if (callersToDelete.get(i).getMsisdn().equals(caller.getMsisdn())){
                add = false;
                break;
            }
        }

        if (!add){
            callersToDelete.remove(position);
            ((ViewHolderContact)holder).buttonRightSelect.setSelected(false);
            // Any deselection means not every caller is selected.
            contract.changeAllRingtoneSelectedState(false);
        }else {
            callersToDelete.add(caller);
            ((ViewHolderContact)holder).buttonRightSelect.setSelected(true);
        }

        if (callersToDelete.isEmpty()){
            contract.changeToRemoveRingtoneSelected(false);
        }else{
            contract.changeToRemoveRingtoneSelected(true);
            // The all-selected check uses containsAll, which relies on Caller.equals rather than
            // the msisdn match above.
            if (callersToDelete.containsAll(callers)){
                contract.changeAllRingtoneSelectedState(true);
            }
        }


        // Updates this holder directly. The notifyDataSetChanged that follows rebinds the other
        // rows to the new selectMode.
        if (callersToDelete.size() > 0){
            selectMode = true;

            ((ViewHolderContact)holder).btRightDelete.setVisibility(View.GONE);
            ((ViewHolderContact)holder).buttonRightSelect.setVisibility(View.VISIBLE);
        }else {
            selectMode = false;
            selectAllMode = false;

            ((ViewHolderContact)holder).btRightDelete.setVisibility(View.VISIBLE);
            ((ViewHolderContact)holder).buttonRightSelect.setVisibility(View.GONE);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count follows callers, so removals only show once notifyDataSetChanged runs.
        return callers.size();
    }


    /**
     * Looks up the row's views by id once, so each bind reuses them.
     */
    protected class ViewHolderContact extends RecyclerView.ViewHolder {

        private ImageView btRightDelete;
        private TextView name;
        private TextView textViewContactInitial;
        private ConstraintLayout imageContact;
        private ImageView buttonRightSelect;

        public ViewHolderContact(View itemView) {
            super(itemView);
            btRightDelete = itemView.findViewById(R.id.rbt_callerListItem_rightDelete);
            imageContact = itemView.findViewById(R.id.rbt_callerListItem_image);
            textViewContactInitial = itemView.findViewById(R.id.textViewContactInitial);
            buttonRightSelect = itemView.findViewById(R.id.rbt_callerListItem_rightSelect);

            name = itemView.findViewById(R.id.rbt_callerListItem_name);
        }
    }
}
