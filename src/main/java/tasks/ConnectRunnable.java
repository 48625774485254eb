/*
 * Runs PrinterClient.connectService on whatever thread executes it, then counts the latch down.
 */
package tasks;

import app.printer.PrinterClient;

import java.util.concurrent.CountDownLatch;

/**
 * Binds the printer service off the caller's thread, then releases the caller waiting on the
 * latch.
 */
public final class ConnectRunnable implements Runnable {
    public final CountDownLatch latch;
    public final PrinterClient printer;

    public ConnectRunnable(CountDownLatch latch, PrinterClient printer) {
        this.latch = latch;
        this.printer = printer;
    }

    @Override
    public final void run() {
        try {
            printer.connectService();
        } finally {
            // In finally, so a connect that throws still releases the waiting thread instead of
            // leaving it blocked.
            latch.countDown();
        }
    }
}
