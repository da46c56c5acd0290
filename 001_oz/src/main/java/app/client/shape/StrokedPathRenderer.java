/*
 * Turns a replayed vector path, given in coordinates normalized to a page box, into calls on an
 * underlying PathSink and, when present, its canvas. With a negative mode each command is mapped
 * and forwarded at once. Otherwise moveTo, lineTo and quadTo gather one subpath's endpoints,
 * control points and optional time and length data, and cubicTo is dropped. The next moveTo,
 * beginPath or finish hands the gathered subpath to flush, which draws it as a dot, a centerline
 * stroke or a filled outline of varying width. setStroking and setFilling swap this renderer's pen
 * or brush into the canvas and restore the canvas's earlier attributes when leaving.
 */
package app.client.shape;

import app.core.Brush;
import app.core.FloatArray;
import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StrokedColor;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import oz.b.writer.CanvasPathSink;
import oz.b.writer.GraphicsState;
import oz.b.writer.PathSink;

/**
 * 带描边属性的矢量路径渲染器。根据各采样点的长度值或书写速度计算笔触粗细，并在子路径的两端增加圆角，
 * 可以在描边属性和填充属性两种笔触间转换，后者用于模拟笔触效果。
 */
public class StrokedPathRenderer extends PathSink
{
    /**
     * Receives every mapped or generated command; it is the CanvasPathSink passed to the
     * constructor, held through its base type.
     */
    private PathSink painter;	//底层渲染器
    /**
     * Canvas of the painter; may be null, in which case attribute swapping is skipped and dots and
     * discs are sent through painter instead of being filled directly.
     */
    private BaseCanvas surface;	//关联的输出面

    /**
     * Set by setStyle and read only in moveTo, where a positive value makes bytes 0 to 3 carry the
     * start time.
     */
    private int timeMode;			//样式高4位，>0时moveTo数据中带有起点绝对时间
    /**
     * Read at moveTo: if it is zero there, a positive mode is lowered to 0 for good.
     */
    private int pointMode;			//样式低4位，>0时每个点数据带有时间和长度
    /**
     * Page box after the constructor's aspect adjustment; an input coordinate c maps to origin + c
     * * size, so 0..1 spans the box.
     */
    private float originX,originY;	//页面原点坐标
    private float width, height;	//页面宽和高
    /**
     * Kept in input (unmapped) coordinates, because lineTo hands them back to quadTo, which maps
     * them.
     */
    private float lastX, lastY;		//最后一个点坐标，用于计算quadTo中间点

    /**
     * 1 and -1 mean the painter has a path entered with a setFlag call, which must be ended with
     * painter.beginPath before leaving; 2 and -2 mean only the attributes are in place.
     */
    private int state;				//0：初始态    1/2：描边态    -1/-2：填充态
    /**
     * Sent only when a state is entered or resumed with its boolean argument true.
     */
    private boolean flag;			//路径属性，开始子路径时传给底层渲染器

    /**
     * From the graphics state, 0 without one. Below 0 commands pass through; 1 to 15 draw an
     * outline with round ends; above 16 sample the curves; other values, 0 and 16 included, stroke
     * the centerline. Low nibble 1 takes widths from lengths, any other from speed.
     */
    private int mode;          //笔触线型
    /**
     * 255 selects the opaque create calls and, in the outline branch of flush, filling directly on
     * the canvas at each point.
     */
    private int alpha;		//笔触透明度
    private int color;        //笔触颜色
    /**
     * Mapped endpoint of each segment, index 0 being the moveTo point; null between a flush and
     * the next collecting moveTo, which makes quadTo ignore input.
     */
    private FloatArray xCoords;  //用于收集笔触中心线点坐标，当mode>=0时起作用
    private FloatArray yCoords;
    /**
     * Mapped control point of the segment ending at the same index; index 0 repeats the start so
     * both pairs of arrays stay index-aligned.
     */
    private FloatArray xCoords2;
    private FloatArray yCoords2;
    /**
     * Full stroke width; every radius is derived from half of it.
     */
    private float lineWidth;   //标准笔触宽度
    /**
     * One Long per collected point, start time plus the decoded offset; null unless mode and
     * pointMode were positive at moveTo.
     */
    private ObjectList timestamps;	//笔触时间序列
    /**
     * Only set when timeMode is positive; otherwise the previous subpath's value, initially 0, is
     * reused.
     */
    private long startTime;			//起点的绝对时间
    /**
     * Decoded length per collected point, from 1 to 4096.
     */
    private IntList lengths;        //每个采样点的线段长度
    /**
     * Created on first use from lineWidth, color and alpha, then reused by every later stroke
     * state.
     */
    private StrokedColor strokePen;		//描边属性
    private Brush fillBrush;			//填充属性
    /**
     * Canvas attributes returned by the replace calls on entering a state; put back when that
     * state is left.
     */
    private StrokedColor strokeState;		//保存描边属性
    private Brush fillState;

    /**
     * 基本构造函数，构造一个矢量路径渲染器，建立它与指定底层渲染器间的联系
     * 根据图形状态中的宽高比调整原点坐标和尺寸
     *
     * @param gs 图形状态，提供笔触线型和宽高比，可为null
     * @param painter 底层渲染器
     * @param originX 参考点坐标
     * @param originY 参考点坐标
     * @param width 页面尺寸
     * @param height 页面尺寸
     * @param lineWidth 笔触宽度
     * @param color 笔触颜色
     */
    public StrokedPathRenderer(GraphicsState gs, CanvasPathSink painter,
                               float originX, float originY, float width, float height,
                               float lineWidth, int color)
    {
        // Delegates with alpha 255, the value that selects the opaque pen and brush.
        this(gs,painter,originX,originY,width,height,lineWidth,color,255);
    }

    public StrokedPathRenderer(GraphicsState gs, CanvasPathSink painter,
                               float originX, float originY, float width, float height,
                               float lineWidth, int color, int alpha)
    {
        // Read once here; moveTo may later lower it to 0.
        this.mode = gs==null? 0: gs.getMode();
        this.flag = false;
        this.state = 0;
        this.painter = painter;
        // Taken once; every canvas use below checks it for null first.
        this.surface = painter.getCanvas();
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        this.lastX = 0;
        this.lastY = 0;
        this.lineWidth = lineWidth;
        this.color = color;
        this.alpha = alpha;

        // Point data stays undecoded until setStyle sets these.
        timeMode = 0;
        pointMode = 0;
        startTime = 0;

        this.strokePen = null;
        this.fillBrush = null;

        //对于固定宽高比的笔触进行相应的调整
        if (gs != null && (gs.getLineWidth()!=0)) {
            // getLineWidth is used here as a width-to-height ratio; the box is shrunk on its long
            // side to that ratio and centered.
            float ratio = gs.getLineWidth();	//宽高比
            //调整原点坐标和宽度使符合宽高比，图形居中
            if( width>ratio*height) {
                // Example: width 200, height 100 and ratio 1 give originX += 50 and width 100.
                this.originX += (width-height*ratio)/2;
                this.width = height*ratio;
            } else {
                // Example: width 100, height 200 and ratio 2 give originY += 75 and height 50.
                this.originY += (height-width/ratio)/2;
                this.height = width/ratio;
            }
        }
    }

