package app.core.music;

import com.musicplayer.mp3music.s10music.R;

/**
 * Attribute arrays read by the app's custom views. Indices follow the declare-styleable order in
 * res/values/attrs.xml.
 */
public class Styleable {
    public static final int[] vumeter_VuMeterView = R.styleable.VuMeterView;
}
