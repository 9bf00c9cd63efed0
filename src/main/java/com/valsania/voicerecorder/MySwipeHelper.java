/*
 * Adds left-swipe action buttons to the rows of a RecyclerView. While a row is dragged left,
 * onChildDraw asks the subclass for that row's buttons once per position and caches them. It also
 * slows the row so it slides only as far as the buttons' combined width, and paints the buttons in
 * the strip that opens up. When the swipe completes, onSwiped makes that row the open one and
 * takes its cached buttons for tap handling. A touch listener on the RecyclerView then sends taps
 * inside the open row to those buttons. Any touch outside that row queues it to be redrawn through
 * the adapter.
 */
package com.valsania.voicerecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public abstract class MySwipeHelper extends ItemTouchHelper.SimpleCallback {
    private final RecyclerView mRecyclerView;
    private final Queue<Integer> mRecoverQueue;
    /**
     * Adapter position of the row left open by a completed swipe; -1 means no row is open, and the
     * touch listener then ignores touches.
     */
    private int mSwipedPosition = -1;
    /**
     * Buttons of the open row, the only ones checked by the tap hit test.
     */
    private List<UnderlayButton> mButtons;
    /**
     * Returned by getSwipeThreshold; it starts at 0.5, and onSwiped resets it from the open row's
     * button count.
     */
    private float mSwipeThreshold = 0.5f;
    /**
     * Buttons built while drawing, keyed by adapter position, so instantiateUnderlayButton runs
     * once per row until the next completed swipe empties the map.
     */
    private final Map<Integer, List<UnderlayButton>> mButtonsBuffer;

    private final GestureDetector mGestureDetector;
    /**
     * Pixel width of each button when a row is fully swiped.
     */
    public static final int BUTTON_WIDTH = 200;

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            for (UnderlayButton button : mButtons)
            {
                // The first button whose region holds the tap handles it; regions are in
                // RecyclerView coordinates, which match this event's getX and getY.
                if (button.onClick(e.getX(), e.getY()))
                {
                    break;
                }
            }

            return true;
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (mSwipedPosition < 0) return false;
            Point point = new Point ((int) event.getRawX(), (int) event.getRawY());
            RecyclerView.ViewHolder swipedViewHolder = mRecyclerView.findViewHolderForAdapterPosition(mSwipedPosition);
            // The open row may have scrolled off screen, leaving no holder to test against.
            if (swipedViewHolder == null) return false;
            View swipedItem = swipedViewHolder.itemView;
            Rect rect = new Rect();
            swipedItem.getGlobalVisibleRect(rect);

            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_MOVE)
            {
                // Only the vertical band is tested, so a touch anywhere across the open row's
                // height reaches the gesture detector.
                if (rect.top < point.y && rect.bottom > point.y)
                {
                    mGestureDetector.onTouchEvent(event);
                }
                else
                {
                    // A touch on any other row queues the open one for redraw and clears the open
                    // position.
                    mRecoverQueue.add(mSwipedPosition);
                    mSwipedPosition = -1;
                    recoverSwipedItem();
                }
            }
            // Returning false leaves the event to the RecyclerView and ItemTouchHelper, so
            // scrolling and new swipes still work.
            return false;
        }
    };


    public MySwipeHelper(Context context, RecyclerView recyclerView) {
        // No drag directions, and left swipes only.
        super(0, ItemTouchHelper.LEFT );
        mRecyclerView = recyclerView;
        mButtons = new ArrayList<>();
        mGestureDetector = new GestureDetector(context, mGestureListener);
        // A view keeps one OnTouchListener, so this replaces any listener set earlier on the
        // RecyclerView.
        mRecyclerView.setOnTouchListener(onTouchListener);
        mButtonsBuffer = new HashMap<>();
        // Rejects positions already queued, so each row is notified at most once per drain.
        mRecoverQueue = new LinkedList <Integer>()
        {
            @Override
            public boolean add(Integer o)
            {
                if (contains (o))
                {
                    return false;
                }
                else
                {
                    return super.add (o);
                }
            }
        };

        attachSwipe();

    }

    @Override
    public boolean onMove(
            @NonNull RecyclerView recyclerView,
            @NonNull RecyclerView.ViewHolder viewHolder,
            @NonNull RecyclerView.ViewHolder target
    )
    {
        // Rows cannot be reordered.
        return false;
    }

    @Override
    public void onSwiped(
            @NonNull RecyclerView.ViewHolder viewHolder,
            int direction
    ) {
        int pos = viewHolder.getAdapterPosition();
        // Queues the previously open row, or -1, which recoverSwipedItem skips, so that only one
        // row stays open.
        if (mSwipedPosition != pos) mRecoverQueue.add (mSwipedPosition);

        mSwipedPosition = pos;

        // Takes the buttons cached while this row was drawn; a row with no cached entry gets an
        // empty list, so no tap matches.
        if (mButtonsBuffer.containsKey(mSwipedPosition))
            mButtons = mButtonsBuffer.get(mSwipedPosition);
        else
            mButtons.clear();

        // The buffer is emptied here, so every row asks the subclass for fresh buttons on its next
        // swipe.
        mButtonsBuffer.clear();

        // Example: two buttons give 0.5 * 2 * 200 = 200; no buttons give 0.
        mSwipeThreshold = 0.5f * mButtons.size() * BUTTON_WIDTH;
        recoverSwipedItem();
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return mSwipeThreshold;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // A fling at a tenth of the default escape velocity already counts as a swipe.
        return 0.1f * defaultValue;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        return 5.0f * defaultValue;
    }

    @Override
    public void onChildDraw(
            @NonNull Canvas c,
            @NonNull RecyclerView recyclerView,
            @NonNull RecyclerView.ViewHolder viewHolder,
            float dX,
            float dY,
            int actionState,
            boolean isCurrentlyActive
    ) {
        int pos = viewHolder.getAdapterPosition();
        View itemView = viewHolder.itemView;

        // A row with no adapter position is neither drawn nor moved, since super is skipped, and
        // the open position takes that negative value.
        if (pos < 0)
        {
            mSwipedPosition = pos;
            return;
        }


        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
        {
            if (dX < 0)
            {
                List<UnderlayButton> buffer = new ArrayList<>();
                if (!mButtonsBuffer.containsKey(pos))
                {
                    instantiateUnderlayButton (viewHolder, buffer);
                    mButtonsBuffer.put (pos, buffer);
                }
                else
                {
                    buffer = mButtonsBuffer.get(pos);
                }

                // Scales the offset so that a full-width swipe moves the row by exactly the
                // buttons' width. Example: width 1000, raw dX -500 and two buttons give -500 * 2 *
                // 200 / 1000 = -200. With no buttons dX becomes 0 and the row stays put.
                dX = dX * buffer.size() * BUTTON_WIDTH / itemView.getWidth();
                drawButtons (c, itemView, buffer, pos, dX);
            }
        }

        super.onChildDraw (
                c,
                recyclerView,
                viewHolder,
                dX,
                dY,
                actionState,
                isCurrentlyActive
        );
    }

    /**
     * Called from onChildDraw the first time a position is drawn mid-swipe after the buffer was
     * emptied; the subclass adds that row's buttons to the empty list, the first one ending up at
     * the right edge.
     */
    public abstract void instantiateUnderlayButton(
            RecyclerView.ViewHolder viewHolder,
            List<UnderlayButton> underlayButtons
    );


    private void drawButtons(
            Canvas c,
            View itemView,
            List<UnderlayButton> buffer,
            int pos,
            float dX
    ) {
        float right = itemView.getRight();
        // Splits the revealed strip evenly; dX -200 over two buttons makes each one 100 px wide.
        float dButtonWidth = (-1) * dX / buffer.size();

        for (UnderlayButton button : buffer)
        {
            float left = right - dButtonWidth;
            button.onDraw (
                    c,
                    new RectF (
                            left,
                            itemView.getTop (),
                            right,
                            itemView.getBottom()
                    ),
                    pos
            );

            right = left;
        }
    }

    /**
     * One colored action cell: it paints its background, label and optional icon into the rect it
     * is given, and remembers that rect and the row position so a later tap inside the rect calls
     * the listener.
     */
    public static class UnderlayButton {
        private final String text;
        private final int imageResId;
        private final int color;
        private int position;
        /**
         * Null until the first onDraw, so a tap before any draw misses.
         */
        private RectF clickRegion;
        private final UnderlayButtonClickListener clickListener;
        private final Context context;

        public UnderlayButton(Context context, String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.context = context;
            this.clickListener = clickListener;
        }

        public void onDraw(Canvas c, RectF rectF, int position) {
            Paint p = new Paint();
            // Draw background
            p.setColor(color);
            c.drawRect(rectF, p);
            // Draw Text
            p.setColor(Color.WHITE);
            p.setTextSize(32);

            Rect r = new Rect();
            float cHeight = rectF.height();
            float cWidth = rectF.width();
            p.setTextAlign(Paint.Align.LEFT);
            p.getTextBounds(text, 0, text.length(), r);
            // Bounds from a left-aligned paint can start at r.left, so subtracting it centers the
            // drawn glyphs horizontally.
            float x = cWidth / 2f - r.width() / 2f - r.left;
            // Baseline that centers the text bounds vertically; the draw call then moves it down
            // by twice the text height. Example: rect height 200 and bounds 24 tall with bottom 0
            // give 112, then 160.
            float y = cHeight / 2f + r.height() / 2f - r.bottom;
            c.drawText(text, rectF.left + x, rectF.top + y + r.height() * 2f, p);

            // Draw Icon
            if (imageResId != 0) {
                // Runs only for a nonzero resource id; the icon is centered and raised 15 px.
                Drawable drawable = ContextCompat.getDrawable(context, imageResId);
                Bitmap bitmap = drawableToBitmap(drawable);
                float centerX = rectF.centerX();
                float centerY = rectF.centerY();
                c.drawBitmap(bitmap, centerX - (bitmap.getWidth() / 2f), centerY - (bitmap.getHeight() / 2f) - 15f, null);
            }


            // Each draw overwrites the click region, so taps are matched against where the button
            // was last painted.
            clickRegion = rectF;
            this.position = position;
        }

        public static Bitmap drawableToBitmap(Drawable drawable) {
            // A BitmapDrawable's own bitmap is returned directly, without redrawing it.
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if(bitmapDrawable.getBitmap() != null) {
                    return bitmapDrawable.getBitmap();
                }
            }
            Bitmap bitmap;
            // Drawables with no positive intrinsic size are rendered into a 1x1 bitmap.
            if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }

        public boolean onClick(float x, float y) {
            if (clickRegion != null && clickRegion.contains(x, y)) {
                clickListener.onClick(position);
                return true;
            }

            return false;
        }
    }

    /**
     * Receives the adapter position of the row whose button was tapped.
     */
    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    public void attachSwipe()
    {
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(this);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    private synchronized void recoverSwipedItem()
    {
        // Drains the queue, asking the adapter to rebind and redraw each queued row; -1 entries
        // are dropped.
        while (!mRecoverQueue.isEmpty())
        {
            int pos = mRecoverQueue.poll();
            if (pos > -1)
            {
                mRecyclerView.getAdapter().notifyItemChanged(pos);
            }
        }
    }
}