    /**
     * 设置路径属性，开始子路径时传给底层渲染器
     * @param flag
     */
    @Override
    public void setFlag(boolean flag) {
        this.flag = flag;
        // In pass-through mode the fill state is entered now with a true argument, which forwards
        // flag to painter; if the state is already -1 nothing more happens.
        if(mode<0) setFilling(true);
    }

    /**
     * 结束当前路径：输出未完成的子路径，并恢复底层的笔触和填充属性
     */
    @Override
    public void beginPath() {
        //执行完整的子路径命令
        if( mode>=0 ) flush();
        // Nothing was swapped since the last reset, so there is nothing to restore.
        if(state == 0) return;

        // Only the 1 and -1 states have a pending painter path to end.
        if (state==1 || state==-1) {	//当前处于中间态，直接调用底层
            painter.beginPath();
        }
        state = 0;

        //恢复原有的笔触和填充属性
        if( surface!=null ) {
            // Puts back what the canvas had before this renderer's pen or brush went in.
            surface.replaceStroke(strokeState);
            surface.replaceFill(fillState);
        }
    }

    @Override
    public boolean usesByteData() {	return true; }

    //高4位为起始时间标志，低4位为点数据格式
    @Override
    public void setStyle(int flag) {
        // Example: 0x11 gives timeMode 1 and pointMode 1; 0x01 gives timeMode 0 and pointMode 1.
        timeMode = (flag >>> 4) & 0xf;
        pointMode = flag & 0xf;
    }

    /**
     * 闭合子路径，使用底层的闭合方法即可
     */
    @Override
    public void close()
    {
        // Passed on as is, with no mapping and no flush.
        painter.close();
    }

    /**
     * 建立新的子路径。mode<0时直接交给底层渲染器，否则先输出上一个子路径，再开始收集坐标和时间序列
     * @param x x 坐标
     * @param y y 坐标
     * @param length 点数据
     */
    @Override
    public void moveTo(float x, float y, byte[] length)
    {
        // Byte data is not forwarded; painter receives null.
        if(mode<0) {
            painter.moveTo( originX + x * width, originY + y * height, null );
        } else {
            // Draws the previous subpath before its arrays are replaced.
            flush();

            //开启新的子路径坐标及时间序列数组
            xCoords = new FloatArray();
            yCoords = new FloatArray();
            xCoords2 = new FloatArray();
            yCoords2 = new FloatArray();
            // The start goes into both pairs of arrays so control index i lines up with endpoint
            // index i.
            xCoords.addReturnIndex(originX + x * width);
            yCoords.addReturnIndex(originY + y * height);
            xCoords2.addReturnIndex(originX + x * width);
            yCoords2.addReturnIndex(originY + y * height);

            //根据需要开启新的时间和线段长度数组，用于笔触的填充型渲染
            if(mode>0) {
                // Decoding needs pointMode; without it the branch below drops mode to 0.
                if(pointMode>0) {
                    timestamps = new ObjectList(Long.class);
                    lengths = new IntList();

                    //计算起点的绝对时间
                    if(timeMode>0) {
                        // Bytes 0 to 3 form a big-endian int, which is then scaled by 1000.
                        startTime =  ((length[0]&0xff)<<24)|((length[1]&0xff)<<16)
                                |((length[2]&0xff)<<8)|(length[3]&0xff);
                        startTime *= 1000;
                    }
                    // Bytes 4 to 7 are read whatever timeMode is, so length must hold at least 8
                    // bytes here. Example: 0x00003005 gives time offset 0x3000 >>> 12 = 3 and
                    // length 5 + 1 = 6.
                    int offset =  ((length[4]&0xff)<<24)|((length[5]&0xff)<<16)
                            |((length[6]&0xff)<<8)|(length[7]&0xff);
                    //高20位为相对起点时间的偏移
                    timestamps.add(startTime + ((offset & ~0xfff) >>> 12));
                    //低12位为长度值减1
                    lengths.add((offset & 0xfff) + 1);

                } else {
                    // This changes the field, so this and every later subpath take the dot or
                    // centerline branches of flush.
                    mode = 0;
                }
            }

            lastX = x;
            lastY = y;
        }
    }

