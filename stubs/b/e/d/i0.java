// Stand-in for the mediation SDK's banner layout (obfuscated name b.e.d.i0; no network here): a blank view
// that h0.e loads and h0.b destroys.
package b.e.d;

import android.app.Activity;
import android.view.View;

import b.e.d.u1.a_2;

public class i0 extends View {
    a_2 listener;
    boolean destroyed;

    i0(Activity activity) {
        super(activity);
    }

    public void setBannerListener(a_2 listener) {
        this.listener = listener;
    }

    /** As wide as its slot and as high as a standard banner (50 dp). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                Math.round(50 * getResources().getDisplayMetrics().density));
    }
}
