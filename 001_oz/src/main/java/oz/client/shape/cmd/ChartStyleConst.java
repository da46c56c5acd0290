package oz.client.shape.cmd;

/** Chart Style Consts
 */
public class ChartStyleConst {

	/** Vertical Line */
	public static final String VLine = "VLine";
	/** Vertical Line without Point */
	public static final String VLine_NoPoint = "VLine_NoPoint";
	/** Vertical Line Accumulative */
	public static final String VLine_Accumulative = "VLine_Accumulative";
	/** Vertical Line Accumulative without Point */
	public static final String VLine_Accumulative_NoPoint = "VLine_Accumulative_NoPoint";
	/** Vertical Line Percent */
	public static final String VLine_Percent = "VLine_Percent";
	/** Vertical Line Percent without Point */
	public static final String VLine_Percent_NoPoint = "VLine_Percent_NoPoint";
	/** 3D Vertical Line */
	public static final String VLine_3D = "VLine_3D";
	/** 3D Vertical Line Zwise */
	public static final String VLine_3D_Zwise = "VLine_3D_Zwise";
	/** Rotational 3D Vertical Line */
	public static final String VLine_Rotational_3D = "VLine_Rotational_3D";
	/** Rotational 3D Vertical Line Zwise */
	public static final String VLine_Rotational_3D_Zwise = "VLine_Rotational_3D_Zwise";
	/** Vertical Point */
	public static final String VPoint = "VPoint";
	/** Vertical Point Accumulative */
	public static final String VPoint_Accumulative = "VPoint_Accumulative";
	/** Vertical Point Percent */
	public static final String VPoint_Percent = "VPoint_Percent";
	/** Vertical Step */
	public static final String VStep = "VStep";
	/** Vertical Bar */
	public static final String VBar = "VBar";
	/** Vertical Bar Accumulative */
	public static final String VBar_Accumulative = "VBar_Accumulative";
	/** Vertical Bar Percent */
	public static final String VBar_Percent = "VBar_Percent";
	/** 3D Vertical Bar */
	public static final String VBar_3D = "VBar_3D";
	/** Vertical 3D Bar Bundle */
	public static final String VBar_3D_Bundle = "VBar_3D_Bundle";
	/** 3D Vertical Bar Accumulative */
	public static final String VBar_3D_Accumulative = "VBar_3D_Accumulative";
	/** 3D Vertical Bar Percent */
	public static final String VBar_3D_Percent = "VBar_3D_Percent";
	/** 3D Vertical Bar Zwise */
	public static final String VBar_3D_Zwise = "VBar_3D_Zwise";
	/** Rotational 3D Vertical Bar */
	public static final String VBar_Rotational_3D = "VBar_Rotational_3D";
	/** Rotational 3D Vertical Bar Zwise */
	public static final String VBar_Rotational_3D_Zwise = "VBar_Rotational_3D_Zwise";
	/** 3D Vertical Cone */
	public static final String VCone_3D = "VCone_3D";
	/** 3D Vertical Cone Accumulative */
	public static final String VCone_3D_Accumulative = "VCone_3D_Accumulative";
	/** 3D Vertical Cone Bundle */
	public static final String VCone_3D_Bundle = "VCone_3D_Bundle";
	/** 3D Vertical Cone Percent */
	public static final String VCone_3D_Percent = "VCone_3D_Percent";
	/** 3D Vertical Cone Zwise */
	public static final String VCone_3D_Zwise = "VCone_3D_Zwise";
	/** 3D Vertical Cylinder */
	public static final String VCylinder_3D = "VCylinder_3D";
	/** 3D Vertical Cylinder Accumulative */
	public static final String VCylinder_3D_Accumulative = "VCylinder_3D_Accumulative";
	/** 3D Vertical Cylinder Bundle */
	public static final String VCylinder_3D_Bundle = "VCylinder_3D_Bundle";
	/** 3D Vertical Cylinder Percent */
	public static final String VCylinder_3D_Percent = "VCylinder_3D_Percent";
	/** 3D Vertical Cylinder Zwise */
	public static final String VCylinder_3D_Zwise = "VCylinder_3D_Zwise";
	/** 3D Vertical Pyramid */
	public static final String VPyramid_3D = "VPyramid_3D";
	/** 3D Vertical Pyramid Accumulative */
	public static final String VPyramid_3D_Accumulative = "VPyramid_3D_Accumulative";
	/** 3D Vertical Pyramid Bundle */
	public static final String VPyramid_3D_Bundle = "VPyramid_3D_Bundle";
	/** 3D Vertical Pyramid Percent */
	public static final String VPyramid_3D_Percent = "VPyramid_3D_Percent";
	/** 3D Vertical Pyramid Zwise	 */
	public static final String VPyramid_3D_Zwise = "VPyramid_3D_Zwise";
	/** Vertical Area */
	public static final String VArea = "VArea";
	/** Vertical Area Accumulative */
	public static final String VArea_Accumulative = "VArea_Accumulative";
	/** Vertical Area Percent */
	public static final String VArea_Percent = "VArea_Percent";
	/** 3D Vertical Area */
	public static final String VArea_3D = "VArea_3D";
	/** Vertical 3D Area Accumulative */
	public static final String VArea_3D_Accumulative = "VArea_3D_Accumulative";
	/** Vertical 3D Area Percent */
	public static final String VArea_3D_Percent = "VArea_3D_Percent";
	/** Vertical 3D Area Zwise */
	public static final String VArea_3D_Zwise = "VArea_3D_Zwise";
	/** Rotational 3D Vertical Area */
	public static final String VArea_Rotational_3D = "VArea_Rotational_3D";
	/** Rotational 3D Vertical Area Zwise */
	public static final String VArea_Rotational_3D_Zwise = "VArea_Rotational_3D_Zwise";
	/** Pie */
	public static final String Pie = "Pie";
	/** Split pie */
	public static final String Pie_Split = "Pie_Split";
	/** 3D Pie */
	public static final String Pie_3D = "Pie_3D";
	/** 3D Split pie */
	public static final String Pie_Split_3D = "Pie_Split_3D";
	/** Vertical Cylinder */
	public static final String VCylinder ="VCylinder";
	/** Vertical Cylinder Accumulative */
	public static final String VCylinder_Accumulative = "VCylinder_Accumulative";
	/** Vertical Cylinder Percent */
	public static final String VCylinder_Percent = "VCylinder_Percent";
	/** Vertical Scatter */
	public static final String VScatter = "VScatter";
	/** Vertical Scatter Line */
	public static final String VScatter_Line = "VScatter_Line";
	/** Vertical Scatter Line without Point */
	public static final String VScatter_Line_NoPoint = "VScatter_Line_NoPoint";
	/** Radiant */
	public static final String Radiant = "Radiant";
	/** Radiant without Point */
	public static final String Radiant_NoPoint = "Radiant_NoPoint";
	/** Radiant Accumulative */
	public static final String Radiant_Accumulative = "Radiant_Accumulative";
	/** Radiant Accumulative without Point */
	public static final String Radiant_Accumulative_NoPoint = "Radiant_Accumulative_NoPoint";
	/** Radiant Percent */
	public static final String Radiant_Percent = "Radiant_Percent";
	/** Radiant Percent without Point */
	public static final String Radiant_Percent_NoPoint = "Radiant_Percent_NoPoint";
	/** Gauge */
	public static final String Gauge = "Gauge";
	/** Horizontal Step */
	public static final String HStep = "HStep";
	/** Horizontal Bar Bundle */
	public static final String HBar_Bundle = "HBar_Bundle";
	/** Horizontal Bar Percent */
	public static final String HBar_Percent = "HBar_Percent";
	/** 3D Horizontal Bar Bundle */
	public static final String HBar_3D_Bundle = "HBar_3D_Bundle";
	/** 3D Horizontal Bar Accumulative */
	public static final String HBar_3D_Accumulative = "HBar_3D_Accumulative";
	/** 3D Horizontal Bar Percent */
	public static final String HBar_3D_Percent = "HBar_3D_Percent";
	/** 3D Horizontal Cone Accumulative */
	public static final String HCone_3D_Accumulative = "HCone_3D_Accumulative";
	/** 3D Horizontal Cone Bundle */
	public static final String HCone_3D_Bundle = "HCone_3D_Bundle";
	/** 3D Horizontal Cone Percent */
	public static final String HCone_3D_Percent = "HCone_3D_Percent";
	/** 3D Horizontal Cylinder Accumulative */
	public static final String HCylinder_3D_Accumulative = "HCylinder_3D_Accumulative";
	/** 3D Horizontal Cylinder Bundle */
	public static final String HCylinder_3D_Bundle = "HCylinder_3D_Bundle";
	/** 3D Horizontal Cylinder Percent */
	public static final String HCylinder_3D_Percent = "HCylinder_3D_Percent";
	/** 3D Horizontal Pyramid Bundle */
	public static final String HPyramid_3D_Bundle = "HPyramid_3D_Bundle";
	/** 3D Horizontal Pyramid Percent */
	public static final String HPyramid_3D_Percent = "HPyramid_3D_Percent";
	/** Horizontal Area */
	public static final String HArea = "HArea";
	/** Horizontal Area Accumulative */
	public static final String HArea_Accumulative = "HArea_Accumulative";
	/** Horizontal Area Percent */
	public static final String HArea_Percent = "HArea_Percent";
	/** 3D Horizontal Area Accumulative */
	public static final String HArea_3D_Accumulative = "HArea_3D_Accumulative";
	/** 3D Horizontal Area Percent */
	public static final String HArea_3D_Percent = "HArea_3D_Percent";
	/** Horizontal Cylinder */
	public static final String HCylinder = "HCylinder";
	/** Horizontal Cylinder Accumulative */
	public static final String HCylinder_Accumulative = "HCylinder_Accumulative";
	/** Vertical Custom */
	public static final String VCustom = "VCustom";
	/** Horizontal Custom */
	public static final String HCustom = "HCustom";
	/** Accumulative Vertical Custom */
	public static final String VCustom_Accumulative = "VCustom_Accumulative";
	/** Accumulative Horizontal Custom */
	public static final String HCustom_Accumulative = "HCustom_Accumulative";
	/** Vertical Percent Custom */
	public static final String VCustom_Percent = "VCustom_Percent";
	/** Horizontal Percent Custom */
	public static final String HCustom_Percent = "HCustom_Percent";
	/** Vertical 3D Custom */
	public static final String VCustom_3D = "VCustom_3D";
	/** Vertical 3D Custom Zwise */
	public static final String VCustom_3D_Zwise = "VCustom_3D_Zwise";
}
