/*
 * Runs each subclass's task() on a new thread and tracks every constructed instance in a shared
 * static list. A finished task's message makes the handler remove it, and cancel() flags and
 * interrupts every listed instance, then drops the list.
 */
package com.w3i.offerwall.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public abstract class AsyncRunnable {
	private boolean cancelled = false;
	
	private Thread thread;
	
	public AsyncRunnable() {
		if(runnables == null) { runnables = new ArrayList<AsyncRunnable>(); }
		runnables.add(this);
	}
	private static List<AsyncRunnable> runnables;
	
	public void start() {
		// Carries this as obj so the handler removes this exact instance.
		final Message endMessage = handler.obtainMessage(0, this);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Exceptions are swallowed so a failing task still sends the end message.
				try {
					task();
				} catch(Exception e) {
					// Ignored
				}
				endMessage.sendToTarget();
			}
		});
		thread.start();
	}
	
	public abstract void task();
	
	/**
	 * Subclasses must poll this; cancel() only sets it and interrupts the thread.
	 */
	protected boolean isCancelled() { return cancelled; }
	
	public static void cancel() {
		if(runnables == null) { return; }
		for(AsyncRunnable r : runnables) {
			r.cancelled = true;
			if(r.thread != null) { r.thread.interrupt(); }
		}
		runnables.clear();
		runnables = null;
	}
	
	// Removes finished runnables from the list on the handler's thread
	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if(runnables == null) { return; }
				runnables.remove(msg.obj);
				if(runnables.size() == 0) { runnables = null; }
			} catch(Exception e) {
				// Ignored
			}
		}
	};
}
