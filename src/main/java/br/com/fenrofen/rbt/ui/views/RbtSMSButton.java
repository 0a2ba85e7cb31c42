/*
 * A resend button that, on startCountDown, hides the send text and shows a countdown in seconds.
 * It ends when the time runs out or cancelCountDown is called, then shows the button again and
 * notifies the listener. The countdown runs on an AsyncTask thread that polls the clock and
 * publishes whole seconds to the UI thread. The cancel flag and the generation counter are shared
 * between the UI thread and that thread, hence volatile, and the counter lets a newer countdown
 * retire an older one.
 */
package br.com.fenrofen.rbt.ui.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.fenrofen.rbt.R;

import java.text.DecimalFormat;

public class RbtSMSButton extends RelativeLayout {

    public interface SMSButtonListener {
        void onCountFinished(TextView countView);
    }

    private static final int REVERSE_COUNT_TIMEOUT = 5000;

    protected TextView sendButton;
    protected TextView reverseCount;
    protected ViewGroup reverseCountGrp;

    /**
     * Set by cancelCountDown to end the running loop, and reset by each startCountDown.
     */
    private volatile boolean cancel = false;

    /**
     * Incremented by each startCountDown; a task whose captured value no longer matches stops
     * looping and skips its post-execute work.
     */
    private volatile int generation = 0;

    private SMSButtonListener mCallback;

    /**
     * Inflates the same layout as the XML constructor.
     */
    public RbtSMSButton(Context context) {
        this(context, null);
    }

    public RbtSMSButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.rbt_register_sms_button, this, true);

        sendButton = (TextView) findViewById(R.id.rbt_smsBtnResend);
        reverseCountGrp = (ViewGroup) findViewById(R.id.rbt_smsReverseCountGrp);
        reverseCount = (TextView) reverseCountGrp.findViewById(R.id.rbt_smsReverseCount);
    }

    /**
     * Same as the two-argument constructor but inflates the given layout, which must contain the
     * same three ids.
     */
    public RbtSMSButton(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this, true);

        sendButton = (TextView) findViewById(R.id.rbt_smsBtnResend);
        reverseCountGrp = (ViewGroup) findViewById(R.id.rbt_smsReverseCountGrp);
        reverseCount = (TextView) reverseCountGrp.findViewById(R.id.rbt_smsReverseCount);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwarded so the inner send text is enabled or disabled along with this container.
        sendButton.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // Also set on the inner send text, since taps on it go to its own listener rather than
        // this container's.
        sendButton.setOnClickListener(l);
    }

    public void startCountDown(final long countMillis) {

        sendButton.setVisibility(INVISIBLE);
        reverseCountGrp.setVisibility(VISIBLE);
        // The first label is shown straight away, e.g. 30000 ms shows "30s", because the task
        // publishes only after a second has passed.
        reverseCount.setText(formatTime(countMillis / 1000));

        cancel = false;
        // Captured before the task starts, so a later call that increments generation ends this
        // task's loop.
        final int taskGeneration = ++generation;

        new AsyncTask<String, Long, Long>() {

            @Override
            protected Long doInBackground(String... params) {
                long startTime = System.currentTimeMillis();
                long countDown = startTime;
                long actualTime = 0;

                // Polls the clock continuously, with no sleep, until cancelled, superseded or out
                // of time.
                while (!cancel && taskGeneration == generation) {

                    actualTime = System.currentTimeMillis();

                    // Publish the remaining time about once per second
                    if (actualTime - countDown > 1000) {
                        long timeNow = actualTime - startTime;
                        // Example with countMillis 30000: the first publish comes at about 1001 ms
                        // elapsed, timeLeft is 28999, 28.999 s rounds to 29 and shows "29s".
                        long timeLeft = countMillis - timeNow;
                        float timeLeftSeconds = (float) timeLeft / 1000f;
                        publishProgress((long) Math.round(timeLeftSeconds));
                        countDown = actualTime;
                    }

                    // Leaves once the elapsed time exceeds countMillis; onPostExecute does not use
                    // the returned time.
                    if (actualTime - startTime > countMillis) {
                        break;
                    }
                }

                return actualTime;
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                super.onProgressUpdate(values);
                reverseCount.setText(formatTime(values[0]));
            }

            // Also runs after cancelCountDown, because cancelling only ends the loop. Either way
            // the button is restored and the callback fires, unless a newer countdown has started.
            @Override
            protected void onPostExecute(Long actualTime) {
                super.onPostExecute(actualTime);
                // A task whose countdown was replaced must not restore the button or fire the
                // callback for the newer one.
                if (taskGeneration != generation) {
                    return;
                }
                sendButton.setVisibility(VISIBLE);
                reverseCountGrp.setVisibility(INVISIBLE);
                if (mCallback != null) {
                    mCallback.onCountFinished(reverseCount);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * DecimalFormat "00" pads to at least two digits: 5 gives "05s", 120 gives "120s".
     */
    private String formatTime(long seconds) {
        DecimalFormat formatter = new DecimalFormat("00");
        String formatStr = new StringBuilder(formatter.format(seconds)).append("s").toString();
        return formatStr;
    }

    /**
     * Only flags the loop to stop; the UI is restored later, in onPostExecute.
     */
    public void cancelCountDown() {
        this.cancel = true;
    }

    public void setCallback(SMSButtonListener callback) {
        this.mCallback = callback;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

}
