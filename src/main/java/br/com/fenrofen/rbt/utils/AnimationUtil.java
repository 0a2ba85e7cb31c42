/*
 * Swaps a view or its siblings for a three-dot loading animation and back, and animates an
 * expandable section with a rotating arrow. The dot image and its drawable live in static fields,
 * so only one loading animation is tracked at a time: each start replaces them, and
 * playLoadStopAnimation acts on whatever was started last. Start and stop must be given views in
 * the same parent, since stop removes the dots from the given view's parent and makes every child
 * there visible again.
 */
package br.com.fenrofen.rbt.utils;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import br.com.fenrofen.rbt.R;

import com.fenrofen.lib.ui.views.ExpendableLinearLayout;

public class AnimationUtil {

    private static AnimationDrawable animationDrawable;
    private static ImageView iv;
    public static final String TYPE_SWITCH = "br.com.fenrofen.rbt.TYPE_SWITCH";
    public static final String TYPE_LIST = "br.com.fenrofen.rbt.utils.TYPE_LIST";
    public static final String TYPE_BANNER = "br.com.fenrofen.rbt.utils.TYPE_BANNER";

    /**
     * The view must already be attached, since its parent is cast to ViewGroup; that parent stays
     * disabled while loading.
     */
    public static void playLoadStartAnimation(View view, String type) {

        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.setEnabled(false);

            // type must be non-null; TYPE_SWITCH replaces only this view, and any other value
            // hides all of its siblings.
            if (type.equals(TYPE_SWITCH)) {
                typeSwitch(view);

            } else {
                // TYPE_BANNER picks one dot animation; TYPE_LIST and any other value use the gray
                // one.
                if(type.equals(TYPE_BANNER)) {
                    animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(view.getContext(),
                            R.drawable.rbt_three_dots_animation);
                }else{
                    animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(view.getContext(),
                                                                                      R.drawable.rbt_three_dots_gray_animation);
                }

                iv = new ImageView(view.getContext());
                iv.setImageDrawable(animationDrawable);

                // In a LinearLayout the dots take the parent's width, or wrap content when the
                // parent has not been measured yet and reports 0.
                if (parent instanceof LinearLayout) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(parent.getWidth() != 0 ?
                            parent.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    iv.setLayoutParams(lp);
                } else {
                    // Any other parent gets ConstraintLayout params: the width as above but
                    // falling back to MATCH_CONSTRAINT, and height 0, which ConstraintLayout
                    // treats as match-constraint.
                    ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(parent.getWidth() != 0 ?
                            parent.getWidth() : ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                            0);

                    iv.setLayoutParams(lp);
                }

                // Every child is hidden first and the dots are appended at the end, so they are
                // the only visible child.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    parent.getChildAt(i).setVisibility(View.GONE);
                }

                parent.addView(iv);
            }


            // Runs for both branches, after typeSwitch has set the drawable.
            animationDrawable.start();
        }
    }

    private static void typeSwitch(View view) {

        if (view != null) {

            animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(view.getContext(),
                    R.drawable.rbt_three_dots_gray_animation);

            iv = new ImageView(view.getContext());

            iv.setImageDrawable(animationDrawable);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            lp.gravity = Gravity.CENTER;

            iv.setLayoutParams(lp);
            ViewGroup parent = (ViewGroup) view.getParent();
            // The dots go in at the hidden view's index, taking its place in the layout order
            // while its siblings stay visible.
            int index = parent.indexOfChild(view);

            view.setVisibility(View.GONE);

            parent.addView(iv, index);
        }
    }

    public static void playLoadStopAnimation(View view) {

        // Does nothing if no animation was ever started.
        if (view != null && animationDrawable != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(iv);
            // Released only once the dots have left their screen, so a later start elsewhere can
            // still be stopped.
            if (iv != null && iv.getParent() == null) {
                iv = null;
            }


            // Every child of the parent is made visible, including any that were hidden before the
            // start call.
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChildAt(i).setVisibility(View.VISIBLE);
            }

            parent.setEnabled(true);
            // Stopped last; the static drawable is kept, so a second stop call still passes the
            // null check.
            animationDrawable.stop();
        }
    }

    /**
     * Expands (open) or collapses the section over duration ms, rotating the arrow between 0 and
     * 180 degrees.
     */
    public static void arrowAnimation(long duration, final boolean open,
                                      final LinearLayout mainLl,
                                      final ExpendableLinearLayout view,
                                      final ImageView arrow) {
        // Closing an already-gone section does nothing; any other call first makes the section
        // visible so it can be measured and resized.
        if (!open && view.getVisibility() == View.GONE) return;

        view.setVisibility(View.VISIBLE);

        // Posted so the animation starts after the pending layout pass of the now-visible view.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The evaluator serves as a per-frame callback: each frame it applies fraction to
                // the size and the arrow, and nothing reads the value it returns.
                ValueAnimator anim = ValueAnimator.ofObject(new TypeEvaluator() {
                    @Override
                    public Object evaluate(float fraction, Object startValue, Object endValue) {
                        if (open) {
                            view.updateSize(fraction);
                            arrow.setRotation(fraction * 180);
                        } else {
                            // Example: at fraction 0.25 a collapse sets size 0.75 and rotation
                            // 135, where an expand would give 0.25 and 45.
                            view.updateSize(1 - fraction);
                            arrow.setRotation((1 - fraction) * 180);
                            // The section is hidden only on the final frame of a collapse.
                            if (fraction == 1) {
                                view.setVisibility(View.GONE);
                            }
                        }
                        // Both the section and mainLl are laid out again each frame, so the outer
                        // layout follows the changing size.
                        view.invalidate();
                        view.requestLayout();
                        mainLl.invalidate();
                        mainLl.requestLayout();
                        return this;
                    }
                }, 0, 1);
                anim.setDuration(duration);
                anim.start();
            }
        });
    }
}
