/*
 * Draws a virtual mouse pointer as an image inside nested layouts and turns touches on that image
 * into pointer moves, clicks, double clicks and drags sent to Common.sessionView. The image is
 * placed by padding: topPad's top padding pushes the row down by y, and leftPad's left padding
 * pushes the image right by x. pointerX and pointerY hold the remote pointer position;
 * setPointerXY, setCenterPointer and the touch listener update it, while moveMouse keeps the image
 * in step. initialize must run before moveMouse, setVisibility or setCenterPointer, since they use
 * the views it creates.
 */
package com.ralbenia.elcloud.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Common;

/**
 * 가상터치패드
 */
public class MousePannel extends LinearLayout{

	private float pointerX = 0f, pointerY = 0f;
	
	/**
	 * Offsets added to every coordinate sent to the session; both are zero, so positions go out as
	 * stored.
	 */
	private final float MARGIN_X = 0f, MARGIN_Y = 0f;
	
	/**
	 * Created in initialize, not in the constructors, so they stay null until it runs.
	 */
	private LinearLayout centerPannel, topPad, leftPad;
	private ImageView mouseBtn;
	private Context context;

	/**
	 * 화면상에 커서를 Generate.
	 * @param context
	 */
	public MousePannel( Context context ) {
		super(context);
		this.context = context;
	}

	public MousePannel( Context context, AttributeSet attrs ) {
		super(context, attrs);
		this.context = context;
	}
	
