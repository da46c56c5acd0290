package oz.scheduler.udl.impl;

public class OZEndTargetImpl {
}
