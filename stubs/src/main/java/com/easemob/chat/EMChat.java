// Stand-in for the chat SDK's com.easemob.chat.EMChat (SDK set-up and login state), written from the
// app's calls. Part of a small in-process replacement of the chat SDK and its server: see
// EMChatServer for the data kept.
package com.easemob.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EMChat {

	private static final EMChat instance = new EMChat();

	private Context appContext;
	private String appkey;
	private EMChatConfig.EMEnvMode env;
	private boolean debugMode;
	/** Set by the app once its screens listen; events held for the user wait until then. */
	private boolean appInited;

	private static Handler mainHandler;
	/** The SDK's own thread: asynchronous calls run here and call back from here. */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "EMChat worker");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static EMChat getInstance() {
		return instance;
	}

	/**
	 * Only keeps the application context. In the SDK, init also sets up its chat service, and the
	 * other calls rely on it having run first.
	 */
	public synchronized void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Stored and never read in this stub. In the SDK, the app key names the app's account on the
	 * hosted chat service that every login goes to.
	 */
	public synchronized void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public synchronized void setEnv(EMChatConfig.EMEnvMode env) {
		this.env = env;
	}

	/**
	 * Stored and never read here. In the SDK, debug mode turns on its own logging.
	 */
	public synchronized void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * True only while a login made in this process holds, since the current user lives in memory.
	 * The SDK also answers true after a restart when an earlier login was kept, which lets an app
	 * log in again without asking.
	 */
	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/**
	 * The app calls this once its listeners are registered; messages and notices that reached the
	 * logged-in user before are delivered now.
	 */
	public void setAppInited() {
		synchronized (this) {
			appInited = true;
		}
		EMChatManager.getInstance().deliverPending();
	}

	synchronized boolean isAppInited() {
		return appInited;
	}

	synchronized void resetAppInited() {
		appInited = false;
	}

	/** The application context given to init, or null before. */
	public synchronized Context getAppContext() {
		return appContext;
	}

	static void runOnMain(Runnable runnable) {
		runOnMain(runnable, 0);
	}

	static synchronized void runOnMain(Runnable runnable, long delayMillis) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.postDelayed(runnable, delayMillis);
	}

	static void runInBackground(Runnable runnable) {
		worker.execute(runnable);
	}
}
