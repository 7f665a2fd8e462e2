/*
 * Draws a loading spinner: three round-capped arcs spaced 120 degrees apart in a square, with
 * their sweeps growing and shrinking together while the whole view turns. Styled attributes set
 * the colour and stroke width at construction. onMeasure then resizes the stroke from the view
 * size, fixes the arc bounds, and builds and starts the animator set. The sweep animator writes
 * the shared sweep fields and invalidates so onDraw repaints, while the rotate animator moves the
 * view's rotation property instead.
 */
package com.raldatra.loadingviewlib

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.view.animation.PathInterpolatorCompat
import kotlin.math.max
import kotlin.math.min

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {

    private val arcBounds = RectF()

    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * Clamp bounds for the stroke width in pixels, computed from the system display density rather
     * than the view's own context.
     */
    private var minStrokeSize = dpToPx(2)
    private var maxStrokeSize = dpToPx(8)
    private var strokeSize = 0
    private var shadowRadius = 0f

    private var arc1Sweep = 5f
    private var arc2Sweep = 5f
    private var arc3Sweep = 5f

    private var sweepColor = Color.WHITE

    private val animatorSet = AnimatorSet()
    private var animating = true

    init {
        attrs?.let { attributeSet ->
            val typedArray = context.obtainStyledAttributes(
                attributeSet,
                R.styleable.LoadingView, defStyleAttr, R.style.LoadingView
            )
            // Colour is applied first, so the shadow layer that setStrokeSize sets afterwards
            // already uses the styled colour.
            setSweepColor(typedArray.getColor(R.styleable.LoadingView_loadStrokeColor, Color.WHITE))
            setStrokeSize(
                typedArray.getDimensionPixelSize(
                    R.styleable.LoadingView_loadStrokeWidth,
                    minStrokeSize
                )
            )
            typedArray.recycle()
        }
    }

    /**
     * The result is truncated, so 2 dp at density 2.625 gives 5.25, which becomes 5 px.
     */
    private fun dpToPx(dp: Int): Int {
        val displayMetrics = Resources.getSystem().displayMetrics
        return (dp * displayMetrics.density).toInt()
    }

    private fun createSweepAnimator(): ValueAnimator {
        val easeInOutInterpolator = PathInterpolatorCompat.create(1f, 0.0f, 0.0f, 1f)

        // Each sweep runs between 5 and 105 degrees, and REVERSE makes one out-and-back cycle last
        // 1600 ms.
        return ValueAnimator.ofFloat(5f, 105f).apply {
            duration = 800L
            interpolator = easeInOutInterpolator
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE

            addUpdateListener {
                arc1Sweep = it.animatedValue as Float
                arc2Sweep = it.animatedValue as Float
                arc3Sweep = it.animatedValue as Float
                invalidate()
            }
        }
    }

    /**
     * One full turn takes 1600 ms, the same as one out-and-back sweep cycle, so the two animations
     * stay in phase.
     */
    private fun createRotateAnimator(): ValueAnimator {
        return ValueAnimator.ofFloat(0f, 360f).apply {
            duration = 1600L
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART

            addUpdateListener {
                rotation = it.animatedValue as Float
            }
        }
    }

    private fun setAnimating(value: Boolean) {
        animating = value
        if (animating) {
            animatorSet.resume()
        } else {
            animatorSet.pause()
        }
    }

    private fun setStrokeSize(size: Int) {
        // With density 2 the bounds are 4 to 16 px, so a request of 30 becomes 16 and a request of
        // 1 becomes 4.
        strokeSize = when {
            size > maxStrokeSize -> maxStrokeSize
            size < minStrokeSize -> minStrokeSize
            else -> size
        }
        paint.strokeWidth = strokeSize.toFloat()
        // The glow grows with the stroke, so an 8 px stroke casts a 10 px blur in the sweep
        // colour.
        shadowRadius = 1.25f * strokeSize
        paint.setShadowLayer(shadowRadius, 0f, 0f, sweepColor)
    }

    private fun setSweepColor(color: Int) {
        sweepColor = color
        paint.color = sweepColor
        paint.setShadowLayer(shadowRadius, 0f, 0f, sweepColor)
    }

    override fun onDraw(canvas: Canvas) {
        // Start angles are measured clockwise from the three o'clock position.
        canvas.drawArc(arcBounds, 0f, arc1Sweep, false, paint)
        canvas.drawArc(arcBounds, 120f, arc2Sweep, false, paint)
        canvas.drawArc(arcBounds, 240f, arc3Sweep, false, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val size = min(width, height)
        // This replaces the styled width from init; for example, a 480 px square gives 20, which
        // is clamped to 16 at density 2.
        setStrokeSize(max(minStrokeSize, min(maxStrokeSize, size / 24)))

        // Insetting by the stroke width keeps the stroke's half-width and its round caps inside
        // the square.
        arcBounds.set(
            paddingLeft.toFloat() + strokeSize,
            paddingTop.toFloat() + strokeSize,
            size.toFloat() - paddingRight.toFloat() - strokeSize,
            size.toFloat() - paddingBottom.toFloat() - strokeSize
        )

        // The view reports a square of the smaller side, whatever mode the measure specs use.
        setMeasuredDimension(size, size)

        // The animators are built on the first measure pass and started on the first one after
        // each attach; later passes leave them running.
        if (animatorSet.childAnimations.isEmpty()) {
            animatorSet.playTogether(createSweepAnimator(), createRotateAnimator())
        }
        if (!animatorSet.isStarted) {
            animatorSet.start()
        }
    }

    override fun onDetachedFromWindow() {
        // Cancelling clears isStarted, so the first measure pass after the next attach restarts
        // the set.
        animatorSet.cancel()
        super.onDetachedFromWindow()
    }

}
