package app.export.excel.model;

/**
 * Picture effects in EMU-scaled values (100000 = one unit of the 16.16 input): outer shadow
 * distance and blur, reflection and glow radius. 0 means the effect is off.
 */
public class Effects {
    private int shadowDistance;
    private int shadowBlur;
    private int reflection;
    private int glowRadius;

    public int getShadowDistance() {
        return shadowDistance;
    }

    public void setShadowDistance(int value) {
        shadowDistance = value;
    }

    public int getShadowBlur() {
        return shadowBlur;
    }

    public void setShadowBlur(int value) {
        shadowBlur = value;
    }

    public int getReflection() {
        return reflection;
    }

    public void setReflection(int value) {
        reflection = value;
    }

    public int getGlowRadius() {
        return glowRadius;
    }

    public void setGlowRadius(int value) {
        glowRadius = value;
    }

    /** True when any effect is set. */
    public boolean hasEffects() {
        return shadowDistance != 0 || shadowBlur != 0 || reflection != 0 || glowRadius != 0;
    }
}
