/*
 * Shows a dialog that asks for the area-code prefix of a caller's phone number and hands the
 * prefix joined to that number to a listener. showDialogAddPrefix packs the number, caller,
 * preferred prefix and a flag into an arguments bundle, and the setArguments override copies them
 * into fields, so they are set before onCreateView reads them. The needed prefix length comes from
 * the mask handler on every call, and it decides both the field's length cap and whether the
 * invalid-code warning shows. The warning's visibility is the only validity flag, and the OK
 * button checks it.
 */
package br.com.fenrofen.rbt.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.CallerLoader;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.phone.RbtPhoneFactory;

import com.fenrofen.lib.ui.utils.Util;
import com.fenrofen.lib.ui.views.listeners.PhoneMaskHandler;

public class AddPrefixDialog extends DialogFragment {

    /**
     * Kept only in memory, not in the arguments bundle, so it can be null when OK is pressed; the
     * OK handler checks for that.
     */
    private OnClickListener onClick;

    private PhoneMaskHandler.PhoneNumber phoneNumber;
    private Caller caller;
    private String preferredPrefix;
    private boolean editPhoneNumber;
    /**
     * Its visibility is the dialog's validity state: GONE means the prefix is accepted, VISIBLE
     * blocks the OK button.
     */
    private TextView textViewInvalidCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rbt_dialog_add_prefix, container);

        ((TextView) view.findViewById(R.id.rbt_dialogAddPrefix_callerName)).setText(caller.getName());

        ImageView image = (ImageView) view.findViewById(R.id.rbt_dialogAddPrefix_image);
        CallerLoader.setContactImage(image, caller, R.drawable.rbt_ic_contato, true, true);
        Button btOk = (Button) view.findViewById(R.id.rbt_dialogAddPrefix_btOk);
        TextView textViewPhoneNumber = (TextView) view.findViewById(R.id.rbt_dialogAddPrefix_phoneNumber);
        textViewPhoneNumber.setText(phoneNumber.getNumber());
        textViewInvalidCode = view.findViewById(R.id.textViewInvalidCode);
        textViewInvalidCode.setVisibility(View.GONE);
        final EditText editTextPrefix = (EditText) view.findViewById(R.id.rbt_dialogAddPrefix_ddd);

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // While the warning is visible, a tap on OK does nothing and the dialog stays
                // open.
                if(textViewInvalidCode.getVisibility() == View.GONE) {
                    if(onClick != null) {
                        // The prefix goes directly in front of the number as stored, so prefix
                        // "11" and number "987654321" give "11987654321".
                        onClick.onClick(v, editTextPrefix.getText().toString() + phoneNumber.getNumber());
                    }
                    dismiss();
                }
            }
        });

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // A size of zero hides the field (INVISIBLE keeps its space) and leaves it empty.
        // Otherwise a known area code is used first, then the preferred prefix if its length
        // matches; for example, size 2 with preferred "011" leaves the field empty and shows the
        // warning.
        if(getPrefixSize() != 0) {
            if(phoneNumber.getAreaCode() != null) {
                editTextPrefix.setText(phoneNumber.getAreaCode());
            } else if(getPrefixSize() != preferredPrefix.length()) {
                editTextPrefix.setText("");
                textViewInvalidCode.setVisibility(View.VISIBLE);
            }else {
                editTextPrefix.setText(preferredPrefix);
            }
        } else {
            editTextPrefix.setText("");
            editTextPrefix.setVisibility(View.INVISIBLE);
        }

        editTextPrefix.requestFocus();
        // Caps the field at the computed prefix size, so with a size of 2 the user can enter at
        // most two characters.
        Util.setMaxLength(editTextPrefix, getPrefixSize());

        // The watcher is added after the prefill above, so those setText calls don't reach it; the
        // warning's initial state comes only from the branch above.
        editTextPrefix.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int prefixSize = getPrefixSize();
                // With a size of 2, "1" shows the warning and "11" hides it; with a size of 0 no
                // length is below it, so the warning is hidden.
                if(editTextPrefix.getText().length() < prefixSize) {
                    textViewInvalidCode.setVisibility(View.VISIBLE);
                } else {
                    textViewInvalidCode.setVisibility(View.GONE);
                }
            }
        });

        // Keeps this instance across configuration changes, so the listener and the parsed fields
        // survive a rotation.
        this.setRetainInstance(true);
        return view;
    }

    /**
     * Recomputed on each call from the stored number, cleaned by getCleanNumbers and then measured
     * by the shared mask handler.
     */
    private int getPrefixSize() {
        String numberWithoutBrTag = PhoneMaskHandler.getCleanNumbers(
                phoneNumber.getNumber()
        );
        PhoneMaskHandler maskHandler = RbtPhoneFactory.getMaskHandlerInstance();

        return maskHandler.getPrefixPhoneLength(numberWithoutBrTag);
    }

    /**
     * Works the same way as getPrefixSize, but asks the mask handler for the phone length.
     */
    private int getPhoneLength() {
        String numberWithoutBrTag = PhoneMaskHandler.getCleanNumbers(
                phoneNumber.getNumber()
        );
        PhoneMaskHandler maskHandler = RbtPhoneFactory.getMaskHandlerInstance();

        return maskHandler.getPhoneLength(numberWithoutBrTag);
    }

    public void setOnClick(OnClickListener onClick) {
        this.onClick = onClick;
    }

    /**
     * The listener is set on the instance directly; everything else goes through setArguments,
     * which fills the fields at once.
     */
    public static void showDialogAddPrefix(FragmentManager fragmentManager, Caller caller,
                                           PhoneMaskHandler.PhoneNumber phoneNumber,
                                           String preferredPrefix,
                                           boolean editPhoneNumber,
                                           OnClickListener onClick) {
        AddPrefixDialog addPrefix = new AddPrefixDialog();
        addPrefix.setOnClick(onClick);

        Bundle arguments = new Bundle();
        arguments.putParcelable("PhoneNumber", phoneNumber);
        arguments.putParcelable("Caller", caller);
        arguments.putString("PreferredPrefix", preferredPrefix);
        arguments.putBoolean("EditPhoneNumber", editPhoneNumber);
        addPrefix.setArguments(arguments);

        addPrefix.show(fragmentManager, "DialogAddPrefix");
    }

    /**
     * Copies each argument into its field at the time it is set; a missing EditPhoneNumber entry
     * reads as false.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        phoneNumber     = args.getParcelable("PhoneNumber");
        caller          = args.getParcelable("Caller");
        preferredPrefix     = args.getString("PreferredPrefix");
        editPhoneNumber = args.getBoolean("EditPhoneNumber", false);
    }

    /**
     * Removes the title bar and makes the window background transparent, so only the layout's own
     * background shows.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }
        return dialog;
    }


    /***************************** INNER INTERFACE **************************************/
    public interface OnClickListener {
        void onClick(View v, String newNumber);
    }
}
