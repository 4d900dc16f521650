/*
 * A view that draws blockNumber rectangles and asks for a redraw about every 16 ms. Each
 * rectangle's top follows a VuMeterBar. Its targets are fractions of the content height, taken
 * from a table of random levels through one cursor that cycles over 10 slots. In running mode an
 * arrived bar gets a new target each frame. stop sends bars to a rest line near the bottom, and
 * stopped mode holds them still. Attributes set the count, spacing, speed, colour, base offset and
 * whether the meter starts stopped.
 */
package com.alrivan.appmusic.musicplayer.support.vumeter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.core.music.Styleable;

import com.musicplayer.mp3music.s10music.R;

import java.util.Random;

public class VuMeterView extends View {
    // Mode constants
    private static final int MODE_STOPPED = 0;
    /**
     * In STOPPING, bars still step toward their targets but get no new ones. In STOPPED, bars that
     * have not arrived do not move at all.
     */
    private static final int MODE_STOPPING = 1;
    private static final int MODE_RUNNING = 2;

    // Default values
    private static final float DEFAULT_BLOCK_SPACING = 20;
    private static final int DEFAULT_BLOCK_NUMBER = 3;
    private static final int DEFAULT_SPEED = 10;
    private static final float DEFAULT_BASE_OFFSET = 30;
    private static final int DEFAULT_COLOR = R.color.blue_33aaff;

    // Number of random levels per block
    private static final int RANDOM_NUMBER_SIZE = 10;

    // Attributes
    private int blockNumber;
    private int speed;
    private float blockSpacing;
    private int color;
    private float baseOffset;

    // View's values
    private int currentBlock;
    /**
     * Zero means onDraw must recompute the width. It starts at zero and the block count and
     * spacing setters reset it.
     */
    private int blockWidth;
    private int blockLeft;
    private int blockTop;
    private int blockRight;

    private int width;
    private int height;

    /**
     * levels[block][slot] holds fractions from 0.1 up to just under 1 of the content height, used
     * as bar positions.
     */
    private float[][] levels;
    private VuMeterBar[] bars;
    /**
     * Shared by all bars. Each new target moves it one slot on, wrapping from 9 back to 0.
     */
    private int cursor;

    private Paint paint = new Paint();

    // To generate random bars' heights
    private Random random = new Random();

    // mode - determines view's behavior when onDraw()
    private int mode;

    /**
     * Callers build val from the cursor before it advances, so each target uses the current slot
     * and the next target uses the following one.
     */
    private void setBarTarget(int index, float val) {
        this.advanceCursor();
        bars[index].setTarget(val);
    }

