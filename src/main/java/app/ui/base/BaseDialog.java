/*
 * Base for title-less dialogs. onCreate requests the no-title feature before any content is set,
 * inflates the subclass layout, and then calls bindViews before setupViews, so setupViews can use
 * the bound views.
 */
package app.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

public abstract class BaseDialog extends Dialog {
    public Context context;

    public abstract int getLayoutResId();

    public abstract void setupViews();

    public abstract void bindViews();

    public BaseDialog(Context cx) {
        super(cx);
        this.context = cx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        bindViews();
        setupViews();
    }
}