	public void initialize(){
		// Child order matters: topPad first, then the row holding leftPad and the image, so the
		// paddings set in moveMouse act as the pointer's y and x offsets.
		this.topPad = new LinearLayout( this.context );

		this.centerPannel = new LinearLayout( getContext() );
		this.centerPannel.setOrientation(LinearLayout.HORIZONTAL);
		this.centerPannel.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ));
		this.leftPad = new LinearLayout( this.context );
		
		this.mouseBtn = new ImageView(context);
		this.mouseBtn.setFocusable( true );
		this.mouseBtn.setPadding(0, 0, 0, 0);
		this.mouseBtn.setOnTouchListener( mouseTouch );
		this.mouseBtn.setImageResource(R.drawable.mouse_pointer_tl_normal);
		
		this.centerPannel.addView( this.leftPad );
		this.centerPannel.addView( this.mouseBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );
		
		this.addView( this.topPad );
		this.addView( this.centerPannel );
				
		this.invalidate();
	}
	
	@Override
	protected void onDraw( Canvas canvas ) {	
		// Fills the whole panel with the light background before the children draw over it.
		canvas.drawColor(getResources().getColor(android.R.color.background_light));
		super.onDraw(canvas);
	}
	
	/**
	 * 마우스 버튼 보이기/안보이기
	 */
	@Override
	public void setVisibility( int status ) {
		// Dereferences mouseBtn, so calling this before initialize throws.
		this.mouseBtn.setVisibility( status );
		super.setVisibility( status );
	}

	public float getPointerX(){
		return this.pointerX;
	}
	
	public float getPointerY(){
		return this.pointerY;
	}
	
	/**
	 * Move Mouse
	 * @param x
	 * @param y
	 * @return void
	 */
	public void moveMouse( float x, float y ) {
		// The int cast truncates fractions, so the image sits on whole pixels while
		// pointerX/pointerY keep the float value.
		this.topPad.setPadding(0, (int) y, 0, 0);
		this.leftPad.setPadding((int) x, 0, 0, 0);
		this.invalidate();
	}

	public void setPointerXY( float x, float y ){
		this.pointerX = x;
		this.pointerY = y;
	}
	
	public void setCenterPointer( WindowManager windowManager ){
		try{
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			// Integer halving: a 1080x1920 display puts the pointer at (540, 960), both on screen
			// and in the session.
			this.moveMouse( dm.widthPixels/2, dm.heightPixels/2 );	
			setPointerXY( dm.widthPixels/2 , dm.heightPixels/2 );
			Common.sessionView.sendMouseMove( this.pointerX + MARGIN_X, this.pointerY + MARGIN_Y );
		}catch(Exception e){
			if(Log.LEVEL <= android.util.Log.DEBUG)
	        {
				e.printStackTrace();	
	        }
		}
	}	
	
	/** 터치 패드 이벤트 처리 **/
	private View.OnTouchListener mouseTouch = new View.OnTouchListener() {
		// These fields persist between gestures: press position and time, the last single-tap time
		// used for double-tap detection, and whether the current gesture has moved or is dragging.
		float preDownX=0f, preDownY=0f;
		long preDownTime = 0;  // 터치를 시작한 시간
		long firstClickTime = 0;
		long firstDuration = 0;
		long durationTime = 0;
		float eventX = 0f, eventY = 0f;
		final float GAP = 30;
		final float MOVE_POINT = 4f;
		final int MOVE_FACTOR = 16;
		boolean isActionMove = false; // 터치패드에서 이동 이벤트가 있었는지 
		boolean isDragEvent = false; // 현재 드레그 이벤트 상태인지 아닌지..
		
		@Override
		public boolean onTouch( View v, MotionEvent event ) {
			int action = event.getAction();
			float gapX = 0f, gapY = 0f;
			int maxIndex = 0;
			
			// Both durations are measured to the current event: durationTime from the last press,
			// firstDuration from the last single tap.
			durationTime = event.getEventTime() - preDownTime;
			firstDuration = event.getEventTime() - firstClickTime;
			eventX = event.getX();
			eventY = event.getY();

			switch( action&MotionEvent.ACTION_MASK ) {
				case MotionEvent.ACTION_UP : // 터치가 꺼졌을때
					mouseBtn.setImageResource(R.drawable.mouse_pointer_tl_normal);
					// A release within 350 ms of the previous single tap, without movement, sends
					// two left clicks; otherwise a release under 500 ms after pressing sends one
					// click and opens the double-tap window.
					if( firstDuration < 350 && !isActionMove ){  //더블클릭
						Log.d( "Pointer", "[MousePannel] double tap" );
						Common.sessionView.sendMouseLeft( pointerX + MARGIN_X, pointerY + MARGIN_Y ); // one click
						Common.sessionView.sendMouseLeft( pointerX + MARGIN_X, pointerY + MARGIN_Y ); // one click
						Common.sessionView.setLastClick( pointerX + MARGIN_X, pointerY + MARGIN_Y ); // 이전값 대체
					}else if( durationTime < 500 && !isActionMove ){
						Common.sessionView.sendMouseLeft( pointerX + MARGIN_X, pointerY + MARGIN_Y ); // one click
						Common.sessionView.setLastClick( pointerX + MARGIN_X, pointerY + MARGIN_Y ); // 이전값 대체
						Log.d( "Pointer", "[MousePannel] sigle tap" );
						firstClickTime = event.getEventTime();
					}
					// A drag begun during the move is always ended on release, whether or not a
					// tap was also detected.
					if( isDragEvent ){
						Common.sessionView.sendMouseDragUp( pointerX + MARGIN_X ,  pointerY + MARGIN_Y );
						Common.sessionView.setLastClick( pointerX + MARGIN_X, pointerY + MARGIN_Y ); // 이전값 대체
					}
					isActionMove = false;
					isDragEvent = false;
					break;
				case MotionEvent.ACTION_CANCEL : // a cancelled gesture releases a drag, with no tap
					if( isDragEvent )
						Common.sessionView.sendMouseDragUp( pointerX + MARGIN_X ,  pointerY + MARGIN_Y );
					isActionMove = false;
					isDragEvent = false;
					break;
				case MotionEvent.ACTION_DOWN : // 터치가 켜졌을때
					mouseBtn.setImageResource(R.drawable.mouse_pointer_tl_touch);
					preDownX = eventX;
					preDownY = eventY;
					preDownTime = event.getDownTime();
					break;
				case MotionEvent.ACTION_MOVE :
					// Distances are measured from the press point, which never moves during the
					// gesture, so keeping the finger away from it moves the pointer again on every
					// MOVE event, like a joystick.
					gapX = Math.abs(preDownX - eventX);
					gapY = Math.abs(preDownY - eventY);
					// The cast applies to Math.max before integer division: dragging 80 px right
					// and 10 px down gives maxIndex 5, four passes, and pointerX grows by 16 while
					// pointerY stays put because gapY is under GAP.
					maxIndex = (int) Math.max(gapX, gapY) / MOVE_FACTOR;

					// Starting at 1 takes maxIndex - 1 steps, so a gap under 32 px takes none.
					for( int i=1; i<maxIndex; i++ ) {
						if( gapX >= GAP ){
							if( (eventX-preDownX) > GAP ){
								pointerX += MOVE_POINT;
							}else{
								pointerX -= MOVE_POINT;
							}
						}
						if( gapY >= GAP ){
							if( (eventY-preDownY) > GAP ) {
								pointerY += MOVE_POINT;
							}else{
								pointerY -= MOVE_POINT;
							}
						}
						
						// 움직이는 상태가 아닌데, 600ms이상 터치를 했을때 dragEvent로 간주한다.
						if( !isActionMove && durationTime > 600 ){
							// Sent at most once per gesture: isActionMove becomes true at the end
							// of this first step, so later steps only move.
							Common.sessionView.sendMouseDragDown( pointerX + MARGIN_X ,  pointerY + MARGIN_Y );
							isDragEvent = true;
						}						
						Common.sessionView.sendMouseMove( pointerX + MARGIN_X, pointerY + MARGIN_Y );
						moveMouse( pointerX, pointerY );
						isActionMove = true;
					}
					break;
				default :
					break;
			}
			return true;
		}
	};
}
