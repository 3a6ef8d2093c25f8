// Stand-in for the unserved cn.blankapp library, written from the app's callers: view visibility
// and focus helpers; the app's own ViewUtils extends it.
package cn.blankapp.util;

import android.view.View;
import android.widget.EditText;

public class ViewUtils {

    /** GONE when gone, else VISIBLE. */
    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    /** INVISIBLE when invisible, else VISIBLE. */
    public static void setInvisible(View view, boolean invisible) {
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    /** Focuses the field with the cursor at its end and opens the keyboard. */
    public static void focus(EditText editText) {
        editText.setSelection(editText.length());
        Keyboard.showSoftInput(editText);
    }
}
