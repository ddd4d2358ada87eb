/*
 * Tests the shared RequestScheduler singleton. Pausing holds submitted requests under their ad key
 * and resuming runs them, and a request's retry delay follows the last error code. Because the
 * scheduler is shared, @After always resumes it, so a failing test cannot leave later tests
 * paused.
 */
package com.ralrobex.spaceplus.ad.adver.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ralrobex.spaceplus.ad.adver.ad.AdKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestSchedulerTest {

	private final RequestScheduler scheduler = RequestScheduler.getInstance();
	private final String junk = AdKey.JUNK_RESULT_AD_KEY_POSITION1.getKey();
	private final String boost = AdKey.BOOST_RESULT_AD_KEY_POSITION1.getKey();

	@After
	public void resume() {
		scheduler.resume();
	}

	/**
	 * Every request runs at IMMEDIATE priority with a plain AdRequestTask; here that task ends in
	 * FAILURE, so the retry count decides how long the request stays in the scheduler.
	 */
	private static Request request(String key, int retries) {
		return new Request(key, Request.Priority.IMMEDIATE, new AdRequestTask(), new LimitedRetryPolicy(retries));
	}

	/**
	 * Requests finish on another thread, so the status is polled up to 100 times at 20 ms, about
	 * two seconds, before the final assertion.
	 */
	private static void await(Request request, Request.Status status) throws InterruptedException {
		for (int i = 0; i < 100 && request.getStatus() != status; i++) {
			Thread.sleep(20);
		}
		assertEquals(status, request.getStatus());
	}

	@Test
	public void pauseHoldsRequestsByKeyAndResumeRerunsThem() throws Exception {
		scheduler.pause();
		Request held = request(junk, 1);
		// The screen-result request is not held by the pause and reaches FAILURE, while the junk
		// request stays in PAUSE under its key.
		Request screen = request(AdKey.SCREEN_RESULT_AD_KEY_POSITION1.getKey(), 0);
		scheduler.submit(held);
		scheduler.submit(screen);

		await(screen, Request.Status.FAILURE);
		assertEquals(Request.Status.PAUSE, held.getStatus());
		assertSame(held, scheduler.getRequest(junk));

		scheduler.resume();
		await(held, Request.Status.FAILURE);
		// Removal from the scheduler happens after the FAILURE status on another thread, so it is
		// polled for as well.
		for (int i = 0; i < 100 && scheduler.getRequest(junk) != null; i++) {
			Thread.sleep(20);
		}
		assertNull(scheduler.getRequest(junk));
	}

	@Test
	public void retryDelayFollowsErrorCode() {
		Request request = request(boost, 0);
		// A new request's delay is 30; error code 2 raises it to 60 and error code -100 sets it to
		// 0.
		assertEquals(30, request.getDelay());
		request.onError(2);
		assertEquals(60, request.getDelay());
		request.onError(-100);
		assertEquals(0, request.getDelay());
	}

	@Test
	public void resumeDropsSeveralPausedRequestsWithoutRetries() {
		scheduler.pause();
		scheduler.submit(request(junk, 0));
		scheduler.submit(request(boost, 0));
		// With no retries, resume drops both paused requests before returning, so their keys are
		// gone without any waiting.
		scheduler.resume();
		assertNull(scheduler.getRequest(junk));
		assertNull(scheduler.getRequest(boost));
	}
}
