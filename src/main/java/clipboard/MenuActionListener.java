package clipboard;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.valtavio.touch.ui.Sa;
import com.valtavio.touch.ui.SaSa;

/**
 * Item listener of the main menu popup. Every item opens the terms page.
 */
public final class MenuActionListener implements PopupMenu.OnMenuItemClickListener {
    public final int kind;
    public final Object content;

    public MenuActionListener(int kind, Object content) {
        this.kind = kind;
        this.content = content;
    }

    /**
     * Always reports the selection as handled, even if starting the activity fails.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        try {
            // Kind 2 takes its activity from the listener's content as Sa; every other
            // kind takes it as SaSa.
            if (this.kind != 2) {
                SaSa settingsActivity = (SaSa)this.content;
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                Uri termsUri = Uri.parse("http://www.vendor.example/terms.html");
                viewIntent.setData(termsUri);
                settingsActivity.startActivity(viewIntent);
            } else {
                Sa mainActivity = (Sa)this.content;
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                Uri termsUri = Uri.parse("http://www.vendor.example/terms.html");
                viewIntent.setData(termsUri);
                mainActivity.startActivity(viewIntent);
            }
        } catch (Exception ignored) {
            ;
        }

        return true;
    }
}
