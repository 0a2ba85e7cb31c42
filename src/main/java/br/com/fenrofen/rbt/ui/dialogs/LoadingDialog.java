/*
 * Blocking progress dialog that shows a looping three-dot frame animation; setup happens in the
 * constructor, and the animation starts when the dialog is created on its first show.
 */
package br.com.fenrofen.rbt.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import br.com.fenrofen.rbt.R;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		
		if (getWindow() != null) {
	        // Requested before setContentView below, as the window requires.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// Neither the back button nor an outside touch closes it, so callers must dismiss it
		// themselves.
		setCancelable(false);
	    setCanceledOnTouchOutside(false);
	    setContentView(R.layout.dialog_loading);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ImageView img = findViewById(R.id.imageViewAnimation);
		img.setBackgroundResource(R.drawable.rbt_three_dots_animation);
		AnimationDrawable anim = (AnimationDrawable) img.getBackground();
		anim.start();
		
	}
}
