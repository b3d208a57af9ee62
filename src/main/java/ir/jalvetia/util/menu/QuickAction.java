/*
 * Shows a list of ActionItem rows in a PopupWindow that drops below an anchor view. The
 * orientation passed in goes straight to LinearLayout, where 0 is horizontal and 1 is vertical.
 * addActionItem builds each row as a TextView and binds its click to the shared listener, passing
 * the row's position and the item's id. Sticky items leave the popup open after a tap; other items
 * dismiss it.
 */
package ir.jalvetia.util.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/*
 * A popup list of action items under its anchor, laid out in a row (orientation 0) or a column (1).
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    /**
     * The popup's whole content; its child count gives each new row its position.
     */
    private final LinearLayout list;
    private final PopupWindow popup;
    private OnActionItemClickListener listener;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(orientation);
        // The last argument makes the popup focusable, and together with setOutsideTouchable, a
        // touch outside or the back key dismisses it.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
    }

    public void addActionItem(final ActionItem item) {
        // The position is read before the row is added, so rows are numbered 0, 1, 2 in the order
        // they are added.
        final int pos = list.getChildCount();
        // 12 dp in pixels, truncated: at density 2 this is 24 px of padding on every side and
        // between icon and text.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView row = new TextView(context);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        row.setTextColor(Color.DKGRAY);
        row.setText(item.title);
        row.setCompoundDrawablePadding(pad);
        // The icon goes in the right-hand slot, matching the right gravity of the text.
        row.setCompoundDrawablesWithIntrinsicBounds(null, null, item.icon, null);
        row.setOnClickListener(v -> {
            // The listener is read at click time, so it may be set before or after the items are
            // added, and with none set a tap only dismisses.
            if (listener != null)
                listener.onItemClick(this, pos, item.actionId);
            if (!item.sticky)
                popup.dismiss();
        });
        list.addView(row);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Places the popup just below the anchor, aligned with its left edge.
        popup.showAsDropDown(anchor);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
