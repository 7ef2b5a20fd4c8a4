/*
 * Runs a worker thread that drains a FIFO queue of Bundle events and hands each one to the
 * subclass's threadProc on this thread. Other threads enqueue with addEvent, which wakes the
 * worker.
 */
package com.lanlevio.mobile.util;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class ThreadExt extends Thread {
	/** 内部消息事件KEY */
	public final static String ACTION = "ACTION";

	/** 消息队列 */
	private List<Bundle> listEvent = new ArrayList<Bundle>();
	private boolean canExit = false;

	@Override
	public void run() {
		super.run();

		while (!canExit) {
			synchronized (listEvent) {
				if (listEvent.size() == 0) {
					try {
						Log.i("thread", "线程等待");
						listEvent.wait();
					} catch (InterruptedException e) {						
						e.printStackTrace();
					}
				}
			}
			// 获取第一个事件
			Bundle event = null;
			// The queue is checked again because wait can return with nothing queued; threadProc
			// then runs outside the lock, so addEvent is not held up while an event is processed.
			synchronized (listEvent) {
				Log.i("thread", "获取第一个事件");
				if (listEvent.size() > 0) {
					event = listEvent.remove(0);
				}
			}
			if (event != null) {
				this.threadProc(event);
			}
		}

	}

	public void addEvent(Bundle event) {
		synchronized (listEvent) {
			Log.i("thread", "唤醒线程");
			listEvent.add(event);
			listEvent.size();
			listEvent.notifyAll();
		}
	}

	public abstract void threadProc(Bundle event);
}
