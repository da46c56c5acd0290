package resource;

import java.util.ListResourceBundle;

/**
 * Chinese (China) entries of the "resource.Message" bundle. ResourceBundle finds this class by its
 * name: the base name plus the "_zh_CN" locale suffix. Renaming or moving the class hides it from
 * lookups for that locale, and the lookup then falls back to the less specific bundles. A key
 * missing here is also looked up in the parent bundles, so an entry can be dropped only if a
 * parent supplies it.
 */
public class Message_zh_CN extends ListResourceBundle {
	/**
	 * ListResourceBundle calls this once, on the first lookup, and copies every pair into its own
	 * map. Edits made to the array after that point are not seen by the bundle already loaded.
	 */
	@Override
	public Object[][] getContents() {
		// Returns the shared static array itself, not a copy.
		return contents;
	}
	/**
	 * Each row must be a key and a value, in that order. Keys must be Strings. A null key or null
	 * value makes the bundle throw when it builds its map. The order of rows does not matter for
	 * lookup, except when a key repeats: the later row then replaces the earlier one. This is the
	 * case for "save.path.label", whose two rows hold the same text. Numeric keys such as "61069"
	 * and the dotted keys are plain strings, matched exactly, so "1164", "1164_" and "1164_1" are
	 * three separate entries. Values are returned exactly as written, including "\n", "\r\n",
	 * trailing spaces and the <HTML> markup, which Swing labels render as HTML. Some values are
	 * file names such as "n_rt1.gif" rather than display text, so translating them would break
	 * whatever loads those files. A row whose value is "" still counts as found, so no parent
	 * bundle is consulted for that key.
	 */
	static final Object[][] contents = {
		{"file.List.label" , "文件类型"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"export.List.label" , "发送到"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"save.path.label" , "保存位置"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"file.menu.label" , "文件(F)"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"open.label" , "打开(O)"},	//$NON-NLS-1$ //$NON-NLS-2$  
		{"save.label" , "保存(S)"},	//$NON-NLS-1$ //$NON-NLS-2$  
		{"print.label" , "打印(P)"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"close.label" , "关闭(C)"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"allClose.label" , "全部关闭(F)"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"exit.label" , "结束(X)"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"view.menu.label" , "视图"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"edit.menu.label" , "工具(T)"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"hand.mode.label" , "手形工具"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"edit.mode.label" , "编辑模式"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"textselect.mode.label" , "文本选择模式"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"comment.mode.label" , "注释模式"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"tree.label" , "显示报表树"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"thumbnail.label" , "显示缩略图"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"page.label" , "页面设置"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"realSize.label" , "实际大小"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"screen.label" , "适合窗口"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"width.label" , "适合宽度"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"contents.label" , "适合可见"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"pirntWidth.label" , "打印大小"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"hand.popup.page.display.label" , "页面显示"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"singlePage.label" , "单页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"singlePageContinuous.label" , "单页连续"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"continuous.label" , "连续"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"help.menu.label" , "帮助(H)"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"help.label" , "帮助"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"info.label" , "产品 信息(A)..."},	//$NON-NLS-1$ //$NON-NLS-2$
		{"open.tooltip" , "打开"},	//$NON-NLS-1$ //$NON-NLS-2$  
		{"save.tooltip" , "保存"},	//$NON-NLS-1$ //$NON-NLS-2$  
		{"tohori.tooltip" , "更改纸张方向"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"tovert.tooltip" , "更改纸张方向"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"single_fittoframe.tooltip" , "按适合窗口单页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"continuous_fittowidth.tooltip" , "按适合宽度单页连续"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"print.tooltip" , "打印"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"searchParam.tooltip" , "查询"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"ozd.tooltip" , "保存为 OZD"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"pdf.tooltip" , "保存为 PDF"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"xls.tooltip" , "保存为 XLS"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"nxl.tooltip" , "保存为 NXL"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"cell.tooltip" , "保存为 CELL"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"doc.tooltip" , "保存为 DOC"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"ppt.tooltip" , "保存为 PPT"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"html.tooltip" , "保存为 HTML"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"csv.tooltip" , "保存为 CSV"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.tooltip" , "保存为 TXT"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"jpg.tooltip" , "保存为 JPG"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"png.tooltip" , "保存为 PNG "},	//$NON-NLS-1$ //$NON-NLS-2$
		{"gif.tooltip" , "保存为 GIF "},	//$NON-NLS-1$ //$NON-NLS-2$
		{"tif.tooltip" , "保存为 TIF"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"svg.tooltip" , "保存为 SVG"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"hml.tooltip" , "保存为 HML"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"hml97.tooltip" , "保存为 HML"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"mail.tooltip" , "发送邮件"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"mht.tooltip" , "保存为 MHT"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"info.tooltip" , "关于 OZ Report Viewer"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"help.tooltip" , "帮助"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"exit.tooltip" , "结束"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"etc.tooltip" , "其他菜单"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"close.tooltip" , "关闭"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"closeall.tooltip" , "全部关闭"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"big.tooltip" , "放大"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"small.tooltip" , "缩小"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"normal.tooltip" , "还原"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"pagesetup.tooltip" , "页面设置"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"fullLeft.tooltip" , "同一行的第一页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"left.tooltip" , "同一行的上一页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"right.tooltip" , "同一行的下一页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"fullRight.tooltip" , "同一行的最后一页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"fullUp.tooltip" , "同一列的第一页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"up.tooltip" , "同一列的上一页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"down.tooltip" , "同一列的下一页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"fullDown.tooltip" , "同一列的最后一页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"tree.tooltip" , "显示报表树"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"page.tooltip" , "页面导航"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"refresh.tooltip" , "刷新"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"parameter.tooltip" , "输入参数"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"memo.tooltip" , "添加 Memo"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"line.tooltip" , "添加直线"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"arrow.tooltip" , "添加箭头"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"rect.tooltip" , "添加矩形"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"circle.tooltip" , "添加椭圆"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"checkmark.tooltip" , "Add checkmark"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"data.tooltip" , "保存数据"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"find.tooltip" , "查找..."},	//$NON-NLS-1$ //$NON-NLS-2$
		{"copyinputxml.tooltip" , "复制输入数据 (xml)"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"copyinputjson.tooltip" , "复制输入数据 (json)"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"bankBookPrint.tooltip" , "存折打印机打印"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"ID_REPORT_CLOSE" , "关闭"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"firstpage.tooltip" , "第一页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"previouspage.tooltip" , "上一页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"nextpage.tooltip" , "下一页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"lastpage.tooltip" , "最后一页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"hand.mode.tooltip" , "手形工具"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"edit.mode.tooltip" , "编辑模式"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"textselect.mode.tooltip" , "文本选择模式"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"pen.tooltip" , "画笔"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"hpen.tooltip" , "荧光笔"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"eraserpen.tooltip" , "橡皮擦"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"clear.tooltip" , "全部删除"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"pen.size.tooltip" , "粗细"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"pen.color.tooltip" , "颜色"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"input.mode.tooltip" , "输入模式"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"comment.mode.tooltip" , "注释模式"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"export.msg.confirm" , " is exist. \n replace?"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"export.msg.confirm.title" , "confirm saveas"},	//$NON-NLS-1$ //$NON-NLS-2$  
		{"128" , "Report Viewer"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"32901" , "已经复制到了剪贴板上 。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61081" , "年"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61082" , "季度"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61083" , "月"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61084" , "日"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61069" , "数据查询开始时间:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61070" , "数据查询完成时间:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61071" , "绑定起始时间:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"61072" , "绑定完成时间:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"61075" , "模板生成开始时间:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61076" , "模板生成完成时间:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61077" , "输出开始时间:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"61078" , "输出完成时间:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"61023" , "缓存生成成功。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61024" , "正在读取缓存于本地的报表 Form。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61025" , "正在生成报表模板。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61026" , "正在读取缓存于本地的数据。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61027" , "正在准备连接服务器。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61028" , "成功连接服务器。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61029" , "正在从服务器读取报表 Form。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61030" , "正在从服务器读取数据。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61031" , "报表模板生成信息"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61032" , "正在生成报表。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61033" , "准备"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61034" , "正在打开 OZD 文件。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61035" , "正在生成报表。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61036" , "信息"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"26" , "安全控件不符，无法打开文件。"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61125" , "参数"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61126" , "该参数值为错误的 RGB 值。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61127" , "用于参数的缩放值有错。"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"62021" , "不正确的参数，质量值错误。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61128" , "输入的下级报表数量设置出错。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61129" , "报表刷新周期输入值无效。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61130" , "无效的 PDF 保存范围。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61131" , "错误的打印份数。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61132" , "多页打印的每页打印的张数无效。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61133" , "打印机后台打印值无效。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61134" , "设置了错误的窗口宽度。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61135" , "设置了错误的窗口高度。"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"61136" , "设置了错误的窗口 X 坐标。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61137" , "设置了错误的窗口 Y 坐标。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61138" , "设置的图标大小参数值无效。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61139" , "参数值无法转换为数字。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61140" , "错误的页面之间的行数。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61038" , "JAR 库加载失败。\n程序可能无法正常运行。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61121" , "资源库不存在的信息代码。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61114" , ",./?_"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"60012" , "通知"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"60013" , "没有查询的数据"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61002" , "连接选项确认完成。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61005" , "正在生成报表模板。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61006" , "开始接收报表 Form。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61007" , "开始接收数据模块。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61008" , "开始绑定报表。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61009" , "报表 Form 接收完成。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61010" , "数据模块接收完成。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61013" , "开始连接选项确认。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61042" , "正在运行 OZ Report Viewer。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61159" , ""},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61160" , ""},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61161" , ""},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61162" , ""},	//$NON-NLS-1$ //$NON-NLS-2$
		{"32831" , "打开"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"32784" , "同一行的第一页"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"32785" , "同一行的上一页"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"32786" , "同一行的下一页"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"32787" , "同一行的最后一页"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"32788" , "还原"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"32789" , "放大"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"32790" , "缩小"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"32791" , "页面导航"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"32792" , "同一列的第一页"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"32793" , "同一列的上一页"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"32794" , "同一列的下一页"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"32795" , "同一列的最后一页"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"32796" , "保存"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"32798" , "保存数据"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"57602" , "关闭当前打开的文件。\n关闭"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"57607" , "打印当前打开的文件。\n打印"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"57664" , "产品 信息(A)... "},					//$NON-NLS-1$ //$NON-NLS-2$
		{"57665" , "结束"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"32" , "存折打印机打印"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"32776" , "显示报表树"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"32777" , "显示缩略图"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"32888" , "页面设置"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"32880" , "刷新"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"32802" , "输入参数"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"32803" , "添加 Memo"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"32804" , "添加直线"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"32805" , "添加箭头"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"32806" , "添加矩形"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"32807" , "添加椭圆"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"32808" , "Add checkmark"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"32886" , "查找"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"62037" , "查看控制台..."},			//$NON-NLS-1$ //$NON-NLS-2$
		{"59152" , "第一页"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"59151" , "上一页"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"59153" , "下一页"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"59154" , "最后一页"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"31" , "更改纸张方向"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"32833" , "关闭"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"32832" , "打印"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61111" , "输出成功。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"92000" , "错误的打印范围。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"92001" , "未输入打印范围。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"92002" , "错误行范围。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"92003" , "未输入行范围。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61115" , "Disk File"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61117" , "邮件"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61152" , "OZ 邮件"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61016" , "自定义"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61018" , "打印默认纸张"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61157" , "无法生成用户自定义的打印机。是否要使用默认打印机？"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61158" , "超过可处理的最大尺寸。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"248" , "n_rt1.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"249" , "n_rt2.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"251" , "n_lt1.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"252" , "n_lt2.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"253" , "n_tm1.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"254" , "n_tm2.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"255" , "n_u1.gif"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"256" , "n_u2.gif"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"257" , "n_lm1.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"258" , "n_lm2.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"259" , "n_l1.gif"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"260" , "n_l2.gif"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"261" , "n_r1.gif"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"262" , "n_r2.gif"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"263" , "n_rm1.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"264" , "n_rm2.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"265" , "n_lb1.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"266" , "n_lb2.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"267" , "n_rb1.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"268" , "n_rb2.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"269" , "n_bm1.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"270" , "n_bm2.gif"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"271" , "n_d1.gif"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"272" , "n_d2.gif"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61181" , "ANSI"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61182" , "Unicode"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61183" , "server_baseline_datetime 参数值使用格式错误。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"5" , "<HTML>请键入行号和/或用逗号(, )<BR>分隔的行范围。例如）1-3，5，12</HTML>"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"4" , "<HTML>请键入行号和/或用空白( )<BR>分隔的行范围。例如）1,3 5 12</HTML>"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"60016" , "标签格式"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61052" , "<HTML><BR>注意: 该电脑程序受著作权法和国际协约的保护。<BR><BR>非法复制及发布全部或部分 程序的行为，<BR>将受到民事及 刑事法的严厉追究，并成为起诉原由。</HTML>"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"33" , "By Report"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61074" , "打印完成时间:"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"61073" , "打印开始时间:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"44924" , "直接输入及选择缩放大小。\n缩放选择"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61066" , "全部"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61063" , "信息"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61064" , "验证"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61065" , "错误"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61145" , "无法生成工作目录文件夹。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"61146" , "应用软件程序"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"61156" , "请添加发件人。"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"61040" , "正在准备无预览打印或输出。"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"61046" , "属性编辑"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61047" , "移动"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61048" , "输入"},						//$NON-NLS-1$ //$NON-NLS-2$
		{"61049" , "链接"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61053" , "矩形"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61054" , "椭圆"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61067" , "CheckMark"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"61055" , "直线"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61056" , "箭头"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61057" , "图表"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61058" , "Memo 标签"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"61059" , "标签"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61060" , "条码"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61061" , "二维条码"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"61062" , "图片"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61050" , "允许"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61051" , "不允许"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61043" , "正在打印。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61045" , "正在进行输出。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61153" , "正在发送邮件。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"61154" , "请设置邮件服务器地址。"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"61155" , "请添加收件人。"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"61079" , "保存选项"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61120" , "保存选项"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61119" , "PDF 保存选项"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61118" , "CSV 保存选项"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62028" , "Nexcel 保存选项"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62029" , "Nexcel 保存选项(高级)"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62039" , "Cell 保存选项"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62040" , "Cell 保存选项(高级)"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"8" , "保存为 PDF"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"9" , "保存为 XLS"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"32894" , "保存为 XLSX"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"10" , "保存为 DOC"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"11" , "保存为 OZD"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"12" , "保存为 HTML"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"13" , "保存为 PPT"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"14" , "保存为 SVG"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"15" , "保存为 TXT"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"16" , "保存为 CSV"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"17" , "保存为 TIF"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"18" , "保存为 JPG"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"39" , "保存为 PNG"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"40" , "保存为 GIF"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"19" , "保存为 HML"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"20" , "发送邮件"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"22" , "保存为 HML"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"34" , "保存为 MHT"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"38" , "保存为 NXL"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"61113" , "报表模板生成完成。"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"59150" , "页面工具栏"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"21" , "要保存被链接的文件吗? 需要\r\n保存选择[是]，直接执行选择[不是]。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"60014" , "确定"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"60015" , "取消"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"60019" , "是"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"60020" , "否"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"password.label" , "密码"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"password.label.text1" , "密码"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"password.label.text2" , "打开口令"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"password.label.text3" , "密码"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"password.confirm.label" , "确认密码"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"password.confirm.label1" , "确定"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"password.confirm.label2" , "确认打开口令"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"password.confirm.label3" , "确认密码"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"save.type.label" , "分隔符"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"seperator.label" , "分隔符"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"userdefined.label" , "自定义"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"1211" , "缩进"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"save.path.label" , "保存位置"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"find.label.text" , "查找"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"save.method.label" , "保存方式"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"encoding.label.text" , "编码 :"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"memo.add.possible.text" , "包含编辑内容"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"1187" , "保存所有报表"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"1188" , "包含图片"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"1223" , "将图表保存为图片"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"1219" , "允许打印"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"master.password.confirm.text" , "确认修改口令"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"master.password.text" , "修改口令"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"edit.protection.text" , "限制修改"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"user.password.confirm.text" , "确认打开口令"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"user.password.text" , "打开口令"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"open.protection.text" , "限制打开"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"open.protection.text2" , "保护"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"61116" , "应用程序"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"keyword.text" , "关键字"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"subject.text" , "主题"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"writer.text" , "作者"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"title.text" , "标题"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"document.information.text" , "文档信息"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"oz.reoprt.viewer.information.text" , "产品 信息 "},			//$NON-NLS-1$ //$NON-NLS-2$
		{"product.information.text" , "产品信息"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1265" , "错误代码:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1266" , "信息:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1164_" , "详细"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1267" , "详细信息:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"margin.text" , "页边距"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"top.direction.text" , "上:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"left.direction.text" , "左:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"right.direction.text" , "右:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"bottom.direction.text" , "下:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"use.unit.text" , "度量单位"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"unit.text" , "单位:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"margin.option.text" , "页边距选项"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1239__" , "默认页边距"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1240_" , "自动调整"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"page.information.text" , "纸张信息"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"print.text" , "打印"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"printer.text" , "打印机"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"name.text" , "名称"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1166_1" , "打印到文件"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"paper.direction.text" , "纸张方向"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1236" , "纵向"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1237" , "横向"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"multi.document.text" , "多文档"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1027" , "打印所有文件"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"print.range.text" , "打印范围"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1028" , "全部"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1081" , "当前页"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1082" , "选定页"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1031" , "自定义 :"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"page.range.detail.text1" , "请键入页码和/"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"page.range.detail.text2" , "或用逗号分隔的页码范围。"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"page.range.detail.text3" , "(例如：1.3.5-12)"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"export.range.detail.text1" , "请键入页码和/或用逗号分隔的页码范围。"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"export.range.detail.text2" , "(例如：1.3.5-12)"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"print.number.count.text" , "打印份数"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"number.count.text" , "份数"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"count.text" , "份"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1038" , "逐份打印"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1039" , "后台打印"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"paper.setup.text" , "纸张设置"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"desing.paper.text" , "设计纸张"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"print.possible.paper.text" , "打印纸张"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1035" , "纸张信息"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1051" , "按纸张大小缩放"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"option.text" , "选项"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1164" , "保存"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"search.contents.text" , "查找内容"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"next.search.text" , "查找下一个"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"word.unit.text" , "全字匹配"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"case.sensetive.text" , "区分大小写"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"up.search.text" , "向上"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"down.search.text" , "向下"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"search.direction.text" , "方向"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"mail.send.text" , "发送邮件"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"mail.recieve.person.text" , "收件人:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"mail.recieve.cc.text" , "抄送:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"mail.recieve.bcc.text" , "密件抄送:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"mail.title.text" , "标题:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"mail.attatch.text" , "附件:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"mail.contents.text" , "正文:"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1165_1" , "邮件设置"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"mail.send.ok.text" , "传送"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"smtp.server.information.text" , "发送邮件(SMTP)服务器"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"mail.server.address.text" , "服务器地址 :"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"mail.server.port.text" , "服务器端口 :"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"mail.send.person.text" , "发件人 :"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1239_" , "SMTP 服务器需要身份验证"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"mail.auth.person.text" , "帐户名 :"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"mail.auth.password.text" , "密码 :"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"save.path.confirm.text" , "确认保存路径"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"save.path.confirm.detail.text" , "以下保存路径"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"print.method.text" , "色彩"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1239" , "黑白打印"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"large.bundle.text" , "整张打印"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"1231" , "分页打印"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"print.percent.text" , "缩放打印"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"enlarged.small.percent.text" , "缩放比例"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"paper.selection.text" , "纸张来源"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"paper.provider.text" , "纸张来源"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"1215" , "多页"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"one.page.print.number.text" , "每面打印页数"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"print.sequence.text" , "页面顺序"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"1046" , "横向"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"1042" , "纵向"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"print.direction.text" , "打印方向"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"duplex.print.text" , "双面打印"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"1258" , "无"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"1238" , "长边翻页"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"1240" , "短边翻页"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"spooling.page.text" , "后台打印页数"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"report.structure.view.text" , "查看报表结构"},		//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.edit.title" , "编辑图表"} ,		//$NON-NLS-1$ //$NON-NLS-2$
		{"1166_3" , "显示数据标签"} ,		//$NON-NLS-1$ //$NON-NLS-2$
		{"61090" , "True"} ,		//$NON-NLS-1$ //$NON-NLS-2$
		{"61091" , "False"} ,		//$NON-NLS-1$ //$NON-NLS-2$
		{"61092" , "水平"} ,		//$NON-NLS-1$ //$NON-NLS-2$
		{"61093" , "垂直"} ,		//$NON-NLS-1$ //$NON-NLS-2$
		{"61122" , "Slash"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61123" , "Back Slash"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"shape.edit.title" , "编辑形状"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"shape.foreground.color.text" , "边框颜色"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"shape.background.color.text" , "填充颜色"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"shape.thickness.color.text" , "粗细"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"shape.opaque.color.text" , "透明"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"shape.line.type.color.text" , "类型"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"color.text.message" , "颜色"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"6" , "默认值"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"7" , "忽略空格"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61085" , "常规"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61087" , "加粗"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61086" , "倾斜"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61088" , "加粗倾斜"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"1293" , "上框线"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"1295" , "下框线"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"1296" , "左框线"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"1299" , "右框线"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"1298" , "无框线"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"1300" , "所有框线"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"1301" , "外侧框线"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"1303" , "自定义"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"1312" , "None"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"346" , "BorderPreview1.gif"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61101" , "中间"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61102" , "左"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61103" , "右"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61106" , "无"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61104" , "上"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61105" , "下"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61107" , "一般"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61108" , "中间"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61109" , "固定"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61110" , "TILE"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61163" , "横向固定"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61164" , "纵向固定"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61165" , "同一比例"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61166" , "靠上、居中"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61167" , "靠上、居中"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61168" , "居中、靠左"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61169" , "居中、向右"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61170" , "靠下、靠左"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61171" , "靠下、居中"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"61172" , "靠下、靠右"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"62003" , "横向固定、居中"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"62004" , "纵向固定、居中"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"62005" , "同一比例、居中"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.para" , "段落"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.font" , "字体"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.fill" , "填充"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.line" , "边框"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.etc" , "其他"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.image" , "图片"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.barcode" , "条码"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.barcode417" , "条码"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"3190" , "裁剪"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"3191" , "自动换行"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"3186" , "自动换行方式"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.fill.gradation" , "渐变"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.preview" , "预览"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"3162" , "无填充"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.color.label" , "颜色:"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.trans.label" , "透明度:"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.use.grad" , "渐变填充"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.start.pos" , "起点"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"3171" , "水平"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"3174" , "垂直"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"3173" , "斜上"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"3167" , "斜下"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"3168" , "正向"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"3170" , "角部"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"3169" , "中心"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"3172" , "反向"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.fontName.label" , "字体:"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.fontStyle.label" , "字形:"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.fontSize.label" , "字号:"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.fontColor.label" , "颜色:"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.fontWidth.label" , "字距:"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.fontStretch.label" , "Stretch :"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.fontEffect.label" , "效果"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.fontOption.label" , "选项"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.underline.label" , "下划线"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.strike.label" , "删除线"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.doubleStrike.label" , "双删除线"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.image.style.label" , "图像样式:"}	,	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.417.style.label" , "样式:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.417.row.label" , "行数:"},	//$NON-NLS-1$ //$NON-NLS-2$			
		{"chart.format.change.417.col.label" , "列数:"},	//$NON-NLS-1$ //$NON-NLS-2$	
		{"chart.format.change.417.error.label" , "纠错等级:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.417.x.label" , "X 大小:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.417.y.label" , "Y 大小:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.bar.type.label" , "类型:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.bar.gap.label" , "数据间距:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.bar.pos.label" , "数据位置:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.bar.margin.label" , "边距:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.bar.align.label" , "水平对齐:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.bar.ratio.label" , "比例:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.bar.ratio.label-1" , "比例"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.bar.size.label" , "尺寸:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.bar.print.label" , "打印比例:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.bar.rotate.label" , "旋转:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.bar.title.label" , "标题:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.bar.title.gap.label" , "标题间距:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.bar.title.pos.label" , "标题位置:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"image.dlg.image.path.label" , "图像路径"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"security.dlg.security.label" , "安全"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"security.dlg.user.id.label" , "用户名"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"security.dlg.user.pwd.label" , "密码"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"link.dlg.question.label" , "有正在使用的链接，怎样处理？\n文件名 :"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"1165" , "运行"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"save.path.dlg.title.label" , "另存为"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"1224" , "嵌入字体"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.dlg.sep.label" , "分隔符"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.dlg.seperator.label" , "分隔符"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.dlg.userdefined.label" , "自定义"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.dlg.page.sep.label" , "分页符"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.dlg.sep.type.label" , "分页符"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.dlg.sep.margin.label" , "页间间隔"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.dlg.sep.margin.detail.label" , "空白行数"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.dlg.remove.line.label" , "删除行"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.dlg.execlude.first.page.label" , "第一页除外"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.dlg.digit.char.label" , "数字"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.dlg.sep.add.sep.char.label" , "添加千位分隔符"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.dlg.sep.remove.sep.char.label" , "取消千位分隔符"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.dlg.save.type.label" , "保存方式"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.dlg.save.table.type.label" , "保存为表格"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"txt.dlg.encoding.label" , "编码:"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"text.save.option.tab.title" , "Text 保存选项"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"progress.dlg.print.stop.label" , "停止打印"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"output.dlg.console.label" , "Console"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"realtime.dlg.period.label" , "周期"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"realtime.dlg.hour.label" , "时"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"realtime.dlg.min.label" , "分"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"realtime.dlg.sec.label" , "秒"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"realtime.dlg.refresh.label" , "刷新"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"realtime.dlg.start.label" , "开始"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"realtime.dlg.stop.label" , "停止"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"parameter.dlg.detail.label" , "更改参数值"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"parameter.dlg.execute.label" , "执行"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"parameter.dlg.terminate.label" , "结束"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"parameter.dlg.input.parameter.label" , "输入参数"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"bindstop.dlg.stop.label" , "停止"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"find.dlg.error.detail.label" , "无法查找。"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label1" , "保存方式"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label2" , "单页/分页绑定报表"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label3" , "单页保存"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label4" , "分页保存"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label5" , "执行"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label6" , "保存后立即执行"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label7" , "多文档"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label8" , "单文档保存"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label9" , "多文档保存"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label10" , "保存范围"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label11" , "全部"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label12" , "当前页"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label13" , "选定页"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label14" , "自定义"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label15" , "组件"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label16" , "指定要保存的组件"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label17" , "标签"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label18" , "图片"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label19" , "条码"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label20" , "PDF417 码"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label21" , "HTML"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label22" , "图表"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label23" , "直线"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label24" , "椭圆"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label25" , "矩形"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label26" , "箭头"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label27" , "QR 码"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.label28" , "DataMatrix 码"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"base.option.dlg.tab.title" , "基本选项"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"line.attr.dlg.thick.label" , "粗细(W):"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"line.attr.dlg.style.label" , "线型(Y):"}, 		//$NON-NLS-1$ //$NON-NLS-2$
		{"line.attr.dlg.color.label" , "颜色(C):"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"para.attr.dlg.label1" , "文本对齐方式"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"para.attr.dlg.label2" , "水平:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"para.attr.dlg.label3" , "垂直:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"para.attr.dlg.label4" , "行距:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"para.attr.dlg.label11" , "缩进:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"para.attr.dlg.label5" , "文字方向"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"para.attr.dlg.label6" , "边距"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"para.attr.dlg.label7" , "上:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"para.attr.dlg.label8" , "左:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"para.attr.dlg.label9" , "右:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"para.attr.dlg.label10" , "下:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"context.menu.chagne.attr.label" , "更改属性"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"context.menu.chagne.type.label" , "更改标签类型"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"context.menu.label.label" , "标签"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"context.menu.image.label" , "图片"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"context.menu.barcode.label" , "条码"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"context.menu.pdf417.label" , "PDF417 条码"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"context.menu.qrbarcode.label" , "QR 条码"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"context.menu.dmbarcode.label" , "DataMatrix 条码"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"context.menu.html.label" , "HTML"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"context.menu.not.print.label" , "限制打印"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"context.menu.edit.mode.label" , "可旋转"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"context.menu.edit.saveasimage" , "图片另存为..."},	//$NON-NLS-1$ //$NON-NLS-2$  
		{"context.menu.edit.savetablespng" , "表格保存 (PNG)..."},	//$NON-NLS-1$ //$NON-NLS-2$  
		{"context.menu.edit.savetableshtml" , "表格保存 (HTML)..."},	//$NON-NLS-1$ //$NON-NLS-2$  
		{"context.menu.edit.initializeinputdata" , "初始化输入数据"},	//$NON-NLS-1$ //$NON-NLS-2$  
		{"context.menu.copy.attr.label" , "复制"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"context.menu.selectall.attr.label" , "全部选择"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"context.menu.deselectall.attr.label" , "解除全部选择"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.tab.title" , "Excel 保存选项"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.tab.title2" , "Excel 保存选项(高级)"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label1" , "保存方式"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label2" , "保持 Form 原样、属性"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label3" , "忽略颜色、边框线、单元格合并"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label4" , "拆分后只保留左上角单元格"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label5" , "保存形式"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label6" , "分列保存到工作表"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label7" , "分页保存到工作表"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label8" , "先列后行"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label9" , "先行后列"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label10" , "页面"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label11" , "删除页间空白"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label12" , "字体"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label14" , "行"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label14-1" , "Line"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label15" , "删除行"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label16" , "第一页除外"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label17" , "仅第一页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label18" , "所有页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label19" , "格式"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label20" , "把文本形数字转换为数字"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label21" , "只适用于数字格式标签"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label22" , "自动调整"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label22-1" , "自动调整"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label23" , "宽度"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label24" , "高度"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label23-1" , "宽度"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label24-1" , "高度"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label25" , "单元格最小大小"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label26" , "保存类型"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label27" , "保存为 mht 格式 (支持 office XP 以上)"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label28" , "转换为常规(数字分类)"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label29" , "字体:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.labe130" , "字号:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.labe130-1" , "字号"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.labe131" , "显示"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.labe132" , "网格线"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.labe133" , "文本控制"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.labe134" , "缩小字体填充"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label35" , "比例"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label36" , "缩放比例:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label37" , "凍結窗格"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label38" , "行:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"excel.option.dlg.label39" , "列:"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"print.option.dlg.divide.print.text" , "分割打印"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"1252" , "按纸张分割打印"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"hand.popup.pre.page.label" , "上一页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"hand.popup.next.page.label" , "下一页"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"hand.popup.view.mode.label" , "页面缩放"},	//$NON-NLS-1$ //$NON-NLS-2$
		{"3002" , "防止切断单词"},													//$NON-NLS-1$ //$NON-NLS-2$				
		{"hangul.option.dlg.tab.title" , "Hangul 选项"},														//$NON-NLS-1$ //$NON-NLS-2$
		{"hangul97.option.dlg.tab.title" , "Hangul97 选项"},														//$NON-NLS-1$ //$NON-NLS-2$
		{"hangul.option.dlg.table.save.type" , "表"},														//$NON-NLS-1$ //$NON-NLS-2$
		{"1288" , "保存为表格"},														//$NON-NLS-1$ //$NON-NLS-2$
		{"1275" , "标签保存方式"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"1248" , "固定标签尺寸"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"1276" , "位置保存方式"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"1250" , "将纵向设置为文段"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"1277" , "BAND"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"hangul.option.dlg.back.save" , "Background Band 存为背景"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"hangul.option.dlg.hf.save" , "将 Page Header/Footer Band 保存到页眉/页脚"},  //$NON-NLS-1$ //$NON-NLS-2$
		{"html.option.dlg.tab.title" , "HTML 保存选项"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"61112" , "图像路径"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"1166_2" , "字号"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"html.option.dlg.line.count" , "行数:"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"html.option.dlg.offset.detail.msg" , "文档开始位置"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"html.option.dlg.offset.msg" , "偏移量:"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"html.option.dlg.offset.text" , "偏移"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"html.option.dlg.offset.x" , "X 轴"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"html.option.dlg.offset.y" , "Y 轴"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"html.option.dlg.page" , "页面"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"html.option.dlg.title" , "标题:"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"html.option.dlg.version" , "版本"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"html.option.dlg.htmlversion" , "HTML 版本 :"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"1157" , "分页保存"},			//$NON-NLS-1$ //$NON-NLS-2$
		{"option.dlg.error.parseint.msg" , "请输入整数。"},				//$NON-NLS-1$ //$NON-NLS-2$
		{"jpg.option.dlg.tab.title", "JPG 保存选项"},											//$NON-NLS-1$ //$NON-NLS-2$
		{"png.option.dlg.tab.title", "PNG 保存选项"},											//$NON-NLS-1$ //$NON-NLS-2$
		{"gif.option.dlg.tab.title", "GIF 保存选项"},											//$NON-NLS-1$ //$NON-NLS-2$
		{"jpg.option.dlg.ratio.label" , "缩放比例"},													//$NON-NLS-1$ //$NON-NLS-2$
		{"jpg.option.dlg.save.tab.ratio" , "缩放保存"},												//$NON-NLS-1$ //$NON-NLS-2$
		{"jpg.option.dlg.quality.label" , "质量:"},													//$NON-NLS-1$ //$NON-NLS-2$
		{"jpg.option.dlg.save.tab.quality" , "压缩"},													//$NON-NLS-1$ //$NON-NLS-2$
		{"word.save.option.tab.title" , "Word 保存选项"},
		{"docx.save.option.tab.title" , "Word 保存选项"},
		{"word.save.option.save.type.tab" , "保存类型"},
		{"word.save.option.save.type.label" , "保存为 XML 格式(支持 Word 2003 以上)"},
		{"word.save.option.save.band.title" , "Band"},
		{"word.save.option.save.band.label" , "将 Page Header/Footer Band 保存到页眉/页脚"},
		{"tiff.save.option.tab.title" , "TIFF 保存选项"},  			//$NON-NLS-1$ //$NON-NLS-2$
		{"svg.save.option.tab.title" , "SVG 保存选项"},
		{"tiff.save.option.encoding.type" , "编码方式"},															//$NON-NLS-1$ //$NON-NLS-2$
		{"tiff.save.option.encoding.G3" , "G3"},  
		{"tiff.save.option.encoding.G4" , "G4"},  
		{"tiff.save.option.encoding.JPG" , "JPG"},  
		{"tiff.save.option.save.one.file" , "单文档保存"},  
		{"tiff.save.option.save.resolution" , "分辨率"},  
		{"mht.save.option.tab.title" , "MHT 保存选项"},  
		{"base.save.option.link.info.save" , "保存链接"},  
		{"base.save.option.link.url" , "URL 链接"},  
		{"base.save.option.link.toc" , "目录链接"},  
		{"base.save.option.zip" , "压缩保存"},  
		{"base.save.option.zip.check" , "压缩"},  
		{"1306" , "允许内容复制"},  
		{"pdf.user.access.permission.label" , "文档限制"},
		{"pdf.user.access.changeable.label" , "允许更改"}, 			//$NON-NLS-1$ //$NON-NLS-2$
		{"1313" , "无"}, 			//$NON-NLS-1$ //$NON-NLS-2$
		{"1314" , "注释, 填写表单和签名现有签名域"}, 			//$NON-NLS-1$ //$NON-NLS-2$
		{"1315" , "页面布局, 填写表单和签名现有签名域"}, 			//$NON-NLS-1$ //$NON-NLS-2$
		{"1316" , "除了提取页面"}, 			//$NON-NLS-1$ //$NON-NLS-2$ 
		{"1319" , "因为设置不允许的密码文字所以保存时不进行密码保护."},//$NON-NLS-1$ //$NON-NLS-2$ 
		{"1307" , "根据分辨率调整大小"}, 			//$NON-NLS-1$ //$NON-NLS-2$
		{"dlg.ozz.verify.password" , "确认打开口令"}, 			//$NON-NLS-1$ //$NON-NLS-2$
		{"92004" , "PowerPoint 保存选项"},					//$NON-NLS-1$ //$NON-NLS-2$ 	
		{"dlg.ppt.save.type" , "保存类型"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"dlg.ppt.save.mht" , "保存为 mht 格式 (支持 office XP 以上)"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.bar.error.option.label" , "错误显示选项:"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"barcode.error.option.dlg.title" , "显示错误"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"3335" , "数据错误"},//$NON-NLS-1$ //$NON-NLS-2$
		{"3336" , "尺寸错误"},//$NON-NLS-1$ //$NON-NLS-2$
		{"3337" , "空数据"},//$NON-NLS-1$ //$NON-NLS-2$
		{"3194" , "工具提示..."},
		{"1160" , "工具提示"},
		{"chart.format.change.qr.encoding.label" , "编码:"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.rq.ecc.label" , "纠错等级:"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.qr.margin" , "边距 :"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"chart.format.change.barcodeqr" , "条码"},																			//$NON-NLS-1$ //$NON-NLS-2$
		{"62010" , "UTF-8"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62011" , "ANSI"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62012" , "L"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62013" , "M"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62014" , "Q"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62015" , "H"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62016" , "这份文档不是打印件。为了确认是否被篡改，请扫描打印文档上的 QRCode。"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62026" , "!),.:;?]}¨•ˇˉ―‖’”…∶、。〃々〉》」』】〕〗！＂＇），．：；"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62027" , "([{•‘“〈《「『【〔〖（．［｛￡￥"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62024" , "文件已存在。\n要替换它吗？"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"3339" , "覆盖"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"33391" , "不保存"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"3340" , "另存为..."},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62025" , "保存"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62033" , "是否删除所有注释？"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62031" , "粗细 & 颜色"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62032" , "荧光笔粗细 & 颜色"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"3343" , "Start Editing"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"3344" , "End Editing"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"62038" , "正在绑定报表."},					//$NON-NLS-1$ //$NON-NLS-2$
		{"1338" , "SSL"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"1339" , "TLS"},					//$NON-NLS-1$ //$NON-NLS-2$
		{"1336" , "Encrypted Connection Type :"},					//$NON-NLS-1$ //$NON-NLS-2$
	};
}
