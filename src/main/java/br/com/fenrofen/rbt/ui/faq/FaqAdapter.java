/*
 * Shows FAQ questions whose answers expand and collapse when tapped, with a tap leaving at most
 * one answer open. Each Faq is copied into a FaqItem that holds its open flag. A tap flips that
 * flag, closes the item opened before by clearing its flag and rebinding every row, and animates
 * the tapped row. animate runs a ValueAnimator from 0 to 1 whose evaluator resizes the answer view
 * and turns the arrow on each frame.
 */
package br.com.fenrofen.rbt.ui.faq;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.faq.Faq;

import com.fenrofen.lib.ui.views.ExpendableTextView;

import java.util.ArrayList;

public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Question, answer and open flag for each row; the open flag outlives view recycling because
     * binding reads it.
     */
    private ArrayList<FaqItem> faqs = new ArrayList<>();

    //Variable usada para armazenar a posição da última FAQ aberta
    private int lastPositionOpened;

    /**
     * Copies the question and answer of each Faq, and each copy starts closed.
     */
    public FaqAdapter(ArrayList<Faq> faqs) {
        for(int i = 0; i < faqs.size(); i++) {
            FaqItem item = new FaqItem();
            item.answer = faqs.get(i).getAnswer();
            item.question = faqs.get(i).getQuestion();
            this.faqs.add(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row =  LayoutInflater.from(parent.getContext()).inflate(R.layout.rbt_help_faq_item, parent, false);
        return new ItemViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder)holder;

        itemViewHolder.tvQuestion.setText(faqs.get(position).question);
        itemViewHolder.tvAnswer.setText(faqs.get(position).answer);
        itemViewHolder.tvAnswer.resetTotalHeight();

        // Open items are expanded again over 250 ms, a quarter of a second. Closed ones collapse
        // with no delay, or only have their divider hidden if the answer is already gone.
        if(faqs.get(position).isOpened){
            animate(itemViewHolder, DateUtils.SECOND_IN_MILLIS/4, true);
            itemViewHolder.viewDivider.setVisibility(View.VISIBLE);
        }else{
            animate(itemViewHolder, 0, false);
        }

        itemViewHolder.mainLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(faqs.get(position).isOpened){
                    faqs.get(position).isOpened = false;
                    animate(itemViewHolder, DateUtils.SECOND_IN_MILLIS/4, false);
                }else {
                    faqs.get(position).isOpened = true;

                    // lastPositionOpened starts at 0, so the first tap on any other row clears
                    // item 0's flag, which changes nothing if item 0 was closed.
                    if (lastPositionOpened != position) {
                        faqs.get(lastPositionOpened).isOpened = false;
                        //Necessário dar um notifyDataSetChanged para que seja recarregado os itens anteriores
                        // Dessa forma, o FAQ aberto anteriormente sempre vai ser fechado.
                        notifyDataSetChanged();
                    }

                    animate(itemViewHolder, DateUtils.SECOND_IN_MILLIS/4, true);
                    lastPositionOpened = position;
                }
            }
        });
    }

    /*Método para animar a FAQ clicada*/
    public void animate(final ItemViewHolder itemViewHolder, final long duration, final boolean open){
        //Quando o FAQ é fechado, ele não fecha imediatamente, ele precisa de um delay para fechar a animação, quando este delay acaba. O TextView é escondido
        if(!open && itemViewHolder.tvAnswer.getVisibility() == View.GONE) {
            itemViewHolder.viewDivider.setVisibility(View.GONE);
            return;
        }
        // The answer and divider are made visible before the animation so the answer can be laid
        // out and resized.
        itemViewHolder.tvAnswer.setVisibility(View.VISIBLE);
        itemViewHolder.viewDivider.setVisibility(View.VISIBLE);

        // Posting runs the animator on a later pass of the UI thread, after the visibility change
        // above has been applied.
        itemViewHolder.tvAnswer.post(new Runnable() {
            @Override
            public void run() {
                // The evaluator acts as a per-frame callback: fraction goes from 0 to 1 and drives
                // the answer size and the arrow rotation, 0 to 180 degrees on open and 180 back to
                // 0 on close; the value it returns is not read here.
                ValueAnimator expandAnim = ValueAnimator.ofObject(new TypeEvaluator() {

                    public Object evaluate(float fraction, Object startValue, Object endValue){
                        if(open){
                            itemViewHolder.tvAnswer.updateSize(fraction);
                            itemViewHolder.arrow.setRotation(fraction*180);
                        }else{
                            itemViewHolder.tvAnswer.updateSize(1-fraction);
                            itemViewHolder.arrow.setRotation((1-fraction)*180);
                            // Only on the last frame of a close are the answer and divider hidden.
                            if(fraction == 1){
                                itemViewHolder.tvAnswer.setVisibility(View.GONE);
                                itemViewHolder.viewDivider.setVisibility(View.GONE);
                            }
                        }
                        itemViewHolder.tvAnswer.invalidate();
                        itemViewHolder.tvAnswer.requestLayout();
                        itemViewHolder.viewDivider.invalidate();
                        itemViewHolder.viewDivider.requestLayout();
                        itemViewHolder.mainLl.invalidate();
                        itemViewHolder.mainLl.requestLayout();

                        return this;
                    }

                }, 0, 1);


                expandAnim.setDuration(duration);
                expandAnim.start();
            }
        });
    }

    @Override
    public int getItemCount() {
        return faqs.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView tvQuestion;
        ExpendableTextView tvAnswer;
        ImageView arrow;
        LinearLayout mainLl;
        View viewDivider;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvQuestion = itemView.findViewById(R.id.rbt_helpFaqItem_question);
            arrow = itemView.findViewById(R.id.rbt_helpFaqItem_arrow);
            tvAnswer = itemView.findViewById(R.id.rbt_helpFaqItem_answer);
            mainLl = itemView.findViewById(R.id.rbt_faqItem_mainLl);
            viewDivider = itemView.findViewById(R.id.viewDivider);
        }
    }

    private class FaqItem {
        String question;
        String answer;
        boolean isOpened = false;
    }
}
