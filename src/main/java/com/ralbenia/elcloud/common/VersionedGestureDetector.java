/*
 * Passes each touch event first to a platform ScaleGestureDetector, which reports pinch factors to
 * the listener. It then tracks one active pointer to report drag deltas. newInstance always
 * returns the ScaleDetector implementation.
 */
package com.ralbenia.elcloud.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touches into drags (the movement since the last event of the active pointer) and
 * pinches (a scale factor); no drag is reported while a pinch is in progress.
 */
public abstract class VersionedGestureDetector {

	public interface OnGestureListener {
		void onDrag(float dx, float dy);

		void onScale(float scaleFactor);
	}

	protected final OnGestureListener mListener;

	protected VersionedGestureDetector(OnGestureListener listener) {
		mListener = listener;
	}

	public abstract boolean onTouchEvent(MotionEvent ev);

	public static VersionedGestureDetector newInstance(Context context, OnGestureListener listener) {
		return new ScaleDetector(context, listener);
	}

	private static class ScaleDetector extends VersionedGestureDetector {
		private final ScaleGestureDetector mScaleDetector;
		/**
		 * -1 means no finger is down.
		 */
		private int mActivePointerId = -1;
		private float mLastX, mLastY;

		ScaleDetector(Context context, OnGestureListener listener) {
			super(listener);
			mScaleDetector = new ScaleGestureDetector(context,
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							mListener.onScale(detector.getScaleFactor());
							return true;
						}
					});
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// The scale detector sees the event first, so isInProgress already reflects this event
			// when the move is handled.
			mScaleDetector.onTouchEvent(ev);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mActivePointerId = ev.getPointerId(0);
				mLastX = ev.getX();
				mLastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE: {
				// findPointerIndex returns -1 when the active id is not in the event, for example
				// when it is still -1; Math.max then falls back to pointer index 0.
				int index = Math.max(0, ev.findPointerIndex(mActivePointerId));
				float x = ev.getX(index), y = ev.getY(index);
				// Example: last (100, 50) and now (110, 45) gives onDrag(10, -5). The last
				// position is updated even during a pinch, so the first drag after the pinch does
				// not jump.
				if (!mScaleDetector.isInProgress())
					mListener.onDrag(x - mLastX, y - mLastY);
				mLastX = x;
				mLastY = y;
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				int index = ev.getActionIndex();
				if (ev.getPointerId(index) == mActivePointerId) {
					// When the active finger lifts, the other of the first two pointers takes
					// over, and its position becomes the base for the next move.
					int other = index == 0 ? 1 : 0;
					mActivePointerId = ev.getPointerId(other);
					mLastX = ev.getX(other);
					mLastY = ev.getY(other);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mActivePointerId = -1;
				break;
			}
			// Every event is reported as consumed.
			return true;
		}
	}
}
