/*
 * The card is a device: Robolectric's IsoDep shadow stands in for it, and this subclass loads the
 * answers of the card being tapped. A card with id <UID> keeps its data file in
 * stubs/data/nfc/<UID in hex>.txt; read through the ReadData command it answers that file in frames
 * of 59 bytes, each but the last with status 91AF (more frames follow), the last with 9100. A card
 * without that file answers 91A0 (application not found).
 */
package stubs.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.zaltetro.bitsdk.codec.Hex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import stubs.web.Records;

@Implements(IsoDep.class)
public class CardIsoDep extends ShadowIsoDep {

    static final int FRAME = 59;

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        super.__constructor__(tag);
        setTransceiveResponseQueue(answers(dataFile(tag.getId())));
    }

    public static File dataFile(byte[] uid) {
        return Records.file("nfc/" + Hex.toHex(uid) + ".txt");
    }

    static Queue<byte[]> answers(File dataFile) {
        Queue<byte[]> answers = new ArrayDeque<byte[]>();
        if (!dataFile.isFile()) {
            answers.add(new byte[] {(byte) 0x91, (byte) 0xA0});
            return answers;
        }
        byte[] data;
        try {
            data = Files.readAllBytes(dataFile.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (int start = 0; start < data.length || start == 0; start += FRAME) {
            int end = Math.min(start + FRAME, data.length);
            byte[] frame = Arrays.copyOfRange(data, start, end + 2);
            frame[frame.length - 2] = (byte) 0x91;
            frame[frame.length - 1] = end < data.length ? (byte) 0xAF : 0x00;
            answers.add(frame);
        }
        return answers;
    }
}
