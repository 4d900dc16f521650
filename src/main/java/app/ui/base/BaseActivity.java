/*
 * Fixes the creation order for activities: the subclass layout becomes the content view before
 * initViews runs, so initViews can look up views. Each resume also asks the app-open ad manager to
 * show its ad for this activity.
 */
package app.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AppOpenAdManager;

public abstract class BaseActivity extends AppCompatActivity {
    public abstract int getLayoutResId();

    public abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppOpenAdManager.showHomeAdOnResume(this);
    }
}
