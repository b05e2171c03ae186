/*
 * Draws a ring-shaped pie chart of up to four values, with optional center text and slices that
 * pop out when tapped. setDataMap sums the values, and computeSlices turns each one into a sweep
 * in degrees, a running end angle and a rounded percent string. onDraw moves the canvas origin to
 * the view center, and drawData walks the same entry order to draw each nonzero slice with its
 * color, label and pop offset. onMeasure sets both radii from the measured size. The touch
 * listener turns a tap into an angle, maps it to a slice through the running end angles, toggles
 * that slice's pop flag and redraws.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.chart2.ChartDrawUtil;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PieChatView extends View{
    /**
     * Receives the index of the tapped slice, or -1 when the tap lands inside the inner hole.
     */
    public interface OnPieClickListener {
        public void onClick(int index);
    }

    /**
     * The smallest positive float; a full-circle sweep whose remainder modulo 360 is no larger
     * than this is drawn as whole circles instead of an arc.
     */
    public static final float minSweep = Float.intBitsToFloat(1);

    /**
     * Handles a single-finger press: the distance from the center decides between ring and hole,
     * then the angle picks the slice.
     */
    public class PieTouchListener implements OnTouchListener{
        float x,y;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(onClickInterface == null)
                return false;
            if(event.getAction() == MotionEvent.ACTION_DOWN &&
                    event.getPointerCount() == 1){
                x = event.getX();
                y = event.getY();
                // Uses the center stored by the last onDraw, so these offsets are in view
                // coordinates relative to the ring center.
                float xp = x - centerX;
                float yp = y - centerY;
                double r = Math.sqrt(xp*xp+yp*yp);
                // Only points strictly between the two radii count as the ring; a press outside
                // the outer radius, or exactly on either edge, hits nothing.
                if(r<outsideRadius && r>insideRadius && onClickInterface != null){
                    Float angle = getAngleForPoint(x, y);
                    // idx is -1 when the angle lies past every running end angle, for example when
                    // no data is set.
                    int idx = getIndexForAngle(angle);
                    if(idx>=0){
                    	onClickInterface.onClick(idx);
                    	// At most one slice is popped at a time: the tapped slice toggles, so a
                    	// second tap retracts it, and every other flag is cleared.
                    	for (int i = 0; i < isPop.length; i++) {
                            if(idx==i){
                                isPop[idx] = !isPop[idx];
                            }else{
                                isPop[i]= false;
                            }
                        }
                        postInvalidate();
                    }  return true;
                }
                else if(r<insideRadius && onClickInterface != null){
                	// A tap in the hole reports -1 and retracts every popped slice.
                	onClickInterface.onClick(-1);
                	for (int i = 0; i < isPop.length; i++) {
                        isPop[i]= false;
                    }
                    postInvalidate();
                	return true;
                }
            }
            // While a listener is set, presses that hit nothing are still consumed.
            return true;
        }
    }
    /**
     * Sum of all values, set by setDataMap; when it is zero, drawData paints the empty ring.
     */
    private Double total = 0.0;
    /**
     * Slices whose rounded percent is below this value get no label.
     */
    private int minPercentShowData = 8;
    private Map<String, Double> dataMap = new LinkedHashMap<String, Double>();
    private ArrayList<Integer> labelColors = new ArrayList<Integer>();
    private ArrayList<Integer> dataColors = new ArrayList<Integer>();
    /**
     * Ring color used when there is no data or the total is zero.
     */
    private int emptyColor = Color.rgb(137,145,152);

    private final int mSliceCount = 4;//默认4
    /**
     * Per-slice arrays sized by mSliceCount: mDegValues holds each sweep in degrees, mDegEnd the
     * running sum of sweeps from startAngle, and percentVals the whole-number percent text.
     */
    private float[] mDegValues = new float[mSliceCount];
    private float[] mDegEnd = new float[mSliceCount];
    private String[] percentVals = new String[mSliceCount];
    /**
     * Per-slice pop flags; a popped slice is drawn shifted outward by popLenght along its
     * mid-angle.
     */
    boolean[] isPop = new boolean[]{false,false,false,false};
    private float centerX, centerY;
    
    private float insideRadiusRatio = 0.5f;
    /**
     * Scales the slice offsets and sweeps; labels are drawn only while it is exactly 1.
     */
    private float mAnimationPhase = 1;
    /**
     * Canvas angle, clockwise from the positive x-axis, where the first slice starts; 270 points
     * straight up.
     */
    float startAngle = 270;
    private boolean animateOnce = false; //只动画一次
    private boolean shouldAnimate = true;
    public OnPieClickListener onClickInterface;

    /**
     * Reused bounding boxes for the outer and inner arcs, so no RectF is allocated per slice.
     */
    RectF popOuter_lable = new RectF();
    RectF popInner_lable = new RectF();
    RectF flatInner_lable = new RectF();
    RectF flatOutter_lable = new RectF();
    /**
     * Copy of dataMap rebuilt on each draw; only its keys are read, as the slice labels.
     */
    Map sortedData = new LinkedHashMap();
    /**
     * Gap between neighbouring slices in pixels; drawData turns it into an angle for each radius.
     */
    private float mSliceSpace = 3;
    private int mListTextSize = 11;
    private int mValueTextSize = 14;
    private int mCenterTextSize = 13;
    private int mCenterTextSize2 = 15;
    /**
     * Outward shift of a popped slice; it stays 0 unless a click listener is set.
     */
    private float popLenght = 0;
	/**
	 * Both radii are in pixels; the constructor scales them, and onMeasure overwrites both from
	 * the measured size.
	 */
	private float outsideRadius = 200;
	private float insideRadius = 200;
	private boolean needlabel = false;
    private Paint mFillPaint;
    private Paint mTextPaintList;
    private Paint mPaintCenterCricle;
    private int mCenterTextColor;
    private String mCenterText;
    private  String mCenterText2;
    private int mCenterTextColor2;

    /**
     * Returns the height of the tight bounds of str at the paint's current size; callers pass "Q"
     * to get a line height that includes a descender.
     */
    public static int calcTextHeight(Paint p,String str){
        Rect r = new Rect();
        r.set(0, 0, 0, 0);
        p.getTextBounds(str, 0, str.length(), r);
        return r.height();
    }

    public PieChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public static final int[] defaultColors = new int[] {//默认饼图颜色
    		Color.rgb(210, 26, 112),Color.rgb(255, 202, 222),
            Color.rgb(200,240,250),Color.rgb(23, 121, 192)};

    /**
     * Slice fill colors come from QuoteHelper, while the center and label colors come from theme
     * attributes resolved on AppUtils.mainActivity rather than on the passed context.
     */
    public PieChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int[] pieChartColors = QuoteHelper.getPieChartColors();

        TypedArray array = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_txt01,R.attr.com_talrotia_sell_bg1,R.attr.com_talrotia_sell_bg2,R.attr.com_talrotia_buy_bg2,R.attr.com_talrotia_buy_bg1,
                R.attr.com_talrotia_pie_part_text1,R.attr.com_talrotia_pie_part_text2,R.attr.com_talrotia_pie_part_text3,R.attr.com_talrotia_pie_part_text4
        });

        // Both center text colors start from the first attribute.
        mCenterTextColor = array.getColor(0,Color.WHITE);
        mCenterTextColor2 = array.getColor(0,Color.WHITE);
        for(int c : pieChartColors)
            dataColors.add(c);
        // Label colors come from attribute indices 5 to 8, one per slice in order.
        labelColors.add(array.getColor(5, Color.WHITE));
        labelColors.add(array.getColor(6, Color.WHITE));
        labelColors.add(array.getColor(7, Color.WHITE));
        labelColors.add(array.getColor(8, Color.WHITE));

        array.recycle();


        this.mFillPaint = new Paint();
        this.mTextPaintList = new Paint();
        mPaintCenterCricle = new Paint();
        this.mFillPaint.setAntiAlias(true);
        this.mFillPaint.setStyle(Paint.Style.FILL);
        this.mTextPaintList.setAntiAlias(true);
        this.mTextPaintList.setStyle(Paint.Style.FILL);
        this.mTextPaintList.setTextAlign(Paint.Align.CENTER);
        mPaintCenterCricle.setAntiAlias(true);
        mPaintCenterCricle.setStyle (Paint.Style.FILL );
        mPaintCenterCricle.setTextAlign(Paint.Align.CENTER);
        
        // Sizes are scaled by density and the app resize factor; the size setters below apply the
        // same scaling.
        this.mListTextSize = (int) (mListTextSize * AppUtils.density * AppUtils.getResize());
        this.mValueTextSize = (int) (mValueTextSize * AppUtils.density * AppUtils.getResize());
        this.mCenterTextSize = (int) (mCenterTextSize * AppUtils.density * AppUtils.getResize());
        this.mCenterTextSize2 = (int) (mCenterTextSize2 * AppUtils.density * AppUtils.getResize());
        outsideRadius = AppUtils.density * outsideRadius * AppUtils.getResize();
        // The inner radius starts at half the outer radius, which matches insideRadiusRatio 0.5.
        insideRadius = outsideRadius/2;
        this.setOnTouchListener(new PieTouchListener());
    }

	/**
	 * Example: with {A:1, B:1, C:2} and a total of 4, the sweeps are 90, 90 and then 360-180=180,
	 * the ends are 90, 180 and 360, and the percents are "25", "25" and "50". The map must not
	 * have more entries than mSliceCount.
	 */
	private void computeSlices(LinkedHashMap<String, Double> dataMap) {
    	int showSlice=0;
        float lastSlice = 0;
        int i = 0;
        Arrays.fill(percentVals, "0");
        Set<String> keySet = dataMap.keySet();
        for (String key : keySet) {
            Double val = dataMap.get(key);
            // Counts nonzero values only to decide whether slices need a gap.
            if(val != 0)
                showSlice++;
            if(i==dataMap.size()-1){//如果为最后一位时用360减去前几位的值。
            	// Taking the remainder keeps the sweeps summing to exactly 360 despite float
            	// rounding in the earlier divisions.
            	mDegValues[i] = 360 - lastSlice;
            }else{
            	mDegValues[i] = (float) (val/total * 360);
            }
            percentVals[i] = StringUtil.formateChg((val/total)*100,0,false);
            if (i == 0) {
                mDegEnd[i] = mDegValues[i];
            } else {
                mDegEnd[i] = mDegEnd[i - 1] + mDegValues[i];
            }
            lastSlice += mDegValues[i];
            i++;	
        }
        // With one nonzero slice or none, there is no neighbour to separate, so the gap is dropped
        // and a single slice closes into a full ring.
        if(showSlice<=1){
            mSliceSpace = 0;
        }else{
            mSliceSpace = 3;
        }

        fixLastPercent();
    }


    /**
     * Makes the percents add up to 100 by recomputing the last nonzero entry, stepping back over
     * up to three trailing zeros. Example: "33", "33", "33", "0" gives i=2 and a sum of 66 over
     * indices 0..1, so index 2 becomes "34".
     */
    private void fixLastPercent(){
        int i = percentVals.length-1;
        if(StringUtil.parseToInt( percentVals[i])==0) i--;
        if(StringUtil.parseToInt(percentVals[i])==0) i--;
        if(StringUtil.parseToInt(percentVals[i])==0) i--;

        int sum = 0;
        for (int j=0;j<i;j++)sum += StringUtil.parseToInt(percentVals[j]);
        percentVals[i] = StringUtil.formateChg( 100-sum,0,false);
    }

    /**
     * Draws on the already translated canvas, so x 0 is the ring center, and the paint's center
     * alignment centers each line horizontally; nothing is drawn without the first text.
     */
    private void drawCenterText(Canvas canvas) {


        if (StringUtil.isEmpty(mCenterText)) return;



        if(StringUtil.isEmpty(mCenterText2)) {


            float mCenterTextSize = this.mCenterTextSize;
            mPaintCenterCricle.setTextSize(mCenterTextSize);

            // Shrinks the size one pixel at a time until the text fits the hole's diameter minus a
            // margin, or the size reaches zero; because it decrements before measuring, the drawn
            // size starts one below mCenterTextSize.
            do {
                if (--mCenterTextSize <= 0) break;
                mPaintCenterCricle.setTextSize(mCenterTextSize);
            } while (ChartDrawUtil.strWidth(mPaintCenterCricle, mCenterText) > insideRadius * 2 - AppUtils.getResize() * 4 * AppUtils.density);
            float blockH = calcTextHeight(mPaintCenterCricle, "Q");

            mPaintCenterCricle.setColor(mCenterTextColor);
            // A baseline at half the "Q" height centers the single line roughly on the ring's
            // middle.
            canvas.drawText(mCenterText, 0, blockH / 2, mPaintCenterCricle);
        }else {


            float mCenterTextSize = this.mCenterTextSize;

            // Two-line case: the first line is fitted with a margin that scales with
            // outsideRadius.
            do {
                if (--mCenterTextSize <= 0) break;
                mPaintCenterCricle.setTextSize(mCenterTextSize);
            } while (ChartDrawUtil.strWidth(mPaintCenterCricle, mCenterText) > insideRadius * 2 - outsideRadius*0.02f*AppUtils.getResize()*AppUtils.density);

            mPaintCenterCricle.setColor(mCenterTextColor);
            // The first line's baseline sits slightly above the center; the second line is drawn
            // one text height plus 5 scaled pixels below it.
            canvas.drawText(mCenterText, 0, -outsideRadius*0.02f*AppUtils.getResize()*AppUtils.density, mPaintCenterCricle);

            float blockH = calcTextHeight(mPaintCenterCricle, "Q") + AppUtils.getResize()*5*AppUtils.density;

            mPaintCenterCricle.setColor(mCenterTextColor2);
            float mCenterTextSize2 = this.mCenterTextSize2;

            // The second line is fitted independently, starting from its own size.
            do {
                if (--mCenterTextSize2 <= 0) break;
                mPaintCenterCricle.setTextSize(mCenterTextSize2);
            } while (ChartDrawUtil.strWidth(mPaintCenterCricle, mCenterText2) > insideRadius * 2 - AppUtils.getResize()*6*AppUtils.density);
            canvas.drawText(mCenterText2, 0, blockH, mPaintCenterCricle);

        }
    }


	/**
	 * start is the slice's mid-angle in degrees. The label point lies halfway across the ring, for
	 * example at 0.75 of outsideRadius when the ratio is 0.5, and it is pushed out by popLenght
	 * when the slice is popped.
	 */
	private void drawSliceLabel(Canvas canvas, float start, String list,String val , float degree, boolean isPop) {
    	 mTextPaintList.setTextSize(mListTextSize);
         mTextPaintList.setTextAlign(Paint.Align.CENTER);
         float blockH = calcTextHeight(mTextPaintList, "Q") + AppUtils.getResize() *4* AppUtils.density;
        // 标签放在内外圆之间的中间位置
        float radius = insideRadiusRatio + (1 - insideRadiusRatio)/2;
        // Converts degrees to radians (pi/180).
        double m = start * 0.017453292f;
        float x = (float) Math.cos(m);
        float y = (float) Math.sin(m);
        float iLeft = isPop?outsideRadius*radius+popLenght:outsideRadius*radius;
        float mT = y*iLeft;
        float mL = x*iLeft;

        // With needlabel set, the key and the value go on two lines; otherwise only the value is
        // drawn, centered vertically on the point.
        if(needlabel){
            canvas.drawText(list, mL, mT, mTextPaintList);

            mTextPaintList.setTextSize(mValueTextSize);
            canvas.drawText(val, mL, mT+blockH, mTextPaintList);

        }else{
            canvas.drawText(val, mL, mT+blockH/2, mTextPaintList);
        }

    }
    /**
     * Sums the values in iteration order; a null value would throw on unboxing.
     */
    private  Double sumValues(Map<String, Double> datamap){
        Iterator<String> iterator = datamap.keySet().iterator();
        Double total = 0.0;
        while(iterator.hasNext()){
            total += datamap.get(iterator.next());
        }
        return total;
    }

    /**
     * Leaves total and the slice arrays as they are; drawData shows the empty ring because the map
     * size is 0.
     */
    public void clear() {
        dataMap.clear();
        invalidate();
    }

    /**
     * Expects the canvas origin at the view center. Each slice is one closed path: the outer arc
     * forward, a line in to the inner circle, and the inner arc backward, which fills an annular
     * sector.
     */
    protected void drawData(Canvas p) {
    	float angle = startAngle;
        float[] values = this.mDegValues;
        float r1 = outsideRadius;
        float r2 = insideRadius;
        Path mPath = new Path();
        sortedData.clear();
        sortedData.putAll(dataMap);
        Iterator iter = sortedData.entrySet().iterator();
        int i = 0;
        float totalangle = 0;
        // angle tracks each slice's start so its mid-angle can be computed, and is kept below 360.
        angle %= 360 ;
        // The outer circle is drawn clockwise and the inner one counter-clockwise, so under the
        // default winding fill rule the hole stays empty.
        if( dataMap.size()==0  || this.total ==0){
        	mPath.addCircle(0, 0, outsideRadius, Path.Direction.CW);
			mPath.addCircle(0, 0, insideRadius,Path.Direction.CCW);
    		mPath.close(); 
    		mFillPaint.setColor(emptyColor);
    		p.drawPath(mPath, mFillPaint);

        }else{
            // 间隔宽度换算为外圆和内圆上的角度
            float outerSpace = mSliceSpace / (r1 * 0.017453292f);
            // The same pixel gap spans more degrees on the smaller circle: 3 px is about 1.72
            // degrees at radius 100 and about 3.44 at radius 50.
            float innerSpace = mSliceSpace / (r2 * 0.017453292f);
	        while (iter.hasNext()) {
	        	String listVal = (String) ((Map.Entry) iter.next()).getKey();
	            // Zero-value entries are skipped but still advance i, keeping the index aligned
	            // with colors, pop flags and percents.
	            if(values[i] == 0){
	            	i++;
	            	continue;
	            }
	            float halfangle = values[i]/2;
	            // Mid-angle of the slice, used for the pop direction and the label position.
	            float for_dgree = (angle+halfangle)%360;
	           
	            mFillPaint.setColor(dataColors.get(i));

	
	            // Half a gap is trimmed from each end, so the sweep shrinks by one whole gap;
	            // mAnimationPhase scales both the offset and the sweep.
	            float startAngle = this.startAngle + (totalangle + outerSpace/2) * mAnimationPhase;
	            float sweepAngle = (values[i] - outerSpace) * mAnimationPhase;
	            // A slice narrower than its gap collapses to zero sweep instead of reversing.
	            if (sweepAngle < 0) {
	                sweepAngle = 0;
	            }
	
	            float startAngle2 = this.startAngle + (totalangle + innerSpace/2) * mAnimationPhase;
	            float sweepAngle2 = (values[i] - innerSpace ) *  mAnimationPhase;
	
	            if (sweepAngle2 < 0) {
	                sweepAngle2 = 0;
	            }
	
	            // Advances by the full share after the start angles are taken, so the next slice
	            // begins where this one's share ends.
	            totalangle += values[i];
	            mPath.reset();

	            if(isPop[i]){//点中突起
	            	// Offsets the whole slice along its mid-angle; for example, a popLenght of 8
	            	// at 0 degrees moves it 8 px to the right.
	            	float xofs = popLenght*(float)Math.cos(for_dgree * 0.017453292f);
	                float yofs2 = popLenght*(float)Math.sin(for_dgree * 0.017453292f);
	
	                popOuter_lable.set(xofs - r1, yofs2 - r1, xofs + r1, yofs2 + r1);
	            	float x1 = r1 *(float)Math.cos(startAngle*0.017453292f)+xofs;
	            	float y1 = r1 *(float)Math.sin(startAngle*0.017453292f)+yofs2;
	
	                // A 360 sweep only occurs for a single nonzero slice, because the gap is then
	                // 0; it is drawn as two full circles.
	                if(sweepAngle>=360f && sweepAngle%360 <=minSweep ){//360度一个圆时直接画圆
	                    mPath.addCircle(xofs, yofs2, r1, Path.Direction.CW);
	                }else{
	            		// moveTo starts a fresh contour at the outer arc's start, so arcTo does
	            		// not join from an earlier point.
	            		mPath.moveTo(x1, y1);
	           
	            		mPath.arcTo(popOuter_lable, startAngle , sweepAngle );
	                }
	
	            	popInner_lable.set(xofs - r2, yofs2 - r2, xofs + r2, yofs2 + r2);
	            	if(sweepAngle>=360f && sweepAngle%360 <=minSweep){ //360度一个圆时直接画圆
	            		mPath.addCircle(xofs, yofs2, r2,Path.Direction.CCW);
	            	}else{
                        float x2 = r2 *(float)Math.cos(((startAngle2+sweepAngle2)*0.017453292f))+xofs;
                        float y2 = r2 *(float)Math.sin(((startAngle2+sweepAngle2)*0.017453292f))+yofs2;
	            		// Joins the outer arc's end to the inner arc's end, and the negative sweep
	            		// then traces the inner arc back toward the start.
	            		mPath.lineTo(x2, y2);
	            		mPath.arcTo(popInner_lable, startAngle2 + sweepAngle2, -sweepAngle2 );
	            	}
	                
	            }else{//未点中平的
	            	// Unpopped slices are centered on the origin.
	            	flatOutter_lable.set(-r1, -r1, r1, r1);
                    float x1 = r1 *(float)Math.cos(startAngle*0.017453292f);
                    float y1 = r1 *(float)Math.sin(startAngle*0.017453292f);
	                if(sweepAngle>=360f && sweepAngle %360 <= minSweep){//360度一个圆时直接画圆
	                    mPath.addCircle(0, 0, r1, Path.Direction.CW);
	                }else {
	                    mPath.moveTo(x1, y1);
	                    mPath.arcTo(flatOutter_lable, startAngle, sweepAngle);
	                }
	
	                flatInner_lable.set(-r2, -r2, r2, r2);
	            	if(sweepAngle>=360f && sweepAngle %360 <= minSweep){ //360度一个圆时直接画圆
	            		mPath.addCircle(0, 0, r2,Path.Direction.CCW);
	                }else{
                        float x2 = r2 *(float)Math.cos(((startAngle2+sweepAngle2)*0.017453292f));
                        float y2 = r2 *(float)Math.sin(((startAngle2+sweepAngle2)*0.017453292f));
	                    mPath.lineTo(x2, y2);
	                    mPath.arcTo(flatInner_lable, startAngle2 + sweepAngle2, -sweepAngle2);
	                }
	            }
	            mPath.close();
	            p.drawPath(mPath, mFillPaint);
	            // The threshold compares the rounded percent, so with the default of 8 a slice
	            // showing "7" gets no label.
	            if(mAnimationPhase == 1 && ( StringUtil.parseFloat (percentVals[i]) >=minPercentShowData)  ){//百分比不小于minPercentShowData的才会显示
	            	mTextPaintList.setColor(labelColors.get(i)) ;
                    drawSliceLabel(p,for_dgree, listVal ,percentVals[i] +"%",for_dgree,isPop[i]);
	            } 	i++;
	            // i has already been incremented, so i - 1 is the slice just drawn.
	            angle += values[i - 1];
						
			}

        }

    }


    /**
     * The center is (width + paddingLeft - paddingRight) / 2 in integer pixels; for example, width
     * 300 with left padding 20 gives 160. The touch listener reads the same stored center.
     */
    @Override
    protected void onDraw(Canvas p) {
        super.onDraw(p);
        int w = getWidth() + this.getPaddingLeft() - this.getPaddingRight();
        int h = getHeight() + this.getPaddingTop() - this.getPaddingBottom();

        this.centerX = w / 2;
        this.centerY = h / 2;
        
        // Everything drawn after this uses coordinates relative to the center.
        p.translate(this.centerX, this.centerY);

        this.drawData(p);
        this.drawCenterText(p);
    }

    /**
     * Only the first number found is checked; when its absolute value is at least 1000, it is
     * rewritten with zero decimals.
     */
    public void setCenterText2(String centerText2) {
        // 绝对值不小于1000的数字按整数显示
        Matcher matcher = Pattern.compile("[-]?\\d+\\.?\\d*").matcher(centerText2);
        if (matcher.find()) {
            String number = matcher.group();
            double value = StringUtil.parseDouble(number);
            if (Math.abs(value) >= 1000) {
                centerText2 = centerText2.replaceAll(number, StringUtil.formatRoundNumber(Double.valueOf(value), 0));
            }
        }
        this.mCenterText2 = centerText2;
    }

    /**
     * The map is kept by reference. Nothing is redrawn here; call startDraw or invalidate
     * afterwards.
     */
    public void setDataMap(LinkedHashMap<String, Double> dataMap) {
		// Read before the map is replaced: with animateOnce set, only a load onto an empty map
		// sets shouldAnimate.
		this.shouldAnimate = !this.animateOnce || this.dataMap.size() == 0;
        this.dataMap = dataMap;
        this.total=this.sumValues(dataMap);
        this.computeSlices(dataMap);
    }
    
    /**
     * For AT_MOST or unspecified sizes, the desired size is the ring's diameter plus padding plus
     * pop room on both sides. Example: exactly 300x200 with no padding and popLenght 8 gives
     * min(284, 184) = 184, so the outer radius is 92 and the inner is 46 at ratio 0.5.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        float viewWidth;
        float viewHeight;
        // Measure width
        if(widthMode == MeasureSpec.EXACTLY){
        	viewWidth = widthSize;
        }else{
            viewWidth = outsideRadius*2+getPaddingLeft()+getPaddingRight()+popLenght*2;
        	if(widthMode == MeasureSpec.AT_MOST){
        		viewWidth = Math.min(viewWidth, widthSize);
        	}
        }
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if(heightMode == MeasureSpec.EXACTLY){
	        viewHeight = heightSize;
        }else{
            viewHeight = outsideRadius*2+getPaddingTop()+getPaddingBottom()+popLenght*2;
        	if(heightMode == MeasureSpec.AT_MOST){
        		viewHeight = Math.min(viewHeight, heightSize);
        	}
        }
        setMeasuredDimension((int)(viewWidth), (int)(viewHeight));
        float r = Math.min(viewWidth-getPaddingLeft()-getPaddingRight()-2*popLenght,
        		viewHeight-getPaddingTop()-getPaddingBottom()-2*popLenght);
        // The cast truncates the radius to whole pixels.
        outsideRadius = (int) (r *1f* 1/2);
        insideRadius = outsideRadius*insideRadiusRatio;
    }
    
    /**
     * Takes view coordinates and returns a canvas-style angle. acos measures from the downward
     * y-axis, points to the right are mirrored, and 90 is added: straight up gives 180 + 90 = 270,
     * straight down gives 90, and straight right gives 360.
     */
    public float getAngleForPoint(float x, float y){
    	double xf = x-centerX;
    	double yf = y-centerY;
    	float angle = (float) Math.toDegrees(Math.acos(yf/Math.sqrt(xf*xf+yf*yf)));
    	angle = x>centerX?360-angle:angle;
    	angle+=90;
    	return angle>360?angle-360:angle;
    }
    
    /**
     * Maps any angle into [0, 360); for example, -30 becomes 330 and 370 becomes 10.
     */
    public static float getNormalizedAngle(float angle) {
        while (angle < 0) {
        	angle += 360;
        }

        return angle % 360;
    }
    
    /**
     * Measures the angle from startAngle and returns the first slice whose running end exceeds it.
     * With ends 90, 180 and 360, a tap straight down gives 90 - 270 = -180, which normalizes to
     * 180 and picks index 2. Zero-value slices never match because the comparison is strict.
     */
    public int getIndexForAngle(float a) {
        float a2 = getNormalizedAngle(a - startAngle);

        for (int i = 0; i < mDegEnd.length; i++) {
            if (mDegEnd[i]  > a2)
                return i;
        }

        return -1; // return -1 if no data is set
    }
    /**
     * Returns the live list used for drawing.
     */
    public ArrayList<Integer> getDataColors(){
    	return dataColors;
    }
    public int getMinPercentShowData() {
		return minPercentShowData;
	}
    
    /**
     * Returns the same array that drawData reads.
     */
    public String[] getPercentVals() {
		return percentVals;
	}
  
    public float getPopLenght(){
    	return popLenght;
    }
    
    public float getSliceSpace() {
		return mSliceSpace;
	}
    
    public float getmOutsideRadius() {
		return outsideRadius;
	}

    /**
     * Only affects the next setDataMap call.
     */
    public void setAnimateOnce(boolean animateOnce) {
		this.animateOnce = animateOnce;
	}

    public void setCenterText(String centerText) {
        this.mCenterText = centerText;
    }

    public void setCenterTextColor(int centerTextColor) {
        this.mCenterTextColor = centerTextColor;
    }

    public void setCenterTextColor2(int color){
        mCenterTextColor2 = color;
    }
    public void setCenterTextSize(int centerTextSize) {
        this.mCenterTextSize = (int) (centerTextSize * AppUtils.density * AppUtils.getResize());
    }
    public void setCenterTextSize2(int size){
        mCenterTextSize2 = (int) (size * AppUtils.density * AppUtils.getResize());
    }

    /**
     * Indexed by slice position, so it needs an entry for every slice drawn.
     */
    public void setDataColors(ArrayList<Integer> dataColors) {
    	this.dataColors = dataColors;
    }
    
    /**
     * The array is replaced; the touch listener loops over its length and indexes it by slice.
     */
    public void setIsPop(boolean[] isPop) {
		this.isPop = isPop;
		invalidate();
	}
    
    public void setMinPercentShowData(int minPercentShowData) {
		this.minPercentShowData = minPercentShowData;
	}


    public void setNeedLabel(boolean needLabel) {
        this.needlabel = needLabel;
    }


    /**
     * A non-null listener switches on a default pop length of 8 scaled units; set it before layout
     * so onMeasure leaves room for the pop.
     */
    public void setOnClickInterface(OnPieClickListener onClickInterface) {
        this.onClickInterface = onClickInterface;
        if(this.onClickInterface!=null){
        	popLenght = AppUtils.density * 8 * AppUtils.getResize();
        }
    }


    /**
     * Has no effect until a listener is set, and it overrides the default chosen there.
     */
    public void setPopLenght(float popLenght) {
        if(this.onClickInterface!=null){//没有点击接口不需要pop
        	this.popLenght = popLenght * AppUtils.density * AppUtils.getResize();
        }
    }
    
    /**
     * Uses the current outsideRadius; onMeasure reapplies the ratio after every measure.
     */
    public void setmInsideRadius(float ratio) {
        this.insideRadius = outsideRadius * ratio;
		this.insideRadiusRatio = ratio;
	}
    
    public void setTextLabelSize(int listTextSize) {
        this.mListTextSize = (int) (listTextSize * AppUtils.density * AppUtils.getResize());
    }
    
    public void setTextValueSize(int valueTextSize) {
        this.mValueTextSize = (int) (valueTextSize * AppUtils.density * AppUtils.getResize());
    }

    /**
     * Overwritten by the next onMeasure.
     */
    public void setmOutsideRadius(int outsideRadius) {
        this.outsideRadius = outsideRadius * AppUtils.density * AppUtils.getResize();
    }

    /**
     * Only redraws; most setters do not invalidate, so call this after changing data or text.
     */
    public void startDraw(int duration) {
        if(dataMap!=null && dataColors !=null ){
        	this.invalidate();
        }
    }

}
