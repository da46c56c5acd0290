package oz.main;

/** Takes the XML messages a StreamLineReader collects from a child process's stream. */
interface XmlMessageHandler
{
	void handleMessage(String message);
}
