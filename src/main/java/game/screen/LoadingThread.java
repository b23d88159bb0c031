/*
 * Runs LoadingScreen.step until progress reaches 100, with each step taking at least 15 ms, so a
 * full load takes about 1.5 s or more. An exception ends the loop with progress below 100, and the
 * stack trace is printed.
 */
package game.screen;

final class LoadingThread extends Thread {
    private final LoadingScreen owner;

    LoadingThread(LoadingScreen loadingScreen) {
        this.owner = loadingScreen;
    }

    public void run() {
        try {
            while (LoadingScreen.getProgress(owner) < 100) {
                long startTime = System.currentTimeMillis();
                LoadingScreen.step(owner);
                long timeElapsed = System.currentTimeMillis() - startTime;
                // 每步至少间隔15毫秒
                if (timeElapsed < 15L) {
                    Thread.sleep(15L - timeElapsed);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
