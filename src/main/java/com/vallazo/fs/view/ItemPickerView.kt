/*
 * Draws a list as a vertical wheel and turns vertical drags into a new selected index; subclasses
 * supply each row's text and receive the chosen item. setData and setSelected reset the drag
 * offset and redraw, while onTouchEvent adds up the offset during a drag and, on release, converts
 * it to whole rows.
 */
package com.vallazo.fs.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A wheel of text rows: the middle row is the selection. Dragging scrolls the rows, and on release the
 * wheel settles on the nearest row and reports it through [onItemSelected] when it changed. Data and
 * selection may be set before the view is laid out; setting them reports nothing.
 */
abstract class ItemPickerView<T>(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val mData = ArrayList<T>()
    private var mSelected = 0
    private var mOffset = 0f
    private var mLastY = 0f
    /**
     * Row pitch in pixels: 40 dp, so 80 px at density 2; the default height in onMeasure is five
     * of these.
     */
    private val mRowHeight = 40 * resources.displayMetrics.density
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val mLinePaint = Paint().apply { color = Color.parseColor("#E5486C"); strokeWidth = 2f }

    protected abstract fun label(item: T): String?

    protected abstract fun onItemSelected(item: T)

    fun setData(data: List<T>) {
        mData.clear()
        mData.addAll(data)
        mSelected = 0
        mOffset = 0f
        invalidate()
    }

    fun setSelected(index: Int) {
        // Clamped to the list; with no data the range is 0..0, so the index becomes 0.
        mSelected = index.coerceIn(0, maxOf(mData.size - 1, 0))
        mOffset = 0f
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((mRowHeight * 5).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val center = height / 2f
        canvas.drawLine(0f, center - mRowHeight / 2, width.toFloat(), center - mRowHeight / 2, mLinePaint)
        canvas.drawLine(0f, center + mRowHeight / 2, width.toFloat(), center + mRowHeight / 2, mLinePaint)
        for (i in mData.indices) {
            // Rows sit one pitch apart around the selected row, all shifted by the drag; a
            // downward drag (positive offset) brings earlier rows to the middle.
            val y = center + (i - mSelected) * mRowHeight + mOffset
            val distance = abs(y - center) / mRowHeight
            if (distance > 3) continue
            // Farther rows get smaller and fainter: at 1.5 rows away the text is 42.5% of the
            // pitch and alpha is 127, and rows more than 3 away are not drawn.
            mPaint.textSize = mRowHeight * (0.5f - 0.05f * distance)
            mPaint.color = Color.argb((255 * (1 - distance / 3)).toInt(), 0x22, 0x22, 0x22)
            canvas.drawText(label(mData[i]) ?: "", width / 2f, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> mLastY = event.y
            MotionEvent.ACTION_MOVE -> {
                mOffset += event.y - mLastY
                mLastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Example: pitch 80 px, selected 3, dragged down 130 px; 130 / 80 rounds to 2, so
                // the index is 1. Clamping stops an overshoot at the first or last row.
                val index = (mSelected - (mOffset / mRowHeight).roundToInt()).coerceIn(0, maxOf(mData.size - 1, 0))
                mOffset = 0f
                invalidate()
                if (index != mSelected && index < mData.size) {
                    mSelected = index
                    onItemSelected(mData[index])
                }
            }
        }
        // Returning true for every event, DOWN included, keeps the MOVE and UP events of the
        // gesture coming to this view.
        return true
    }
}
