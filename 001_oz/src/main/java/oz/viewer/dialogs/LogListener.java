package oz.viewer.dialogs;

/** Told of new log text: the event 1232 (debug), 1233 (error) or 1234 (info), with two arguments. */
public interface LogListener {

	void onEvent(int event, int arg1, int arg2);
}
