/*
 * A DialogFragment that lets the user choose a sleep-timer length in minutes from a spinner.
 * Choosing the start label passes the chosen minute value to a TimerSelectListener and saves the
 * spinner position in SettingsStore. The saved position preselects the spinner the next time the
 * dialog opens. setListener must be called before the start label is tapped.
 */
package app.music.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.settings.SettingsStore;

import com.musicplayer.mp3music.s10music.R;

import java.util.ArrayList;
import java.util.List;

public class SleepTimerDialog
        extends DialogFragment
{

    /**
     * Dereferenced without a check when the start label is tapped.
     */
    private TimerSelectListener listener;
    private Spinner timeSpinner;
    private TextView startView;

    public void setListener(TimerSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_set_timer, container, false);
        timeSpinner = rootView.findViewById(R.id.spn_time_sleep);
        startView = rootView.findViewById(R.id.txv_sleep_timer_popup_start);

        final List<String> timeStrings = new ArrayList<>();
        final List<Integer> timeValue = new ArrayList<>();
        // The loop runs with i = 1, 6, …, 116 and adds i + 4, which gives 24 entries: 5, 10, …,
        // 120 minutes. Labels and values share indexes, so a spinner position maps directly to its
        // minute value.
        for (int i = 1; i <= 120; i += 5) {
            timeStrings.add((i + 4) + " mins");
            timeValue.add(i + 4);
        }

        ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, timeStrings);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(timeAdapter);
        timeSpinner.setSelection(0);

        // The saved value is a spinner index, not minutes. It must stay below 24 to match an entry
        // in the list.
        int previousPosition = SettingsStore
                .from(getActivity())
                .getInt("SLEEP_TIMER_POSITION", 0);

        timeSpinner.setSelection(previousPosition);

        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener receives minutes, for example 15 for position 2.
                listener.onTimeSelected(timeValue.get(timeSpinner.getSelectedItemPosition()));


                // The position is saved after the listener runs. The fragment is not dismissed
                // here.
                SettingsStore
                        .from(getActivity())
                        .putInt("SLEEP_TIMER_POSITION", timeSpinner.getSelectedItemPosition());
            }
        });

        // getDialog() is non-null only while the fragment is showing as a dialog, which holds
        // during onCreateView in that mode.
        getDialog().setTitle("Time To Sleep");

        return rootView;
    }

    public interface TimerSelectListener {
        void onTimeSelected(int time);
    }
}
