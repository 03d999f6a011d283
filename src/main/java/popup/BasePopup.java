/*
 * Wraps a PopupWindow with the shared setup that subclasses rely on. The constructor installs an
 * outside-touch dismiss and gets the WindowManager that subclasses use for screen size.
 * setContentView stores the view, and show applies the window settings before a subclass displays
 * the popup.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {
    protected View contentView;
    protected PopupWindow popupWindow;
    protected WindowManager windowManager;
    protected Drawable background = null;

    public BasePopup(Context context) {
        popupWindow = new PopupWindow(context);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup dismisses it and consumes the event; other touches
                // pass through.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        popupWindow.setContentView(contentView);
    }

    /**
     * Hook called by show before any window settings are applied; it is empty here.
     */
    protected void onShow() {
    }

    protected void show() {
        // setContentView must have been called first, or show throws IllegalStateException.
        if (this.contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        onShow();
        // With no background assigned, an empty BitmapDrawable is set instead.
        if (this.background == null) {
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            this.popupWindow.setBackgroundDrawable(background);
        }
        this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setContentView(contentView);
    }
}
