/*
 * Shows and edits an audio equalizer on one screen: a five-point line chart of band levels, a
 * horizontal list of presets, two rotary knobs, an on/off switch and a music-volume slider.
 * onCreateView binds the views, then initEqualizer builds the preset list from a temporary
 * Equalizer on the global output session, wires the listeners and restores the state held by
 * MusicService, and updateActiveState then applies the saved on/off state. Preset picks, finished
 * chart edits and knob turns are forwarded to MusicService, the knobs only while the saved state
 * is on. The switch also persists its state through PreferencesHelper. The chart curve, presets
 * (whose entry 0 is the editable custom curve) and chartHeight are shared by the chart callbacks,
 * which start only after the chart has been laid out.
 */
package app.detail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.custom_view.CrollerView;
import com.alrivan.appmusic.musicplayer.models.EqualizerSelect;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;
import com.alrivan.appmusic.musicplayer.service.MusicService;

import app.adapter.EqualizerAdapter;
import app.ui.animation.AnimationLoader;
import app.music.player.core.listener.CrollerChangeListener;
import app.music.util.ClickThrottle;
import app.music.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import com.alrivan.appmusic.musicplayer.custom_view.LineChartView;

/**
 * Acts as the back button's click listener, the chart's band edit listener and the on/off switch's
 * listener.
 */
