/*
 * Lists a question's options as tappable rows and sends the first tapped option to the service as
 * an Answer carrying the option id, question id and reply token. On a successful reply it records
 * the correct option and the earned points, reports the outcome through
 * QuizAdapterContract.Question, and redraws every row. After that redraw, the chosen row shows the
 * correct or incorrect style with an icon, the right option shows the correct style, and the other
 * rows are grey. Until then, each row shows a colour from option_colors on its left border. The
 * inner view holder shares isClickable, userAnswerSelected, correctAnswer and earnedPoints with
 * the binding code.
 */
package br.com.fenrofen.rbt.ui.quiz;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.quiz.Answer;
import br.com.fenrofen.rbt.data.model.quiz.Option;
import br.com.fenrofen.rbt.data.model.quiz.Question;
import br.com.fenrofen.rbt.data.model.quiz.ResultAnswer;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.network.RBTService;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuizQuestionAdapter extends RecyclerView.Adapter<QuizQuestionAdapter.QuestionViewHolder> {
    private Question question;
    private QuizAdapterContract.Question contract;
    /**
     * Option id that the server marks as correct. It is null until an answer succeeds and is read
     * only when userAnswerSelected is not -1.
     */
    private String correctAnswer;
    /**
     * Position of the tapped row, or -1 for none. It is set on tap and reset to -1 when sending
     * fails.
     */
    private int userAnswerSelected = -1;
    /**
     * Cleared on the first tap and set back only when sending that answer fails, so each adapter
     * records at most one answer; a new question gets a new adapter.
     */
    private boolean isClickable = true;

    /**
     * Points from the last successful reply, passed on to the contract.
     */
    private int earnedPoints;

    public QuizQuestionAdapter(Question question, QuizAdapterContract.Question contract) {
        this.question = question;
        this.contract = contract;
    }

    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View answersRow = layoutInflater.inflate(R.layout.quiz_adapter_questions, parent, false);

        return new QuestionViewHolder(answersRow, contract);

    }

    @Override
    public void onBindViewHolder(@NonNull QuestionViewHolder questionViewHolder, int position) {
        questionViewHolder.textViewAnswer.setText(question.getOptions().get(position).getText());

        // initialize the layout background to the respective color
        setLeftLayoutColor(position, questionViewHolder);

    }

    /**
     * After an answer: if the options are A, B and C, the user picks B at position 1, and C is
     * correct, then row 1 turns to the incorrect colour with its icon, row 0 turns grey, and row 2
     * shows the correct colour without an icon.
     */
    private void setLeftLayoutColor(int position, QuestionViewHolder holder) {
        if (userAnswerSelected != -1) {
            if (userAnswerSelected == position) {

                // its the answer that the user clicked on
                if (correctAnswer.equals(question.getOptions().get(position).getOptionId())) {
                    setCorrectAnswer(holder);
                } else {
                    setIncorrectAnswer(holder);
                }

            } else {
                setRespectiveColor(holder, Color.LTGRAY, Color.LTGRAY, Typeface.DEFAULT);
            }


            // Runs for every row, the chosen one included, so a wrong choice still shows which
            // option was right. On a correct choice it reapplies the same colours to the chosen
            // row.
            if (correctAnswer.equals(question.getOptions().get(position).getOptionId())) {
                setCorrectAnswerNotSelected(holder);
            }

        } else {
            // Before any answer, each row gets the border colour for its position, the
            // QUIZ_TEXT_SELECTED text colour, and the layout's default background and icons.
            setRespectiveColor(holder, getColor(position, holder.textViewAnswer.getContext()),
                    ConstantsUtil.QUIZ_TEXT_SELECTED, Typeface.DEFAULT);
        }
    }

    /**
     * Reads the entry at position in the option_colors array, falling back to quiz_default when
     * that entry has no colour. The TypedArray is recycled because it must be returned after use.
     */
    private int getColor(int position, Context context) {

        TypedArray colors = context.getResources().obtainTypedArray(R.array.option_colors);
        int color = colors.getColor(position, ContextCompat.getColor(context, R.color.quiz_default));
        colors.recycle();
        return color;
    }

    private void setCorrectAnswer(QuestionViewHolder holder) {
        holder.layoutLeftBorder.setVisibility(View.GONE);
        holder.textViewAnswer.setTypeface(Typeface.DEFAULT_BOLD);
        holder.textViewAnswer.setTextColor(Color.WHITE);
        holder.constraintLayoutBackground.setBackgroundColor(ConstantsUtil.QUIZ_CORRECT);
        holder.imageViewCorrectAnswer.setVisibility(View.VISIBLE);
    }

    private void setIncorrectAnswer(QuestionViewHolder holder) {
        holder.layoutLeftBorder.setVisibility(View.GONE);
        holder.textViewAnswer.setTypeface(Typeface.DEFAULT_BOLD);
        holder.textViewAnswer.setTextColor(Color.WHITE);
        holder.constraintLayoutBackground.setBackgroundColor(ConstantsUtil.QUIZ_INCORRECT);
        holder.imageViewIncorrectAnswer.setVisibility(View.VISIBLE);
    }

    /**
     * Same as setCorrectAnswer but without the check icon; it marks the right option when the user
     * didn't pick it.
     */
    private void setCorrectAnswerNotSelected(QuestionViewHolder holder) {
        holder.layoutLeftBorder.setVisibility(View.GONE);
        holder.textViewAnswer.setTypeface(Typeface.DEFAULT_BOLD);
        holder.textViewAnswer.setTextColor(Color.WHITE);
        holder.constraintLayoutBackground.setBackgroundColor(ConstantsUtil.QUIZ_CORRECT);
    }

    @Override
    public int getItemCount() {
        return question.getOptions().size();
    }

    /**
     * Sets border, text colour and typeface, and puts background, icons and border visibility
     * back to the layout's defaults.
     */
    private void setRespectiveColor(QuestionViewHolder holder, int colorLeft, int textColor, Typeface typeface) {
        holder.layoutLeftBorder.setVisibility(View.VISIBLE);
        // newDrawable gives each reset its own drawable rather than one instance shared between
        // rows. The background is null when the layout had none.
        holder.constraintLayoutBackground.setBackground(holder.defaultBackground != null
                ? holder.defaultBackground.newDrawable() : null);
        holder.imageViewCorrectAnswer.setVisibility(holder.hiddenIconVisibility);
        holder.imageViewIncorrectAnswer.setVisibility(holder.hiddenIconVisibility);
        holder.layoutLeftBorder.setBackgroundColor(colorLeft);
        holder.textViewAnswer.setTextColor(textColor);
        holder.textViewAnswer.setTypeface(typeface);
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout layoutLeftBorder;
        private TextView textViewAnswer;
        private QuizAdapterContract.Question clickTreatment;
        private ImageView imageViewCorrectAnswer;
        private ImageView imageViewIncorrectAnswer;
        private ConstraintLayout constraintLayoutBackground;
        /**
         * State of the layout's original background, captured before any styling so that a
         * recycled row can be reset to it.
         */
        private Drawable.ConstantState defaultBackground;
        /**
         * The check icon's visibility as inflated from the layout, reused to hide both icons on
         * reset.
         */
        private int hiddenIconVisibility;

        public QuestionViewHolder(View itemView, QuizAdapterContract.Question clickTreatment) {
            super(itemView);

            this.clickTreatment = clickTreatment;

            layoutLeftBorder = itemView.findViewById(R.id.layoutLeftBorder);
            constraintLayoutBackground = itemView.findViewById(R.id.constraintLayout);
            textViewAnswer = itemView.findViewById(R.id.textViewAnswer);
            imageViewCorrectAnswer = itemView.findViewById(R.id.imageViewCorrectAnswer);
            imageViewIncorrectAnswer = itemView.findViewById(R.id.imageViewIncorrectAnswer);

            Drawable background = constraintLayoutBackground.getBackground();
            defaultBackground = background != null ? background.getConstantState() : null;
            hiddenIconVisibility = imageViewCorrectAnswer.getVisibility();

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the first tap counts, both while a request is pending and after it succeeds.
            if (isClickable) {
                isClickable = false;
                // Position at the moment of the tap; the same index picks the option to send and
                // the row to style.
                int position = getAdapterPosition();
                Option selectedOption = question.getOptions().get(position);

                userAnswerSelected = position;

                RBTService service = RBTClient.getMockService(v.getContext());
                Answer answer = new Answer();
                answer.setOptionId(selectedOption.getOptionId());
                answer.setQuestionId(question.getQuestionId());
                answer.setReplyToken(question.getReplyToken());

                service.answerQuestion(RBTClient.getHeaders(v.getContext()), answer)
                        .enqueue(new Callback<ResultAnswer>() {
                            @Override
                            public void onResponse(Call<ResultAnswer> call, Response<ResultAnswer> response) {
                                if (response.isSuccessful()) {

                                    earnedPoints = response.body().getEarnedPoints();

                                    // When the reply names no correct option, the tapped option is
                                    // taken as correct, so the answer is reported as correct and
                                    // the chosen row gets the correct style.
                                    correctAnswer = response.body().getCorrectOption() != null
                                            ? response.body().getCorrectOption()
                                            : selectedOption.getOptionId();

                                    // The host is told first, and the rows are redrawn right
                                    // after, within the same callback.
                                    clickTreatment.OnAnswerClick(position,
                                            correctAnswer.equals(
                                                    selectedOption.getOptionId()),
                                            earnedPoints);

                                    QuizQuestionAdapter.this.notifyDataSetChanged();
                                } else {
                                    // Reverting both fields lets the user tap again and keeps
                                    // setLeftLayoutColor in its unanswered branch.
                                    isClickable = true;
                                    userAnswerSelected = -1;
                                    Toast.makeText(v.getContext(), R.string.toast_generic_error, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResultAnswer> call, Throwable t) {
                                isClickable = true;
                                userAnswerSelected = -1;
                                Toast.makeText(v.getContext(), R.string.toast_generic_error, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
    }
}
