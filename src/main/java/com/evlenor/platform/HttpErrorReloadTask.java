/*
 * Waits three minutes on its own thread, then reloads the SecretActivity web view on the UI
 * thread, holding isReloadDone true during the wait.
 */
package com.evlenor.platform;

class HttpErrorReloadTask implements Runnable {
	final SecretActivity outer;

	 HttpErrorReloadTask(final SecretActivity outer) {
		this.outer = outer;
	}

	/**
	 * Same sequence as LoadErrorReloadTask. An interruption skips the reload and leaves the guard set.
	 */
	public void run() {
		try {
			outer.isReloadDone = true;
			Thread.sleep(180000L);// 毫秒
			outer.runOnUiThread(new Runnable() {
				public void run() {
					if (outer.progressWebView != null) { // null once the page is destroyed
						outer.progressWebView.reload();
					}
				}
			});
			// Cleared once the reload is posted, not after it has actually run.
			outer.isReloadDone = false;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}
