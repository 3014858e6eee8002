package com.zenrilix.crtm.nfc.desfire;

/**
 * Wraps native DESFire commands in ISO 7816-4 APDUs with CLA 0x90, P1 and P2 zero and Le zero.
 */
public class APDUwrap {
	
	 // Class Bytes
	 private final static byte CLA = (byte) 0x90;
	 // Parameter Bytes
	 private final static byte P1 = (byte) 0x00;
	 private final static byte P2 = (byte) 0x00;
	 // Le, length of expected data response
	 private final static byte LE = (byte) 0x00;

    /**
     * cmd[0] is the command code and the rest is data; an empty cmd throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] buildAPDU(final byte[] cmd) {
        byte[] apdu;
        if (cmd.length > 1) { // Command code plus data
            // Lc, length of data to be sent:
            byte LC = (byte) (cmd.length - 1);
            // C-APDU: CLA + CMD + 00 + 00 + LC + DATA + LE
            apdu = new byte[5 + (cmd.length - 1) + 1];
            apdu[0] = CLA; // CLA byte
            apdu[1] = cmd[0];// Command code
            apdu[2] = P1;
            apdu[3] = P2;
            apdu[4] = LC; // Lc length of data field
            // Copy data bytes to C-APDU
            System.arraycopy(cmd, 1, apdu, 5, cmd.length - 1);
            // Add Le byte at end of C-APDU
            apdu[apdu.length - 1] = LE;
        } else {
            apdu = new byte[] { CLA, cmd[0], P1, P2, LE };
        }
        return apdu;
    }
    
    /**
     * Moves the final status byte to the front and drops the byte before it: {d0, d1, 0x91, 0x00}
     * becomes {0x00, d0, d1}. Input shorter than 2 bytes throws.
     */
    public static byte[] parseResponse(final byte[] response) {
        byte[] resp = new byte[response.length - 1];
        resp[0] = response[response.length - 1];
        System.arraycopy(response, 0, resp, 1, response.length - 2);
        return resp;
    }
}
