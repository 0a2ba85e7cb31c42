/*
 * Shows a list of callers in a RecyclerView and lets the user pick callers. Picks are kept both in
 * the selectedCallers list handed in by the owner and in newSelectedCallers, which holds only the
 * picks made through this adapter. Rows bind from callers. ItemFilter can swap that list for a
 * filtered subset of the unfiltered contactsIni, and it then rebuilds the per-position selection
 * flags. Callers already selected at construction bind as selected and disabled. A tap toggles a
 * row; before selecting, the phone mask handler checks the number and may open an invalid-number
 * dialog or a prefix dialog whose confirm step finishes the selection, and changes are reported
 * through ItemSelectedListener.
 */
package br.com.fenrofen.rbt.ui.caller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.CallerLoader;
import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.phone.RbtPhoneFactory;
import br.com.fenrofen.rbt.ui.dialogs.AddPrefixDialog;
import br.com.fenrofen.rbt.ui.dialogs.InvalidMsisdnDialog;

import com.fenrofen.lib.ui.views.listeners.PhoneMaskHandler;

import java.util.ArrayList;
import java.util.List;

public class CallerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Rows currently shown; starts as the same object as contactsIni and is replaced by the
     * filtered list in publishResults.
     */
    protected ArrayList<Caller> callers;
    /**
     * Per-position flags for callers, so its length must match callers.size(); publishResults
     * rebuilds it whenever callers is replaced.
     */
    private boolean[] selection;
    /**
     * Unfiltered list that every filter pass starts from, so clearing the query brings back all
     * callers.
     */
    private ArrayList<Caller> contactsIni;
    private ArrayList<Caller> filteredSelectedCallers;
    /**
     * List owned by the caller of the constructor and changed in place by addSelected,
     * removeSelected and clearSelected; the same object goes to the listener and to
     * getSelectedCallers.
     */
    private ArrayList<Caller> selectedCallers;
    /**
     * Stays null until the first addSelected, so getNewSelectedCallers returns null before any
     * pick is made.
     */
    private ArrayList<Caller> newSelectedCallers;
    /**
     * Copy taken at construction, so later changes to selectedCallers do not change which rows
     * isStatic locks.
     */
    private ArrayList<Caller> initialSelectedCallers;
    private Filter filter;
    private ItemSelectedListener selectedListener;
    /**
     * One colour index per position in the list given at construction; it is not rebuilt on
     * filtering.
     */
    private List<Integer> colorsList;
    private FragmentActivity activity;
    /**
     * Net count of taps: plus one per selection and minus one per deselection.
     */
    private int nAdded = 0;

    public CallerAdapter(FragmentActivity activity, ArrayList<Caller> callers, ArrayList<Caller> selectedCallers, ItemSelectedListener itemSelectedListener) {
        super();

        this.callers = callers;
        this.activity = activity;
        this.selection = new boolean[callers.size()];

        for (int i = 0; i < selection.length; i++)
            selection[i] = false;

        // Only callers is reassigned by filtering, so contactsIni keeps the full list.
        this.contactsIni = callers;
        this.selectedCallers = selectedCallers;
        this.initialSelectedCallers = new ArrayList<Caller>(selectedCallers);
        this.selectedListener = itemSelectedListener;
        this.colorsList = new ArrayList<>();
        int colorIndex = 0;

        // Background colours cycle through six variants (0..5)
        for (int i = 0; i < callers.size(); i++) {
            // Eight callers give the indexes 0,1,2,3,4,5,0,1.
            colorsList.add(colorIndex);
            colorIndex++;
            if (colorIndex > 5) {
                colorIndex = 0;
            }
        }

        this.filter = new ItemFilter();
    }

    public int getItemCount() {
        return callers.size();
    }

    public ArrayList<Caller> getSelectedCallers() {
        return this.selectedCallers;
    }

    public ArrayList<Caller> getNewSelectedCallers() {
        return this.newSelectedCallers;
    }

    /**
     * Only selectedCallers is emptied; newSelectedCallers, nAdded and the selection flags keep
     * their values, and a row whose flag is set still binds as selected.
     */
    public void clearSelected() {
        this.selectedCallers.clear();
    }

    /**
     * Walks the rows currently shown, which may be a filtered subset, and skips a caller already
     * present by exact msisdn or by CallerLoader equivalence. It sets no selection flags, leaves
     * nAdded alone, and neither notifies the view nor calls the listener.
     */
    public void selectAll() {
        for (Caller caller : callers)
            if (!isSelected(caller) && CallerLoader.findEquivalentCaller(selectedCallers, caller) == null)
                addSelected(caller);
    }

    /**
     * True when the caller is equivalent, per CallerLoader.isEquivalent, to any caller in the
     * construction-time snapshot.
     */
    private boolean isStatic(Context context, Caller caller) {
        for (Caller staticCaller : initialSelectedCallers) {
            if (CallerLoader.isEquivalent(caller, staticCaller)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches msisdn strings exactly with compareTo, so two numbers written in different formats
     * do not match here, unlike the mask-handler equivalence used in addSelected.
     */
    private boolean isSelected(Caller caller) {
        if (selectedCallers != null && caller != null && caller.getMsisdn() != null) {
            for (Caller selectedCaller : selectedCallers) {
                if (selectedCaller.getMsisdn().compareTo(caller.getMsisdn()) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes only the first exact msisdn match from each list.
     */
    private void removeSelected(Caller caller) {
        for (int i = 0; i < selectedCallers.size(); i++) {
            if (selectedCallers.get(i).getMsisdn().compareTo(caller.getMsisdn()) == 0) {
                selectedCallers.remove(i);
                break;
            }
        }
        for (int i = 0; i < newSelectedCallers.size(); i++) {
            if (newSelectedCallers.get(i).getMsisdn().compareTo(caller.getMsisdn()) == 0) {
                newSelectedCallers.remove(i);
                break;
            }
        }
    }

    /**
     * Swaps in the equivalent entry from callers when one exists, so the stored object is the
     * row's own. It appends to newSelectedCallers only when no entry there has an equivalent
     * msisdn, but it appends to selectedCallers every time.
     */
    private void addSelected(Caller caller) {
        if (newSelectedCallers == null)
            newSelectedCallers = new ArrayList<>();
        PhoneMaskHandler maskHandler = RbtPhoneFactory.getMaskHandlerInstance();
        Caller originalCaller = CallerLoader.findEquivalentCaller(callers, caller);
        caller = originalCaller != null ? originalCaller : caller;
        boolean isEquivalent = false;
        for (Caller newCaller : newSelectedCallers)
            if (maskHandler.areEquivalent(caller.getMsisdn(), newCaller.getMsisdn()))
                isEquivalent = true;
        if (!isEquivalent)
            newSelectedCallers.add(caller);

        selectedCallers.add(caller);
    }

    public String getCallerName(int pos) {
        return getName(pos);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rbt_caller_list_item, parent, false);
        return new ViewHolderContact(v);
    }

    /**
     * Used for the section headers; an empty display name gives "" instead of a substring error.
     */
    public String getNameFirstLetter(int pos) {
        if (getName(pos).length() == 0) {
            return "";
        } else {
            return getName(pos).substring(0, 1);
        }
    }

    /**
     * Display name, falling back to the phone number when the caller has no name.
     */
    public String getName(int pos) {
        String contactName = this.callers.get(pos).getName();

        if (contactName == null)
            return this.callers.get(pos).getPhoneNumber();

        return contactName;
    }

    public int getNAdded() {
        return this.nAdded;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        final ViewHolderContact myHolder = (ViewHolderContact) holder;
        String name = this.callers.get(pos).getName();
        String number = this.callers.get(pos).getPhoneNumber();

        // A caller without a name shows its number as the title and a no-name string as the
        // subtitle.
        if (name == null) {
            name = this.callers.get(pos).getPhoneNumber();
            number = myHolder.msg.getContext().getResources().getString(R.string.rbt_tone_edit_caller_no_name);
        }

        myHolder.name.setText(name);
        if (number != null) {
            myHolder.msg.setText(number);
        }

        // The letter header is shown only when the first letter differs, ignoring case, from the
        // previous row's; "ana" after "Alice" hides it, and position 0 always shows it.
        if (pos != 0) {
            if (getNameFirstLetter(pos).toUpperCase().compareTo(getNameFirstLetter(pos - 1).toUpperCase()) == 0) {
                myHolder.constraintLayoutFirstLetter.setVisibility(View.GONE);
                myHolder.tvBigLetter.setVisibility(View.INVISIBLE);
            } else {
                myHolder.tvBigLetter.setVisibility(View.VISIBLE);
                myHolder.constraintLayoutFirstLetter.setVisibility(View.VISIBLE);
                myHolder.tvBigLetter.setText(getNameFirstLetter(pos));
            }
        } else {
            myHolder.tvBigLetter.setVisibility(View.VISIBLE);
            myHolder.constraintLayoutFirstLetter.setVisibility(View.VISIBLE);
            myHolder.tvBigLetter.setText(getNameFirstLetter(pos));
        }

        // The colour follows the position, so after filtering a caller may get a different colour
        // than before.
        int contactBackgroundColorIndex = colorsList.get(pos);
        myHolder.constraintLayoutImageContact.setBackground(getColoredBackground(contactBackgroundColorIndex));

        // Initials come from the first two space-separated words, or from the single word. "Maria
        // Silva" gives "MS". A run of spaces counts as one, so "Ana  Lima" gives "AL".
        myHolder.textViewContactInitial.setText("");
        if (this.callers.get(pos).getName() != null && !this.callers.get(pos).getName().isEmpty()) {
            String[] array = this.callers.get(pos).getName().trim().split("\\s+");
            String finalNameString = "";
            String initialLetter1, initialLetter2;
            initialLetter1 = initialLetter2 = "";
            // A name of only spaces trims to "" and splits into one empty token, so substring
            // throws; the catch logs it and the initials stay empty.
            if (array.length > 1) {
                try {
                    initialLetter1 = array[0].substring(0, 1);
                    initialLetter2 = array[1].substring(0, 1);
                } catch (Exception ex) {
                    Log.d("CallerException", "onBindViewHolder: Exception : " + ex.getMessage());
                }
                finalNameString = initialLetter1.concat(initialLetter2);
                ((ViewHolderContact) holder).textViewContactInitial.setText(finalNameString);
            } else {
                try {
                    finalNameString = array[0].substring(0, 1);
                    ((ViewHolderContact) holder).textViewContactInitial.setText(finalNameString);
                } catch (Exception ex) {
                    Log.d("CallerException", "onBindViewHolder: Exception : " + ex.getMessage());
                }

            }
        }

        if (isSelected(this.callers.get(pos))) {
            myHolder.itemView.setSelected(true);
        } else {
            myHolder.itemView.setSelected(false);
        }

        // Net result: a row is selected when it matches the snapshot, is in selectedCallers, or its
        // selection flag is set.
        // Snapshot rows are also disabled.
        if (isStatic(myHolder.msg.getContext(), this.callers.get(pos))) {
            myHolder.itemView.setSelected(true);
            myHolder.itemView.setEnabled(false);
        } else {
            myHolder.itemView.setSelected(isSelected(this.callers.get(pos)));
            myHolder.itemView.setEnabled(true);
        }

        if (selection[pos]) {
            myHolder.itemView.setSelected(true);
        }

        // The listener keeps the position from bind time and toggles according to the view's
        // current selected state.
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myHolder.itemView.isSelected()) {
                    myHolder.itemView.setSelected(false);
                    selection[pos] = false;
                    removeSelected(callers.get(pos));
                    nAdded--;
                } else {
                    PhoneMaskHandler maskHandler = RbtPhoneFactory.getMaskHandlerInstance();
                    PhoneMaskHandler.PhoneNumber number = new PhoneMaskHandler.PhoneNumber();
                    // Parses the row's phone number into number; the returned status decides
                    // between rejecting it, confirming a prefix, and selecting at once.
                    PhoneMaskHandler.PhoneStatus status = maskHandler.createPhoneNumber(number, callers.get(pos).getPhoneNumber());

                    if (!status.isValid()) {
                        // An invalid number selects nothing, but the listener below is still
                        // called with the unchanged list.
                        InvalidMsisdnDialog.showDialog(activity.getSupportFragmentManager(), callers.get(pos));
                    } else if (status.shouldConfirm()) {
                        // Selection is deferred to the dialog's confirm callback, which receives
                        // the msisdn the dialog settles on.
                        AddPrefixDialog.showDialogAddPrefix(activity.getSupportFragmentManager(), callers.get(pos), number, RbtPhoneFactory.getPhoneCode(UserController.getInstance().getMsisdn()), status.shouldEditPhoneNumber(), new AddPrefixDialog.OnClickListener() {
                            @Override
                            public void onClick(View view, String msisdn) {
                                myHolder.itemView.setSelected(true);
                                selection[pos] = true;
                                // The confirmed msisdn replaces both the msisdn and the shown
                                // phone number, so later exact comparisons in isSelected and
                                // removeSelected use the new value.
                                callers.get(pos).setMsisdn(msisdn);
                                callers.get(pos).setPhoneNumber(msisdn);
                                addSelected(callers.get(pos));
                                nAdded++;
                                selectedListener.onItemSelected(selectedCallers);
                            }
                        });
                    } else {
                        myHolder.itemView.setSelected(true);
                        selection[pos] = true;
                        addSelected(callers.get(pos));
                        nAdded++;
                    }
                }
                // Called after every tap, including taps that only opened a dialog.
                selectedListener.onItemSelected(selectedCallers);
            }
        });
    }

    private Drawable getColoredBackground(int contactBackgroundColorIndex) {
        switch (contactBackgroundColorIndex) {
            case 1:
                return (ContextCompat.getDrawable(activity, R.drawable.contact_profile_background_orange));
            case 2:
                return (ContextCompat.getDrawable(activity, R.drawable.contact_profile_background_blue));
            case 3:
                return (ContextCompat.getDrawable(activity, R.drawable.contact_profile_background_red));
            case 4:
                return (ContextCompat.getDrawable(activity, R.drawable.contact_profile_background_green));
            case 5:
                return (ContextCompat.getDrawable(activity, R.drawable.contact_profile_background_blue_dark));
            default:
                // Index 0, and any value outside 1..5, gives yellow.
                return (ContextCompat.getDrawable(activity, R.drawable.contact_profile_background_yellow));
        }
    }

    public Filter getFilter() {
        return this.filter;
    }

    public interface ItemSelectedListener {
        void onItemSelected(ArrayList<Caller> selectedCallers);
    }

    /**
     * Caches the row's child views once per inflated row so binding does not look them up again.
     */
    protected class ViewHolderContact extends RecyclerView.ViewHolder {

        public ConstraintLayout constraintLayoutFirstLetter;
        public TextView tvBigLetter;
        public ConstraintLayout constraintLayoutImageContact;
        public TextView textViewContactInitial;
        public TextView name;
        private TextView msg;
        public View content;

        public ViewHolderContact(View convertView) {
            super(convertView);

            constraintLayoutFirstLetter = (ConstraintLayout) convertView.findViewById(R.id.constraintLayoutFirstLetter);
            tvBigLetter = convertView.findViewById(R.id.rbt_callerListItem_bigLetter);
            constraintLayoutImageContact = (ConstraintLayout) convertView.findViewById(R.id.rbt_callerListItem_image);
            textViewContactInitial = convertView.findViewById(R.id.textViewContactInitial);
            name = (TextView) convertView.findViewById(R.id.rbt_callerListItem_name);
            msg = (TextView) convertView.findViewById(R.id.rbt_callerListItem_number);
            content = convertView.findViewById(R.id.rbt_callerListItem_content);
        }
    }

    private class ItemFilter extends Filter {
        private ItemFilter() {
        }

        /**
         * Always filters contactsIni, never the current subset, so each query starts from the full
         * list.
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Caller> filterList = Caller.performFiltering(constraint, contactsIni);

            results.values = filterList;
            results.count = filterList.size();
            return results;
        }

        /**
         * Rebuilds the flags from selectedCallers, so a flag follows its caller and not its old
         * position.
         */
        protected void publishResults(CharSequence constraint, FilterResults results) {
            callers = (ArrayList) results.values;
            selection = new boolean[callers.size()];

            for (int i = 0; i < callers.size(); i++)
                selection[i] = isSelected(callers.get(i));

            notifyDataSetChanged();
        }
    }
}
