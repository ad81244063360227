import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The Class ScoreStore.
 * 
 * ScoreStore class is used to cover the database related operations by using the javax.microedition.rms.RecordStore Recordstore class.
 */
public final class ScoreStore {

    /** The last value read from the score records. */
    private int readValue;

    /** The last value read from the game records. */
    private int storedValue;

    /** The score records. */
    private RecordStore scoreRecords = null;

    /** The game records. */
    private RecordStore gameRecords = null;

    /**
     * Opens the record stores.
     */
    public ScoreStore() {
        // Each store is opened, and created if it is missing, on its own, so a failure on one
        // still leaves the other usable.
        try {
            gameRecords = RecordStore.openRecordStore("MysteriousBabes", true);
        } catch (Exception ex) {
        }
        try {
            scoreRecords = RecordStore.openRecordStore("Score", true);
        } catch (Exception ex) {
        }
    }

    /**
     * Save string.
     * 
     * @param value
     *                the value
     */
    public final synchronized void saveString(String value) {
        // getBytes uses the platform's default encoding; readStoredValue decodes with the same
        // one.
        byte[] bytes = value.getBytes();
        try {
            gameRecords.addRecord(bytes, 0, bytes.length);
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the last stored game record as a number.
     * 
     * @return the stored value
     */
    public final int readStoredValue() {
        try {
            // The buffer starts at 5 bytes and grows to fit any larger record.
            byte[] buffer = new byte[5];
            // Record IDs start at 1. Every record is parsed in turn, so the value returned comes
            // from the last one.
            for (int i = 1; i <= gameRecords.getNumRecords(); i++) {
                if (gameRecords.getRecordSize(i) > buffer.length) {
                    buffer = new byte[gameRecords.getRecordSize(i)];
                }
                int length = gameRecords.getRecord(i, buffer, 0);
                storedValue = Integer.parseInt(new String(buffer, 0, length));
            }
        } catch (Exception ex) {
        }
        // With no records, or when parsing fails, this returns the last value read, which is 0 on
        // a new instance.
        return storedValue;
    }

    /**
     * Adds one score record per value.
     * 
     * @param values
     *                the values
     */
    public final void saveIntArray(int[] values) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            // Each value gets its own 4-byte record. On a new store the IDs run 1 to n, which is
            // why readIntAt and saveIntAt add 1 to the index.
            for (int i = 0; i < values.length; i++) {
                dataStream.writeInt(values[i]);
                dataStream.flush();
                byte[] bytes = byteStream.toByteArray();
                scoreRecords.addRecord(bytes, 0, bytes.length);
                // The stream is cleared after each write, so no record holds the ints written
                // before it.
                byteStream.reset();
            }
            byteStream.close();
            dataStream.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Read int at.
     * 
     * @param index
     *                the index
     * 
     * @return the int
     */
    public final int readIntAt(int index) {
        try {
            byte[] buffer = new byte[50];
            ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
            DataInputStream dataStream = new DataInputStream(byteStream);
            // The buffer must have been wrapped before the read so the stream sees the record's
            // bytes. Only the first 4 bytes are decoded.
            scoreRecords.getRecord(index + 1, buffer, 0);
            readValue = dataStream.readInt();
            byteStream.reset();
            byteStream.close();
            dataStream.close();
        } catch (Exception ex) {
        }
        // If the read fails, this returns the value from the previous successful read, not 0.
        return readValue;
    }

    /**
     * Save int at.
     * 
     * @param value
     *                the value
     * @param index
     *                the index
     */
    public final void saveIntAt(int value, int index) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeInt(value);
            dataStream.flush();
            byte[] bytes = byteStream.toByteArray();
            // setRecord only replaces a record that already exists. The record must have been
            // added first, for example by saveIntArray.
            scoreRecords.setRecord(index + 1, bytes, 0, bytes.length);
            byteStream.reset();
            byteStream.close();
            dataStream.close();
        } catch (Exception ex) {
        }
    }

}
