/*
 * Shows a tone's details taken from a Parcelable Tone stored in the arguments under "EXTRA_TONE",
 * with a close image that dismisses the dialog. The caller builds the bundle and passes it to
 * showDialog. onCreateView reads the tone anew each time the view is built and fills six TextViews
 * from it; the window has no title and a transparent background.
 */
package br.com.fenrofen.rbt.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.tone.Tone;

public class ToneInfoDialog extends DialogFragment {

    /**
     * Reassigned from the arguments in onCreateView, not kept from the caller.
     */
    private Tone tone;

    /**
     * The bundle must carry the Tone under "EXTRA_TONE"; otherwise the text views keep whatever
     * the layout sets.
     */
    public static void showDialog(FragmentManager manager, Bundle bundle) {
        ToneInfoDialog dialog = new ToneInfoDialog();
        dialog.setArguments(bundle);
        dialog.show(manager, "ToneInfoDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if(dialog.getWindow() != null){
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Making the decor view transparent lets the layout's own background be the visible
            // shape.
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated layout itself is returned and the fragment adds
        // it.
        View view = inflater.inflate(R.layout.rbt_dialog_tone_info, container, false);

        TextView titleTV = view.findViewById(R.id.rbt_tone_info_dialog_title);
        TextView authorTV = view.findViewById(R.id.rbt_tone_info_dialog_autor);
        TextView singerTV = view.findViewById(R.id.rbt_tone_info_dialog_singer);
        TextView albumTV = view.findViewById(R.id.rbt_tone_info_dialog_album);
        TextView recordingTV = view.findViewById(R.id.rbt_tone_info_dialog_recorder_credits);
        TextView editingTV = view.findViewById(R.id.rbt_tone_info_dialog_editors_credits);
        ImageView closeImg = view.findViewById(R.id.rbt_tone_info_close_bt);

        if(getArguments() != null) tone = getArguments().getParcelable("EXTRA_TONE");

        // With no tone every text view keeps its layout text.
        if(tone != null){
            titleTV.setText(tone.getName());
            authorTV.setText(tone.getAuthorName());
            // getSinger() must not return null here, or this line throws.
            singerTV.setText(tone.getSinger().getName());
            albumTV.setText(tone.getAlbumName());
            // The publisher goes into the recorder-credits view and the record label into the
            // editors-credits view.
            recordingTV.setText(tone.getPublisher());
            editingTV.setText(tone.getRecordLabel());
        }

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
