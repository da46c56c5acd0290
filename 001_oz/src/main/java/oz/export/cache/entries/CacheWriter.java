/*
 * Builds one paragraph record group and writes it to a stream. Callers first register controls
 * through the write* methods. Each of these sets a type on a packet, usually queues it in one of
 * two lists, and adds a flag value to the shared paragraph header. Most also append a fixed
 * 16-byte record to the right side of the text buffer, while writeImage and writeImageEnd append
 * nothing until write runs. write then adds left-side records, shifts the char-shape packet, and
 * emits the header, text, char shapes, line segments, the optional color and shape packets, and
 * finally every queued stream with its nested items.
 */
package oz.export.cache.entries;

import app.core.OZ;
import app.core.ObjectList;
import oz.export.packet.BasePacket;
import oz.export.packet.ColorPacket;
import oz.export.packet.ConfigPacket;
import oz.export.packet.CounterPacket;
import oz.export.packet.ParaHeaderPacket;
import oz.export.packet.ParaLineSegPacket;
import oz.export.packet.CtrlHeaderPacket;
import oz.export.packet.MarginPacket;
import oz.export.packet.ParaCharShapePacket;
import oz.export.packet.ParaTextPacket;
import oz.export.stream2.RecordTags;
import oz.export.stream2.RecordWriter;
import oz.export.stream.BaseStream;

//------------------------------------------------------------------------------
// r e c o r d   w r i t e r
//------------------------------------------------------------------------------
public class CacheWriter extends RecordWriter
{
    /**
     * Parent of the text, char-shape, line-segment and color packets; every write* method adds a
     * flag value to it, and write emits it first.
     */
    private ParaHeaderPacket context;
    private ParaTextPacket buffer;
    private ParaCharShapePacket sender;
    private ParaLineSegPacket trailer;
    private ColorPacket table;
    private ShapeContainer tableWriter;
    /**
     * Filled by writeImage and writeImageEnd; at write time each entry also adds a head or foot
     * record to the left side of the text buffer.
     */
    private ObjectList headerStreams = new ObjectList(CtrlHeaderPacket.class);
    /**
     * Filled by writeHeader, writeFooter, writeInfo and writeIndex, and written after all header
     * streams in the order added.
     */
    private ObjectList footerStreams = new ObjectList(CtrlHeaderPacket.class);
    private int level;
    /**
     * Starts false; write may set it true and nothing here sets it back, so later write calls on
     * this instance keep the extra records.
     */
    private boolean compressed;

    /**
     * Builds all packets under one new paragraph header attached to parent; the no-argument form
     * does the same with a null parent.
     */
    public CacheWriter(BasePacket parent)
    {
        context = new ParaHeaderPacket(parent);
        buffer = new ParaTextPacket(context);
        sender = new ParaCharShapePacket(context);
        trailer = new ParaLineSegPacket(context);
        table = new ColorPacket(context);
        tableWriter = new ShapeContainer(table);
        compressed = false;
    }

    public CacheWriter()
    {
        context = new ParaHeaderPacket(null);
        buffer = new ParaTextPacket(context);
        sender = new ParaCharShapePacket(context);
        trailer = new ParaLineSegPacket(context);
        table = new ColorPacket(context);
        tableWriter = new ShapeContainer(table);
        compressed = false;
    }

    // write records and nested lists to stream
    @Override
    public void write(BaseStream writeStream)
    {
        // Checked before any record is added, so the flags seen are only those set by earlier
        // write* calls; a writer with level 0 and no controls gets the extra records.
        if (level == 0 && context.getFlags() == 0)
            compressed = true;

        byte[] recordHead = {0x10, 0x00, 'd', 'a', 'e', 'h', 0x00, 0x00, 0x00,0x00, 0x00, 0x00, 0x00, 0x00, 0x10, 0x00};
        byte[] recordFoot = {0x10, 0x00, 't', 'o', 'o', 'f', 0x00, 0x00, 0x00,0x00, 0x00, 0x00, 0x00, 0x00, 0x10, 0x00};

        // Both extra records go to the left side of the text buffer before the head and foot
        // records from the loop that follows.
        if (compressed == true)
        {
            byte[] recordColor = {0x02, 0x00, 'd', 'c', 'e', 's', 0x00, 0x00, 0x00,0x00, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00};
            byte[] recordLoc= {0x02, 0x00, 'd', 'l', 'o', 'c', 0x00, 0x00, 0x00,0x00, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00};
            buffer.appendLeft(recordColor,0,recordColor.length);
            buffer.appendLeft(recordLoc,0,recordLoc.length);
        }

        // A stream whose type is neither TAG_HEADER nor TAG_FOOTER adds no left-side record but is
        // still written below.
        for (int i=0; i<headerStreams.size(); i++)
        {
            CtrlHeaderPacket recordStream = (CtrlHeaderPacket) headerStreams.get(i);
            if (recordStream.getType() == RecordTags.TAG_HEADER)
                buffer.appendLeft(recordHead,0, recordHead.length);
            else if (recordStream.getType() == RecordTags.TAG_FOOTER)
                buffer.appendLeft(recordFoot,0, recordFoot.length);
        }

        // Passes the total left-side size, so this must follow every appendLeft above; anything
        // prepended later would not be counted in the shift.
        sender.shiftPoints(buffer.getLeftSize());
        context.write(writeStream);
        buffer.write(writeStream);
        sender.write(writeStream);
        trailer.write(writeStream);

        if (compressed == true)
        {
            table.write(writeStream);
            tableWriter.write(writeStream);
        }

        // Each queued packet is written and then its items, each cast to RecordWriter, so an item
        // of another type ends the write with a ClassCastException.
        for (int i=0; i<headerStreams.size(); i++)
        {
            CtrlHeaderPacket recordStream = (CtrlHeaderPacket) headerStreams.get(i);
            recordStream.write(writeStream);
            ObjectList streams = recordStream.getItems();
            for (int j=0; j<streams.size(); j++)
            {
                RecordWriter nextStream = (RecordWriter) streams.get(j);
                nextStream.write(writeStream);
            }
        }

        for (int i=0; i<footerStreams.size(); i++)
        {
            CtrlHeaderPacket recordStream = (CtrlHeaderPacket) footerStreams.get(i);
            recordStream.write(writeStream);
            ObjectList streams = recordStream.getItems();
            for (int j=0; j<streams.size(); j++)
            {
                RecordWriter nextStream = (RecordWriter) streams.get(j);
                nextStream.write(writeStream);
            }
        }
    }