    private int advanceCursor() {
        cursor++;
        if (cursor >= RANDOM_NUMBER_SIZE)
            cursor = 0;

        return cursor;
    }

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs, 0);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.vumeter_VuMeterView, defStyle, 0);

        // Values are read by index from Styleable.vumeter_VuMeterView: 0 colour, 1 block count, 2
        // spacing, 3 speed, 5 base offset and 4 the anchored flag, each with the default above.
        color = a.getColor(0, getContext().getResources().getColor(DEFAULT_COLOR));
        blockNumber = a.getInt(1, DEFAULT_BLOCK_NUMBER);
        blockSpacing = a.getDimension(2, DEFAULT_BLOCK_SPACING);
        speed = a.getInt(3, DEFAULT_SPEED);
        baseOffset = a.getDimension(5, DEFAULT_BASE_OFFSET);
        boolean anchored = a.getBoolean(4, false);

        a.recycle();

        // Only the array is made here, with null entries. Bar objects are created later in onDraw.
        allocateBars();

        // Paint color for the blocks
        paint.setColor(color);

        // Initialize values
        mode = anchored ? MODE_STOPPED : MODE_RUNNING;

        blockLeft = blockTop = blockRight = 0;
        width = height = currentBlock = cursor = 0;
    }

    private void allocateBars() {
        levels = new float[blockNumber][RANDOM_NUMBER_SIZE];
        bars = new VuMeterBar[blockNumber];
        fillLevels();
    }

    /**
     * Fills the slot at the currentBlock field, not a parameter, so the caller must set that field
     * first. pos comes from the current slot and the target from the next, so the new bar starts
     * moving at once.
     */
    private void createBar(int height, float pos) {
        bars[currentBlock] = new VuMeterBar(speed, pos);

        advanceCursor();
        bars[currentBlock].setTarget(height * levels[currentBlock][cursor]);
    }

    /**
     * Random numbers: for heights
     */
    private void fillLevels() {
        // For each block
        for (int i = 0; i < blockNumber; i++)
            // For each level
            for (int j = 0; j < RANDOM_NUMBER_SIZE; j++) {
                // Give it a random value
                levels[i][j] = random.nextFloat();

                // Avoid zeros
                if (levels[i][j] < 0.1)
                    levels[i][j] = 0.1f;
            }
    }

    /**
     * Leaving MODE_STOPPED only switches the mode, and arrived bars then get targets on the next
     * frame. With animate true, bars keep their current targets.
     */
    public void resume(boolean animate) {
        int previousMode = mode;
        mode = MODE_RUNNING;
        // Leaving the stopped mode only switches the mode
        if (previousMode == MODE_STOPPED) {
            return;
        }
        // The argument to setBarTarget is read before the cursor advances, so the target equals
        // the snapped position. The bar settles on its next step and gets a fresh target after
        // that.
        if (!animate) {
            // Jump each bar to a level and give it a new target
            for (int i = 0; i < blockNumber; i++) {
                if (bars[i] == null) continue;
                bars[i].snapTo(height * levels[i][cursor]);
                setBarTarget(i, height * levels[i][cursor]);
            }
        }
    }

    /**
     * The rest line is measured from the height of the last onDraw, 1sdp above the bottom of the
     * content.
     */
    public void stop(boolean animate) {
        if (bars == null) {
            allocateBars();
        }
        mode = MODE_STOPPING;
        // Bars rest just above the bottom
        int restPosition = (int) (height - getContext().getResources().getDimension(R.dimen._1sdp));
        if (bars.length <= 0) {
            return;
        }
        for (int i = 0; i < blockNumber; i++) {
            if (bars[i] != null) {
                // Animated bars slide toward the rest line by speed each frame. Otherwise they
                // jump there and, being arrived, stay put while the mode is STOPPING.
                if (animate) {
                    bars[i].setTarget(restPosition);
                } else {
                    bars[i].snapTo(restPosition);
                }
            }
        }
    }

    public int getBlockNumber() {
        return blockNumber;
    }

    public float getBlockSpacing() {
        return blockSpacing;
    }

    public int getColor() {
        return color;
    }

    public int getSpeed() {
        return speed;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Padding
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // Size excluding padding
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // Adjust width and height
        width = contentWidth;
        height = contentHeight;

        // Width is recomputed only when blockWidth is 0, which happens on the first frame and
        // after the block count or spacing changes.
        if (blockWidth == 0) {
            // Example: content width 200, 3 blocks and spacing 20 give (200 - 2*20) / 3 = 53 px
            // per block.
            blockWidth = (int) ((contentWidth - (blockNumber - 1) * blockSpacing) / blockNumber);

            // A meter that starts stopped gets its bars on the base line, baseOffset above the
            // bottom, already arrived so they hold still.
            if (mode == MODE_STOPPED) {
                int baseLine = (int) (contentHeight - baseOffset);
                for (int i = 0; i < blockNumber; i++) {
                    bars[i] = new VuMeterBar(speed, baseLine);

                    // Mark bars as arrived
                    bars[i].setArrived(true);
                }
            }
        }

        currentBlock = 0;

        // Each rectangle runs from paddingTop plus the bar's position down to the content bottom,
        // so a smaller position draws a taller block.
        for (currentBlock = 0; currentBlock < blockNumber; currentBlock++) {
            // Calculate new blockLeft
            blockLeft = paddingLeft + currentBlock * blockWidth;
            // Block i starts at paddingLeft + i*(blockWidth + spacing). With 53 px blocks and
            // spacing 20, block 2 starts 146 px in.
            blockLeft += currentBlock * blockSpacing;

            // Calculate new blockRight
            blockRight = blockLeft + blockWidth;

            // Check bars
            if (bars[currentBlock] == null)
                // Bar not created yet - do it
                createBar(height, height * levels[currentBlock][cursor]);

            // In STOPPING and STOPPED modes an arrived bar gets no new target, so it stays where
            // it is.
            if (bars[currentBlock].isArrived()) {
                // Bar has arrived to its target

                if (mode == MODE_RUNNING) {
                    // Normal behavior - set a random target

                    setBarTarget(currentBlock, height * levels[currentBlock][cursor]);
                }
            } else {
                if (mode == MODE_STOPPED) {
                    // Bar has not arrived yet; automatic behavior: no target

                    // Do nothing
                } else {
                    // Bar has not arrived yet; normal behavior: move towards target

                    bars[currentBlock].step();
                }
            }

            // Calculate blockTop from bar's position
            blockTop = paddingTop + (int) bars[currentBlock].getPosition();

            // Draw the block (rectangle)
            canvas.drawRect(blockLeft, blockTop, blockRight, paddingTop + height, paint);
        }

        // The next frame is requested about 16 ms later in every mode, so the view keeps redrawing
        // itself.
        postInvalidateDelayed(16L);
    }

    /**
     * Makes a new level table and an empty bar array. The bars are rebuilt on the next onDraw,
     * where the reset width also forces new block sizes.
     */
    public void setBlockNumber(int newValue) {
        blockNumber = newValue;

        allocateBars();

        // Reset some values
        currentBlock = 0;
        blockWidth = 0;
    }

    /**
     * In stopped mode, the width recompute on the next onDraw also rebuilds the bars on the base
     * line.
     */
    public void setBlockSpacing(float newValue) {
        blockSpacing = newValue;

        // Reset some values
        blockWidth = 0;
    }

    public void setColor(int newValue) {
        color = newValue;
        paint.setColor(color);
    }

    /**
     * Only bars created after this call use the new speed. Existing VuMeterBar objects keep the
     * speed they were built with.
     */
    public void setSpeed(int newValue) {
        speed = newValue;
    }
}
