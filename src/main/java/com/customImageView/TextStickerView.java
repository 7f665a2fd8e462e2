package com.customImageView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import best.entphoto.jewelleryphotoditor.Best_Photo_AddTextActivity;
import best.entphoto.jewelleryphotoditor.Best_Photo_Image_EditorActivity;
import best.entphoto.jewelleryphotoditor.Best_Photo_TextHelper;
import best.entphoto.jewelleryphotoditor.R;

/**
 * One text on the editor's photo, shown from its TextInfo at its place, size and rotation. The text
 * is drawn by the Add Text screen's preview view, so it looks as it did there. While its border
 * shows (it is selected), the corner controls delete it, reopen it in the Add Text screen and
 * rotate and scale it with one finger; one finger on the text drags it.
 */
public class TextStickerView extends FrameLayout {
    TextInfo textInfo;
    TouchCallbacks touchCallbacks;
    View border;
    View background;
    Best_Photo_TextHelper textView;
    View deleteButton;
    View editButton;
    View rotateButton;
    // The box keeps this distance from the view's edges, so the controls sit on its corners.
    int inset;
    // The last raw finger position of a drag.
    float lastX;
    float lastY;
    // Taken when a rotate-scale drag starts: the box's centre on screen, the finger's angle and
    // distance from it, and the box's rotation, place and size.
    float centerX;
    float centerY;
    float startAngle;
    float startDistance;
    float startRotation;
    float startX;
    float startY;
    int startWidth;
    int startHeight;

    /**
     * The editor's side. The editor does nothing on onTextAction and onAction, and this view does
     * not call them.
     */
    public interface TouchCallbacks {
        void onTextAction(View v, String s);

        void onTextDeselected();

        void onAction();

        void onTouchDown(View v);

        void onTouchUp(View v);
    }

    public TextStickerView(Context context) {
        super(context);
        inflate(context, R.layout.textsticker_view, this);
        this.inset = getResources().getDimensionPixelSize(R.dimen.textsticker_inset);
        this.border = findViewById(R.id.textsticker_border);
        this.background = findViewById(R.id.textsticker_bg);
        this.textView = findViewById(R.id.textsticker_text);
        this.deleteButton = findViewById(R.id.textsticker_delete);
        this.editButton = findViewById(R.id.textsticker_edit);
        this.rotateButton = findViewById(R.id.textsticker_rotate);
        this.deleteButton.setOnClickListener(v -> deleteText());
        this.editButton.setOnClickListener(v -> editText());
        this.rotateButton.setOnTouchListener((v, event) -> rotateAndScale(event));
        setBorderVisibility(false);
    }

    public void setTouchCallbacks(TouchCallbacks touchCallbacks) {
        this.touchCallbacks = touchCallbacks;
    }

