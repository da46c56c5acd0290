package oz.notify;

public class OZNotifyListener
{
}
