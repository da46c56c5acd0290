package oz.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * GIF-flavored LZW encoder.
 * Bit-packs LZW codes onto a 254-byte packet buffer for emission.
 */
class LzwEncoder {

    private int width, height;
    private byte[] data;
    private int minCodeSize;
    private int remaining;
    private int readPos;

    LzwEncoder(int width, int height, byte[] data, int colorDepth) {
        this.width  = width;
        this.height = height;
        this.data   = data;
        // Never below 2; for example, colorDepth 1 still uses 2.
        minCodeSize = Math.max(2, colorDepth);
    }

    // ── packet emission ────────────────────────────────

    void addByte(byte c, OutputStream outs) throws IOException {
        packet[packetLength++] = c;
        // Packets are emitted at 254 bytes, each prefixed by its length byte, so none exceeds 255.
        if (packetLength >= 254) flushPacket(outs);
    }

    // ── hash table maintenance ─────────────────────────

    void emitClear(OutputStream outs) throws IOException {
        clearHash(hashSize);
        // The first free code after a clear skips the clear and end codes.
        freeCode = clearCode + 2;
        clearPending = true;
        writeCode(clearCode, outs);
    }

    void clearHash(int hsize) {
        for (int i = 0; i < hsize; ++i)
            hashKeys[i] = -1;
    }

    // ── LZW compression ────────────────────────────────

    int prefix;
    int maxBits = 12;
    int maxCode;
    int maxTableSize = 1 << maxBits;

    int freeCode = 0;

    int initBits;
    int clearCode;
    int endCode;

    /**
     * One-shot LZW encode of the source rows into {@code outs}.
     * Bit-packs codes into successive 254-byte packets via
     * {@link #writeCode(int, OutputStream)}.
     */
    void encode(int initBits, OutputStream outs) throws IOException {
        this.initBits = initBits;

        clearPending = false;
        prefix = this.initBits;
        maxCode = maskForBits(prefix);

        // For example, initBits 9 gives clearCode 256, endCode 257 and first free code 258.
        clearCode = 1 << (initBits - 1);
        endCode  = clearCode + 1;
        freeCode = clearCode + 2;

        packetLength = 0;

        int ent = readByte();

        int hshift = 0;
        // With hashSize 5003, fcode doubles four times before reaching 65536, so hshift is 8-4=4.
        // (c<<4)^ent then stays below 4096, inside the table.
        for (int fcode = hashSize; fcode < 65536; fcode *= 2)
            ++hshift;
        hshift = 8 - hshift; // set hash code range

        int hsize = hashSize; // set hash size to hash_size
        clearHash(hsize);
        writeCode(clearCode, outs);

        int c;
        outer_loop:
           while ((c = readByte()) != -1) {
           // Packs the byte above the 12-bit prefix code, giving one key per (prefix code, byte)
           // pair.
           int fcode = (c << maxBits) + ent;
           int i = (c << hshift) ^ ent; // xor hashing

           if (hashKeys[i] == fcode) {
              ent = hashCodes[i];
              continue;
           } else if (hashKeys[i] >= 0) {
              // non-empty slot
              int disp = hsize - i; // secondary hash
              // Probes step backwards by hsize-i and wrap around. Slot 0 uses a step of 1 so
              // probing still moves.
              if (i == 0) disp = 1;
              do {
                  if ((i -= disp) < 0) i+= hsize;
                  if (hashKeys[i] == fcode) {
                      ent = hashCodes[i];
                      continue outer_loop;
                  }
              } while (hashKeys[i] >= 0);
           }
           writeCode(ent, outs);
           ent = c;
           // When all 4096 codes are used, a clear code resets the table instead of adding an
           // entry.
           if (freeCode < maxTableSize) {
               hashCodes[i] = freeCode++; // code -> hashtable
               hashKeys[i] = fcode;
           } else
               emitClear(outs);
        }
        // Put out the final code.
        writeCode(ent, outs);
        writeCode(endCode, outs);
    }

    // ── GIF block framing ──────────────────────────────

    /**
     * Writes the initial code size, the LZW-encoded pixel data and a
     * terminating zero-length block.
     */
    void writeHeader(OutputStream outs) throws IOException {
        // Frame: code-size byte, length-prefixed packets, then a zero-length terminator.
        outs.write(minCodeSize);
        // data must hold at least width*height bytes.
        remaining = width * height;
        readPos = 0;
        encode(minCodeSize + 1, outs);
        outs.write(0);
    }

    void flushPacket(OutputStream outs) throws IOException {
        if (packetLength > 0) {
            outs.write(packetLength);
            outs.write(packet, 0, packetLength);
            packetLength = 0;
        }
    }

    final int maskForBits(int n) { return (1<<n) - 1; }

    private int readByte() {
        if (remaining == 0) {
            return -1;
        } else {
            --remaining;
            byte pix = data[readPos++];
            return pix & 0xff;
        }
    }

    void writeCode(int c, OutputStream outs) throws IOException {
        // Drops stale bits above bitCount before the new code is ORed in.
        bitBuffer &= bitMasks[bitCount];
        if (bitCount > 0)
            bitBuffer |= (c << bitCount);
        else
            bitBuffer = c;
        // Every code takes prefix bits, the current code width.
        bitCount += prefix;
        while (bitCount >= 8) {
            addByte((byte)(bitBuffer & 0xff), outs);
            bitBuffer >>= 8;
            bitCount -= 8;
        }
        // Width grows once freeCode passes maxCode. At maxBits, maxCode becomes maxTableSize, so
        // width stops at 12. A pending clear resets width to initBits.
        if (freeCode > maxCode || clearPending) {
            if (clearPending) {
                maxCode = maskForBits(prefix = initBits);
                clearPending = false;
            } else {
                ++prefix;
                if (prefix == maxBits)
                    maxCode = maxTableSize;
                else
                    maxCode = maskForBits(prefix);
            }
        }
        // The end code flushes leftover bits as a final byte and sends the partial packet.
        if (c == endCode) {
            // At EOF, write the rest of the buffer.
            while (bitCount > 0) {
                addByte((byte)(bitBuffer & 0xff), outs);
                bitBuffer >>= 8;
                bitCount -= 8;
            }
            flushPacket(outs);
        }
    }

    int hashKeys[] = new int[5003]; // Hash key array
    int hashCodes[] = new int[5003]; // Hash code array
    int hashSize = 5003;

    boolean clearPending = false;
    int bitBuffer = 0;              // packed code bits (low bitCount bits valid)
    int bitCount = 0;               // number of bits in bitBuffer
    int[] bitMasks = {     0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
                           0x001F, 0x003F, 0x007F, 0x00FF,
                           0x01FF, 0x03FF, 0x07FF, 0x0FFF,
                           0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF };
    int packetLength;               // length of current packet
    /**
     * 256 bytes leaves room, since flushing happens at 254.
     */
    byte[] packet = new byte[256];  // packet data
}
