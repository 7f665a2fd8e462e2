package com.customImageView;

/**
 * The look and place of one text on the photo, as the Add Text screen returns it (see the keys in
 * Best_Photo_Image_EditorActivity.onActivityResult, request 502).
 */
public class TextInfo {
    // Position and size in pixels inside the editor frame; rotation in degrees.
    private int xPos;
    private int yPos;
    private int width;
    private int height;
    private float rotation;
    // fontName is an asset file name. textColorPos is the palette index, -1 for a custom color;
    // gradientPos indexes the Add Text screen's gradient tables, -1 for a solid color.
    private String text;
    private String fontName;
    private int textColor;
    private int textColorPos;
    private int gradientPos;
    // textAlpha runs 0 to 100, bgAlpha 0 to 255. A shadowColor or bgColor of 0 means none, and
    // bgDrawable "0" means no texture, else a drawable name such as "textbg4".
    private int textAlpha;
    private int shadowColor;
    private int shadowProg;
    private int bgColor;
    private String bgDrawable;
    private int bgAlpha;
    private int bgCornerProg;

    public int getXPos() {
        return this.xPos;
    }

    public void setXPos(int xPos) {
        this.xPos = xPos;
    }

    public int getYPos() {
        return this.yPos;
    }

    public void setYPos(int yPos) {
        this.yPos = yPos;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return this.fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColorPos() {
        return this.textColorPos;
    }

    public void setTextColorPos(int textColorPos) {
        this.textColorPos = textColorPos;
    }

    public int getTextAlpha() {
        return this.textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return this.shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProg() {
        return this.shadowProg;
    }

    public void setShadowProg(int shadowProg) {
        this.shadowProg = shadowProg;
    }

    public int getBgColor() {
        return this.bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgDrawable() {
        return this.bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public int getBgAlpha() {
        return this.bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public float getRotation() {
        return this.rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getBgCornerProg() {
        return this.bgCornerProg;
    }

    public void setBgCornerProg(int bgCornerProg) {
        this.bgCornerProg = bgCornerProg;
    }

    public int getGradientPos() {
        return this.gradientPos;
    }

    public void setGradientPos(int gradientPos) {
        this.gradientPos = gradientPos;
    }
}
