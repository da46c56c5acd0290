package oz.viewer.controller;

/**
 * One entry of ReportController's command queue: the command id and its two arguments, handled
 * later by the queue drain (drainCommandQueue, processQueuedCommands).
 */
class QueuedCommand {
    final int id;
    final Object command;
    final Object args;

    QueuedCommand(int id, Object command, Object args) {
        this.id = id;
        this.command = command;
        this.args = args;
    }
}
