/*
 * Builds a popup menu of ActionItems laid out horizontally or vertically, places it next to an
 * anchor view and reports taps. Each addItem inflates a row into the tracks container. showAtView
 * then applies the base window settings, measures the content, and picks a screen position and an
 * up or down animation. A tap calls the item listener with the item's index and id, then
 * dismisses; the dismiss listener fires only for dismissals not caused by a tap.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdetia.audiovideomixer.musicmixer.R;

import java.util.ArrayList;
import java.util.List;

public class ActionPopup extends BasePopup implements PopupWindow.OnDismissListener {

	public static interface ItemClickListener {
		void onItemClick(ActionPopup source, int pos, int actionId);
	}

	public static interface DismissListener {
		void onDismiss();
	}

	private View rootView;
	private LayoutInflater inflater;
	private ViewGroup tracksContainer;
	private ScrollView scroller;
	private int animStyle;
	private ItemClickListener listener;
	/**
	 * Set by an item tap just before dismissing and cleared on each show, so onDismiss can tell a
	 * tap from a plain dismissal.
	 */
	private boolean actionSelected;
	private int orientation;
	private int childIndex;
	private List<ActionItem> items = new ArrayList<ActionItem>();
	/**
	 * Measured on the first show and reused after that, so items added later do not change the
	 * placement width.
	 */
	private int cachedWidth = 0;
	private int itemCount;
	private DismissListener dismissListener;

	// orientation 0 uses the horizontal layout; any other value uses the vertical layout
	public ActionPopup(Context context, int orientation) {
		super(context);
		this.orientation = orientation;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (this.orientation != 0) {
			this.inflateLayout(R.layout.popup_vertical);
		} else {
			this.inflateLayout(R.layout.popup_horizontal);
		}
		// 5 matches no case in applyAnimation, so no animation style is set
		this.animStyle = 5;
		this.itemCount = 0;
	}

	/**
	 * Only animStyle and onTop choose the style: cases 1 to 4 pick left, right, center or reflect,
	 * each in a pop-up or pop-down variant.
	 */
	private void applyAnimation(int rootWidth, int anchorCenterX, boolean onTop) {
		switch (this.animStyle) {
			case 4:
				this.popupWindow
						.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect
								: R.style.Animations_PopDownMenu_Reflect);
				break;
		case 1:
			this.popupWindow
					.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
							: R.style.Animations_PopDownMenu_Left);
			break;
		case 2:
			this.popupWindow
					.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
							: R.style.Animations_PopDownMenu_Right);
			break;
		case 3:
			this.popupWindow
					.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
							: R.style.Animations_PopDownMenu_Center);
			break;
		}
	}

	public ActionItem getItem(int pos) {
		return this.items.get(pos);
	}

	public void addItem(ActionItem item) {
		this.items.add(item);
		String title = item.getTitle();
		Drawable icon = item.getIcon();
		// The index is captured now, so a tap reports the item's position in items, which follows
		// the order of addItem calls.
		final int pos = itemCount;
		final int id = item.getId();
		View container = null;
		if (this.orientation != 0) {
			container = this.inflater.inflate(R.layout.action_item_vertical, null);
		} else {
			container = this.inflater.inflate(R.layout.action_item_horizontal, null);
		}
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}
		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(ActionPopup.this, pos, id);
				}
				// isSelected is false for every ActionItem, so each tap marks actionSelected and
				// dismisses.
				if (!getItem(pos).isSelected()) {
					actionSelected = true;
					dismiss();
				}
			}
		});
		container.setFocusable(true);
		container.setClickable(true);
		// In horizontal mode, each item after the first gets a separator inserted before it, so
		// three items yield five children.
		if (this.orientation == 0 && this.itemCount != 0) {
			View separator = inflater
					.inflate(R.layout.horiz_separator, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			separator.setLayoutParams(params);
			separator.setPadding(5, 0, 5, 0);
			this.tracksContainer.addView(separator, this.childIndex);
			this.childIndex++;
		}
		this.tracksContainer.addView(container, this.childIndex);
		this.itemCount++;
		this.childIndex++;
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public void setOnDismissListener(DismissListener listener) {
		this.dismissListener = listener;
		this.popupWindow.setOnDismissListener(this);
	}

	public void inflateLayout(int layout) {
		this.rootView = inflater.inflate(layout, null);
		this.tracksContainer = (ViewGroup) this.rootView
				.findViewById(R.id.tracks);
		this.scroller = (ScrollView) this.rootView.findViewById(R.id.scroller);
		this.rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setContentView(this.rootView);
	}

	public void showAtView(View anchor) {
		show();
		this.actionSelected = false;
		int[] anchorScreenXY = new int[2];
		anchor.getLocationOnScreen(anchorScreenXY);
		android.graphics.Rect anchorRect = new android.graphics.Rect(
				anchorScreenXY[0], anchorScreenXY[1], anchorScreenXY[0]
						+ anchor.getWidth(), anchorScreenXY[1]
						+ anchor.getHeight());
		this.rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootHeight = this.rootView.getMeasuredHeight();
		if (this.cachedWidth == 0) {
			this.cachedWidth = this.rootView.getMeasuredWidth();
		}
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		int xPos = 0;
		// Example: screen width 1080, anchor left 900 and width 100, popup width 300. 900 + 300
		// exceeds 1080, so xPos is 900 - 200 = 700, and the popup's right edge lines up with the
		// anchor's right edge at 1000. A negative result is clamped to 0.
		if (anchorRect.left + this.cachedWidth > screenWidth) {
			xPos = anchorRect.left - (this.cachedWidth - anchor.getWidth());
			if (xPos < 0) {
				xPos = 0;
			}
		} else {
			// A popup narrower than a wide anchor is centered on it; otherwise it starts at the
			// anchor's left edge.
			if (anchor.getWidth() > this.cachedWidth) {
				xPos = anchorRect.centerX() - (this.cachedWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
		}
		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		// The popup goes on whichever side has more room; a tie places it below.
		boolean onTop = dyTop > dyBottom;
		int yPos = 0;
		if (onTop) {
			// If the popup does not fit above, it is pinned 15 pixels from the top and the
			// scroller shrinks to the space above minus the anchor's height. Below, the scroller
			// shrinks to the space under the anchor.
			if (rootHeight > dyTop) {
				yPos = 15;
				ViewGroup.LayoutParams l = scroller.getLayoutParams();
				l.height = dyTop - anchor.getHeight();
			} else {
				// Example: screen height 1920, anchor from 1500 to 1600, popup height 400. Space
				// above (1500) exceeds space below (320), so the popup goes on top at 1500 - 400 =
				// 1100.
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;
			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = scroller.getLayoutParams();
				l.height = dyBottom;
			}
		}
		this.applyAnimation(screenWidth, anchorRect.centerX(), onTop);
		this.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	public void onDismiss() {
		if (!this.actionSelected && this.dismissListener != null) {
			this.dismissListener.onDismiss();
		}
	}

}
