/*
 * Tests Logger routing: a config registered for a thread receives that thread's lines through its
 * callback, other threads can be bound to it, and unregistered threads print to the console. Each
 * test's registration is removed afterwards so it cannot catch lines from the next test.
 */
package com.dratevel.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class LoggerTest {

	/**
	 * Synchronized because bound threads add lines from outside the test thread.
	 */
	private final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
	private final long tid = Thread.currentThread().getId();

	private void registerHere() {
		// The callback records each line as type|text, so assertions see the type label Logger
		// gave it.
		Logger.register(new LoggerConfig("Test", "Call", "1", tid, (config, type, log) -> lines.add(type + "|" + log)));
	}

	private static void inOtherThread(Runnable r) throws InterruptedException {
		Thread t = new Thread(r);
		t.start();
		t.join();
	}

	@AfterEach
	public void unregister() {
		Logger.unregister();
	}

	@Test
	public void registeredConfigGetsThreadLines() {
		registerHere();
		Logger.debug("d");
		// The app type carries its subsystem name after a colon.
		Logger.app("DB", "a");
		assertEquals(List.of("Debug|d", "App:DB|a"), lines);
	}

	@Test
	public void boundThreadLinesReachCurrentConfig() throws InterruptedException {
		registerHere();
		// This thread is not bound, so its line goes to the console, not to this config.
		inOtherThread(() -> {
			Logger.error("not bound");
		});
		Thread t = new Thread(() -> Logger.error("bound"));
		// Bound before start so every line of t reaches the config registered here.
		Logger.bind(t.getId());
		t.start();
		t.join();
		Logger.unbind(t.getId());
		assertEquals(List.of("Error|bound"), lines);
	}

	@Test
	public void unregisteredThreadWritesToConsole() throws InterruptedException {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			inOtherThread(() -> Logger.failed("to console"));
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().trim().endsWith("[Failed][to console]"), buf.toString());
	}

	@Test
	public void exceptionWritesClassMessageAndStack() {
		registerHere();
		Exception e = new IllegalStateException("boom");
		Logger.exception(e);
		// The first line joins class name and message with ". ", then one tab-indented line per
		// stack frame follows.
		assertEquals("Exception|java.lang.IllegalStateException. boom", lines.get(0));
		assertEquals(1 + e.getStackTrace().length, lines.size());
		assertEquals("Exception|\t" + e.getStackTrace()[0], lines.get(1));
	}
}
