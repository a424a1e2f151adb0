package com.ixvivel.voicerecoder.encoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps raw 16-bit mono little-endian PCM in a RIFF/WAVE file.
 */
public class WavEncoder {
    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;

    /**
     * Writes wavPath from the PCM in pcmPath, captured at sampleRate Hz. Returns -1 when it fails,
     * otherwise 0.
     */
    public static int encode(String pcmPath, String wavPath, int sampleRate) {
        File pcm = new File(pcmPath);
        if (!pcm.isFile()) {
            return -1;
        }
        int dataLength = (int) pcm.length();
        // 1 channel times 16 bits over 8 gives 2 bytes per sample frame.
        int blockAlign = CHANNELS * BITS_PER_SAMPLE / 8;

        try (InputStream in = new BufferedInputStream(new FileInputStream(pcm));
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(wavPath)))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian and WAV wants little-endian, hence reverseBytes.
            // The RIFF size excludes its own 8 bytes: 4 for WAVE, 24 for the fmt chunk and 8 for
            // the data header make 36.
            out.writeInt(Integer.reverseBytes(36 + dataLength));
            out.writeBytes("WAVE");
            out.writeBytes("fmt ");
            // The fmt body is 16 bytes for plain PCM.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1)); // PCM
            out.writeShort(Short.reverseBytes((short) CHANNELS));
            out.writeInt(Integer.reverseBytes(sampleRate));
            // Byte rate, e.g. 44100 Hz times 2 bytes gives 88200 bytes per second.
            out.writeInt(Integer.reverseBytes(sampleRate * blockAlign));
            out.writeShort(Short.reverseBytes((short) blockAlign));
            out.writeShort(Short.reverseBytes((short) BITS_PER_SAMPLE));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataLength));

            byte[] buffer = new byte[8192];
            int read;
            // The PCM is copied unchanged after the 44-byte header.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
