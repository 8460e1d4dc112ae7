/*
 * Click listener that shows a quick-action drop-down anchored to the toolbar's quick button. It
 * builds the key-combination list from the remote control bridge and measures each row to size the
 * popup to the widest one. It then hooks up a PopupMenuItemClickListener with the owner and popup
 * before showing it.
 */
package app.bottomtoolbar.remotecontrol;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.ListPopupWindow;

import app.core.CoreServiceSingleton;
import app.ui.binding.RemoteControlBinding;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bradazo.remotedesktop.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

public final class PopupMenuClickListener implements View.OnClickListener {
    public final BottomToolbarRemoteControlFragment owner;

    public PopupMenuClickListener(BottomToolbarRemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BottomToolbarRemoteControlFragment owner = this.owner;
        int contentWidth = 0;
        // The context comes from requireContext, which throws if the fragment is detached when the
        // click arrives.
        ListPopupWindow popup = new ListPopupWindow(owner.requireContext(), null, R.attr.listPopupWindowStyle, 0);
        popup.setHeight(ListPopupWindow.WRAP_CONTENT);
        RemoteControlBinding remoteControlBinding = owner.getViewBinding();
        Objects.requireNonNull(remoteControlBinding);
        popup.setAnchorView(remoteControlBinding.quick);
        CoreServiceSingleton coreServiceSingleton = CoreServiceSingleton.getInstance();
        Objects.requireNonNull(coreServiceSingleton);
        // A secure desktop adds the Ctrl + Alt + Del entry; otherwise the list holds Alt + F4
        // alone.
        List items = coreServiceSingleton.getRemoteControlBridge().isSecureDesktop() ? CollectionsKt.listOf("Alt + F4", "Ctrl + Alt + Del") : CollectionsKt.listOf("Alt + F4");
        ArrayAdapter adapter = new ArrayAdapter(owner.requireContext(), R.layout.fragment_quick_action_bottom_sheet_item, items);
        popup.setAdapter(adapter);
        // UNSPECIFIED lets each item report its natural width with no parent limit.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The list always has one or two entries, so the measuring loop below runs once or twice.
        int count = adapter.getCount();
        // Measure every item to size the popup to its widest entry
        if (count > 0) {
            // frameLayout is a throwaway parent for getView, created once on first use; itemView
            // is the recycled row passed back as convertView.
            FrameLayout frameLayout = null;
            View itemView = null;
            int viewType = 0;
            int maxWidth = 0;
            int index = 0;
            while (true) {
                int next = index + 1;
                int itemViewType = adapter.getItemViewType(index);
                // A row is reused only for items of the same view type; a type change drops it so
                // the adapter inflates a fresh one.
                if (itemViewType != viewType) {
                    itemView = null;
                    viewType = itemViewType;
                }
                if (frameLayout == null) {
                    frameLayout = new FrameLayout(owner.requireContext());
                }
                itemView = adapter.getView(index, itemView, frameLayout);
                itemView.measure(widthMeasureSpec, heightMeasureSpec);
                int measuredWidth = itemView.getMeasuredWidth();
                // Keeps the widest row: rows of 120 px and 180 px give a content width of 180 px.
                if (measuredWidth > maxWidth) {
                    maxWidth = measuredWidth;
                }
                // next is checked before index advances, so the last item is measured before the
                // loop exits with the maximum stored.
                if (next >= count) {
                    contentWidth = maxWidth;
                    break;
                }
                index = next;
            }
        }
        popup.setContentWidth(contentWidth);
        popup.setDropDownGravity(Gravity.FILL_HORIZONTAL);
        // Reads the popup's internal PopupWindow field by reflection
        try {
            // getDeclaredField throws NoSuchFieldException when the name is absent, which lands in
            // the catch below.
            Field declaredField = ListPopupWindow.class.getDeclaredField("mPopup");
            if (declaredField != null) {
                declaredField.setAccessible(true);
                Object popupWindowObject = declaredField.get(popup);
                if (popupWindowObject != null) {
                    PopupWindow popupWindow = (PopupWindow) popupWindowObject;
                }
            }
        } catch (Exception e) {
            String message = e.getMessage();
            Objects.requireNonNull(message);
            Log.e("PopupMenu", message);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        popup.setOnItemClickListener(new PopupMenuItemClickListener(owner, popup));
        popup.show();
    }
}
