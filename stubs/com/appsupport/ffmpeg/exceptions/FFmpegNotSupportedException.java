// Stand-in for the maker's ffmpeg library exception (not served by any registry).
package com.appsupport.ffmpeg.exceptions;

/**
 * Thrown when no ffmpeg program can run on this device.
 */
public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
