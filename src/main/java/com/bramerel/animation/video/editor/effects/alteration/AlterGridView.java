package com.bramerel.animation.video.editor.effects.alteration;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A grid whose cells can be dragged to a new place. A caller starts a drag with
 * startDragAtPosition (usually from a long click); the cell then follows the finger and the cells
 * it passes over move aside. Each move is made in the ItemListAdapter's copy of the items and
 * reported to the OnItemMoveListener; lifting the finger reports OnDragEndListener.onDragEnd().
 * In edit mode the cells can wobble.
 */
public class AlterGridView extends GridView {

    public interface OnItemMoveListener {
        void onItemMove(int from, int to);
    }

    public interface OnDragEndListener {
        void onDragEnd();
    }

    public boolean editModeEnabled = true;
    public boolean animateInEditMode = true;
    public boolean editMode = false;

    private OnItemMoveListener moveListener;
    private OnDragEndListener dragEndListener;
    private final ArrayList<ObjectAnimator> wobbles = new ArrayList<>();

    /** Adapter position of the dragged cell, or INVALID_POSITION when nothing is dragged. */
    private int dragPosition = INVALID_POSITION;
    private BitmapDrawable hoverCell;
    private Rect hoverBounds;
    private int lastX;
    private int lastY;
    private int downX;
    private int downY;

    public AlterGridView(Context context) {
        super(context);
    }

    public AlterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlterGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static boolean isAnimationSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public void setOnDragListener(OnItemMoveListener listener) {
        moveListener = listener;
    }

    public void setOnDropListener(OnDragEndListener listener) {
        dragEndListener = listener;
    }

    /** Lets every cell rock a little, left and right. */
    public void startEditAnimation() {
        stopEditAnimation(false);
        for (int i = 0; i < getChildCount(); i++) {
            ObjectAnimator wobble = ObjectAnimator.ofFloat(getChildAt(i), View.ROTATION, -2f, 2f);
            wobble.setDuration(180);
            wobble.setRepeatMode(ValueAnimator.REVERSE);
            wobble.setRepeatCount(ValueAnimator.INFINITE);
            wobble.start();
            wobbles.add(wobble);
        }
    }

    /** Stops the wobble; with resetRotation the cells stand straight again. */
    public void stopEditAnimation(boolean resetRotation) {
        for (ObjectAnimator wobble : wobbles) {
            wobble.cancel();
        }
        wobbles.clear();
        if (resetRotation) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setRotation(0f);
            }
        }
    }

    /** Picks up the cell at position: it is hidden and a copy of it follows the finger. */
    public void startDragAtPosition(int position) {
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null) {
            return;
        }
        dragPosition = position;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(cell.getWidth(), 1), Math.max(cell.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        hoverBounds = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        hoverCell = new BitmapDrawable(getResources(), bitmap);
        hoverCell.setAlpha(200);
        hoverCell.setBounds(hoverBounds);
        lastX = downX;
        lastY = downY;
        cell.setVisibility(View.INVISIBLE);
        invalidate();
    }

    private boolean isDragging() {
        return dragPosition != INVALID_POSITION;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        dragPosition = INVALID_POSITION;
        hoverCell = null;
        super.setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging()) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    hoverBounds.offset(x - lastX, y - lastY);
                    hoverCell.setBounds(hoverBounds);
                    lastX = x;
                    lastY = y;
                    moveTo(pointToPosition(x, y));
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging()) {
                    endDrag();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the dragged cell onto target, shifting the cells between. */
    private void moveTo(int target) {
        if (target == INVALID_POSITION || target == dragPosition) {
            return;
        }
        int from = dragPosition;
        dragPosition = target;
        ((ItemListAdapter) getAdapter()).reorderItems(from, target);
        if (moveListener != null) {
            moveListener.onItemMove(from, target);
        }
    }

    private void endDrag() {
        dragPosition = INVALID_POSITION;
        hoverCell = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        invalidate();
        if (dragEndListener != null) {
            dragEndListener.onDragEnd();
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // After a move the cells are laid out anew: keep the place of the dragged cell empty.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getFirstVisiblePosition() + i == dragPosition ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }
}