    /**
     * 直线操作。mode>=0时以上一点为控制点、两点中点为终点转为quadTo，使笔触流畅
     *
     * @param x x 坐标
     * @param y y 坐标
     * @param length 点数据
     */
    @Override
    public void lineTo(float x, float y, byte[] length)
    {
        if(mode<0) {
            painter.lineTo( originX + x * width, originY + y * height, null );
        } else {
            // Example: last point (0,0) and target (1,0) give control (0,0) and end (0.5,0); the
            // drawn path runs through polyline midpoints, each target serving as the next control
            // point.
            quadTo(lastX,lastY,(x+lastX)/2,(y+lastY)/2,length);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * 二次贝塞尔曲线操作
     * @param x1 控制点x坐标
     * @param y1 控制点y坐标
     * @param x2 终点x坐标
     * @param y2 终点y坐标
     * @param length 点数据
     */
    @Override
    public void quadTo(float x1, float y1, float x2, float y2, byte[] length)
    {
        if(mode<0) {
            painter.quadTo(originX + x1*width,originY + y1*height,
                    originX + x2*width,originY + y2*height,null);
        } else {
            // Ignored until a collecting moveTo has created the arrays; the endpoint is appended
            // to xCoords/yCoords and the control point to xCoords2/yCoords2 at the same index.
            if(xCoords==null) return;

            //收集采样点坐标
            xCoords.addReturnIndex(originX + x2*width);
            yCoords.addReturnIndex(originY + y2*height);
            xCoords2.addReturnIndex(originX + x1*width);
            yCoords2.addReturnIndex(originY + y1*height);

            // Only when moveTo kept mode positive with point data, so timestamps and lengths
            // exist.
            if(mode>0 && pointMode>0) {
                //恢复终点的绝对时间
                int offset =  ((length[0]&0xff)<<24)|((length[1]&0xff)<<16)
                        |((length[2]&0xff)<<8)|(length[3]&0xff);
                // Same packing as moveTo's bytes 4 to 7: high 20 bits are the time offset, low 12
                // bits the length minus 1.
                timestamps.add(startTime + ((offset & ~0xfff) >>> 12));
                //记录长度值
                lengths.add((offset & 0xfff)+1);
            }
        }
    }

    /**
     * 三次贝塞尔曲线操作，仅在mode<0时交给底层渲染器，其它情况忽略
     *
     * @param x1 控制点x坐标
     * @param y1 控制点y坐标
     * @param x2 控制点x坐标
     * @param y2 控制点y坐标
     * @param x3 终点x坐标
     * @param y3 终点y坐标
     * @param length 点数据
     */
    @Override
    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3, byte[] length)
    {
        // In collecting modes a cubic segment adds no points.
        if(mode<0) {
            painter.cubicTo(originX + x1*width,originY + y1*height,
                    originX + x2*width,originY + y2*height,
                    originX + x3*width,originY + y3*height,null);
        }
    }

    /** Outputs the last collected subpath once the whole path was replayed. */
    public void finish()
    {
        // Unlike beginPath, leaves the current stroke or fill state and the canvas attributes in
        // place.
        flush();
    }

    /**
     * 输出收集到的子路径笔触
     */
    private void flush()
    {
        // Nothing collected since the last flush, as in pass-through mode.
        if(xCoords==null) return;

        // Number of collected points including the start; a lone point draws nothing but is still
        // cleared below.
        int size = xCoords.size();

        //至少两个点才绘制
        if ( size > 1) {

            // First segment's start, end and control, used only by the dot test.
            float startX = xCoords.elementAt(0);
            float startY = yCoords.elementAt(0);
            float endX = xCoords.elementAt(1);
            float endY = yCoords.elementAt(1);
            float ctrlX = xCoords2.elementAt(1);
            float ctrlY = yCoords2.elementAt(1);
            boolean smallLine = false;

            // With a canvas, start and end must fall on one device pixel, x rounded and y floored.
            // Without one, 2*end - ctrl is the target of a lineTo-made segment, since ctrl is the
            // start and end the midpoint, so that target must lie within 0.1 of the start on each
            // axis.
            if(size==2) {
                //仅有2个点且起止点几乎重合时，按单点处理
                if(surface!=null) smallLine = ( OZ.absInt(surface.toPixelsRound(startX) - surface.toPixelsRound(endX))<1
                        && OZ.absInt(surface.toPixelsFloor(startY) - surface.toPixelsFloor(endY))<1 );
                else smallLine = ( OZ.absFloat(startX - (2*endX-ctrlX))<0.1 && OZ.absFloat(startY - (2*endY-ctrlY))<0.1 );
            }

            // The dot is drawn only in mode 0; other modes draw a short subpath by their own
            // branch.
            if(smallLine && mode==0) {
                if(surface!=null) {
                    // false enters the fill state without sending flag; the box from start minus
                    // half lineWidth to start plus half lineWidth then goes to fillLine.
                    setFilling(false);
                    surface.fillLine(startX-lineWidth/2,startY-lineWidth/2,startX+lineWidth/2,startY+lineWidth/2);
                } else {
                    // A zero-length line is sent under the stroke state, with flag forwarded.
                    setStroking(true);
                    painter.moveTo(startX,startY,null);
                    painter.lineTo(startX, startY, null);
                }
            }
            //==========================简单笔触=============================
            else if( mode>0 && mode <16) {
                setFilling(true);

                //构造并初始化笔触点宽度数组
                FloatArray widths = new FloatArray();
                // Low nibble 1 reads lengths, which exist because mode stays positive only with
                // point data; other values use distances and, when present, times.
                if((mode&0xf)==1) {
                    StrokedPathRenderer.fillWidths(lineWidth,widths,lengths);
                } else {
                    StrokedPathRenderer.computeTaperWidths(lineWidth, widths, xCoords, yCoords, timestamps);
                }

                // Room for both sides, both caps and the closing point: with n = size-1 segments
                // buildOutline fills indices 0 to 2n+7, which is size*2+6 entries.
                float[] xCoords11 = new float[size*2+6];
                float[] yCoords11 = new float[size*2+6];
                float[] xCoords12 = new float[size*2+6];
                float[] yCoords12 = new float[size*2+6];
                // From here size counts segments, not points.
                size--;
                StrokedPathRenderer.buildOutline(size,xCoords,yCoords,xCoords2,yCoords2,widths,
                        xCoords11,yCoords11,xCoords12,yCoords12);

                //调用底层绘图指令绘制笔触边界
                painter.moveTo(xCoords12[0],yCoords12[0],null);
                // Index 0 is a start-side point; 1..size run along one side, size+1..size+4 round
                // the end, size+5..2size+4 return along the other side and 2size+5..2size+7 round
                // the start.
                for(int i=1;i<size*2+8;i++) {
                    painter.quadTo(xCoords11[i],yCoords11[i],xCoords12[i],yCoords12[i],null);
                }
                // The final curve returns to index 0, whose control point was stored for this
                // closing step.
                painter.quadTo(xCoords11[0],yCoords11[0],xCoords12[0],yCoords12[0],null);
                painter.close();

                //不透明时直接在输出面上填充各采样点处的区域
                if(surface!=null && this.alpha==255) {
                    // From state -1 this ends the outline path with painter.beginPath and enters
                    // -2, so the boxes are filled outside it.
                    setFilling(false);
                    for(int i=0;i<=size;i++) {
                        float r = widths.elementAt(i);
                        float cx = xCoords.elementAt(i);
                        float cy = yCoords.elementAt(i);
                        surface.fillLine(cx-r,cy-r,cx+r,cy+r);
                    }
                } else {
                    //调用底层绘图指令绘制笔触
                    for(int i=0;i<=size;i++) {
                        float r = widths.elementAt(i);
                        float cx = xCoords.elementAt(i);
                        float cy = yCoords.elementAt(i);
                        //用8段二次曲线逼近圆
                        painter.moveTo(cx, cy-r, null);
                        // Eight 45-degree arcs: 0.4142 is tan(22.5°), the distance from each arc
                        // end to its control point in radii, and 0.7071 is cos(45°).
                        painter.quadTo(cx+0.4142f*r,cy-r,cx+0.7071f*r,cy-0.7071f*r,null);
                        painter.quadTo(cx+r,cy-0.4142f*r,cx+r,cy,null);
                        painter.quadTo(cx+r,cy+0.4142f*r,cx+0.7071f*r,cy+0.7071f*r,null);
                        painter.quadTo(cx+0.4142f*r,cy+r,cx,cy+r,null);
                        painter.quadTo(cx-0.4142f*r,cy+r,cx-0.7071f*r,cy+0.7071f*r,null);
                        painter.quadTo(cx-r,cy+0.4142f*r,cx-r,cy,null);
                        painter.quadTo(cx-r,cy-0.4142f*r,cx-0.7071f*r,cy-0.7071f*r,null);
                        painter.quadTo(cx-0.4142f*r,cy-r,cx,cy-r,null);
                        painter.close();
                    }
                }
            }
            //==============模拟笔触，沿曲线分段以填充方式绘制===============
            else if( mode>0 && mode >16) {
                setFilling(true);

                //构造并初始化笔触点宽度数组
                FloatArray widths = new FloatArray();
                if((mode&0xf)==1) {
                    StrokedPathRenderer.fillWidths(lineWidth,widths,lengths);
                } else {
                    StrokedPathRenderer.computeTaperWidths(lineWidth, widths, xCoords, yCoords, timestamps);
                }

                FloatArray coords = new FloatArray();
                // size now counts segments, as buildCurveOutline expects.
                size--;
                //计算笔触参数
                if(surface!=null && surface instanceof PageRenderer) {
                    // The page renderer's scale is the samples-per-unit ratio, so step counts grow
                    // with both curve length and scale.
                    StrokedPathRenderer.buildCurveOutline((float)(((PageRenderer)surface).getScale()),size,xCoords,yCoords,xCoords2,yCoords2,
                            widths,coords);

                    // coords holds 16 floats of start cap, a start boundary pair, 4 floats per
                    // sample and 16 floats of end cap, so length counts boundary pairs, the start
                    // pair included, each stored from index 16 as one side's x, y then the
                    // other's.
                    int length = (coords.size()-32)/4;

                    int prevX;
                    int prevY;
                    //沿一侧边界前进，相邻点落在同一像素时跳过
                    painter.moveTo(coords.elementAt(16),coords.elementAt(17),null);
                    // Boundary points are converted to device pixels, x rounded and y floored, and
                    // a point on the same pixel as the last one sent is skipped.
                    prevX = surface.toPixelsRound(coords.elementAt(16));
                    prevY = surface.toPixelsFloor(coords.elementAt(17));
                    for(int i=1;i<length;i++) {
                        int curX = surface.toPixelsRound(coords.elementAt(16+i*4));
                        int curY = surface.toPixelsFloor(coords.elementAt(16+i*4+1));
                        if(!(prevX==curX && prevY==curY)) {
                            surface.lineToInt(curX, curY);
                            prevX = curX;
                            prevY = curY;
                        }
                    }

                    //终点圆角
                    for(int i=length;i<length+4;i++) {
                        // Each cap entry stores an endpoint followed by its control point, so the
                        // control is passed first.
                        painter.quadTo(coords.elementAt(16+i*4+2),coords.elementAt(16+i*4+3),
                                coords.elementAt(16+i*4),coords.elementAt(16+i*4+1),null);
                    }

                    // The duplicate check for the return side starts from the end cap's last
                    // endpoint, at 16+(length+3)*4.
                    prevX = surface.toPixelsRound(coords.elementAt(28+length*4));
                    prevY = surface.toPixelsFloor(coords.elementAt(28+length*4+1));
                    //沿另一侧边界返回
                    for(int i=length-1;i>=0;i--) {
                        // Back along the other side, held in elements +2 and +3 of each pair.
                        int curX = surface.toPixelsRound(coords.elementAt(16+i*4+2));
                        int curY = surface.toPixelsFloor(coords.elementAt(16+i*4+3));
                        if(!(prevX==curX && prevY==curY)){
                            surface.lineToInt(curX,curY);
                            prevX = curX;
                            prevY = curY;
                        }
                    }
                    //起点圆角
                    for(int i=0;i<4;i++) {
                        // The start cap fills the first 16 floats and ends at the first side's
                        // start point, closing the outline.
                        painter.quadTo(coords.elementAt(i*4+2),coords.elementAt(i*4+3),
                                coords.elementAt(i*4),coords.elementAt(i*4+1),null);
                    }
                } else{
                    // Without a page renderer, a fixed 5 samples per unit of curve length.
                    StrokedPathRenderer.buildCurveOutline(5f,size,xCoords,yCoords,xCoords2,yCoords2,
                            widths,coords);

                    int length = (coords.size()-32)/4;

                    float prevX;
                    float prevY;
                    //沿一侧边界前进，跳过重复点
                    prevX = coords.elementAt(16);
                    prevY = coords.elementAt(17);
                    painter.moveTo(prevX,prevY,null);
                    for(int i=1;i<length;i++) {
                        float curX = coords.elementAt(16+i*4);
                        float curY = coords.elementAt(16+i*4+1);
                        if(!(prevX==curX && prevY==curY)) {
                            painter.lineTo(curX, curY,null);
                            prevX = curX;
                            prevY = curY;
                        }
                    }

                    //终点圆角
                    for(int i=length;i<length+4;i++) {
                        painter.quadTo(coords.elementAt(16+i*4+2),coords.elementAt(16+i*4+3),
                                coords.elementAt(16+i*4),coords.elementAt(16+i*4+1),null);
                    }

                    prevX = coords.elementAt(28+length*4);
                    prevY = coords.elementAt(28+length*4+1);
                    //沿另一侧边界返回
                    for(int i=length-1;i>=0;i--) {
                        float curX = coords.elementAt(16+i*4+2);
                        float curY = coords.elementAt(16+i*4+3);
                        if(!(prevX==curX && prevY==curY)){
                            painter.lineTo(curX,curY,null);
                            prevX = curX;
                            prevY = curY;
                        }
                    }
                    //起点圆角
                    for(int i=0;i<4;i++) {
                        painter.quadTo(coords.elementAt(i*4+2),coords.elementAt(i*4+3),
                                coords.elementAt(i*4),coords.elementAt(i*4+1),null);
                    }
                }

                // One closed outline for the whole subpath; a disc per point follows.
                painter.close();

                //在各采样点绘制圆形笔触
                for(int i=0;i<=size;i++) {
                    // In this branch discs are sent through painter whatever the alpha and canvas.
                    float r = widths.elementAt(i);
                    float cx = xCoords.elementAt(i);
                    float cy = yCoords.elementAt(i);
                    //用8段二次曲线逼近圆
                    painter.moveTo(cx, cy-r, null);
                    painter.quadTo(cx+0.4142f*r,cy-r,cx+0.7071f*r,cy-0.7071f*r,null);
                    painter.quadTo(cx+r,cy-0.4142f*r,cx+r,cy,null);
                    painter.quadTo(cx+r,cy+0.4142f*r,cx+0.7071f*r,cy+0.7071f*r,null);
                    painter.quadTo(cx+0.4142f*r,cy+r,cx,cy+r,null);
                    painter.quadTo(cx-0.4142f*r,cy+r,cx-0.7071f*r,cy+0.7071f*r,null);
                    painter.quadTo(cx-r,cy+0.4142f*r,cx-r,cy,null);
                    painter.quadTo(cx-r,cy-0.4142f*r,cx-0.7071f*r,cy-0.7071f*r,null);
                    painter.quadTo(cx-0.4142f*r,cy-r,cx,cy-r,null);
                    painter.close();
                }
            }
            //====描边模式，绘制笔触中心线=======
            else {
                // true forwards flag when the stroke state is entered.
                setStroking(true);

                painter.moveTo(startX, startY, null);
                // size is still the point count here, so each segment from index 1 is drawn.
                for (int i = 1; i < size; i++) {
                    painter.quadTo(xCoords2.elementAt(i),yCoords2.elementAt(i),
                            xCoords.elementAt(i),yCoords.elementAt(i),null);
                }
            }
        }

        //清空笔触坐标和时间序列数组
        xCoords=null;yCoords=null;
        // Clearing the arrays makes a repeated flush do nothing and makes quadTo ignore input
        // until the next moveTo.
        xCoords2=null;yCoords2=null;
        timestamps = null;
        lengths = null;
    }

    /*
   切换到描边状态，必要时先结束填充状态并恢复原属性。

   state=0表示初始状态
   state=1/2表示描边状态
   state=-1/-2表示填充状态
    */
    private void setStroking(boolean steping)
    {
        // A fill state is left first: -1 still has a flagged painter path to end, then the
        // attributes saved on entry are put back.
        if(state<0) {
            if(state==-1) {	//当前处于中间态，直接调用底层
                painter.beginPath();
            }
            state = 0;
            if(surface!=null) {	//恢复原有的笔触和填充属性
                surface.replaceStroke(strokeState);
                surface.replaceFill(fillState);
            }
        }

        if(state==0) {
            if( surface!=null ) {
                //对于初次设置笔触，新建笔触属性对象，否则使用缓存
                if(strokePen==null){
                    // The pen is built once and cached for later stroke states.
                    if(alpha==255)  this.strokePen = surface.createStroke(lineWidth,color);
                    else this.strokePen = surface.createStrokeAlpha(lineWidth,color,alpha);
                }
                //替换笔触属性，并保存原属性
                strokeState = surface.replaceStroke(strokePen);
                // Since any fill state was left and restored just above, the values saved here are
                // the canvas's own; the fill is replaced with null while stroking.
                fillState = surface.replaceFill(null);
            }

            //开始子路径时传递路径属性
            if(steping) {
                painter.setFlag(flag);
            }
            // 1 if a flagged path was entered, 2 if only attributes were set.
            state = (steping? 1:2);
        } else if(!steping && state==1) {
            // A flagged path is ended when stroking goes on without a new one.
            painter.beginPath();
            state = 2;
        } else if(steping && state==2) {
            painter.setFlag(flag);
            state = -1;
        }
    }

    /*
   切换到填充状态，必要时先结束描边状态并恢复原属性
    */
    public void setFilling(boolean filling)
    {
        // Mirrors setStroking: a stroke state is left, ending the pending flagged path in state 1,
        // before the fill attributes go in.
        if(state>0) {
            if(state==1) {	//当前处于中间态，直接调用底层
                painter.beginPath();
            }
            state = 0;
            if(surface!=null) {	//恢复原有的笔触和填充属性
                surface.replaceStroke(strokeState);
                surface.replaceFill(fillState);
            }
        }

        if(state==0) {
            if( surface!=null ) {
                //对于初次设置填充，新建填充属性对象，否则使用缓存
                if(fillBrush==null){
                    // Opaque or alpha brush, created once and cached.
                    if(alpha==255) this.fillBrush = surface.createOpaqueColor(color);
                    else this.fillBrush = surface.createColorWithAlpha(color,alpha);
                }
                //替换填充属性，并保存原属性
                strokeState = surface.replaceStroke(null);
                // The stroke is replaced with null while filling; the previous stroke and fill are
                // kept for restoring.
                fillState = surface.replaceFill(fillBrush);
            }

            //开始子路径时传递路径属性
            if(filling) {
                painter.setFlag(flag);
            }
            state = (filling ? -1:-2);
        } else if(!filling && state==-1) {
            // From -1, false ends the flagged path but keeps the fill attributes.
            painter.beginPath();
            state = -2;
        } else if(filling && state==-2) {
            painter.setFlag(flag);
            state = -1;
        }
    }

    /**
     * 根据全局线宽和各点长度值计算各点笔触半径
     * @param lineWidth 线宽
     * @param width 笔触宽度数组，空数组
     * @param lengths 各点长度值
     */
    public static void fillWidths(float lineWidth, FloatArray width, IntList lengths)
    {
        // Appends one radius per length entry, so width ends up the same size as lengths.
        int length = lengths.size();

        for(int i=0;i<length;i++) {
            float r2;
            float size = lengths.get(i);
            if (size < 2048) {
                // Below 2048 the radius runs from about 0.15*lineWidth at length 1 to
                // 0.5*lineWidth at 2048. Example: length 1024 gives (1 - 0.35) * 0.5 =
                // 0.325*lineWidth.
                r2 = (1 + (size - 2048) * 0.7f / 2048) * lineWidth * 0.5f;
            } else {
                // From 2048 up, float division makes the radius grow linearly to lineWidth at the
                // largest length, 4096.
                r2 = (1 + (size - 2048) / 2048) * lineWidth * 0.5f;
            }
            width.addReturnIndex(r2);
        }
    }

    /**
     * 根据全局线宽、采样点坐标和时间序列计算各点笔触半径，速度越快笔触越细
     * @param lineWidth 线宽
     * @param width 笔触宽度数组，空数组
     * @param xCoords 笔触点坐标数组
     * @param yCoords
     * @param timestamps 笔触时间序列数组，可为null
     */
    public static void computeTaperWidths(float lineWidth, FloatArray width, FloatArray xCoords,
                                          FloatArray yCoords, ObjectList timestamps)
    {
        // width gets one radius per point; the first pass stores speeds, the second turns them
        // into radii.
        int size = xCoords.size();
        //少于2个采样点时只记录起点宽度
        if(size<2) {
            // A single point gets the standard radius.
            width.addReturnIndex(lineWidth*0.5f);
            return;
        }

        float total = 0;
        float min = Float.MAX_VALUE;
        float max = 0;
        float prevX = xCoords.elementAt(0);
        float prevY = yCoords.elementAt(0);
        long prevTime=0;
        // Times are optional; without them the raw segment length stands for speed.
        if(timestamps!=null) {
            prevTime = (Long)timestamps.get(0);
        }

        //先保留起点宽度
        width.addReturnIndex(lineWidth*.5f);
        for(int i=1;i<size;i++) {
            float curX = xCoords.elementAt(i);
            float curY = yCoords.elementAt(i);
            // Distance from the previous point, divided by the elapsed time when timestamps exist.
            float r = (float)Math.sqrt((curX-prevX)*(curX-prevX)+(curY-prevY)*(curY-prevY));
            if(timestamps!=null) {
                long time = (Long)timestamps.get(i);

                //时间差为0时，若不是末端点，取与后一点时间的平均值；仍为0则按10计
                if(time==prevTime && i<size-1) {
                    // Example: times 0, 0, 20 give point 1 the time (0+20)/2 = 10 by long
                    // division, so the divisor is not zero.
                    time = (time + (Long)timestamps.get(i+1))/2;
                }
                // For the last point, or when the average still equals the previous time, 10 is
                // added.
                if(time==prevTime) time = prevTime+10;

                // prevTime takes the adjusted time, so the next difference is measured from it.
                r/=(float)(time - prevTime);
                prevTime = time;
            }
            prevX = curX;
            prevY = curY;

            //暂时存储计算出的速度
            total+=r;
            if(min >r) min = r;
            if(max <r) max = r;

            width.addReturnIndex(r);
        }
        //平均速度及其与最小、最大速度的差
        float standard = total/(size-1);
        // Mean speed over the size-1 segments and its spread below and above.
        float difLess = standard-min;
        float difGreater = max-standard;

        //按速度将半径缩放到标准半径的0.7~1.0倍，速度越快越细
        float factor = 0.5f;
        for(int i=1;i<size;i++) {
            float speed = width.elementAt(i);
            // Slower than average maps factor into (0, 0.5], the slowest getting 0.5; otherwise
            // factor lies in [-0.5, 0], the fastest getting -0.5. With zero spread factor is 0.5.
            if(speed <standard) {
                if(difLess !=0) factor = (standard-speed)/difLess /2;
                else factor = 0.5f;
            } else {
                if(difGreater!=0) factor = (standard-speed)/difGreater/2;
                else factor = 0.5f;
            }

            // Radius is lineWidth/2 times 0.7 to 1.0: factor 0.5 gives 1.0, 0 gives 0.85 and -0.5
            // gives 0.7. Index 0 keeps lineWidth/2.
            width.put(i, lineWidth*0.5f * (0.7f + 0.3f*(0.5f+factor)));
        }
    }


    /* 计算笔触轮廓点：根据中心线坐标和各点半径计算两侧边界及两端圆角的二次曲线控制点(xCoords11/yCoords11)和端点(xCoords12/yCoords12)
     */
    public static void buildOutline(int size, FloatArray xCoords, FloatArray yCoords, FloatArray xCoords2, FloatArray yCoords2, FloatArray width, float[] xCoords11, float[] yCoords11, float[] xCoords12, float[] yCoords12)
    {
        // size counts segments; segment i runs from point i via control i+1 to point i+1, so the
        // inputs need size+1 points and the outputs size*2+8 entries.
        for(int i=0;i<size;i++) {
            float x1 = xCoords.elementAt(i);
            float y1 = yCoords.elementAt(i);
            float x2 = xCoords2.elementAt(i+1);
            float y2 = yCoords2.elementAt(i+1);
            float x3 = xCoords.elementAt(i+1);
            float y3 = yCoords.elementAt(i+1);

            float w1 = width.elementAt(i);
            float w2 = width.elementAt(i+1);

            //控制点与起点重合为1，与终点重合为-1
            int overlap = 0;
            //起点处的切线角度，y方向带负号
            double angle1;
            // Angles are negated atan2 values, measured with y up; the offsets below subtract sin
            // to return to y-down coordinates.
            if(x2==x1) {
                if(y2==y1) {
                    overlap = 1;
                    // Control on the start: the chord direction is used and the start is marked
                    // coincident.
                    angle1 = -Math.atan2(y3 - y1, x3 - x1);
                } else if(y2>y1) {
                    angle1 = -Math.PI/2;
                } else {
                    angle1 = Math.PI/2;
                }
            } else {
                angle1 = -Math.atan2( y2 - y1, x2 - x1 );
            }
            // Normalized to [0, 2π) so the bisector test below compares like ranges.
            while(angle1<0) {
                angle1 += Math.PI*2;
            }
            // ax1 and ax2 lie on opposite sides of the start, perpendicular to the tangent, at
            // distance w1.
            float ax1 = (x1 + w1*(float)Math.cos(angle1+Math.PI/2));
            float ay1 = (y1 - w1*(float)Math.sin(angle1+Math.PI/2));
            float ax2 = (x1 + w1*(float)Math.cos(angle1-Math.PI/2));
            float ay2 = (y1 - w1*(float)Math.sin(angle1-Math.PI/2));

            //终点处的切线角度
            double angle2;
            // angle2 points from the end back toward the control, so angle2-π/2 puts ax3 on the
            // same side as ax1.
            if(x2==x3) {
                if(y2==y3) {
                    overlap = -1;
                    // Control on the end: the reversed chord direction is used.
                    angle2 = -Math.atan2(y1 - y3, x1 - x3);
                } else if(y2>y3) {
                    angle2 = -Math.PI/2;
                } else {
                    angle2 = Math.PI/2;
                }
            } else {
                angle2 = -Math.atan2( y2 - y3, x2 - x3 );
            }
            while(angle2<0) {
                angle2 += Math.PI*2;
            }
            float ax3 = (x3 + w2*(float)Math.cos(angle2-Math.PI/2));
            float ay3 = (y3 - w2*(float)Math.sin(angle2-Math.PI/2));
            float ax4 = (x3 + w2*(float)Math.cos(angle2+Math.PI/2));
            float ay4 = (y3 - w2*(float)Math.sin(angle2+Math.PI/2));

            //两侧边界的控制点，一般沿两条切线夹角的角平分线方向
            float ax5,ay5,ax6,ay6;
            // When the control coincides with an end, that end's side points serve as the side
            // controls.
            if(overlap>0) {
                ax5 = ax1;		ay5 = ay1;
                ax6 = ax2;		ay6 = ay2;
            } else if(overlap<0) {
                ax5 = ax3;		ay5 = ay3;
                ax6 = ax4;		ay6 = ay4;
            } else {
                // Otherwise both controls sit on the bisector of the two tangents, at the mean
                // radius from the centerline control.
                double angle3 = (angle1+angle2)/2;
                // Example: start (2,0), control (1,0), end (0,0) give angle1 π, angle2 0, angle3
                // 3π/2 and ax5 = (1, w), on the side of ax1 = (2, w); without the added π it would
                // land opposite.
                if(angle1>angle2) angle3+=Math.PI;
                ax5 = (x2 + ((w1+w2)/2)*(float)Math.cos(angle3));
                ay5 = (y2 - ((w1+w2)/2)*(float)Math.sin(angle3));
                ax6 = (x2 + ((w1+w2)/2)*(float)Math.cos(angle3-Math.PI));
                ay6 = (y2 - ((w1+w2)/2)*(float)Math.sin(angle3-Math.PI));
            }

            //一侧边界正向存放，另一侧边界反向存放
            xCoords11[i+1] = ax5;
            yCoords11[i+1] = ay5;

            // One side is written forward at i+1, the other backward from 2*size+4, so reading the
            // arrays in order walks round the outline.
            int index = size*2-i+4;
            xCoords11[index] = ax6;
            yCoords11[index] = ay6;

            xCoords12[i+1] = ax3;
            yCoords12[i+1] = ay3;

            xCoords12[index] = ax2;
            yCoords12[index] = ay2;

            //起点圆角
            if(i==0) {
                // Start cap: four 45-degree arcs from ax2 round the back of the start point
                // (angle1-π) to ax1, stored at the arrays' tail and at index 0.
                double angle3 = angle1 -  Math.PI;
                float ax7 = (x1 + w1*(float)Math.cos(angle3));
                float ay7 = (y1 - w1*(float)Math.sin(angle3));

                xCoords12[size*2+5] = (x1 + w1*(float)Math.cos(angle1-3*Math.PI/4));
                yCoords12[size*2+5] = (y1 - w1*(float)Math.sin(angle1-3*Math.PI/4));
                // Each control lies 0.4142*w1 along the tangent from an arc point, tan(22.5°)
                // times the radius for a 45-degree arc.
                xCoords11[size*2+5] = (ax2 + w1*0.4142f*(float)Math.cos(angle3));
                yCoords11[size*2+5] = (ay2 - w1*0.4142f*(float)Math.sin(angle3));

                xCoords12[size*2+6] = ax7;
                yCoords12[size*2+6] = ay7;
                xCoords11[size*2+6] = (ax7 + w1*0.4142f*(float)Math.cos(angle1-Math.PI/2));
                yCoords11[size*2+6] = (ay7 - w1*0.4142f*(float)Math.sin(angle1-Math.PI/2));

                xCoords12[size*2+7] = (x1 + w1*(float)Math.cos(angle1-5*Math.PI/4));
                yCoords12[size*2+7] = (y1 - w1*(float)Math.sin(angle1-5*Math.PI/4));
                xCoords11[size*2+7] = (ax7 + w1*0.4142f*(float)Math.cos(angle1+Math.PI/2));
                yCoords11[size*2+7] = (ay7 - w1*0.4142f*(float)Math.sin(angle1+Math.PI/2));

                xCoords12[0] = ax1;
                yCoords12[0] = ay1;
                xCoords11[0] = (ax1 + w1*0.4142f*(float)Math.cos(angle3));
                yCoords11[0] = (ay1 - w1*0.4142f*(float)Math.sin(angle3));
            }

            //终点圆角
            if(i==size-1) {
                // End cap: four arcs from ax3 round the front of the end point to ax4, at indices
                // size+1 to size+4.
                double angle3 = angle2 -  Math.PI;
                float ax7 = (x3 + w2*(float)Math.cos(angle3));
                float ay7 = (y3 - w2*(float)Math.sin(angle3));

                xCoords12[size+1] = (x3 + w2*(float)Math.cos(angle2-3*Math.PI/4));
                yCoords12[size+1] = (y3 - w2*(float)Math.sin(angle2-3*Math.PI/4));
                xCoords11[size+1] = (ax3 + w2*0.4142f*(float)Math.cos(angle3));
                yCoords11[size+1] = (ay3 - w2*0.4142f*(float)Math.sin(angle3));

                xCoords12[size+2] = ax7;
                yCoords12[size+2] = ay7;
                xCoords11[size+2] = (ax7 + w2*0.4142f*(float)Math.cos(angle2-Math.PI/2));
                yCoords11[size+2] = (ay7 - w2*0.4142f*(float)Math.sin(angle2-Math.PI/2));

                xCoords12[size+3] = (x3 + w2*(float)Math.cos(angle2-5*Math.PI/4));
                yCoords12[size+3] = (y3 - w2*(float)Math.sin(angle2-5*Math.PI/4));
                xCoords11[size+3] = (ax7 + w2*0.4142f*(float)Math.cos(angle2+Math.PI/2));
                yCoords11[size+3] = (ay7 - w2*0.4142f*(float)Math.sin(angle2+Math.PI/2));

                xCoords12[size+4] = ax4;
                yCoords12[size+4] = ay4;
                xCoords11[size+4] = (ax4 + w2*0.4142f*(float)Math.cos(angle3));
                yCoords11[size+4] = (ay4 - w2*0.4142f*(float)Math.sin(angle3));
            }
        }
    }

    /**
     * 沿曲线分段计算笔触两侧边界点及两端圆角的坐标，用于以填充方式绘制笔触
     *
     * @param ratio  每单位曲线长度的分段数
     * @param size 曲线段数
     * @param xCoords 中心线坐标
     * @param yCoords
     * @param xCoords2 控制点坐标
     * @param yCoords2
     * @param width 各点笔触半径
     * @param coords 输出：起点圆角、两侧边界点和终点圆角的坐标
     */
    public static void buildCurveOutline(float ratio, int size, FloatArray xCoords, FloatArray yCoords,
                                         FloatArray xCoords2, FloatArray yCoords2, FloatArray width, FloatArray coords)
    {
        // Segments append in order; the first also adds the start cap before its samples and the
        // last the end cap after them, so size 0 adds nothing.
        for(int i=0;i<size;i++) {
            float x1 = xCoords.elementAt(i);
            float y1 = yCoords.elementAt(i);
            float x2 = xCoords2.elementAt(i+1);
            float y2 = yCoords2.elementAt(i+1);
            float x3 = xCoords.elementAt(i+1);
            float y3 = yCoords.elementAt(i+1);

            float w1 = width.elementAt(i);
            float w2 = width.elementAt(i+1);

            // Steps are the floor of curve length times ratio, plus one. Example: length 2.3 and
            // ratio 5 give 11.5, so 12 steps.
            float length = bezierLength(x1,y1,x2,y2,x3,y3)*ratio;
            int steps = (int)length;
            if(steps<=0) steps = 0;
            steps++;//增加1步

            //起点圆角
            if(i==0) {
                //起点的切线方向
                double angle;
                // Same start tangent as buildOutline, falling back to the chord when the control
                // is on the start.
                if(x2==x1) {
                    if(y2==y1) {
                        angle = -Math.atan2(y3 - y1, x3 - x1);
                    } else if(y2>y1) {
                        angle = -Math.PI/2;
                    } else {
                        angle = Math.PI/2;
                    }
                } else {
                    angle = -Math.atan2( y2 - y1, x2 - x1 );
                }

                float ax1 = (x1 + w1*(float)Math.cos(angle+Math.PI/2));
                float ay1 = (y1 - w1*(float)Math.sin(angle+Math.PI/2));
                float ax2 = (x1 + w1*(float)Math.cos(angle-Math.PI/2));
                float ay2 = (y1 - w1*(float)Math.sin(angle-Math.PI/2));
                float ax3 = (x1 + w1*(float)Math.cos(angle-Math.PI));
                float ay3 = (y1 - w1*(float)Math.sin(angle-Math.PI));
                // Four entries of endpoint then control trace the start cap from angle-3π/4 round
                // the back to ax1.
                coords.addReturnIndex(x1 + w1*(float)Math.cos(angle-3*Math.PI/4));
                coords.addReturnIndex(y1 - w1*(float)Math.sin(angle-3*Math.PI/4));

                coords.addReturnIndex(ax2 + w1*0.4142f*(float)Math.cos(angle-Math.PI));
                coords.addReturnIndex(ay2 - w1*0.4142f*(float)Math.sin(angle-Math.PI));

                coords.addReturnIndex(ax3);
                coords.addReturnIndex(ay3);

                coords.addReturnIndex(ax3 + w1*0.4142f*(float)Math.cos(angle-Math.PI/2));
                coords.addReturnIndex(ay3 - w1*0.4142f*(float)Math.sin(angle-Math.PI/2));

                coords.addReturnIndex(x1 + w1*(float)Math.cos(angle-5*Math.PI/4));
                coords.addReturnIndex(y1 - w1*(float)Math.sin(angle-5*Math.PI/4));

                coords.addReturnIndex(ax3 + w1*0.4142f*(float)Math.cos(angle+Math.PI/2));
                coords.addReturnIndex(ay3 - w1*0.4142f*(float)Math.sin(angle+Math.PI/2));

                coords.addReturnIndex(ax1);
                coords.addReturnIndex(ay1);

                coords.addReturnIndex(ax1 + w1*0.4142f*(float)Math.cos(angle-Math.PI));
                coords.addReturnIndex(ay1 - w1*0.4142f*(float)Math.sin(angle-Math.PI));

                // This pair is sample 0 of the boundary walk in flush, matching the layout of each
                // step's pair.
                coords.addReturnIndex(ax1);
                coords.addReturnIndex(ay1);
                coords.addReturnIndex(ax2);
                coords.addReturnIndex(ay2);
            }

            //沿曲线分段，记录每个分段点两侧的边界点
            for(int j=1;j<=steps;j++) {
                // Sampling starts at j=1 because t=0 is the previous segment's last sample or the
                // start pair.
                float alpha = (float)j/steps;
                // The radius is interpolated linearly in t between the segment's two end radii.
                float w = w1 + (w2-w1)*alpha;

                // Tangent from the quadratic Bézier derivative, (1-t)(P1-P0) + t(P2-P1), up to a
                // factor of 2.
                double angle = -Math.atan2( (1-alpha)*(y2 - y1) + alpha*(y3 - y2), (1-alpha)*(x2 - x1) + alpha*(x3 - x2) );
                while(angle<0) {angle += Math.PI*2;}
                // Point on the curve at parameter t.
                float nx = ((1-alpha)*(1-alpha)*x1 + 2*(1-alpha)*alpha*x2 + alpha*alpha*x3);
                float ny = ((1-alpha)*(1-alpha)*y1 + 2*(1-alpha)*alpha*y2 + alpha*alpha*y3);

                // Pair order: the side at angle+π/2 first, then angle-π/2, as in the start pair
                // ax1, ax2.
                coords.addReturnIndex(nx + w*(float)Math.cos(angle+Math.PI/2));
                coords.addReturnIndex(ny - w*(float)Math.sin(angle+Math.PI/2));
                coords.addReturnIndex(nx + w*(float)Math.cos(angle-Math.PI/2));
                coords.addReturnIndex(ny - w*(float)Math.sin(angle-Math.PI/2));
            }

            //终点圆角
            if(i==size-1) {
                //终点的切线方向
                double angle = -Math.atan2(y3 - y2, x3 - x2);

                // End tangent runs from the control to the end; ax1 and ax2 match the last
                // sample's two sides.
                float ax1 = (x3 + w2*(float)Math.cos(angle+Math.PI/2));
                float ay1 = (y3 - w2*(float)Math.sin(angle+Math.PI/2));
                float ax2 = (x3 + w2*(float)Math.cos(angle-Math.PI/2));
                float ay2 = (y3 - w2*(float)Math.sin(angle-Math.PI/2));
                //反向的切线方向
                double reverse = angle + Math.PI;
                // reverse-π equals angle, so ax3 is the forward tip of the end cap.
                float ax3 = (x3 + w2*(float)Math.cos(reverse-Math.PI));
                float ay3 = (y3 - w2*(float)Math.sin(reverse-Math.PI));
                // Four entries of endpoint then control, from angle+π/4 round the tip to ax2, read
                // in flush from 16+length*4.
                coords.addReturnIndex(x3 + w2*(float)Math.cos(reverse-3*Math.PI/4));
                coords.addReturnIndex(y3 - w2*(float)Math.sin(reverse-3*Math.PI/4));
                coords.addReturnIndex(ax1 + w2*0.4142f*(float)Math.cos(reverse-Math.PI));
                coords.addReturnIndex(ay1 - w2*0.4142f*(float)Math.sin(reverse-Math.PI));
                coords.addReturnIndex(ax3);
                coords.addReturnIndex(ay3);
                coords.addReturnIndex(ax3 + w2*0.4142f*(float)Math.cos(reverse-Math.PI/2));
                coords.addReturnIndex(ay3 - w2*0.4142f*(float)Math.sin(reverse-Math.PI/2));
                coords.addReturnIndex(x3 + w2*(float)Math.cos(reverse-5*Math.PI/4));
                coords.addReturnIndex(y3 - w2*(float)Math.sin(reverse-5*Math.PI/4));
                coords.addReturnIndex(ax3 + w2*0.4142f*(float)Math.cos(reverse+Math.PI/2));
                coords.addReturnIndex(ay3 - w2*0.4142f*(float)Math.sin(reverse+Math.PI/2));
                coords.addReturnIndex(ax2);
                coords.addReturnIndex(ay2);
                coords.addReturnIndex(ax2 + w2*0.4142f*(float)Math.cos(reverse-Math.PI));
                coords.addReturnIndex(ay2 - w2*0.4142f*(float)Math.sin(reverse-Math.PI));
            }
        }
    }

    /**
     * Arc length of the quadratic Bézier from (x1,y1) via (x2,y2) to (x3,y3), in the units of the
     * coordinates.
     */
    private static float bezierLength(float x1, float y1, float x2, float y2, float x3, float y3)
    {
        //二次贝塞尔曲线长度的积分公式，结果不小于两端点间的直线距离
        float j = x1 - 2*x2 + x3;
        float k = y1 - 2*y2 + y3;
        float m = 2*x2 - 2*x1;
        float n = 2*y2 - 2*y1;
        // Chord length. A control at the chord's midpoint (j = k = 0) or at the start (m = n = 0)
        // makes the curve a straight segment, so the chord is exact there; example: (0,0), (1,0),
        // (2,0) returns 2.
        float q = (float)Math.sqrt((x3 - x1)*(x3 - x1) + (y3 - y1)*(y3 - y1));

        //曲线退化时使用直线距离
        if((j==0 && k==0) || (m==0 && n==0)) return q;

        // With derivative B'(t) = (m,n) + 2t(j,k), the squared speed is a t² + b t + c.
        float a = 4*(j*j + k*k);
        float b = 4*(j*m + k*n);
        float c = m*m + n*n;

        // s and c2 are twice the speeds at t=1 and t=0.
        float s = 2*(float)Math.sqrt(a + b + c);
        float a2 = (float)Math.sqrt(a);
        float a32 = 2*a*a2;
        float c2 = 2*(float)Math.sqrt(c);
        float ba = b/a2;
        // A zero or non-positive log argument would give an infinite or NaN result, so the chord
        // is returned instead.
        if(ba+c2==0 || (2*a2+ba+s)/(ba+c2)<=0) return q;

        // Closed form of the integral of the square root of a t² + b t + c from 0 to 1.
        float r = ( a32*s + a2*b*(s - c2) + (4*c*a - b*b)*(float)Math.log((2*a2 + ba + s)/(ba + c2)) )/(4*a32);

        // Keeps float rounding from reporting an arc shorter than its chord.
        return OZ.maxFloat(r, q);
    }
}
