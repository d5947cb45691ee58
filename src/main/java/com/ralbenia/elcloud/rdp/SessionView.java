/*
 * Renders a remote desktop session onto an Android surface and turns touch input into remote mouse
 * and key events. Most drawing orders (blits, pattern fills, lines, polylines, rectangles, glyphs)
 * are clipped to the current bounds rectangle and written into one static RGB_565 backing bitmap,
 * mostly through RasterOp, though fillRectangle and drawGlyph write pixels directly. repaint then
 * copies that bitmap to the surface, scaled by mScaleFactor and shifted by the static viewport
 * offsets. onTouchEvent keeps static timing and position state across events to tell apart click,
 * double click, long-press right click, drag, panning, two-finger wheel and pinch zoom, and sends
 * the results through the registered Rdp object with coordinates mapped back through the viewport
 * and scale. initialize has to run before the surface callbacks, and registerCache before any
 * memory or three-way blit is drawn.
 */
package com.ralbenia.elcloud.rdp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbenia.elcloud.as.SessionActivity;
import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.common.MouseView;
import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.orders.BoundsOrder;
import com.ralbenia.elcloud.rdp.orders.Brush;
import com.ralbenia.elcloud.rdp.orders.DestBltOrder;
import com.ralbenia.elcloud.rdp.orders.LineOrder;
import com.ralbenia.elcloud.rdp.orders.MemBltOrder;
import com.ralbenia.elcloud.rdp.orders.PatBltOrder;
import com.ralbenia.elcloud.rdp.orders.PolyLineOrder;
import com.ralbenia.elcloud.rdp.orders.RectangleOrder;
import com.ralbenia.elcloud.rdp.orders.ScreenBltOrder;
import com.ralbenia.elcloud.rdp.orders.TriBltOrder;

