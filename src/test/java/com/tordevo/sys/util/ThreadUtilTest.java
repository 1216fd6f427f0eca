/*
 * Checks that a queue pool of size one still runs the next handler after a handler throws.
 */
package com.tordevo.sys.util;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadUtilTest {

	/** 处理方法抛出异常后,占位对象仍放回队列 */
	@Test(timeout = 10000)
	public void queuePoolKeepsItsClientAfterAFailedHandler() throws Exception {
		ThreadUtil.QueueExecutorService pool = ThreadUtil.newQueueThreadPool(1);
		pool.execute(new ThreadUtil.QueueExecutorHandler() {
			public void run(Object client) {
				throw new IllegalStateException("handler failed");
			}
		});
		final CountDownLatch done = new CountDownLatch(1);
		pool.execute(new ThreadUtil.QueueExecutorHandler() {
			public void run(Object client) {
				done.countDown();
			}
		});
		// If the second handler never runs, the five-second wait returns false; the ten-second
		// method timeout stops a hang anywhere else.
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}
}
