/*
 * Checks pools built by ThreadPool from the classpath config and the task order of the
 * TestThreadPool demo. The config is reloaded before each test because ThreadPool reads its pool
 * settings from ConfigManager.
 */
package com.dratevel.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ThreadPoolTest {

	@BeforeEach
	public void loadShippedConfig() {
		ConfigManager.getInstance().load();
	}

	@Test
	public void configuredPoolRunsTaskAndUnknownNameIsNull() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		ThreadPool.getThreadPool("Dev").execute(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// The maximum of 5 comes from the Dev entry in the config.
		assertEquals(5, ThreadPool.getThreadPool("Dev").getMaximumPoolSize());
		assertNull(ThreadPool.getThreadPool("Nope"));
	}

	@Test
	public void testThreadPoolMainRunsTaskThenBoss() throws InterruptedException {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			TestThreadPool.main(new String[0]);
			// Polls for up to ten seconds, 100 waits of 100 ms, since the tasks run on pool
			// threads after main returns.
			for (int i = 0; i < 100 && !buf.toString().contains("Run Task 2"); i++) {
				Thread.sleep(100);
			}
		} finally {
			// Restored in finally so a failure does not leave later tests writing into the buffer.
			System.setOut(out);
		}
		String printed = buf.toString();
		assertTrue(printed.indexOf("Run Task 1") >= 0, printed);
		assertTrue(printed.indexOf("Run Task 1") < printed.indexOf("Run Task 2"), printed);
	}
}