    // table record
    public void writeHeader(ConfigPacket writer)
    {
        // Despite the name, this queues the packet as a table record in footerStreams and appends
        // a 16-byte record to the right side of the text buffer.
        writer.setType(RecordTags.TAG_TABLE);
        footerStreams.add(writer);
        context.addFlags(2048);

        byte[] rec = {0x0B, 0x00, ' ', 'l', 'b', 't', 0x00, 0x00, 0x00,0x00, 0x00, 0x00, 0x00, 0x00, 0x0B, 0x00};
        buffer.appendRight(rec, 0, rec.length);
    }

    // gso record
    public void writeFooter(ConfigPacket writer)
    {
        // Same steps as writeHeader, but with the GSO tag and a different 16-byte record.
        writer.setType(RecordTags.TAG_GSO);
        footerStreams.add(writer);
        context.addFlags(2048);

        byte[] rec = {0x0B, 0x00, ' ', 'o', 's', 'g', 0x00, 0x00, 0x00,0x00, 0x00, 0x00, 0x00, 0x00, 0x0B, 0x00};
        buffer.appendRight(rec, 0, rec.length);
    }

    /**
     * Queues the packet with the auto-number tag and adds flag value 262144 instead of 2048.
     */
    public void writeInfo(MarginPacket numberWriter)
    {
        numberWriter.setType(RecordTags.TAG_AUTO_NUMBER);
        footerStreams.add(numberWriter);
        context.addFlags(262144);

        byte[] rec = {0x12, 0x00, 'o', 'n', 't', 'a', 0x00, 0x00, 0x00,0x00, 0x00, 0x00, 0x00, 0x00, 0x12, 0x00};
        buffer.appendRight(rec, 0, rec.length);
    }

    // start record carrying the level
    public void writeIndex(CtrlHeaderPacket writer, int level)
    {
        // The packet's type is the level itself, not a tag; the record built here is 16 bytes: two
        // marker bytes, four bytes from OZ.intToBytes(level), eight zero bytes and the marker
        // again.
        writer.setType(level);
        footerStreams.add(writer);
        context.addFlags(8);

        byte[] shapeStart1 = {0x03, 0x00};
        byte[] shapeStart2 = {0x00, 0x00,0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        buffer.appendRight(shapeStart1, 0, shapeStart1.length);
        buffer.appendRight(OZ.intToBytes(level), 0, 4);
        buffer.appendRight(shapeStart2, 0, shapeStart2.length);
        buffer.appendRight(shapeStart1, 0, shapeStart1.length);
    }

    // end record carrying the level; the writer is not queued
    public void writeIndexEnd(CtrlHeaderPacket writer, int level)
    {
        // Mirrors writeIndex with marker byte 0x04 and flag value 16, using the same 16-byte
        // layout.
        writer.setType(level);
        context.addFlags(16);

        byte[] shapeEnd1 = {0x04, 0x00};
        byte[] shapeEnd2 = {0x00, 0x00,0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        buffer.appendRight(shapeEnd1, 0, shapeEnd1.length);
        buffer.appendRight(OZ.intToBytes(level), 0, 4);
        buffer.appendRight(shapeEnd2, 0, shapeEnd2.length);
        buffer.appendRight(shapeEnd1, 0, shapeEnd1.length);
    }


    // header stream
    public void writeImage(CounterPacket imageWriter)
    {
        // Appends nothing now; the matching head record is added to the left side of the text
        // buffer when write runs.
        imageWriter.setType(RecordTags.TAG_HEADER);
        headerStreams.add(imageWriter);
        context.addFlags(65536);
    }

    // footer stream
    public void writeImageEnd(CounterPacket imageWriter)
    {
        // Goes into headerStreams like writeImage, not footerStreams, so it is written among the
        // header streams.
        imageWriter.setType(RecordTags.TAG_FOOTER);
        headerStreams.add(imageWriter);
        context.addFlags(65536);
    }

    public ParaHeaderPacket getContext() { return context; }
    public ParaTextPacket getBuffer() { return buffer; }
    public ParaCharShapePacket getSender() { return sender; }
    public ShapeContainer getTableWriter() { return tableWriter; }
    public ColorPacket getTable() { return table; }

    /**
     * A nonzero value keeps the next write from turning compressed on, but does not clear it once
     * set.
     */
    public void setLevel(int level) {this.level = level;}
}
