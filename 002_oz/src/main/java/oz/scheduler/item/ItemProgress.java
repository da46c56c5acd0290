/*
 * Counts the processing steps an item has passed through advanceStep and turns that count into a
 * status string in getStatus.
 */
package oz.scheduler.item;

/**
 * Tracks the current progress of an item processing step
 */
class ItemProgress {
    private static final String[] STEP_NAMES = {
            "Creating a scheduled data module file at OZ Server.",
            "Creating Export files.",
            "Sending a mail."};

    private static final int STEP_COUNT = STEP_NAMES.length;

    private int step = 0;

    public ItemProgress() {
    }

    public final void advanceStep() {
        step++;
    }

    public String getFailedStatus() {
        return "Failed";
    }

    public final String getStatus() {
        // Steps 0 and 1 report "Failed"; after two advanceStep calls, step is 2 and the default
        // branch reports "Succeeded", as does any higher count.
        switch (step) {
            case 0:
            case 1:
                return "Failed";
            default:
                return "Succeeded";
        }
    }
}
