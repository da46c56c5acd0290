/*
 * Builds a record with a fixed-layout body: five values each repeated seven times, then a delay
 * and a flags word. After those come a level byte written twice, three position integers and a
 * constant word. The constructor seeds every field through its setters and sets flag bit 25. The
 * enable methods and setStep only OR bits into flags, so a bit once set stays set for the life of
 * the packet.
 */
package oz.export.packet;

/**
 * CHAR_SHAPE record, type 21. It has fixed-size repeated fields and a flags word.
 */
public class CharShapePacket extends BasePacket {

    private short volume;
    private byte pitch;
    private byte tempo;
    private byte reverb;
    private byte chorus;
    private int delayMs;

    private int flags;

    private byte level;
    private int start;
    private int stop;
    private int loop;
    private short shift;
    private int rate;

    @Override
    protected void writeBody() {
        // Body size is 7 shorts (14 bytes), plus 28 bytes for the four byte fields, two 32-bit
        // words (8), two bytes and four 32-bit words (16): 14 + 28 + 8 + 2 + 16 = 68 bytes.
        for (int i = 0; i < 7; i++)
            buffer.writeShortLE(volume);

        for (int i = 0; i < 7; i++)
            buffer.writeByte(pitch);

        for (int i = 0; i < 7; i++)
            buffer.writeByte(tempo);

        for (int i = 0; i < 7; i++)
            buffer.writeByte(reverb);

        for (int i = 0; i < 7; i++)
            buffer.writeByte(chorus);

        buffer.writeInt32LEAlt(delayMs);
        buffer.writeInt32LE(flags);

        // The same level value fills both bytes.
        buffer.writeByte(level);
        buffer.writeByte(level);

        buffer.writeInt32LE(start);
        buffer.writeInt32LE(stop);
        buffer.writeInt32LE(loop);
        buffer.writeInt32LE(0x00B2B2B2);
    }

    public CharShapePacket(BasePacket parent) {
        super(parent);

        setType(21);

        flags = 0;
        // 1 << 25 is 0x02000000, so the mask keeps it whole and only bit 25 is set.
        flags |= (1 << 25 & 0x02000000);

        setVolume((short) 0);
        setPitch((byte) 0x64);
        setTempo((byte) 0x00);
        setReverb((byte) 0x64);
        setChorus((byte) 0x00);
        setDelayMs(1000);
        setLevel((byte) 0x0A);

        setStart(0);
        setStop(0);
        // -1 is stored as all ones in its 32-bit word.
        setLoop(-1);

        setShift((short) 1);
        setRate(0);
    }

    public void setVolume(short volume) {
        this.volume = volume;
    }

    public void setPitch(byte pitch) {
        this.pitch = pitch;
    }

    public void setTempo(byte tempo) {
        this.tempo = tempo;
    }

    public void setReverb(byte reverb) {
        this.reverb = reverb;
    }

    public void setChorus(byte chorus) {
        this.chorus = chorus;
    }

    public void setDelayMs(int delayMs) {
        this.delayMs = delayMs;
    }

    /**
     * Attack (bit 0) and sustain (bit 1) sit below the step field, which starts at bit 2, so they
     * never collide with it.
     */
    public void enableSustain() {
        this.flags |= 0x02;
    }

    public void enableAttack() {
        this.flags |= 0x01;
    }

    /**
     * Step lands in bits 2..9; step 3 gives 3 << 2 = 0x0C. Earlier step bits are not cleared, so a
     * second call ORs with the first.
     */
    public void setStep(int step) {
        this.flags |= (step & 0xFF) << 0x02;
    }

    public void enableFade() {
        this.flags |= 0x8000;
    }

    public void enableEcho() {
        this.flags |= 0x10000;
    }

    public void enableDuck() {
        this.flags |= 0x40000;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }

    public void setShift(short shift) {
        this.shift = shift;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