public class EqualizerFragment extends Fragment implements View.OnClickListener,
        LineChartView.BandEditListener,
        CompoundButton.OnCheckedChangeListener {
    private View rootView;
    private RecyclerView recyclerView;
    private EqualizerAdapter adapter;
    private ImageView backgroundView1;
    private ImageView backgroundView2;
    private AnimationSet fadeInAnim;
    private AnimationSet fadeOutAnim;

    private CrollerView bassCroller;
    private CrollerView chessCroller;
    private ImageView backButton;
    /**
     * Host activity captured in onCreate, used as the context of the preset list's layout manager.
     */
    private Context activity;
    private LineChartView chart;
    private LineChartData chartData;
    private TextView activeStatusText;
    private SeekBar volumeSeekBar;
    /**
     * Entry 0 is the custom curve built from chart edits, and entries 1 onward are the device
     * presets in the Equalizer's own order, so list position p holds device preset p - 1. Each
     * entry holds five band levels in the chart's y units.
     */
    private ArrayList<EqualizerSelect> presets;
    private SwitchCompat activeSwitch;
    /**
     * Pixel height of the chart, measured once in setupChart's layout callback; onBandDragged
     * divides by it to turn a drag distance into a level change.
     */
    private float chartHeight;
    private int selectedPreset = 1;
    private AudioManager audioManager;
    private VolumeObserver volumeObserver;
    /**
     * One label per chart point at x = 0 to 4; setupChart indexes it for exactly five points.
     */
    private String[] bandLabels = {"60Hz", "230Hz", "910Hz", "3.6kHz", "14kHz"};


    /**
     * Set by the host and called from onClick after the back button; while it is null, back does
     * nothing.
     */
    private BackListener backListener;

    public interface BackListener {
        void onBack();
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Restyles the screen for the on or off state without touching MusicService: curve colour,
     * status text, list selectability, chart editing and both knobs. It is called at the end of
     * onCreateView and from onCheckedChanged, and it needs chartData, presets and adapter from
     * initEqualizer to exist.
     */
    public void updateActiveState(boolean isActive) {
        Line lineData = chartData.getLines().get(0);
        activeStatusText.setText(isActive ? getResources().getString(R.string.common_on) : getResources().getString(R.string.common_off));
        lineData.setColor(isActive ? getContext().getResources().getColor(R.color.white) : getContext().getResources().getColor(R.color.white_30));
        // Cập nhật trạng thái active cho các EqualizerSelect khi on/off
        for (EqualizerSelect preset : presets) {
            // The active flag of every preset is cleared in both states, not only when turning
            // off.
            preset.setActive(false); // Cập nhật trạng thái active
        }

        if (adapter != null) {
            adapter.setSelectable(isActive);
            adapter.notifyDataSetChanged(); // Cập nhật lại adapter
        }
        // The chart gets the same flag as the list, so both ways of changing the curve follow the
        // switch.
        chart.setEnabledQualizer(isActive);
        chart.invalidate();// Phải gọi invalidate() để vẽ lại biểu đồ sau khi thay đổi trạng thái

        // The knobs are locked while off and are redrawn below with the white_30 and blue_5033aaff
        // colour resources, or with white_EDEDED, white and blue_33aaff when on.
        chessCroller.setCanChange(isActive);
        bassCroller.setCanChange(isActive);
        if (!isActive) {
            bassCroller.setBackCircleColor(getContext().getResources().getColor(R.color.white_30));
            bassCroller.setProgressSecondaryColor(getContext().getResources().getColor(R.color.white_30));
            bassCroller.setIndicatorColor(getContext().getResources().getColor(R.color.blue_5033aaff));
            bassCroller.setProgressPrimaryColor(getContext().getResources().getColor(R.color.blue_5033aaff));
            bassCroller.setLabelColor(getContext().getResources().getColor(R.color.white_30));

            chessCroller.setBackCircleColor(getContext().getResources().getColor(R.color.white_30));
            chessCroller.setProgressSecondaryColor(getContext().getResources().getColor(R.color.white_30));
            chessCroller.setIndicatorColor(getContext().getResources().getColor(R.color.blue_5033aaff));
            chessCroller.setProgressPrimaryColor(getContext().getResources().getColor(R.color.blue_5033aaff));
            chessCroller.setLabelColor(getContext().getResources().getColor(R.color.white_30));

        } else {
            bassCroller.setBackCircleColor(getContext().getResources().getColor(R.color.white_EDEDED));
            bassCroller.setProgressSecondaryColor(getContext().getResources().getColor(R.color.white));
            bassCroller.setIndicatorColor(getContext().getResources().getColor(R.color.blue_33aaff));
            bassCroller.setProgressPrimaryColor(getContext().getResources().getColor(R.color.blue_33aaff));
            bassCroller.setLabelColor(getContext().getResources().getColor(R.color.white));

            chessCroller.setBackCircleColor(getContext().getResources().getColor(R.color.white_EDEDED));
            chessCroller.setProgressSecondaryColor(getContext().getResources().getColor(R.color.white));
            chessCroller.setIndicatorColor(getContext().getResources().getColor(R.color.blue_33aaff));
            chessCroller.setProgressPrimaryColor(getContext().getResources().getColor(R.color.blue_33aaff));
            chessCroller.setLabelColor(getContext().getResources().getColor(R.color.white));

        }
    }

    /**
     * Builds a single cubic line of five points at x = 0 to 4, all starting at level 0 and
     * labelled from bandLabels, and fixes the y range at -1200 to 1200 whatever the data. It must
     * run before anything reads chartData, which is why initEqualizer calls it before creating the
     * adapter.
     */
    private void setupChart() {

        List<AxisValue> axisValues = new ArrayList<>();
        List<PointValue> pointValues = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            float x = i;
            float y = 0;
            pointValues.add(new PointValue(x, y));
            axisValues.add(new AxisValue(x).setLabel(bandLabels[i])); // Hiển thị tên tần số tương ứng với mỗi band
        }

        Line line = new Line(pointValues);
        line.setColor(getResources().getColor(R.color.white)).setCubic(true);
        List<Line> lines = new ArrayList<>();
        lines.add(line);

        chartData = new LineChartData(lines);

        chartData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
        chartData.setValueLabelsTextColor(getResources().getColor(R.color.white));
        chartData.setValueLabelBackgroundEnabled(false);

        // The left axis stays in the layout, but its text is transparent, so no level numbers
        // appear.
        chartData.setAxisYLeft(new Axis().setHasLines(false).setTextColor(Color.TRANSPARENT).setHasSeparationLine(false));

        chart.setLineChartData(chartData);
        // With automatic calculation off, hellocharts keeps the viewport set below instead of
        // fitting it to each preset's values, so equal levels sit at the same height.
        chart.setViewportCalculationEnabled(false);
        // Viewport takes left, top, right, bottom: x spans the five points 0 to 4, and y runs from
        // 1200 at the top to -1200 at the bottom. onBandDragged relies on this 2400-unit span.
        Viewport viewport = new Viewport(0f, 1200f, 4f, -1200f);
        chart.setMaximumViewport(viewport);
        chart.setCurrentViewport(viewport);
        chart.setZoomType(lecho.lib.hellocharts.gesture.ZoomType.HORIZONTAL);
        chart.setZoomEnabled(false);

        ViewTreeObserver vto = chart.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; on older versions the
                // listener stays attached and this block runs on every layout pass.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    chart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // The size is known only after layout. The fragment registers as the chart's edit
                // listener only after chartHeight is set, so the drag callbacks never divide by
                // the initial 0.
                chartHeight = chart.getHeight();
                chart.setWithView(chart.getWidth());
                chart.setHeghtView(chartHeight);
                chart.setListenerSeekbar(EqualizerFragment.this);

            }
        });
    }

    /**
     * Sends a preset to MusicService if it is running; otherwise nothing is applied or queued. The
     * index passed on is presetIndex - 1, which turns a list position back into the device preset
     * number: position 3 becomes device preset 2, and the custom entry at position 0 becomes -1.
     */
    private void applyPreset(EqualizerSelect preset, int presetIndex) {
        if (preset != null) {
            if (MusicService.getInstance() != null) {
                MusicService.getInstance().applyEqualizerPreset(preset, presetIndex - 1);
            }
        }
    }

    /**
     * Builds the preset list and wires every control. A throwaway Equalizer is created here only
     * to read the device's preset names and band levels, and it is released at the end; playback
     * effects stay with MusicService. The switch is checked before its listener is attached, so
     * restoring the saved state does not call onCheckedChanged.
     */
    private void initEqualizer() {
        final boolean isEnabled = PreferencesHelper.isEqualizerEnabled(getContext());
        activeSwitch.setChecked(isEnabled);
        activeSwitch.setOnCheckedChangeListener(this);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        presets = new ArrayList<>();

        setupChart();

        // Priority 100 on audio session 0, the global output mix. usePreset below changes this
        // instance's band levels so they can be read, and getBandLevel returns millibels, the
        // numbers the chart plots.
        Equalizer equalizer = new Equalizer(100, 0);
        Log.e("TAG", "initData: " + equalizer);
        equalizer.setEnabled(true);

        // Lấy tên các preset từ Equalizer
        short numPresets = equalizer.getNumberOfPresets();
        String[] presetNames = new String[numPresets];
        for (int i = 0; i < numPresets; i++) {
            presetNames[i] = equalizer.getPresetName((short) i);
        }

        // Icons are matched by device preset index: preset i gets the i-th drawable, and presets
        // past the tenth get no icon set here.
        ArrayList<Integer> equalizerIconList = new ArrayList<>();

        equalizerIconList.add(R.drawable.equalizer_item_normal);
        equalizerIconList.add(R.drawable.equalizer_item_classical);
        equalizerIconList.add(R.drawable.equalizer_item_dance);
        equalizerIconList.add(R.drawable.equalizer_item_flat);
        equalizerIconList.add(R.drawable.equalizer_item_folk);
        equalizerIconList.add(R.drawable.equalizer_item_heavy_metal);
        equalizerIconList.add(R.drawable.equalizer_item_hip_hop);
        equalizerIconList.add(R.drawable.equalizer_item_jazz);
        equalizerIconList.add(R.drawable.equalizer_item_pop);
        equalizerIconList.add(R.drawable.equalizer_item_rock);
        // The custom entry goes first with five zero levels, which shifts every device preset one
        // place down the list.
        presets.add(new EqualizerSelect(R.drawable.equalizer_item_flat, getContext().getResources().getString(R.string.custom),
                false, false, new int[]{0, 0, 0, 0, 0}));
        for (int i = 0; i < numPresets; i++) {
            EqualizerSelect preset = new EqualizerSelect();
            String name = presetNames[i];
            // Five slots to match the chart points, holding levels as int millibels.
            int[] bandLevels = new int[5];
            preset.setName(name);
            equalizer.usePreset((short) i);
            // Only the first five bands are read, to match the five chart points and bandLabels.
            // A device with fewer bands leaves the missing ones at 0.
            for (int j = 0; j < Math.min(5, equalizer.getNumberOfBands()); j++) {
                Log.e("FragmentEqualizer", "AAA: " + equalizer.getBandLevel((short) j));

                bandLevels[j] = equalizer.getBandLevel((short) j);
            }
            preset.setValue(bandLevels);
            if (i < equalizerIconList.size()) {
                preset.setImg_icon(equalizerIconList.get(i));
            }
            presets.add(preset);
        }
        // Picking an item animates each of the five points to that preset's levels over 250 ms and
        // applies it through applyPreset, which translates the position into the device index.
        adapter = new EqualizerAdapter(getContext(), presets, new EqualizerAdapter.OnEqualizerSelectListener() {
            @Override
            public void onItemSelected(int position) {
                Line lineData = chartData.getLines().get(0);
                for (int i = 0; i < 5; i++) {
                    lineData.getValues().get(i).setTarget(lineData.getValues().get(i).getX(),
                            presets.get(position).getValue()[i]);
                }
                chart.startDataAnimation(250);
                applyPreset(presets.get(position),position);
            }
        }, false, -1);
        adapter.setSelectable(isEnabled); // cap nhat gia tri true hoac false cho adapter theo switch
        recyclerView.setAdapter(adapter);

        bassCroller.setActivated(false);
        chessCroller.setActivated(false);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // The slider works in the music stream's own steps, from 0 to its maximum, so no scaling
        // is needed in either direction.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (audioManager != null) {
                    // Flags 0 sets the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The Handler is created on the main thread, so onChange runs there and may touch the
        // slider. Registering on Settings.System.CONTENT_URI with descendants means that any
        // system setting change, not only volume, triggers a re-read.
        volumeObserver = new VolumeObserver(new Handler());
        ContentResolver contentResolver = getContext().getApplicationContext().getContentResolver();
        contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);

        // State is restored only when the service exists, its equalizer exists and is enabled, and
        // a bass boost exists; otherwise none of the restoring steps below run.
        if (MusicService.getInstance()!= null) {
            if (MusicService.getInstance().getEqualizer() != null) {
                if (MusicService.getInstance().getEqualizer().getEnabled()) {
                    if (MusicService.getInstance().getBassBoost() != null) {
                        if (MusicService.getInstance().getEqualizerModel().getNameEqualizerModel() != null) {
                            if (presets != null && presets.size() > 0) {
                                for (int i = 0; i < presets.size(); i++) {
                                    // Presets are matched by name against the service's saved
                                    // model name, and the first match wins, so a device preset
                                    // sharing the custom entry's name resolves to position 0.
                                    if (presets.get(i).getName().equals(MusicService.getInstance().getEqualizerModel().getNameEqualizerModel())) {
                                        if (i == 0) {
                                            // The custom curve is the one the service applied last.
                                            presets.get(0).setValue(MusicService.getInstance().getEqualizerModel().getSeekbarpos());
                                        }
                                        adapter.setSelectedPosition(i); // Update selected position
                                        adapter.notifyItemChanged(i); // Notify the adapter to update UI
                                        Line lineData = chartData.getLines().get(0); // Set the lineData for the selected preset
                                        for (int j = 0; j < 5; j++) {
                                            lineData.getValues().get(j).setTarget(lineData.getValues().get(j).getX(), presets.get(i).getValue()[j]);
                                        }
                                        recyclerView.scrollToPosition(i);
                                        chart.startDataAnimation(250);
                                        break; // Exit the loop once we find the matching preset
                                    }
                                }
                            }
                        }
                        if(MusicService.getInstance().getBassBoost() != null) {
                            // Effect strengths run from 0 to 1000 and are scaled by 40/1000 with
                            // integer division into knob positions: 500 gives 20, and 999 gives
                            // 39.
                            bassCroller.setProgress(MusicService.getInstance().getBassBoost().getRoundedStrength() * 40 / 1000);
                        }
                        if(MusicService.getInstance().getVirtualizer() != null) {
                            chessCroller.setProgress(MusicService.getInstance().getVirtualizer().getRoundedStrength() * 40 / 1000);
                        }
                    }
                }
            }
        }


        bassCroller.setOnCrollerChangeListener(new CrollerChangeListener() {
            @Override
            public void onStartTrackingTouch(CrollerView croller) {
            }

            @Override
            public void onProgressChanged(CrollerView croller, int position) {
                // The preference is read on every change, so turning the switch off stops knob
                // changes from reaching the service at once. The raw knob position is passed on.
                if (PreferencesHelper.isEqualizerEnabled(getContext()) ) {
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setBassStrength(position);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(CrollerView croller) {
            }
        });

        chessCroller.setOnCrollerChangeListener(new CrollerChangeListener() {
            @Override
            public void onStartTrackingTouch(CrollerView croller) {
            }

            @Override
            public void onProgressChanged(CrollerView croller, int position) {
                if (PreferencesHelper.isEqualizerEnabled(getContext())) {
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setVirtualizerStrength(position);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(CrollerView croller) {
            }
        });

        // The temporary instance is disabled and released once its data has been copied into
        // presets.
        equalizer.setEnabled(false);
        equalizer.release();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before initEqualizer uses them, and updateActiveState runs last because
        // it needs chartData, presets and adapter from initEqualizer.
        rootView = inflater.inflate(R.layout.fragment_equalizer, container, false);
        loadAnimations();
        bindViews();
        initEqualizer();
        updateActiveState(PreferencesHelper.isEqualizerEnabled(getContext()));
        // The background shows the main screen's current bitmap when there is one.
        if (MainActivity.getInstance() != null && MainActivity.getInstance().getCurrentBitmap() != null) {
            backgroundView2.setImageBitmap(MainActivity.getInstance().getCurrentBitmap());
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The observer writes to volumeSeekBar, which belongs to this view, so it is unregistered
        // together with the view; onDestroy repeats the same step.
        if (volumeObserver != null) {
            ContentResolver contentResolver = getContext().getApplicationContext().getContentResolver();
            contentResolver.unregisterContentObserver(volumeObserver);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (volumeObserver != null) {
            ContentResolver contentResolver = getContext().getApplicationContext().getContentResolver();
            contentResolver.unregisterContentObserver(volumeObserver);
        }
        super.onDestroy();
    }

    /**
     * Looks up every control in rootView, so it must run after inflation and before initEqualizer.
     */
    private void bindViews() {
        backButton = rootView.findViewById(R.id.img_frm_equalizer__img_back);
        backgroundView1 = rootView.findViewById(R.id.img_frm_equalizer__background_view1);
        backgroundView2 = rootView.findViewById(R.id.img_frm_equalizer__background_view2);
        backButton.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.rcv_frm_equalizer__list_equalizer);
        activeSwitch = rootView.findViewById(R.id.sw_frm_equalizer__sw_active);
        activeStatusText = rootView.findViewById(R.id.tv_frm_equalizer__active_on_off);
        chart = rootView.findViewById(R.id.chart_frm_equalizer__chart_equalizer);
        bassCroller = rootView.findViewById(R.id.croller_frm_equalizer__bass);
        chessCroller = rootView.findViewById(R.id.croller_frm_equalizer__chess);
        volumeSeekBar = rootView.findViewById(R.id.seek_frm_equalizer__volume);
    }

    private void loadAnimations() {
        fadeInAnim = (AnimationSet) AnimationLoader.loadAnimation(getActivity(), R.anim.anim_alpha_in);
        fadeOutAnim = (AnimationSet) AnimationLoader.loadAnimation(getActivity(), R.anim.anim_alpha_out);
    }

    @Override
    public void onClick(View v) {
        // ClickThrottle.allowClick gates rapid repeat clicks, and a rejected click is dropped.
        if (!ClickThrottle.allowClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.img_frm_equalizer__img_back:
                // The back callback runs 100 ms later on the main thread's looper and is skipped
                // if no listener is set by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (backListener != null) {
                            backListener.onBack();
                        }
                    }

                }, 100);
                break;
        }
    }

    @Override
    public void onBandDragged(int lineIndex, int pointIndex, PointValue pointValue, float dragDistance) {
        if (pointIndex <= 4 && pointIndex >= 0) {
            chart.cancelDataAnimation();
            Line lineData = chartData.getLines().get(0);
            float v = lineData.getValues().get(pointIndex).getY();

            v = v + ((dragDistance) * 2400) / chartHeight;

            if (v < -900) {
                v = -900;
            } else if (v > 900) {
                v = 900;
            }
            lineData.getValues().get(pointIndex).setTarget(lineData.getValues().get(pointIndex).getX(), v);
            chart.startDataAnimation();
            // The new level goes straight into the custom entry, keeping presets[0] equal to what
            // the chart shows for this point. Nothing reaches the service until onBandEditEnded.
            presets.get(0).getValue()[pointIndex] = (int) v;
        }
    }

    @Override
    public void onBandEditEnded(int pointIndex) {
        Line lineData = chartData.getLines().get(0);

        for (int i = 0; i < 5; i++) {
            if (i != pointIndex) {
                presets.get(0).getValue()[i] = (int) lineData.getValues().get(i).getY();
            }
        }
        applyPreset(presets.get(0),0);
    }

    @Override
    public void onBandSet(int lineIndex, int pointIndex, PointValue pointValue, float newValue) {
        if (pointIndex <= 4 && pointIndex >= 0) {
            chart.cancelDataAnimation();
            Line lineData = chartData.getLines().get(0);

            if (newValue < -900) {
                newValue = -900;
            } else if (newValue > 900) {
                newValue = 900;
            }
            lineData.getValues().get(pointIndex).setTarget(lineData.getValues().get(pointIndex).getX(), newValue);
            chart.startDataAnimation(1);
            presets.get(0).getValue()[pointIndex] = (int) newValue;
        }
    }

    /**
     * Moves the list highlight to the custom entry as soon as a band edit starts, but only while
     * the list is selectable, which updateActiveState ties to the switch.
     */
    @Override
    public void onBandEditStarted(int pointIndex) {
        // Đảm bảo adapter đã được khởi tạo
        if (adapter != null && recyclerView != null) {
            // Chỉ cho phép người dùng chọn lại khi adapter đang ở trạng thái "selectable"
            if (adapter.isSelectable()) {
                // Cập nhật vị trí được chọn về 0
                adapter.setSelectedPosition(0);

                // Thông báo adapter biết để cập nhật UI
                adapter.notifyDataSetChanged();

                // Tự động cuộn recyclerView đến item đầu tiên
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * An inner class, so it can read the fragment's audioManager and volumeSeekBar; the null
     * checks cover calls made before initEqualizer sets them.
     */
    public class VolumeObserver extends ContentObserver {
        public VolumeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Re-reads the music stream volume on each notification, so volume changes made
            // outside this screen move the slider.
            if (audioManager != null && volumeSeekBar != null) {
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().setEffectsEnabled(isChecked);
        }
        if (getContext() != null) {
            PreferencesHelper.setEqualizerEnabled(getContext(), isChecked);
        }
        updateActiveState(isChecked);
    }
}
