package oz.scheduler.main;

/**
 * TaskInfoManager와 함께 쓰이는 두 개의 카운터를 가진다.
 */
class TaskState
{
	/**
	 * Both counters start at zero and are package-visible.
	 */
	int pendingCount;
	int failedCount;
	final TaskInfoManager taskInfoManager;
	
	/**
	 * @param tim TaskInfoManager
	 */
	TaskState(TaskInfoManager tim)
	{
		taskInfoManager = tim;
		pendingCount = 0;
		failedCount = 0;
	}
}