    public void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
        this.textView.setText(textInfo.getText());
        // tAlpha runs 0 to 100, as the Add Text screen's alpha bar.
        this.textView.setAlpha(textInfo.getTextAlpha() / 100.0f);
        this.textView.setShadowConfig(textInfo.getShadowColor(), textInfo.getShadowProg());
        showTextColor();
        showBackground();
        applyTextFont(textInfo.getFontName());
        placeText();
    }

    // The Add Text screen hands back X, Y, wi, he and rotation as editText sent them, so an edited
    // text keeps its place.
    public void setEditedTextInfo(TextInfo textInfo) {
        setTextInfo(textInfo);
    }

    public boolean getBorderVisibility() {
        return this.border.getVisibility() == View.VISIBLE;
    }

    public void setBorderVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        this.border.setVisibility(visibility);
        this.deleteButton.setVisibility(visibility);
        this.editButton.setVisibility(visibility);
        this.rotateButton.setVisibility(visibility);
    }

    // A solid color replaces a gradient.
    public void applyTextColor(int color) {
        this.textInfo.setTextColor(color);
        this.textInfo.setGradientPos(-1);
        showTextColor();
    }

    // The palette index of the text color, -1 for a color not from the palette.
    public int getTextColorPos() {
        return this.textInfo.getTextColorPos();
    }

    public void setTextColorPos(int pos) {
        this.textInfo.setTextColorPos(pos);
    }

    // fontName is an asset file name from fonts_array.
    public void applyTextFont(String fontName) {
        this.textInfo.setFontName(fontName);
        this.textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
        fitText();
    }

    public String getCurrentTextFont() {
        return this.textInfo.getFontName();
    }

    // A gradient (grdpos 0 or more, into the Add Text screen's tables) is drawn by the text view's
    // gradient pass, a solid color by its plain pass.
    void showTextColor() {
        int pos = this.textInfo.getGradientPos();
        if (pos >= 0) {
            this.textView.setGradientColors(Color.parseColor(Best_Photo_AddTextActivity.gradientStartColors[pos]), Color.parseColor(Best_Photo_AddTextActivity.gradientEndColors[pos]));
            this.textView.setDrawNow(false);
        } else {
            this.textView.setGradientColors(0, 0);
            // The gradient pass leaves its shader on the paint.
            this.textView.getPaint().setShader(null);
            this.textView.setTextColor(this.textInfo.getTextColor());
            this.textView.setDrawNow(true);
        }
        this.textView.invalidate();
    }

    // A texture ("textbgN") is tiled over the box, else bgColor fills it (0 is none); both with
    // bgAlpha (0 to 255) and corners of radius bkgcornorprog.
    void showBackground() {
        float r = this.textInfo.getBgCornerProg();
        ShapeDrawable box = new ShapeDrawable(new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null));
        if (this.textInfo.getBgDrawable().equals("0")) {
            box.getPaint().setColor(this.textInfo.getBgColor());
        } else {
            int id = getResources().getIdentifier(this.textInfo.getBgDrawable(), "drawable", getContext().getPackageName());
            box.getPaint().setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), id), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        box.setAlpha(this.textInfo.getBgAlpha());
        this.background.setBackground(box);
    }

    // The one line of text takes the largest size that fits the box: at most 3/4 of its height, and
    // no wider than 9/10 of its width.
    void fitText() {
        TextPaint paint = new TextPaint(this.textView.getPaint());
        paint.setTextSize(100.0f);
        float width = paint.measureText(this.textInfo.getText());
        float boxWidth = this.textInfo.getWidth() - 2 * this.inset;
        float boxHeight = this.textInfo.getHeight() - 2 * this.inset;
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(boxHeight * 0.75f, boxWidth * 90.0f / width));
    }

    // Size wi x he, at X, Y in the editor frame, turned about its centre.
    void placeText() {
        setLayoutParams(new FrameLayout.LayoutParams(this.textInfo.getWidth(), this.textInfo.getHeight()));
        setX(this.textInfo.getXPos());
        setY(this.textInfo.getYPos());
        setRotation(this.textInfo.getRotation());
    }

    void deleteText() {
        ((ViewGroup) getParent()).removeView(this);
        this.touchCallbacks.onTextDeselected();
    }

    // Request 502 brings the Add Text screen's result to the editor, which applies it to the
    // selected text (this one) while editingText is set. "isnew" = "no" tells that screen it edits.
    void editText() {
        TextInfo info = this.textInfo;
        Intent intent = new Intent(getContext(), Best_Photo_AddTextActivity.class);
        intent.putExtra("text", info.getText());
        intent.putExtra("fontName", info.getFontName());
        intent.putExtra("tColor", info.getTextColor());
        intent.putExtra("tColorpos", info.getTextColorPos());
        intent.putExtra("tAlpha", info.getTextAlpha());
        intent.putExtra("shadowColor", info.getShadowColor());
        intent.putExtra("shadowProg", info.getShadowProg());
        intent.putExtra("bgDrawable", info.getBgDrawable());
        intent.putExtra("bgColor", info.getBgColor());
        intent.putExtra("bgAlpha", info.getBgAlpha());
        intent.putExtra("grdpos", info.getGradientPos());
        intent.putExtra("bkgcornorprog", info.getBgCornerProg());
        intent.putExtra("X", info.getXPos());
        intent.putExtra("Y", info.getYPos());
        intent.putExtra("wi", info.getWidth());
        intent.putExtra("he", info.getHeight());
        intent.putExtra("rotation", info.getRotation());
        intent.putExtra("isnew", "no");
        Best_Photo_Image_EditorActivity.editingText = true;
        ((Activity) getContext()).startActivityForResult(intent, 502);
    }

    // The finger turns the box about its centre by the change in its angle from there, and scales
    // it by the change in its distance, down to two controls across.
    boolean rotateAndScale(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int[] frame = new int[2];
            ((View) getParent()).getLocationOnScreen(frame);
            this.startX = getX();
            this.startY = getY();
            this.startWidth = getWidth();
            this.startHeight = getHeight();
            this.startRotation = getRotation();
            this.centerX = frame[0] + this.startX + this.startWidth / 2.0f;
            this.centerY = frame[1] + this.startY + this.startHeight / 2.0f;
        }
        float dx = event.getRawX() - this.centerX;
        float dy = event.getRawY() - this.centerY;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float distance = (float) Math.hypot(dx, dy);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.startAngle = angle;
            this.startDistance = distance;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            TextInfo info = this.textInfo;
            info.setWidth(Math.max((int) (this.startWidth * distance / this.startDistance), 4 * this.inset));
            info.setHeight(Math.max((int) (this.startHeight * distance / this.startDistance), 4 * this.inset));
            info.setXPos((int) (this.startX + (this.startWidth - info.getWidth()) / 2.0f));
            info.setYPos((int) (this.startY + (this.startHeight - info.getHeight()) / 2.0f));
            info.setRotation(this.startRotation + angle - this.startAngle);
            placeText();
            fitText();
        }
        return true;
    }

    // Any touch, on a control too, selects this text through the editor. The controls are still
    // hidden when the first touch on an unselected text lands, so it can only drag it.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.touchCallbacks.onTouchDown(this);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            this.touchCallbacks.onTouchUp(this);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setX(getX() + event.getRawX() - this.lastX);
            setY(getY() + event.getRawY() - this.lastY);
            this.textInfo.setXPos((int) getX());
            this.textInfo.setYPos((int) getY());
        }
        this.lastX = event.getRawX();
        this.lastY = event.getRawY();
        return true;
    }
}
