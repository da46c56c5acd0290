package app.archive.zip;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.core.IntList;
import app.core.OZByteArray;

/**
 * SHA-1 style digest computed over an internal byte buffer.
 */
public class Sha1Hasher {

    /**
     * All input is collected here and hashed only when digest is called.
     */
    private OZByteArray buffer = null;

    public Sha1Hasher() {
        reset();
    }

    /**
     * Prepares a new Hash
     */
    public void reset() {
        if (buffer == null) {
            buffer = new OZByteArray();
        }
        // The same buffer object is kept; only its length is cleared.
        buffer.setLength(0);
    }

    /**
     * Stores the digest into the given byte-array
     */
    public void digest(byte[] digest) {
        // Does not reset the hasher; call reset before hashing different input. The output words
        // are stored little endian, so the bytes differ from standard big-endian SHA-1 output.
        byte[] result = transform(padMessage(buffer).toArray());
        // The target array must hold at least 20 bytes.
        System.arraycopy(result, 0, digest, 0, result.length);
    }

    /**
     * Update the digest according to the given byte-array
     */
    public void update(byte[] buf, int len) {
        buffer.writeBytes(buf, 0, len);
    }

    public void updateFromArray(OZByteArray buf, int len) {
        buffer.writeBytes(buf, 0, len);
    }

    /**
     * Checks whether a given hash digest matches another hash digest
     */
    public static boolean digestsMatch(byte digest1[], int digest1Len, byte digest2[], int digest2Len) {
        // Both arrays must hold at least digest1Len bytes. The first differing byte returns false.
        if (digest1Len != digest2Len) return false;

        for (int i = 0; i < digest1Len; ++i) {
            if (digest1[i] != digest2[i])
                return false;
        }
        return true;
    }

    /**
     * The SHA-1 block transformation; the resulting words are stored little endian.
     */
    private static byte[] transform(int[] M) {
        // Standard SHA-1 initial hash values.
        int H0 = 0x67452301;
        int H1 = 0xEFCDAB89;
        int H2 = 0x98BADCFE;
        int H3 = 0x10325476;
        int H4 = 0xC3D2E1F0;

        int N = M.length;
        int[] W = new int[80];

        // padMessage always returns a multiple of 16 words, so each pass handles one full 512-bit
        // block.
        for (int i = 0; i < N; i = i + 16) {
            int A = H0;
            int B = H1;
            int C = H2;
            int D = H3;
            int E = H4;
            for (int j = 0; j < 80; j++) {
                if (j < 16) W[j] = M[i + j];
                else {
                    W[j] = BitRotate.rotateLeft(W[j - 3] ^ W[j - 8] ^ W[j - 14] ^ W[j - 16], 1);
                }
                // int addition wraps modulo 2^32, as SHA-1 requires.
                int TEMP = BitRotate.rotateLeft(A, 5) + roundFunction(j, B, C, D) + E + W[j] + roundConstant(j);
                E = D;
                D = C;
                C = BitRotate.rotateLeft(B, 30);
                B = A;
                A = TEMP;
            }

            H0 = H0 + A;
            H1 = H1 + B;
            H2 = H2 + C;
            H3 = H3 + D;
            H4 = H4 + E;
        }

        ByteBuffer bb = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(0, H0);
        bb.putInt(4, H1);
        bb.putInt(8, H2);
        bb.putInt(12, H3);
        bb.putInt(16, H4);
        return bb.array();
    }

    /**
     * Part of transform()
     */
    private static int roundFunction(int t, int B, int C, int D) {
        if (t < 20) return (B & C) | ((~B) & D);
        else if (t < 40) return B ^ C ^ D;
        else if (t < 60) return (B & C) | (B & D) | (C & D);
        else return B ^ C ^ D;
    }

    /**
     * Part of transform()
     */
    private static int roundConstant(int t) {
        if (t < 20) return 0x5a827999;
        else if (t < 40) return 0x6ed9eba1;
        else if (t < 60) return 0x8f1bbcdc;
        else return 0xca62c1d6;
    }

    /**
     * Pads the message into big endian words and appends its bit length
     */
    private static IntList padMessage(OZByteArray message) {
        int currentPos = message.position();
        message.setPosition(0);
        IntList M = new IntList();
        // The bit length is held in an int; len / 8 bytes are read starting at position 0.
        int len = message.length() * 8;
        int mask = 0xff;
        // Read message array into 'big endian' words
        int i;
        for (i = 0; i < len; i += 8) {
            if (M.size() < (i >>> 5) + 1)
                M.setSize((i >>> 5) + 1);
            // Byte k goes into word k / 4, shifted by 24 - 8 * (k % 4), i.e. big endian. Example:
            // bytes 0x61 0x62 give word 0 = 0x61620000.
            M.set(i >>> 5, M.get(i >>> 5) | ((message.readByte() & mask) << (24 - (i % 32))));
        }
        // Append bits
        if (M.size() < (len >>> 5) + 1)
            M.setSize((len >>> 5) + 1);
        // The 0x80 marker goes right after the last byte. The bit length is then stored in word
        // ((len + 64) >>> 9) * 16 + 15, the last word of the final block. Example: 3 bytes gives
        // len 24, word 15 and 16 words in total. 56 bytes gives len 448, word 31 and 32 words,
        // because the marker and the length no longer fit in one block.
        M.set(len >>> 5, M.get(len >>> 5) | (0x80 << (24 - (len % 32))));
        // Resize (if necessary)
        if (M.size() < (((len + 64) >>> 9) << 4) + 15 + 1)
            M.setSize((((len + 64) >>> 9) << 4) + 15 + 1);
        // Append length
        M.set((((len + 64) >>> 9) << 4) + 15, len);

        message.setPosition(currentPos);
        return M;
    }
}
