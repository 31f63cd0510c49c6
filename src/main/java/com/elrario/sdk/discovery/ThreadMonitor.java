/*
 * Runs as one background thread that, after each Throttle.pause(60), logs a summary of live
 * threads. The summary is the thread count followed by the names of threads outside one excluded
 * thread group. The thread name, separators, log tag and excluded group name come from decode.
 */
package com.elrario.sdk.discovery;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.elrario.sdk.log.Logger2;

public final class ThreadMonitor extends Thread {

	private static final byte[] ENCODED = {};
	
	public static final ThreadMonitor INSTANCE = new ThreadMonitor();
	
	private boolean running = false;

	private ThreadMonitor() {
		super(decode(38, ENCODED[22], ENCODED[5]));
	}
	
	public void startMonitoring() {
		if (running) {
			return;
		}
		// The flag is set before start() so that a second call returns early; Thread.start throws
		// IllegalThreadStateException on a thread that has already started.
		running = true;
		start();
	}
	
	@Override
	public void run() {
		// The loop has no exit condition.
		while (true) {
			Throttle.pause(60);
			Logger2.info(decode(38, 20, -ENCODED[4]), toString());
		}
	}
	
	@Override
	public String toString() {
		List<String> list = getThreadNames();
		StringBuffer buffer = new StringBuffer();
		for (String name: list) {
			buffer.append(name + decode(83, ENCODED[5], -ENCODED[19]));
		}
		// The count is the size of the filtered list, not of every thread.
		return list.size() + decode(83, ENCODED[20], -ENCODED[23]) + buffer.toString();
	}
	
	private static ArrayList<String> getThreadNames() {
		try {
			Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
			ArrayList<String> threadList = new ArrayList<String>();
			for (Thread thread: threadSet) {
				if (!decode(ENCODED[5], ENCODED[20], ENCODED[6]).equals(thread.getThreadGroup().getName())) {
					threadList.add(thread.getName());
				}
			}
			return threadList;
		} catch (Exception ex) {
			// Any exception, including a null thread group from a thread that has ended, yields an
			// empty list, so the summary reports 0.
			return new ArrayList<String>();
		}
	}
    
	// Builds a string from the encoded byte table.
	private static String decode(int start, int indexOffset, int lengthOffset) {
		byte[] data = ENCODED;
		// The result has 10 - lengthOffset bytes. The first byte is 115 - start, and each later
		// byte subtracts the next table entry and 1, reading from index 24 - indexOffset. For
		// example, lengthOffset 2 and indexOffset 4 give 8 bytes that use entries 20 through 26.
		int length = 10 - lengthOffset;
		byte[] result = new byte[length];
		int last = length - 1;
		int dataIndex = 24 - indexOffset;
		int current = 115 - start;
		int position = -1;
		while (true) {
			position++;
			result[position] = (byte) current;
			if (position == last) {
				return new String(result, 0).intern();
			}
			int next = current - data[dataIndex];
			dataIndex++;
			current = next - 1;
		}
	}
        
}
