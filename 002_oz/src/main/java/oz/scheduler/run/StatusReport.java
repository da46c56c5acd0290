/*
 * Tracks how far a scheduled export got and renders that as a text report. The step starts at -1,
 * advanceStep moves it forward as each stage starts, setStep can jump to 5 for a cancel, and
 * complete marks success. getStatus and buildReport both read that single value.
 */
package oz.scheduler.run;

import oz.scheduler.ServerInfo;
import oz.scheduler.task.ExportRequest;
import oz.scheduler.task.SchedulerTask;

class StatusReport {

    /**
     * Indices run from 0 to 3; the cancel text sits at index 3 and is reached from step 5 through
     * step - 2.
     */
    private static final String[] stepNames = {
	"Creating a scheduled data module file at OZ Server.", // 0
	"Creating Export files.",				 // 1
	"Sending a mail.", 				         // 2
	"Exporting Canceled"                            // 5
    };

    private static final int stepCount = stepNames.length;

    /**
     * -1 before any stage, 0 to 2 for the stage under way, 4 after complete, 5 when canceled.
     */
    private int step;

    public StatusReport() {
	step = -1;
    }

    public final void advanceStep() {
	step++;
    }

    public final void complete() {
	// Completing sets step to the array length (4): getStatus reports success and buildReport
	// prints only the detail text.
	step = stepCount;
    }

    public final void setStep(int newValue) {
	step = newValue;
    }

    public final String buildReport(SchedulerTask task, String detail) {
	StringBuffer sb = new StringBuffer();
	ServerInfo sInfo = task.getServerInfo();
	sb.append("------------------------------------------------------------------\n");
	sb.append("OZ Server Information : ");
	if(sInfo.getIsDaemon()){
	    sb.append("   IP : ").append(sInfo.getIP()).append(" , Port : ").append(sInfo.getPortNo());
	}else{
	    sb.append("   URL : ").append(sInfo.getURL());
	}
	sb.append("\nScheduled Task ID : "+task.getTaskId());
        sb.append("\n------------------------------------------------------------------\n\n");
	sb.append("Message : "+getStatus()).append("\n\n");

	if(step==stepCount){
	    sb.append(detail);
	} else {
        try {
            // Tasks that are not ExportRequest throw here and take the catch branch. When
            // scheduled data is not used, the first success line reads "Start scheduler init."
            // instead of stepNames[0].
            boolean bStartSchedulerInit = ((ExportRequest)task).isUseScheduledData();
            
            // Example: step 2 lists stepNames 0 and 1 as successes, then names stepNames[2] as the
            // failed step, under status "Mailing Failed".
            for(int i=0; i<Math.min(step, stepCount - 1); i++){
                    if(task instanceof ExportRequest){
                        if(!bStartSchedulerInit && i==0)
                            sb.append("** Success Step : ").append("Start scheduler init.");
                        else
                            sb.append("** Success Step : ").append(stepNames[i]);
                    }
            }
        }
        catch (ClassCastException e){
            // For other task types, each step passed prints the same init line, so step 2 prints
            // it twice.
            for(int i=0; i<step; i++){
                sb.append("** Success Step : ").append("Start scheduler init.");
            }
        }        
        if(step == 5){
            sb.append("\n** Fail Step    : ").append(stepNames[step - 2]).append("\n\n");
        } else {
		// Step -1 is clamped to 0, so a failure before any stage still names the first stage.
		sb.append("\n** Fail Step    : ").append(stepNames[Math.max(step, 0)]).append("\n\n");
	}	
	sb.append("Detaild Message : \n\n");
	sb.append(detail);
    }

	return sb.toString();
    }

    public final String getStatus() {
	// Steps 3 and 4, and any value not listed, report "Succeeded".
	switch (step) {
	case -1:
	case 0:
	    return "Failed";
	case 1:
	    return "Exporting Failed";
	case 2:
	    return "Mailing Failed";
	case 5:
	    return "Exporting Canceled";
	}
	return "Succeeded";
    }

}
