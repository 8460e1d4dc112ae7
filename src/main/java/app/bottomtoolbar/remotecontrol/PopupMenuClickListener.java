package app.bottomtoolbar.remotecontrol;

import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import app.core.CoreServiceSingleton;
import app.cursor2.CoroutineHelpers;
import app.ui.binding.RemoteControlBinding;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bradazo.remotedesktop.R;

import h.b.h.q0;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

/**
 * Shows a key-combination popup anchored to the binding's anchor view and sized to its widest
 * item.
 */
public final class PopupMenuClickListener implements View.OnClickListener {
    public final BottomToolbarRemoteControlFragment owner;

    public PopupMenuClickListener(BottomToolbarRemoteControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BottomToolbarRemoteControlFragment owner = this.owner;
        int contentWidth = 0;
        q0 popup = new q0(owner.A0(), null, R.attr.listPopupWindowStyle, 0);
        popup.t = -2;
        RemoteControlBinding remoteControlBinding = owner.viewBinding;
        Objects.requireNonNull(remoteControlBinding);
        popup.E = remoteControlBinding.anchorView;
        CoreServiceSingleton coreServiceSingleton = CoreServiceSingleton.INSTANCE;
        Objects.requireNonNull(coreServiceSingleton);
        // On a secure desktop the list offers "Alt + F4" and "Ctrl + Alt + Del". Otherwise it
        // offers only "Alt + F4".
        List items = coreServiceSingleton.getRemoteControlBridge().isSecureDesktop() ? j.i.c.e(new String[]{"Alt + F4", "Ctrl + Alt + Del"}) : CoroutineHelpers.singletonList("Alt + F4");
        ArrayAdapter adapter = new ArrayAdapter(owner.A0(), R.layout.fragment_quick_action_bottom_sheet_item, items);
        popup.o(adapter);
        // Mode 0 is UNSPECIFIED, so each item reports its natural width with no parent limit.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int count = adapter.getCount();
        // Measure every item to size the popup to its widest entry
        if (count > 0) {
            FrameLayout frameLayout = null;
            View itemView = null;
            int viewType = 0;
            int maxWidth = 0;
            int index = 0;
            while (true) {
                int next = index + 1;
                int itemViewType = adapter.getItemViewType(index);
                // A view is reused only for the same view type. A type change forces a fresh view.
                if (itemViewType != viewType) {
                    itemView = null;
                    viewType = itemViewType;
                }
                if (frameLayout == null) {
                    // One throwaway parent is created lazily and shared by every measured item.
                    frameLayout = new FrameLayout(owner.A0());
                }
                itemView = adapter.getView(index, itemView, frameLayout);
                itemView.measure(widthMeasureSpec, heightMeasureSpec);
                int measuredWidth = itemView.getMeasuredWidth();
                if (measuredWidth > maxWidth) {
                    maxWidth = measuredWidth;
                }
                if (next >= count) {
                    contentWidth = maxWidth;
                    break;
                }
                index = next;
            }
        }
        // The width is the widest measured item, or 0 when the adapter has no items.
        popup.r(contentWidth);
        popup.n(7);
        // Reads the popup's internal PopupWindow field by reflection
        try {
            Field declaredField = q0.class.getDeclaredField("O");
            if (declaredField != null) {
                declaredField.setAccessible(true);
                Object popupWindowObject = declaredField.get(popup);
                if (popupWindowObject != null) {
                    PopupWindow popupWindow = (PopupWindow) popupWindowObject;
                }
            }
        } catch (Exception e) {
            // Reflection failures are logged under "PopupMenu" and reported to Crashlytics.
            String message = e.getMessage();
            Objects.requireNonNull(message);
            Log.e("PopupMenu", message);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        popup.F = new PopupMenuItemClickListener(owner, popup);
        popup.b();
    }
}
