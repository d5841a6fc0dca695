package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Tuning values loaded from {@code /mgtuning.txt}.
 *
 * <p>The file is a flat sequence of integers with no keys or labels;
 * any non-digit bytes separate them. The values are read in a fixed
 * order by the local {@code CfgReader}:</p>
 * <pre>
 * [0]  rangeA[0]      [1]  rangeB[0]
 * [2]  speedA[0]      [3]  speedB[0]
 * [4]  targetSpeed        [5]  targetReturnSpeed   (the get-up game's target)
 * [6]  targetBounceSpeed  [7]  rangeXPercent
 * [8]  rangeYPercent      [9]  fillRate
 * [10..] stepA[i], stepB[i], stepC[i], stepD[i], stepE[i] for i = 0..3
 * </pre>
 *
 * <p>Entries 1-3 of the range and speed tables are derived from entry 0:</p>
 * <pre>
 * decayScale = {1.0, 0.85, 0.70, 0.5625}
 * rangeA[i]  = rangeA[0]
 * rangeB[i]  = rangeB[0] * decayScale[i]
 * speedA[i]  = speedA[0]
 * speedB[i]  = speedB[0] * decayScale[i]
 * </pre>
 *
 * <p>If the file is missing, the defaults stay in place.</p>
 */
public final class TuningTable {
    public static int[] speedA = new int[4];
    public static int[] speedB = new int[4];
    public static int[] rangeA = new int[4];
    public static int[] rangeB = new int[4];
    public static int targetSpeed;
    public static int targetReturnSpeed;
    public static int targetBounceSpeed;
    public static int rangeXPercent;
    public static int rangeYPercent;
    public static int fillRate;
    public static int[] stepA;
    public static int[] stepB;
    public static int[] stepC;
    public static int[] stepD;
    public static int[] stepE;
    public static final float[] decayScale;

    static {
        targetSpeed = 100;
        targetReturnSpeed = 100;
        targetBounceSpeed = 100;
        rangeXPercent = 100;
        rangeYPercent = 100;
        fillRate = 100;
        stepA = new int[4];
        stepB = new int[4];
        stepC = new int[4];
        stepD = new int[4];
        stepE = new int[4];
        decayScale = new float[] {
            1.0f, 0.85f, 0.7f, 0.5625f
        };
        try {
            // If the file is missing the stream is null, so the first read throws and the catch
            // keeps the defaults. The range, speed and step tables then stay all zero.
            final InputStream tuningStream = TuningTable.class.getResourceAsStream("/mgtuning.txt");
            class CfgReader {
                public InputStream stream;
                {
                    this.stream = tuningStream;
                }
                // Skips non-digit bytes, then reads one decimal number
                public final int readInt() {
                    int ch = 0;
                    int value = 0;
                    // 48 to 57 are the ASCII digits. Every other byte, including '-', is a
                    // separator, so negative values cannot be written.
                    while (ch < 48 || ch > 57) {
                        try {
                            ch = this.stream.read();
                        } catch (IOException e) {
                            return -1;
                        }
                        // At end of file -1 is returned and stored, so a short file leaves -1 in
                        // the remaining fields rather than the defaults.
                        if (ch == -1) return -1; // end of the file
                    }
                    do {
                        // For "125" the value builds up as 1, 12, 125. There is no overflow check,
                        // so numbers above 2147483647 wrap around.
                        value = value * 10 + ch - 48;
                        try {
                            ch = this.stream.read();
                        } catch (IOException e) {
                            return value;
                        }
                    } while (ch >= 48 && ch <= 57);
                    return value;
                }
            }
            final CfgReader reader = new CfgReader();
            rangeA[0] = reader.readInt();
            rangeB[0] = reader.readInt();
            speedA[0] = reader.readInt();
            speedB[0] = reader.readInt();
            for (int i = 1; i < 4; ++i) {
                rangeA[i] = rangeA[0];
                // Entry 0 of decayScale is 1.0 and is unused here. For rangeB[0] = 100 the table
                // becomes 100, 85, 70, 56.
                rangeB[i] = (int)(rangeB[0] * decayScale[i]);
                speedA[i] = speedA[0];
                speedB[i] = (int)(speedB[0] * decayScale[i]);
            }
            targetSpeed = reader.readInt();
            targetReturnSpeed = reader.readInt();
            targetBounceSpeed = reader.readInt();
            rangeXPercent = reader.readInt();
            rangeYPercent = reader.readInt();
            fillRate = reader.readInt();
            // The steps are interleaved per index: five values for i = 0, then five for i = 1, and
            // so on.
            for (int i = 0; i < 4; ++i) {
                stepA[i] = reader.readInt();
                stepB[i] = reader.readInt();
                stepC[i] = reader.readInt();
                stepD[i] = reader.readInt();
                stepE[i] = reader.readInt();
            }
            tuningStream.close();
        } catch (Exception ex) {}
    }
}
