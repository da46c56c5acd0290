/*
 * Adds a color and an alpha value to a bounded command and writes them as two 32-bit values after
 * the base fields; color defaults to 0xffffff and alpha to -1.
 */
package oz.b.writer;

public class ColorCommand extends BoundedCommand {
    public int color = 0xffffff;
    public int alpha = -1;

    public ColorCommand() {
        super();
    }

    public void hasNoBounds(int c) {
        this.color = c;
    }

    public void setAlpha(int blend) {
        this.alpha = blend;
    }

    @Override
    public int write(ResourceCache context, CommandBuffer command) {
        int h = super.write(context, command);
        StreamWriter.writeLength(command.getBuffer(), this.color);
        StreamWriter.writeLength(command.getBuffer(), this.alpha);
        return h;
    }
    
}
