package Escape;

import java.io.InputStream;

public class StreamUtils
{
    static void init() {}
    
    /**
     * Reads up to a number of bytes from the source stream into the buffer and closes the stream.
     */
    static void readFully(InputStream source, byte[] buffer, int bytesToRead)
    {
        try
        {
            source.read(buffer,0,bytesToRead);
        }
        catch(Exception e) {}
        try { source.close(); } catch(Exception e) {}
    }
}
