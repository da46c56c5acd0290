package app.core;

import java.awt.Frame;

public final class OZCenter
{
    /**
     * This always returns null.
     */
    public synchronized static Frame getFrame()
    {
        return null;
    }

}
