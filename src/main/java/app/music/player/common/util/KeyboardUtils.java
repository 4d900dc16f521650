package app.music.player.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The tag editor's soft keyboard: hide hides it before a save, show shows it for the focused
 * field. The context must be the activity that holds the editor.
 */
public class KeyboardUtils {

    public static void hide(Context context) {
        View focused = ((Activity) context).getCurrentFocus();
        if (focused != null) {
            inputMethods(context).hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public static void show(Context context) {
        View focused = ((Activity) context).getCurrentFocus();
        if (focused != null) {
            inputMethods(context).showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static InputMethodManager inputMethods(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
