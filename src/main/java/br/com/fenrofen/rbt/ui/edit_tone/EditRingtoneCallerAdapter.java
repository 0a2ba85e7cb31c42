/*
 * Lists the callers that have a given tone and lets the user take the tone off them, either one at
 * a time through each row's delete button or several at once in a selection mode. The caller list,
 * the colorsList of avatar colours and callersToDelete are shared by binding, the click handlers
 * and the public methods the host calls. The host learns of selection and deletion changes through
 * the selectRingtoneContact callbacks. Removal itself goes through
 * DataProvider.removeRingtoneFromCaller. setCallers (or setColorList) must run before rows are
 * bound, since binding reads a colour index for each position.
 */
package br.com.fenrofen.rbt.ui.edit_tone;

import android.annotation.SuppressLint;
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
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.ui.caller.CallerFragment;
import br.com.fenrofen.rbt.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class EditRingtoneCallerAdapter extends RecyclerView.Adapter<EditRingtoneCallerAdapter.RingtoneViewHolder> {
    /**
     * Callers shown, one row each; the list passed to the constructor or setCallers is stored as
     * is, so removals here change that same list object.
     */
    private ArrayList<Caller> ringtoneCallers;

    /**
     * Colour index per row position, 0 to 5, rebuilt by setColorList; it must have at least as
     * many entries as ringtoneCallers whenever rows are bound.
     */
    private List<Integer> colorsList;

    /**
     * Callers picked in select mode; when a caller is toggled, entries are matched by msisdn.
     */
    private ArrayList<Caller> callersToDelete = new ArrayList<>();
    private Context context;

    private Tone tone;

    /**
     * selectMode shows the select checkbox instead of the delete button; selectAllMode forces
     * every checkbox on and unselectAllMode forces them off, until the next toggle clears both.
     */
    private boolean selectMode = false, selectAllMode = false, unselectAllMode = false;

    private selectRingtoneContact contract;

    public EditRingtoneCallerAdapter(final ArrayList<Caller> ringtoneCallers, Tone tone, Context context, selectRingtoneContact contract) {
        this.ringtoneCallers = ringtoneCallers;
        this.tone = tone;
        this.context = context;
        this.contract = contract;
        colorsList = new ArrayList<>();
    }

    /**
     * Takes the tone off every listed caller that still has it, then empties the list, so every
     * caller leaves the view whether or not it had the tone.
     */
    public void removeRingtoneCallers() {
        ArrayList<Caller> callerDelete = new ArrayList<>();
        for(Caller caller : ringtoneCallers) {
            if (DataProvider.getInstance().isCallerInRingtone(tone, caller)) {
                DataProvider.getInstance().removeRingtoneFromCaller(context, tone, caller);
            }
            callerDelete.add(caller);
        }
        ringtoneCallers.removeAll(callerDelete);
        notifyDataSetChanged();
    }

    @Override
    public RingtoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rbt_tone_edit_caller_list_item, parent, false);
        return new RingtoneViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final RingtoneViewHolder holder, int position) {
        String initialNamePhone = "", initialsNames = "" ;
        // Without a name, the phone number is shown and its first character becomes the avatar
        // initial.
        if (ringtoneCallers.get(position).getName() == null) {
            holder.textViewName.setText(ringtoneCallers.get(position).getPhoneNumber());
            holder.textViewContactInitial.setText(ringtoneCallers.get(position).getPhoneNumber().substring(0, 1));
        } else {
            holder.textViewName.setText(ringtoneCallers.get(position).getName());
            // Cleared first, so an empty name leaves a blank initial rather than one left over
            // from a recycled row.
            holder.textViewContactInitial.setText("");
            if (!ringtoneCallers.get(position).getName().isEmpty()) {
                // Takes the first letter of the first two words: "Ana Maria Silva" gives "AM". A
                // run of spaces counts as one, so "Ana  Maria" gives "AM" too.
                String[] initialName = ringtoneCallers.get(position).getName().trim().split("\\s+");
                if (initialName.length > 1) {
                    try {
                        initialNamePhone = initialName[0].substring(0, 1);
                        initialsNames = initialName[1].substring(0, 1);
                    } catch (Exception ex) {
                        Log.d("CallerException", "onBindViewHolder: Exception : " + ex.getMessage());
                    }
                    holder.textViewContactInitial.setText(initialNamePhone.concat(initialsNames));
                } else {
                    try {
                        holder.textViewContactInitial.setText(initialName[0].substring(0, 1));
                    } catch (Exception ex) {
                        Log.d("CallerException", "onBindViewHolder: Exception : " + ex.getMessage());
                    }
                }
            }
        }

        // The colour comes from the row position, so colours cycle down the list rather than
        // following a caller.
        Drawable contactDrawable = getColoredBackground(colorsList.get(position));
        holder.constraintUserImage.setBackground(contactDrawable);

        //Logica para alteracao do button direito do item.
        //Caso o button esteja em modo de Delete, ele so pode deletar um item por vez.
        //Caso o button esteja em modo de Select (selectMode = true), ele pode clicar nos outros itens
        // e selecionar varios contatos para serem removidos.
        if (selectMode) {
            holder.buttonRightSelect.setVisibility(View.VISIBLE);
            holder.buttonRightDelete.setVisibility(View.GONE);

            // setAllSelected fills callersToDelete with every caller, so forcing the checkbox on
            // here matches that list.
            if (selectAllMode) {
                holder.buttonRightSelect.setSelected(true);
            }

            if (unselectAllMode) {
                holder.buttonRightSelect.setSelected(false);
            }
        } else {
            holder.buttonRightDelete.setVisibility(View.VISIBLE);
            holder.buttonRightSelect.setVisibility(View.GONE);
        }

        // Outside select-all, each checkbox reflects whether its caller is in callersToDelete;
        // after unselectAll that list is empty, so this agrees with the forcing above.
        if (selectMode && !selectAllMode) {
            if (callersToDelete.contains(ringtoneCallers.get(position))) {
                holder.buttonRightSelect.setSelected(true);
            } else {
                holder.buttonRightSelect.setSelected(false);
            }
        }

        holder.buttonRightDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.OnDeleteCallerFromAdapter();
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is read at click time because the bound position goes stale once
                // rows are removed; a long press toggles the caller and so can start select mode.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) return true;
                createListToDelete(holder, ringtoneCallers.get(current));
                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode a tap toggles the selection; otherwise it opens the caller's
                // screen, which only MainActivity hosts.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) return;
                if (selectMode) {
                    createListToDelete(holder, ringtoneCallers.get(current));
                } else if (context instanceof MainActivity) {
                    selectAllMode = false;
                    unselectAllMode = false;
                    MainActivity activity = (MainActivity) context;

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("EXTRA_CALLER", ringtoneCallers.get(current));
                    activity.goToFragment(new CallerFragment(), bundle, 6);
                }
            }
        });
    }

    /**
     * Cria a lista de Callers para serem Deletados
     */
    private void createListToDelete(RingtoneViewHolder holder, Caller caller){
        // Toggles the caller in callersToDelete, then syncs the host and select mode. With callers
        // A and B, long-pressing A gives [A], turns select mode on and reports a non-empty
        // selection. Tapping B then gives [A, B], which holds every caller, so all-selected is
        // reported true. Tapping A again removes it and reports all-selected false. Once the list
        // is empty, select mode ends and rows show delete buttons again.
        boolean contactExist = false;
        selectAllMode = false;
        unselectAllMode = false;
        // Counts up with the loop, so after a match it holds that entry's index for the removal
        // below.
        int position = -1;

        for (int i = 0; i < callersToDelete.size(); i++) {
            position++;
            // Caller identity here is the msisdn, not object equality.
            if (callersToDelete.get(i).getMsisdn().equals(caller.getMsisdn())) {
                contactExist = true;
                break;
            }
        }

        if (contactExist) {
            callersToDelete.remove(position);
            holder.buttonRightSelect.setSelected(false);
            contract.changeAllRingtoneSelectedState(false);
        } else {
            callersToDelete.add(caller);
            holder.buttonRightSelect.setSelected(true);
        }

        if(callersToDelete.isEmpty()){
            contract.changeToRemoveRingtoneSelected(false);
        }else {
            contract.changeToRemoveRingtoneSelected(true);
            if (callersToDelete.containsAll(ringtoneCallers)){
                contract.changeAllRingtoneSelectedState(true);
            }

        }

        if (callersToDelete.size() > 0) {
            selectMode = true;
            holder.buttonRightDelete.setVisibility(View.GONE);
            holder.buttonRightSelect.setVisibility(View.VISIBLE);
        } else {
            selectMode = false;
            selectAllMode = false;
            holder.buttonRightDelete.setVisibility(View.VISIBLE);
            holder.buttonRightSelect.setVisibility(View.GONE);

        }
        // Rebinds every row so that all buttons follow the new selectMode, not just the tapped
        // one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return ringtoneCallers.size();
    }

    /**
     * Maps a colour index to an avatar background: 1 to 5 give orange, blue, red, green and dark
     * blue, while 0 and any other value give yellow.
     */
    private Drawable getColoredBackground(int colorIndex) {
        Drawable contactDrawable;

        switch (colorIndex) {
            case 1:
                contactDrawable = ContextCompat.getDrawable(context, R.drawable.contact_profile_background_orange);
                break;
            case 2:
                contactDrawable = ContextCompat.getDrawable(context, R.drawable.contact_profile_background_blue);
                break;
            case 3:
                contactDrawable = ContextCompat.getDrawable(context, R.drawable.contact_profile_background_red);
                break;
            case 4:
                contactDrawable = ContextCompat.getDrawable(context, R.drawable.contact_profile_background_green);
                break;
            case 5:
                contactDrawable = ContextCompat.getDrawable(context, R.drawable.contact_profile_background_blue_dark);
                break;
            default:
                contactDrawable = ContextCompat.getDrawable(context, R.drawable.contact_profile_background_yellow);
                break;
        }

        return contactDrawable;
    }


    /*Deleta contatos que estao na lista de callersToDelete*/
    public void removeRingtoneSelectedCallers() {
        // Removes the tone from each selected caller, drops those callers from both lists and then
        // tells the host whether any callers remain.
        ArrayList<Caller> callerDeleted = new ArrayList<>();
        for(Caller caller : callersToDelete) {
            DataProvider.getInstance().removeRingtoneFromCaller(context, tone, caller);
            callerDeleted.add(caller);
        }

        callersToDelete.removeAll(callerDeleted);
        ringtoneCallers.removeAll(callerDeleted);
        notifyDataSetChanged();

        if(ringtoneCallers.isEmpty()){
            contract.onDeleteRingtoneContacts(true);

        }else{
            contract.onDeleteRingtoneContacts(false);
        }

        // selectAllMode stays set while selectMode is off; binding ignores it in that state, and
        // createListToDelete clears it before it turns select mode back on.
        selectMode = false;
        selectAllMode = true;
    }

    /**
     * Rebuilds the colours before redrawing, so colorsList has the same length as the new list.
     */
    public void setCallers(ArrayList<Caller> ringtoneCallers) {
        this.ringtoneCallers = ringtoneCallers;
        setColorList();
        notifyDataSetChanged();
    }
    //Seta as cores nos contatos da tela.
    public void setColorList() {
        // Indices run 0 to 5 and then repeat, so seven callers get 0,1,2,3,4,5,0 and the seventh
        // avatar is yellow like the first.
        colorsList.clear();
        int number = 0;
        for (int i = 0; i < ringtoneCallers.size(); i++) {
            colorsList.add(number);
            number++;

            if (number > 5) {
                number = 0;
            }
        }
    }

    /**
     * Leaves select mode and clears every selection, so all rows go back to their delete buttons.
     */
    public void renewSelectMode() {
        selectMode = false;
        selectAllMode = false;
        unselectAllMode = false;
        callersToDelete.clear();
        notifyDataSetChanged();
    }

    /**
     * selectMode is not turned on here, so the checked boxes appear only while select mode is
     * already active.
     */
    public void setAllSelected() {
        selectAllMode = true;
        unselectAllMode = false;
        callersToDelete.clear();
        callersToDelete.addAll(ringtoneCallers);
        notifyDataSetChanged();
    }

    //metodo utilizado para desmarcar contatos
    public void unselectAll() {
        // Select mode stays on, so rows keep showing select buttons, now unchecked; the host is
        // not notified here.
        selectAllMode = false;
        unselectAllMode = true;
        callersToDelete.clear();
        notifyDataSetChanged();
    }

    /**
     * Host callbacks: whether the selection is non-empty, whether every caller is selected and,
     * after a deletion, whether the list is now empty.
     */
    public interface selectRingtoneContact{
        void changeToRemoveRingtoneSelected(boolean booleanCallerDelete);
        void changeAllRingtoneSelectedState(boolean booleanAllSelected);
        void onDeleteRingtoneContacts(boolean booleanSelectActivity);
    }

    public class RingtoneViewHolder extends RecyclerView.ViewHolder {
        private ImageView buttonRightDelete, buttonRightSelect;
        private ConstraintLayout constraintUserImage;
        private TextView textViewName, textViewContactInitial;

        public RingtoneViewHolder(@NonNull View view) {
            super(view);

            buttonRightDelete = view.findViewById(R.id.rbt_callerListItem_rightDelete);
            buttonRightSelect = view.findViewById(R.id.rbt_callerListItem_rightSelect);
            constraintUserImage = view.findViewById(R.id.rbt_callerListItem_image);
            textViewName = view.findViewById(R.id.rbt_callerListItem_name);
            textViewContactInitial = view.findViewById(R.id.textViewContactInitial);
        }

        /**
         * Removes this row's caller only if it still has the tone, otherwise the row stays; either
         * way the host is told when no callers are left.
         */
        private void OnDeleteCallerFromAdapter() {
            if(DataProvider.getInstance().isCallerInRingtone(tone, ringtoneCallers.get(getAdapterPosition()))) {
                DataProvider.getInstance().removeRingtoneFromCaller(context, tone, ringtoneCallers.get(getAdapterPosition()));

                Log.d(getClass().getSimpleName(), "onDeleteContactClick: Ringtone deletado:  " + tone.getName() + " ");
                ringtoneCallers.remove(getAdapterPosition());
                notifyItemRemoved(getAdapterPosition());
            }

            if(ringtoneCallers.isEmpty()){
                contract.onDeleteRingtoneContacts(true);
            }
        }
    }
}
