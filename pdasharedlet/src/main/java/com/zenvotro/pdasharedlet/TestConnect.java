/*
 * Probes the IMNet connection on its own daemon thread while testing is switched on. The flag can
 * be turned on and off from other threads through synchronized accessors.
 */
package com.zenvotro.pdasharedlet;

/**
 * TestConnect probes the Jabber connection of an IMNet every Config.TEST_INTERVAL milliseconds
 * while testing is on.
 */
public class TestConnect extends Thread implements Config
{
    private IMNet im;
    private boolean testing = false;
    private boolean started = false;

    public TestConnect(IMNet im)
    {
        this.im = im;
        setDaemon(true);
    }

    public synchronized void testing(boolean on)
    {
        testing = on;
    }

    public synchronized boolean testing()
    {
        return testing;
    }

    public synchronized boolean getStarted()
    {
        return started;
    }

    public synchronized void start()
    {
        // started is set before the thread starts, so getStarted is true from this call on.
        started = true;
        super.start();
    }

    public void run()
    {
        while (true) {
            try {
                // The thread sleeps before each probe, so the first probe comes one full interval
                // after start. An interrupt ends the thread.
                Thread.sleep(TEST_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
            if (testing()) {
                im.connectionTest();
            }
        }
    }
}
