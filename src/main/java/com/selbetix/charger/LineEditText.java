/*
 * An EditText that draws a blue one-pixel stroke along its bottom edge, on top of its normal
 * rendering.
 */
package com.selbetix.charger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {

    private Paint paint = new Paint();

    public LineEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // 画笔样式为描边
        paint.setStyle(Paint.Style.STROKE);
        // 画笔颜色为蓝色
        paint.setColor(Color.BLUE);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // 画线
        canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1, paint);
    }
}
