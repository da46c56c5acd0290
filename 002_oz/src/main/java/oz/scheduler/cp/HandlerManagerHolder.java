/*
 * Holds one shared OZHandlerManage, created when this class is first initialized.
 */
package oz.scheduler.cp;

class HandlerManagerHolder {
    static final OZHandlerManage handlerManager = new OZHandlerManage();
}
