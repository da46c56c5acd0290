package oz.scheduler.holiday;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * One named holiday: a base day (date pattern such as yyyy-MM-dd), a calendar type (solar or
 * lunar) and a range of days before (start) and after (end) the base day.
 */
public class TaskHolidayInfo
{
    private String name = null;
    private String baseDay = "";
    private String type = "";
    private int start = 0;
    private int end = 0;

    public TaskHolidayInfo(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getBaseDay()
    {
        return baseDay;
    }

    public void setBaseDay(String baseDay)
    {
        this.baseDay = baseDay;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * A type of "lunar" marks the base day as a lunar date; any other type is solar.
     */
    public boolean isLunar()
    {
        return "lunar".equalsIgnoreCase(type);
    }

    public int getStart()
    {
        return start;
    }

    public void setStart(int start)
    {
        this.start = start;
    }

    public int getEnd()
    {
        return end;
    }

    public void setEnd(int end)
    {
        this.end = end;
    }

    /**
     * Format is name, base day, type, start, end; write uses the same order.
     */
    public void read(OZDataInputStream in) throws IOException
    {
        name = in.readString();
        baseDay = in.readString();
        type = in.readString();
        start = in.readInt();
        end = in.readInt();
    }

    public void write(OZDataOutputStream out) throws IOException
    {
        out.writeString(name);
        out.writeString(baseDay);
        out.writeString(type);
        out.writeInt(start);
        out.writeInt(end);
    }

    @Override
    public String toString()
    {
        return "[Name=" + name + "][BaseDay=" + baseDay + "][Type=" + type + "][Start=" + start + "][End=" + end + "]";
    }
}
