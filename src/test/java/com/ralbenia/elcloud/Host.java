package com.ralbenia.elcloud;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ralbenia.elcloud.rdp.SessionView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android plays on a phone: the surface SessionView draws on and the main
 * looper that runs what other threads post.
 */
public class Host {

	/** A holder whose canvas draws into a screen-sized bitmap. */
	public static class Holder implements SurfaceHolder {
		public final Bitmap screen;

		public Holder(int width, int height) {
			screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		public Canvas lockCanvas() { return new Canvas(screen); }
		public Canvas lockCanvas(Rect dirty) { return new Canvas(screen); }
		public void unlockCanvasAndPost(Canvas canvas) { }
		public void addCallback(Callback callback) { }
		public void removeCallback(Callback callback) { }
		public boolean isCreating() { return false; }
		public void setType(int type) { }
		public void setFixedSize(int width, int height) { }
		public void setSizeFromLayout() { }
		public void setFormat(int format) { }
		public void setKeepScreenOn(boolean screenOn) { }
		public Rect getSurfaceFrame() { return new Rect(0, 0, screen.getWidth(), screen.getHeight()); }
		public Surface getSurface() { return null; }
	}

	/**
	 * Android's part when the surface appears: the view's holder draws into a bitmap (Robolectric's
	 * gives no canvas), then the surface is created and changed.
	 */
	public static Holder showSurface(SessionView view, int width, int height) {
		Holder holder = new Holder(width, height);
		try {
			java.lang.reflect.Field f = SessionView.class.getDeclaredField("mHolder");
			f.setAccessible(true);
			f.set(view, holder);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, 0, width, height);
		return holder;
	}

	/** The device is on Wi-Fi. */
	public static void onWifi() {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE))
				.setDhcpInfo(new android.net.DhcpInfo());
	}

	/** Runs the main looper until the condition holds or the time is up. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		return condition.getAsBoolean();
	}

	public static void savePng(Bitmap bitmap, String name) throws Exception {
		File f = new File("target/" + name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
