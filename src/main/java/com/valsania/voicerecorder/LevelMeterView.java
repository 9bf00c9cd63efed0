/*
 * Draws a red bar from the left edge across the full height, as wide as the stored level times the
 * view width; setLevel stores a new level and requests a redraw.
 */
package com.valsania.voicerecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LevelMeterView extends View
{
    private Paint mPaint;
    private float m_fLevel;

    public LevelMeterView(Context context)
    {
        super(context);
        init();
    }

    public LevelMeterView(Context context, AttributeSet attr)
    {
        super(context, attr);
        init();
    }

    //初期化
    private void init()
    {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
    }

    // 任意の正規化されたレベル（0.0～1.0）を設定
    public void setLevel(float level) {
        m_fLevel = level;
        invalidate(); // ビューの再描画をリクエスト
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int iWidth = getWidth();
        int iHeight = getHeight();

        // A level of 0.25 on a 400-pixel view gives a 100-pixel bar; the level is used as given,
        // without clamping.
        float fBar = m_fLevel * iWidth;
        canvas.drawRect(0, 0, fBar, iHeight, mPaint);
    }


}
