/*
 * Defines IconButton, a sprite with an optional image strip and a multi-line text label, which the
 * settings surface draws and hit-tests. Sprites form a tree: adopt links a child to its parent and
 * hands it the parent's draw and touch lists, one layer higher in draw order and one lower in
 * touch order. moveTo shifts a sprite's label and all its descendants by the same delta, so a tree
 * moves as one. Positions are absolute screen pixels in left/top, and setPosition adds an anchor
 * that addChild or the attach calls set. release marks the sprite expired, so contains fails even
 * through stale references, and removes the sprite and, by default, its subtree from both lists.
 */
package com.jalbevex.texttospeecheng;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * The sprites TtsSettingsView draws on its surface from the render thread and hit-tests in
 * onTouchEvent.
 */
public class ButtonLayer {

    /**
     * An image (a drawable resource, 0 for none, or a Bitmap, scaled to the sprite's size) at a
     * position in screen pixels, with multi-line label text and a tap Request. An image made with
     * more than one frame holds them side by side, each one sprite wide.
     * A sprite is bound to a draw list (children) and a touch list (touchables); addButton puts the
     * new child in both, and release takes the sprite and its children out of both again.
     */
    public static class IconButton {
        // Touch layers count down from here, so a child is hit-tested before its parent.
        static final int TOUCH_LAYERS = 32;

        /**
         * Set only by adopt and cleared by release; a sprite sits in at most one parent's
         * childButtons at a time.
         */
        public IconButton parent;
        /**
         * The shared draw list set by bindLists, the same object for the whole tree; this sprite's
         * own children are kept in childButtons.
         */
        public FileUtils.ArgList<IconButton> children;
        public FileUtils.ArgList<IconButton> touchables;
        // Draw order (ascending) and touch order (ascending), see reorderPrimary/reorderSecondary.
        public int primaryLayer;
        /**
         * Each adopt level gives the child one less than its parent, floored at 0: a child of a
         * sprite at 32 gets 31, its child 30, and so on.
         */
        public int secondaryLayer = TOUCH_LAYERS;
        public boolean animating;
        /**
         * Built by setTouchListener with this sprite in args slot 0, so the listener receives the
         * tapped sprite; release sets it back to null.
         */
        public FileUtils.Request request;
        /**
         * Null for no label; placeLabelRight and setCentered centre vertically by its line count,
         * so set it before calling them.
         */
        public FileUtils.StringList label;
        // Where the label is drawn, in screen pixels: its left edge (its centre after placeLabelBelow
        // and setCentered) and the top of its first line.
        public int offsetX, offsetY;
        // Gap to a sprite placed beside this one, and gap between the image and its label.
        public int spacing, margin;
        // Null when the sprite has no image.
        public Frames imageFrames;
        public final LabelView labelView = new LabelView();

        /**
         * This sprite's own children in adoption order; moveTo shifts each of them and release
         * empties it.
         */
        private final FileUtils.ArgList<IconButton> childButtons = new FileUtils.ArgList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * draw refills source and target on every call instead of allocating new rectangles.
         */
        private final Rect source = new Rect();
        private final Rect target = new Rect();
        private Bitmap bitmap;
        /**
         * Number of frames in the strip, at least 1; the held bitmap is width * frames pixels
         * wide.
         */
        private int frames = 1;
        /**
         * Start at 0; moveTo computes its delta from left/top, so a first move also carries
         * offsetX/offsetY along.
         */
        private int left, top, width, height;
        // setPosition is relative to this point: the screen origin, the parent after addChild, or
        // the place an attach call chose.
        private int anchorX, anchorY;
        /**
         * Tells draw whether offsetX is the label's centre (true) or its left edge.
         */
        private boolean centred;
        /**
         * Set by release and never cleared here, so contains stays false from then on.
         */
        private boolean expired;
        private float fontSize;

        public class Frames {
            public int frame;

