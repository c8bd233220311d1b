/*
 * Keeps a static, process-wide list of Android Handlers and sends messages out to each one.
 * register adds a handler only if none already in the list equals it. The broadcast methods post
 * one message per handler, obtained from that handler, so it is handled on that handler's own
 * looper. Each method is synchronized on the class, so registering and broadcasting never
 * interleave. Before the first register the list is null and broadcasts do nothing.
 */
package com.syririx.nine.shouxie.data;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 对象管理Handler
 */
public class CallaMsgHandler extends Handler {

	private static List handlers = null;

	/**
	 * Removes only queued messages whose what is 301; messages with other codes stay queued.
	 */
	public static synchronized void clearPendingMessages() {
		if ((handlers != null) && (handlers.size() != 0)) {
			for (Iterator it = handlers.iterator(); it.hasNext();)
				((Handler) it.next()).removeMessages(301);
		}
	}

	public static synchronized void broadcastEmptyMessage(int msgid) {
		if ((handlers != null) && (handlers.size() != 0)) {
			for (Iterator it = handlers.iterator(); it.hasNext();)
				((Handler) it.next()).sendEmptyMessage(msgid);
		}
	}

	/**
	 * The message carries arg1, and arg2 is always set to -1.
	 */
	public static synchronized void broadcastArgs(int msgid, int arg1) {
		if ((handlers != null) && (handlers.size() != 0)) {
			for (Iterator it = handlers.iterator(); it.hasNext();) {
				Handler handler = (Handler) it.next();
				handler.sendMessage(handler.obtainMessage(msgid, arg1, -1));
			}
		}
	}

	public static synchronized void broadcastMessage(int msgid, int arg1, int arg2,
			Object obj) {
		if ((handlers != null) && (handlers.size() != 0)) {
			for (Iterator it = handlers.iterator(); it.hasNext();) {
				Handler handler = (Handler) it.next();
				handler.sendMessage(handler.obtainMessage(msgid, arg1, arg2,
						obj));
			}
		}
	}

	public static synchronized void broadcastObject(int msgid, Object obj) {
		if ((handlers != null) && (handlers.size() != 0)) {
			for (Iterator it = handlers.iterator(); it.hasNext();) {
				Handler handler = (Handler) it.next();
				handler.sendMessage(handler.obtainMessage(msgid, obj));
			}
		}
	}

	public static synchronized void register(Handler handler) {
		if (handlers == null)
			handlers = new ArrayList();

		for (Iterator it = handlers.iterator(); it.hasNext();) {
			Handler curHandler = (Handler) it.next();

			if (curHandler.equals(handler))
				return;
		}

		handlers.add(handler);
	}
	
	/**
	 * The what code is always 21; each handler receives obj after msecs milliseconds.
	 */
	public static synchronized void broadcastDelayed(Object obj, int msecs) {
		if ((handlers != null) && (handlers.size() != 0)) {
			for (Iterator it = handlers.iterator(); it.hasNext();) {
				Handler handler = (Handler) it.next();
				handler.sendMessageDelayed(
						handler.obtainMessage(21, obj),
						msecs
						);
			}
		}
	}
	
	/**
	 * The list stays non-null, so later broadcasts run over an empty list until handlers register
	 * again.
	 */
	public static synchronized void clearHandlers() {
		if ((handlers != null) && (handlers.size() != 0))
			handlers.clear();
	}

	/**
	 * Removes the first equal entry; because register skips duplicates, at most one entry can
	 * match.
	 */
	public static synchronized void unregister(Handler handler) {
		if (handlers != null) {
			Iterator it = handlers.iterator();
			do {
				if (!it.hasNext())
					break;
				Handler curHandler = (Handler) it.next();
				if (curHandler.equals(handler)) {
					it.remove();
					return;
				}
			} while (true);
		}
	}

}
