/*
 * Builds a horizontal row of equal-width buttons from labels and tracks one selected index,
 * marking only that button selected. A tap first moves the selection, then notifies whichever of
 * the two listener kinds are set, in that order. The selection survives a rebuild if it is still
 * in range, and enabling or disabling the row passes to every button. Colours come from state
 * lists, so the look follows the selected and enabled states.
 */
package gov.fenvara.epss.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of buttons of which one is pushed at a time (such as N/A, Yes, No).
 */
public class SegmentedButton extends LinearLayout {

    /** Told the index of the button that was tapped. */
    public interface OnButtonClickListener {
        void onButtonClicked(int button);
    }

    /** The same notice under the older screens' name. */
    public interface OnClickListenerSegmentedButton {
        void onClick(int pushedButtonIndex);
    }

    /**
     * Kept in display order, so a button's position in this list equals the index passed to
     * listeners.
     */
    private final List<Button> buttons = new ArrayList<>();
    /**
     * Starts at 0 and is never range-checked; with no buttons it still reads 0.
     */
    private int selectedIndex = 0;
    private OnButtonClickListener buttonClickListener;
    private OnClickListenerSegmentedButton segmentedListener;

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setItems(String... labels) {
        // Old buttons are dropped first, so calling this twice (or addButtons) leaves only the
        // second set of labels.
        clearItems();
        for (String label : labels) {
            // Read before the add, so the first label gets 0 and the second 1; the click handler
            // reports this captured copy.
            final int index = buttons.size();
            Button button = new Button(getContext());
            button.setText(label);
            button.setAllCaps(false);
            button.setGravity(Gravity.CENTER);
            button.setBackground(segmentBackground());
            // The first matching state wins, so a disabled button stays grey even when selected;
            // enabled buttons show white text when selected and dark blue otherwise.
            button.setTextColor(new ColorStateList(
                    new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_selected}, {}},
                    new int[]{Color.parseColor("#999999"), Color.WHITE, Color.parseColor("#115385")}));
            // New buttons take the row's current state, since setEnabled only reaches buttons that
            // already exist.
            button.setEnabled(isEnabled());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPushedButtonIndex(index);
                    if (buttonClickListener != null) {
                        buttonClickListener.onButtonClicked(index);
                    }
                    if (segmentedListener != null) {
                        segmentedListener.onClick(index);
                    }
                }
            });
            buttons.add(button);
            // Width 0 with weight 1 shares the row equally: three labels get a third each.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Keeps the old choice if it fits, else falls back to 0: index 2 rebuilt with two labels
        // becomes 0. No listener is told.
        setPushedButtonIndex(selectedIndex < buttons.size() ? selectedIndex : 0);
    }

    public void addButtons(String... labels) {
        setItems(labels);
    }

    public void clearItems() {
        removeAllViews();
        buttons.clear();
    }

    public void setPushedButtonIndex(int index) {
        // Stored even when out of range, in which case no button shows selected; listeners are not
        // called here, only by taps.
        selectedIndex = index;
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(i == index);
        }
    }

    public int getSelectedButtonIndex() {
        return selectedIndex;
    }

    public void setOnClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }

    /**
     * Each overload keeps one listener of its kind; a later call replaces the earlier one, and
     * both kinds can be set at once.
     */
    public void setOnClickListener(OnClickListenerSegmentedButton listener) {
        segmentedListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Button button : buttons) {
            button.setEnabled(enabled);
        }
    }

    /** Plain placeholder art: pushed is filled dark blue, not pushed is white, disabled is grey. */
    private StateListDrawable segmentBackground() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled}, box(Color.parseColor("#EEEEEE")));
        states.addState(new int[]{android.R.attr.state_selected}, box(Color.parseColor("#115385")));
        states.addState(new int[]{}, box(Color.WHITE));
        return states;
    }

    private GradientDrawable box(int fill) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density)), Color.parseColor("#115385"));
        return d;
    }
}
