package com.belvidex.LayoutRes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Swiping a row to the left reveals its buttons at the row's right end, drawn in their colour
 * with their icon; a tap on one calls its onButtonClick with the row's position. Any other touch
 * hides them. The row itself stays.
 */
public class SwipeController extends ItemTouchHelper.Callback {

	private final List<SwipeControllerButtonHandler> buttons;
	private final float buttonWidth;
	private final Paint paint = new Paint();
	private RecyclerView recyclerView;
	private int swipedPosition = -1;

	public SwipeController(ArrayList<SwipeControllerButtonHandler> buttons, float buttonWidth) {
		this.buttons = buttons;
		this.buttonWidth = buttonWidth;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		attach(recyclerView);
		return makeMovementFlags(0, ItemTouchHelper.LEFT);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		swipedPosition = viewHolder.getAdapterPosition();
		recyclerView.getAdapter().notifyItemChanged(swipedPosition);
	}

	/** The rectangle of the button at this index on the row at this position, or null when none is shown. */
	private RectF buttonRect(int position, int index) {
		RecyclerView.ViewHolder holder = position < 0 ? null : recyclerView.findViewHolderForAdapterPosition(position);
		if (holder == null) {
			return null;
		}
		View row = holder.itemView;
		float right = row.getRight() - index * buttonWidth;
		return new RectF(right - buttonWidth, row.getTop(), right, row.getBottom());
	}

	private void attach(RecyclerView view) {
		if (recyclerView == view) {
			return;
		}
		recyclerView = view;
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
				for (int i = 0; i < buttons.size(); i++) {
					RectF rect = buttonRect(swipedPosition, i);
					if (rect != null) {
						paint.setColor(buttons.get(i).getColor());
						canvas.drawRect(rect, paint);
						canvas.drawBitmap(buttons.get(i).getIcon(), rect.centerX() - buttons.get(i).getIcon().getWidth() / 2f,
								rect.centerY() - buttons.get(i).getIcon().getHeight() / 2f, null);
					}
				}
			}
		});
		recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				if (swipedPosition < 0 || e.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				int position = swipedPosition;
				swipedPosition = -1;
				rv.invalidate();
				for (int i = 0; i < buttons.size(); i++) {
					RectF rect = buttonRect(position, i);
					if (rect != null && rect.contains(e.getX(), e.getY())) {
						buttons.get(i).onButtonClick(position);
						return true;
					}
				}
				return false;
			}
		});
	}
}
