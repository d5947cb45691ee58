/*
 * Draws a virtual mouse pointer icon and turns touches on it into pointer moves, clicks, double
 * clicks and drags, which it sends through Common.sessionView. Drags reported by
 * VersionedGestureDetector reach GestureCallback.onDrag. It moves the icon and picks one of four
 * icon orientations near the view edges. When the icon is pinned to an edge, it starts repeating
 * pan messages. Holding the icon for two seconds opens a ring of "wing" buttons around it; their
 * draw offsets and hit rectangles come from mouseWingData, indexed by the current orientation, and
 * tapping them sends key codes. Handlers apply the state changes that Timer threads and touch code
 * request, and a three-second idle check closes the wing.
 */
package com.ralbenia.elcloud.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralbenia.elcloud.as.SessionActivity;
import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Common;

import java.util.Timer;
import java.util.TimerTask;

public class MouseView extends View {
	
	/**
	 * Horizontal gap between the icon's edge and its hotspot. getPointerX adds it for left-facing
	 * modes and subtracts it for right-facing ones, and onDrag uses it to let mPosX run from -14
	 * up to width - iconWidth + 14.
	 */
	public static final float MARGIN_X = 14f;
	public static final float MARGIN_Y = 0f;
	/**
	 * Orientation codes stored in mouseMode. They index the rows of mouseAreaData and the second
	 * dimension of mouseWingData, so they must stay within 0 to 3.
	 */
	public static final int MOUSE_TL = 0;
	public static final int MOUSE_TR = 1;
	public static final int MOUSE_BL = 2;
	public static final int MOUSE_BR = 3;
	
	/** 마우스의 위치값*/
	static final int START_X = 0;
	/**
	 * Column indices into a mouseAreaData row: an x range, then a y range, both relative to
	 * mPosX/mPosY.
	 */
	static final int END_X = 1;
	static final int START_Y = 2;
	static final int END_Y = 3;
	
	/** 마우스의 위치에 이미지가 위치하는 값*/
	static final int POS_X = 0;
	/**
	 * Indices 0 and 1 of each mouseWingData entry hold the image's draw offset from mPosX/mPosY.
	 */
	static final int POS_Y = 1;
	
	/** Ring click area indices in mouseWingData[0] */
	static final int AREA_X1 = 2;
	/**
	 * The ring entry holds three hit rectangles, at [2..5], [6..9] and [10..13], each given as x1,
	 * x2, y1, y2.
	 */
	static final int AREA_X2 = 3;
	static final int AREA_Y1 = 4;
	static final int AREA_Y2 = 5;
	static final int AREA_X3 = 6;
	static final int AREA_X4 = 7;
	static final int AREA_Y3 = 8;
	static final int AREA_Y4 = 9;
	static final int AREA_X5 = 10;
	static final int AREA_X6 = 11;
	static final int AREA_Y5 = 12;
	static final int AREA_Y6 = 13;
	
	/* isPanning Trigger */
	public float mPosX = -MARGIN_X; //-14 음수값은 이미지를 땡겨온다.
	/**
	 * Top of the icon in view coordinates. onDrag keeps it within 0 to height - iconHeight.
	 */
	public float mPosY;
	public int mIcon_Width; // The width of pointer image
	public int mIcon_Height; // The height of pointer image
	/**
	 * Set once a move passes 15 px from the down point. While it is true, taps are not sent, wing
	 * hit tests are skipped, and the pan handlers keep re-posting.
	 */
	public boolean isPanning = false;
		
	private Context mContext;
	
	private Drawable mIcon;
	private Drawable mousePointerNormalTL;
	private Drawable mousePointerNormalTR;
	private Drawable mousePointerNormalBL;
	private Drawable mousePointerNormalBR;
	private Drawable mousePointerTouchTL;
	private Drawable mousePointerTouchTR;
	private Drawable mousePointerTouchBL;
	private Drawable mousePointerTouchBR;

	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
	 */
	private boolean isTouched = false;
	/**
	 * Down time of the latest ACTION_DOWN. durationTime measures against it, and a press counts as
	 * a single tap only if it is under 500 ms.
	 */
	long preDownTime = 0;
	/**
	 * Event time of the last single-tap release. A down or up within 350 ms of it starts a drag or
	 * counts as a double tap.
	 */
	long firstClickTime = 0;
	long firstDuration = 0;
	long durationTime = 0;	
	/**
	 * True once a drag-down has been sent. It suppresses tap detection and makes ACTION_UP send a
	 * drag-up.
	 */
	boolean isDragEvent = false;
		
	private float mScaleFactor = 1.f;
	
	/**
	 * Current orientation, 0 to 3. mouseHandler changes it, and it selects the icon, the wing
	 * offsets and the hotspot rule.
	 */
	public int mouseMode = 0;
	/**
	 * 1 while a finger is on the icon and 0 otherwise. Together with mouseMode it picks the touch
	 * or normal drawable.
	 */
	private int touched = 0;
	
	/** Mouse Wing관련 변수 */
	private boolean isExpandWing = false; /** 마우스 Wing이 펼쳐져 있는지 여부 */
	/**
	 * Values of Message.what for wingHandler.
	 */
	public final int WING_VISIBLE_SHOW = 1;
	public final int WING_VISIBLE_HIDDEN = 2;
	/**
	 * Values of Message.arg1 for wingHandler, naming which wing button the message is about.
	 */
	public final int WING_KEY_NONE = 0;
	private final int WING_KEY_COPY = 1;
	private final int WING_KEY_PASTE = 2;
	private final int WING_KEY_CUT = 3;
	private final int WING_KEY_DELETE = 4;
	private final int WING_KEY_ALT_TAB = 5;
	private final int WING_KEY_KEYBOARD = 6;
	private final int WING_KEY_DRAG = 7;
	/**
	 * Values of Message.arg2. PRESS highlights a button, and any other value clears its highlight.
	 */
	public final int WING_KEY_STATE_NONE = 0;
	private final int WING_KEY_STATE_PRESS = 1;
	private final int WING_KEY_STATE_RELEASE = 2;
	
