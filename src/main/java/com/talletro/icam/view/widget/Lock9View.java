/*
 * Draws a 3x3 grid of nodes on a square view and records the nodes the finger passes over.
 * onTouchEvent adds each newly touched node to selected, in order. On release it turns that list
 * into a digit string for the CallBack. onDraw reads the same list and the last finger position to
 * draw the joining lines and the lit nodes. Nodes are 0 to 8 inside the view and become 1 to 9
 * only in the password.
 */
package com.talletro.icam.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.talletro.icam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern lock. Nodes are numbered 1 to 9, row by row; when the finger lifts, the nodes
 * touched are reported in order as the password, e.g. "1235". The node pictures, line colour and
 * line width come from the lock9_* attributes; without pictures the nodes are drawn as circles.
 */
public class Lock9View extends View {

	public interface CallBack {
		void onFinish(String password);
	}

	private Drawable nodeSrc;
	private Drawable nodeOnSrc;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<Integer> selected = new ArrayList<Integer>();
	private float fingerX, fingerY;
	private CallBack callBack;

	public Lock9View(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Lock9View);
		nodeSrc = a.getDrawable(R.styleable.Lock9View_lock9_nodeSrc);
		nodeOnSrc = a.getDrawable(R.styleable.Lock9View_lock9_nodeOnSrc);
		linePaint.setColor(a.getColor(R.styleable.Lock9View_lock9_lineColor, getResources().getColor(R.color.theme_color)));
		linePaint.setStrokeWidth(a.getDimension(R.styleable.Lock9View_lock9_lineWidth,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics())));
		a.recycle();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		// Node rings drawn without pictures use half the line width.
		nodePaint.setStrokeWidth(linePaint.getStrokeWidth() / 2);
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Makes the view square on its smaller side so the three cells match in both directions;
		// if one side measures 0, the larger side is used instead.
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		if (size == 0) {
			size = Math.max(getMeasuredWidth(), getMeasuredHeight());
		}
		setMeasuredDimension(size, size);
	}

	private float cellSize() {
		return getWidth() / 3f;
	}

	private float centerX(int node) {
		// The column is node % 3 and the row is node / 3; with a width of 300 each cell is 100, so
		// node 5 (column 2, row 1) is centred at 250, 150.
		return cellSize() * (node % 3) + cellSize() / 2;
	}

	private float centerY(int node) {
		return cellSize() * (node / 3) + cellSize() / 2;
	}

	/**
	 * The node (0-8) whose circle holds the point, or -1.
	 */
	private int nodeAt(float x, float y) {
		// The hit radius is a third of a cell, less than half a cell, so no two circles overlap
		// and the first match is the only one.
		float radius = cellSize() / 3;
		for (int node = 0; node < 9; node++) {
			float dx = x - centerX(node), dy = y - centerY(node);
			if (dx * dx + dy * dy <= radius * radius) {
				return node;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selected.clear();
			// a new pattern starts; the node under the finger is taken as for a move
		case MotionEvent.ACTION_MOVE:
			int node = nodeAt(fingerX, fingerY);
			// A node is taken only once, so passing it again adds nothing; nodes the finger jumps
			// over between two events are not filled in.
			if (node >= 0 && !selected.contains(node)) {
				selected.add(node);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!selected.isEmpty()) {
				StringBuilder password = new StringBuilder();
				for (int n : selected) {
					// Shifts to 1-based digits, so nodes 0, 1, 2 and 4 give "1235".
					password.append(n + 1);
				}
				// Cleared before the callback runs, so the redraw below shows no lines whatever
				// the callback does.
				selected.clear();
				if (callBack != null) {
					callBack.onFinish(password.toString());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			selected.clear();
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < selected.size(); i++) {
			int from = selected.get(i);
			if (i + 1 < selected.size()) {
				int to = selected.get(i + 1);
				canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
			} else {
				// The last segment ends at the finger and follows it while the pattern is being
				// drawn.
				canvas.drawLine(centerX(from), centerY(from), fingerX, fingerY, linePaint);
			}
		}
		float radius = cellSize() / 3;
		for (int node = 0; node < 9; node++) {
			boolean on = selected.contains(node);
			Drawable d = on ? nodeOnSrc : nodeSrc;
			int cx = (int) centerX(node), cy = (int) centerY(node), r = (int) radius;
			if (d != null) {
				d.setBounds(cx - r, cy - r, cx + r, cy + r);
				d.draw(canvas);
			} else {
				nodePaint.setColor(linePaint.getColor());
				nodePaint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
				// A selected node is a filled dot of half the radius; any other node is an
				// outline.
				canvas.drawCircle(cx, cy, on ? radius / 2 : radius, nodePaint);
			}
		}
	}
}
