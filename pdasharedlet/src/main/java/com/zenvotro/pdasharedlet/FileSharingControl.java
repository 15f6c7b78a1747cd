package com.zenvotro.pdasharedlet;

/**
 * FileSharingControl guards SVG's two image files: a file is locked by one user at a time (M while
 * it is rendered, S while it is sent), and one of them is marked as the newest image.
 */
public class FileSharingControl
{
    private int[] locks = new int[3];  // by file number 1 and 2; 0 is free
    private int newFile = 0;           // the newest file, 0 when none

    /**
     * Waits until the file is free, then locks it in the mode.
     */
    public synchronized void LockFile(int file, int mode)
    {
        while (locks[file] != 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
        locks[file] = mode;
    }

    public synchronized void FreeFile(int file)
    {
        locks[file] = 0;
        notifyAll();
    }

    public synchronized void MarkNewFile(int file)
    {
        newFile = file;
    }

    public synchronized int NewFileStatus()
    {
        return newFile;
    }
}
