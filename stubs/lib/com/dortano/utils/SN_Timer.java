package com.dortano.utils;

import com.dortano.handler.SN_MainMsg;

/**
 * Stand-in for the Dortano BG-meter SDK's tick thread (SDK not available). Run on its own thread,
 * it sends its message type through SN_MainMsg on every tick and counts the ticks. The period
 * follows the message type as SN_MainMsg names them: 0x8000 200 ms, 0x8001 1 s, 0x8002 20 s.
 */
public class SN_Timer implements Runnable {
	private final int msgType;
	private volatile boolean running = true;
	private volatile int counter = 0;

	public SN_Timer(int msgType) {
		this.msgType = msgType;
	}

	@Override
	public void run() {
		long period = msgType == SN_MainMsg.MSG_TIMER_TICK_200MS ? 200
				: msgType == SN_MainMsg.MSG_TIMER_TICK_1S ? 1000 : 20000;
		while (running) {
			try {
				Thread.sleep(period);
			} catch (InterruptedException e) {
				break;
			}
			if (!running)
				break;
			counter++;
			SN_MainMsg.sendMsg(msgType);
		}
	}

	public void close() {
		running = false;
	}

	public int getCounter() {
		return counter;
	}

	public void setCouter(int counter) {
		this.counter = counter;
	}
}
