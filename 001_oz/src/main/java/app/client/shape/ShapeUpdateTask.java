/*
 * Runs the document's extra data under a name with the document's script and template objects, or
 * drops the extra data once it is no longer active.
 */
package app.client.shape;

class ShapeUpdateTask implements Runnable{
    final String name;
    final ShapeDocument report;

    ShapeUpdateTask(ShapeDocument shapeDocument, String str){
        report = shapeDocument;
        name = str;
    }

    public void run(){
        if (!report.extraData.isActive()){
            report.extraData = null;
            return;
        }
        report.extraData.run(name, report.getScriptObject(true),
                report.getTemplateObject(true));
    }
}
