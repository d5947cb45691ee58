/*
 * Runs the remote desktop session screen. onCreate builds the full-screen window, the menu bar,
 * the mouse pointer overlay, the rudder arrow panel, the keyboard rows and the SessionView,
 * publishes the view through Common.sessionView, and starts the RDP connection on a daemon thread.
 * Touches, keys and button presses become mouse calls on Common.sessionView, or scan code and
 * Unicode inputs through Common.rdp.sendInput. Shared mode flags decide which rows are visible and
 * how input is sent: isTouchMode, isCommonKey, isEditText, and the latched Ctrl, Windows and Alt
 * states. Handlers and delayed runnables poll to hide the menu bar, refresh the browser icon, and
 * show the pointer once login finishes.
 */
package com.ralbenia.elcloud.as;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.ralbenia.elcloud.common.DisplayKeyboard;
import com.ralbenia.elcloud.common.DisplayKeyboardView;
import com.ralbenia.elcloud.common.FavoriteAdapter;
import com.ralbenia.elcloud.common.FavoriteDialog;
import com.ralbenia.elcloud.common.FavoriteUrlManager;
import com.ralbenia.elcloud.common.KeyMapData;
import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.common.MobileUtility;
import com.ralbenia.elcloud.common.MouseView;
import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Common;
import com.ralbenia.elcloud.rdp.Options;
import com.ralbenia.elcloud.rdp.Rdesktop;
import com.ralbenia.elcloud.rdp.SessionView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class SessionActivity extends Activity {
	
	public static final String ID = "SessionActivity";
	private InputMethodManager mInputMethodManager = null;
    private ProgressDialog mProgressDialog = null;
    private SessionView mSessionView = null;
    private WebView mWebView = null;
    private ZoomControls mZoomControls = null;
    /**
     * Maps Unicode characters and key codes to scan codes. Callers here treat -999, and null for
     * the Integer lookups, as no mapping and then send nothing for the key.
     */
    private KeyMapData keyMap = new KeyMapData();

    // Open Option Menu Time
    public static final int MENU_ORDER			= 0;
    /**
     * Time in ms of the last menu interaction, written by setMenuTimer. menuHandler hides the menu
     * bar once 5000 ms have passed since it. Being static, it is shared by every instance in the
     * process.
     */
    private static long openOptionMenu = 0;
    
    /**
     * the state of touch mode
     */
    public static boolean isTouchMode = false;
    /**
     * Both margins are 0, so setMouseMode writes the same Options.width and height in mouse mode
     * and in touch mode.
     */
    private static final int MOUSE_POINTER_MARGIN_X = 0;
    private static final int MOUSE_POINTER_MARGIN_Y = 0;
    
    /**
     * the state of show rudder pannel
     */
    public static boolean isViewRudder = false;
	
	/**
	 * Start coordinates of a scroll bar drag, set only on ACTION_DOWN. Every later move compares
	 * against them, so once the threshold is crossed each further move event repeats the scroll
	 * step.
	 */
	private float event_scroll_vertical_pre_x = 0;
	private float event_scroll_vertical_pre_y = 0;
	/**
	 * Which side holds the mouse buttons and scroll bar. setDrawMouseScrollbar sets it, and
	 * showDrawMouseScrollbar reads it to restore that side after the rudder panel closes.
	 */
	private boolean isRightMouseScroll = true; 
	
	/**
	 * Two-finger drag state for mouse_left_click. is2Touch holds while the second finger is down,
	 * isDragStart asks the next move to send the drag-down, and isDragEvent tells ACTION_UP that
	 * the gesture was a drag, not a click.
	 */
	private boolean is2Touch = false;
	private boolean isDragStart = false;
	private boolean isDragEvent = false;
	/**
	 * Where the second finger first landed, in view coordinates. The 10 px move threshold is
	 * measured from this point.
	 */
	private float down_x = 0;
	private float down_y = 0;
	/**
	 * Second finger position at the previous event, used to compute per-move deltas.
	 */
	private float mLastTouchX;
	private float mLastTouchY;
	/**
	 * Screen position of the second finger in touch mode. Each delta moves it, and it is sent as
	 * the drag position.
	 */
	private float touch2PosX = 0;
	private float touch2PosY = 0;
	
	/**
	 * Pan step in px and edge band width in px, used by touch-mode drags near the session view's
	 * border.
	 */
	private final int PANNING_DEGREE = 8;
	private final int ADJUST_POINT_SIZE = 30;
	
	/**
	 * shift key status
	 */
	static boolean isShiftDown = false;
			
	/**
	 * Side layers found in initializeMouseScrollbar. They are shown or hidden only when
	 * Options.scrollBar or Options.mouseButton allows it.
	 */
	private View left_hand_mouse_layer;
	private View right_hand_mouse_layer;
	private View left_hand_scroll_layer;
	private View right_hand_scroll_layer;
	
	/**
	 * Top menu bar. Its visibility is also one of the conditions that keep checkIeHandler polling.
	 */
	View menubar_layer;
	
    View mnu_sw_close;
    View mnu_mouse;
    View mnu_keyboard;
    View mnu_mouse_right;
    View mnu_rudder;
    View mnu_station;
    
	/**
	 * Rudder panel buttons. Each arrow or Enter click sends one scan code press and release
	 * through sendKeyCode, and back closes the panel.
	 */
	ImageButton rudderBack;
	ImageButton rudderEnter;
	ImageButton rudderLeft;
	ImageButton rudderUp;
	ImageButton rudderRight;
	ImageButton rudderDown;
    
	LinearLayout rudderPannel;
	
	/**
	 * keyboard UI 
	 */
	LayoutInflater mInflater;
    /**
     * The five common key row buttons come from the layout. The cancel and send buttons are
     * created in code and added to sendBoxRL in initializeKeyboard.
     */
    private Button closeButtonBT;
    private Button controlButtonBT;
    private Button windowButtonBT;
    private Button altButtonBT;
    private Button keyButtonBT;
    private Button cancelButtonBT;
    private Button sendButtonBT;
    
    private Button mBackButton;
    
    /**
     * Static, so the text box built by the latest instance is the one every instance reads. Its
     * window token is used to show and hide the soft keyboard.
     */
    static public EditText sendBoxET;
    
    /**
     * Containers for the special keyboard view, the common key row and the send box row.
     * setVisibilityKeyboard and setVisibilityKeyboardMenu switch them.
     */
    private LinearLayout keyboardRL;
    private LinearLayout sendNkeyboardRL;
    private LinearLayout commonKeyRL;
    private LinearLayout sendBoxRL;
	
    private DisplayKeyboardView mKeyboardView;
	/**
	 * Latched Alt state. It is static and so shared across instances, unlike the Ctrl and Windows
	 * latches.
	 */
	private static boolean isAltKeyPressed = false;
	/**
	 * Event time of the previous back key release. onKeyUp uses it to tell a single press from a
	 * double press within 500 ms.
	 */
	private long lastBackKeyTime;
	
	/**
	 * Shows the mouse pointer and the rudder pannel again
	 */
	private Runnable reshowRunnable = new Runnable() {
		public void run() {
			// Setting GONE and then VISIBLE before bringToFront puts the view back on top of the
			// session view. The current pointer position is sent and recorded as the last click
			// before setMouseMode(true) re-centres the pointer for the present window size.
			if(!isTouchMode) {
				mouseView.setVisibility(View.GONE);
				mouseView.setVisibility(View.VISIBLE);
				mouseView.bringToFront();
				Common.sessionView.sendMouseMove(mouseView.getPointerX(), mouseView.getPointerY());
				Common.sessionView.setLastClick(mouseView.getPointerX(), mouseView.getPointerY());
		        setMouseMode(true);
			}
			if(isViewRudder){
				rudderPannel.setVisibility(View.GONE);
				rudderPannel.setVisibility(View.VISIBLE);
				rudderPannel.bringToFront();
			}
		}
	};
	
	/**
	 * Mouse Pointer Run Default Setting Mouse Pointer Position
	 */
	private Runnable mouseChecker = new Runnable() {
		public void run() {
			if(!isTouchMode) {
				// Polls every second until the login screen is no longer hidden and bit value 2 of
				// Options.TP_FLAG is set. The pointer is then shown and centred, and its position
				// is sent to the session.
				if(!Options.loginProcessHide && (Options.TP_FLAG&2)==2) {
					Log.d("TEST", "[SessionActivity] mouse visible check - login completed");
					mouseView.setVisibility(View.GONE);
					mouseView.setVisibility(View.VISIBLE);
					mouseView.bringToFront();
					// Unlike reshowRunnable, this path checks Common.sessionView for null, because
					// polling starts from onCreate.
					if(Common.sessionView!=null) {
						Common.sessionView.sendMouseMove(mouseView.getPointerX(), mouseView.getPointerY());
						Common.sessionView.setLastClick(mouseView.getPointerX(), mouseView.getPointerY());
					}
			        setMouseMode(true);
				} else {
					mouseView.postDelayed(mouseChecker, 1000);
				}
			}
		}
	};
	
	/**
	 * Device Orientation 
	 */
	public int preOrientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Hard Keyboard
	 */
	public int hardKeyBoardHide = Configuration.HARDKEYBOARDHIDDEN_YES;
	/**
	 * Adapter of the favorites list last opened with entries. The delete button of the list dialog
	 * updates it in place.
	 */
	private FavoriteAdapter fAdapter = null;
    
    /**
     * Running it sends a single Enter press and release through sendKeyCode.
     */
    private Runnable runnableEnter = new Runnable() {
		public void run() {
			sendKeyCode(0x1C); /* [Enter Action] */
		}
	};
	
	/**
	 * full browser run expire check timer interval thread 
	 */
	private Runnable expireTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Once more than 300000 ms, five minutes, have passed since Options.fb_start_time, the
            // expiry dialog is shown and polling stops. Otherwise the check runs again in 5000 ms
            // on a new Handler. Example: at 298 s it reposts, and the check at 303 s shows the
            // dialog.
            try {
                if (System.currentTimeMillis() - Options.fb_start_time > 300000) {
                    Log.d("Full browser", "run time expired");
                    alertExpiredTime();
                } else{
                    Handler handler = new Handler();
                    handler.postDelayed(expireTimeRunnable, 5000);
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    };
    
	/**
     * Special Function keyboard, Arrow keyboard Use flag 
     */
    private boolean isFunctionKeyPressed = false;
    /**
     * 'Ctrl' Button User Status ( User set Key )
     */
	private boolean isControlKeyPressed = false;
    /**
     * 'Window' Button User Status ( User set Key )
     */
	private boolean isWindowKeyPressed = false;
	/**
     * text input box mode flag
     */
    private boolean isEditText = false;
    /**
     * common keyboard, direction keyboard, Down button... set Flag
     */
    private boolean isCommonKey = true;
	/**
	 * 'Shift' Button User Status ( User set Key )
	 */
    private boolean isShiftKeyPressed = false;
 	/**
     * is Locale Japan
     */
    boolean isLocaleJa = false;
        
	/**
	 * True while the soft keyboard is meant to be open. The timer in showKeyboard and the key
	 * button set it, and hideKeyboard clears it. Being public and static, it is shared by every
	 * instance.
	 */
	public static boolean isShowKeyboard = false;    
    /**
     * current keyboard type
     */
    public Keyboard currentKeyboard;
			
	/**
	 * Right Mouse Button & Mouse Scroll Drawing
	 */
	MouseView mouseView;
	
	/**
	 * User Input Simulation Function
	 */
	MouseView.GestureCallback mouseCallback;
	
	/**
	 * Whether checkIeHandler keeps polling. It is recomputed on each message the handler receives.
	 */
	private boolean isCheckIe = false;
	
	private Handler checkIeHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			
			// Sets the station button icon from Options.isRunningIE: 0 shows the station icon, 1
			// the favorite icon, and other values leave the icon as it was.
			if(Options.isRunningIE == 0) {
				((ImageButton)mnu_station).setImageResource(R.drawable.station);
			} else if(Options.isRunningIE == 1) {
				((ImageButton)mnu_station).setImageResource(R.drawable.favorite);
			}
		
			// The handler re-posts itself with the same what value every second while the menu bar
			// shows. Polling ends when it hides, the screen finishes or a message with what 0 arrives.
			if(msg.what != 0 && menubar_layer.getVisibility() == View.VISIBLE && !isFinishing()) {
				isCheckIe = true;
			} else {
				isCheckIe = false;
			}
	        if(isCheckIe) {
	            checkIeHandler.sendEmptyMessageDelayed(msg.what, 1000); 
	        }
	    }
	};
	
	private Handler menuHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			// Hides the menu bar once 5000 ms have passed since openOptionMenu, otherwise checks
			// again each second. Example: menu opened at 0 s and a button pressed at 3 s. The
			// message at 5 s sees 2 s and reposts, and the bar hides at the check near 8 s.
			if(System.currentTimeMillis() - openOptionMenu >= 5000){
				menubar_layer.setVisibility(View.INVISIBLE);
			} else {
				menuHandler.sendEmptyMessageDelayed(1, 1000); 				
			} 
	    }
	};
	
	/**
	 * run wingHandler message send - mouse up from down
	 */
	private Runnable runnableWing = new Runnable() {
	    // Posted 500 ms after a drag ends in mouse mode, to clear the pressed state that
	    // mouse_left_click set on the pointer view.
	    public void run() {
	    	mouseView.isMouseDown = false;
	    }
	};

	private final View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			mWebView.goBack();
		}
	};

	private final View.OnClickListener mDoneListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	/**
     * If Activity Initialize
     */
	private void initialize(){
		try {
			// Wires the top menu buttons and the mouse and scroll bars. Any exception, such as a
			// view not found, ends the setup at that point and is printed only at debug log level.
			menubar_layer = findViewById(R.id.menu_bar_list);
			
			mnu_sw_close = findViewById(R.id.mnu_sw_close);
			mnu_sw_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertCloseDestroyData();
				}
			});
			
			mnu_mouse = findViewById(R.id.mnu_mouse);
			// Options.screenControl 0 selects touch mode and 1 selects mouse mode. Any other value
			// leaves the static isTouchMode as it was.
			Log.d("TEST", "screenControlIdx : "+Options.screenControl);
			if(Options.screenControl == 0) { isTouchMode = true;
			} else if(Options.screenControl == 1) { isTouchMode = false; }
			
			mnu_mouse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	// The button icon shows the other mode, the one a press would switch to.
			    	// Switching to mouse mode re-shows and re-centres the pointer after 200 ms.
			    	// Switching to touch mode hides the pointer and restores the full Options
			    	// size.
			    	if(isTouchMode) {
			    		isTouchMode = false; 
			    		mouseView.postDelayed(reshowRunnable, 200); 
			    		setMouseMode(true);
			    		((ImageButton)mnu_mouse).setImageResource(R.drawable.touch_mode);
			    	} else {
			    		isTouchMode = true; 
			    		mouseView.setVisibility(View.GONE);
			    		setMouseMode(false);
			    		((ImageButton)mnu_mouse).setImageResource(R.drawable.mouse_mode);
			    	}
			    	
			    	// Each menu button press restarts the 5 s hide countdown that menuHandler
			    	// checks.
			    	setMenuTimer();
				}
			});
			
			mnu_keyboard = findViewById(R.id.mnu_keyboard);
			mnu_keyboard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showKeyboard();
					setMenuTimer();
				}
			});
			
			mnu_mouse_right = findViewById(R.id.mnu_mouse_right);
			mnu_mouse_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Right click at the last position sent to the session, not at the pointer
					// icon.
					Common.sessionView.sendMouseRight(Common.sessionView.lastSend_x, Common.sessionView.lastSend_y);
					setMenuTimer();
				}
			});
			
			mnu_rudder = findViewById(R.id.mnu_rudder);
			mnu_rudder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	if(isViewRudder) {
			    		showRudderPannel(false);
			    	} else {
			    		showRudderPannel(true);
			    	}
			    	setMenuTimer();
				}
			});
			
			mnu_station = findViewById(R.id.mnu_station);
			mnu_station.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isRunningIE 0 starts the station. Value 1 asks the channel for the current
					// IE URL and opens the favorites dialog, whose add entry reads
					// Common.tpaChannel.currentURL.
					if(Options.isRunningIE == 0) { // STATION mode
						Common.tpaChannel.runStation(); /** Run Station **/ 
					} else if(Options.isRunningIE == 1) { /** IE mode **/
						Common.tpaChannel.getCurrentIeUrl();
						createDialog(R.string.mnu_favorite);
					}
					setMenuTimer();
				}
			});
			
	        // The four side layers are found first because setDrawMouseScrollbar uses them. The
	        // controls start on the right, since isRightMouseScroll starts true.
	        initializeMouseScrollbar();
	        setDrawMouseScrollbar(isRightMouseScroll);
	        
	        
		} catch (Exception e) {
			if( Log.LEVEL <= android.util.Log.DEBUG ) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * initialize Mouse Scroll Bar
	 */
	private void initializeMouseScrollbar(){
		
		right_hand_scroll_layer = findViewById(R.id.right_hand_scroll_layer);
		right_hand_mouse_layer = findViewById(R.id.right_hand_mouse_layer);
		
		left_hand_scroll_layer = findViewById(R.id.left_hand_scroll_layer);
		left_hand_mouse_layer = findViewById(R.id.left_hand_mouse_layer);
	}
	
	/**
	 * set Draw Mouse Scroll Bar
	 * @param isRightHand
	 */
	private void setDrawMouseScrollbar(boolean isRightHand){
		// 스크롤바, 마우스 버튼 설정에 따라 보여준다.
		if(isRightHand) { // R hand
			// Each call finds this side's views again and installs fresh listeners.
			// setOnTouchListener replaces the earlier listener, so switching sides back and forth
			// does not stack handlers.
			if(Options.scrollBar) {
				right_hand_scroll_layer.setVisibility(View.VISIBLE);
			}
			if(Options.mouseButton) {
				right_hand_mouse_layer.setVisibility(View.VISIBLE);
			}
			
			if(Options.scrollBar) {
				left_hand_scroll_layer.setVisibility(View.GONE);
			}
			if(Options.mouseButton) {
				left_hand_mouse_layer.setVisibility(View.GONE);
			}
			
			//스크롤
			View right_hand_scroll_vertical = findViewById(R.id.right_hand_scroll_vertical);
			// Returning false leaves the event unconsumed by this listener, so the view's own
			// touch handling still runs after the scroll logic.
			right_hand_scroll_vertical.setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							scrollbar_virtical(v, event);
							return false;
						}
					});

			View right_hand_scroll_horizontal = findViewById(R.id.right_hand_scroll_horizontal);
			right_hand_scroll_horizontal.setVisibility(View.GONE);
			
			View right_hand_btn_l_left = findViewById(R.id.right_hand_btn_l_left);
			right_hand_btn_l_left.setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							mouse_left_click(v, event);
							return false;
						}
					});
			
			View right_hand_btn_l_right = findViewById(R.id.right_hand_btn_l_right);
			right_hand_btn_l_right.setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							mouse_right_click(v, event);
							return false;
						}
					});
			
			View right_hand_btn_move_bar = findViewById(R.id.right_hand_btn_move_bar_left);
			// The move bar hands the controls to the other side by calling this method with the
			// opposite value.
			right_hand_btn_move_bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// R hand to L hand
					setDrawMouseScrollbar(false);
				}
			});
			
			isRightMouseScroll = true;
		} else { // L hand
			if(Options.scrollBar) {
				right_hand_scroll_layer.setVisibility(View.GONE);
			}
			if(Options.mouseButton) {
				right_hand_mouse_layer.setVisibility(View.GONE);
			}
			
			if(Options.scrollBar) {
				left_hand_scroll_layer.setVisibility(View.VISIBLE);
			}
			if(Options.mouseButton) {
				left_hand_mouse_layer.setVisibility(View.VISIBLE);
			}
			
			View left_hand_scroll_vertical = findViewById(R.id.left_hand_scroll_vertical);
			left_hand_scroll_vertical.setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							scrollbar_virtical(v, event);
							return false;
						}
					});

			View left_hand_scroll_horizontal = findViewById(R.id.left_hand_scroll_horizontal);
			left_hand_scroll_horizontal.setVisibility(View.GONE);
			
			View left_hand_btn_move_bar_right = findViewById(R.id.left_hand_btn_move_bar_right);
			left_hand_btn_move_bar_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// L hand to R hand
					setDrawMouseScrollbar(true);
				}
			});
			
			View left_hand_btn_r_left = findViewById(R.id.left_hand_btn_r_left);
			left_hand_btn_r_left.setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							mouse_left_click(v, event);
							return false;
						}
					});
			
			View left_hand_btn_r_right= findViewById(R.id.left_hand_btn_r_right);
			left_hand_btn_r_right.setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							mouse_right_click(v, event);
							return false;
						}
					});
			
			isRightMouseScroll = false;
		}
	}
	
    /**
     * mouse left click
     * @param v
     * @param event
     */
    private void mouse_left_click(View v, MotionEvent event){
    	// Handles touches on a left mouse button. A lone tap sends a left click at the last sent
    	// position on release. A second finger placed while the button is held starts a drag: in
    	// touch mode from where that finger lands, in mouse mode only if it lands on the pointer
    	// icon. Moving drags, and lifting the second finger ends the drag.
    	int action = event.getAction();
		switch(action & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			if(!isTouchMode) {
				// In mouse mode the press is reported to the pointer view as wingHandler message
				// 2.
				mouseView.wingHandler.sendMessage(mouseView.wingHandler.obtainMessage(2, 0, 0));
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release after a drag sends no click. In mouse mode the pointer view gets
			// mouseHandler message 0 with arg 1 and wingHandler message 1, and runnableWing clears
			// isMouseDown 500 ms later.
			if(!isDragEvent) {
				Common.sessionView.sendMouseLeft(Common.sessionView.lastSend_x, Common.sessionView.lastSend_y);
			} else {
				if(!isTouchMode) {
					mouseView.isMouseDown = true;
					
					mouseView.mouseHandler.sendMessage(
							mouseView.mouseHandler.obtainMessage(0, 1, 0));
					
					mouseView.wingHandler.sendMessage(
							mouseView.wingHandler.obtainMessage(1, 0, 0));
					
					mouseView.postDelayed(runnableWing, 500);
				}
			}
			// Reset here so the next tap on the button counts as a click again.
			isDragEvent = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			try {
				// Pointer index 1 is the second finger. Its start position and its last position
				// both begin here.
				down_x = event.getX(1);
				down_y = event.getY(1);
				
				mLastTouchX = event.getX(1);
				mLastTouchY = event.getY(1);
				
				if(isShowKeyboard) {
					// getRawX and getRawY give the first pointer's screen position, so the second
					// finger's position is that plus the view-space offset between the two
					// fingers. Example: first at raw (100, 900) and view (40, 50), second at view
					// (240, 10), giving (300, 860). With the soft keyboard shown, 53 px more is
					// taken from y, the height given to the send box row.
					touch2PosX = event.getRawX() + event.getX(1) - event.getX(0);
					touch2PosY = event.getRawY() + event.getY(1) - event.getY(0) - 53;// half
				} else {
					touch2PosX = event.getRawX() + event.getX(1) - event.getX(0);
					touch2PosY = event.getRawY() + event.getY(1) - event.getY(0);
				}
				
				if(isTouchMode) {
					isDragStart = true;
					isDragEvent = true;
					is2Touch = true;
				} else {
					/* Second touch on the mouse pointer starts dragging */
					if(touch2PosX >= mouseView.mPosX &&
					   touch2PosX <= (mouseView.mPosX + mouseView.mIcon_Width) &&
					   touch2PosY >= mouseView.mPosY &&
					   touch2PosY <= (mouseView.mPosY + mouseView.mIcon_Height)) {
						isDragStart = true;
						isDragEvent = true;
						is2Touch = true;
						// Tells the pointer view that the button is pressed in its current mouse
						// mode, then redraws it.
						mouseView.mouseHandler.sendMessage(
								mouseView.mouseHandler.obtainMessage(mouseView.mouseMode, 1, 0));
						mouseView.invalidate();
					}
				}
			} catch (Exception e) {

			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Ends the drag at the finger position in touch mode or at the pointer in mouse mode,
			// and records it as the last click. isPanning is cleared on the pointer view.
			if(isDragEvent) {
				if(isTouchMode) {
					Common.sessionView.sendMouseDragUp(touch2PosX, touch2PosY);
					Common.sessionView.setLastClick(touch2PosX, touch2PosY);
				} else {
					Common.sessionView.sendMouseDragUp(mouseView.getPointerX(), mouseView.getPointerY());
					Common.sessionView.setLastClick(mouseView.getPointerX(), mouseView.getPointerY());
					mouseView.isPanning = false;
				}
			}
			// In mouse mode the pointer view is told the press is over, whether or not a drag took
			// place.
			if(!isTouchMode) {
				mouseView.mouseHandler.sendMessage(
						mouseView.mouseHandler.obtainMessage(mouseView.mouseMode, 0, 0));
                mouseView.invalidate();
                Log.d("Touch", "[ACTION_POINTER_UP] called");
			}
			
			is2Touch = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if(is2Touch) {
				try{
					float x = event.getX(1);
					float y = event.getY(1);
					// Distance from where the finger first landed, on the larger axis. Moves
					// within 10 px are not sent. Example: down at (200, 300), now at (206, 313),
					// so the margin is 13 and the move is sent.
					float moveMargin = Math.max(Math.abs(down_x-x), Math.abs(down_y-y));
					// The drag-down is sent on the first move rather than on finger down, at the
					// drag point or pointer as it stands when moving begins.
					if(isDragStart) {
						if(isTouchMode) {
							Common.sessionView.sendMouseDragDown(touch2PosX, touch2PosY);
						} else {
							Common.sessionView.sendMouseDragDown(mouseView.getPointerX(), mouseView.getPointerY());
						}
						isDragStart = false;
					}
					if(moveMargin>10) {
						if(isTouchMode) {
							// Touch mode moves the drag point by the finger's delta since the last
							// event and sends it. Mouse mode sends the pointer position as it
							// stood before onDrag applies this delta.
							touch2PosX += x-mLastTouchX;
							touch2PosY += y-mLastTouchY;
							Common.sessionView.sendMouseMove(touch2PosX, touch2PosY);
						} else {
							Common.sessionView.sendMouseMove(mouseView.getPointerX(), mouseView.getPointerY());
							mouseView.moveMouse(mouseView.mPosX, mouseView.mPosY);
							mouseCallback.onDrag(x-mLastTouchX, y-mLastTouchY);
						}
					}
					// Updated on every move, even inside the 10 px band, so motion made before the
					// threshold is crossed is never added to the drag point.
					mLastTouchX = x;
					mLastTouchY = y;
					if(isTouchMode){
						// In touch mode, a finger within 30 px (ADJUST_POINT_SIZE) of an edge pans
						// the session by 8 px (PANNING_DEGREE) per move event. The sign is positive
						// at the left or top edge and negative at the right or bottom edge.
						if((touch2PosX-ADJUST_POINT_SIZE)<=0) {
							Common.sessionView.eventPanningX(PANNING_DEGREE);
						} else if((touch2PosX+ADJUST_POINT_SIZE)>=Common.sessionView.getWidth()) {
							Common.sessionView.eventPanningX(-PANNING_DEGREE);
						}
						
						if((touch2PosY-ADJUST_POINT_SIZE)<=0) {
							Common.sessionView.eventPanningY(PANNING_DEGREE);
						} else if((touch2PosY+ADJUST_POINT_SIZE)>=Common.sessionView.getHeight()) {
							Common.sessionView.eventPanningY(-PANNING_DEGREE);
						}
						
					} else {
						// In mouse mode only the isPanning flag is set on the pointer view. It is
						// cleared when the second finger lifts.
						mouseView.isPanning = true;
					}
				} catch (Exception e) {

				}
			}
			break;
		}
    }
    
    /**
     * mouse right click
     * @param v
     * @param event
     */
    private void mouse_right_click(View v, MotionEvent event){
    	// Sends a right click at the last sent position when the finger lifts. Other actions are
    	// ignored.
    	int action = event.getAction();
		switch(action & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_UP:
			Common.sessionView.sendMouseRight(Common.sessionView.lastSend_x, Common.sessionView.lastSend_y);
			break;
		}
    }
    /**
     * scroll virtical bar Event
     * @param v
     * @param event
     */
    private void scrollbar_virtical(View v, MotionEvent event){
    	// A drag up of 50 px or more from the press point sends wheel up, and a drag down of more
    	// than 50 px sends wheel down, both at the last sent position. The start point is not
    	// updated, so every further move past the threshold sends another step. Example: press at
    	// y 300 and move to 240, a gap of 60, so wheel up.
    	int action = event.getAction();
		switch(action & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			event_scroll_vertical_pre_y =  event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d("TEST", "event scroll gap = "+(event_scroll_vertical_pre_y-event.getY()));
			if( (event_scroll_vertical_pre_y-event.getY()) >= 50 ) {
				Common.sessionView.sendMouseWheelUp(Common.sessionView.lastSend_x, Common.sessionView.lastSend_y);
			} else if( (event_scroll_vertical_pre_y-event.getY()) < -50) {
				Common.sessionView.sendMouseWheelDown(Common.sessionView.lastSend_x, Common.sessionView.lastSend_y);
			}
			break;
		}
    }

    /**
     * scroll horizontal bar Event
     * @param v
     * @param event
     */
    private void scrollbar_horizontal(View v, MotionEvent event){
    	// Same scheme with a 20 px threshold on x, but it calls
    	// Common.tpaChannel.moveHorizonScroll: 1 when the finger moved left, 0 when it moved
    	// right.
    	int action = event.getAction();
		switch(action & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			event_scroll_vertical_pre_x =  event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d("TEST", "event scroll gap = "+(event_scroll_vertical_pre_x-event.getX()));
			if( (event_scroll_vertical_pre_x-event.getX()) >= 20 ) {
				Common.tpaChannel.moveHorizonScroll(1, 0);
			} else if( (event_scroll_vertical_pre_x-event.getX()) < -20) {
				Common.tpaChannel.moveHorizonScroll(0, 0);
			}
			break;
		}
    }
    
    /**
     * dismiss Progress Dialog
     */
	private void dismissProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
	
	public static final int DIALOG_OUT_OF_MEMORY_ERROR = 1;

	/**
	 * Created once in initializeKeyboard after mKeyboardView is found, because the wrapper's
	 * constructor uses that view. setKeyboardOriented and the key button both need it.
	 */
	private DisplayKeyboardWrapper displayKeyboardWrapper;

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("EVENT KEYBOARD", "[SessionActivity] onKeyDown = "+keyCode);
		// The first back press is tracked and consumed, so the matching onKeyUp sees isTracking()
		// and handles back there. Repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}

        Log.d("EVENT KEYBOARD", "[KeyDown] kecode event = "+keyCode);
        
		// Shift and the star, pound, at and plus keys set the static isShiftDown flag. The flag
		// has package visibility.
		if(keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || // Shift
           keyCode == KeyEvent.KEYCODE_STAR ||
           keyCode == KeyEvent.KEYCODE_POUND ||
           keyCode == KeyEvent.KEYCODE_AT || 
           keyCode == KeyEvent.KEYCODE_PLUS ) {
			isShiftDown = true;
		}
		
	    return super.onKeyDown(keyCode, event);
	  }

	/* Back Button - One Time Pressed Mode, Two Time Pressed Exit */
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("EVENT KEYBOARD", "[SessionActivity] onKeyUp = "+keyCode+", time = "+event.getEventTime());
		// On back release, more than 500 ms after the previous release, the first applicable step
		// runs: close the rudder panel, else hide the keyboards, else show a toast hint. A second
		// release within 500 ms leaves the session, through the confirm dialog in Options.isFbMode
		// or by finish and Common.exit. Example: releases at 10000 and 10300 ms differ by 300, so
		// the second exits.
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.isTracking()
			&& !event.isCanceled()) {
			Log.d("EVENT KEYBOARD", "keycode back up event");
			if(event.getEventTime() - lastBackKeyTime>500) {
				if (isViewRudder) {
					showRudderPannel(false);
				} else {
					if (isFunctionKeyPressed || isShowKeyboard) {
						Log.d("EVENT KEYBOARD", "[onKeyUp] isFunctionKeyPressed || isShowKeyboard");
						hideAllKeyboard();
					} else {
						Toast.makeText(SessionActivity.this, R.string.toast_dialog_back_msg, Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				if(Options.isFbMode) {
					alertCloseDestroyData();
				} else {
					finish();
					Common.exit();
				}
			}
			// Stored after the decision, so the next release is measured against this one.
			lastBackKeyTime = event.getEventTime();
		    return true;
		}
		
		// A tracked key cancelled by the system hides all keyboards. Otherwise, in common key
		// mode, the key goes to the session through sendKeyEvent.
		if (event.isTracking() && event.isCanceled()) {
			Log.d("EVENT KEYBOARD", "[SessionActivity] event.isCanceled");
			hideAllKeyboard();
        } else if(isCommonKey) {
        	Log.d("EVENT KEYBOARD", "[KeyUp] if isCommonKey is true, send keycode event = "+keyCode);
        	sendKeyEvent(keyCode, event);
        }
		// A backspace that leaves the send box empty drops edit mode and returns to the common
		// key row.
		if(isShowKeyboard && isEditText && sendBoxET.length()==0 && keyCode == KeyEvent.KEYCODE_DEL) {
			isCommonKey = true;
			isEditText = false;
			setVisibilityKeyboardMenu(true);
		}
	    return super.onKeyUp(keyCode, event);        
	}

	/*************************************************************************
	 * Networks Event
	 *************************************************************************
	 */
	
	public void sendKeyCode(int code) {
		// Sends a scan code as two inputs stamped with SessionView.getTime(): the press with flags
		// 0, then the release with flags 49152. Failures are swallowed and printed only at debug
		// log level.
		try {
    		/* [KeyDown] */
    		Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 0, code, 0);
    		
    	    /* [KeyUp] */
    		Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49152, code, 0);
	    } catch (Exception e) {
	    	if( Log.LEVEL <= android.util.Log.DEBUG ) {
	    		e.printStackTrace();
	    	}
	    }  
	}
	
	private void sendKeyEvent(int keyCode, KeyEvent event) {
		
		// The key's Unicode character picks the path. When the key map knows it, only Enter is
		// forwarded, as its mapped code, and other mapped characters are dropped here. When it
		// does not, backspace and the four arrows go out as fixed scan codes and any other key is
		// ignored.
		int scancode = keyMap.getScanCode(event.getUnicodeChar());
		Log.d("EVENT KEYBOARD", "sendKeyEvent scancode = "+scancode);
		if(scancode != -999 && scancode > 0) {
			if(keyCode == KeyEvent.KEYCODE_ENTER) {
				sendKeyCode(scancode);
			}
		} else {
			if(keyCode == KeyEvent.KEYCODE_DEL) {
				sendKeyCode(0x0E); /* [BackSpace] */
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				sendKeyCode(0xC8); /* [Arrow Up] */
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				sendKeyCode(0xD0); /* [Arrow Down] */
			} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				sendKeyCode(0xCB); /* [Arrow Left] */
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				sendKeyCode(0xCD); /* [Arrow Right] */
			}
		}
	}
	
    /**
     * Logs the fields of a key event under the EVENT KEYBOARD tag.
     */
    @Deprecated private void printKeyEvent(KeyEvent e) {
    	Log.d("EVENT KEYBOARD", "\n[Print Key Event]");
		Log.d("EVENT KEYBOARD", "describeContents : "+e.describeContents());
		Log.d("EVENT KEYBOARD", "getCharacters : "+e.getCharacters());
		Log.d("EVENT KEYBOARD", "getDisplayLabel : "+e.getDisplayLabel());
		Log.d("EVENT KEYBOARD", "getFlags : "+e.getFlags());
		Log.d("EVENT KEYBOARD", "getKeyCode : "+e.getKeyCode());
		Log.d("EVENT KEYBOARD", "getMetaState : "+e.getMetaState());
		Log.d("EVENT KEYBOARD", "getNumber : "+e.getNumber());
		Log.d("EVENT KEYBOARD", "getScanCode : "+e.getScanCode());
		Log.d("EVENT KEYBOARD", "getUnicodeChar : "+e.getUnicodeChar());
		Log.d("EVENT KEYBOARD", "isShiftPressed : "+e.isShiftPressed());
		Log.d("EVENT KEYBOARD", "isAltPressed : "+e.isAltPressed());
		Log.d("EVENT KEYBOARD", "hashCode : "+e.hashCode());
    }
    
    public void alertClose(){
		// Confirming broadcasts the FINISH action, runs the session view's disconnect progress,
		// exits Common and finishes. Cancel only closes the dialog.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(R.string.alert_dialog_disconnect_msg)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	Intent finishBroadcastIntent = new Intent("com.ralbenia.elcloud.fbie.action.FINISH");
		        	sendBroadcast(finishBroadcastIntent);
		        	
		        	Common.sessionView.disConnectProgress();
					Common.exit();
					finish();
		        }
		    })
		    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	dialog.cancel();
		        }
		    });
		AlertDialog alert = alt_bld.create();
		alert.setTitle(R.string.alert_dialog_info_title);
		alert.show();
    }
    
    /**
	 * Asks the user to confirm closing the session without saving.
	 */
    public void alertCloseDestroyData(){
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(R.string.msg_not_save)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
	    			// Unlike alertClose, no broadcast is sent and the session view's disconnect is
	    			// not called.
	    			finish();
	    			Common.exit();
		        }
		    })
		    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	dialog.cancel();
		        }
		    });
		AlertDialog alert = alt_bld.create();
		alert.setTitle(R.string.alert_dialog_info_title);
		alert.show();
    }
    
    /**
	 * Shows the dialog that closes the session when the run time has expired.
	 */
    public void alertExpiredTime(){
    	try {
			// The dialog is not cancelable, so its close button is the only way out: it dismisses,
			// finishes and exits. Exceptions from building or showing the dialog are printed and
			// otherwise ignored.
			AlertDialog.Builder adBuilder = new AlertDialog.Builder(this)
											.setIcon(android.R.drawable.ic_dialog_alert)
											.setTitle(R.string.alert_dialog_info_title)
											.setCancelable(false)
											.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													dialog.dismiss();
													finish();
													Common.exit();
												}
											});
			adBuilder.setMessage(R.string.fb_exit_overtime);
			AlertDialog adPopup = adBuilder.create();
			adPopup.show();
		} catch (Exception e) {
			e.printStackTrace();
		}  
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
    }
	
    @Override 
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Runs each time the system menu is requested. It restarts the hide countdown, schedules
    	// menuHandler's first check in 5 s, clears the system menu, and toggles the custom menu
    	// bar through createOptionMenu instead of adding items.
    	setMenuTimer();
    	menuHandler.sendEmptyMessageDelayed(1, 5000);
    	menu.clear();
        createOptionMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }
	
	private void setMenuTimer(){
		openOptionMenu = System.currentTimeMillis();
	}
	
	/**
     * Shows or hides the menu bar of the current activity.
     */
    public void createOptionMenu(Menu menu) {
    	// Acts as a toggle: a hidden bar is filled and shown, and a visible bar is hidden.
    	if(menubar_layer.getVisibility() != View.VISIBLE){
    		
    		/* [End Session] */
    		mnu_sw_close.setVisibility(View.VISIBLE);

    		// [Set Mouse or Touch - Menu] */
    		if(isTouchMode) {
    			((ImageButton)mnu_mouse).setImageResource(R.drawable.mouse_mode);
    		} else {
    			((ImageButton)mnu_mouse).setImageResource(R.drawable.touch_mode);
    		}
    		mnu_mouse.setVisibility(View.VISIBLE);
    		mnu_keyboard.setVisibility(View.VISIBLE);
    		mnu_mouse_right.setVisibility(View.VISIBLE);
    		mnu_rudder.setVisibility(View.VISIBLE);
    		
    		// Asks the channel whether IE runs, then starts checkIeHandler polling with what 1.
    		// removeMessages runs first so quick toggles leave only one polling chain.
    		Common.tpaChannel.runningIeExist();
    		checkIeHandler.removeMessages(1);
    		checkIeHandler.sendEmptyMessageDelayed(1, 1000); 
    		
    		// Sets the icon from the current value right away. While the bar shows, the poll
    		// re-reads Options.isRunningIE each second.
    		if(Options.isRunningIE == 0) {
    			((ImageButton)mnu_station).setImageResource(R.drawable.station);
    		} else if (Options.isRunningIE == 1) {
    			((ImageButton)mnu_station).setImageResource(R.drawable.favorite);
    		}
    		mnu_station.setVisibility(View.VISIBLE);
    		menubar_layer.setVisibility(View.VISIBLE);
    		
    	} else {
    		menubar_layer.setVisibility(View.INVISIBLE);
    	}
    }
    
    private void drawUpMouseBtnAndScrollbar( boolean isUp ) {
    	// Shows or removes the bottom margin view under the mouse controls. Nothing happens when
    	// the layout has no such view.
    	View mouse_scroll_bottom_margin = findViewById(R.id.mouse_scroll_bottom_margin);
    	if(mouse_scroll_bottom_margin != null) {
        	if( isUp ) {
        		// view
        		mouse_scroll_bottom_margin.setVisibility(View.VISIBLE);
        	}else{
        		// hide
        		mouse_scroll_bottom_margin.setVisibility(View.GONE);
        	}
    	}
    }
    
    private void setMouseMode(boolean mode){
    	
    	// Mouse mode centres the pointer for the current window and hands the pointer view to the
    	// session view. Touch mode restores Options.width and height from Common and turns the
    	// pointer off in the session view.
    	if( mode ) {
    		Options.width = Common.options_width-MOUSE_POINTER_MARGIN_X;
    		Options.height = Common.options_height-MOUSE_POINTER_MARGIN_Y;
    		
    		mouseView.setCenterPointer(getWindowManager());
    		
    		Common.sessionView.setMouseMode(mouseView,true);
    	}else{
    		Options.width = Common.options_width;
    		Options.height = Common.options_height;

    		Common.sessionView.setMouseMode(mouseView,false);
    	}
    }
    
    /**
     * Respond to selections from the menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Log.d("TEST", "[SessionActivity] onOptionsItemSelected");
    	// Item ids are string resource ids. The cases mirror the menu bar buttons, except that
    	// closing runs closeTopWindow outside Options.isFbMode and no hide countdown is restarted.
    	// Returns true for every item.
    	switch (item.getItemId()) {
    	
    	case R.string.mnu_sw_close:
    		Log.d("TEST", "[SessionActivity] onOptionsItemSelected - disconnect");
    		if(Options.isFbMode) {
    			alertCloseDestroyData();
    		} else {
    			Common.tpaChannel.closeTopWindow();
    		}
    		break;
    	case R.string.mnu_mouse_pointer:
            if(isTouchMode) {
            	Log.d("TEST", "[SessionActivity] onOptionsItemSelected - mouse visible");
            	isTouchMode = false; 
            	mouseView.postDelayed(reshowRunnable, 200); 
        		setMouseMode(true);
        		} else {
        			Log.d("TEST", "[SessionActivity] onOptionsItemSelected - mouse invisible");
        			isTouchMode = true; 
        			mouseView.setVisibility(View.GONE);
        			setMouseMode(false);
        		}
    		break;
    	
    	case R.string.mnu_keyboard:
    		Log.d("TEST", "[SessionActivity] onOptionsItemSelected - Keyboard");
    		showKeyboard();
    		break;
    		
    	case R.string.mnu_mouse_right:
    		Log.d("TEST", "[SessionActivity] onOptionsItemSelected - mouse righth click");
    		Common.sessionView.sendMouseRight(Common.sessionView.lastSend_x, Common.sessionView.lastSend_y);
    		break;
    	
    	case R.string.mnu_screen_scroll:
    		Log.d("TEST", "[SessionActivity] onOptionsItemSelected - rudder pannel");
            if(isViewRudder) {
            	showRudderPannel(false);
            } else {
            	showRudderPannel(true);
            }
            break;
    	case R.string.mnu_station:
    		Log.d("TEST", "[SessionActivity] onOptionsItemSelected - run station");
    		Common.tpaChannel.runStation();    
    		break;
    	case R.string.mnu_favorite:
    		Log.d("TEST", "[SessionActivity] onOptionsItemSelected - favorite");
    		Common.tpaChannel.getCurrentIeUrl();
    		createDialog(R.string.mnu_favorite);
    		break;
    	}
    	return true;
    }
    
	/**
	 * show VKB
	 */
	public void showKeyboard() {
		try {
			Log.d("EVENT KEYBOARD", "[showKeyboard] isShowKeyboard : "+isShowKeyboard);
			// When neither the soft keyboard nor the special keyboard is up, this opens the soft
			// keyboard. Otherwise the call hides everything through hideAllKeyboard.
			if (!isShowKeyboard && !isFunctionKeyPressed) {
				// The edit row is shown first, so the send box becomes visible and takes focus.
				// Then the common key row is shown, which sets the send box width to 0. The soft
				// keyboard then types into that zero-width box.
				isCommonKey = false;
				isEditText = true;
				setVisibilityKeyboardMenu(true);
				isCommonKey = true;
				isEditText = false;
				setVisibilityKeyboardMenu(true);
				
				// The Timer runs its task on a background thread 500 ms later. isShowKeyboard
				// becomes true only then, so a second call within that window still sees it false.
				Timer timer = new Timer(); // after 500ms to get keyboard.
	        	timer.schedule( new TimerTask() {
					@Override
					public void run() {
						mInputMethodManager.toggleSoftInputFromWindow(sendBoxET.getWindowToken(),InputMethodManager.SHOW_FORCED, 1);
						isShowKeyboard = true;
						Log.d("EVENT KEYBOARD", "[showKeyboard] run Keyboard");
						}
					}, 500 );
			} else {
				hideAllKeyboard();
			}
	    } catch (Exception e) {
	    	if( Log.LEVEL <= android.util.Log.DEBUG ) {
	    		e.printStackTrace();
	    	}
	    }
	}
	
	public void showKeyboardByHard() {
		try {
			Log.d("EVENT KEYBOARD", "[SessionActivity] showKeyboardByHard()");
	    } catch (Exception e) {
	    	if( Log.LEVEL <= android.util.Log.DEBUG ) {
	    		e.printStackTrace();
	    	}
	    }
	}
	
	/**
	 * Hides the soft keyboard through sendBoxET's window token and clears isShowKeyboard. Row
	 * visibility is left to the caller.
	 */
	public void hideKeyboard() {
		Log.d("EVENT KEYBOARD", "[SessionActivity] hideKeyboard()");
		mInputMethodManager.hideSoftInputFromWindow(sendBoxET.getWindowToken(),0);
		isShowKeyboard = false;
	}

	public void hideKeyboardByHard() {
		Log.d("EVENT KEYBOARD", "[SessionActivity] hideKeyboardByHard()");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		
		// The keyboard is rebuilt for the new orientation before the pointer and rudder panel are
		// re-shown.
		setKeyboardOriented();
		// Both views re-run reshowRunnable 200 ms after the change, so the pointer is re-centred for
		// the new screen size.
		rudderPannel.postDelayed(reshowRunnable, 200); 
		mouseView.postDelayed(reshowRunnable, 200); 
		// preOrientation is only tracked and logged here.
		if(preOrientation!=newConfig.orientation){
			Log.d("TEST", "[SessionActivity] onConfigurationChanged");
			Log.d("TEST", "orientation = "+newConfig.orientation);
			preOrientation = newConfig.orientation;
		}
	}
	
	@Override
	protected void onPause() {
		Log.d("Activity", "[SessionActivity] onPause");
		Log.d("TEST", "[SessionActivity] onPause");
		super.onPause();
		
		// With Options.screenMode 1, leaving the screen ends the session: Common.exit runs and the
		// activity finishes.
		if (Options.screenMode == 1) {
			Common.exit();
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		Log.d("Activity", "[SessionActivity] onResume");
		Log.d("TEST", "[SessionActivity] onResume");
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		Log.d("Activity", "[SessionActivity] onSaveInstanceState");
		Log.d("TEST", "[SessionActivity] onSaveInstanceState");
	}
	
	@Override
    protected void onStop() {
		Log.d("Activity", "[SessionActivity] onStop");
		Log.d("Not implemeted yet.", "[SessionActivity] onStop");
	  	super.onStop();
    }
		
	public void setIsZoomInEnabled(boolean isEnabled) {
		Log.d("Activity", "[SessionActivity] setIsZoomInEnabled");
		// mZoomControls starts null, so setZoomControls must run before this and
		// setIsZoomOutEnabled.
		mZoomControls.setIsZoomInEnabled(isEnabled);
	}
	
	public void setIsZoomOutEnabled(boolean isEnabled) {
		Log.d("Activity", "[SessionActivity] setIsZoomOutEnabled");
		mZoomControls.setIsZoomOutEnabled(isEnabled);
	}
	
	public void setZoomControls(ZoomControls zoomControls) {
		Log.d("Activity", "[SessionActivity] setZoomControls");
		mZoomControls = zoomControls;
		// The zoom-out click only logs.
		mZoomControls.setOnZoomOutClickListener(new ZoomControls.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("EVENT MOUSE", "[SessionActivity setZoomControls onClick event");	
			}
		});
		return;
	}
	
	@Deprecated
	@Override
	protected Dialog onCreateDialog( int id ) {
		// The id is ignored: every id yields the out-of-memory alert, and its OK button finishes
		// the activity. DIALOG_OUT_OF_MEMORY_ERROR is the id this class declares for it.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.out_of_memory_error_dialog_title);
		alert.setMessage(R.string.out_of_memory_error_dialog_message);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		return alert.create();
	}

	public Dialog createDialog(int dialogId) {
		// Builds, shows and returns the dialog for a string resource id: the favorites menu, the
		// add-favorite prompt or the favorites list. Any other id returns null and nothing is
		// shown.
		Dialog dialog = null;
		
        switch(dialogId) {
        	
        case R.string.mnu_favorite:
        	
        	FavoriteDialog.Builder f_main = new FavoriteDialog.Builder(this);
        	f_main.setTitle(R.string.mnu_favorite)
        	.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			dialog.dismiss();
        		} 
        	});
        	
        	LinearLayout pannel = new LinearLayout(this);
			ViewGroup.LayoutParams pannelLayout = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			pannel.setOrientation(LinearLayout.VERTICAL);
			pannel.setGravity(Gravity.CENTER);
			pannel.setPadding(5, 10, 5, 10);
			
			Button addBtn = new Button(this);
			addBtn.setText(R.string.mnu_favorite_add);
			addBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			addBtn.setPadding(5, 5, 5, 5);
			addBtn.setGravity(Gravity.CENTER);
			addBtn.setBackgroundResource(R.drawable.btn_selector_menu);
			addBtn.setTextColor(0xffffffff);
			
			// The add and view buttons open their dialogs on top of this one by calling
			// createDialog again, and this menu stays open.
			addBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					createDialog(R.string.mnu_favorite_add);
				}
			});
			
			Button viewBtn = new Button(this);
			viewBtn.setText(R.string.mnu_favorite_view);
			viewBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			viewBtn.setPadding(5, 5, 5, 5);
			viewBtn.setGravity(Gravity.CENTER);
			viewBtn.setBackgroundResource(R.drawable.btn_selector_menu);
			viewBtn.setTextColor(0xffffffff);
			
			viewBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					createDialog(R.string.mnu_favorite_view);
				}
			});
					    
			pannel.addView(addBtn);
			pannel.addView(viewBtn);
			
			f_main.setContentView(pannel, pannelLayout);		
        	
            dialog = f_main.create();
        	
            // Kept in Common.dialogs under its string id, as the list dialog is. The add prompt is
            // not stored there.
            Common.dialogs.put(R.string.mnu_favorite, dialog);
            break;
            
        case R.string.mnu_favorite_add:
	        
        	String message = getString(R.string.alert_dialog_favorite_not_add);
        	
        	// At least two entries in currentURL are needed, and the message shows the first and
        	// second. With fewer, the message says nothing can be added, and the add button does
        	// nothing.
        	if(Common.tpaChannel.currentURL.size() >= 2) {
        		message = Common.tpaChannel.currentURL.get(0)+"\n\n"+Common.tpaChannel.currentURL.get(1);
        	}	
        	
        	FavoriteDialog.Builder f_add_alert = new FavoriteDialog.Builder(this);
        	f_add_alert.setTitle(R.string.alert_dialog_favorite_add).setMessage(message)
        	.setNegativeButton(R.string.btn_add, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			
        			if(Common.tpaChannel.currentURL.size() >= 2) {
        				FavoriteUrlManager.getInstance().addFavoriteURL(
        						Common.tpaChannel.currentURL.get(0), 
        						Common.tpaChannel.currentURL.get(1));
                	}
        			dialog.dismiss();
        		}
        	}).setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			dialog.dismiss();
        		} 
        	});	
            dialog = f_add_alert.create();
            break;
        case R.string.mnu_favorite_view:
        	FavoriteDialog.Builder f_view = new FavoriteDialog.Builder(this);
        	f_view.setTitle(R.string.mnu_favorite_view)
        	.setNegativeButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			// Deletes the checked entries through FavoriteUrlManager and refreshes the
        			// list. The dialog stays open for further deletions. With no adapter, nothing
        			// happens.
        			if(fAdapter!=null) {
        				ArrayList<String> update = FavoriteUrlManager.getInstance().updateItems(fAdapter.getItems(), fAdapter.getSelectedItems());
        				fAdapter.setItems(update);
        				fAdapter.notifyDataSetChanged();
        			}
        		}
        	})
        	.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			dialog.dismiss();
        		} 
        	});			
			
			View layout = mInflater.inflate(R.layout.favorite_list, null);
			ListView listView = (ListView)layout.findViewById(R.id.favorite_list);
			// instanceof is false for null, so this also guards against a layout without the list
			// view.
			if (listView instanceof ListView) {
				ArrayList<String> listItems = FavoriteUrlManager.getInstance().getUrlList();
				// With no saved URLs a message is shown and fAdapter is not replaced.
				if(listItems.size()==0) {
					f_view.setMessage(R.string.alert_dialog_favorite_not);
				} else {
					fAdapter = new FavoriteAdapter(this, listItems);
				}
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listView.setAdapter(fAdapter);
			}
			
			f_view.setContentView(layout);
						
            dialog = f_view.create();
            Common.dialogs.put(R.string.mnu_favorite_view, dialog);
            break;
        }
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("Activity", "[SessionActivity] onCreate()");
		
		// Window setup happens before setContentView, which requestWindowFeature requires. The
		// window gets no title bar, full screen, translucent format, not-touch-modal input and a
		// transparent background.
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature( Window.FEATURE_NO_TITLE );
			mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN );
			MobileUtility.setKeepOnScreen(getWindow(), Log.LEVEL, Options.keepOnScreen);
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
			getWindow().setBackgroundDrawable(new ColorDrawable(0x0));	// Set Activity background Transparent
			
			mInputMethodManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					
			setContentView(R.layout.session);
			
			/* Set Menu, Mouse Scroll Bar */
	        initialize();	    
	        
	        
			// The pointer starts hidden, and mouseChecker polls each second to show it once login
			// is done. initialize ran before this, so its listeners reach mouseView only when
			// pressed.
			mouseView = (MouseView)findViewById(R.id.mouse_pannel);
			mouseView.setVisibility(View.GONE);
			mouseView.postDelayed(mouseChecker, 1000);
			mouseCallback = mouseView.new GestureCallback();
			
			// The rudder panel starts invisible and appears through showRudderPannel.
			rudderPannel = (LinearLayout)findViewById(R.id.rudder_RL);
			rudderPannel.setVisibility(View.INVISIBLE);
			rudderBack = (ImageButton)findViewById(R.id.rudder_btn_back);
			rudderBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d("TEST", "[SessionActivity] rudderBack click");
					showRudderPannel(false); 
				}
			});
			rudderEnter = (ImageButton)findViewById(R.id.rudder_btn_enter);
			rudderEnter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d("EVENT KEYBOARD", "[SessionActivity] rudderEnter click");
					sendKeyCode(0x1C); /* [Enter Action] */
				}
			});
			
			rudderLeft = (ImageButton)findViewById(R.id.rudder_btn_left);
			rudderLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d("EVENT KEYBOARD", "[SessionActivity] rudderLeft click");
					sendKeyCode(0xCB); /* [Arrow Left] */
				}
			});
			rudderUp = (ImageButton)findViewById(R.id.rudder_btn_up);
			rudderUp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d("EVENT KEYBOARD", "[SessionActivity] rudderUp click");
					sendKeyCode(0xC8); /* [Arrow up] */
				}
			});
			rudderRight = (ImageButton)findViewById(R.id.rudder_btn_right);
			rudderRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d("EVENT KEYBOARD", "[SessionActivity] rudderRight click");
					sendKeyCode(0xCD); /* [Arrow right] */
				}
			});
			rudderDown = (ImageButton)findViewById(R.id.rudder_btn_down);
			rudderDown.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d("EVENT KEYBOARD", "[SessionActivity] rudderDown click");
					sendKeyCode(0xD0); /* [Arrow down] */
				}
			});
			
			/* Load VKB ( virtual keyboard ) */
			initializeKeyboard();
					
			/* [RDP Main Session View] */
			LinearLayout sessonLL = (LinearLayout)findViewById(R.id.SessionViewLL); 
	    	// The session view is created after the keyboard rows. It is published through
	    	// Common.surfaceHolder and Common.sessionView, which every mouse and pan call in this
	    	// class uses, before connectRDP starts the session.
	    	SessionView mSessionView = new SessionView( this, null );
	    	mSessionView.initialize(this);
			sessonLL.addView(mSessionView);
			Common.surfaceHolder = mSessionView.getSurfaceHolder();
			Common.sessionView = mSessionView;
			
			connectRDP(); /* [Session Connect] */
		} catch (Exception e) {
			// Any setup failure is printed, and the activity stays open in whatever state it had
			// reached.
			e.printStackTrace();
		}
	}
    
    private void showRudderPannel(boolean viewRudder) {
    	// Showing the rudder hides the menu bar and the mouse and scroll bars, and hiding it
    	// brings them back. The panel appears only when reshowRunnable runs, 200 ms later.
    	if(viewRudder) {
    		isViewRudder = viewRudder;
    		rudderPannel.postDelayed(reshowRunnable, 200);
    		menubar_layer.setVisibility(View.INVISIBLE);
    		hiddenDrawMouseScrollbar();
    	} else {
    		isViewRudder = viewRudder;
    		rudderPannel.setVisibility(View.GONE);
    		menubar_layer.setVisibility(View.VISIBLE);
    		showDrawMouseScrollbar();
    	}
    }
    
    /**
     * show mouse Scroll Bar
     */
    private void showDrawMouseScrollbar(){
		// Restores the side last chosen by setDrawMouseScrollbar without installing listeners
		// again.
		if(isRightMouseScroll) {
			if(Options.scrollBar) {
				right_hand_scroll_layer.setVisibility(View.VISIBLE);
			}
			if(Options.mouseButton) {
				right_hand_mouse_layer.setVisibility(View.VISIBLE);
			}
			if(Options.scrollBar) {
				left_hand_scroll_layer.setVisibility(View.GONE);
			}
			if(Options.mouseButton) {
				left_hand_mouse_layer.setVisibility(View.GONE);
			}
		} else {
			if(Options.scrollBar) {
				right_hand_scroll_layer.setVisibility(View.GONE);
			}
			if(Options.mouseButton) {
				right_hand_mouse_layer.setVisibility(View.GONE);
			}
			if(Options.scrollBar) {
				left_hand_scroll_layer.setVisibility(View.VISIBLE);
			}
			if(Options.mouseButton) {
				left_hand_mouse_layer.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
     * hidden mouse Scroll Bar
     */
	private void hiddenDrawMouseScrollbar(){	
		// Hides both sides, each layer only when its option is on, matching the other visibility
		// methods.
		if(Options.scrollBar) {
			right_hand_scroll_layer.setVisibility(View.GONE);
		}
		if(Options.mouseButton) {
			right_hand_mouse_layer.setVisibility(View.GONE);
		}
		if(Options.scrollBar) {
			left_hand_scroll_layer.setVisibility(View.GONE);
		}
		if(Options.mouseButton) {
			left_hand_mouse_layer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * send string to RDP session
	 */
	private void sendMessages() {
    	// Sends the whole send box text as Unicode input, clears the box and returns to the common
    	// key row. Empty text sends nothing, because sendTextRDP loops over zero characters.
    	Editable ed = sendBoxET.getEditableText();
    	String sendText = ed.toString();
    	Log.d("EVENT KEYBOARD", "[SessionActivity][sendMessages] sendButtonBT text = "+sendText);
    	sendTextRDP(sendText);
    	ed.clear();
    	isCommonKey = true;
    	isEditText = false;
    	setVisibilityKeyboardMenu(true);
	}
            		
	private void sendTextRDP(String message) {
		try {
			char[] m_char = message.toCharArray();
        	for(int i=0;i<m_char.length;i++) {
        		// Each UTF-16 char is sent as its own input of type 5, pressed and released, so a
        		// character outside the BMP goes out as two inputs.
        		Common.rdp.sendInput(SessionView.getTime(), 5, 0, m_char[i], 0);
        		Common.rdp.sendInput(SessionView.getTime(), 5, 32768, m_char[i], 0);
            }
	    } catch (Exception e) {
	    	if( Log.LEVEL <= android.util.Log.DEBUG ) {
	    		e.printStackTrace();
	    	}
	    }
	}
	
	@Override
	public void onBackPressed() {
		// The empty override keeps the platform's default back action from finishing the activity.
		// Back is handled in onKeyDown and onKeyUp.
		Log.d("EVENT KEYBOARD", "[SessionActivity] onBackPressed");
    }
	
	/** Connect: RDP Session */
	public void connectRDP() {
		
		try {
			// runMain runs on the calling thread with Common.runParams. Only RdesktopRunnable runs
			// on the new thread, which is marked daemon so it does not keep the JVM alive. An
			// exception from either step is shown in an error dialog with its message.
			Rdesktop rds = new Rdesktop();
			rds.runMain(Common.runParams);
			
			Runnable runnable = new RdesktopRunnable(rds);
			Thread rdThread = new Thread(runnable);
			rdThread.setDaemon(true);
			rdThread.start();
			
		} catch (Exception e) {
			if( Log.LEVEL <= android.util.Log.DEBUG ) {
				e.printStackTrace();
			}
			AlertDialog.Builder errDlg = new AlertDialog.Builder(this);
			errDlg.setTitle("ERROR");
			errDlg.setMessage("<SessionActivityError>\n"+e.getMessage());
			errDlg.setIcon(android.R.drawable.ic_dialog_alert);
			errDlg.show();
		}
	}
	
	/**
     * If screen oriented is changed, 
     * 1. reload current keyboard
     * 2. show the visible keyboard again
     */
	private void setKeyboardOriented(){
		
		boolean isEdit = false;
		
		// Rebuilds the special keyboard for the new screen, whether or not it is shown.
		displayKeyboardWrapper.reloadKeyboard();
		
		
		if(isShowKeyboard) {
			Log.d("EVENT KEYBOARD", "[setKeyboardOriented] isShowKeyboard is true");
			// A shown special keyboard is hidden and shown again so it lays out anew.
			if(isFunctionKeyPressed) {
				setVisibilityKeyboard(false);
				setVisibilityKeyboard(true);
			} 
			else {
				// The soft keyboard is hidden and edit mode remembered. isShowKeyboard is cleared
				// so showKeyboard takes its opening branch instead of hiding everything. Edit mode
				// is then put back, because showKeyboard ends in common key mode.
				hideKeyboard();
				
				if(isEditText) {
					isEdit = true;
				}
				isShowKeyboard = false;
				showKeyboard();
				
				if(isEdit) {
					isCommonKey = false;
					isEditText = true;
					setVisibilityKeyboardMenu(true);
				}
							
				Log.d("Keyboard", "mInputMethodManager.isActive() : "+mInputMethodManager.isActive());
			}
		}
	}
	
	private void setVisibilityKeyboardMenu(boolean show){
		if(show) {
			// Shows the common key row when isCommonKey, else the edit row when isEditText.
			// Showing one row does not hide the other.
			if(isCommonKey) {
				closeButtonBT.setVisibility(View.VISIBLE); closeButtonBT.bringToFront();
				controlButtonBT.setVisibility(View.VISIBLE); controlButtonBT.bringToFront();
				windowButtonBT.setVisibility(View.VISIBLE); windowButtonBT.bringToFront();
				altButtonBT.setVisibility(View.VISIBLE); altButtonBT.bringToFront();
				keyButtonBT.setVisibility(View.VISIBLE); keyButtonBT.bringToFront();
				commonKeyRL.setVisibility(View.VISIBLE); commonKeyRL.bringToFront();
				
				if(isFunctionKeyPressed) {
					keyButtonBT.setText(R.string.btn_key_common);
				} else {
					keyButtonBT.setText(R.string.btn_key_function);
				}
				
				// Each of the five buttons gets a fifth of the display width. Example: 720 px
				// gives 144 px per button.
				int displayObjectWidth = getWindowManager().getDefaultDisplay().getWidth()/5;
				closeButtonBT.setWidth(displayObjectWidth);
				controlButtonBT.setWidth(displayObjectWidth);
				windowButtonBT.setWidth(displayObjectWidth);
				altButtonBT.setWidth(displayObjectWidth);
				keyButtonBT.setWidth(displayObjectWidth);
				
				sendBoxET.setWidth(0);
			} else if(isEditText) {
				cancelButtonBT.setVisibility(View.VISIBLE); cancelButtonBT.bringToFront();
				sendBoxET.setVisibility(View.VISIBLE); sendBoxET.bringToFront();
				sendBoxET.requestFocus();
				sendBoxET.setFocusable(true);
				sendBoxET.setFocusableInTouchMode(true);
				sendButtonBT.setVisibility(View.VISIBLE); sendButtonBT.bringToFront();
				sendBoxRL.setVisibility(View.VISIBLE); sendBoxRL.bringToFront();
				
		    	// The send box takes the width left after the 160 px cancel and 80 px send
		    	// buttons. Example: 720 px leaves 480 px.
		    	sendBoxET.setWidth(getWindowManager().getDefaultDisplay().getWidth()-240);
			}
		} else {
			closeButtonBT.setVisibility(View.GONE);
			controlButtonBT.setVisibility(View.GONE);
			windowButtonBT.setVisibility(View.GONE);
			altButtonBT.setVisibility(View.GONE);
			keyButtonBT.setVisibility(View.GONE);
			
			commonKeyRL.setVisibility(View.GONE);
			cancelButtonBT.setVisibility(View.GONE);
			sendBoxET.setVisibility(View.GONE);
			sendButtonBT.setVisibility(View.GONE);
			sendBoxRL.setVisibility(View.GONE);
			
			// Hiding both rows also returns to common key mode.
			isCommonKey = true;
			isEditText = false;
		}
	}
	
	private void hideCommonKeyboardMenu(){
		closeButtonBT.setVisibility(View.GONE);
		controlButtonBT.setVisibility(View.GONE);
		windowButtonBT.setVisibility(View.GONE);
		altButtonBT.setVisibility(View.GONE);
		keyButtonBT.setVisibility(View.GONE);
		commonKeyRL.setVisibility(View.GONE);
	}
	
    /**
     * show or hide the special keyboard view
     */
    private void setVisibilityKeyboard(boolean show){
    	// Shows or hides the special keyboard and its containers. Hiding also returns to common
    	// key mode.
    	if(show) {
    		mKeyboardView.setVisibility(View.VISIBLE); mKeyboardView.bringToFront();
    		keyboardRL.setVisibility(View.VISIBLE); keyboardRL.bringToFront();
    		sendNkeyboardRL.setVisibility(View.VISIBLE); sendNkeyboardRL.bringToFront();
    	} else {
    		mKeyboardView.setVisibility(View.GONE);
    		keyboardRL.setVisibility(View.GONE);
    		sendNkeyboardRL.setVisibility(View.GONE);
			isCommonKey = true;
			isEditText = false;
    	}
    }
	
	  /**
     * initialize keyboard
     */
	private void initializeKeyboard(){
		// The common key buttons come from the layout. The cancel button, send box and send button
		// are made in code and added to sendBoxRL, each 53 px high with equal weight.
		int displayScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int displayObjectWidth = displayScreenWidth/5;	
		
		commonKeyRL = (LinearLayout)findViewById(R.id.commonKeyRL);
		
		closeButtonBT = (Button)findViewById(R.id.closeButtonBT);	
		controlButtonBT = (Button)findViewById(R.id.controlButtonBT);
		windowButtonBT = (Button)findViewById(R.id.windowButtonBT);
		altButtonBT = (Button)findViewById(R.id.altButtonBT);
		keyButtonBT = (Button)findViewById(R.id.keyButtonBT);
		
		closeButtonBT.setWidth(displayObjectWidth);
        controlButtonBT.setWidth(displayObjectWidth);
        windowButtonBT.setWidth(displayObjectWidth);
        altButtonBT.setWidth(displayObjectWidth);
        keyButtonBT.setWidth(displayObjectWidth);
        		
    	sendBoxRL = (LinearLayout)findViewById(R.id.sendBoxRL);
  
    	cancelButtonBT = new Button(this);
	    cancelButtonBT.setText(R.string.btn_key_cancel);
	    cancelButtonBT.setBackgroundResource(R.drawable.btn_selector_menu_key);
	    cancelButtonBT.setTextColor(Color.WHITE);
	    cancelButtonBT.setVisibility(View.GONE);

	    // The send box sees back before the IME does, so back hides every keyboard while one is
	    // shown. The event still passes on to the default handling.
	    sendBoxET = new EditText(this) {
			public boolean onKeyPreIme (int keyCode, KeyEvent event) {
		    	Log.d("EVENT KEYBOARD", "onKeyPreIme = "+keyCode);
		    	if(isShowKeyboard && keyCode == KeyEvent.KEYCODE_BACK) {
		    		hideAllKeyboard();
		    		Log.d("EVENT KEYBOARD", "onKeyPreIme : call to hideAllKeyboard()");
		    	}
		        return super.onKeyPreIme(keyCode, event);
		    }
	    };
	    
	    sendBoxET.setPadding(7,0,7,1);
	    // Plain single-line text without suggestions and without the full-screen extract editor.
	    sendBoxET.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); // NO_SUGGESTIONS
	    sendBoxET.setImeOptions(EditorInfo.IME_MASK_ACTION|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	    sendBoxET.setSingleLine();
	    sendBoxET.setVisibility(View.GONE);
	    
	    sendButtonBT = new Button(this);
	    sendButtonBT.setText(R.string.btn_key_send);
	    sendButtonBT.setTextColor(Color.WHITE);
	    sendButtonBT.setBackgroundResource(R.drawable.btn_selector_menu_key);
	    sendButtonBT.setVisibility(View.GONE);
	    
	    cancelButtonBT.setWidth(160);
	    sendBoxET.setWidth(displayScreenWidth-240);
	    sendButtonBT.setWidth(80);
	    
	    sendBoxRL.addView(cancelButtonBT, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,53,1));
	    sendBoxRL.addView(sendBoxET, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,53,1));
	    sendBoxRL.addView(sendButtonBT, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,53,1));
	
		sendNkeyboardRL = (LinearLayout)findViewById(R.id.sendNkeyboardRL);
		keyboardRL = (LinearLayout)findViewById(R.id.keyboardRL);
		mKeyboardView = (DisplayKeyboardView)findViewById(R.id.keyboard);
	    // Created only once, and only after mKeyboardView has been found just above, because its
	    // constructor needs that view.
	    if(displayKeyboardWrapper == null) {
			displayKeyboardWrapper = new DisplayKeyboardWrapper();
		}
		sendButtonBT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendMessages();
			}
		});
		cancelButtonBT.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Cancel drops the typed text and returns to the common key row.
        		sendBoxET.getText().clear();
		    	isCommonKey = true;
		    	isEditText = false;
        		setVisibilityKeyboardMenu(true);
        	}
        });
		
		closeButtonBT.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		hideAllKeyboard();
        	}
        });
		controlButtonBT.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
		    	toggleControlButton();
            }
        });
		// A long press sends the Windows key at once and flips the latch. Returning false leaves
		// the long press unconsumed, so the platform also delivers the click on release, and that
		// click toggles the latch again.
		windowButtonBT.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				performWindowsLongClick();
				return false;
			}
		});
		windowButtonBT.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
  		    	toggleWindowsButton();
            }
        });
		altButtonBT.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
  		    	toggleAltButton();
            }
        });
		keyButtonBT.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Swaps between the soft keyboard and the special keyboard view. isShowKeyboard is
        		// set directly after the swap: true on the soft side, false on the special side.
        		// The special keyboard's shift latch is reset either way.
        		if (isFunctionKeyPressed) {
		    		isFunctionKeyPressed = false;
		    		showKeyboard();
		    		keyButtonBT.setText(R.string.btn_key_function);
		    		isShowKeyboard = true;
		    		setVisibilityKeyboard(false);
		    	} else {
		    		isFunctionKeyPressed = true;
		    		hideKeyboard();		
		    		keyButtonBT.setText(R.string.btn_key_common);
		    		displayKeyboardWrapper.setSpecialKeyboard();
		    		isShowKeyboard = false;
		    		setVisibilityKeyboard(true);
		    	}
		    	isShiftKeyPressed = false;
            }
        });
		   
		// Under a Japanese locale every typed character switches to the edit row, so IME
		// composition happens in the send box instead of going out key by key.
		if (MobileUtility.getSupportedLocale(this).equals(MobileUtility.LOCALE_JA)) {
			isLocaleJa = true;
		}
        
	    sendBoxET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("EVENT KEYBOARD", "[sendBoxET] OnTextChanaged : s.length() : "+s.length()+" : isAltKeyPressed : "+isAltKeyPressed);
				// Only the first character of the box picks the path. With a modifier latched, it
				// is sent as a key combination and the box is cleared. Kana, Hangul, or any text
				// under a Japanese locale switches to edit mode and stays in the box until sent.
				// Anything else goes out at once as Unicode and is cleared, and that clear calls
				// this listener again with empty text, which the length check skips.
				Editable ed = sendBoxET.getEditableText();
			    if(s.length()>0) {
			    	Log.d("EVENT KEYBOARD", "change s = "+s+", start = "+start+", before = "+before+", count = "+count);
			    	char c = s.charAt(0);
			    	if(isWindowKeyPressed||isControlKeyPressed||isAltKeyPressed) { // 유니온키
			    		Log.d("EVENT KEYBOARD", "<onText> is union : "+c);
			    		sendUnionCommonKeyCode(c);
			    		ed.clear();
				    } else if(('\u30A0' <= c && c <= '\u30FF')||
			    		  ('\u3040' <= c && c <= '\u309F')||
			    		  ('\u31F0' <= c && c <= '\u31FF')){ // 일본어 (가타가나, 히라가나)
			    		Log.d("EVENT KEYBOARD", "<onText> is japan : length = "+s.length());
			    		if(isCommonKey) {
			    			hideCommonKeyboardMenu();
			    			
			    			isCommonKey = false;
					    	isEditText = true;
			    			
			    			setVisibilityKeyboardMenu(true);
			    		}
		    		} else if(('\uAC00' <= c && c <= '\uD7A3')||('\u3131' <= c && c <= '\u318E')){ // 한국어
			    		Log.d("EVENT KEYBOARD", "<onText> is hangul : length = "+s.length());
			    		if(isCommonKey) {
			    			hideCommonKeyboardMenu();
			    			
			    			isCommonKey = false;
					    	isEditText = true;
			    			
			    			setVisibilityKeyboardMenu(true);
			    		}
		    		} else if(isLocaleJa){ // 현지화
		    			if(isCommonKey) {
			    			hideCommonKeyboardMenu();
			    			
			    			isCommonKey = false;
					    	isEditText = true;
			    			
			    			setVisibilityKeyboardMenu(true);
			    		}
			    	} else { // 그 외 문자는 바로 전송
			    		Log.d("EVENT KEYBOARD", "[onText] rdc send : "+s.toString());
			    		sendTextRDP(s.toString());
				    	ed.clear(); 
			    	}
			    } 
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }
			@Override
			public void afterTextChanged(Editable s) { }
        });
	    
	    sendBoxET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	Log.d("EVENT KEYBOARD", "sendBoxET onEditorAction event");
	            // A null event comes from the IME action button, and a key event counts only on
	            // release, so one Enter is not handled twice. Edit mode sends the box and common
	            // mode sends one Enter scan code. The action is always consumed.
	            if (event==null) {
	                if (isShowKeyboard && isEditText) {
	                	sendMessages();
	                } else if (isShowKeyboard && isCommonKey) { 
	                	sendKeyCode(0x1C); /* [Enter Action] */
	                }
	            } else {
	            	switch (event.getAction())
	                {
	                case KeyEvent.ACTION_UP:
	                    if (isShowKeyboard && isEditText) {
	                    	sendMessages();
	                    } else if (isShowKeyboard && isCommonKey) { 
	                    	sendKeyCode(0x1C); /* [Enter Action] */
	                    }
	                	break;
	                }
	            }
	            return true;
	        }
	    });
	}
	
	/**
	 * control method
	 */
	private void toggleControlButton(){
		// Flips the latch and shows its state through the button background. The union methods and
		// hideAllKeyboard call this to clear the latch.
		if (isControlKeyPressed) {
    		isControlKeyPressed = false;
    		controlButtonBT.setBackgroundResource(R.drawable.btnkey01_normal); /* [Set getBackground] */
    	} else {
    		isControlKeyPressed = true;
    		controlButtonBT.setBackgroundResource(R.drawable.btnkey02_touch); /* [Set getBackground] */
    	}
	}
	
	/**
	 * windows method
	 */
	private void toggleWindowsButton(){
		if (isWindowKeyPressed) {
    		isWindowKeyPressed = false;
    		windowButtonBT.setBackgroundResource(R.drawable.btnkey04_normal); /* [Set getBackground] */
    	} else {
    		isWindowKeyPressed = true;
    		windowButtonBT.setBackgroundResource(R.drawable.btnkey04_touch); /* [Set getBackground] */
    	}
	}
	
	/**
	 * alt method
	 */
	private void toggleAltButton(){
		if (isAltKeyPressed) {
    		isAltKeyPressed = false;
    		altButtonBT.setBackgroundResource(R.drawable.btnkey01_normal);
    	} else {
    		isAltKeyPressed = true;
    		altButtonBT.setBackgroundResource(R.drawable.btnkey02_touch);
    	}
	}
	
	/**
     * when use press a long 'windows' button, sendkeycode windows key forced
     * if isWindowKeyPressed is true, button set to false from true
     */
	private void performWindowsLongClick(){
		// Sends the Windows scan code with the same flag pair, 256 then 49408, that the union
		// methods use for it.
		Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 256, 0x5B, 0);
		Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49408, 0x5B, 0);
        toggleWindowsButton();
	}
	
	/**
     * If a user press a back button.
     */
	public void hideAllKeyboard(){
		// The three latches are set true and then toggled, which leaves each false with its normal
		// background whatever it was before. Then both rows and the special keyboard hide, the
		// soft keyboard closes and the box empties.
		isCommonKey = true;
		isEditText = false;
		isFunctionKeyPressed = false;
		isControlKeyPressed = true;
		isWindowKeyPressed  = true;
		isAltKeyPressed = true;	
		isShiftKeyPressed = false;
		
		toggleControlButton();
		toggleWindowsButton();
		toggleAltButton();
		setVisibilityKeyboardMenu(false);
		setVisibilityKeyboard(false);
		hideKeyboard();
		sendBoxET.getText().clear();
	}
	
	/**
     * Menu toggle button method
     * works[control, windows, alt, edttext]
     * @param keyCode ScanCode ( - Windows key, shift key)
     */
	public void sendUnionKeyCode(int keyCode) {
		try {
			Log.d("Keyboard", "[SessionActivity][sendUnionKeyCode]" +
    					" isWindowKeyPressed/isControlKeyPressed/isAltKeyPressed/keyCode/keyHexString :" +
    					isWindowKeyPressed+"/"+isControlKeyPressed+"/"+isAltKeyPressed+"/"+keyCode+"/"+Integer.toHexString(keyCode)
    					);
			// Presses the latched Windows, Ctrl and Alt keys, then the key (wrapped in Shift when
			// the special shift latch is on), then releases Alt, Ctrl and Windows and clears each
			// latch. Example, Ctrl and Alt latched, code K: Ctrl down, Alt down, K down, K up, Alt
			// up, Ctrl up. The shift latch stays set.
			if (isWindowKeyPressed) {
    			Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 256, 0x5B, 0);
    		}
            if (isControlKeyPressed) {
            	Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 0, 0x1D, 0);
    		}
            if (isAltKeyPressed) {
            	Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 0, 0x38, 0);
    		}
            if(isShiftKeyPressed) { /* [Shift Key Down] */ 
            	Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 0, 0x2A, 0);
            	Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 0, keyCode, 0);
    			Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49152, keyCode, 0);
    			Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49152, 0x2A, 0);
    		} else { /* normal Key */
    			Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 0, keyCode, 0);
    			Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49152, keyCode, 0);
    		}
			 
			 if (isAltKeyPressed) { /* [Set Alt Key Code Up key reverse] */
				 Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49152, 0x38, 0);
				 toggleAltButton();
			 }
			 if (isControlKeyPressed) { /* [Set Control Key Code Up key reverse] */
				 Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49152, 0x1D, 0);
				 toggleControlButton();
			 }
			 if (isWindowKeyPressed) { /* [Set windows Key Code Up key reverse] */
				 Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49408, 0x5B, 0);
			     toggleWindowsButton();
			 }
	    } catch (Exception e) {
	    	if( Log.LEVEL <= android.util.Log.DEBUG ) {
	    		e.printStackTrace();
	    	}
	    }
	}
	
	/**
     * Returns the scan code of a key on the current keyboard.
     * @param keyCode keyCode from keyboard
     * @return
     */
	@SuppressWarnings({ "deprecation", "boxing" })
	private int getHexOfKeyboard(int keyCode) {
		// Looks up the special map when currentKeyboard is the special keyboard, otherwise the
		// common map. A null result or an exception yields -999.
		Integer hexInt = 0;
		try {
            switch (displayKeyboardWrapper.keyboardToConstant(currentKeyboard)) {
	        case DisplayKeyboardWrapper.KEYBOARD_SPECIAL:
	        	hexInt = keyMap.getScanCodeSpecial(keyCode);
	            break;
	        default:
	        	hexInt = keyMap.getScanCodeCommon(keyCode);
	        	break;
		    }
			if (hexInt!=null) {
				return hexInt;
			}
	    } catch (Exception e) {
	    	if( Log.LEVEL <= android.util.Log.DEBUG ) {
	    		e.printStackTrace();
	    	}
	    }
		return -999;
	}
	
	/**
     * Menu toggle button method
     * works[control, windows, alt, edttext]
     * @param keyCode unicode taken from EditText
     */
	@SuppressWarnings({ "unused", "boxing" })
	public void sendUnionCommonKeyCode(int keyCode) {
		
		try {
			Log.d("Keyboard", "[SessionActivity][sendUnionCommonKeyCode]" +
					" isWindowKeyPressed/isControlKeyPressed/isAltKeyPressed/keyCode/keyHexString :" +
					isWindowKeyPressed+"/"+isControlKeyPressed+"/"+isAltKeyPressed+"/"+keyCode+"/"+Integer.toHexString(keyCode)
					);
			
	    	// Maps a Unicode character through the common map and sends it with the latched
	    	// modifiers as sendUnionKeyCode does, without Shift. With no mapping nothing is sent,
	    	// but the latches are still cleared, so the next character goes out plain.
	    	Integer hexInt = keyMap.getScanCodeCommon(keyCode);
	    	
			Log.d("EVENT KEYBOARD", "[sendUnionCommonKeyCode] hexInt = "+hexInt);
			if(hexInt != null && hexInt.intValue() != -999) {
				if (isWindowKeyPressed) {
	    			Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 256, 0x5B, 0);
	    		}
	            if (isControlKeyPressed) {
	            	Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 0, 0x1D, 0);
	    		}
	            if (isAltKeyPressed) {
	            	Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 0, 0x38, 0);
	    		}
	            Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 0, hexInt, 0);
				Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49152, hexInt, 0);
				
    			 if (isAltKeyPressed) { /* [Set Alt Key Code Up key reverse] */
    				 Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49152, 0x38, 0);
    				 toggleAltButton();
    			 }
    			 if (isControlKeyPressed) { /* [Set Control Key Code Up key reverse] */
    				 Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49152, 0x1D, 0);
    				 toggleControlButton();
    			 }
    			 if (isWindowKeyPressed) { /* [Set windows Key Code Up key reverse] */
    				 Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49408, 0x5B, 0);
    				 toggleWindowsButton();
    			 }
			} else {
				if (isAltKeyPressed) { /* [Reset Alt Button] */
   				 toggleAltButton();
				}
				if (isControlKeyPressed) { /* [Reset Control Button] */
   				 toggleControlButton();
				}
				if (isWindowKeyPressed) { /* [Reset windows Button] */
   				 toggleWindowsButton();
				}
			}
	    } catch (Exception e) {
	    	if( Log.LEVEL <= android.util.Log.DEBUG ) {
	    		e.printStackTrace();
	    	}
	    }
	}
	
	/**
	 * Owns the special keyboard shown in mKeyboardView. The constructor builds it and installs
	 * KeyboardListener, so mKeyboardView must already be set. The keyboard is identified by object
	 * reference, and KEYBOARD_SPECIAL is the code that selects it in setKeyboard and onKey.
	 */
	public class DisplayKeyboardWrapper {
		
		public static final int KEYBOARD_SPECIAL = -950;
		private Keyboard specialKeyboard;
		
		public DisplayKeyboardWrapper() {
			loadKeyboard();
			setSpecialKeyboard();
			mKeyboardView.setOnKeyboardActionListener( new KeyboardListener() );
		}
		
		private void loadKeyboard() {
			// Each call builds a new keyboard object from the special layout, so references to the
			// previous one stop matching in keyboardToConstant.
			specialKeyboard = new DisplayKeyboard(SessionActivity.this, R.xml.special, KEYBOARD_SPECIAL);	
		}
		
		private void setSpecialKeyboard() {
			loadKeyboard();	
			mKeyboardView.setKeyboard(specialKeyboard);
		}
		
		private int keyboardToConstant( Keyboard keyboard ) {
			// Returns KEYBOARD_SPECIAL only for the current special instance, and 0 for anything
			// else, including null.
			int constant = 0;
			if (keyboard == specialKeyboard)
				constant = KEYBOARD_SPECIAL;
			return constant;
		}
		
		private void setKeyboard( int constantKeyboard ) {
			
			// Only KEYBOARD_SPECIAL changes the view. Other codes, such as ordinary keys passed
			// from onKey, leave it unchanged.
			switch(constantKeyboard) {
			case KEYBOARD_SPECIAL:
				mKeyboardView.setKeyboard(specialKeyboard);
				break;
			}
		}
		
		public void reloadKeyboard() {
			Log.d("Keyboard", "[DisplayKeyboardWrapper][reloadKeyboard] called"); 
			// The constant is read before loadKeyboard replaces the instance. Read afterwards, the
			// old keyboard would no longer match and the view would not be reset.
			int curKeyboardConstant = keyboardToConstant( mKeyboardView.getKeyboard() );
		    loadKeyboard();
		    setKeyboard( curKeyboardConstant );
		}
		
		/**
		 * Handles keys pressed on the special keyboard and sends them to the RDP session.
		 */
		public class KeyboardListener implements KeyboardView.OnKeyboardActionListener {
			/**
			 *  does nothing.
			 */
			@Override
			public void onText(CharSequence text) {}
			/**
			 * does nothing.
			 */
			@Override
			public void onRelease(int primaryCode) {}
			/**
			 * does nothing.
			 */
			@Override
			public void onPress(int primaryCode) {
			}
			
			@Override
		    public void onKey(final int primaryCode, final int[] keyCodes) {
				// Every key first passes through setKeyboard, which acts only on the keyboard
				// code, and then currentKeyboard records what is shown for getHexOfKeyboard. Code
				// 16 toggles the shift latch that sendUnionKeyCode reads, and other codes are
				// sent.
				Log.d("Keyboard", "[KeyboardListener][onKey] primaryCode :"+ primaryCode); 
				setKeyboard(primaryCode);
				currentKeyboard = mKeyboardView.getKeyboard();
				
				if (currentKeyboard == specialKeyboard) {
					if(primaryCode == 16) { // Shift
						if(isShiftKeyPressed) {
			    			isShiftKeyPressed = false;
			        	} else {
			    			isShiftKeyPressed = true;
			    		} 
			    	} else {
						sendSpecialMessage(primaryCode);
					}
				}
		    }
			
			@Override 
			public void swipeRight() { }
			@Override 
			public void swipeLeft() { }
			@Override 
			public void swipeDown() { }
			@Override 
			public void swipeUp() { }
			
			
			private void sendSpecialMessage(int primaryCode) {
				
				// Codes 900 to 902 send fixed Ctrl chords, pressing Ctrl, then the key, then
				// releasing both in reverse, and ignore the latches. Any other code is looked up
				// in the special map and sent through sendUnionKeyCode with the latched modifiers,
				// or dropped when it has no mapping.
				switch( primaryCode ) {
				case 900 : // Ctrl + C
					try {
						Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 0, 0x1D, 0);
						Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 0, 0x2E, 0);
						Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49152, 0x2E, 0);
						Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49152, 0x1D, 0);
					} catch (Exception e) {
						if( Log.LEVEL <= android.util.Log.DEBUG ) {
							e.printStackTrace();
						}
					}
				break;
				case 901 : // Ctrl + X
					try {
						Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 0, 0x1D, 0);
						Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 0, 0x2D, 0);
						Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49152, 0x2D, 0);
						Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49152, 0x1D, 0);
		        	} catch (Exception e) {
		        		if( Log.LEVEL <= android.util.Log.DEBUG ) {
		        			e.printStackTrace();
		        		}
		        	}
				break;
				case 902 : // Ctrl + V
					try {
						Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 0, 0x1D, 0);
						Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 0, 0x2F, 0);
						Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49152, 0x2F, 0);
						Common.rdp.sendInput(SessionView.getTime(), SessionView.RDP_INPUT_SCANCODE, 49152, 0x1D, 0);
		        	} catch (Exception e) {
		        		if( Log.LEVEL <= android.util.Log.DEBUG ) {
		        			e.printStackTrace();
		        		}
		        	}
				break;
				default :
					try {
		        		int scancode = keyMap.getScanCodeSpecial(primaryCode);
		        		Log.d("Keyboard", "[sendSpecialMessage()] Other key hexString :" + Integer.toHexString(scancode) );
						if(scancode != -999 && scancode > 0) {
							sendUnionKeyCode(scancode);
						}
		        	} catch (Exception e) {
		        		if( Log.LEVEL <= android.util.Log.DEBUG ) {
		        			e.printStackTrace();
		        		}
		        	}
				}
			}
		} // KeyboardListener
	} // DisplayKeyboardWrapper 
}
