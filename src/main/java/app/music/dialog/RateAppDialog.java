/*
 * Shows a five-star rating dialog built from a layout, with a title and an icon supplied by the
 * caller. show() creates a fresh Dialog on every call and first paints the stars from the rating
 * saved in PreferencesHelper. Tapping a star fills that many stars and saves the new rating. After
 * a 300 ms delay it then dismisses the dialog and calls the matching RateAppCallback method (one
 * to five). The rating field is shared between the initial paint and the click handlers.
 */
package app.music.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.RateAppCallback;
import app.music.util.PreferencesHelper;

import com.musicplayer.mp3music.s10music.R;

public class RateAppDialog {
    private String question;
    /**
     * Holds the last rating, either loaded from preferences or set by a star tap; 0 until one of
     * those happens.
     */
    private int rating;

    private RateAppCallback listener;
    private Context context;
    /**
     * Drawable resource shown in the dialog's icon view.
     */
    private int iconResId;

    /**
     * The listener is dereferenced in every star's delayed callback, so it must be non-null before
     * any star is tapped.
     */
    public RateAppDialog(Context context, RateAppCallback listener, int iconRes) {
        this.context = context;
        this.question =  "How would you like this app?";
        this.rating = 0;
        this.listener = listener;
        this.iconResId = iconRes;
    }


    private void showRatingStars() {
        // A new Dialog and a new set of listeners are built each time, so nothing from an earlier
        // showing is reused.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(context.getResources().getString(R.string.string_rate_app));

        ImageView ivIcon = dialog.findViewById(R.id.ivIcon);
        ivIcon.setImageResource(iconResId);

        final ImageView starOne = dialog.findViewById(R.id.ivOne);
        final ImageView starTwo = dialog.findViewById(R.id.ivTwo);
        final ImageView starThree = dialog.findViewById(R.id.ivThree);
        final ImageView starFour = dialog.findViewById(R.id.ivFour);
        final ImageView starFive = dialog.findViewById(R.id.ivFive);

        // The stored rating decides how many stars start filled; for example, 3 fills the first
        // three and leaves the last two empty.
        this.rating = PreferencesHelper.getStars(context);
        switch (rating) {
            case 1:
                starOne.setImageResource(R.drawable.stared);
                starTwo.setImageResource(R.drawable.star);
                starThree.setImageResource(R.drawable.star);
                starFour.setImageResource(R.drawable.star);
                starFive.setImageResource(R.drawable.star);
                break;
            case 2:
                starOne.setImageResource(R.drawable.stared);
                starTwo.setImageResource(R.drawable.stared);
                starThree.setImageResource(R.drawable.star);
                starFour.setImageResource(R.drawable.star);
                starFive.setImageResource(R.drawable.star);
                break;
            case 3:
                starOne.setImageResource(R.drawable.stared);
                starTwo.setImageResource(R.drawable.stared);
                starThree.setImageResource(R.drawable.stared);
                starFour.setImageResource(R.drawable.star);
                starFive.setImageResource(R.drawable.star);
                break;
            case 4:
                starOne.setImageResource(R.drawable.stared);
                starTwo.setImageResource(R.drawable.stared);
                starThree.setImageResource(R.drawable.stared);
                starFour.setImageResource(R.drawable.stared);
                starFive.setImageResource(R.drawable.star);
                break;
            case 5:
                starOne.setImageResource(R.drawable.stared);
                starTwo.setImageResource(R.drawable.stared);
                starThree.setImageResource(R.drawable.stared);
                starFour.setImageResource(R.drawable.stared);
                starFive.setImageResource(R.drawable.stared);
                break;
            // Any value outside 1–5, such as 0 when nothing has been saved, leaves the star images
            // as the layout defines them.
            default:
                break;
        }


        // Each star handler repeats the same pattern: repaint all five stars so that only stars up
        // to the tapped one are filled, record and persist the rating, then close after a short
        // delay.
        starOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starOne.setImageResource(R.drawable.stared);
                starTwo.setImageResource(R.drawable.star);
                starThree.setImageResource(R.drawable.star);
                starFour.setImageResource(R.drawable.star);
                starFive.setImageResource(R.drawable.star);

                // Updating the field keeps it in step with what is persisted.
                rating = 1;

                if (context != null) {
                    PreferencesHelper.setStars(context, rating);
                }
                // A timer whose interval equals its total length fires once after 300 ms, so the
                // filled stars stay visible briefly before the dialog closes; onTick does nothing.
                new CountDownTimer(300, 300) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                        // Dismissal happens before the callback, so the callback runs with the
                        // dialog already gone.
                        listener.onRateOne();
                    }
                }.start();
            }
        });

        starTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                starOne.setImageResource(R.drawable.stared);
                starTwo.setImageResource(R.drawable.stared);
                starThree.setImageResource(R.drawable.star);
                starFour.setImageResource(R.drawable.star);
                starFive.setImageResource(R.drawable.star);


                // Same as the one-star case with a rating of 2.
                rating = 2;
                if (context != null) {
                    PreferencesHelper.setStars(context, rating);
                }
                new CountDownTimer(300, 300) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                        listener.onRateTwo();
                    }
                }.start();
            }
        });

        starThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                starOne.setImageResource(R.drawable.stared);
                starTwo.setImageResource(R.drawable.stared);
                starThree.setImageResource(R.drawable.stared);
                starFour.setImageResource(R.drawable.star);
                starFive.setImageResource(R.drawable.star);

                // Same pattern with a rating of 3.
                rating = 3;
                if (context != null) {
                    PreferencesHelper.setStars(context, rating);
                }
                new CountDownTimer(300, 300) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                        listener.onRateThree();
                    }
                }.start();
            }
        });

        starFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starOne.setImageResource(R.drawable.stared);
                starTwo.setImageResource(R.drawable.stared);
                starThree.setImageResource(R.drawable.stared);
                starFour.setImageResource(R.drawable.stared);
                starFive.setImageResource(R.drawable.star);

                // Same pattern with a rating of 4.
                rating = 4;
                if (context != null) {
                    PreferencesHelper.setStars(context, rating);
                }
                new CountDownTimer(300, 300) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                        listener.onRateFour();
                    }
                }.start();
            }
        });

        starFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starOne.setImageResource(R.drawable.stared);
                starTwo.setImageResource(R.drawable.stared);
                starThree.setImageResource(R.drawable.stared);
                starFour.setImageResource(R.drawable.stared);
                starFive.setImageResource(R.drawable.stared);
                // Same pattern with a rating of 5, where every star is filled.
                rating = 5;

                if (context != null) {
                    PreferencesHelper.setStars(context, rating);
                }
                new CountDownTimer(300, 300) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                        listener.onRateFive();
                    }
                }.start();
            }
        });



        // The dialog is shown only after every view and listener has been set up.
        dialog.show();


    }

    /**
     * The only public entry point; each call opens a new dialog.
     */
    public void show() {
        showRatingStars();
    }
}