@SuppressLint({"ClickableViewAccessibility", "ViewConstructor"})
public class SessionView extends SurfaceView implements
        SurfaceHolder.Callback, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{
    // Command codes accepted by sendUnionKey; each selects a fixed sequence of scancode presses
    // and releases sent there, and any other value sends nothing.
    public static final int KEY_COPY = 900;
    public static final int KEY_CUT = 901;
    public static final int KEY_PASTE = 902;
    public static final int KEY_DELETE = 903;
    public static final int KEY_ALT_PRESS = 904;
    public static final int KEY_ALT_RELEASE = 905;
    public static final int KEY_TAB = 906;
	
    // Marks that no finger is being tracked; set on cancel and when the last finger lifts.
    private static final int INVALID_POINTER_ID = -1;

    // Raster operation codes handed to RasterOp; drawTriBltOrder chains XOR, AND and NXOR passes
    // with them to build its three-operand operations.
    public static final int ROP2_COPY = 12;
    private static final int ROP2_XOR = 6;
    private static final int ROP2_AND = 8;
    private static final int ROP2_NXOR = 9;
    private static final int ROP2_OR = 14;
    
    private static final int TEXT2_VERTICAL = 0x04;
    
    // drawGlyph compares mixmode only with MIX_TRANSPARENT: zero draws the set bits alone, and
    // every other value, MIX_OPAQUE included, also paints the background colour.
    private static final int MIX_TRANSPARENT = 0;
    private static final int MIX_OPAQUE = 1;

    // Input type codes passed as the second argument of Rdp.sendInput; this class itself sends
    // only RDP_INPUT_SCANCODE and RDP_INPUT_MOUSE.
    protected static final int RDP_INPUT_SYNCHRONIZE = 0;
    protected static final int RDP_INPUT_CODEPOINT = 1;
    protected static final int RDP_INPUT_VIRTKEY = 2;
    public static final int RDP_INPUT_SCANCODE = 4;
    
    // Mouse flag bits: a press ORs MOUSE_FLAG_DOWN with a button bit, and the release sends the
    // button bit alone.
    protected static final int MOUSE_FLAG_DOWN = 0x8000;
    protected static final int MOUSE_FLAG_BUTTON1 = 0x1000;
    protected static final int MOUSE_FLAG_BUTTON2 = 0x2000;
    protected static final int MOUSE_FLAG_BUTTON3 = 0x4000;
    protected static final int MOUSE_FLAG_BUTTON4 = 0x0280;
    protected static final int MOUSE_FLAG_BUTTON5 = 0x0380;
    protected static final int MOUSE_FLAG_MOVE = 0x0800;
    protected static final int MOUSE_FLAG_WHEEL = 0x0200;
    protected static final int MOUSE_FLAG_WHEEL_NEGATIVE = 0x0100;
    protected static final int MOUSE_FLAG_WHEEL_ROTATION_MASK = 0x01FF;

    protected static final int RDP_INPUT_MOUSE = 0x8001;
    // On a quick swipe, onTouchEvent divides the whole finger travel by this value to get the size
    // of each of its 20 extra pan steps.
    private static final float PANNING_DEGREE = 10;
    // Per-step multipliers for pinch zoom; each qualifying move multiplies mScaleFactor by 1.03 or
    // 0.97, which onScale then clamps.
    private static final float ZOOM_IN_DEGREE = 1.030f;
    private static final float ZOOM_OUT_DEGREE = 0.970f;
    
    public static final int g_moving_size = 8;
    
    // Holder used by both repaint methods both as the lock object and as the canvas source; it
    // stays null until initialize runs.
    SurfaceHolder mHolder;

    // Holds whichever progress dialog was shown last, connect or disconnect; dismissProgress and
    // setMsgProgress act on that one.
    private ProgressDialog progressDlg = null;
    
    /** Cursor center postion X */
    int mCurX;
    
    /** Cursor center position Y */
    int mCurY;
    
    int count = 0;
    // Current clip rectangle in host pixels, inclusive on every side, which the draw orders test
    // against. initialize sets right and bottom to width and height; resetClip and setClip use
    // width-1 and height-1.
    private int top = 0;
    private int left = 0;
    private int right = 0;
    private int bottom = 0;
    
    // Original host width/height
    public int width = 0;
    public int height = 0;
    
    // Source of cached bitmaps for memory and three-way blits; it is dereferenced as soon as such
    // an order is drawn, so registerCache must come first.
    private Cache cache = null;
    private RasterOp rop = null;
    public Rdp rdp = null;
        
    private EditText mSendBox;
    private TextView mTextView;
    
    // Screen pixels per host pixel. surfaceChanged resets it to mMinScale, onScale keeps it
    // between mMinScale and 3.5, and every mouse coordinate sent is divided by it.
    public float mScaleFactor = 1.0f;
    
    public static final int DISPLAY_MAX_SIZE = 800;

    // Only passes through to SurfaceView; the view cannot draw until initialize is called with the
    // hosting context.
    public SessionView(Context context, AttributeSet attrs) {
    	super (context, attrs);

    }
    
    // Set in initialize; finishSessionView casts it to SessionActivity, and if it is another kind
    // of context the cast fails and the exception is only printed.
    private Context mContext;
    // When true, a single tap also moves the given MouseView to the lift point.
    private boolean mouseMode;
    private MouseView mouseView;

    public void setMouseMode(MouseView mView, boolean mode) {
    	mouseView = mView;
        mouseMode = mode;
    }

    public void finishSessionView() {
        try {
	        SessionActivity sa = (SessionActivity) mContext;
	        sa.finish();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    // Registers this view for its own surface callbacks, creates the RasterOp that the blits use,
    // and sizes the clip from Options.width and Options.height, so it must run before the surface
    // appears and before any order is drawn.
    public void initialize(Context context) {
        mContext = context;

        Log.d("RDP View","[SessionView] constructor");
        
        mHolder = getHolder();
    	mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        buildDrawingCache(true);
        setDrawingCacheEnabled(true);
        setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // A translucent surface lets the CLEAR in repaint leave transparent pixels wherever the
        // bitmap does not cover the view.
        mHolder.setFormat(PixelFormat.TRANSLUCENT);
        setFocusable(true);
        
        mGestureDetector = new GestureDetector(this);
            
        rop = new RasterOp();

        // The host resolution is taken once here; clip bounds and every drawing coordinate are in
        // these host pixels.
        width = Options.width;
        height = Options.height;
    	right = width;
    	bottom = height;
    }
    
    // Falls back to the framework holder when initialize has not run yet.
    public SurfaceHolder getSurfaceHolder() {
        return mHolder == null ? getHolder() : mHolder;
    }
    
    public void refreshDrawableState() {
    	Log.d("RDP View","[SessionView] refreshDrawableState");
    	super.refreshDrawableState();
    }
    
    protected void onDraw(Canvas canvas) {
    	Log.d("RDP View","[SessionView] onDraw()");
    	super.onDraw(canvas);
    }
    
    protected void onDetachedFromWindow() {
    	Log.d("RDP View","[SessionView] onDetachedFromWindows");
    	super.onDetachedFromWindow();
    }
    
    public void setSendBoxEdit(EditText view) {
        mSendBox = view;
        
    }
    
    public void setDummyText(TextView view) {
    	mTextView = view;
    }
    
    // Backing image of the whole remote screen. It is static, so all instances share it;
    // surfaceCreated creates it only when it is null and surfaceDestroyed drops it, and the
    // drawing orders write into it.
    static android.graphics.Bitmap mBackBit;
    public static int MAP_MAX_SIZE = 0;
    public android.graphics.Bitmap getBackBit() { return mBackBit; }

    // Dismisses the last dialog shown but keeps the reference, so later calls act on that same
    // dialog.
    public void dismissProgress() {
    	if (progressDlg != null) {
    		progressDlg.dismiss();
    	}
    }
    
    // Shows an indeterminate, cancelable dialog while disconnecting; the title depends on whether
    // Options.PRODUCT_TYPE is 1, and cancelling does nothing beyond closing it.
    public void disConnectProgress() {
		progressDlg = ProgressDialog.show(getContext(), 
				(Options.PRODUCT_TYPE == 1 ? getContext().getString(R.string.alert_dialog_disconnect_title) : getContext().getString(R.string.alert_dialog_disconnect_title_as)), 
				getContext().getString(R.string.alert_dialog_disconnect_content), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }});
    }
    // Takes the minimum scale from the view's longer side, so that the host's matching side fills
    // it, then resets zoom to that minimum and scrolls back to the top-left. Example: a 1920x1080
    // view with Common.options_width 1280 gives mMinScale 1.5. A square view uses the width
    // branch.
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
        int height) {
		Log.d("RDP View","[SessionView] surfaceChanged()");

        final int m_max = Math.max(getWidth(), getHeight());
		
		if (getWidth() == (m_max)) {
			mMinScale = (float)getWidth() / Common.options_width;
		} else if (getHeight() == m_max) {
			mMinScale = (float)getHeight() / Common.options_height;
		}
		mScaleFactor = mMinScale;
		viewport_y = 0;
		viewport_x = 0;
		// Skipped while SessionActivity reports the soft keyboard as shown.
		if(!SessionActivity.isShowKeyboard )
			bringToFront();
		repaint();
		
    }
    
    // Updates the text of the last dialog if there is one; any exception from the dialog is
    // ignored.
    public void setMsgProgress(String msg) {
        try {
        	if(progressDlg != null)
        		progressDlg.setMessage(msg);
        } catch(Exception e) {
        }
    }

    // Shows the connecting dialog, then creates the backing bitmap at host size if none exists and
    // posts one frame of it to the new surface. When the bitmap already exists nothing is drawn
    // here, and the next repaint fills the surface.
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	Log.d("RDP View","[SessionView] surfaceCreate()");
        try {
        	progressDlg = ProgressDialog.show(getContext(), 
        			(Options.PRODUCT_TYPE == 1 ? getContext().getString(R.string.alert_dialog_connect_title) : getContext().getString(R.string.alert_dialog_connect_title_as)), 
        			getContext().getString(R.string.alert_dialog_connect_content), true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
            		Log.d("EVENT KEYBOARD", "[SessionView] progressDlg canceled event");
        			// Cancelling the connect dialog exits only when bit value 2 of Options.TP_FLAG
        			// is clear and Log.LEVEL is 4 or more.
        			if((Options.TP_FLAG & 2) != 2 ) {
            			if (Log.LEVEL > android.util.Log.DEBUG)
            				Common.exit();    			
        			}
                }});
    	} catch (Exception e) { 
    		// Failures while showing the dialog are printed only at debug level or below; the
    		// bitmap is still created after them.
    		if (Log.LEVEL <= android.util.Log.DEBUG)
    			e.printStackTrace();
    	}
    	
    	if ( mBackBit == null ) {
    		// RGB_565 stores 16 bits per pixel, so Android drops the low bits of each colour
    		// channel written later by setPixels or setPixel.
    		mBackBit = android.graphics.Bitmap.createBitmap(Options.width, Options.height, android.graphics.Bitmap.Config.RGB_565);
    		mBackBit.setDensity(DisplayMetrics.DENSITY_HIGH);
    		// Draws the new bitmap at the current scale so the surface starts with a defined
    		// frame; the canvas is unlocked and posted before returning.
    		Canvas canvas = holder.lockCanvas();
    		canvas.scale(mScaleFactor, mScaleFactor);
    		Paint pnt = new Paint();
    		pnt.setAntiAlias(true);
    		pnt.setDither(true);
    		pnt.setFilterBitmap(true);
          	canvas.drawBitmap(mBackBit, 0, 0, pnt);
          	
          	canvas.setDensity(DisplayMetrics.DENSITY_HIGH);
          	holder.unlockCanvasAndPost(canvas);
    	}
    }

    // Losing the surface ends the session: the static bitmap is dropped so the next surfaceCreated
    // builds a new one, and the shared Rdp connection is disconnected.
    public void surfaceDestroyed(SurfaceHolder holder) {
    	Log.d("RDP View","[SessionView] surfaceDestroyed()");
		mBackBit = null;
    	Rdesktop.disconnect(Common.rdp);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public void getDrawingRect(Rect outRect) {
    	super.getDrawingRect(outRect);
    }
    
    // bitmap
    public void setClip(BoundsOrder bounds) {
    	// Narrows the clip to the order's bounds but never beyond the host screen, with right and
    	// bottom capped at the inclusive last pixel. Example: bounds from 10 to 2000 on a
    	// 1280-wide host give left 10 and right 1279.
    	top = Math.max(bounds.getTop(), 0);
    	left = Math.max(bounds.getLeft(), 0);
    	right = Math.min(bounds.getRight(), width - 1);
    	bottom = Math.min(bounds.getBottom(), height - 1);
    }
    
    // Restores the full-screen clip using the inclusive last pixel on each axis.
    public void resetClip() {
    	top = 0;
    	left = 0;
    	right = width - 1;
    	bottom = height - 1;
    }
    
    
    
    // bitmap
    public void drawDestBltOrder(DestBltOrder destblt) {
    	// Applies the order's raster operation to a clipped rectangle of the backing bitmap,
    	// passing null source data with zero stride and zero source position.
    	Log.d("Not implemeted yet.","[SessionView] drawDestBltOrder");
    	int x = destblt.getX();
    	int y = destblt.getY();
        
    	// An order starting right of or below the clip is dropped whole; one that only starts left
    	// of or above it is trimmed instead.
    	if ( x > right || y > bottom ) {
    		Log.d("TEST","Ignore : off screen");
    		return;
    		
        }
    	
    	int cx = destblt.getCX();
    	int cy = destblt.getCY();

        // Clipping keeps the far edge and moves the near edge in. Example: x -5 and cx 20 with
        // left 0 give clipright 14, x 0 and cx 15.
        int clipright = x+cx-1;
        if (clipright > right)
                clipright = right;
        if (x < left)
                x = left;
        cx = clipright-x+1;
        
        int clipbottom = y+cy-1;
        if (clipbottom > bottom)
                clipbottom = bottom;
        if (y < top)
                y = top;
        cy = clipbottom-y+1;
    		
    	rop.do_array(destblt.getOpcode(), mBackBit,width,  x, y, cx, cy, null, 0, 0, 0);
    }
    
    // bitmap
    public void drawPatBltOrder(PatBltOrder patblt) {
    	// Reads the order's fields and hands them to patBltOrder, which does the clipping and
    	// colour conversion; the early return only spares work for orders wholly right of or below
    	// the clip.
    	Brush brush = patblt.getBrush();
        
    	int x = patblt.getX();
    	int y = patblt.getY();
    	if ( x > right || y > bottom ) {
    		Log.d("TEST","Ignore [SessionView] drawPatBltOrder");
    		return;
        }
    	
    	int cx = patblt.getCX();
    	int cy = patblt.getCY();
    	int fgcolor = patblt.getForegroundColor();
    	int bgcolor = patblt.getBackgroundColor();
    	int opcode = patblt.getOpcode();

    	
    	patBltOrder(opcode, x, y, cx, cy, fgcolor, bgcolor, brush);
    
    }
    
    // Fills a cx-by-cy source array from the brush and combines it into the backing bitmap with
    // RasterOp under the given operation. drawTriBltOrder also calls it directly with ROP2 codes
    // and raw colours, which are converted here.
    public void patBltOrder(int opcode, int x, int y, int cx, int cy, 
    		int p_fgcolor, int p_bgcolor,Brush brush) {
    	
    	int fgcolor = Bitmap.convertTo24(p_fgcolor);
    	int bgcolor = Bitmap.convertTo24(p_bgcolor);
        
        int clipright = x+cx-1;
        if (clipright > right)
                clipright = right;
        if (x < left)
                x = left;
        cx = clipright-x+1;
        
        int clipbottom = y+cy-1;
        if (clipbottom > bottom)
                clipbottom = bottom;
        if (y < top)
                y = top;
        cy = clipbottom-y+1;
        // Clipping leaves a non-positive size when the rectangle lies wholly left of or above the
        // clip; returning here also keeps the array allocations below from getting a negative
        // size.
        if (cx <= 0 || cy <= 0)
                return;
    	    	
        int[] src;
        
        switch (brush.getStyle()) {
    	
    	case 0x00: // Solid
    		src = new int[cx*cy];
    		for(int i=0;i<src.length;i++) src[i] = fgcolor;
    		rop.do_array(opcode, mBackBit, width, x, y, cx, cy, src, cx, 0, 0);
    		break;
    	
    	// Hatch brushes only print a message; nothing is drawn.
    	case 0x02: // hatch
    		System.out.println("hatch");
    		break;

    	// A monochrome pattern of one byte per row, tiled across the rectangle from the brush
    	// origin.
    	case 0x03: // pattern
    		int brushx = brush.getXOrigin();
    		int brushy = brush.getYOrigin();
    		byte[] pattern = brush.getPattern();

    		// Copying into at least 8 bytes means the row index masked with 7 always exists even
    		// when the order carries a shorter pattern; missing rows read as zero.
    		byte[] ipattern = new byte[Math.max(8, pattern.length)];
    		for (int i=0;i<pattern.length;i++) 
    			ipattern[i] = pattern[i];
   			
    		src = new int[cx*cy];
    		int psrc = 0;
    		for(int i=0;i<cy;i++) {
    			for(int j=0;j<cx;j++){
    				// A clear bit gives the foreground colour and a set bit the background. The
    				// row is (i + brushy) & 7 and the bit is (j + brushx) % 8, lowest bit first.
    				// Example: brushx 2 and j 0 test bit 2 of the row byte.
    				if((ipattern[(i+brushy)&7] & (1<<(j+brushx)%8)) == 0) {
    					src[psrc] = fgcolor;
    				} else {
    					src[psrc] = bgcolor;
    				}
    				psrc++;
    			}
    		}
    		rop.do_array(opcode, mBackBit, width, x, y, cx, cy, src, cx, 0, 0);
    		break;
    	default:
    		Log.w("RDP Orders","[SessionView] Unsupported brush style "+brush.getStyle());	
    	}
    }
        
    // Must be called before any MemBlt or TriBlt order is drawn, since both look up their source
    // bitmaps here.
    public void registerCache(Cache cache) {
    	this.cache = cache;
    }
    
    
    // bitmap
    public void drawScreenBltOrder(ScreenBltOrder screenblt) {
    	// Copies one rectangle of the backing bitmap to another place in the same bitmap through
    	// RasterOp, with the bitmap's own width as the source stride.
    	int x = screenblt.getX();
    	int y = screenblt.getY();
    	if ( x > right || y > bottom ) {
        	return;
        }
    	
    	int cx = screenblt.getCX();
    	int cy = screenblt.getCY();
    	int srcx = screenblt.getSrcX();
    	int srcy = screenblt.getSrcY();
                
        int clipright = x+cx-1;
        if (clipright > right)
                clipright = right;
        if (x < left)
                x = left;
        cx = clipright-x+1;
        
        int clipbottom = y+cy-1;
        if (clipbottom > bottom)
                clipbottom = bottom;
        if (y < top)
                y = top;
        cy = clipbottom-y+1;
        
        // When clipping moved the destination's near edge in, the source start moves by the same
        // amount so the pixels stay aligned. Example: x -5 clipped to 0 with srcx 100 gives srcx
        // 105.
        srcx = srcx+(x - screenblt.getX());
        srcy = srcy+(y - screenblt.getY());
    	rop.do_array(screenblt.getOpcode(), mBackBit,width,  x, y, cx, cy, null, width, srcx, srcy);
    }
    
    // Forwards the pen colour and the order's opcode less one to drawLine; drawPolyLineOrder
    // lowers its opcode by one the same way.
    public void drawLineOrder(LineOrder line) {
    	int x1 = line.getStartX();
    	int y1 = line.getStartY();
    	int x2 = line.getEndX();
    	int y2 = line.getEndY();
    	int fgcolor = line.getPen().getColor();
    	int opcode = line.getOpcode()-1; /* I have NO IDEA why this is needed */
    	drawLine(x1,y1,x2,y2,fgcolor,opcode);
    }

 // bitmap
    public void drawLine(int x1, int y1, int x2, int y2, int p_color, int opcode) {
        
        int curpixel = 0;
        
	    // Converts the colour once. Axis-aligned lines go to drawLineVerticalHorizontal, and all
	    // others are stepped here pixel by pixel with integer error accumulation, each pixel
	    // clipped inside setPixel.
	    int color = Bitmap.convertTo24(p_color);
	        
        if (x1 == x2 || y1 == y2) {
                drawLineVerticalHorizontal(x1, y1, x2, y2, color, opcode);
                return;
        }
        
        int deltax = Math.abs(x2 - x1);        /* The difference between the x's */
        int deltay = Math.abs(y2 - y1);        /* The difference between the y's */
        int x = x1;                                                    /* Start x off at the first pixel */
        int y = y1;                                                    /* Start y off at the first pixel */
        int xinc1;                                                     /* Increasing x */
        int xinc2;
        int yinc1;                                                     /* Increasing y */
        int yinc2;
        
        int den;                                                       /* Denominator */
        int num;                                                       /* Numerator */
        int numadd;                                                    /* Numberator increment */
        int numpixels;                                         /* The number of pixels in the segment */
        
        if (x2 >= x1) {
                xinc1 = 1;
                xinc2 = 1;
        } else {
                xinc1 = -1;
                xinc2 = -1;
        }
        
        if (y2 >= y1)
        {
                yinc1 = 1;
                yinc2 = 1;
        }
        else
        {
                yinc1 = -1;
                yinc2 = -1;
        }
        
        // The longer axis advances on every step through the inc2 pair, and the shorter axis only
        // when the numerator reaches den, through the inc1 pair. Example: (0,0) to (4,2) gives den
        // 4, num 2, numadd 2 and pixels (0,0), (1,1), (2,1), (3,2), (4,2).
        if (deltax >= deltay)
        {
                xinc1 = 0;                                      /* Don't change the x if numerator >= denominator */
                yinc2 = 0;                                      /* Don't change the y for every iteration */
                den = deltax;
                num = deltax/2;
                numadd = deltay;
                numpixels = deltax;                     /* There are more x-values than y-values */
        }
        else
        {
                xinc2 = 0;                                      /* Don't change the x for every iteration */
                yinc1 = 0;                                      /* Don't change the y if numerator >= denominator */
                den = deltay;
                num = deltay/2;
                numadd = deltax;
                numpixels = deltay;                     /* There are more y-values than x-values */
        }
        
        // numpixels + 1 pixels are set, so both end points are drawn.
        for (curpixel = 0; curpixel <= numpixels; curpixel++) {
        	setPixel(opcode, x, y, color);   	
                num += numadd;                                 /* Increase the numerator by the top of the fraction */
                if (num >= den)                                /* Check if numerator >= denominator */
                {
                        num -= den;                            /* Calculate the new numerator value */
                        x += xinc1;                             /* Change the x as appropriate */
                        y += yinc1;                             /* Change the y as appropriate */
                }
                x += xinc2;                                     /* Change the x as appropriate */
                y += yinc2;                                     /* Change the y as appropriate */
        }
    }

    
    
    // Swaps the red and blue bytes when Options.Bpp is 3, drops pixels outside the clip, and lets
    // RasterOp combine the colour into the bitmap. Example: 0x112233 becomes 0x332211.
    public void setPixel(int opcode, int x, int y, int color) {
    	if (Options.Bpp == 3) {
    		color = ((0x000000ff & color) << 16) | (0x0000ff00 & color) | ((0x00ff0000 & color) >> 16);
    	}
    	
       	if (x < left || x > right || y < top || y > bottom ) 
       		return;
    	
    	rop.do_pixel(opcode,mBackBit,x,y,color);
    }
    
    // Clips first, then draws from the smaller coordinate up to but not including the larger one,
    // in either direction. Example: x1 = 2, x2 = 6 draws x = 2..5, and so does x1 = 6, x2 = 2. A
    // zero-length line draws nothing. Pixels go through setPixel, which swaps red and blue at Bpp 3
    // as for the other lines.
    public void drawLineVerticalHorizontal(int x1, int y1, int x2, int y2, int color, int opcode) {
    	// A horizontal line is rejected when its row is outside the clip; otherwise only its x
    	// range is clipped.
    	if (y1 == y2) {
    		if (y1 < top || y1 > bottom)
    			return;
    		if (x2 > x1) { /* draw left to right */
    			if (x1 < left)
    				x1 = left;
    			if (x2 > right)
    				x2 = right;
        	       int pbackstore = y1*width+x1;
        	       for(int i=0;i<x2-x1;i++){
    	    			setPixel(opcode,x1+i,y1,color);
    	    			pbackstore++;
        	       }
        	} else { /* draw right to left */
    			if (x2 < left)
    				x2 = left;
    			if (x1 > right)
    				x1 = right;
 		       int pbackstore = y1*width+x1;
 		       for(int i=0;i<x1-x2;i++){
	    			setPixel(opcode,x2+i,y1,color);
	    			pbackstore--;
 		       }
        	}
        } else {
    		// A vertical line is rejected when its column is outside the clip; otherwise only its
    		// y range is clipped.
    		if (x1 < left || x1 > right)
    			return;
        	if (y2 > y1) { /* draw top to bottom */
        		if (y1 < top)
        			y1 = top;
    			if (y2 > bottom)
    				y2 = bottom;
 		       int pbackstore = y1*width+x1;
 		       for(int i=0;i<y2-y1;i++){
	    			setPixel(opcode,x1,y1+i,color);
	    			pbackstore += width;
 		       }
        	} else { /* draw bottom to top */
        		if (y2 < top)
        			y2 = top;
    			if (y1 > bottom)
    				y1 = bottom;
		       int pbackstore = y1*width+x1;
		       for(int i=0;i<y1-y2;i++){
	    			setPixel(opcode,x1,y2+i,color);
	    			pbackstore -= width;
		       }
        	}
        }
        
    }
    
    // The order's colour goes to fillRectangle, which writes the pixels directly and so applies no
    // raster operation.
    public void drawRectangleOrder(RectangleOrder rect) {
    	fillRectangle(rect.getX(), rect.getY(), rect.getCX(), rect.getCY(), rect.getColor());
    } 

    public void fillRectangle(int x, int y, int cx, int cy, int p_color) 
    {
    	// After clipping, the colour is written straight into the bitmap with setPixels, bypassing
    	// RasterOp; red and blue are swapped at Bpp 3 as in setPixel.
    	if ( x > right || y > bottom ) {
    		Log.d("TEST","Ignore [SessionView] fillRectangle");
    		return;
        }
    	
    	int Bpp = Options.Bpp;
    	int color = Bitmap.convertTo24(p_color);

    	if (Bpp == 3) {
    		color = ((0x000000ff & color) << 16) | (0x0000ff00 & color) | ((0x00ff0000 & color) >> 16);
    	}
 
        int clipright = x+cx-1;
        if (clipright > right)
                clipright = right;
        if (x < left)
                x = left;
        cx = clipright-x+1;
        
        int clipbottom = y+cy-1;
        if (clipbottom > bottom)
        	clipbottom = bottom;
        if (y < top)
        	y = top;
        cy = clipbottom-y+1;
        // A rectangle wholly left of or above the clip ends with a non-positive size and is
        // skipped before the array is allocated.
        if (cx <= 0 || cy <= 0)
        	return;
    	
    	// One int per pixel in row-major order with stride cx, matching the setPixels call.
    	int[] rect = new int[cx*cy];
    	for(int i=0;i<rect.length;i++) rect[i] = color;
    	mBackBit.setPixels(rect,0,cx,x,y,cx,cy);
    }
    
    // Offset in host pixels by which the remote screen is shifted when painted. It is static and
    // shared by every instance. Panning and zoom keep it at zero or below, and zero shows the
    // host's left or top edge.
    static int viewport_x = 0;
    static int viewport_y = 0;
    // Lowest allowed scale, set in surfaceChanged; onScale never goes below it.
    private static float mMinScale = 1;
    
    public int getViewportX() { return viewport_x; }
    public int getViewportY() { return viewport_y; }
    // ~v equals -v - 1, so a viewport of -100 gives 99, one less than the host column shown at the
    // view's left edge. The mouse methods add the unscaled touch position to it.
    public int getViewportXInvert() { return ~viewport_x; }
    public int getViewportYInvert() { return ~viewport_y; }

    // Redraws the whole surface: clears it, then draws the backing bitmap scaled by mScaleFactor
    // and shifted by the viewport. Nothing is drawn while Options.loginProcessHide is set, and any
    // exception is swallowed, printed only at debug level.
    public void repaint() {

        try {
        	if( !Options.loginProcessHide) {
				// Serialises the two repaint methods, so one lock, draw and post sequence ends
				// before the next begins.
				synchronized(mHolder) {
					
					Canvas canvas = mHolder.lockCanvas();
					// Scaling first makes the following translate act in host pixels, which is the
					// unit viewport_x and viewport_y hold.
					canvas.scale(mScaleFactor, mScaleFactor);
					canvas.translate(getViewportX(), getViewportY());
					// With CLEAR mode the colour argument has no effect; every pixel becomes
					// transparent before the bitmap is drawn.
					canvas.drawColor(R.color.black, PorterDuff.Mode.CLEAR);
					
					canvas.drawBitmap(mBackBit, 0, 0, null);
					mHolder.unlockCanvasAndPost(canvas);
					
				}
        	}
        } catch( Exception e) {
        	if (Log.LEVEL <= android.util.Log.DEBUG)
        		e.printStackTrace();
		}
    }
    
    // Redraws only the given rectangle of the view, from the backing bitmap at the viewport.
    // Any failure is swallowed and the frame is skipped.
    public void repaint(int left, int top, int right, int bottom) {
        try {
        	if( !Options.loginProcessHide) {
				synchronized(mHolder) {
					// Only the locked rectangle is updated on screen, but the full transformed
					// bitmap is drawn and the canvas clips away the rest.
					Rect rect = new Rect(left,top,right,bottom); 
					
					Canvas canvas = mHolder.lockCanvas(rect);
					canvas.scale(mScaleFactor, mScaleFactor);
					canvas.translate(getViewportX(), getViewportY());
					canvas.drawBitmap(mBackBit, 0, 0, null);
					mHolder.unlockCanvasAndPost(canvas);
				}			
        	}		
      	} catch( Exception e) {
      		if (Log.LEVEL <= android.util.Log.DEBUG)
      			e.printStackTrace();
      	}
    }    

    public void draw(Canvas canvas) {
    	super.draw(canvas);
    	Log.d("RDP View","[SessionView] draw()");
    }

    // bitmap
    public void putImage(int x, int y, int cx, int cy, int[] data) {
    	// Writes a cx-by-cy block at (x, y) from row-major data with stride cx. There is no
    	// clipping here, so the block must lie inside the bitmap, since Bitmap.setPixels rejects
    	// areas outside it.
    	mBackBit.setPixels(data,0,cx,x,y,cx,cy);
    }
    
    // bitmap
    public void displayImage(int[] data, int w, int h, int x, int y, int cx, int cy) {
    	// Like putImage, but source rows are w ints apart, so a cx-by-cy window is taken from the
    	// top-left of a wider image.
    	mBackBit.setPixels(data,0,w,x,y,cx,cy);
    }
    
    // bitmap
	@SuppressWarnings("unused")
    public int[] getImage(int x, int y, int cx, int cy) {
    	// Reads a block back in the same row-major, stride-cx layout that putImage takes.
    	int[] data = new int[cx*cy];
    	mBackBit.getPixels(data,0,cx,x,y,cx,cy);
    	
    	return data;
    }
    
    // bitmap
    public void drawMemBltOrder(MemBltOrder memblt) {
    	// Copies part of a cached bitmap, chosen by cache id and index, into the backing bitmap
    	// through RasterOp, with the same clipping and source shift as drawScreenBltOrder.
    	int x = memblt.getX();
    	int y = memblt.getY();
    	if ( x > right || y > bottom ) {
        	return;
        }
    	
    	int cx = memblt.getCX();
    	int cy = memblt.getCY();
    	int srcx = memblt.getSrcX();
    	int srcy = memblt.getSrcY();
        
    	int clipright = x+cx-1;
        if (clipright > right)
                clipright = right;
        if (x < left)
                x = left;
        cx = clipright-x+1;
        
        int clipbottom = y+cy-1;
        if (clipbottom > bottom)
                clipbottom = bottom;
        if (y < top)
                y = top;
        cy = clipbottom-y+1;
        
        srcx = srcx+(x - memblt.getX());
        srcy = srcy+(y - memblt.getY());
        
        // If the cache lookup throws RdesktopException, the order is dropped without drawing
        // anything.
        try {
            Bitmap bitmap = cache.getBitmap(memblt.getCacheID(), memblt.getCacheIDX());
            rop.do_array(memblt.getOpcode(), mBackBit, width,  x, y, cx, cy, bitmap.getBitmapData(), bitmap.getWidth(), srcx, srcy);
        }
        catch (RdesktopException e) {
        }
    }

    // Combines a cached bitmap, the brush pattern and the screen by running two or three
    // two-operand passes in sequence over the same clipped rectangle; codes other than the three
    // listed fall back to a plain copy of the cached bitmap.
    public void drawTriBltOrder(TriBltOrder triblt) {
    	Log.d("Not implemeted yet.","[SessionView] drawTriBltOrder");
    	int x = triblt.getX();
    	int y = triblt.getY();
    	if ( x > right || y > bottom ) {
        	return;
        }
    	int cx = triblt.getCX();
    	int cy = triblt.getCY();
    	int srcx = triblt.getSrcX();
    	int srcy = triblt.getSrcY();
    	int fgcolor = triblt.getForegroundColor();
    	int bgcolor = triblt.getBackgroundColor();
    	Brush brush = triblt.getBrush();
    	// patBltOrder converts the colours itself.

        int clipright = x+cx-1;
        if (clipright > right)
                clipright = right;
        if (x < left)
                x = left;
        cx = clipright-x+1;
        
        int clipbottom = y+cy-1;
        if (clipbottom > bottom)
                clipbottom = bottom;
        if (y < top)
                y = top;
        cy = clipbottom-y+1;
        
        try {
            Bitmap bitmap = cache.getBitmap(triblt.getCacheID(), triblt.getCacheIDX());
            
            switch(triblt.getOpcode()) {
            // An XOR pass with the cached bitmap, followed by an NXOR pass with the brush pattern.
            case 0x69: /*RDP_ROP_PDSxxn*/
            	rop.do_array(ROP2_XOR, mBackBit, width, x, y, cx, cy, bitmap.getBitmapData() , bitmap.getWidth(),srcx, srcy );
            	patBltOrder(ROP2_NXOR, x, y, cx, cy, fgcolor, bgcolor, brush);
            	break;
            // Three passes in this order: pattern with XOR, cached bitmap with AND, pattern with
            // XOR again; swapping the order would change the result.
            case 0xb8: /*RDP_ROP_PSDPxax*/ 
            	patBltOrder(ROP2_XOR, x, y, cx, cy, fgcolor, bgcolor, brush);
            	rop.do_array(ROP2_AND, mBackBit, width, x, y, cx, cy, bitmap.getBitmapData(), bitmap.getWidth(), srcx, srcy);
            	patBltOrder(ROP2_XOR, x, y, cx, cy, fgcolor, bgcolor, brush);
            	break;
            // The cached bitmap is copied in first, so the pattern's AND pass combines with the
            // source and not with the earlier screen contents.
            case 0xc0: /*RDP_ROP_PSa*/
            	rop.do_array(ROP2_COPY, mBackBit, width,  x, y, cx, cy, bitmap.getBitmapData() ,bitmap.getWidth(), srcx, srcy);
            	patBltOrder(ROP2_AND, x, y, cx, cy, fgcolor, bgcolor, brush);
            	break;
            // Logs the opcode and copies the cached bitmap as it is.
            default:
                Log.w("RDP Orders", "Unimplemented Triblt opcode:" + triblt.getOpcode());
                rop.do_array(ROP2_COPY, mBackBit,width,  x, y, cx, cy, bitmap.getBitmapData() , bitmap.getWidth(),srcx, srcy );
                break;
            }
        }
        catch (RdesktopException e) {
        }
    }

    // Walks packed point deltas from (x, y) and draws a line from each point to the next. The data
    // starts with one flag byte per four segments, (lines - 1) / 4 + 1 bytes in all, followed by
    // the deltas; data[0] is the delta read position, passed by reference to parse_delta. Example:
    // 5 lines need 2 flag bytes, so deltas start at offset 2.
    public void drawPolyLineOrder(PolyLineOrder polyline) {
    	int x = polyline.getX();
    	int y = polyline.getY();
    	int fgcolor = polyline.getForegroundColor();
    	int datasize = polyline.getDataSize();
    	byte[] databytes = polyline.getData();
    	int lines = polyline.getLines();
 
        /* This is a bit of a hack. If data_offset is the same as datasize
         * there is no more data to parse */
        int[] data = new int[] {(lines - 1) / 4 + 1};
        int opcode = polyline.getOpcode() - 1;
        // The loop stops once the delta read position reaches the smaller of the stated data size
        // and the real array length.
        int end = Math.min(datasize, databytes.length);
        // index
        for (int i = 0, flags = 0, idx = 0; i < lines && data[0] < end; i++)
        {
                int xfrom = x;
                int yfrom = y;

                if (i % 4 == 0) /* Every fourth linesegment there is a flag byte */
                {
                        if (idx >= databytes.length)
                                break;
                        flags = databytes[idx++];
                }

                /* If the MSBits in the flag byte are not set, the current dot is the same as
                the last. The initial case is that both MSBits are zero. */
                if ((flags & 0xC0) == 0)
                        flags = (byte) (flags | 0xC0);

                /* If they are set, the X and/or Y values are read as deltas */
                if ((flags & 0x40) != 0)
                        x += parse_delta(databytes,data);

                if ((flags & 0x80) != 0)
                        y += parse_delta(databytes,data);
                
                drawLine(xfrom, yfrom, x, y, fgcolor, opcode);

                // Shifting left by two moves the next segment's pair of bits into 0xC0; only bits
                // 6 and 7 are ever tested, with 0x40 meaning an x delta and 0x80 a y delta.
                flags = (byte) (flags<<2); /* shift to next flag */
        }
    }

    // Reads one signed delta at offset[0] and advances the offset. Bit 0x80 of the first byte
    // marks a two-byte value and bit 0x40 is the sign; the low six bits, sign-extended when
    // negative, are shifted up eight when a second byte follows. Example: 0x05 gives 5, 0x7F gives
    // -1, and 0x81 0x02 gives 258. An offset outside the buffer returns 0 without advancing.
    @SuppressWarnings("unused")
    static int parse_delta(byte[] buffer, int[] offset)
    {
            if (offset[0] < 0 || offset[0] >= buffer.length)
                    return 0;
            int value = buffer[offset[0]++]&0xff;
            int two_byte = value & 0x80;
            
            if ((value & 0x40) != 0) /* sign bit */
            	value |= 0xFFFFFFC0;
            else
                value &= 0x3F;

            // When the second byte is missing, the first byte's value comes back unshifted.
            if (two_byte != 0 && offset[0] < buffer.length)
            {
                    value = (value<<8) | (buffer[offset[0]++]&0xff);
            }

            return value;
    }
    
    // Draws a glyph at one bit per pixel, rows padded to whole bytes and most significant bit
    // first, writing with Bitmap.setPixel rather than through RasterOp. Example: cx 10 gives
    // bytes_per_row 2, so bits 10 to 15 of each row are padding.
    public void drawGlyph(int mixmode, int x, int y, int cx, int cy, byte[] data, int p_bgcolor, int p_fgcolor) {
        int index = 0x80; 
        int bytes_per_row;
        bytes_per_row = ((cx-1)/8+1);

        int Bpp = Options.Bpp;

        p_fgcolor = Bitmap.convertTo24(p_fgcolor);
        p_bgcolor = Bitmap.convertTo24(p_bgcolor);
        
        if (Bpp == 3) {
        	p_fgcolor = ((0x000000ff & p_fgcolor) << 16) | (0x0000ff00 & p_fgcolor) | ((0x00ff0000 & p_fgcolor) >> 16);
           	p_bgcolor = ((0x000000ff & p_bgcolor) << 16) | (0x0000ff00 & p_bgcolor) | ((0x00ff0000 & p_bgcolor) >> 16);
        }
        
        if ( x > right || y > bottom ) {
    		Log.d("TEST","Ignore - [SessionView] drawGlyph");
    		return;
        }
    	    	
        int clipright = x+cx-1;
        if (clipright > right)
                clipright = right;
        // The clipped left edge is kept only in newx: columns still count from x, and pixels left
        // of newx are skipped inside the loop, so the bit position stays in step with the data.
        int newx;
        if (x < left)
                newx = left;
        else
                newx = x;
        // The width counts from the original x, which matches the loop's column index j.
        int newcx = clipright-x+1;
        
        int clipbottom = y+cy-1;
        if (clipbottom > bottom)
                clipbottom = bottom;
        int newy;
        if (y < top)
                newy = top;
        else
                newy = y;
        int newcy = clipbottom-newy+1;
        
        int pbackstore = newy*width+x;
        // Rows clipped off the top are skipped in the data at bytes_per_row per row. Example: y 5
        // clipped to top 8 starts 3 * bytes_per_row bytes in.
        int pdata = bytes_per_row*(newy-y);
        
        if(mixmode==MIX_TRANSPARENT) {
	        for(int i=0;i<newcy;++i) {
	        	for(int j=0;j<newcx;++j) {
	            	// index walks the mask 0x80, 0x40 and on down to 0x01; after the last bit it
	            	// reaches 0, and the next byte of the row is taken.
	            	if (index == 0) {
	                    ++pdata;
	                    index = 0x80;
	            	}
	                // In transparent mode only set bits are drawn, in the foreground colour; the
	                // length test skips reads past the end of data.
	                if (pdata < data.length && (data[pdata] & index) != 0 && x+j >= newx && x+j > 0 && newy+i >0) {
    					try {
	                		mBackBit.setPixel(x+j, newy+i, p_fgcolor);
    					} catch(Exception e) {}
	                }
	                index >>= 1;
	        	}
	            // Every row starts on a fresh byte, which drops that row's padding bits.
	            ++pdata;
	            index = 0x80;
	            pbackstore+=width;
	            // At the end of the data, pdata wraps back to the start of the glyph instead of
	            // running past the array.
	            if (pdata == data.length)
	                pdata = 0;
	        }        	
        } else {
	        // Opaque mode paints every covered pixel: foreground for set bits and background for
	        // clear ones.
	        for(int i=0;i<newcy;++i) {
	        	for(int j=0;j<newcx;++j) {
	            	if (index == 0) {
	                    ++pdata;
	                    index = 0x80;
	                    
	            	}
	                if (pdata < data.length && x+j >= newx && x+j > 0 && newy+i >0) {
		                if ((data[pdata] & index) != 0) {
		                	mBackBit.setPixel(x+j, newy+i, p_fgcolor);
		                } else {
		                	mBackBit.setPixel(x+j, newy+i, p_bgcolor);
		                }		                
	                	
	                }
	                index >>= 1;
	        	}
	            ++pdata;
	            index = 0x80;
	            pbackstore+=width;
	            if (pdata == data.length)
	                pdata = 0;
	        }        	        	
        }
    }
    
	// Only logs; the pointer position is not used.
	public void movePointer(int x, int y) {
    	Log.d("Not implemeted yet.","[SessionView] movePointer");
    }

    // Input goes out through this object. The sendMouse methods send nothing while it is null, and
    // sendUnionKey catches the resulting exception.
    public void registerCommLayer(Rdp rdp) {
    	this.rdp = rdp;
    }
    
    // Event counter shared by all views; getTime advances it for each event sent.
    protected static int time = 0;
    
    // Counts up from 1 and wraps back to 1 on reaching Integer.MAX_VALUE, so the values run from 1
    // to Integer.MAX_VALUE minus one. The wheel methods read time directly, reusing the last value
    // without advancing it.
    public static int getTime() {
    	time++;
    	if(time == Integer.MAX_VALUE) {
    		time = 1;
    	}
    	return time;
    }
    
    // Set when a finger comes down within 350 ms of a single click; only then can a long move
    // start a left-button drag.
    private boolean isDragStart = false;
    int    tCount = 0;
    // Position and time of the last touch-down; click positions, gesture distances and durations
    // are all measured from them.
    static float preDownX = 0;
    static float preDownY = 0;
    static long  preDownTime = 0L;
    // True while a drag holds the left button down, so that lifting the finger sends the release.
    static boolean  isMouseMoved = false;
    static boolean isMouseRight = false;
    // Absolute distance in screen pixels from the touch-down point on each axis, recomputed on
    // every move.
    static int gap_x = 0;
    static int gap_y = 0;
    
    // durationTime is milliseconds since the last touch-down and firstDuration milliseconds since
    // the last recorded click; together they choose between click, double click, long press, drag
    // and pan.
    static long durationTime = 0L;
    static long firstClickTime = 0L;
    static long firstDuration = 0L;
    static float event_x = 0f;
    static float event_y = 0f;
    static float pan_x = 0f;
    static float pan_y = 0f;
    public static int moving_count = 8; 
    public static final int ADJUST_POINT_SIZE = 30;
    // Per-gesture flags cleared when the finger lifts: isLongEvent stops a second right click,
    // isActionMove marks that the touch was more than a tap, and isZooming means a pinch baseline
    // has been recorded.
    static boolean isLongEvent = false;
    static boolean isDragEvent = false;
    public static boolean isPanningEvent = false;
    static boolean isActionMove = false;
    static boolean isZooming = false;
    // Two-finger threshold in screen pixels: fingers that stay within it on one axis while the
    // first finger moves beyond it on the other produce a wheel event.
    static final float TWO_FINGER_ADJUST = 18.0f;

    private static int pointerCount = 0;
    
	// Finger separation on each axis when the pinch began; zoom steps compare the current
	// separation with it.
	static private float mDistanceX = 0.0f;
	static private float mDistanceY = 0.0f;

    // Sorts raw touch events into gestures using the static timing and position fields. On lift, a
    // tap within 350 ms of the last click sends a double click, otherwise a tap under 500 ms sends
    // a click. Holding still over 1800 ms sends a right click, moving beyond 30 pixels after 800
    // ms moves the remote pointer (pressing the left button first when a drag is armed), and
    // earlier moves pan. Two fingers scroll or zoom. Returns true so later events of the gesture
    // keep arriving.
    @Override
    public boolean onTouchEvent(MotionEvent event){

		final int action = event.getAction();
		event_x = event.getX();
		event_y = event.getY();
		pointerCount = event.getPointerCount();
		
		// Both values use event time in milliseconds; before any click firstClickTime is 0, so
		// firstDuration is large and no double click is taken.
		durationTime = event.getEventTime()-preDownTime;
		firstDuration = event.getEventTime() - firstClickTime;
		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_CANCEL: {
			Log.d("EVENT MOUSE", "event - action cancel");
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		// A touch-down within 350 ms of the last click arms a drag, so a double tap held and then
		// moved becomes a drag.
		case MotionEvent.ACTION_DOWN: {
			preDownX = event_x;
			preDownY = event_y;
			preDownTime = event.getDownTime();
			mActivePointerId = event.getPointerId(0);
			if(firstDuration < 350 && !isMouseMoved && !isDragStart) {
				isDragStart = true;
			}
			break;
		}

		// When the tracked finger lifts while another stays down, tracking moves to the other of
		// the first two pointers.
		case MotionEvent.ACTION_POINTER_UP: {
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = event.getPointerId(pointerIndex);
			if (pointerId == mActivePointerId) {
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				mActivePointerId = event.getPointerId(newPointerIndex);
			}
			break;
		}
		
		case MotionEvent.ACTION_UP: {

			// The lift position comes from the tracked pointer, which may differ from pointer 0
			// after a secondary finger lift.
			final int pointerIndex = event.findPointerIndex(mActivePointerId);
			event_x = event.getX(pointerIndex);
			event_y = event.getY(pointerIndex);
			
			// Send touch event to remoteDesktop
			if(pointerCount == 1 ) {

				// Clicks go to the touch-down point moved 14 screen pixels right, not to the lift
				// point.
				float clickX = preDownX + 14;        					
				float clickY = preDownY; 
				
				// The double-click test comes first, so the second quick tap sends two full clicks
				// after the single click of the first tap. No new firstClickTime is recorded here,
				// so a further tap counts as double only while still within 350 ms of the recorded
				// click.
				if ( firstDuration < 350 && !isActionMove) {
					sendMouseLeft(clickX, clickY);
					sendMouseLeft(clickX, clickY);
    				setLastClick(clickX,clickY);        					
				} else if(durationTime < 500 && !isActionMove) {
					sendMouseLeft(clickX, clickY);
    				setLastClick(clickX,clickY);        					
    				// Recording this click's time lets a tap within 350 ms become a double click.
    				firstClickTime = event.getEventTime();
    				// In mouse mode the MouseView also jumps to the lift position, on single
    				// clicks only.
    				if(mouseMode) {
    					if(mouseView != null) {
    						Log.d("EVENT MOUSE", "[SessionView] moveMouse x/y : " + event_x + "/" + event_y );
    						mouseView.moveMouse(event_x,event_y);
    					}
    				}
				}
				
				// Ends a drag by releasing the left button at the lift point.
				if(isMouseMoved) {
					sendMouseDragUp(event_x,event_y);
				}

				// Quick swipe: keep panning a bit further
				if(isPanningEvent && (event.getEventTime() - event.getDownTime()) < 200) {
					// These local gaps shadow the static fields. Each of the 20 steps adds a tenth
					// of the swipe, and each step repaints. Example: a 100-pixel swipe adds 10
					// pixels per step, 200 in all.
					float gap_x = (event.getX() - preDownX) / PANNING_DEGREE;
	        		float gap_y = (event.getY() - preDownY) / PANNING_DEGREE;
	        		
	        		float panToX = event.getX();
	        		float panToY = event.getY();
	        		
	        		for(int idx=0; idx < 20; idx++) {
	        			panToX = panToX + gap_x;
	        			panToY = panToY + gap_y;
	        			eventPanning( panToX, panToY );
	        		}
				}
				
				// Resets every per-gesture flag so the next touch starts fresh.
				isDragStart = false;
				isLongEvent = false;
				isDragEvent = false;
				isPanningEvent = false;
				isActionMove = false;
				isMouseMoved = false;
				
				is2FingerEvent = false;
				is2FingerFirst = true;
				
				mActivePointerId = INVALID_POINTER_ID;
			}
			// Clearing isZooming makes the next pinch record a new baseline separation.
			isZooming = false;
			
			break;
		}

		
		
		case MotionEvent.ACTION_MOVE:
			
			final int pointerIndex = event.findPointerIndex(mActivePointerId);
			event_x = event.getX(pointerIndex);
			event_y = event.getY(pointerIndex);
			
			// eventPanning measures from the previous pan position, so when the pan branch below
			// runs again for the same event it moves by zero and only repaints.
			if(isPanningEvent) {
				eventPanning(event_x, event_y);
			}
			
			/** width */
			gap_x = (int) Math.abs(preDownX-event_x);
			/** height */
			gap_y = (int) Math.abs(preDownY-event_y);
			
			/* Moved to other position for point adjustment */
			float clickX = preDownX + 14;
			float clickY = preDownY;
			// Long press: right click
			if(durationTime > 1800 && gap_x <= 30 && gap_y <=30 && pointerCount == 1) {
				// Fires once per touch when the finger has stayed within 30 pixels of the
				// touch-down point for more than 1800 ms, tested on move events; setting
				// isActionMove blocks a later drag and stops the lift from also clicking.
				if(!isLongEvent && !isActionMove) {
					sendMouseRight(clickX, clickY);
    				setLastClick(clickX,clickY);        					
    				isLongEvent = true;
    				isActionMove = true;
				}
			} else if(durationTime > 800 && (gap_x > 30 || gap_y > 30) && pointerCount == 1) {
				// After 800 ms and more than 30 pixels, an armed drag first presses the left
				// button at the touch-down point. Pointer moves are sent only while isActionMove
				// is false, so after the drag press one move goes out and later moves are not
				// sent.
				if(!isActionMove) {
					if(!isMouseMoved && isDragStart) {
						sendMouseDragDown(clickX, clickY);
						isMouseMoved = true;
						isActionMove = true;
					}
					sendMouseMove(event_x, event_y);
				}
			} else if(durationTime < 400 && (gap_x > 30 || gap_y > 30) && pointerCount == 1) {
				// A move beyond 30 pixels within 400 ms of touch-down starts panning; the first
				// such move only records the starting point.
				if(!isPanningEvent) {
					pan_x = event_x;
					pan_y = event_y;
					isPanningEvent = true;
				} else {
					eventPanning(event_x, event_y);
				}
				isActionMove = true;
			} else if(pointerCount == 2) {
				float wheelX = ((preX_2f_0) / mScaleFactor);
				float wheelY = ((preY_2f_0) / mScaleFactor);
				// Wheel events go to where the first finger was when two-finger tracking began, in
				// view pixels; the send methods map that to host coordinates.
				float sended_wheel_x = preX_2f_0;						
				float sended_wheel_y = preY_2f_0;						
				
				// The first two-finger move only stores both fingers' positions as the baseline
				// and leaves the switch, so it does not set isActionMove.
				if(is2FingerFirst) {
					preX_2f_0 = event_x;
					preX_2f_1 = event.getX(1);
					preY_2f_0 = event_y;
					preY_2f_1 = event.getY(1);
					is2FingerFirst = false;
					break;
				} else {
					// Both fingers nearly still horizontally means a vertical two-finger drag: the
					// first finger moving more than 18 pixels up sends wheel up, and moving down
					// sends wheel down. The baseline is not updated, so the event repeats on every
					// move while the finger stays beyond it.
					if(Math.abs(preX_2f_0 - event_x) < TWO_FINGER_ADJUST && Math.abs(preX_2f_1 - event.getX(1)) < TWO_FINGER_ADJUST) {
						is2FingerEvent = true;
						Log.d("EVENT MOUSE", "two finger drag event 1 =" +  (preY_2f_0 - event_y) );
						Log.d("EVENT MOUSE", "two finger drag event x = " + (int)(getViewportXInvert() + wheelX) );
						Log.d("EVENT MOUSE", "two finger drag event y = " + (int)(getViewportYInvert() + wheelY) );
						if(((Math.abs((preY_2f_0)-(event_y)) > TWO_FINGER_ADJUST)) && (preY_2f_0 - event_y > 0 )) { // UP
							Log.d("EVENT MOUSE","two finger drag : wheel up");
			        		sendMouseWheelUp(sended_wheel_x, sended_wheel_y);
			        	} else if(((Math.abs(preY_2f_0 - event_y) > TWO_FINGER_ADJUST)) && (preY_2f_0 - event_y < 0 )) {
			        		Log.d("EVENT MOUSE","two finger drag : wheel down");
			        		sendMouseWheelDown(sended_wheel_x, sended_wheel_y);
			        		
			        	}
					} else if(Math.abs(preY_2f_0 - event_y) < TWO_FINGER_ADJUST && Math.abs(preY_2f_1 - event.getY(1)) < TWO_FINGER_ADJUST) {
						// Both fingers nearly still vertically means a horizontal drag, handled
						// through the left and right wheel methods.
						is2FingerEvent = true;
						Log.d("EVENT MOUSE", "two finger drag event 2 = " + (preX_2f_0 - event_x) );
						if (Math.abs(preX_2f_0 - event_x) > TWO_FINGER_ADJUST && (preX_2f_0 - event_x > 0)) { // left
							Log.d("EVENT MOUSE", "two finger drag : wheel up");
				        	sendMouseWheelRight(sended_wheel_x, sended_wheel_y);
				        } else if(Math.abs(preX_2f_0 - event_x) > TWO_FINGER_ADJUST && (preX_2f_0 - event_x < 0 )) { // right
				        	Log.d("EVENT MOUSE", "two finger drag : wheel down");
				        	sendMouseWheelLeft(sended_wheel_x, sended_wheel_y);
				        }
					} else {

						// Otherwise the fingers moved apart or together: the first such move
						// records their separation, and later ones take one zoom step when either
						// axis has changed by more than 50 pixels.
						float c_x = (event_x + event.getX(1)) / 2;
						float c_y = (event_y + event.getY(1)) / 2;
						Log.d("EVENT MOUSE", "center x = " + c_x);
						Log.d("EVENT MOUSE", "center y = " + c_y);
						
						float dx = Math.abs(event_x - event.getX(1));
						float dy = Math.abs(event_y - event.getY(1));
						if (!isZooming) {
							mDistanceX = dx;
							mDistanceY = dy;
							isZooming = true;
						} else {
							Log.d("EVENT MOUSE", "zoom  : viewport_y = " + viewport_y);
							Log.d("EVENT MOUSE", "zoom fact = " + mScaleFactor);
							// Before scaling, the viewport shifts by half the change in visible
							// host size so the zoom stays centred. Example: a view 1000 wide at
							// scale 1 zooming out to 0.97 sees about 1031 host pixels, so
							// viewport_x grows by 15. It is then clamped at zero and at the host's
							// far edges.
							if ((mDistanceX - dx) > 50 || (mDistanceY - dy) > 50 ) {
								Log.d("EVENT MOUSE", "zoom out next = " + mScaleFactor * ZOOM_OUT_DEGREE);
								
								viewport_x = viewport_x - (int)(((getWidth() / mScaleFactor) - (getWidth() / (mScaleFactor * ZOOM_OUT_DEGREE))) / 2);
								viewport_y = viewport_y - (int)(((getHeight() / mScaleFactor) - (getHeight() / (mScaleFactor * ZOOM_OUT_DEGREE))) / 2);
								
								if (viewport_x > 0) { viewport_x = 0; }
								if (viewport_y > 0) { viewport_y = 0; } 
								
								// ~viewport_x + visible width + 1 equals -viewport_x + visible
								// width, the host column just past the right edge; if that exceeds
								// the host width, the viewport is pinned to the right edge at the
								// new scale.
								if(~viewport_x + (getWidth()/mScaleFactor)+1 > Options.width) {
									viewport_x = (int)(getWidth()/(mScaleFactor*ZOOM_OUT_DEGREE))-Options.width;
								}
								if(~viewport_y + (getHeight()/mScaleFactor)+1 > Options.height) { 
									viewport_y =(int)(getHeight()/(mScaleFactor*ZOOM_OUT_DEGREE))-Options.height;
								}								
								onScale(ZOOM_OUT_DEGREE);
							} else if ((mDistanceX - dx) < -50 || (mDistanceY - dy) < -50) {
								Log.d("EVENT MOUSE", "zoom in next = " + mScaleFactor * ZOOM_IN_DEGREE);
								
								// Zooming in shrinks the visible host area, so the viewport moves
								// the other way by half the difference; only the right and bottom
								// limits are checked, using the current scale.
								viewport_x = viewport_x - (int)(((getWidth() / mScaleFactor) - (getWidth() / (mScaleFactor * ZOOM_IN_DEGREE))) / 2);
								viewport_y = viewport_y - (int)(((getHeight() / mScaleFactor) - (getHeight() / (mScaleFactor * ZOOM_IN_DEGREE))) / 2);
								
								if(~viewport_x + (getWidth()/mScaleFactor)+1 > Options.width) {
									viewport_x = (int)(getWidth()/mScaleFactor)-Options.width;
								}
								if(~viewport_y + (getHeight()/mScaleFactor)+1 > Options.height) { 
									viewport_y =(int)(getHeight()/mScaleFactor)-Options.height;
								}								
								onScale(ZOOM_IN_DEGREE);
							} 
							Log.d("EVENT MOUSE", "zoom  : change viewport_y = " + viewport_y);
						}
					}
				}
				// Marking the touch as an action stops the lift from being taken as a click.
				isActionMove = true;
			}
				
			break;
			
		}
		return true;
	}
    
    // Maps a view position to host pixels by dividing by the scale and adding ~viewport; the other
    // mouse methods use the same mapping. Example: scale 2, viewport_x -100 and touch x 50 give 99
    // + 25 = 124.
    public void sendMouseMove(float p_x, float p_y) {
    	if (rdp != null) {
    		rdp.sendInput(getTime(), RDP_INPUT_MOUSE, MOUSE_FLAG_MOVE, 
    		(int)(getViewportXInvert()+p_x/mScaleFactor), 
    		(int)(getViewportYInvert()+p_y/mScaleFactor)); 
    	}	    	
    }
    
    // A full click: a press with MOUSE_FLAG_DOWN followed at once by a release with the button bit
    // alone, each with a new time value.
    public void sendMouseRight(float p_x, float p_y) {
    	if (rdp != null) {
    		/* RIGHT MOUSE BUTTON */
    		rdp.sendInput(getTime(), RDP_INPUT_MOUSE, MOUSE_FLAG_BUTTON2 | MOUSE_FLAG_DOWN, 
    				(int)(getViewportXInvert()+p_x/mScaleFactor), 
    				(int)(getViewportYInvert()+p_y/mScaleFactor));
    		rdp.sendInput(getTime(), RDP_INPUT_MOUSE, MOUSE_FLAG_BUTTON2, 
    				(int)(getViewportXInvert()+p_x/mScaleFactor), 
    				(int)(getViewportYInvert()+p_y/mScaleFactor));
    	}	    	
    }
    
    // The same press and release pair with the first button; a double click is two calls in a row.
    public void sendMouseLeft(float p_x, float p_y) {
    	if (rdp != null) {
    		/* LEFT MOUSE BUTTON */
    		rdp.sendInput(getTime(), RDP_INPUT_MOUSE, MOUSE_FLAG_BUTTON1 | MOUSE_FLAG_DOWN, 
    				(int)(getViewportXInvert()+p_x/mScaleFactor), 
    				(int)(getViewportYInvert()+p_y/mScaleFactor));
    		rdp.sendInput(getTime(), RDP_INPUT_MOUSE, MOUSE_FLAG_BUTTON1, 
    				(int)(getViewportXInvert()+p_x/mScaleFactor), 
    				(int)(getViewportYInvert()+p_y/mScaleFactor));
    	}	    	
    }    
    
    // Press only; the matching release comes from sendMouseDragUp when the finger lifts.
    public void sendMouseDragDown(float p_x, float p_y) {
    	if (rdp != null) {
    		/* LEFT MOUSE BUTTON */
    		rdp.sendInput(getTime(), RDP_INPUT_MOUSE, MOUSE_FLAG_BUTTON1 | MOUSE_FLAG_DOWN, 
    		(int)(getViewportXInvert()+p_x/mScaleFactor), 
    		(int)(getViewportYInvert()+p_y/mScaleFactor));
    	}	    	
    }
    
    public void sendMouseDragUp(float p_x, float p_y) {
    	if (rdp != null) {
    		/* LEFT MOUSE BUTTON */
    		rdp.sendInput(getTime(), RDP_INPUT_MOUSE, MOUSE_FLAG_BUTTON1, 
    		(int)(getViewportXInvert()+p_x/mScaleFactor), 
    		(int)(getViewportYInvert()+p_y/mScaleFactor));
    	}	    	
    }
    
    
    // Sends a single press with the BUTTON4 code and no release, reusing the current time value
    // without advancing it.
    public void sendMouseWheelUp(float p_x, float p_y) {
    	if (rdp != null) {
    		rdp.sendInput(time, RDP_INPUT_MOUSE, 
    				MOUSE_FLAG_BUTTON4 | MOUSE_FLAG_DOWN, 
    				(int)(getViewportXInvert()+p_x/mScaleFactor), 
    				(int)(getViewportYInvert()+p_y/mScaleFactor));
    	}	    	
    }
    
    // Same as sendMouseWheelUp but with the BUTTON5 code.
    public void sendMouseWheelDown(float p_x, float p_y) {
    	if (rdp != null) {
    		rdp.sendInput(time, RDP_INPUT_MOUSE, 
    				MOUSE_FLAG_BUTTON5 | MOUSE_FLAG_DOWN, 
    				(int)(getViewportXInvert()+p_x/mScaleFactor), 
    				(int)(getViewportYInvert()+p_y/mScaleFactor));
    	} 	    	
    }

    
    public void sendMouseWheelLeft(float p_x, float p_y) {

    }
    
    public void sendMouseWheelRight(float p_x, float p_y) {

    }

    // View position of the last click sent, stored by setLastClick after each click.
    public float lastSend_x = 0;
    public float lastSend_y = 0;
    
    public void setLastClick(float x, float y) {
    	lastSend_x = x;
    	lastSend_y = y; 	
    }
    
    // A negative dx shows more of the host's right side. If that would pass the host's right edge,
    // the viewport is pinned there; a positive dx moves back left and stops at zero. Example: host
    // 1280, view 1000 at scale 1, viewport -200 and dx -100 would reach column 1300, so viewport_x
    // becomes -280.
    public void eventPanningX(float dx) {
   		if(dx < 0) { // LEFT
   			if(~viewport_x + (getWidth()/mScaleFactor) - dx + 1 <= Options.width) {
   				viewport_x = (int)(viewport_x + dx);
   			} else {
   				viewport_x = (int)(getWidth()/mScaleFactor)-Options.width;
   			}
   		} else if(viewport_x + dx <= 0) { // RIGHT
   			viewport_x = (int)(viewport_x + dx);
   		} else {
   			viewport_x = 0;
   		}
		repaint();
    }
    
    // Same rule as eventPanningX on the vertical axis, against Options.height.
    public void eventPanningY(float dy) {
   		if(dy < 0) { // UP
   			if(~viewport_y + (getHeight()/mScaleFactor) - dy + 1 <= Options.height) {
   				viewport_y = (int)(viewport_y + dy);
   			} else {
   				viewport_y = (int)(getHeight()/mScaleFactor)-Options.height;
				}
   		} else if(viewport_y + dy <= 0) { // DOWN
   			viewport_y = (int)(viewport_y + dy);
   		} else {
   			viewport_y = 0;
   		}
		repaint();
    }

    // Pans by the finger's travel since the last call, added to the viewport unscaled, so at scale
    // 2 the picture moves twice as far as the finger. Each axis is clamped as in eventPanningX and
    // eventPanningY, then the whole view repaints.
    public void eventPanning(float event_x, float event_y) {
    	float m_x = event_x - pan_x;
    	float m_y = event_y - pan_y;
    	
    	// Updating the pan position first keeps the next call's delta relative to this event.
    	pan_x = event_x;
    	pan_y = event_y;
    	
   		if(m_x < 0) { // LEFT
   			if(~viewport_x + (getWidth()/mScaleFactor) - m_x + 1 <= Options.width) {
   				viewport_x = (int)(viewport_x + m_x);
   			} else {
   				viewport_x = (int)(getWidth()/mScaleFactor)-Options.width;
   			}
   		} else if(viewport_x + m_x <= 0) { // RIGHT
   			viewport_x = (int)(viewport_x + m_x);
   		} else {
   			viewport_x = 0;
   		}

   		if(m_y < 0) { // UP
   			if(~viewport_y + (getHeight()/mScaleFactor) - m_y + 1 <= Options.height) {
   				viewport_y = (int)(viewport_y + m_y);
   			} else {
   				viewport_y = (int)(getHeight()/mScaleFactor)-Options.height;
				}
   		} else if(viewport_y + m_y <= 0) { // DOWN
   			viewport_y = (int)(viewport_y + m_y);
   		} else {
   			viewport_y = 0;
   		}
		repaint();
    }
    
    // Example: at scale 3.45, a zoom-in step gives about 3.55, which is clamped to 3.5; the
    // viewport shift the caller made before the call is not recomputed.
    public void onScale (float scaleFactor) {  	
        mScaleFactor *= scaleFactor;

        // Don't let the object get too small or too large.
        mScaleFactor = Math.max(mMinScale, Math.min(mScaleFactor, 3.5f));
        repaint();
    }

    // Sends a right click at the given host coordinates with no scale or viewport mapping, then
    // clears isMouseRight.
    @Deprecated
	private void eventRightClick(int x, int y) {
        try {
        	rdp.sendInput(getTime(), RDP_INPUT_MOUSE, MOUSE_FLAG_BUTTON2 |  MOUSE_FLAG_DOWN, 
        			x, y);
        	rdp.sendInput(getTime(), RDP_INPUT_MOUSE, MOUSE_FLAG_BUTTON2, 
        			x, y);
        	SessionView.isMouseRight = false;
        } catch(Exception ce) {
        	if (Log.LEVEL <= android.util.Log.DEBUG)
        		ce.printStackTrace();
        }
    }
    
	// Shows an alert whose OK button disconnects the shared session; no other button or cancel
	// handler is set.
	@SuppressWarnings("deprecation")
	public void showErrorMessageDialog(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setPositiveButton(android.R.string.ok,
		new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Rdesktop.disconnect(Common.rdp);
				}
			});
		alert.show();			
	}
	
	// Presses the left button at the event's view coordinates, passed as they are, without the
	// scale and viewport mapping the send methods apply.
	@Override
	public boolean onDown(MotionEvent e) {
		Log.d("EVENT MOUSE","[SessionView] onDown");
    	Log.d("EVENT MOUSE","event x = " + e.getX()+", y = " +e.getY());
    	
    	int time = SessionView.getTime();
    	rdp.sendInput(time, RDP_INPUT_MOUSE, MOUSE_FLAG_BUTTON1 | MOUSE_FLAG_DOWN, (int)(e.getX()), (int)(e.getY()));
    	return true;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.d("EVENT MOUSE","[SessionView] onFling");
        // e1 : Where mouse button is held initially
        // e2 : Where mouse button is currently being held at
        // velocityX : Pixels / second. Can be used for velocity tracking
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		Log.d("EVENT MOUSE","[SessionView] onLongPress");
	}

	// The remaining gesture callbacks only log, and those that return a value report the event as
	// not handled.
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.d("EVENT MOUSE","[SessionView] onScroll");
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		Log.d("EVENT MOUSE","[SessionView] onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d("EVENT MOUSE","[SessionView] onSingleTapUp");
		return false;
	}

    @Override
    public boolean onDoubleTap(MotionEvent e) {
		Log.d("EVENT MOUSE","[SessionView] onDoubleTap");
		return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
		Log.d("EVENT MOUSE","[SessionView] onDoubleTapEvent");
		return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.d("EVENT MOUSE","[SessionView] onSingleTapConfirmed");
		return false;
    }

  // Id of the finger whose position drives single-finger handling; ACTION_DOWN sets it to the
  // first pointer.
  private int              mActivePointerId  = INVALID_POINTER_ID;

  // True until the first two-finger move stores the baseline positions below; reset when the
  // finger lifts.
  boolean is2FingerFirst = true;
  boolean is2FingerEvent = false;
  
  // Baseline positions of both fingers in view pixels, taken once per two-finger gesture.
  float preX_2f_0 = 0;
  float preX_2f_1 = 0;
  
  float preY_2f_0 = 0;
  float preY_2f_1 = 0;
  
	private GestureDetector mGestureDetector;
	
	// Sends fixed scancode sequences over Rdp, with flag 0 on the press half and 0xc000 on the
	// release half, as the ALT cases show. KEY_ALT_PRESS and KEY_ALT_RELEASE send one half each,
	// so the key stays down remotely until the release code is sent. An exception ends the rest of
	// that sequence and is printed only at debug level.
	public void sendUnionKey(int sKey) {
		switch(sKey) {
		case KEY_ALT_PRESS:
			try {
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0, 56, 0);
			} catch(Exception e) {
				if (Log.LEVEL <= android.util.Log.DEBUG)
					e.printStackTrace();
			}
			break;
		case KEY_ALT_RELEASE:
			try {
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0xc000, 56, 0);
			} catch(Exception e) {
				if (Log.LEVEL <= android.util.Log.DEBUG)
					e.printStackTrace();
			}
			break;
		case KEY_TAB:
			try {
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0, 15, 0);
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0xc000, 15, 0);
			} catch(Exception e) {
				if (Log.LEVEL <= android.util.Log.DEBUG)
					e.printStackTrace();
			}
			break;
		// Scancode 46 pressed and released inside a press and release of 29; KEY_CUT and KEY_PASTE
		// follow the same nesting with inner codes 45 and 47.
		case KEY_COPY:
			try {
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0, 29, 0);
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0, 46, 0);
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0xc000, 46, 0);
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0xc000, 29, 0);
			} catch(Exception e) {
				if (Log.LEVEL <= android.util.Log.DEBUG)
					e.printStackTrace();
				
			}
			break;
		case KEY_CUT:
			try {
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0, 29, 0);
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0, 45, 0);
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0xc000, 45, 0);
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0xc000, 29, 0);
			} catch(Exception e) {
				if (Log.LEVEL <= android.util.Log.DEBUG)
					e.printStackTrace();
			}
			break;
		case KEY_PASTE:
			try {
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0, 29, 0);
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0, 47, 0);
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0xc000, 47, 0);
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0xc000, 29, 0);
			} catch(Exception e) {
				if (Log.LEVEL <= android.util.Log.DEBUG)
					e.printStackTrace();
				
			}
			break;
		case KEY_DELETE:
			try {
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0, 211, 0);
				rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, 0xc000, 211, 0);
			} catch(Exception e) {
				if (Log.LEVEL <= android.util.Log.DEBUG)
					e.printStackTrace();
			}
			break;
		}
	}
	
}
