/*
 * Script commands for a subreport band that read and write properties of the wrapped
 * SubReportShape: master and subreport names, the fixed-master flag, the template name and its
 * parameters, and the template-fixed flag. With no component attached, getters return "" or false
 * and setters do nothing.
 */
package oz.client.shape.cmd;

import app.client.shape.SubReportShape;

public class OZCSubReportBandCmd extends OZCBandCmd {
   public OZCSubReportBandCmd(Object target) {
      super(target);
   }

   public OZCSubReportBandCmd() {
   }

   public String jsFunction_GetMasterName() {
      SubReportShape shape = (SubReportShape)this.m_pComp;
      return shape == null?"":shape.getMasterName();
   }

   public String jsFunction_GetSubReportName() {
      SubReportShape shape = (SubReportShape)this.m_pComp;
      return shape == null?"":shape.getSubreportName();
   }

   public boolean jsFunction_IsFixMaster() {
      SubReportShape shape = (SubReportShape)this.m_pComp;
      return shape == null?false:shape.isFixedMaster();
   }

   public void jsFunction_SetFixMaster(boolean fixed) {
      SubReportShape shape = (SubReportShape)this.m_pComp;
      if(shape == null) {
         return;
      } else {
         shape.document.checkEventAllowed(24);
         shape.setFixedMaster(fixed);
      }
   }

   /**
    * Unlike SetFixMaster and SetRemovePageHeaderFooter, the template setters run no event check
    * before writing.
    */
   public void jsFunction_SetSubReportTemplate(String templateName) {
      SubReportShape shape = (SubReportShape)this.m_pComp;
      if(shape != null) {
         shape.setTemplateName(templateName);
      }

   }

   public String jsFunction_GetSubReportTemplate() {
      SubReportShape shape = (SubReportShape)this.m_pComp;
      return shape == null?"":shape.getTemplateName();
   }

   public void jsFunction_SetSubReportTemplateParameter(String name, String value) {
      SubReportShape shape = (SubReportShape)this.m_pComp;
      if(shape != null) {
         // Each parameter is stored through setFileInfo under its name.
         shape.setFileInfo(name, value);
      }

   }

   public boolean jsFunction_IsRemovePageHeaderFooter() {
      SubReportShape shape = (SubReportShape)this.m_pComp;
      // RemovePageHeaderFooter is backed by the shape's template-fixed flag, which is read here
      // and written by the setter below.
      return shape == null?false:shape.isTemplateFixed();
   }

   public void jsFunction_SetRemovePageHeaderFooter(boolean remove) {
      SubReportShape shape = (SubReportShape)this.m_pComp;
      if(shape == null) {
         return;
      } else {
         shape.document.checkEventAllowed(26);
         shape.setTemplateFixed(remove);
      }
   }
}
