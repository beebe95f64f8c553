/*
 * Adds swipe-left action buttons drawn beneath RecyclerView rows. While a row is being swiped,
 * onChildDraw asks the subclass's populateButtons once per position, caches the list, scales the
 * row's movement and paints the buttons in the gap. Each UnderlayButton.draw records that button's
 * rectangle. onSwiped makes the row active and keeps its buttons. A touch inside the active row
 * goes to a GestureDetector, whose single tap is tested against the recorded rectangles. A touch
 * outside the row queues it for closing, and notifyItemChanged redraws it closed. The constructor
 * stores the context in a static field that draw reads, so a helper must exist before any button
 * is drawn.
 */
package app.bmi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.email.RecomDetailsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public abstract class SwipeOptionsHelper extends ItemTouchHelper.SimpleCallback {
    /**
     * -1 means no row is open. touchListener ignores touches while no row is open.
     */
    private int activePosition = -1;
    private List<UnderlayButton> buttons;
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;
    /**
     * Button lists keyed by adapter position. onSwiped clears the cache, so the next swipe calls
     * populateButtons again.
     */
    private Map<Integer, List<UnderlayButton>> buttonCache;
    /**
     * Returned as the swipe threshold. It starts at 0.5 and is set to n * 0.5 * 220 after a swipe,
     * which is 220 for two buttons.
     */
    private float buttonWidth = 0.5f;
    /**
     * Static and shared by every instance, so the most recently built helper's context is the one
     * that draw uses.
     */
    private static Context appContext;


    private Queue<Integer> rowsToClose; /*use queue to prevent duplicates */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Buttons are tested in list order, and the loop stops at the first button whose
            // rectangle holds the tap.
            for (UnderlayButton button : buttons) {
                if (button.handleClick(e.getX(), e.getY())) {
                    break;
                }
            }

            return true;
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every path returns false, so the RecyclerView still gets each event for scrolling
            // and clicks.
            if (activePosition < 0) {
                return false;
            }
            Point point = new Point((int) event.getRawX(), (int) event.getRawY());
            RecyclerView.ViewHolder swipedHolder = SwipeOptionsHelper.this.recyclerView.findViewHolderForAdapterPosition(activePosition);
            if (swipedHolder == null) {
                return false;
            }
            View swipedItem = swipedHolder.itemView;
            Rect rect = new Rect();
            swipedItem.getGlobalVisibleRect(rect);
            if (event.getAction() == MotionEvent.ACTION_DOWN ||
                    event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_MOVE) {
                // Only the vertical position is compared. The raw coordinates and the global
                // visible rectangle are both in screen space.
                if (rect.top < point.y && rect.bottom > point.y) {
                    gestureDetector.onTouchEvent(event);
                } else {
                    // A touch on another row closes the open one. activePosition is reset before
                    // the redraw so the row is not reopened.
                    rowsToClose.add(activePosition);
                    activePosition = -1;
                    closeQueuedRows();
                }
            }
            return false;
        }
    };

    public SwipeOptionsHelper(Context context, RecyclerView recyclerView) {
        // No drag directions and left swipes only.
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        this.buttons = new ArrayList<>();
        this.gestureDetector = new GestureDetector(context, gestureListener);
        this.recyclerView.setOnTouchListener(touchListener);
        buttonCache = new HashMap<>();

        // add is overridden to skip values already queued, so each row is redrawn once per drain.
        rowsToClose = new LinkedList() {
            public boolean addIfAbsent(Integer integer) {
                if (contains(integer)) {
                    return false;
                } else {
                    return super.add(integer);
                }
            }
            @Override
            public boolean add(Object o) {
                return addIfAbsent((Integer) o);
            }
        };

        SwipeOptionsHelper.appContext = context;

        // Attaching here means the helper is active as soon as it is built.
        attach();
    }

    /**
     * Splits the swiped width -dX evenly among the buttons and lays them from the right edge
     * leftwards, so the first button in the list is the rightmost. With dX -300 and three buttons,
     * each button is 100 wide: right-100 to right, then right-200 to right-100, and so on.
     */
    private void drawButtons(Canvas c, View itemView, List<UnderlayButton> buttons, int position, float dX) {
        float right = itemView.getRight();
        float dButtonWidth = (-1 * dX) / buttons.size();

        for (UnderlayButton button : buttons) {
            float left = right - dButtonWidth;
            button.draw(
                    c,
                    new RectF(left, itemView.getTop(), right, itemView.getBottom()),
                    position
            );

            right = left;
        }
    }

    /**
     * Drains the queue. It skips -1, which is queued when a swipe happens while no row was active.
     */
    private synchronized void closeQueuedRows() {
        while (!rowsToClose.isEmpty()) {
            int pos = rowsToClose.poll();
            if (pos > -1) {
                recyclerView.getAdapter().notifyItemChanged(pos);
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();

        // The previously open row is queued for closing unless it is the row just swiped.
        if (activePosition != pos) {
            rowsToClose.add(activePosition);
        }
        activePosition = pos;
        if (buttonCache.containsKey(activePosition)) {
            buttons = buttonCache.get(activePosition);
        } else {
            buttons.clear();
        }
        buttonCache.clear();
        // For example, three buttons give 3 * 0.5 * 220 = 330.
        buttonWidth = (buttons.size() * 0.5f) * 220f;

        closeQueuedRows();
    }

    public void attach() {
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return buttonWidth;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        float translationX = dX;
        View itemView = viewHolder.itemView;
        // An adapter position below zero means the holder has no position, so activePosition takes
        // that value and nothing is drawn.
        if (pos < 0) {
            activePosition = pos;
            return;
        }

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (dX < 0) {
                List<UnderlayButton> buttons = new ArrayList<>();
                if (dX == -1440 && buttonCache.containsKey(pos)) {
                    buttons = buttonCache.get(pos);
                } else {
                    if (!buttonCache.containsKey(pos)) {
                        populateButtons(viewHolder, buttons);
                        buttonCache.put(pos, buttons);
                    } else {
                        buttons = buttonCache.get(pos);
                    }
                }

                // The row moves only a share of the finger's distance. With dX -540, two buttons
                // and a width of 1080, the result is -540 * 2 * 220 / 1080 = -220.
                translationX = (dX * buttons.size() * 220) / itemView.getWidth();
                drawButtons(c, itemView, buttons, pos, translationX);
            }
        }
        // The parent class draws the row at the scaled offset, not at the raw dX.
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public float getSwipeVelocityThreshold(float e) {
        return e * 5;
    }

    @Override
    public float getSwipeEscapeVelocity(float e) {
        return e * 0.1f;
    }

    /**
     * Subclasses add buttons to the given list, rightmost button first. This is called only when
     * the position is missing from the cache.
     */
    public abstract void populateButtons(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);



    /**
     * rect stays null until the first draw, so handleClick returns false before the button has
     * been painted.
     */
    public static class UnderlayButton {
        private String text;
        private int color, position;
        private RectF rect;
        private ButtonClickListener clickListener;
        private int id;

        public UnderlayButton(String text, int id, int color, ButtonClickListener clickListener) {
            this.text = text;
            this.id = id;
            this.color = color;
            this.clickListener = clickListener;
        }

        public boolean handleClick(float x, float y) {
            if (rect != null && rect.contains(x, y)) {
                clickListener.onClick(position);
                return true;
            }

            return false;
        }

        /**
         * Fills the rectangle with the button color and draws the text in black, centered, at 15
         * scaled by the display density through scaleRound.
         */
        public void draw(Canvas c, RectF rect, int pos) {
            Paint p = new Paint();
            p.setColor(color);
            c.drawRect(rect, p);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);

            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(RecomDetailsUtil.scaleRound(15,displayMetrics.density));
            textPaint.setColor(Color.parseColor("#000000"));

            StaticLayout layout = new StaticLayout(text, textPaint, (int)rect.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
            c.save();
            Rect textBound = new Rect();
            int bottom = textBound.bottom;
            int top = textBound.height();
            // textBound is a new, empty Rect, so bottom and top are 0. The offset then becomes
            // half the rectangle height minus half the layout height (integer halves). A 200-high
            // rectangle with a 50-high layout gives 100 - 25 = 75.
            float yCoord = (rect.height()/2)+(top/2)-bottom-(layout.getHeight()/2);
            c.translate(rect.left, rect.top+yCoord);
            layout.draw(c);
            c.restore();
            // Stores the rectangle and adapter position that handleClick later tests and reports.
            this.rect = rect;
            this.position = pos;
        }
    }

    /**
     * onClick receives the adapter position recorded when the button was last drawn.
     */
    public interface ButtonClickListener {
        void onClick(int pos);
    }
}
