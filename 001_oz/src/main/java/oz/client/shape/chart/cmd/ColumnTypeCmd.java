package oz.client.shape.chart.cmd;

/**
 * Base of the script commands of the chart types drawn per column (area, bar, line, pie …).
 */
public class ColumnTypeCmd extends ChartCmd {
	private static final long serialVersionUID = -3387613410264542817L;

	public ColumnTypeCmd(Object ps) {
		super(ps);
	}

	public ColumnTypeCmd() {
		this(null);
	}
}