            public void setFrame(int index) {
                // An out-of-range index wraps to 0: with 3 frames, index 3 gives frame 0, which is
                // how stepAnimation loops.
                frame = (index >= 0 && index < frames) ? index : 0;
            }
            // Right and bottom edge of the image, in the same screen pixels as offsetX/offsetY.
            public int getRight() {
                return left + width;
            }
            public int getBottom() {
                return top + height;
            }
        }

        public class LabelView {
            // Screen y of the label's lower edge.
            public int getTextBottom() {
                final FileUtils.StringList lines = label;
                // With 2 lines and a line height of 30, a label whose top is at 100 ends at 160;
                // with no label the result is offsetY itself.
                return (int) (offsetY + (lines == null ? 0 : lines.size()) * getLineHeight());
            }
        }

        public IconButton(int drawableRes, int width, int height) {
            this(drawableRes, width, height, 1);
        }

        IconButton(int drawableRes, int width, int height, int frames) {
            this.width = width;
            this.height = height;
            this.frames = Math.max(1, frames);
            if (drawableRes != 0 && width > 0 && height > 0) {
                // Loads the whole strip at once, e.g. 3 frames of 40x40 as 120x40, so the
                // per-frame source rectangles in draw line up.
                setImage(new FileUtils.BitmapLoader().load(drawableRes, width * this.frames, height));
            }
            // Every sprite starts with white text 3 hundredths of the screen width high, e.g. 32.4
            // px on a 1080-pixel-wide screen.
            setStyle(3, Color.WHITE);
        }

        public IconButton(Bitmap image, int width, int height) {
            this.width = width;
            this.height = height;
            setBitmap(image);
            setStyle(3, Color.WHITE);
        }

        private void setImage(Bitmap image) {
            // Keeps an existing Frames, and so its current frame, when one image replaces another;
            // a null image drops it, which turns off image drawing.
            bitmap = image;
            if (image == null) imageFrames = null;
            else if (imageFrames == null) imageFrames = new Frames();
        }