	/**
	 * Per-button highlight flags read by drawWing. Each is set by a PRESS message and cleared by
	 * the RELEASE message posted 300 ms later.
	 */
	private boolean isClickRing = false;
	private boolean isClickCopy = false;
	private boolean isClickPaste = false;
	private boolean isClickCut = false;
	private boolean isClickDelete = false;
	private boolean isClickAltTab = false;
	private boolean isClickAlt = false;
	private boolean isClickKeyboard = false;
	private boolean isClickDrag = false;
	
	/** 마우스 Wing이 나타나게 될 기준시간 */
	private static long lastEventTime = 0;
	/** water ring bitmap normal */
	private Bitmap btmRingNormal;

	/* Copy 부분 */
	private Bitmap btmCopyNormal;
	private Bitmap btmCopyTouch;
	/* Paste 부분 */
	private Bitmap btmPasteNormal;
	private Bitmap btmPasteTouch;
	/* Cut 부분 */
	private Bitmap btmCutNormal;
	private Bitmap btmCutTouch;
	/* Delete 부분 */
	private Bitmap btmDeleteNormal;
	private Bitmap btmDeleteTouch;
	/* Alt Tab 부분 */
	private Bitmap btmAltTabNormal;
	private Bitmap btmAltTabTouch;
	/* Keyboard 부분 */
	private Bitmap btmKeyboardNormal;
	private Bitmap btmKeyboardTouch;
	/* Drag 부분 */
	private Bitmap btmDragNormal;
	private Bitmap btmDragTouch;
	
	/**
	 * One row per orientation, giving the x range and y range of the whole open wing relative to
	 * the icon. While the wing is open, touches outside this box are passed to super.onTouchEvent.
	 */
	static final int[][] mouseAreaData = {
		{-92, 194, -30, 227},{-92, 194, -30, 227},{-92, 194, -89, 167},{-92, 194, -89, 167}
	};
	
	/**
	 * [0] : 이미지의 시작 x
	 * [1] : 이미지의 시작 y
	 * [2] : 클릭영역 시작 x
	 * [3] : 클릭영역 끝 x
	 * [4] : 클릭영역 시작 y
	 * [5] : 클릭영역 끝 y
	 * */
	static final int[][][] mouseWingData = {
		{ {-8, 30, 0, 79, 0, 113, 0, 107, 43, 113, 7, 79, 0, 140},{-8, 30, 22, 106, -10, 115, -6, 106, 43, 115, -6, 106, 43, 115},{-8, -4, -6, 78, 10, 156, -6, 106, 10, 96, 6, 76, -3, 82},{-8, -4, 11, 79, -3, 157, -6, 107, 8, 92, -6, 107, 8, 92} },
		{ {-91, 44, -91, -5, 44, 113},{-64, -30, -64, 22, -30, 56},{79, 82, 79, 165, 82, 168},{108, 9, 108, 196, 9, 95} },
		{ {-62, 114, -62, 24, 113, 199},{-92, 43, -92, -6, 43, 129},{107, 10, 107, 193, 10, 96},{80, -62, 80, 166, -62, 24} },
		{ {7, 141, 7, 77, 141, 227},{-62, 116, -62, 24, 116, 202},{77, -64, 77, 163, -64, 22},{11, -89, 11, 97, -89, -3} },
		{ {78, 116, 78, 164, 116, 202},{9, 141, 9, 95, 141, 227},{6, -89, 6, 92, -89, -3},{-62, -66, -62, 24, -66, 20} },
		{ {108, 43, 108, 194, 43, 115},{78, 114, 78, 164, 114, 200},{-64, -62, -64, 22, -62, 24},{-92, 8, -92, -6, 8, 96} },
		{ {108, 43, 108, 194, 43, 115},{78, 114, 78, 164, 114, 200},{-64, -62, -64, 22, -62, 24},{-92, 8, -92, -6, 8, 96} },
		{ {80, -30, 80, 166, -30, 56},{107, 44, 107, 193, 44, 130},{-92, 10, -92, -6, 10, 96},{-64, 81, -64, 22, 81, 167} }
	};
	
	//Handler of Mouse Wing
	public Handler wingHandler = new Handler() {
		// Handles messages where what is show or hide, arg1 is a key and arg2 is a key state. The
		// visibility step runs first and the key-flag step second, so one message can both refresh
		// the wing and change a highlight.
		public void handleMessage(Message msg) {
			int visibleType = msg.what;
			int keyType = msg.arg1;
			int keyState = msg.arg2;

			switch(visibleType) {
			case WING_VISIBLE_SHOW:
				// The wing opens only if the finger is still down. A long-click timer that fires
				// after release just refreshes the idle clock.
				if(isMouseDown) {
					isExpandWing = true;
					isClickRing = true;
				}

				// Every show message resets the idle clock and schedules a new three-second check.
				// Several checks can be pending, and each hides the wing only if three seconds
				// have passed since the latest reset.
				lastEventTime = System.currentTimeMillis();
				checkMouseWing();
				break;
			case WING_VISIBLE_HIDDEN:
				if(isExpandWing) {
					switch(mouseMode) {
					case 0: mIcon = mousePointerNormalTL; break;
					case 1: mIcon = mousePointerNormalTR; break;
					case 2: mIcon = mousePointerNormalBL; break;
					case 3: mIcon = mousePointerNormalBR; break;
					default: break;
					}
					
					// The drawable was swapped, so bounds are set again. onDraw draws it at (0, 0)
					// after translating the canvas.
					mIcon.setBounds(0, 0, mIcon_Width, mIcon_Height);
				}
				isExpandWing = false;
				isClickRing = false;
				
				// If alt-tab is engaged, closing the wing passes 905 to sendUnionKey.
				if(isClickAltTab) {
					isClickAltTab = false;
					isClickAlt = false;
					Common.sessionView.sendUnionKey(905);
				}
				
				if(isClickDrag) {
					isClickDrag = false;
				}
				
				break;
			}
			
			switch(keyType) {
			// Each flag mirrors arg2: PRESS sets it, and any other state, including the delayed
			// RELEASE, clears it.
			case WING_KEY_COPY: isClickCopy = (keyState == WING_KEY_STATE_PRESS) ? true : false; break;
			case WING_KEY_PASTE: isClickPaste = (keyState == WING_KEY_STATE_PRESS) ? true : false; break;
			case WING_KEY_CUT: isClickCut = (keyState == WING_KEY_STATE_PRESS) ? true : false; break;
			case WING_KEY_DELETE: isClickDelete = (keyState == WING_KEY_STATE_PRESS) ? true : false; break;
			case WING_KEY_ALT_TAB: isClickAlt = (keyState == WING_KEY_STATE_PRESS) ? true : false; break;
			case WING_KEY_KEYBOARD: isClickKeyboard = (keyState == WING_KEY_STATE_PRESS) ? true : false; break;
			default: break;
			}

			// A press schedules its own release 300 ms later, so the touch image shows briefly.
			// That release also arrives as a show message and so extends the idle clock.
			if(keyState == WING_KEY_STATE_PRESS) {
				wingHandler.sendMessageDelayed(wingHandler.obtainMessage(WING_VISIBLE_SHOW,keyType,WING_KEY_STATE_RELEASE), 300);
			}
			invalidate();
		}
	};
		
