/*
 * Bounded command of type 'a' carrying two colors and a third value kept as stops, written as
 * three 32-bit values after the base fields. setBounds rounds each corner coordinate with
 * roundTo(..., 2). CanvasRecorder passes the end color and stops through toArgb first.
 */
package oz.b.writer;

public class GradientCommand extends BoundedCommand {
    public int startColor = 0, endColor = 0, stops = 0;

    public GradientCommand() {
        super();
    }

    @Override
    public int getType() {
        return 'a';
    }

    public void setBounds(float x0, float y0, float x1, float y1, int color1, int color2, int alphaBlend) {
        this.minX = roundTo(x0, 2);
        this.minY = roundTo(y0, 2);
        this.maxX = roundTo(x1, 2);
        this.maxY = roundTo(y1, 2);
        this.startColor = color1;
        this.endColor = color2;
        this.stops = alphaBlend;
    }

    @Override
    public int write(ResourceCache context, CommandBuffer command) {
        int h = super.write(context, command);
        StreamWriter.writeLength(command.getBuffer(), this.startColor);
        StreamWriter.writeLength(command.getBuffer(), this.endColor);
        StreamWriter.writeLength(command.getBuffer(), this.stops);
        return h;
    }
    
}
