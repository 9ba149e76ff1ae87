package com.orange.heartbeats;

/**
 * Reads the pulse signal out of camera preview frames.
 */
public final class ImageProcessing {

    private ImageProcessing() {
    }

    /**
     * The average red value, 0..255, of an NV21 (YUV420SP) frame: a luma plane, then one
     * interleaved V,U pair for each 2x2 block.
     */
    public static int redAverage(byte[] frame, int height, int width) {
        // A zero width or height makes frameSize 0, and the final division throws
        // ArithmeticException.
        int frameSize = width * height;
        long sum = 0;
        for (int row = 0; row < height; row++) {
            // Each chroma row serves two luma rows and holds width bytes of V,U pairs.
            int uvRow = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = Math.max(0, (frame[row * width + col] & 0xff) - 16);
                // col & ~1 picks the V byte that both columns of a 2x2 block share.
                int v = (frame[uvRow + (col & ~1)] & 0xff) - 128;
                int red = Math.round(1.164f * y + 1.596f * v);
                sum += Math.max(0, Math.min(255, red));
            }
        }
        return (int) (sum / frameSize);
    }
}
