package oz.client.shape.cmd;

/** Data Entry Type
 */
public class InputTypeConst {

	/** Buttons */
	public static final String Button = "Button";
	/** Checkbox */
	public static final String CheckBox = "CheckBox";
	/** Dropdown Listbox */
	public static final String ComboBox = "ComboBox";
	/** Image Picker */
	public static final String ImagePicker = "ImagePicker";
	/** NumericUpDown */
	public static final String NumericUpDown = "NumericUpDown";
	/** Radio Button */
	public static final String RadioButton = "RadioButton";
	/** Signpad */
	public static final String SignPad = "SignPad";
	/** Single Line Textbox */
	public static final String TextBox = "TextBox";
	/** Voice Recorder */
	public static final String VoiceRecorder = "VoiceRecorder";
	/** Radio Button Group */
	public static final String RadioButtonGroup = "RadioButtonGroup";
	/** Date and Time Picker */
	public static final String DateTimePicker = "DateTimePicker";
	/** Toggle Button */
	public static final String ToggleButton = "ToggleButton";
	/** Video Player */
	public static final String VideoPlayer = "VideoPlayer";
	/** Add Attachment Button */
	public static final String AttachmentButton = "AttachmentButton";
	/** None */
	public static final String None = "None";
}