        public void setBitmap(Bitmap image) {
            // The image is scaled to width * frames by height only when both sizes are positive;
            // otherwise it is kept as given.
            if (image != null && width > 0 && height > 0) {
                image = Bitmap.createScaledBitmap(image, width * frames, height, true);
            }
            setImage(image);
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void bindLists(FileUtils.ArgList<IconButton> drawList, FileUtils.ArgList<IconButton> touchList) {
            children = drawList;
            touchables = touchList;
        }

        // Makes child one of this sprite's children: it shares the lists, is drawn after and
        // hit-tested before this sprite, and is released with it.
        private void adopt(IconButton child) {
            if (child.parent != this) {
                if (child.parent != null) child.parent.childButtons.remove(child);
                child.parent = this;
                childButtons.add(child);
            }
            // The child takes over whatever lists this sprite holds; if this one is unbound, the
            // child ends up unbound as well.
            child.bindLists(children, touchables);
            // A child of a sprite at layers 0/32 gets 1/31.
            child.primaryLayer = primaryLayer + 1;
            child.secondaryLayer = Math.max(0, secondaryLayer - 1);
            child.spacing = spacing;
            child.margin = margin;
        }

        // A new child starts centred on the screen (setOffset moves it from there); setPosition
        // still counts from the screen origin.
        private IconButton register(IconButton child) {
            adopt(child);
            final AppHelper app = AppHelper.getInstance();
            // A 100-wide child on a 1080-wide screen lands at x 490; its anchor stays at 0, so
            // setPosition afterwards counts from the screen origin.
            child.moveTo((app.screenWidth - child.width) / 2, (app.screenHeight - child.height) / 2);
            if (children != null) children.add(child);
            // First in the touch list, as it is drawn over the sprites of its layer that came before it
            if (touchables != null) touchables.add(0, child);
            return child;
        }

        public IconButton addButton(int drawableRes, int width, int height) {
            return register(new IconButton(drawableRes, width, height, 1));
        }

        public IconButton addButton(int drawableRes, int width, int height, int frames) {
            return register(new IconButton(drawableRes, width, height, frames));
        }

        public IconButton addButton(Bitmap image, int width, int height) {
            return register(new IconButton(image, width, height));
        }

        // Adopts a sprite made with new; the caller puts it in the lists it should be in.
        public void addChild(IconButton child) {
            // The anchor is the parent's position at this moment; later moves of the parent shift
            // the child but not this anchor.
            adopt(child);
            child.anchorX = left;
            child.anchorY = top;
        }

        public void setPage(IconButton page) {
            // Links the page as a child without moving it, changing its anchor or adding it to any
            // list.
            adopt(page);
        }

        // Places next to the right of this sprite; with adoptIt it also becomes this one's child.
        public void attachRight(IconButton next) {
            attachRight(next, false);
        }

        public void attachRight(IconButton next, boolean adoptIt) {
            if (adoptIt) adopt(next);
            // With left 10, width 100 and spacing 8, next goes to x 118 at the same top.
            next.place(left + width + spacing, top);
        }

        // Places next under this sprite and its label.
        public void attachBelow(IconButton next) {
            // Uses whichever is lower, the image bottom or the label bottom: an image ending at
            // 160 with a label ending at 190 and spacing 8 puts next at y 198.
            next.place(left, Math.max(top + height, labelView.getTextBottom()) + spacing);
        }

        // Places next to the left of this sprite.
        public void attachLeft(IconButton next) {
            // With left 200, spacing 8 and a 50-wide next, next goes to x 142.
            next.place(left - spacing - next.width, top);
        }

        // Places next just above this sprite.
        public void attachAbove(IconButton next) {
            // Places next with no gap, whatever spacing is set.
            next.place(left, top - next.height);
        }

        private void place(int x, int y) {
            // Setting the anchor here makes a later setPosition count from this placed spot.
            anchorX = x;
            anchorY = y;
            moveTo(x, y);
        }

        // The label and the children move along with the sprite.
        private void moveTo(int x, int y) {
            final int dx = x - left, dy = y - top;
            // The label keeps its place relative to the image because it is shifted by the same
            // delta.
            offsetX += dx;
            offsetY += dy;
            left = x;
            top = y;
            // setOffset goes through each child's own moveTo, so grandchildren move as well.
            for (int i = 0; i < childButtons.size(); i++) childButtons.get(i).setOffset(dx, dy);
        }

        public void setPosition(int x, int y) {
            // With an anchor of 200,300, setPosition(10, 20) moves the sprite to 210,320.
            moveTo(anchorX + x, anchorY + y);
        }

        public void setOffset(int dx, int dy) {
            moveTo(left + dx, top + dy);
        }

        public void setY(int y) {
            moveTo(left, y);
        }

        public int getX() {
            return left;
        }

        public int getY() {
            return top;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        // Text sizes are in hundredths of the screen width.
        public void setStyle(float size, int color) {
            setFontSize(size);
            setTextColor(color);
        }

        public void setFontSize(float size) {
            fontSize = size;
            int screenWidth = AppHelper.getInstance().screenWidth;
            // Falls back to the display width while the app helper has not recorded a screen width
            // yet.
            if (screenWidth <= 0) screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            // Size 3 on a 1080-pixel-wide screen gives a text size of 32.4 px.
            paint.setTextSize(size * screenWidth / 100f);
        }

        public float getFontSize() {
            return fontSize;
        }

        public void setTextColor(int color) {
            paint.setColor(color);
        }

        public int getTextColor() {
            return paint.getColor();
        }

        public void setTypeface(Typeface typeface) {
            paint.setTypeface(typeface);
        }

        public Paint getPaint() {
            return paint;
        }

        public float measureText(String text) {
            return paint.measureText(text);
        }

        public float getLineHeight() {
            // The font's recommended distance between baselines, which draw, getTextBottom and the
            // label placement methods all use as the line height.
            return paint.getFontSpacing();
        }

        private int getTextBlockHeight() {
            final FileUtils.StringList lines = label;
            return (int) ((lines == null ? 0 : lines.size()) * getLineHeight());
        }

        // Label centred under the image.
        public void placeLabelBelow() {
            centred = true;
            // offsetX is the centre of the image because centred makes draw subtract half of each
            // line's width.
            offsetX = left + width / 2;
            offsetY = top + height + margin;
        }

        // Label to the right of the image, centred on its height.
        public void placeLabelRight() {
            centred = false;
            offsetX = left + width + spacing;
            // A 60-high image with 2 lines of 20 puts the label's top 10 px below the image's top.
            offsetY = top + (height - getTextBlockHeight()) / 2;
        }

        // Label centred on the image.
        public void setCentered() {
            centred = true;
            offsetX = left + width / 2;
            offsetY = top + (height - getTextBlockHeight()) / 2;
        }

        public void setTouchListener(FileUtils.TouchListener listener) {
            // A fresh Request on each call; ArgList.add on its empty list fills slot 0 with this
            // sprite.
            request = new FileUtils.Request();
            request.args = new FileUtils.ArgList<>();
            request.args.add(this);
            request.listener = listener;
        }

        // Puts the sprite (back) into its touch list.
        public void enable() {
            // Removing first keeps the sprite from being listed twice; it then lands at the end of
            // the list, whereas register puts new children at the front.
            removeFrom(touchables);
            if (touchables != null) touchables.add(this);
        }

        public boolean contains(int x, int y) {
            // Half-open bounds: with left 10 and width 100, x 10 hits and x 110 does not.
            return !expired && x >= left && x < left + width && y >= top && y < top + height;
        }

        public boolean isExpired() {
            return expired;
        }

        // No caller starts an animation or gives it a step offset, so a step only shows the next
        // frame.
        public void stepAnimationOffset() {
        }

        public void stepAnimation() {
            if (imageFrames != null) imageFrames.setFrame(imageFrames.frame + 1);
        }

        public void draw(Canvas canvas) {
            final Bitmap image = bitmap;
            final Frames holder = imageFrames;
            // A recycled bitmap is skipped, so only the label is drawn.
            if (image != null && holder != null && !image.isRecycled()) {
                // Frame 2 of a 40-wide sprite reads pixels 80 to 120 of the strip.
                source.set(holder.frame * width, 0, (holder.frame + 1) * width, height);
                target.set(left, top, left + width, top + height);
                canvas.drawBitmap(image, source, target, null);
            }
            final FileUtils.StringList lines = label;
            if (lines == null) return;
            final float lineHeight = getLineHeight();
            // ascent is negative, so subtracting it turns offsetY, the top of the first line, into
            // its baseline.
            float y = offsetY - paint.ascent();
            for (int i = 0, n = lines.size(); i < n; i++, y += lineHeight) {
                final String line = lines.get(i);
                // A null line draws nothing but still takes up its line, because y advances in the
                // loop header.
                if (line == null) continue;
                canvas.drawText(line, centred ? offsetX - paint.measureText(line) / 2 : offsetX, y, paint);
            }
        }

        public void drawIdle(Canvas canvas) {
            draw(canvas);
        }

        public void release() {
            release(false);
        }

        // Takes the sprite out of its lists so it is no longer drawn or touched; its children go
        // too, unless keepChildren leaves them in place, without a parent.
        public void release(boolean keepChildren) {
            // Set first, so contains fails at once for anyone still holding this sprite.
            expired = true;
            IconButton child;
            // ArgList.get returns null past the end, so the loop ends once childButtons is empty.
            while ((child = childButtons.get(0)) != null) {
                childButtons.remove(child);
                // Cleared before the child's own release so that release does not try to remove it
                // from this list a second time.
                child.parent = null;
                if (!keepChildren) child.release();
            }
            if (parent != null) {
                parent.childButtons.remove(this);
                parent = null;
            }
            removeFrom(children);
            removeFrom(touchables);
            // Drops the tap Request so the sprite has nothing left to fire.
            request = null;
        }

        private void removeFrom(FileUtils.ArgList<IconButton> list) {
            if (list == null) return;
            int size;
            do {
                // ArgList.remove drops only the first match, so this repeats until the size stops
                // shrinking and every copy is gone.
                size = list.size();
                list.remove(this);
            } while (list.size() < size);
        }
    }
}