	public float x1 = 0;
	public float y1 = 0;
	/**
	 * Coordinates of the latest ACTION_DOWN. Distance from here uses the larger of dx and dy, and
	 * decides whether a release is a tap (5 px or less) and whether a move counts (more than 15
	 * px).
	 */
	private float down_x = 0;
	private float down_y = 0;
	/**
	 * Flips on each non-move event that lands on a wing button, so only the first event of a
	 * down/up pair reaches checkMouseClick.
	 */
	private boolean isWingClick = false;
	/**
	 * Set on a down that follows a single tap within 350 ms, or on any down while drag mode is on.
	 * Moves then send drag-down.
	 */
	private boolean isDragStart = false;
	
	public MouseView(Context context) {
		this(context, null);
	}
	
	public MouseView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The shorter constructors chain into this one, so initialize runs exactly once per instance.
	 */
	public MouseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initialize();
	}
	
	/**
	 * Loads the eight pointer drawables and the wing bitmaps, then creates the gesture detector.
	 * The TL normal image's intrinsic size becomes mIcon_Width and mIcon_Height, and every later
	 * setBounds uses that size for all eight icons.
	 */
	private void initialize() {
		mousePointerNormalTL = mContext.getResources().getDrawable(R.drawable.mouse_pointer_tl_normal);
		mousePointerTouchTL = mContext.getResources().getDrawable(R.drawable.mouse_pointer_tl_touch);
		mousePointerNormalTR = mContext.getResources().getDrawable(R.drawable.mouse_pointer_tr_normal);
		mousePointerTouchTR = mContext.getResources().getDrawable(R.drawable.mouse_pointer_tr_touch);
		mousePointerNormalBL = mContext.getResources().getDrawable(R.drawable.mouse_pointer_bl_normal);
		mousePointerTouchBL = mContext.getResources().getDrawable(R.drawable.mouse_pointer_bl_touch);
		mousePointerNormalBR = mContext.getResources().getDrawable(R.drawable.mouse_pointer_br_normal);
		mousePointerTouchBR = mContext.getResources().getDrawable(R.drawable.mouse_pointer_br_touch);
		mIcon = mousePointerNormalTL;
		mIcon_Width = mIcon.getIntrinsicWidth();
		mIcon_Height = mIcon.getIntrinsicHeight();
		mIcon.setBounds(0, 0, mIcon_Width, mIcon_Height);
		Log.d("EVENT MOUSE", "[MouseView] mousePointer image w/h : "+mIcon_Width+"/"+mIcon_Height);
		// The detector calls back into GestureCallback, which is where the icon actually moves and
		// rotates.
		mDetector = VersionedGestureDetector.newInstance(mContext, new GestureCallback());
		setMouseWing();
	}
	
	/**
	 * About Mouse wing Image
	 */
	public void setMouseWing () {
		/* 마우스 환형 Normal Bitmap */
		btmRingNormal = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_wing_ring_normal);
		/* 마우스 환형 COPY */
		btmCopyNormal = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_wing_copy_normal);
		btmCopyTouch = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_wing_copy_touch);
		/* 마우스 환형 Paste */
		btmPasteNormal = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_wing_paste_normal);
		btmPasteTouch = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_wing_paste_touch);
		/* 마우스 환형 Cut */
		btmCutNormal = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_wing_cut_normal);
		btmCutTouch = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_wing_cut_touch);
		/* 마우스 환형 Delete */
		btmDeleteNormal = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_wing_delete_normal);
		btmDeleteTouch = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_wing_delete_touch);
		/* 마우스 환형 alt+tab key */
		btmAltTabNormal = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_wing_alttab_normal);
		btmAltTabTouch = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_wing_alttab_touch);
		/* 마우스 환형 k/b key */
		btmKeyboardNormal = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_wing_keyboard_normal);
		btmKeyboardTouch = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_wing_keyboard_touch);
		/* 마우스 환형 drag key */
		btmDragNormal = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_wing_drag_normal);
		btmDragTouch = BitmapFactory.decodeResource(getResources(), R.drawable.mouse_wing_drag_touch);
	}
	
	/**
	 * Draws nothing unless the wing is open. Each image goes at the pointer's top-left plus
	 * offsets [0] and [1] of its entry for the current mode, using the touch bitmap while its flag
	 * is set. The keyboard image uses entry 6, whose data equals entry 5, the area isClickAltTab
	 * tests.
	 */
	private void drawWing(Canvas canvas, float x, float y) {
		if(isExpandWing) {
			//ring
			canvas.drawBitmap(btmRingNormal, x+mouseWingData[0][mouseMode][0], y+mouseWingData[0][mouseMode][1], null);
			//copy
			if(isClickCopy) {
				canvas.drawBitmap(btmCopyTouch, x+mouseWingData[1][mouseMode][0], y+mouseWingData[1][mouseMode][1], null);
			} else {
				canvas.drawBitmap(btmCopyNormal, x+mouseWingData[1][mouseMode][0], y+mouseWingData[1][mouseMode][1], null);
			}
			//paste
			if(isClickPaste) {
				canvas.drawBitmap(btmPasteTouch, x+mouseWingData[2][mouseMode][0], y+mouseWingData[2][mouseMode][1], null);
			} else {
				canvas.drawBitmap(btmPasteNormal, x+mouseWingData[2][mouseMode][0], y+mouseWingData[2][mouseMode][1], null);
			}
			//cut
			if(isClickCut) {
				canvas.drawBitmap(btmCutTouch, x+mouseWingData[3][mouseMode][0], y+mouseWingData[3][mouseMode][1], null);
			} else {
				canvas.drawBitmap(btmCutNormal, x+mouseWingData[3][mouseMode][0], y+mouseWingData[3][mouseMode][1], null);
			}
			//delete
			if(isClickDelete) {
				canvas.drawBitmap(btmDeleteTouch, x+mouseWingData[4][mouseMode][0], y+mouseWingData[4][mouseMode][1], null);
			} else {
				canvas.drawBitmap(btmDeleteNormal, x+mouseWingData[4][mouseMode][0], y+mouseWingData[4][mouseMode][1], null);
			}

			//keyboard
			if(isClickKeyboard) {
				canvas.drawBitmap(btmKeyboardTouch, x+mouseWingData[6][mouseMode][0], y+mouseWingData[6][mouseMode][1], null);
			} else {
				canvas.drawBitmap(btmKeyboardNormal, x+mouseWingData[6][mouseMode][0], y+mouseWingData[6][mouseMode][1], null);
			}

			//drag
			if(isClickDrag) {
				canvas.drawBitmap(btmDragTouch, x+mouseWingData[7][mouseMode][0], y+mouseWingData[7][mouseMode][1], null);
			} else {
				canvas.drawBitmap(btmDragNormal, x+mouseWingData[7][mouseMode][0], y+mouseWingData[7][mouseMode][1], null);
			}
		}
	}
	
	/**
	 * A hit anywhere in the three rectangles counts as a ring hit; together they approximate the
	 * ring shape. Example, mode 0 with the icon at (100, 200): the first rectangle spans x 100 to
	 * 179 and y 200 to 313, so a touch at (150, 250) hits.
	 */
	private boolean isClickRing(float ex, float ey, float x, float y) {
		boolean _isClickRing = false;
		_isClickRing = (ex >= x+mouseWingData[0][mouseMode][2] && ex <= x+mouseWingData[0][mouseMode][3] &&
				ey >= y+mouseWingData[0][mouseMode][4] && ey <= y+mouseWingData[0][mouseMode][5]) ? true : false;
		
		_isClickRing = _isClickRing || (ex >= x+mouseWingData[0][mouseMode][6] && ex <= x+mouseWingData[0][mouseMode][7] &&
				ey >= y+mouseWingData[0][mouseMode][8] && ey <= y+mouseWingData[0][mouseMode][9]);
		
		_isClickRing = _isClickRing || (ex >= x+mouseWingData[0][mouseMode][10] && ex <= x+mouseWingData[0][mouseMode][11] &&
				ey >= y+mouseWingData[0][mouseMode][12] && ey <= y+mouseWingData[0][mouseMode][13]);
		
		return _isClickRing;
	}
	
	/**
	 * The bounds are inclusive and relative to the icon's top-left. Example, mode 0 with the icon
	 * at (100, 200): the copy area spans x 9 to 95 and y 244 to 313.
	 */
	private boolean isClickCopy(float ex, float ey, float x, float y) {
		return (ex >= x+mouseWingData[1][mouseMode][2] && ex <= x+mouseWingData[1][mouseMode][3] &&
				ey >= y+mouseWingData[1][mouseMode][4] && ey <= y+mouseWingData[1][mouseMode][5]) ? true : false;
	}
	
	/**
	 * Same test as isClickCopy, using entry 2.
	 */
	private boolean isClickPaste(float ex, float ey, float x, float y) {
		return (ex >= x+mouseWingData[2][mouseMode][2] && ex <= x+mouseWingData[2][mouseMode][3] &&
				ey >= y+mouseWingData[2][mouseMode][4] && ey <= y+mouseWingData[2][mouseMode][5]) ? true : false;
	}
	
	/**
	 * Same test, using entry 3.
	 */
	private boolean isClickCut(float ex, float ey, float x, float y) {
		return (ex >= x+mouseWingData[3][mouseMode][2] && ex <= x+mouseWingData[3][mouseMode][3] &&
				ey >= y+mouseWingData[3][mouseMode][4] && ey <= y+mouseWingData[3][mouseMode][5]) ? true : false;
	}
	
	/**
	 * Same test, using entry 4.
	 */
	private boolean isClickDelete(float ex, float ey, float x, float y) {
		return (ex >= x+mouseWingData[4][mouseMode][2] && ex <= x+mouseWingData[4][mouseMode][3] &&
				ey >= y+mouseWingData[4][mouseMode][4] && ey <= y+mouseWingData[4][mouseMode][5]) ? true : false;
	}
	
	/**
	 * Same test, using entry 5.
	 */
	private boolean isClickAltTab(float ex, float ey, float x, float y) {
		return (ex >= x+mouseWingData[5][mouseMode][2] && ex <= x+mouseWingData[5][mouseMode][3] &&
				ey >= y+mouseWingData[5][mouseMode][4] && ey <= y+mouseWingData[5][mouseMode][5]) ? true : false;
	}
	
	/**
	 * Same test, using entry 6.
	 */
	private boolean isClickKeyboard(float ex, float ey, float x, float y) {
		return (ex >= x+mouseWingData[6][mouseMode][2] && ex <= x+mouseWingData[6][mouseMode][3] &&
				ey >= y+mouseWingData[6][mouseMode][4] && ey <= y+mouseWingData[6][mouseMode][5]) ? true : false;
	}

	/**
	 * Same test, using entry 7.
	 */
	private boolean isClickDrag(float ex, float ey, float x, float y) {
		return (ex >= x+mouseWingData[7][mouseMode][2] && ex <= x+mouseWingData[7][mouseMode][3] &&
				ey >= y+mouseWingData[7][mouseMode][4] && ey <= y+mouseWingData[7][mouseMode][5]) ? true : false;
	}

	/**
	 * True only while the wing is open and the point lies in some button rectangle. The ring is
	 * excluded, so ring taps take the other branch of onTouchEvent.
	 */
	private boolean isExpandWingClick(float ex, float ey, float x, float y) {
		if(isExpandWing) {
			if(isClickCopy(ex, ey, x, y)) return true;
			else if(isClickPaste(ex, ey, x, y)) return true;
			else if(isClickCut(ex, ey, x, y)) return true;
			else if(isClickDelete(ex, ey, x, y)) return true;
			else if(isClickAltTab(ex, ey, x, y)) return true;
			else if(isClickKeyboard(ex, ey, x, y)) return true;
			else if(isClickDrag(ex, ey, x, y)) return true;
			else return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Only the first matching area acts, in this order: ring, copy, paste, cut, delete, alt-tab,
	 * drag. Overlapping rectangles therefore resolve to the earlier one. A ring tap passes 905,
	 * then re-shows the wing with no key, which only refreshes the idle clock.
	 */
	private void checkMouseClick(float ex, float ey, float x, float y) {
		if(isExpandWing) {
			if(isClickRing(ex, ey, x, y)) {
				isClickAltTab = false;
				isClickAlt = false;
				Common.sessionView.sendUnionKey(905);
				wingHandler.sendMessage(wingHandler.obtainMessage(WING_VISIBLE_SHOW, WING_KEY_NONE, 0));
			} else if(isClickCopy(ex, ey, x, y)) {
				// The press message is queued before the key code is sent, so the highlight and
				// its 300 ms release are scheduled even if sending fails.
				wingHandler.sendMessage(wingHandler.obtainMessage(WING_VISIBLE_SHOW, WING_KEY_COPY, WING_KEY_STATE_PRESS));
				Common.sessionView.sendUnionKey(900);
			} else if(isClickPaste(ex, ey, x, y)) {
				wingHandler.sendMessage(wingHandler.obtainMessage(WING_VISIBLE_SHOW, WING_KEY_PASTE, WING_KEY_STATE_PRESS));
				Common.sessionView.sendUnionKey(902);
			} else if(isClickCut(ex, ey, x, y)) {
				wingHandler.sendMessage(wingHandler.obtainMessage(WING_VISIBLE_SHOW, WING_KEY_CUT, WING_KEY_STATE_PRESS));
				Common.sessionView.sendUnionKey(901);
			} else if(isClickDelete(ex, ey, x, y)) {
				wingHandler.sendMessage(wingHandler.obtainMessage(WING_VISIBLE_SHOW, WING_KEY_DELETE, WING_KEY_STATE_PRESS));
				Log.d("EVENT MOUSE", "isClickDelete is true");
				Common.sessionView.sendUnionKey(903);
			} else if(isClickAltTab(ex, ey, x, y)) {
				// The alt+tab area opens the soft keyboard
				wingHandler.sendMessage(wingHandler.obtainMessage(WING_VISIBLE_SHOW, WING_KEY_KEYBOARD, WING_KEY_STATE_PRESS));
				((SessionActivity)mContext).showKeyboard();
			} else if(isClickDrag(ex, ey, x, y)) {
				// Toggles drag mode. While it is on, the next ACTION_DOWN sets isDragStart.
				// ACTION_UP and the hide message both turn it off.
				if(!isClickDrag) {
					isClickDrag = true;
				} else {
					isClickDrag = false;
				}
				wingHandler.sendMessage(wingHandler.obtainMessage(WING_VISIBLE_SHOW, WING_KEY_DRAG, WING_KEY_STATE_PRESS));
			}
		}
	}

	/**
	 * Cleared on release, on cancel, and once a move passes 15 px. The long-click timer and the
	 * idle check both read it.
	 */
	public boolean isMouseDown = false;
	
	/**
	 * Each call starts its own Timer with a single task that runs three seconds later. The task
	 * posts a hide only if three seconds have passed since lastEventTime and no finger is down,
	 * then cancels its Timer so the thread ends.
	 */
	private void checkMouseWing () {
		try {
			Timer wingTimer = new Timer();
			TimerTask wingTask = new TimerTask() {				
				@Override
				public void run() {
					// This runs on the Timer thread, so the hide is posted to wingHandler rather
					// than applied directly.
					if(System.currentTimeMillis() - lastEventTime >= 3000 && !isMouseDown) {
						wingHandler.sendMessage(wingHandler.obtainMessage(WING_VISIBLE_HIDDEN, 0, 0));
					}
					wingTimer.cancel();
				}
			};
			wingTimer.schedule(wingTask, 3000);
		} catch (Exception e) {
			if(Log.LEVEL <= android.util.Log.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * While panning, each message pans by 8 in the direction away from the edge the icon is pinned
	 * to: X edges first, then Y edges. The exact float comparisons match because onDrag assigns
	 * exactly these values when it clamps.
	 */
	private Handler panHandlerX = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//x panning
			if(isPanning) {
				//왼쪽 끝
				if(mPosX == -MARGIN_X) {
					Common.sessionView.eventPanningX(8);
				//오른쪽 끝
				} else if(mPosX == getWidth() - mIcon_Width + MARGIN_X) {
					Common.sessionView.eventPanningX(-8);

				//위쪽 끝
				} else if(mPosY == 0) {
					Common.sessionView.eventPanningY(8);
				//아래쪽 끝
				} else if(mPosY == getHeight() - mIcon_Height) {
					Common.sessionView.eventPanningY(-8);
				}

				// Re-posts every 1000 ms until ACTION_UP clears isPanning. A clamped onDrag starts
				// a chain only when none is pending.
				panHandlerX.sendMessageDelayed(panHandlerX.obtainMessage(), 1000);
			}
		}
	};

	/**
	 * Same idea as panHandlerX for the top and bottom edges, re-posting every 1500 ms. At those
	 * edges both chains can issue Y panning.
	 */
	private Handler panHandlerY = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(isPanning) {
				//위쪽 끝
				if(mPosY == 0) {
					Common.sessionView.eventPanningY(8);
				//아래쪽 끝
				} else if(mPosY == getHeight() - mIcon_Height) {
					Common.sessionView.eventPanningY(-8);
				}

				panHandlerY.sendMessageDelayed(panHandlerY.obtainMessage(), 1500);
			}
		}
	};
	
	/**
	 * Two seconds after every down, this posts a show message. The wing opens only if isMouseDown
	 * is still true by then, so releasing or moving past 15 px first prevents it. These timers are
	 * never cancelled early.
	 */
	private void checkMouseLongClick() {
		Timer timer = new Timer();
		TimerTask wingTask = new TimerTask() {
			@Override
			public void run() {
				wingHandler.sendMessage(wingHandler.obtainMessage(WING_VISIBLE_SHOW, WING_KEY_NONE, 0));
				timer.cancel();
			}
		};
		timer.schedule(wingTask, 2000);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// The wing is drawn in untranslated coordinates before the icon, so the icon stays on top.
		// The canvas is then translated so the icon's (0, 0) bounds land at mPosX/mPosY.
		super.onDraw(canvas);
		
		drawWing(canvas, mPosX, mPosY);
		canvas.translate(mPosX, mPosY);
		mIcon.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are tested in order: wing buttons first, then the ring, then whether the touch
		// lies outside the wing box or the icon. Only touches that reach the switch drive clicks
		// and drags.
		int action = event.getAction();		
		float t_x = event.getX();
		float t_y = event.getY();
		
		// Events on a wing button return before mDetector sees them, so they never move the icon.
		if(!isPanning && isExpandWing && isExpandWingClick(t_x, t_y, mPosX, mPosY)) {
			if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
				return true;
			}
			Log.d("EVENT MOUSE", "isWingClick : " + isWingClick);
			if(isWingClick) {
				isWingClick = false;
				return true;
			} else {
				Log.d("EVENT MOUSE", "checkMouseClick called - 1");
				isWingClick = true;
				checkMouseClick(t_x, t_y, mPosX, mPosY);
				return true;
			}
		} else {
			//ring click event check
			if(!isPanning && isExpandWing && isClickRing(t_x, t_y, mPosX, mPosY)) {
				Log.d("EVENT MOUSE", "ring click called");
				checkMouseClick(t_x, t_y, mPosX, mPosY);
			} else {
				// While panning, no event is handed to super. A fast drag that leaves the icon's
				// box therefore keeps being tracked.
				if(!isPanning && isExpandWing &&
						(t_x < mPosX+(mouseAreaData[mouseMode][START_X]) || t_x > mPosX+(mouseAreaData[mouseMode][END_X]) ||
						t_y < mPosY+(mouseAreaData[mouseMode][START_Y]) || t_y > mPosY+(mouseAreaData[mouseMode][END_Y]))) {
					return super.onTouchEvent(event);
				} else if(!isPanning && (t_x < mPosX || t_x > mPosX+mIcon_Width ||
						t_y < mPosY || t_y > mPosY+mIcon_Height)) {
					return super.onTouchEvent(event);
				}
			}
				
			// Computed on every event. Example: a single tap released at 1000 ms and the next down
			// at 1200 ms gives firstDuration 200, which is under 350, so isDragStart is set. If
			// that touch is released at 1300 ms within 5 px with no move event in between, it
			// sends a double click.
			durationTime = event.getEventTime() - preDownTime;
			firstDuration = event.getEventTime() - firstClickTime;
			switch(action & MotionEvent.ACTION_MASK){

			case MotionEvent.ACTION_DOWN:
				// arg1 = 1 switches to the touch drawable for the current mode.
				mouseHandler.sendMessage(mouseHandler.obtainMessage(mouseMode, 1, 0));
				preDownTime = event.getDownTime();
				down_x = event.getX();
				down_y = event.getY();
				isTouched = true;
				isMouseDown = true;
				checkMouseLongClick();
				// A quick second press with the wing closed starts a drag. Drag mode starts one
				// regardless of timing.
				if( (firstDuration < 350 && !isPanning && !isDragStart && !isExpandWing) || isClickDrag) {
					Log.d("EVENT MOUSE", "[MouseView] isDragStart = true");
					isDragStart = true;
				}

				break;
			case MotionEvent.ACTION_UP:
				mouseHandler.sendMessage(mouseHandler.obtainMessage(mouseMode, 0, 0));
				// This is a tap only if the finger stayed within 5 px of the down point on both
				// axes.
				if(Math.max(Math.abs(down_x - t_x) , Math.abs(down_y - t_y)) <= 5f) {
					if(firstDuration < 350 && !isDragEvent) {
						Log.d("EVENT MOUSE", "[MouseView] double tap");
						// A double tap sends two left clicks at the hotspot and does not update
						// firstClickTime.
						Common.sessionView.sendMouseLeft(getPointerX(), getPointerY());
						Common.sessionView.sendMouseLeft(getPointerX(), getPointerY());
						Common.sessionView.setLastClick(getPointerX(), getPointerY());
					} else if(durationTime < 500 && !isDragEvent) {
						Log.d("EVENT MOUSE", "[MouseView] single tap");
						Common.sessionView.sendMouseLeft(getPointerX(), getPointerY());
						Common.sessionView.setLastClick(getPointerX(), getPointerY());
						// Recording this time makes the next down or up within 350 ms count as a
						// drag start or a double tap.
						firstClickTime = event.getEventTime();
					}
				}				
				
				// Ending either a drag or a plain pan sends drag-up at the current hotspot.
				if(isDragEvent || isPanning) {
					Common.sessionView.sendMouseDragUp(getPointerX(), getPointerY());
					Common.sessionView.setLastClick(getPointerX(), getPointerY());
					Log.d("EVENT MOUSE", "[MouseView] drag up [isDragEvent]["+isDragEvent+"][isPanning]["+isPanning+"]");
				}
				
				// All gesture flags reset here, including drag mode, so each touch sequence starts
				// from a clean state.
				isPanning = false;
				isDragEvent = false;
				isTouched = false;
				isDragStart = false;
				isMouseDown = false;
				isClickDrag = false;
				
				// Starts the three-second idle check that can close the wing after release.
				checkMouseWing();
				break;
			case MotionEvent.ACTION_MOVE:				
				// Measured from the down point, not the previous event, so once a move passes 15
				// px every later move in the gesture also counts.
				float moveMargin = Math.max(Math.abs(down_x - t_x) , Math.abs(down_y - t_y));
				// Drag-down is sent on each move until isPanning becomes true, which stops further
				// sends.
				if(!isPanning && isDragStart) {
					Common.sessionView.sendMouseDragDown(getPointerX(), getPointerY());
					isDragEvent = true;
					Log.d("EVENT MOUSE", "[MouseView] drag down [isDragEvent]["+isDragEvent+"][isPanning]["+isPanning+"]");
				}
				if(isExpandWing) { 
				    lastEventTime = System.currentTimeMillis();
				}
				if(moveMargin > 15f) {
					// The icon itself is moved by onDrag, which mDetector calls after this switch.
					// This call therefore reports the position from before the current event's
					// delta.
					Common.sessionView.sendMouseMove(getPointerX(), getPointerY());
					MouseView.this.moveMouse(mPosX, mPosY);
					Log.d("EVENT MOUSE", "[MouseView] ACTION_MOVE");

					// Clearing isMouseDown keeps the pending long-click timer from opening the
					// wing during a drag.
					isMouseDown = false;
					isPanning = true;
				}

				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture ends as an up without its tap.
				if(isDragEvent || isPanning)
					Common.sessionView.sendMouseDragUp(getPointerX(), getPointerY());
				isPanning = isDragEvent = isTouched = isDragStart = isMouseDown = false;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			}
			
			invalidate();
		}
		// Every event that is not consumed by the wing-button branch or handed to super reaches
		// the detector, which drives onDrag and onScale.
		mDetector.onTouchEvent(event);
		return true;
	}
	
	/**
	 * Returns the hotspot's x. Left-facing modes sit 14 px inside the left edge, and right-facing
	 * ones 14 px inside the right edge. Example: mode 1 with mPosX 500 and a 60 px wide icon gives
	 * 546; mode 0 at the clamp value -14 gives 0.
	 */
	public float getPointerX() {
		float pointerX;
	
		switch (mouseMode) {
		case 0:
		case 2:
			pointerX = mPosX + MARGIN_X;
			break;
		case 1:
		case 3:
			pointerX = mPosX - MARGIN_X + mIcon_Width;
			break;
		default:
			pointerX = mPosX + MARGIN_X;
			break;
		}
	
		return pointerX;
	}
	
	/**
	 * Returns the hotspot's y. Top modes use the icon's top and bottom modes its bottom. Example:
	 * mode 2 with mPosY 300 and an 80 px tall icon gives 380.
	 */
	public float getPointerY() {
		float pointerY;

		switch (mouseMode) {
		case 0:
		case 1:
			pointerY = mPosY + MARGIN_Y;
			break;
		case 2:
		case 3:
			pointerY = mPosY + MARGIN_Y + mIcon_Height;
			break;
		default:
			pointerY = mPosY + MARGIN_Y;
			break;
		}

		return pointerY;
	}
	
	/**
	 * Sets the icon's top-left, not its hotspot, without clamping or notifying the session.
	 */
	public void moveMouse(float x, float y) {
		mPosX = x;
		mPosY = y;
		invalidate();
	}
	
	/**
	 * Puts the icon's top-left at the display centre, using integer division of the display
	 * metrics rather than the view size, then reports the resulting hotspot to the session.
	 * Exceptions are printed only when Log.LEVEL is at most DEBUG.
	 */
	public void setCenterPointer (WindowManager wmanger){
		try {
			DisplayMetrics dm = new DisplayMetrics();
			wmanger.getDefaultDisplay().getMetrics(dm);

			mPosX = dm.widthPixels/2;
			mPosY = dm.heightPixels/2;
			Log.d("EVENT MOUSE", "setCenterPointer mPosX = "+mPosX+", mPosY = "+mPosY);
			Common.sessionView.sendMouseMove(getPointerX(), getPointerY());
			Common.sessionView.setLastClick(getPointerX(), getPointerY());
		} catch (Exception e) {
			if(Log.LEVEL <= android.util.Log.DEBUG) {
				e.printStackTrace();
			}
		}
	}
	
	public VersionedGestureDetector mDetector;
	/**
	 * Handler of Mouse Mode
	 * */
	public Handler mouseHandler = new Handler() {
		/**
		 * The message handler callback.
		 * @param msg The message.
		 */
		@Override
		public void handleMessage(Message msg) {
			// Here what is the orientation and arg1 the touched state. The drawable is swapped
			// only when one of them changes; setting mouseMode also moves the hotspot and wing
			// offsets immediately.
			if((mouseMode != msg.what) || (touched != msg.arg1)) {
				mouseMode = msg.what;
				touched = msg.arg1;
				
				switch(mouseMode) {
				case MOUSE_TL:
					mIcon = (touched == 1) ? mousePointerTouchTL : mousePointerNormalTL;
					mIcon.setBounds(0, 0, mIcon_Width, mIcon_Height);
					break;
				case MOUSE_TR:
					mIcon = (touched == 1) ? mousePointerTouchTR : mousePointerNormalTR;
					mIcon.setBounds(0, 0, mIcon_Width, mIcon_Height);
					break;
				case MOUSE_BL:
					mIcon = (touched == 1) ? mousePointerTouchBL : mousePointerNormalBL;
					mIcon.setBounds(0, 0, mIcon_Width, mIcon_Height);
					break;
				case MOUSE_BR:
					mIcon = (touched == 1) ? mousePointerTouchBR : mousePointerNormalBR;
					mIcon.setBounds(0, 0, mIcon_Width, mIcon_Height);
					break;
				}
			}
		}
	};

	/**
	 * Receives drags and scales from mDetector. onDrag both rotates the icon near the edges and
	 * moves and clamps it.
	 */
	public class GestureCallback implements VersionedGestureDetector.OnGestureListener {
		/**
		 * Fractions of the view size. Within 10 % of an edge the orientation flips toward that
		 * side, and once the icon is at least 35 % away from the right and bottom edges it returns
		 * to TL.
		 */
		private float ROTATION_FACTOR = 1/10f;
		private float ROTATION_AWAY_FACTOR = 35/100f;
				
		@Override
		public void onDrag(float diffX, float diffY) {
			Log.d("EVENT MOUSE", "[onDrag] event dx = " + diffX + ", dy = " + diffY + ", mIcon_Width =" + mIcon_Width + ", mIcon_Height = " + mIcon_Height);
			//Icon의 가장자리가 화면의 가장자리에 맞닿임
			int cb_width = (int) (mPosX + mIcon_Width + diffX);
			int cb_height = (int) (mPosY + mIcon_Height + diffY);
	    	
	    	//1) bottom-right corner
			if( (cb_width + getWidth()*ROTATION_FACTOR) >= getWidth() &&
					(cb_height + getHeight()*ROTATION_FACTOR) >= getHeight()) {
					mouseHandler.sendMessage(mouseHandler.obtainMessage(MOUSE_BR, 1, 0));
	    	//2) top-right corner
			} else if ( (cb_width + getWidth()*ROTATION_FACTOR) >= getWidth() &&
					cb_height <= mIcon_Height + getHeight()*ROTATION_FACTOR) {
				mouseHandler.sendMessage(mouseHandler.obtainMessage(MOUSE_TR, 1, 0));
	    	//3) bottom-left corner
			} else if ( cb_width <= (mIcon_Width + getWidth()*ROTATION_FACTOR)  &&
					(cb_height + getHeight()*ROTATION_FACTOR) >= getHeight()) {
				mouseHandler.sendMessage(mouseHandler.obtainMessage(MOUSE_BL, 1, 0));
	    	//4) top-left corner
			} else if ( cb_width <= (mIcon_Width + getWidth()*ROTATION_FACTOR)  &&
					cb_height <= mIcon_Height + getHeight()*ROTATION_FACTOR) {
				mouseHandler.sendMessage(mouseHandler.obtainMessage(MOUSE_TL, 1, 0));
	    	//5) top edge
			} else if ( cb_height <= mIcon_Height + getHeight()*ROTATION_FACTOR) {
				if( mouseMode == MOUSE_BL || mouseMode == MOUSE_BR) {
					mouseHandler.sendMessage(mouseHandler.obtainMessage(MOUSE_TL, 1, 0));
				}
	    	//6) right edge
			} else if ( (cb_width + getWidth()*ROTATION_FACTOR) >= getWidth()) {
				if( mouseMode == MOUSE_TL || mouseMode == MOUSE_BL) {
					mouseHandler.sendMessage(mouseHandler.obtainMessage(MOUSE_TR, 1, 0));
				}
	    	//7) bottom edge
			} else if ( (cb_height + getHeight()*ROTATION_FACTOR) >= getHeight()) {
				if( mouseMode == MOUSE_TL || mouseMode == MOUSE_TR) {
					mouseHandler.sendMessage(mouseHandler.obtainMessage(MOUSE_BL, 1, 0));
				}
	    	//8) left edge
			} else if ( cb_width <= (mIcon_Width + getWidth()*ROTATION_FACTOR)) {
				if( mouseMode == MOUSE_TR || mouseMode == MOUSE_BR) {
					mouseHandler.sendMessage(mouseHandler.obtainMessage(MOUSE_TL, 1, 0));
				}
	    	//9) -> 이미지 사각형 가장자리의 ROTATION_AWAY_FACTOR * 화면넓이만큼 영역에서 떨어지면 default상태로 변경
			} else if ((cb_width + getWidth()*ROTATION_AWAY_FACTOR) <= getWidth() &&
					(cb_height + getHeight()*ROTATION_AWAY_FACTOR) <= getHeight()) {
				mouseHandler.sendMessage(mouseHandler.obtainMessage(MOUSE_TL, 1, 0));
			}
			
			// X is clamped so the hotspot can reach either screen edge: -14 puts the TL hotspot at
			// 0, and width - iconWidth + 14 puts the TR hotspot at width. A clamped move posts a
			// panning message 500 ms later unless one is pending.
			mPosX += diffX;
			if(mPosX <= -MARGIN_X) {
				mPosX = -MARGIN_X;
                // obtainMessage() has a what of 0, so hasMessages(0) checks for a pending pan
                // message. This keeps a single chain running per axis.
                if (!panHandlerX.hasMessages(0)) panHandlerX.sendMessageDelayed(panHandlerX.obtainMessage(), 500);
			} else if ((mPosX + mIcon_Width - MARGIN_X) >= getWidth() ) {
				mPosX = getWidth() - mIcon_Width + MARGIN_X;
				if (!panHandlerX.hasMessages(0)) panHandlerX.sendMessageDelayed(panHandlerX.obtainMessage(), 500);
			}
			// Y runs from 0 to height - iconHeight. Clamping at either end starts the Y pan chain
			// after 500 ms.
			mPosY += diffY;
			if(mPosY <= 0) {
				mPosY = 0;
				if (!panHandlerY.hasMessages(0)) panHandlerY.sendMessageDelayed(panHandlerY.obtainMessage(), 500);
			} else if (mPosY + mIcon_Height >= getHeight()) {
				mPosY = getHeight() - mIcon_Height;
				if (!panHandlerY.hasMessages(0)) panHandlerY.sendMessageDelayed(panHandlerY.obtainMessage(), 500);
			} else if (mPosY + mIcon_Height >= (getHeight() + 60) && SessionActivity.isShowKeyboard) {
				mPosY = getHeight() - mIcon_Height;
				if (!panHandlerY.hasMessages(0)) panHandlerY.sendMessageDelayed(panHandlerY.obtainMessage(), 500);
			}
			invalidate();
		}

		@Override
		public void onScale(float factor) {
			// The scale factor accumulates across pinch events and is held between 0.1 and 5.
			mScaleFactor *= factor;
			// Don't let the object get too small or too large
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
            invalidate();
		}
	};
	
	
	/**
	 * Outlines the paste button's hit rectangle, entry 2, in green stroke relative to (x, y),
	 * matching the bounds isClickPaste tests.
	 */
	private void testPainting(Canvas canvas, float x, float y) {
		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		
		canvas.drawRect(x+mouseWingData[2][mouseMode][2], y+mouseWingData[2][mouseMode][4],
				x+mouseWingData[2][mouseMode][3], y+mouseWingData[2][mouseMode][5], paint);
	}
}
